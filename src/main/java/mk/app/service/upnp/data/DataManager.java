/*
 * Gives the app reads and writes over one SQLite file, upnp.db, with device, item, itemfavorite,
 * itemhistory, knowledge and traceevent tables, through one shared object from instance(). Most
 * methods only build a WHERE clause and an ORDER BY string and pass them to helpers inherited from
 * BasicDataManager. replaceData is the exception: it opens the database itself and runs its own
 * transaction. Favorite and history rows are made by copying an item row found by url, dropping
 * its _id and stamping updatetime, so both flows need the item to be stored first.
 */
package mk.app.service.upnp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import mk.app.service.data.BasicDataManager;
import mk.app.service.upnp.config.Define;
import mk.app.service.util.Util;

/**
 * Data access for the UPnP database: devices, items, favorites, play history
 * and trace events.
 */
public class DataManager extends BasicDataManager
{
	private static final String TAG = DataManager.class.getSimpleName();
	/**
	 * Created lazily by instance(). The constructor is also public, so other instances can still
	 * be built directly.
	 */
	private static DataManager mInstance = null;

	/**
	 * Maps the sortingType argument of the item cursor methods to an ORDER BY column: 0 gives _id,
	 * 1 gives title and 2 gives track_no. Any value of 3 or more keeps the default _id ASC
	 * ordering.
	 */
	private final String[] SORT_ITEM_COLUMNS =
	{ "_id", "title", "track_no" };

	public static synchronized DataManager instance()
	{
		synchronized (TAG)
		{
			// Only the first call creates the object; every later call returns the same one, so
			// all callers work on the same database file name.
			if (mInstance == null)
			{
				mInstance = new DataManager();
			}
		}
		Log.d(TAG, "using instance:" + mInstance.toString());
		return mInstance;
	}

	public DataManager()
	{
		super();
		// Names the file the base class works on. replaceData opens the same name directly, so the
		// two strings must stay equal.
		this.setDatabaseFile("upnp.db");
	}

	@Override
	public void initialize(Context cnt)
	{
		super.initialize(cnt);
	}

	/**
	 * Updates the rows of the given table that match the device, container and
	 * parent container.
	 * 
	 * @param values
	 *            : It includes the fields/values to be updated
	 * @return number of updated rows; -1 if values is null
	 */
	private long replaceData(String TableName, ContentValues values,
			String DeviceId, String ContainerId, String ParentContainerId)
	{
		if (values == null)
		{
			Log.e(TAG, "insert values is NULL, return");
			return -1L;
		}
		// Stays 0 if the update throws. Callers then treat a failed update like no match and go on
		// to insert.
		long upnum = 0L;
		// The target rows are chosen by device, container and parent container together, not by
		// url or _id. Each row that shares all three values is updated.
		String SQL = "device_uuid = " + quote(DeviceId);
		SQL += (" AND container_id = " + quote(ContainerId));
		SQL += (" AND parent_container_id = " + quote(ParentContainerId));

		Log.v(TAG, "Replace for:" + SQL + ", data:" + values.toString());
		SQLiteDatabase db = null;
		try
		{
			// Opens upnp.db directly rather than through the base class helpers. The transaction
			// commits the update as one step, and dbFinalHandling in finally runs on both success
			// and failure.
			db = mAppContext.openOrCreateDatabase("upnp.db", 0, null);
			db.beginTransaction();
			// update returns the number of rows changed. For example, 0 when nothing matches,
			// which is the callers' signal to insert instead.
			upnum = db.update(TableName, values, SQL, null);
			db.setTransactionSuccessful();
		} catch (SQLException e)
		{
			Log.e(TAG, TableName + " rec can't be replaced");
		} finally
		{
			dbFinalHandling(db);
		}
		return upnum;
	}

	@Override
	public long updateDataByID(String TableName, String givenIDname,
			String givenID, ContentValues values)
	{
		return super.updateDataByID(TableName, givenIDname, givenID, values);
	}

	@Override
	public boolean updateDataByCondition(String SQL)
	{
		return super.updateDataByCondition(SQL);
	}

	@Override
	public ContentValues[] queryDataById(String TableName, String ID_NAME,
			String uniqueID, String[] SelectedColumns)
	{
		return super.queryDataById(TableName, ID_NAME, uniqueID,
				SelectedColumns);
	}

