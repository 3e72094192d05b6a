/*
 * Full-screen viewer for the pictures of one container on one media server, shown in a
 * PhotoGallery added in code next to the layout's gallery. Its adapter fills each view from a
 * cursor and starts a download for any thumbnail that is not cached. A receiver registered between
 * onStart and onStop takes the download callbacks: message 0 for thumbnails and message 1 for
 * large pictures requested by PhotoGallery. It refreshes the selected view only if that position
 * is still selected. createGallery runs before the downloader is assigned, so getView relies on
 * layout happening after onCreate; any error in getView is caught and logged.
 */
package mk.app.service.upnp.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mk.app.service.upnp.R;
import mk.app.service.upnp.data.DataManager;
import mk.app.service.upnp.util.appUtil;
import mk.app.service.util.CacheManager;
import mk.app.service.util.MediaDownloader;
import mk.app.service.util.Util;

public class SimplePictureViewer extends Activity {

	public final static String INTENT_FILE_PATH = "filepath";
	public final static String INTENT_ITEM_INDEX = "itemindex";
	
	private final String TAG = "SimplePictureViewer";
	
	/**
	 * Serves thumbnail downloads; PhotoGallery has its own downloader for large pictures.
	 */
	private MediaDownloader mMediaDonwload;
	/**
	 * The layout's gallery is used only to find the parent into which PhotoGallery is inserted.
	 */
	private Gallery mPicGallery;
	private PhotoGallery mPhotoGallery;
	private Bitmap mBitmapDraw;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.simple_picture_viewer);
	    
	    mPicGallery = (Gallery) findViewById(R.id.picture_gallery);
	    mPhotoGallery = new PhotoGallery(this);
	    // The added gallery fills its parent and is centered in it.
	    RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
	    		RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
	    layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
	    mPhotoGallery.setLayoutParams(layoutParam);
	    ViewGroup viewGroup = (ViewGroup) mPicGallery.getParent();
	    viewGroup.addView(mPhotoGallery);
	    
	    Log.d(TAG, "SimplePictureViewer");
	    
	    Intent intent = this.getIntent();
	    if ( intent != null) {
	    	// Extras are required; a missing item index defaults to 0 through getInt.
	    	Bundle bundle = intent.getExtras();
	    	
	    	String DmsUUID = bundle.getString("device_uuid");
	    	String ParentContainer = bundle.getString("parent_container_id");
	    	int pos = bundle.getInt(INTENT_ITEM_INDEX);
	    	
	    	createGallery(DmsUUID, ParentContainer, pos);
	    	
	    	mMediaDonwload = new MediaDownloader(this, false);
	    } else{
	    	Log.w(TAG, "intent is NULL");
	    }
	}
	    
	private  BroadcastReceiver MediaDownloadEventReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Broadcasts without a RequestID are ignored.
			if ( intent != null && intent.hasExtra("RequestID")) {
				Bundle extras = intent.getExtras();
				
				String requestID = extras.getString("RequestID");
				int message = extras.getInt("Message");
				String requestURL = extras.getString("ItemUUID");
				Log.i(TAG, " intent coming request type:" + message);
				switch(message) {
				case 0: // thumbnail downloaded
				case 1: // large picture downloaded
					// RequestID holds the position as a string, e.g. "5" from "" + pos.
					int pos = Integer.parseInt(requestID);
					int nowPos = mPhotoGallery.getSelectedItemPosition();
					Log.d(TAG, " ready for pos " + pos + " current pos " + nowPos);
					
					// Results for a position other than the current one are dropped; the view is
					// rebuilt when the user scrolls back.
					if ((requestURL != null) && (nowPos == pos)) {
						
						View curView = mPhotoGallery.getSelectedView();
						ImageView imgV = (ImageView) curView.findViewById(R.id.picture_view);
						Uri imgUri = CacheManager.instance().getImageCachedUri(requestURL);
						
						// Large picture: loads it by URL and leaves right away, so the loading
						// circle is not changed.
						if (1 == message) {
							if (mBitmapDraw != null) {
								mBitmapDraw.recycle();
							}
							appUtil.loadImageFromCache(imgV, requestURL, mBitmapDraw);
							Log.d(TAG, "reload large pic at " + pos);
							break;
						}
						// Thumbnail: falls back to setImageURI when the cache helper returns
						// false, then shows the image and hides the spinner.
						if (!appUtil.loadImageUriFromCache(imgV, imgUri, null)) {
							imgV.setImageURI(imgUri);
						}
						imgV.setVisibility(View.VISIBLE);
						curView.findViewById(R.id.loading_circle).setVisibility(View.INVISIBLE);
						Log.d(TAG, " reload thumbnail at " + pos);
					}
					break;
					
				default:
					break;
				}
			} else {
				Log.i(TAG, " intent coming, but invalid, skip");
			}
		}
	};
	
	@Override
	public void onStart() {
	   super.onStart();
	   
	   IntentFilter intentFilter = new IntentFilter(Intent.ACTION_VIEW);
       // Filters on ACTION_VIEW, the same action the callback intents use.
       Util.registerPrivateReceiver(this, MediaDownloadEventReciever, intentFilter);
	}

	@Override
	public void onStop() {
	   super.onStop();
	   
	   // While stopped, downloads that complete are not applied to the views.
	   this.unregisterReceiver(MediaDownloadEventReciever);
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    
	    mMediaDonwload.terminate();
	}
	
	private void createGallery(String DeviceUUID, String ParentContainer, int scrollTo){
		Log.d(TAG, String.format("View Device:%s in folder:%s, start from:%d", DeviceUUID, ParentContainer, scrollTo));
		
		Cursor cur = DataManager.instance().fetchItemCursorFromParentContainer(DeviceUUID, ParentContainer, 0);
		String[] from = new String[] {
				"thumbnail_url", 
				"url", 
				"title"};
    	// The thumbnail_url and url columns both map to picture_view, but getView is overridden
    	// and reads the columns by index itself.
    	int[] to = new int[] {R.id.picture_view, R.id.picture_view, R.id.picture_title};
    	
        PictureGalleryAdapter itemAdapter = new PictureGalleryAdapter(
        		R.layout.simple_picture_viewer_item, getApplicationContext(), 
        		cur, from, to, 0);
        // Clearing the adapter first makes the gallery drop views built for any previous adapter.
        mPhotoGallery.setAdapter(null);
        mPhotoGallery.setAdapter(itemAdapter);
        mPhotoGallery.requestLayout();
        // Starts at the index passed in the intent.
        mPhotoGallery.setSelection(scrollTo);
        mPhotoGallery.setSpacing(15);
        
	}
	
	
	/**
	 * Adapter that ignores the base class's view binding and relies on the order of the from/to
	 * arrays: index 0 is the thumbnail, index 1 the item URL and index 2 the title.
	 */
	private class PictureGalleryAdapter extends SimpleCursorAdapter {
		private int mItemLayout;
		private Cursor mCursor;
		private String[] mFields;
		private int[]  mResId;
		
		public PictureGalleryAdapter(int itemlayout, Context context, Cursor c, String[] from,
				int[] to, int flags) {
			super(context, itemlayout, c, from, to, flags);
			mItemLayout = itemlayout;
			mCursor = c;
			mFields = from;
			mResId = to;
		}
		
		/**
		 * Swaps the cursor read by getView and getCount; the base class's cursor is untouched and
		 * no change is signalled.
		 */
		public void updateCursor(Cursor c) {
			mCursor = null;
			mCursor = c;
		}
        
        @Override
        public View getView(int pos, View v, ViewGroup parent) {

            //If we weren't given a view, inflate one
            if (v == null) {
                LayoutInflater factory = LayoutInflater.from(mContext);
                v = factory.inflate(mItemLayout, null);
            }

            Log.v(TAG, " get View at " + pos);
            try {
            	// The result of moveToPosition is not checked; an out-of-range position surfaces
            	// as an exception caught below.
            	mCursor.moveToPosition(pos);
            	
            	int cIndex = mCursor.getColumnIndex(mFields[2]);
            	View childV = v.findViewById(mResId[2]);
            	((TextView)childV).setText( mCursor.getString(cIndex) );
            	
            	cIndex = mCursor.getColumnIndex(mFields[0]);
            	ImageView imgV = (ImageView) v.findViewById(mResId[0]);
            	String thumbnailUrl = mCursor.getString(cIndex);
            	
            	cIndex = mCursor.getColumnIndex(mFields[1]);
            	String itemURL = mCursor.getString(cIndex);
            	// PhotoGallery.doJob reads this tag as the URL of the large picture.
            	v.setTag(itemURL); // used for reloading photo
            	
            	ProgressBar loadingIndicator = (ProgressBar) v.findViewById(R.id.loading_circle);
            	
            	Uri imgUri = CacheManager.instance().getImageCachedUri(thumbnailUrl);
            	
            	if (imgUri != null) {
            		if (!appUtil.loadImageUriFromCache(imgV, imgUri, null)) {
            			imgV.setImageURI(imgUri);
            		}
            		imgV.setVisibility(View.VISIBLE);
	            	loadingIndicator.setVisibility(View.INVISIBLE);
            	} else { // drop and wait until completion notify to reload
            		Log.d(TAG, "no cached thumbnail, download for viewPos" + pos);
	            	Intent callbackIntent = new Intent(Intent.ACTION_VIEW);
	            	callbackIntent.putExtra("RequestID", "" + pos);
	    			callbackIntent.putExtra("Message", 0);
	    			callbackIntent.putExtra("ItemUUID", thumbnailUrl);
	    			mMediaDonwload.downloadUrgent(thumbnailUrl, callbackIntent, 1);
	            	loadingIndicator.setVisibility(View.VISIBLE);
            	}
            	
            } catch (Exception e) {
            	Log.e(TAG, " get View error");
            	e.printStackTrace();
            }

            return v;
        }

        @Override
        public int getCount() {
            // With no cursor the gallery shows no items.
            return mCursor != null ? mCursor.getCount() : 0;
        }
        
    }
	
	
}
