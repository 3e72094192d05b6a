/*
 * Builds an AlertDialog showing the details of one media item passed in as a ContentValues map:
 * title, artist, album, cover art, format, size in MB, resolution, date taken and the name of the
 * server it came from. The favorite, download, set-as and share views each get the item map as
 * their tag and share the listener given to the constructor. That listener therefore has to tell
 * the actions apart by view and read the item back from the view tag. If the URL or the item is
 * null, the dialog is still built, but it has no content view, only the OK button.
 */
package mk.app.service.upnp.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import mk.app.service.upnp.R;
import mk.app.service.upnp.data.DataManager;
import mk.app.service.upnp.util.appUtil;
import mk.app.service.util.CacheManager;
import mk.app.service.util.Util;
import mk.app.service.util.ViewHelper;

/**
 * responsible to create item detail
 *
 */
public class DetailDialog{

	/**
	 * Activity used for inflating the layout, reading string resources and building the dialog.
	 */
	private Activity mRefActivity;
	/**
	 * One listener for every action view in the dialog; it receives the item through each view's
	 * tag.
	 */
	private View.OnClickListener mControlButtonListener;
	
	public DetailDialog(Activity activity, View.OnClickListener listener){
		mRefActivity = activity;
		mControlButtonListener = listener;
	}
	
	/**
	 * Create a dialog show DMS item information
	 * 
	 * @param itemURL a URL link to an item
	 * @param itemValue all information about the item
	 * @return the created dialog
	 */
	public Dialog createDialog(String itemURL, ContentValues itemValue){
		View contentView = null;
		
		// When this test fails, contentView stays null and the builder below gets setView(null).
		if ( (itemURL != null) && (itemValue != null) ) {
			
			ContentValues item = itemValue;
			contentView = LayoutInflater.from(mRefActivity).inflate(R.layout.dialog_detail_content, null);
			
			View favoriteButton = contentView.findViewById(R.id.detail_favorite_button);
			// The favorite icon switches to favorite_on only when the favorites query for this URL
			// returns rows; otherwise it keeps the layout's image.
			if (ViewHelper.setViewVisibility(favoriteButton, View.VISIBLE)) {
				ContentValues[] favoriteItems = DataManager.instance().queryFavoriteItemByUrl(itemURL);
				if (Util.isAvailable(favoriteItems)) {
					ViewHelper.setViewImageResId(favoriteButton, R.drawable.favorite_on);
				}
				favoriteButton.setTag(item);
				favoriteButton.setOnClickListener(mControlButtonListener);
			}
			
			View album_view = contentView.findViewById(R.id.detail_album_info);
			if( ViewHelper.setViewVisibility(album_view, View.VISIBLE) ){
				ViewHelper.setViewText(contentView.findViewById(R.id.detail_title), item.getAsString("title"));
				ViewHelper.setViewText(contentView.findViewById(R.id.detail_artist), item.getAsString("artist"));
				ViewHelper.setViewText(contentView.findViewById(R.id.detail_album), item.getAsString("album"));
				
				// Use embed album art or thumbnail as its album cover
				Uri albumUri = CacheManager.instance().getImageCachedUri( 
						item.getAsString("album_url") );
				// Falls back to the cached thumbnail when no album art is cached; albumUri can
				// still be null here and is passed on as is.
				if ( albumUri == null )
					albumUri = CacheManager.instance().getImageCachedUri( 
							item.getAsString("thumbnail_url") );
				
				appUtil.loadImageUriFromCache(
						(ImageView) contentView.findViewById(R.id.detail_album_cover), albumUri, null);
				
			}
			
			ViewHelper.setViewText(contentView.findViewById(R.id.detail_item1), item.getAsString("title"));
			ViewHelper.setViewText(contentView.findViewById(R.id.detail_item2), item.getAsString("format"));
			String file_size = item.getAsString("file_size");
			if ( file_size != null ) {
				// A non-numeric file_size throws NumberFormatException out of createDialog.
				float size = Float.parseFloat( file_size );
				size = size / 1024.0f / 1024.0f;	// unit MB
				// Sizes above 1 MB are rounded to whole megabytes, e.g. 5767168 bytes gives 5.5,
				// which rounds to 6 and prints as "6.0". Smaller sizes keep their fraction, e.g.
				// 524288 bytes prints as "0.5".
				if ( size > 1.0f ){
					size = Math.round( size );
				}
				file_size = size + mRefActivity.getResources().getString( R.string.detail_caption_unit_mb);
			}else{
				file_size = "";
			}
			ViewHelper.setViewText(contentView.findViewById(R.id.detail_item3), file_size );
			ViewHelper.setViewText(contentView.findViewById(R.id.detail_item4), item.getAsString("resolution"));
			ViewHelper.setViewText(contentView.findViewById(R.id.detail_item5), item.getAsString("date_taken"));
			
			String MediaServerName = "";
			ContentValues[] deviceValues = DataManager.instance().queryDeviceByUUID( 
					item.getAsString("device_uuid") );
			// Shows the first matching device's name, or an empty string when the UUID matches no
			// device.
			if( Util.isAvailable(deviceValues) ){
				MediaServerName = deviceValues[0].getAsString("device_name");
			}
			ViewHelper.setViewText(contentView.findViewById(R.id.detail_item6), MediaServerName );
			
			
			// Unlike the favorite button and the album section, these three containers are used
			// without a visibility check, so the layout must contain them.
			View subView = contentView.findViewById(R.id.DownloadContainer);
			subView.setTag(item);
			subView.setOnClickListener(mControlButtonListener);
			subView = contentView.findViewById(R.id.SetAsContainer);
			subView.setTag(item);
			subView.setOnClickListener(mControlButtonListener);
			subView = contentView.findViewById(R.id.ShareContainer);
			subView.setTag(item);
			subView.setOnClickListener(mControlButtonListener);
			

		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mRefActivity);
		builder.setMessage("");
		builder.setView( contentView );
        // OK only closes the dialog; all item actions go through the shared listener.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        return builder.create();
	}
	
}
