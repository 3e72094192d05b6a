/*
 * Pairs an SQLite schema-upgrade callback with its target database version.
 */
package mk.app.service.data;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseChangeHandler {
    public void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    public int getNewVersion();
}