	/**
	 * Moves the cursor to the row whose url matches the given one.
	 * 
	 * @param cursor
	 * @param givenUrl
	 *            the url to be compared
	 * @return The matching position; -1: not match/notfound.
	 */
	public int moveCursorToPosByURL(Cursor cursor, String givenUrl)
	{
		int noMatch = -1;
		// A null or empty cursor returns -1 without being moved.
		if (cursor == null || cursor.getCount() < 1)
		{
			return noMatch;
		} else
		{// match
			// Scans from the first row and returns at the first match, leaving the cursor on that
			// row. With no match, moveToNext fails on the last row and the cursor ends past it.
			cursor.moveToFirst();
			do
			{
				// Looks up the url column by name, so the cursor must include it.
				String url = cursor.getString(cursor.getColumnIndex("url"));
				if (givenUrl.equals(url))
				{
					return cursor.getPosition();
				}
			} while (cursor.moveToNext());
		}
		return noMatch;
	}

    public int cleanHistoryEarlierThan(String timestamp) {
        // The test is strictly less than, so rows whose updatetime equals the given timestamp are
        // kept.
        String SQL = "updatetime < " + timestamp;
        return deleteDataByCondition("itemhistory", SQL);
    }

    public int cleanSearchedItemDataByCriteria(String searchCriteria) {
        // Search results are kept in the item table with the search criteria in their description
        // column. The fetchItemCursorFromSearchFound methods filter on the same column.
        String SQL = "description = " + quoteWith(searchCriteria, "'");
        return deleteDataByCondition("item", SQL);
    }

    public void cleanDevices() {
        cleanTable("device");
    }

    public void cleanAllItemData() {
        cleanTable("item");
    }

    /**
     * Trims play history by time. It reads every row newest first, takes the updatetime at the
     * last position to keep, and deletes rows strictly older. For a limit of 3 with times 50, 40,
     * 30, 20, 10, position 2 holds 30, so 20 and 10 are deleted. Rows tied with the cutoff time
     * all survive, so the table can stay above the limit.
     */
    public void cleanHistoryIfExceed() {

        String orderBy = "updatetime DESC ";
        Cursor cur = fetchReadOnlyDataCursor("itemhistory", null, orderBy);
        if(cur != null) {
            cur.moveToFirst();
            // keep only the 200 most recent history entries
            if(cur.getCount() > Define.MAX_HISTORY_STORAGE) {
                // The limit minus one, because cursor positions start at 0.
                cur.moveToPosition(Define.MAX_HISTORY_STORAGE - 1);
                String updatetime = cur.getString(cur.getColumnIndex("updatetime"));
                cleanHistoryEarlierThan(updatetime);
                Log.i(TAG, "clean history earlier than " + updatetime);
            }
            cur.close();
        }
    }

    /********************************************************************************/
	/**************************Item_Favorite APIs************************/
	/********************************************************************************/
	public int deleteItemFavorite(String ItemUrl)
	{
		// Deletes by url, while insertOrReplaceItemFavorite updates by device, container and
		// parent container.
		String SQL = "url = " + quoteWith(ItemUrl, "'");
		return deleteDataByCondition("itemfavorite", SQL);
	}

