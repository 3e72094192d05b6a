/*
 * Copies the fields of an Item into ContentValues keyed by column name, tagging each row with the
 * given device UUID and media type. Both overloads write the same set of keys. The four-argument
 * form stores the search criteria under "description" in place of the item's own description.
 */
package mk.app.service.upnp.adapter;

import android.content.ContentValues;

import mk.app.service.upnp.data.Item;

public class ContentValueAdapter {
	
	/**
	 * Each key is put unconditionally, so a null getter result is stored as an explicit null under
	 * that key rather than being left out.
	 */
	public static ContentValues getItemValue(Item item, 
			String deviceUUID, String mediaType){
		
		ContentValues ItemValue = new ContentValues();
		
		ItemValue.put("device_uuid", deviceUUID);
		ItemValue.put("media_type", mediaType);
		ItemValue.put("container_id", item.getId());
		ItemValue.put("protocol_name", item.getProtocolInfo());
		ItemValue.put("child_count", item.getChildCount());					
		ItemValue.put("thumbnail_url", item.getThumbnailUrl());
		ItemValue.put("parent_container_id", item.getParentid());
		ItemValue.put("url", item.getUrl());
		ItemValue.put("title", item.getTitle());
		ItemValue.put("date_taken", item.getDateTaken());
		ItemValue.put("file_size", item.getFileSize());
		ItemValue.put("creator", item.getCreator());
		ItemValue.put("description", item.getDescription());
		ItemValue.put("pubilsher", item.getPublisher());
		ItemValue.put("album", item.getAlbum());
		ItemValue.put("album_url", item.getAlbumUrl());
		ItemValue.put("format", item.getFormat());
		ItemValue.put("genre", item.getGenre());
		ItemValue.put("artist", item.getArtist());
		ItemValue.put("resolution", item.getResolution());
		ItemValue.put("druation", item.getDuration());
		ItemValue.put("track_no", item.getTrackNo());		
		
		return ItemValue;
	}
	
	/**
	 * Writes the same keys as the three-argument form. Here description holds searchCriteria, so
	 * the row records the criteria it came from rather than the item's text.
	 */
	public static ContentValues getItemValue(Item item,
			String DeviceUUID, String mediaType, String searchCriteria) {
		
		ContentValues value = new ContentValues();
		value.put("device_uuid", DeviceUUID);
		value.put("media_type", mediaType);
		// The item's own id is stored under container_id, and its parent's id under
		// parent_container_id.
		value.put("container_id", item.getId());
		value.put("protocol_name", item.getProtocolInfo());
		value.put("child_count", item.getChildCount());
		value.put("thumbnail_url", item.getThumbnailUrl());
		value.put("parent_container_id", item.getParentid());
		value.put("url", item.getUrl());
		value.put("title", item.getTitle());
		value.put("date_taken", item.getDateTaken());
		value.put("file_size", item.getFileSize());
		value.put("creator", item.getCreator());
		value.put("description", searchCriteria);
		value.put("pubilsher", item.getPublisher());
		value.put("album", item.getAlbum());
		value.put("album_url", item.getAlbumUrl());
		value.put("format", item.getFormat());
		value.put("genre", item.getGenre());
		value.put("artist", item.getArtist());
		value.put("resolution", item.getResolution());
		value.put("druation", item.getDuration());
		value.put("track_no", item.getTrackNo());
		
		return value;
	}

}
