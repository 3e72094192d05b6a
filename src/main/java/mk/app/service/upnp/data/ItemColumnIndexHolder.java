/*
 * Caches the cursor positions of ten item-table columns, looked up by their ItemData names, so
 * rows can be read by index rather than by name.
 */
package mk.app.service.upnp.data;

import android.database.Cursor;

import mk.app.service.upnp.data.DatabaseHelper.ItemData;
import mk.app.service.util.Util;

public class ItemColumnIndexHolder {
	/**
	 * Nine column names; ALBUM_URL is not among them although the constructor looks it up, so a
	 * cursor projected from this array gives albumUrl -1.
	 */
	public static final String[] ColumnCollection = {
		ItemData.THUMBNAIL_URL,
		ItemData.TITLE,
		ItemData.URL,
		ItemData.MEDIA_TYPE,
		ItemData.PARENT_CONTAINER_ID,
		ItemData.CONTAINER_ID,
		ItemData.PROTOCOL_NAME,
		ItemData.ALBUM,
		ItemData.ARTIST
	};

	public int thumbnailUrl;
	public int title;
	public int url;
	public int mediaType;
	public int parentContainerID;
	public int containerId;
	public int protocolName;
	public int album;
	public int artist;
	public int albumUrl;

	public ItemColumnIndexHolder(Cursor cursor) {
		// When Util.isAvailable rejects the cursor, every field keeps Java's default 0, which is
		// itself a valid column index, not -1.
		if(Util.isAvailable(cursor)) {
			thumbnailUrl = cursor
					.getColumnIndex(ItemData.THUMBNAIL_URL);
			title = cursor.getColumnIndex(ItemData.TITLE);
			url = cursor.getColumnIndex(ItemData.URL);
			mediaType = cursor
					.getColumnIndex(ItemData.MEDIA_TYPE);
			parentContainerID = cursor
					.getColumnIndex(ItemData.PARENT_CONTAINER_ID);
			containerId = cursor
					.getColumnIndex(ItemData.CONTAINER_ID);
			protocolName = cursor
					.getColumnIndex(ItemData.PROTOCOL_NAME);
			album = cursor.getColumnIndex(ItemData.ALBUM);
			artist = cursor.getColumnIndex(ItemData.ARTIST);
			albumUrl = cursor.getColumnIndex(ItemData.ALBUM_URL);
		}
	}

}
