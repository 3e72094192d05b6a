/*
 * Binds rows of a media-item cursor to list or grid rows, filling text fields, a now-playing
 * marker and a thumbnail or folder icon. Column positions come from an ItemColumnIndexHolder built
 * from the cursor and rebuilt whenever updateCursor swaps it. A thumbnail with a cached file is
 * taken from the memory cache, or else loaded by the load manager or a fresh ImageLoader. A
 * thumbnail without a cached file is queued as an urgent download on the MediaDownloader. The load
 * manager, callback and downloader are set through setters after construction, and the downloader
 * must be set before rows with uncached thumbnails are bound.
 */
package mk.app.service.upnp.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import mk.app.service.pic.CallBack;
import mk.app.service.upnp.R;
import mk.app.service.upnp.data.ItemColumnIndexHolder;
import mk.app.service.upnp.util.appUtil;
import mk.app.service.util.CacheManager;
import mk.app.service.util.ImageLoadManager;
import mk.app.service.util.ImageLoader;
import mk.app.service.util.MediaDownloader;
import mk.app.service.util.StringHelper;
import mk.app.service.util.Util;
import mk.app.service.util.ViewHelper;

public class ContentItemAdapter extends SimpleCursorAdapter {
	
	private final String TAG = ContentItemAdapter.class.getSimpleName();
	
	private Context mContext;
	
	private int mItemLayout;
	
	private Cursor mCursor;
	
	private String[] mFields;
	
	private int[] mResId;
	/**
	 * Column positions for the current cursor; they must be rebuilt together with the cursor, or
	 * getString reads the wrong columns.
	 */
	private ItemColumnIndexHolder indexHolder;
	
	private CallBack mCallBack;
	private MediaDownloader mMediaDownload;
	
	private ImageLoadManager mLoadManager;
	/**
	 * A row whose url column equals this value shows the play-status icon, so the marker follows
	 * the item rather than its position.
	 */
	private String mPlayingItemUrl;
	private int mPlayingItemStatusDrawable;
	
	
	/**
	 * Used only by loadPositionZeroImage, which replaces it whenever its status is PENDING.
	 */
	private ImageLoader ZeroPosImageLoader;
	
	private String mDeviceUUID;

	/**
	 * Keeps its own cursor and layout references because getView and getCount read them directly
	 * rather than through the superclass.
	 */
	public ContentItemAdapter(int layout, Context context, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		mContext = context;
		mItemLayout = layout;
		mCursor=c;
		mFields = from;
		mResId=to;
		indexHolder = new ItemColumnIndexHolder(c);
		
		appUtil.forceReleaseMemory();
		
	}
	
	public void setLoadManager(ImageLoadManager mgr) {
		this.mLoadManager = mgr;
	}
	
	public void setCallBack(CallBack callback) {
		this.mCallBack = callback;
	}
	
	public void setMediaDownloader(MediaDownloader downloader) {
		this.mMediaDownload = downloader;
	}
	
	/**
	 * Swaps the cursor in both the superclass and this class, then rebuilds the column indices. It
	 * returns the previous cursor without closing it, so the caller must handle it.
	 */
	public Cursor updateCursor(Cursor c){
		Cursor old = null;
		super.swapCursor(c);
		old = mCursor;
		mCursor = c;

		indexHolder = new ItemColumnIndexHolder(c);
		return old;
	}
	
	public void setVisitDevice(String devUUID){
		this.mDeviceUUID = devUUID;
	}
	
	public void setPlayingItemUrl(String itemUrl){
		this.mPlayingItemUrl = itemUrl;		
	}
	
	public String getPlayingItemUrl(){
		return this.mPlayingItemUrl;
	}
	
	public void setPlayingItemStatusDrawable(int drawable){
		this.mPlayingItemStatusDrawable = drawable;
	}

	@Override
	public int getCount() {
		// Counts from this class's own cursor reference and gives 0 whenever
		// Util.isCursorAvailable rejects it.
		return Util.isCursorAvailable(mCursor) ? mCursor.getCount() : 0;
	}

