// A plain stand-in for Firebase Analytics: events and user properties are kept in memory and sent
// nowhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;

    private final List<Bundle> mEvents = new ArrayList<Bundle>();
    private final Map<String, String> mUserProperties = new HashMap<String, String>();

    public static class Event {
        public static final String APP_OPEN = "app_open";
        public static final String SELECT_CONTENT = "select_content";
        public static final String VIEW_ITEM_LIST = "view_item_list";
        public static final String VIEW_ITEM = "view_item";
        public static final String SEARCH = "search";
    }

    public static class Param {
        public static final String START_DATE = "start_date";
        public static final String LOCATION = "location";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_LOCATION_ID = "item_location_id";
        public static final String CONTENT_TYPE = "content_type";
        public static final String SEARCH_TERM = "search_term";
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /**
     * Keeps a copy of the parameters, with the event name under "event".
     */
    public synchronized void logEvent(String name, Bundle params) {
        // Any name is kept, unlike Firebase, which drops events with invalid names.
        Bundle event = params != null ? new Bundle(params) : new Bundle();
        event.putString("event", name);
        mEvents.add(event);
    }

    public synchronized void setUserProperty(String name, String value) {
        mUserProperties.put(name, value);
    }
}
