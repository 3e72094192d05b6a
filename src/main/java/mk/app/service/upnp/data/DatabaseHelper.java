/*
 * Defines the SQLite schema for a local store of devices, media items, item history, favorites,
 * trace events and knowledge patterns, and builds it through SQLiteOpenHelper callbacks. onCreate
 * delegates to onOpen, whose CREATE TABLE IF NOT EXISTS statements run every time the database is
 * opened, so a table missing at open time is created again. onUpgrade drops four tables and calls
 * onCreate to rebuild them empty. The nested classes hold only column-name constants, shared by
 * the CREATE statements here and by the cursor index holders, so renaming a constant's value
 * changes both the schema and those lookups.
 */
package mk.app.service.upnp.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

/**
 * The Class DatabaseHelper.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String DATA_NULL = "NULL";
	public static final String DATA_EMPTY = "NA";
	final String TAG_LOG = DatabaseHelper.class
			.getSimpleName();

	/**
	 * The Constructor.
	 * 
	 * @param context
	 *            set Context for DB.
	 * @param name
	 *            set a filename of the DB.
	 * @param factory
	 *            set a CursorFactory for the DB
	 * @param version
	 *            set a version of the DB.
	 */
	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		// SQLiteOpenHelper opens the file only on getReadableDatabase or getWritableDatabase, and
		// the version passed here decides then whether onCreate or onUpgrade runs.
		// ItemDataProvider passes DB_VERSION, so onUpgrade's version check holds for that caller.
		super(context, name, factory, version);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.
	 * sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Routes first-time creation to onOpen so table creation lives in one place;
		// SQLiteOpenHelper calls onOpen again after onCreate, and that second run does nothing
		// because every statement uses IF NOT EXISTS.
		this.onOpen(db);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.database.sqlite.SQLiteOpenHelper#onOpen(android.database.
	 * sqlite.SQLiteDatabase)
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		String SQLstate;

		// Device table keyed by an autoincrement _id; DEVICE_STATUS and UPDATETIME are INTEGER,
		// the rest VARCHAR. No constraint makes the UUID column unique, so SQLite accepts several
		// rows with the same device UUID.
		SQLstate = "CREATE TABLE IF NOT EXISTS "
				+ ItemDataProvider.DB_TABLE_DEVICE
				+ "("
				+ DeviceData._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DeviceData.DEVICE_TYPE
				+ " VARCHAR, "
				+ DeviceData.DEVICE_NAME
				+ " VARCHAR, "
				+ DeviceData.MANUFACTURE
				+ " VARCHAR, "
				+ DeviceData.MANUFACTURER_URL
				+ " VARCHAR, "
				+ DeviceData.MODEL_NAME
				+ " VARCHAR, "
				+ DeviceData.UUID
				+ " VARCHAR, "
				+ DeviceData.DEVICE_STATUS
				+ " INTEGER, "
				+ DeviceData.ICON
				+ " VARCHAR, "
				+ DeviceData.ICON_LOCAL_URI
				+ " VARCHAR, "
				+ DeviceData.UPDATETIME
				+ " INTEGER"
				+ " );";
		// Because of IF NOT EXISTS, an existing device table keeps its old columns even if this
		// column list changes; only the DROP in onUpgrade lets a changed list take effect.
		db.execSQL(SQLstate);

		// Item table built from the ItemData constants; its DEVICE_UUID column has the same name
		// as DeviceData.UUID ("device_uuid"), but the schema declares no foreign key between the
		// two tables. MEDIA_TYPE, CHILD_COUNT, FILE_SIZE and DURATION are INTEGER, while
		// DATE_TAKEN is stored as VARCHAR.
		SQLstate = "CREATE TABLE IF NOT EXISTS "
				+ ItemDataProvider.DB_TABLE_ITEM
				+ "("
				+ ItemData._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ ItemData.DEVICE_UUID
				+ " VARCHAR, "
				+ ItemData.MEDIA_TYPE
				+ " INTEGER, "
				+ ItemData.CONTAINER_ID
				+ " VARCHAR, "
				+ ItemData.PROTOCOL_NAME
				+ " VARCHAR, "
				+ ItemData.CHILD_COUNT
				+ " INTEGER, "
				+ ItemData.THUMBNAIL_URL
				+ " VARCHAR, "
				+ ItemData.PARENT_CONTAINER_ID
				+ " VARCHAR, "
				+ ItemData.URL
				+ " VARCHAR, "
				+ ItemData.TITLE
				+ " VARCHAR, "
				+ ItemData.DATE_TAKEN
				+ " VARCHAR, "
				+ ItemData.FILE_SIZE
				+ " INTEGER, "
				+ ItemData.CREATOR
				+ " VARCHAR, "
				+ ItemData.DESCRIPTION
				+ " VARCHAR, "
				+ ItemData.PUBLISHER
				+ " VARCHAR, "
				+ ItemData.ALBUM
				+ " VARCHAR, "
				+ ItemData.ALBUM_URL
				+ " VARCHAR, "
				+ ItemData.FORMAT
				+ " VARCHAR, "
				+ ItemData.GENRE
				+ " VARCHAR, "
				+ ItemData.ARTIST
				+ " VARCHAR, "
				+ ItemData.RESOLUTION
				+ " VARCHAR, "
				+ ItemData.TRACK_NO
				+ " VARCHAR, "
				+ ItemData.DURATION
				+ " INTEGER"
				+ " );";
		db.execSQL(SQLstate);

		// History table: the item table's columns in the same order, followed by PLAY_FREQUENCY,
		// UPDATETIME, AP_SSID, USE_RENDER and FAVORITE. ItemDataExtension inherits ItemData's
		// constants, so shared columns carry identical names in both tables and values can be
		// copied across by name.
		SQLstate = "CREATE TABLE IF NOT EXISTS "
				+ ItemDataProvider.DB_TABLE_ITEMHISTORY
				+ "("
				+ ItemDataExtension._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ ItemDataExtension.DEVICE_UUID
				+ " VARCHAR, "
				+ ItemDataExtension.MEDIA_TYPE
				+ " INTEGER, "
				+ ItemDataExtension.CONTAINER_ID
				+ " VARCHAR, "
				+ ItemDataExtension.PROTOCOL_NAME
				+ " VARCHAR, "
				+ ItemDataExtension.CHILD_COUNT
				+ " INTEGER, "
				+ ItemDataExtension.THUMBNAIL_URL
				+ " VARCHAR, "
				+ ItemDataExtension.PARENT_CONTAINER_ID
				+ " VARCHAR, "
				+ ItemDataExtension.URL
				+ " VARCHAR, "
				+ ItemDataExtension.TITLE
				+ " VARCHAR, "
				+ ItemDataExtension.DATE_TAKEN
				+ " VARCHAR, "
				+ ItemDataExtension.FILE_SIZE
				+ " INTEGER, "
				+ ItemDataExtension.CREATOR
				+ " VARCHAR, "
				+ ItemDataExtension.DESCRIPTION
				+ " VARCHAR, "
				+ ItemDataExtension.PUBLISHER
				+ " VARCHAR, "
				+ ItemDataExtension.ALBUM
				+ " VARCHAR, "
				+ ItemDataExtension.ALBUM_URL
				+ " VARCHAR, "
				+ ItemDataExtension.FORMAT
				+ " VARCHAR, "
				+ ItemDataExtension.GENRE
				+ " VARCHAR, "
				+ ItemDataExtension.ARTIST
				+ " VARCHAR, "
				+ ItemDataExtension.RESOLUTION
				+ " VARCHAR, "
				+ ItemDataExtension.TRACK_NO
				+ " VARCHAR, "
				+ ItemDataExtension.DURATION
				+ " INTEGER, "
				+ ItemDataExtension.PLAY_FREQUENCY
				+ " INTEGER, "
				+ ItemDataExtension.UPDATETIME
				+ " INTEGER, "
				+ ItemDataExtension.AP_SSID
				+ " VARCHAR, "
				+ ItemDataExtension.USE_RENDER
				+ " VARCHAR, "
				+ ItemDataExtension.FAVORITE
				+ " INTEGER"
				+ " );";
		db.execSQL(SQLstate);

		// Favorite table repeats the history table's definition column for column, so the same
		// ItemDataExtension constants and ContentValues work against either table; a column added
		// to one statement must be added to the other to keep them interchangeable.
		SQLstate = "CREATE TABLE IF NOT EXISTS "
				+ ItemDataProvider.DB_TABLE_ITEM_FAVORITE
				+ "("
				+ ItemDataExtension._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ ItemDataExtension.DEVICE_UUID
				+ " VARCHAR, "
				+ ItemDataExtension.MEDIA_TYPE
				+ " INTEGER, "
				+ ItemDataExtension.CONTAINER_ID
				+ " VARCHAR, "
				+ ItemDataExtension.PROTOCOL_NAME
				+ " VARCHAR, "
				+ ItemDataExtension.CHILD_COUNT
				+ " INTEGER, "
				+ ItemDataExtension.THUMBNAIL_URL
				+ " VARCHAR, "
				+ ItemDataExtension.PARENT_CONTAINER_ID
				+ " VARCHAR, "
				+ ItemDataExtension.URL
				+ " VARCHAR, "
				+ ItemDataExtension.TITLE
				+ " VARCHAR, "
				+ ItemDataExtension.DATE_TAKEN
				+ " VARCHAR, "
				+ ItemDataExtension.FILE_SIZE
				+ " INTEGER, "
				+ ItemDataExtension.CREATOR
				+ " VARCHAR, "
				+ ItemDataExtension.DESCRIPTION
				+ " VARCHAR, "
				+ ItemDataExtension.PUBLISHER
				+ " VARCHAR, "
				+ ItemDataExtension.ALBUM
				+ " VARCHAR, "
				+ ItemDataExtension.ALBUM_URL
				+ " VARCHAR, "
				+ ItemDataExtension.FORMAT
				+ " VARCHAR, "
				+ ItemDataExtension.GENRE
				+ " VARCHAR, "
				+ ItemDataExtension.ARTIST
				+ " VARCHAR, "
				+ ItemDataExtension.RESOLUTION
				+ " VARCHAR, "
				+ ItemDataExtension.TRACK_NO
				+ " VARCHAR, "
				+ ItemDataExtension.DURATION
				+ " INTEGER, "
				+ ItemDataExtension.PLAY_FREQUENCY
				+ " INTEGER, "
				+ ItemDataExtension.UPDATETIME
				+ " INTEGER, "
				+ ItemDataExtension.AP_SSID
				+ " VARCHAR, "
				+ ItemDataExtension.USE_RENDER
				+ " VARCHAR, "
				+ ItemDataExtension.FAVORITE
				+ " INTEGER"
				+ " );";
		db.execSQL(SQLstate);
		
		// Trace event table: EVENT_TYPE_ID, DAY_OF_WEEK, HOUR_OF_DAY, CREATED_TIME and COUNT are
		// INTEGER; EVENT_ACTION and EVENT_VALUES are VARCHAR.
		SQLstate = "CREATE TABLE IF NOT EXISTS "
				+ ItemDataProvider.DB_TABLE_TRACEEVENT 
				+ "("
				+ TraceEvent._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ TraceEvent.EVENT_TYPE_ID
				+ " INTEGER, "
				+ TraceEvent.EVENT_ACTION
				+ " VARCHAR, "
				+ TraceEvent.EVENT_VALUES
				+ " VARCHAR, "				
				+ TraceEvent.DAY_OF_WEEK
				+ " INTEGER, "
				+ TraceEvent.HOUR_OF_DAY
				+ " INTEGER, "
				+ TraceEvent.CREATED_TIME
				+ " INTEGER, "
				+ TraceEvent.COUNT
				+ " INTEGER"
				+ " );";
		db.execSQL(SQLstate);
		
		// Knowledge table follows the trace event layout, with KNOWLEDGE_-prefixed type, action
		// and values columns and an INTEGER ASSOCIATED_KNOWLEDGE in place of COUNT.
		SQLstate = "CREATE TABLE IF NOT EXISTS "
				+ ItemDataProvider.DB_TABLE_KNOWLEDGE 
				+ "("
				+ KnowledgePattern._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KnowledgePattern.KNOWLEDGE_TYPE_ID
				+ " INTEGER, "
				+ KnowledgePattern.KNOWLEDGE_ACTION
				+ " VARCHAR, "
				+ KnowledgePattern.KNOWLEDGE_VALUES
				+ " VARCHAR, "
				+ KnowledgePattern.DAY_OF_WEEK
				+ " INTEGER, "
				+ KnowledgePattern.HOUR_OF_DAY
				+ " INTEGER, "
				+ KnowledgePattern.CREATED_TIME
				+ " INTEGER, "
				+ KnowledgePattern.ASSOCIATED_KNOWLEDGE
				+ " INTEGER"
				+ " );";
		db.execSQL(SQLstate);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.
	 * sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.i(TAG_LOG, "upgrading from v" + oldVersion
				+ " to v" + newVersion);
		// Starts true so that any path which does not rebuild the schema ends in the exception
		// below.
		boolean isFail = true;

		// Only an upgrade to DB_VERSION (3) is handled, whatever oldVersion is: a v1 or v2 file
		// opened at version 3 loses every row in the four dropped tables.
		if (newVersion == ItemDataProvider.DB_VERSION) {
			db.execSQL("DROP TABLE IF EXISTS " + ItemDataProvider.DB_TABLE_DEVICE);
			db.execSQL("DROP TABLE IF EXISTS " + ItemDataProvider.DB_TABLE_ITEM);
			db.execSQL("DROP TABLE IF EXISTS " + ItemDataProvider.DB_TABLE_ITEMHISTORY);
			db.execSQL("DROP TABLE IF EXISTS " + ItemDataProvider.DB_TABLE_ITEM_FAVORITE);
			// Dropping first matters, since onCreate's IF NOT EXISTS statements would otherwise
			// leave the old tables and columns in place. The trace event and knowledge tables are
			// not dropped, so they and their rows carry over unchanged.
			onCreate(db);
			isFail = false;
		}

		if (isFail) {
			// The exception propagates out of the getReadableDatabase or getWritableDatabase call
			// that opened the database, and because SQLiteOpenHelper runs onUpgrade inside a
			// transaction, the stored version stays at oldVersion.
			throw new RuntimeException("newVersion (= " + newVersion
					+ ") must be qaual with DB_VERSION (= " + ItemDataProvider.DB_VERSION + ")");
		}
	}

	/**
	 * The Class DeviceData.
	 */
	public final class DeviceData implements BaseColumns {

		/**
		 * Redeclares BaseColumns._ID with the same "_id" value, the primary-key column name
		 * Android's CursorAdapter requires in a cursor.
		 */
		public static final String _ID = "_id";
		public static final String DEVICE_TYPE = "device_type";
		public static final String DEVICE_NAME = "device_name";
		public static final String MANUFACTURE = "manufacture";
		public static final String MANUFACTURER_URL = "manufacturer_url";
		public static final String MODEL_NAME = "model_name";
		/**
		 * Named UUID, but the column is "device_uuid", the same string as ItemData.DEVICE_UUID.
		 */
		public static final String UUID = "device_uuid";
		public static final String DEVICE_STATUS = "device_status";
		public static final String ICON = "icon";
		public static final String ICON_LOCAL_URI = "icon_local_uri";
		/**
		 * Same column name as ItemDataExtension.UPDATETIME; the two belong to different tables.
		 */
		public static final String UPDATETIME = "updatetime";

	}

	/**
	 * The Class ItemData.
	 */
	public class ItemData implements BaseColumns {

		public static final String _ID = "_id";
		public static final String DEVICE_UUID = "device_uuid";
		public static final String MEDIA_TYPE = "media_type";
		public static final String CONTAINER_ID = "container_id";
		public static final String PROTOCOL_NAME = "protocol_name";
		public static final String CHILD_COUNT = "child_count";
		public static final String THUMBNAIL_URL = "thumbnail_url";
		public static final String PARENT_CONTAINER_ID = "parent_container_id";
		public static final String URL = "url";
		public static final String TITLE = "title";
		public static final String DATE_TAKEN = "date_taken";
		public static final String FILE_SIZE = "file_size";
		public static final String CREATOR = "creator";
		public static final String DESCRIPTION = "description";
		public static final String PUBLISHER = "pubilsher";
		public static final String ALBUM = "album";
		public static final String ALBUM_URL = "album_url";
		public static final String FORMAT = "format";
		public static final String GENRE = "genre";
		public static final String ARTIST = "artist";
		public static final String RESOLUTION = "resolution";
		public static final String TRACK_NO = "track_no";
		public static final String DURATION = "druation";
	}

	/**
	 * The Class ItemDataExtension.
	 */
	public class ItemDataExtension extends ItemData {

		/**
		 * These five columns are what the history and favorite tables carry beyond the item table;
		 * every ItemData constant is inherited, so ItemDataExtension.TITLE and ItemData.TITLE are
		 * the same string.
		 */
		public static final String PLAY_FREQUENCY = "play_frequency";
		public static final String UPDATETIME = "updatetime";
		public static final String AP_SSID = "ap_ssid";
		public static final String USE_RENDER = "use_render";
		public static final String FAVORITE = "favorite";
	}

	/**
	 * The Class TraceEvent.
	 */
	public static final class TraceEvent implements BaseColumns {
		
		public static final String _ID = "_id";
		public static final String EVENT_TYPE_ID = "event_type_id";
		public static final String EVENT_ACTION = "event_action";
		public static final String EVENT_VALUES = "event_values";
		public static final String DAY_OF_WEEK = "day_of_week";
		public static final String HOUR_OF_DAY = "hour_of_day";
		public static final String CREATED_TIME = "created_time";
		public static final String COUNT = "count";
		
	}
	
	/**
	 * The Class KnowledgePattern.
	 */
	public static final class KnowledgePattern implements BaseColumns {
		
		public static final String _ID = "_id";
		public static final String KNOWLEDGE_TYPE_ID = "knowledge_type_id";
		public static final String KNOWLEDGE_ACTION = "knowledge_action";
		public static final String KNOWLEDGE_VALUES = "knowledge_values";
		public static final String DAY_OF_WEEK = "day_of_week";
		public static final String HOUR_OF_DAY = "hour_of_day";
		public static final String CREATED_TIME = "created_time";
		public static final String ASSOCIATED_KNOWLEDGE = "associated_knowledge";
		
	}

	
}
