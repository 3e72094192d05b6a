// A plain stand-in for Firebase Realtime Database: values are kept in memory by path and sent nowhere.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase sInstance;

    final Map<String, Object> mValues = new HashMap<String, Object>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase();
        }
        return sInstance;
    }

    public DatabaseReference getReference(String path) {
        // Paths are not normalized: "a" and "/a" are stored apart, unlike Firebase.
        return new DatabaseReference(this, path);
    }
}