	/**
	 * Refreshes an existing favorite's updatetime, or creates a favorite from the stored item with
	 * the same url. Returns a row id only on the insert paths. After an update that changes rows,
	 * or when the url is in neither table, it returns -1.
	 */
	public long insertOrReplaceItemFavorite(String ItemUrl)
	{
		long rowID = -1;
		ContentValues[] favoriteItem = queryFavoriteItemByUrl(ItemUrl);
		if (favoriteItem != null && favoriteItem.length > 0)
		{
			ContentValues values = favoriteItem[0];
			values.put("updatetime", System.currentTimeMillis());
			// The favorite row's own key columns choose the rows to update. If no row changes, the
			// same values are inserted as a new favorite, with _id dropped by insertItemFavorite.
			long recCount = replaceData("itemfavorite", values,
					values.getAsString("device_uuid"),
					values.getAsString("container_id"),
					values.getAsString("parent_container_id"));
			Log.d(TAG, "Replace item Favorite result: " + recCount);
			if (recCount <= 0)
			{
				rowID = insertItemFavorite(values);
			}
		} else
		{
			// No favorite yet, so it copies item[0]. Because queryItemByUrl sorts by _id DESC,
			// that is the newest item row with this url; insertItemFavorite removes its _id.
			ContentValues[] item = queryItemByUrl(ItemUrl);
			if (item != null && item.length > 0)
			{
				ContentValues newValues = item[0];
				newValues.put("updatetime", System.currentTimeMillis());
				rowID = insertItemFavorite(newValues);
			}
			Log.d(TAG, "Insert item Favorite result: " + rowID);
		}
		return rowID;
	}
	/********************************************************************************/
	/**************************Item_History APIs******************************/
	/********************************************************************************/
	public long insertOrReplaceItemPlayHistory(String itemUrl)
	{
		long rowID = -1;
		ContentValues[] historyItem = queryHistoryItemByUrl(itemUrl);
		if (Util.isAvailable(historyItem))
		{
			ContentValues values = historyItem[0];
			values.put("updatetime", System.currentTimeMillis());
			// Updates by the history row's own _id, so only that row changes. The other selected
			// columns are written back with the values just read.
			long recCount = updateDataByID("itemhistory", "_id",
					values.getAsString("_id"), values);
			Log.d(TAG, "Update item History result: " + recCount);

		} else
		{
			ContentValues[] itemValues = queryItemByUrl(itemUrl);
			if (Util.isAvailable(itemValues))
			{
				ContentValues newValues = itemValues[0];
				// Drops the item's _id so the history row gets its own id instead of reusing the
				// item's.
				newValues.remove("_id");
				newValues.put("updatetime", System.currentTimeMillis());
				rowID = insertItemPlayHistory(newValues);
			}
			Log.d(TAG, "Insert item History result: " + rowID);
		}
		return rowID;
	}

	/**
	 * Updates the matching item row, or inserts the item when no row was
	 * updated.
	 * @param values
	 * @param DeviceId
	 * @param ContainerId
	 * @param ParentContainerId
	 * @return
	 */
    public long replaceOrInsertItemData(ContentValues values, String DeviceId,
            String ContainerId, String ParentContainerId) {
        long rowCount = replaceData("item", values, DeviceId, ContainerId, ParentContainerId);
        Log.d(TAG, "replace row count: " + rowCount);
        // When no row matched, the returned value is whatever insertData returns rather than an
        // update count.
        if (rowCount <= 0) {
            rowCount = insertData("item", values);
        }
        return rowCount;
    }

	public long insertItemData(ContentValues values)
	{
		return insertData("item", values);
	}

	public long insertDevice(ContentValues values)
	{
		return insertData("device", values);
	}

    public long insertItemPlayHistory(ContentValues values) {
        return insertData("itemhistory", values);
    }

    public long insertItemFavorite(ContentValues values) {
        // The values are copied from an item row; its _id would clash with a favourite's own.
        values.remove("_id");
        return insertData("itemfavorite", values);
    }

    public long insertKnowledge(ContentValues values)
	{
		return insertData("knowledge", values);
	}

	public long insertTraceEvent(ContentValues values)
	{
		return insertData("traceevent", values);
	}

	public ContentValues[] queryItemByContainerId(String containerid)
	{
		String[] SelectedColumn =
		{
				"device_uuid",
				"media_type",
				"container_id",
				"protocol_name",
				"child_count",
				"thumbnail_url",
				"parent_container_id",
				"url",
				"title",
				"date_taken", "file_size", "creator", "description",
				"pubilsher", "album", "album_url", "format",
				"genre", "artist", "resolution", "druation" };
		// Unlike queryItemByUrl, this selects no _id. It passes 1 as the last argument where the
		// url queries pass 50.
		String SQL = "container_id = " + quote(containerid);
		String OrderBy = "_id DESC ";

		return queryDataSet("item", SQL, OrderBy, SelectedColumn,
				1);
	}

