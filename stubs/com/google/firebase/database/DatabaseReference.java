// A plain stand-in for a Firebase Realtime Database reference: setValue stores the value in memory
// under this reference's path.
package com.google.firebase.database;

public class DatabaseReference {
    private final FirebaseDatabase mDatabase;
    private final String mPath;

    DatabaseReference(FirebaseDatabase database, String path) {
        mDatabase = database;
        mPath = path;
    }

    public void setValue(Object value) {
        synchronized (mDatabase.mValues) {
            // A null is stored, where Firebase deletes the data at the path.
            mDatabase.mValues.put(mPath, value);
        }
    }
}
