/*
 * Records analytics events and user properties through one lazily created, shared
 * FirebaseAnalytics agent. Each logEvent method fills a Bundle of string parameters and passes it
 * to saveLogEvent. Several of them first stamp the current time, formatted by
 * Util.getDateTimestamp. The note methods derive a single string and pass it to setUserProperty.
 * Both sinks go through getAgent, so the Context of the first call creates the agent and later
 * calls reuse it. Event names and parameter keys mix standard FirebaseAnalytics constants with
 * those declared in IAnalysisCollector.
 */
package mk.app.service.upnp;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import mk.app.service.sense.IAnalysisCollector;
import mk.app.service.util.SysUtil;
import mk.app.service.util.Util;

public class AnalysisHelper implements IAnalysisCollector {

    /**
     * Stays null until the first getAgent call and is then shared by every static method in the
     * class.
     */
    private static FirebaseAnalytics FirebaseAgent = null;
    /**
     * Synchronized so that concurrent first calls perform the null check and the assignment as one
     * step; only the context of the call that finds the field null is used, and later contexts are
     * ignored.
     */
    private static synchronized FirebaseAnalytics getAgent(Context context) {
        if (FirebaseAgent == null) {
            FirebaseAgent = FirebaseAnalytics.getInstance(context);
        }
        return FirebaseAgent;
    }

    /**
     * App-open event stamped with the current time and the value from SysUtil.getLanguage, which is
     * sent under the LOCATION parameter rather than a language key.
     */
    public static void logEventBoot(Context context) {
        String event = FirebaseAnalytics.Event.APP_OPEN;
        Bundle bundle = new Bundle();
        String dateTime = Util.getDateTimestamp(System.currentTimeMillis());
        String language = SysUtil.getLanguage();
        bundle.putString(FirebaseAnalytics.Param.START_DATE, dateTime);
        bundle.putString(FirebaseAnalytics.Param.LOCATION, language);
        saveLogEvent(context, event, bundle);
    }

    /**
     * Carries only the formatted time under OCCUR_TIME; logEventShutdown builds the same bundle
     * under a different event name.
     */
    public static void logEventLeave(Context context) {
        String event = IAnalysisCollector.Event.LEAVE_APP;
        Bundle bundle = new Bundle();
        String dateTime = Util.getDateTimestamp(System.currentTimeMillis());
        bundle.putString(IAnalysisCollector.Param.OCCUR_TIME, dateTime);
        saveLogEvent(context, event, bundle);
    }

    public static void logEventShutdown(Context context) {
        String event = IAnalysisCollector.Event.SHUTDOWN_APP;
        Bundle bundle = new Bundle();
        String dateTime = Util.getDateTimestamp(System.currentTimeMillis());
        bundle.putString(IAnalysisCollector.Param.OCCUR_TIME, dateTime);
        saveLogEvent(context, event, bundle);
    }

    /**
     * Puts the same two keys as logEventLeaveFunction, OCCUR_TIME and FUNCTION_NAME, so the start
     * and leave events for one functionID carry matching parameters.
     */
    public static void logEventUseFunction(Context context, String functionID) {
        String event = IAnalysisCollector.Event.USE_FUNCTION;
        Bundle bundle = new Bundle();
        String dateTime = Util.getDateTimestamp(System.currentTimeMillis());
        bundle.putString(IAnalysisCollector.Param.OCCUR_TIME, dateTime);
        bundle.putString(IAnalysisCollector.Param.FUNCTION_NAME, functionID);
        saveLogEvent(context, event, bundle);
    }

    public static void logEventLeaveFunction(Context context, String functionID) {
        String event = IAnalysisCollector.Event.LEAVE_FUNCTION;
        Bundle bundle = new Bundle();
        String dateTime = Util.getDateTimestamp(System.currentTimeMillis());
        bundle.putString(IAnalysisCollector.Param.OCCUR_TIME, dateTime);
        bundle.putString(IAnalysisCollector.Param.FUNCTION_NAME, functionID);
        saveLogEvent(context, event, bundle);
    }

    /**
     * Unlike the app and function events, this adds no timestamp; the UUID goes under ITEM_ID and
     * the display name under ITEM_NAME.
     */
    public static void logEventSelectMediaSource(Context context, String UUID, String name) {
        String event = FirebaseAnalytics.Event.SELECT_CONTENT;
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, UUID);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        saveLogEvent(context, event, bundle);
    }

    /**
     * The media kind is stored under ITEM_CATEGORY and the source description under
     * ITEM_LOCATION_ID of the standard item-list event.
     */
    public static void logEventAccessSource(Context context, String media, String sourceDescription) {
        String event = FirebaseAnalytics.Event.VIEW_ITEM_LIST;
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, media);
        bundle.putString(FirebaseAnalytics.Param.ITEM_LOCATION_ID, sourceDescription);
        saveLogEvent(context, event, bundle);
    }

    /**
     * Maps five values onto standard VIEW_ITEM keys: path becomes ITEM_ID, folder becomes
     * ITEM_LOCATION_ID, and mimeType becomes CONTENT_TYPE.
     */
    public static void logEventOpenItem(Context context, String title, String sourceType, String folder, String mimeType, String path) {
        String event = FirebaseAnalytics.Event.VIEW_ITEM;
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, title);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, sourceType);
        bundle.putString(FirebaseAnalytics.Param.ITEM_LOCATION_ID, folder);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, mimeType);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, path);
        saveLogEvent(context, event, bundle);
    }

    public static void logEventSearch(Context context, String itemCategory, String contentType, String searchTerm) {
        String event = FirebaseAnalytics.Event.SEARCH;
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, itemCategory);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, searchTerm);
        saveLogEvent(context, event, bundle);
    }

    /**
     * Single sink for every logEvent method, so the agent creation in getAgent happens here on the
     * first event.
     */
    public static void saveLogEvent(Context context, String event, Bundle log) {
        getAgent(context).logEvent(event, log);
    }

    public static void noteUserLanguage(Context context) {
        String language = SysUtil.getLanguage();
        setUserProperty(context, IAnalysisCollector.UserProfile.LANGUAGE, language);
    }

    /**
     * User properties take strings, so the count is converted, for example 42 becomes "42".
     */
    public static void noteUserMediaAmount(Context context, int amount) {
        setUserProperty(context, IAnalysisCollector.UserProfile.MEDIA_AMOUNT, String.valueOf(amount));
    }

    public static void noteUserPhoneDevice(Context context) {
        // Joins five Build fields with dots in the order brand, product, model, display,
        // manufacturer, for example values A, B, C, D, E give "A.B.C.D.E".
        String phone = Build.BRAND + "." + Build.PRODUCT + "." + Build.MODEL + "." + Build.DISPLAY + "." + Build.MANUFACTURER;
        setUserProperty(context, IAnalysisCollector.UserProfile.PHONE_MODEL, phone);
    }

    /**
     * Single sink for the note methods; like saveLogEvent, it reaches the agent through getAgent.
     */
    public static void setUserProperty(Context context, String key, String property) {
        getAgent(context).setUserProperty(key, property);
    }

}