	public ContentValues[] queryDeviceByUUID(String uuid)
	{
		String[] SelectedColumn =
		{ "_id", "device_type", "device_name", "manufacture",
				"manufacturer_url",
				"model_name", "device_uuid",
				"device_status", 
				"icon" };
		// Highest _id first, so index 0 is the most recently inserted device row with this uuid.
		String SQL = "device_uuid = " + quote(uuid);
		String OrderBy = "_id DESC ";
		return queryDataSet("device", SQL, OrderBy, SelectedColumn,
				50);
	}

	public ContentValues[] queryItemByUrl(String url)
	{
		String[] SelectedColumn =
		{
				"device_uuid",
				"media_type",
				"container_id",
				"protocol_name",
				"child_count",
				"thumbnail_url",
				"parent_container_id",
				"url",
				"title",
				"date_taken", "file_size", "creator", "description",
				"pubilsher", "album", "album_url", "format",
				"genre", "artist", "resolution", "druation", "_id"};
		String SQL = "url = " + quote(url);
		String OrderBy = "_id DESC ";
		return queryDataSet("item", SQL, OrderBy, SelectedColumn,
				50);
	}

	public ContentValues[] queryHistoryItemByUrl(String url)
	{
		String[] SelectedColumn =
		{
				"device_uuid",
				"media_type",
				"container_id",
				"protocol_name",
				"child_count",
				"thumbnail_url",
				"parent_container_id",
				"url",
				"title",
				"date_taken", "file_size", "creator", "description",
				"pubilsher", "album", "album_url", "format",
				"genre", "artist", "resolution", "druation", "_id"};
		String SQL = "url = " + quote(url);
		String OrderBy = "_id DESC ";
		return queryDataSet("itemhistory", SQL, OrderBy, SelectedColumn,
				50);
	}

	public ContentValues[] queryFavoriteItemByUrl(String url)
	{
		// Adds the favorite-only columns and _id to the item columns. insertOrReplaceItemFavorite
		// writes the returned row straight back through replaceData.
		String[] SelectedColumn =
		{
				"device_uuid",
				"media_type",
				"container_id",
				"protocol_name",
				"child_count",
				"thumbnail_url",
				"parent_container_id",
				"url",
				"title",
				"date_taken", "file_size", "creator", "description",
				"pubilsher", "album", "album_url", "format",
				"genre", "artist", "resolution", "druation",
				"play_frequency", "updatetime",
				"use_render", "favorite",
				"_id"};
		String SQL = "url = " + quote(url);
		String OrderBy = "_id DESC ";
		return queryDataSet("itemfavorite", SQL, OrderBy, SelectedColumn,
				50);
	}

	public ContentValues[] queryTraceEventByEventTypeID(int EventTypeId, int count)
	{
		String[] SelectedColumn =
		{ "_id", "event_type_id", "event_action",
				"event_values", "count",
				"created_time" };

		// The type id is an int and goes in unquoted. Rows come newest created_time first; for
		// equal times the larger count comes first. The count argument is passed to queryDataSet
		// as its last argument.
		String SQL = "event_type_id = " + EventTypeId;
		String OrderBy = "created_time DESC  "
				+ "," + "count DESC ";

		return queryDataSet("traceevent", SQL, OrderBy, SelectedColumn,
				count);
	}

	public long updateDeviceByID(String givenID, ContentValues values)
	{
		return updateDataByID("device", "_id", givenID, values);
	}

	public long updateKnowledgeByID(String givenID, ContentValues values)
	{
		return updateDataByID("knowledge", "_id",
				givenID, values);
	}

	public long updateTraceEventByID(String givenID, ContentValues values)
	{
		return updateDataByID("traceevent", "_id", givenID,
				values);
	}

	/**
	 * Marks every device as offline.
	 * 
	 * @return
	 */
	public boolean setAllDeviceOffline()
	{
		// Passes a complete UPDATE statement rather than a condition. _id >= 0 matches every row
		// with a non-negative id. Status 0 is written here, while the online queries below select
		// status 3.
		String SQL = "UPDATE device SET device_status = 0 WHERE _id >= 0";
		return updateDataByCondition(SQL);
	}

