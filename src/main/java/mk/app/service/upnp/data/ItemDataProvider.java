/*
 * ContentProvider that, when created, opens upnp.db through DatabaseHelper at DB_VERSION and keeps
 * the readable handle in DBread; its table-name constants name the tables that DatabaseHelper
 * creates. insert and query return null, delete and update return 0, and getType returns an empty
 * string, none of them using DBread.
 */
package mk.app.service.upnp.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class ItemDataProvider extends ContentProvider {
	final String TAG_LOG = ItemDataProvider.class.getSimpleName();

	// DATABASE
	public static final String DB_FILENAME = "upnp.db";
	/**
	 * Passed to DatabaseHelper; raising it makes the next open run onUpgrade, which drops and
	 * recreates the device, item, history and favorite tables.
	 */
	public static final int DB_VERSION = 3;

	// TABLES
	public static final String DB_TABLE_DEVICE = "device";
	public static final String DB_TABLE_ITEM = "item";
	public static final String DB_TABLE_ITEMHISTORY = "itemhistory";
	public static final String DB_TABLE_ITEM_FAVORITE = "itemfavorite";
	public static final String DB_TABLE_TRACEEVENT = "traceevent";
	public static final String DB_TABLE_KNOWLEDGE = "knowledge";

	// OTHER
	public static final String PREVIEW_FileName = "_preview.";
	public static final String ICON_FileName = "_icon.";
	public static final String EXECUTABLE_FileName = "_execution.";
	public static final String DEFAULT_FILE_EXT = "png";
	public static final String SDCARD_FOLDER = "allplay";
	public static final String FAVORITE_FOLDER = SDCARD_FOLDER + "_favorite";
	public static final String ITEM_Directory = "/item_";

	private SQLiteDatabase DBread = null;

	public ItemDataProvider() {
	}

	@Override
	public boolean onCreate() {
		Log.i(TAG_LOG, "...onCreate");
		DatabaseHelper helper = new DatabaseHelper(getContext(), DB_FILENAME,
				null, DB_VERSION);
		// Opening the database here is what runs the helper's onCreate or onUpgrade and then
		// onOpen, so the tables exist once this returns.
		DBread = helper.getReadableDatabase();
		return (DBread != null);

	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		// values must be non-null, because its toString is written to the log.
		Log.i(TAG_LOG, "Cursor update : " + uri.toString() + " "
				+ values.toString());
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return "";
	}
}