	@Override
	public View getView(int pos, View conver, ViewGroup parent) {
	
		// A new row inflates its layout and builds a holder. A recycled row reuses the holder
		// stored in its tag, which is set when the row is inflated.
		View view = null;
		ItemViewHolder viewHolder = null;
		
		if (conver == null) {
			LayoutInflater factory = LayoutInflater.from(mContext);
			view = factory.inflate(mItemLayout, null);
			
			viewHolder = new ItemViewHolder(view);
			view.setTag(viewHolder);
			
		}
		else {
			view = conver;
			viewHolder = (ItemViewHolder) view.getTag();
		}
	
		Log.d(TAG, " present View at "+pos);
		
		// Any failure while binding, such as a missing column, is printed and swallowed. The row
		// is still returned, possibly showing stale values from its previous binding.
		try {
			
			// All rows read from one shared cursor, so it must be moved to pos before every read.
			mCursor.moveToPosition(pos);
						
			String thumbnailURL = mCursor.getString(indexHolder.thumbnailUrl);			
			ImageView thumbnail = viewHolder.thumbnail;
			
			String title = mCursor.getString(indexHolder.title);
			viewHolder.title.setText(title);
			
			String itemUrl = mCursor.getString(indexHolder.url);
			viewHolder.url.setText(itemUrl);		
					
			String mime_type = mCursor.getString(indexHolder.mediaType);
			viewHolder.mimeType.setText(mime_type);									
			// Set to blank after it is displayed, so the contains checks below and in the helpers
			// never see null.
			if (mime_type == null) {
				mime_type = "";
			}
			
			String ParentContainerId = mCursor.getString(indexHolder.parentContainerID);
			viewHolder.parentContainer.setText(ParentContainerId);
			
			String ContainerId = mCursor.getString(indexHolder.containerId);
			viewHolder.container.setText(ContainerId);
			
			String protocol = mCursor.getString(indexHolder.protocolName);
			viewHolder.protocol.setText(protocol);
			
			String album = mCursor.getString(indexHolder.album);
			viewHolder.album.setText(album);
			
			String artist = mCursor.getString(indexHolder.artist);
			viewHolder.artist.setText(artist);
												
			String albumURL = mCursor.getString(indexHolder.albumUrl);			
			// Album art stands in only when the item has no thumbnail URL of its own. For example,
			// a null thumbnail with an album URL set gives the album URL, while a row with both
			// keeps the thumbnail.
			if (StringHelper.isAvailable(albumURL) && !StringHelper.isAvailable(thumbnailURL)) {
				thumbnailURL = albumURL;
			}
			
			boolean isNowPlaying = StringHelper.isAvailable(mPlayingItemUrl) && mPlayingItemUrl.equals(itemUrl);
			ViewHelper.setViewVisibility(viewHolder.playStatus, isNowPlaying ? View.VISIBLE : View.GONE);
				
			// Rows whose media type contains "container" get a folder icon. All other rows go to
			// image loading, with pos passed on for the loaders and the download request.
			if (mime_type.contains("container")) {					
				setContentItemIcon(parent, viewHolder, ParentContainerId, ContainerId);
			}
			else {				
				setContentItemImage(parent, viewHolder, pos, mime_type, thumbnailURL);				
			}
						
			// The view id is set to the cursor position, so code holding only the view can recover
			// its row.
			view.setId(mCursor.getPosition());
			
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
				
		return view;
	}
	

	/**
	 * Draws a folder and, only at the root level (parent id "0"), marks it by the digits in its
	 * container id. The checks run in the order 3, 1, 2, so an id such as "13" gets the photo
	 * indicator. Outside the root, or with none of those digits, the indicator is left as it was.
	 */
	private void setContentItemIcon(ViewGroup parent, ItemViewHolder viewHolder,
			String ParentContainerId, String ContainerId) {
		
		viewHolder.thumbnail.setImageResource(R.drawable.folder);
		
		ImageView indicator = viewHolder.typeIndicator;
		
		if ("0".equalsIgnoreCase(ParentContainerId)) {
			
			// A null container id at the root throws here, and getView's catch swallows the
			// exception.
			if (ContainerId.contains("3")) {
				indicator.setImageResource(R.drawable.photo_indicator);
				indicator.setVisibility(View.VISIBLE);
			}
			else if (ContainerId.contains("1")) {
				indicator.setImageResource(R.drawable.music_indicator);
				indicator.setVisibility(View.VISIBLE);
			}
			else if (ContainerId.contains("2")) {
				indicator.setImageResource(R.drawable.video_indicator);
				indicator.setVisibility(View.VISIBLE);
			}
			
		}
		
	}
		
	/**
	 * Sets the type indicator from the MIME type, then shows a placeholder until a thumbnail
	 * arrives. With a cached file URI, the image comes from the memory cache or is loaded
	 * asynchronously. Without one, a type icon is shown and an urgent download is queued.
	 */
	private void setContentItemImage(ViewGroup parent, ItemViewHolder viewHolder,
			int pos, String mime_type, String thumbnailURL) {
		
		ImageView thumbnailImage = viewHolder.thumbnail;
		ImageView indicator = viewHolder.typeIndicator;
		if (mime_type.contains("video")){
			indicator.setImageResource(R.drawable.video_indicator);
			indicator.setVisibility(View.VISIBLE);
		}
		else if (mime_type.contains("audio")){
			indicator.setImageResource(R.drawable.music_indicator);
			indicator.setVisibility(View.VISIBLE);
		}
		else {
			indicator.setVisibility(View.INVISIBLE);
		}
				
		// The placeholder is reset on every bind so a recycled row does not show the previous
		// row's image while loading.
		thumbnailImage.setImageResource(R.drawable.synchronize_circle);
		Uri imgUri = CacheManager.instance().getImageCachedUri(thumbnailURL);				
		
		if(imgUri != null){ 					
			boolean cacheLoad = false;
			Bitmap bmp = CacheManager.instance().getBitmapFromMemoryCache(imgUri.toString());					
			if (bmp != null){
				thumbnailImage.setImageBitmap(bmp);
				cacheLoad = true;

				Log.d(TAG, " directly load from cache at " + pos);
			}					  
													
			if (!cacheLoad){
				// memory low risk high case !!!
				if (pos == 0 && parent instanceof GridView){
					int firstVisible = ((GridView) parent).getFirstVisiblePosition();
					int lastVisible = ((GridView) parent).getLastVisiblePosition();
					if (firstVisible == 0 && 15 > lastVisible){
						Log.d(TAG, "load image for Position Zero");
						// 1. risk release for GC;
						appUtil.forceReleaseMemory();
						// 2. directly loading from Cache
						appUtil.loadImageUriFromCache(thumbnailImage, imgUri, null);
						Log.v(TAG, "GridView.adapter.getView(0), firsVisible:" + firstVisible + 
								" <-> lastVisible:" + lastVisible);
					}
				}
				else if (null != this.mLoadManager) {					
					this.mLoadManager.requestLoad(imgUri, thumbnailImage, pos, mItemLayout);
				}
				else {
					ImageLoader loader= new ImageLoader(mContext, "Task_"+mItemLayout, mCallBack);					
					loader.setLoad(imgUri, thumbnailImage, pos, mItemLayout);
					ImageLoader.execute(loader);
				}
					
			}
		} else {
			
			if (mime_type.contains("video")) {
				thumbnailImage.setImageResource(R.drawable.video_file);
			}				
			else if (mime_type.contains("audio")) {
				thumbnailImage.setImageResource(R.drawable.music);	
			}							
			else if (mime_type.contains("image")) {
				thumbnailImage.setImageResource(R.drawable.picture_file);				
			}
							
			// The intent carries the row position as RequestID, the URL as ItemUUID and the layout
			// id, with Message 0. If mMediaDownload was never set, this call throws and getView's
			// catch swallows it.
			if(thumbnailURL != null){
				Log.d(TAG, "no cached file, download "+thumbnailURL);
				Intent callbackIntent = new Intent(Intent.ACTION_VIEW);
				callbackIntent.putExtra("RequestID", String.valueOf(pos));
				callbackIntent.putExtra("Message", 0);
				callbackIntent.putExtra("ItemUUID", thumbnailURL);
				callbackIntent.putExtra("RequestContentType", mItemLayout);
				mMediaDownload.downloadUrgent(thumbnailURL, callbackIntent, 1);
			}			
		}
		 							
		
	}
	
	/**
	 * Keeps at most one position-zero loader. A PENDING loader is discarded and a fresh one
	 * executed. A RUNNING or FINISHED loader makes the call only log and return.
	 */
	private void loadPositionZeroImage(ImageView imageView, Uri imgUri){
		if (ZeroPosImageLoader == null) {
			ZeroPosImageLoader = new ImageLoader(mContext, "Task_" + mItemLayout, mCallBack);
			Log.i(TAG, "New ZeroPosImageLoader");
		}		
		if (AsyncTask.Status.PENDING == ZeroPosImageLoader.getStatus()){
			appUtil.forceReleaseMemory();
			ZeroPosImageLoader = new ImageLoader(mContext, "Task_" + mItemLayout, mCallBack);
			ZeroPosImageLoader.setLoad(imgUri, imageView, 0, 0);
			ImageLoader.execute(ZeroPosImageLoader);
			Log.d(TAG, "launch ZeroPosImageLoader");
		}		
		else {
			Log.v(TAG, "ZeroPosImageLoader is running already, skip");
		}
		
	}
	
	/**
	 * Holds the row's child views so recycled rows skip findViewById. A field is null when the
	 * layout lacks its id.
	 */
	private class ItemViewHolder {		
		public ImageView thumbnail;
		public ImageView typeIndicator;
		
		public TextView title;
		public TextView url;		
		public TextView mimeType;
		public TextView parentContainer;
		public TextView container;
		public TextView protocol;
		public TextView album;
		public TextView artist;
		
		public ImageView playStatus;
		
		public ItemViewHolder (View rootView){
			thumbnail = (ImageView) rootView.findViewById(R.id.item_thumbnail_view);
			typeIndicator = (ImageView) rootView.findViewById(R.id.item_type_indicator);
			
			title = (TextView) rootView.findViewById(R.id.item_title); 
			url = (TextView) rootView.findViewById(R.id.item_url);
			mimeType =(TextView) rootView.findViewById(R.id.item_mimetype);
			parentContainer = (TextView) rootView.findViewById(R.id.item_parent_container_id);
			container = (TextView) rootView.findViewById(R.id.item_container_id);
			protocol = (TextView) rootView.findViewById(R.id.item_protocol);
			album = (TextView) rootView.findViewById(R.id.item_album);
			artist = (TextView) rootView.findViewById(R.id.item_artist);
			playStatus = (ImageView ) rootView.findViewById(R.id.item_play_status);
			
		}
	}
	
}