	public Cursor fetchItemCursorFromSearchFoundExceptMedia(String deviceUUID,
			String searchCriteria, String mediaType, int sortingType)
	{
		// Selects this device's items stored for the given search whose media_type differs from
		// mediaType. The next method selects the ones that equal it.
		String SQL = "device_uuid = " + quote(deviceUUID);
		SQL += (" AND description = " + quoteWith(searchCriteria, "'"));
		SQL += (" AND media_type <> " + quote(mediaType));
		String OrderBy = "_id ASC ";
		// Expects a non-negative sortingType. Values of 3 or more fall back to _id ASC, as in the
		// other item cursor methods.
		if (sortingType < SORT_ITEM_COLUMNS.length)
		{
			OrderBy = SORT_ITEM_COLUMNS[sortingType] + " ASC ";
		}
		return fetchReadOnlyDataCursor("item", SQL, OrderBy);
	}

	public Cursor fetchItemCursorFromSearchFoundForMedia(String deviceUUID,
			String searchCriteria, String mediaType, int sortingType)
	{
		String SQL = "device_uuid = " + quote(deviceUUID);
		SQL += (" AND description = " + quoteWith(searchCriteria, "'"));
		SQL += (" AND media_type = " + quote(mediaType));
		String OrderBy = "_id ASC ";
		if (sortingType < SORT_ITEM_COLUMNS.length)
		{
			OrderBy = SORT_ITEM_COLUMNS[sortingType] + " ASC ";
		}
		return fetchReadOnlyDataCursor("item", SQL, OrderBy);
	}

	public Cursor fetchItemCursorFromSearchFound(String deviceUUID,
			String searchCriteria, int sortingType)
	{
		// Same device and search filter as the two methods above, with no media type restriction.
		String SQL = "device_uuid = " + quote(deviceUUID);
		SQL += (" AND description = " + quoteWith(searchCriteria, "'"));
		String OrderBy = "_id ASC ";
		if (sortingType < SORT_ITEM_COLUMNS.length)
		{
			OrderBy = SORT_ITEM_COLUMNS[sortingType] + " ASC ";
		}
		return fetchReadOnlyDataCursor("item", SQL, OrderBy);
	}


    /**
     * Favorites default to most recently updated first. insertOrReplaceItemFavorite stamps
     * updatetime, so re-adding a favorite moves it to the top.
     */
    public Cursor fetchItemFavoriteCursor() {
        return fetchItemFavoriteCursorInTimeOrder();
    }

    public Cursor fetchItemFavoriteCursorInTimeOrder() {

        // No condition is built here, so no filter is applied to the favorite rows.
        String SQL = null;
        String OrderBy = "updatetime DESC ";
        return fetchReadOnlyDataCursor("itemfavorite", SQL, OrderBy);
    }

    public Cursor fetchItemFavoriteCursorInAlphaOrder() {

        String SQL = null;
        String OrderBy = "title ASC ";
        return fetchReadOnlyDataCursor("itemfavorite", SQL, OrderBy);
    }

	public Cursor fetchFavoriteCursorForMediaType(String mediaType)
	{
		// Narrows the time-ordered favorite list to one media type.
		String SQL = "media_type = " + quote(mediaType);
		String OrderBy = "updatetime DESC ";
		return fetchReadOnlyDataCursor("itemfavorite", SQL, OrderBy);
	}

    /********************************************************************************/
    /**************************Item_History APIs******************************/
    /********************************************************************************/

    public Cursor fetchItemPlayHistoryCursor() {
        // History defaults to time order. insertOrReplaceItemPlayHistory refreshes updatetime on
        // each play, so the last played item comes first.
        return fetchCursorItemPlayHistoryInTimeOrder();
    }

    /**
     * History Cursor
     */
    public Cursor fetchCursorItemPlayHistoryInTimeOrder() {
        String SQL = null;
        String OrderBy = "updatetime DESC ";
        return fetchReadOnlyDataCursor("itemhistory", SQL, OrderBy);

    }

    public Cursor fetchCursorItemPlayHistoryInAlphaOrder() {
        String SQL = null;
        String OrderBy = "title ASC ";
        return fetchReadOnlyDataCursor("itemhistory", SQL, OrderBy);
    }

	public Cursor fetchHistoryPlayCursorForMediaType(String mediaType)
	{
		// Query item with condition
		String SQL = "media_type = " + quote(mediaType);
		String OrderBy = "updatetime DESC ";
		return fetchReadOnlyDataCursor("itemhistory", SQL, OrderBy);
	}

	public Cursor fetchItemCursorFromParentContainer(String deviceUUID,
			String parentId, int sortingType)
	{
		// Lists the children of one container on one device, identified by the parent container id
		// stored with each item row.
		String SQL = "device_uuid = " + quote(deviceUUID);
		SQL += (" AND parent_container_id = " + quote(parentId));
		String OrderBy = "_id ASC ";
		if (sortingType < SORT_ITEM_COLUMNS.length)
		{
			OrderBy = SORT_ITEM_COLUMNS[sortingType] + " ASC ";
		}
		return fetchReadOnlyDataCursor("item", SQL, OrderBy);
	}

	/**
	 * Use the device UUID and parent_container_id to retrieve items of the
	 * given media type
	 * 
	 * @param deviceUUID
	 * @param parentId
	 * @param mediaType
	 * @param sortingType
	 * @return
	 */
	public Cursor fetchItemCursorForMediaType(String deviceUUID, String parentId,
			String mediaType, int sortingType)
	{
		// Same as fetchItemCursorFromParentContainer, narrowed to one media type.
		String SQL = "device_uuid = " + quote(deviceUUID);
		SQL += (" AND parent_container_id = " + quote(parentId));
		SQL += (" AND media_type = " + quote(mediaType));
		String OrderBy = "_id ASC ";
		if (sortingType < SORT_ITEM_COLUMNS.length)
		{
			OrderBy = SORT_ITEM_COLUMNS[sortingType] + " ASC ";
		}
		return fetchReadOnlyDataCursor("item", SQL, OrderBy);
	}

	/**
	 * This API is used to fetch all DMSes and device storages
	 * 
	 * @return
	 */
    public Cursor fetchMediaSourceCursorInStateOrder() {
        // Media sources are DMS entries plus DeviceStorage entries. Ordering by device_status DESC
        // lists higher status values, such as 3, before 0, then the oldest updatetime first.
        String SQL = "device_type = " + quote("DMS") + " OR "
                + "device_type = " + quote("DeviceStorage");
        String OrderBy = "device_status DESC  ,updatetime ASC ";
        return fetchReadOnlyDataCursor("device", SQL, OrderBy);
    }

    public Cursor fetchDMSDeviceCursor() {

        // All DMS devices in insertion order, whatever their status.
        String SQL = "device_type = " + quote("DMS");
        String OrderBy = "_id ASC ";
        return fetchReadOnlyDataCursor("device", SQL, OrderBy);
    }

    /**
     * This API is used to fetch all DMSes in state order
     * @return
     */
    public Cursor fetchDMSDeviceCursorInStateOrder() {
        String SQL = "device_type = " + quote("DMS");
        String OrderBy = "device_status DESC  ,updatetime ASC ";
        return fetchReadOnlyDataCursor("device", SQL, OrderBy);
    }

	/**
	 * This API is used to fetch online DMS devices
	 * 
	 * @return
	 */
    public Cursor fetchDMSDeviceCursorForOnLine() {

        // Status 3 is the value these online queries select; setAllDeviceOffline writes 0 to every
        // device.
        String SQL = "device_type = " + quote("DMS");
        // for online devices
        SQL += " AND device_status = 3";

        String OrderBy = "updatetime ASC ";
        return fetchReadOnlyDataCursor("device", SQL, OrderBy);
    }

	/**
	 * This API is used to fetch DMR devices
	 * 
	 * @return
	 */
	public Cursor fetchMediaRenderCursorInStateOrder(){
		// Renderers in the same state order as the media source list: higher device_status first,
		// then oldest updatetime.
		String SQL = "device_type = " + quote("DMR");
		String OrderBy = "device_status DESC ,updatetime ASC ";
		return fetchReadOnlyDataCursor("device", SQL, OrderBy);
	}
	
	/**
	 * This API is used to fetch online DMR devices
	 * @return
	 */
	public Cursor fetchMediaRenderCursorForOnLine(){
		// Same online test as fetchDMSDeviceCursorForOnLine, applied to DMR devices.
		String SQL = "device_type = " + quote("DMR");
		// for online devices
		SQL += " AND device_status = 3";
		
		String OrderBy =  "updatetime ASC ";
		return fetchReadOnlyDataCursor("device", SQL, OrderBy);
	}
}
