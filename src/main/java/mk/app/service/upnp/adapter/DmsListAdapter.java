/*
 * Binds rows of a media-server device cursor to list rows: name, model, UUID, manufacturer URL, a
 * status icon, a storage marker, a browsing spinner and a server icon. Column positions come from
 * a DeviceColumnIndexHolder built once in the constructor. updateCursor swaps the cursor but keeps
 * those positions, so a new cursor must share the same column layout. Icons come from the image
 * cache, an app drawable id, or an urgent download through the MediaDownloader, which must be set
 * before such a row is bound.
 */
package mk.app.service.upnp.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import mk.app.service.pic.CallBack;
import mk.app.service.upnp.R;
import mk.app.service.upnp.data.DeviceColumnIndexHolder;
import mk.app.service.upnp.util.appUtil;
import mk.app.service.util.CacheManager;
import mk.app.service.util.ImageLoadManager;
import mk.app.service.util.MediaDownloader;
import mk.app.service.util.StringHelper;
import mk.app.service.util.SysUtil;

public class DmsListAdapter extends SimpleCursorAdapter {
	
	private final String TAG = DmsListAdapter.class.getSimpleName();
	
	private DeviceColumnIndexHolder mIndexHolder;
		
	/**
	 * Status values index this table from 0 (offline) to 4 (online_fast); getStatusResId maps any
	 * other value to offline.
	 */
	private final int[] mStatusIndicator = {
		R.drawable.offline,
		R.drawable.online_noitem,
		R.drawable.online_slow,
		R.drawable.online,
		R.drawable.online_fast
	};
	private int mItemLayout;
	
	private View.OnClickListener mOnItemClickListener = null;
	private String mCurrentSourceDevice; 
	
	private CallBack mCallBack;
	private MediaDownloader mMediaDownload;
	
	private ImageLoadManager mLoadManager;

	/**
	 * mCursor and mContext here are the superclass's protected fields, which getView, getCount and
	 * loadImage read directly.
	 */
	public DmsListAdapter(int layout, Context context, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		mItemLayout = layout;
		mCursor=c;
		mIndexHolder = new DeviceColumnIndexHolder(mCursor);
	}
	
	public void setCurrentSource(String DeviceUUID){
		this.mCurrentSourceDevice = DeviceUUID;
	}
	
	public void setCallBack(CallBack callback) {
		this.mCallBack = callback;
	}
	
	public void setMediaDownloader(MediaDownloader downloader) {
		this.mMediaDownload = downloader;
	}
	
	public void setLoadManager(ImageLoadManager mgr){
		this.mLoadManager = mgr;
	}
	
	/**
	 * Only the cursor changes; mIndexHolder stays bound to the first cursor's columns. The
	 * previous cursor is neither returned nor closed.
	 */
	public void updateCursor(Cursor c){
		super.swapCursor(c);				
		mCursor=c;		
	}

	@Override
	public View getView(int pos, View convert, ViewGroup parent) {
		
		Log.d(TAG, " get View at " +pos);
		
		View view = convert;
		if (convert == null) {
			LayoutInflater factory = LayoutInflater.from(mContext);
			view = factory.inflate(mItemLayout, null);
		}

		try {

			mCursor.moveToPosition(pos);

			// No holder is kept in the view tag, so a new holder, with its findViewById lookups,
			// is built on every bind.
			MediaServerViewHolder serverView= new MediaServerViewHolder(view);
																										
			String DeviceName = mCursor.getString(mIndexHolder.deviceName);			
			serverView.dmsName.setText(DeviceName);				
			
			String DeviceModel = mCursor.getString(mIndexHolder.modelName);
			serverView.dmsModel.setText(DeviceModel);			

			String deviceUUID = mCursor.getString(mIndexHolder.uuid);
			serverView.dmsUUID.setText(deviceUUID);			
							
			String Description = mCursor.getString(mIndexHolder.manufacturerUrl);
			serverView.dmsDescription.setText(Description);
						
			
			String iconURL = mCursor.getString(mIndexHolder.icon);
			loadImage(serverView.dmsIcon, iconURL, pos);			
						
			int status = mCursor.getInt(mIndexHolder.deviceStatus);
			int ResId = getStatusResId(status);
			serverView.dmsIndicator.setImageResource(ResId);
			
			String deviceType = mCursor.getString(mIndexHolder.deviceType);
			// deviceType acts as the regular expression and the literal as the input. A null type
			// throws here, leaving the rest of the row unbound.
			boolean isDeviceStorage = "DeviceStorage".matches(deviceType);
			int visibility = isDeviceStorage ? View.VISIBLE : View.GONE;
			serverView.connectionIndicator.setVisibility(visibility);
			
			// The whole UUID must match mCurrentSourceDevice, read as a regular expression. The
			// spinner shows only for a current source that is not storage, and INVISIBLE keeps its
			// space in the layout.
			boolean isBrowsing = mCurrentSourceDevice != null && deviceUUID.matches(mCurrentSourceDevice);
			int browsingState = isBrowsing && !isDeviceStorage ? View.VISIBLE : View.INVISIBLE;
			serverView.browsingIndicator.setVisibility(browsingState);
								
			// The listener is attached only when one is set; otherwise a recycled row keeps any
			// listener from its earlier binding.
			if(mOnItemClickListener != null) 
				view.setOnClickListener(mOnItemClickListener);
						
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " get View error "+e.getMessage()); 
		}
		
		return view;

	}
	
	
	@Override
	public int getCount() {
		// Reads the superclass cursor directly and gives 0 when no cursor is set.
		return mCursor != null ? mCursor.getCount() : 0;
	}
	
	public void setItemClickListener(View.OnClickListener l){
		mOnItemClickListener = l;	
	}
			
	/**
	 * Resolves the icon in this order: cached file, then drawable-id string, then download. When
	 * StringHelper.isAvailable rejects the URL, the view is left untouched.
	 */
	private void loadImage(ImageView imgV, String iconURL, int pos){
		
		if(StringHelper.isAvailable(iconURL)){		
			Uri imageCachedUri = CacheManager.instance().getImageCachedUri(iconURL);
			if(imageCachedUri != null){
										
				// If the cache helper reports failure, the URI is set directly, which decodes it
				// on the UI thread.
				boolean cacheLoad = appUtil.loadImageUriFromCache(imgV, imageCachedUri, null);
				if (!cacheLoad) {
					imgV.setImageURI(imageCachedUri);
				}		
				
			} else if(SysUtil.isAvailableDrawableId(mContext, iconURL)){  
				  Log.v(TAG, "is drawable id, set it");
				  // The string is parsed as a number only after SysUtil has accepted it as a
				  // drawable id.
				  Uri uri = SysUtil.getUriOfDrawable(mContext, Integer.valueOf(iconURL));
				  imgV.setImageURI(uri);
				  
			} else {
				Log.d(TAG, "no icon file, download it");
				imgV.setImageResource(R.drawable.root_server);
				// Message is 2 and no RequestContentType is sent, unlike the thumbnail downloads
				// in ContentItemAdapter, which send Message 0.
				Intent callbackIntent = new Intent(Intent.ACTION_VIEW);
				callbackIntent.putExtra("RequestID", ""+pos);
				callbackIntent.putExtra("Message", 2);
				callbackIntent.putExtra("ItemUUID", iconURL);
				mMediaDownload.downloadUrgent(iconURL, callbackIntent, 1);
			}
		}
				
	}
  
	/**
	 * For example, status 3 gives online, while 5 or -1 falls outside the table and gives offline.
	 */
	private int getStatusResId(int status){
		int ResId = R.drawable.offline;		
		if(status >= 0 && mStatusIndicator.length > status)
			ResId = mStatusIndicator[status]; 
					
		return ResId;
	}
	
	/**
	 * Looks up the row's child views once per bind; a field is null when the layout lacks its id.
	 */
	private class MediaServerViewHolder {
		TextView dmsName;		
		TextView dmsModel;
		TextView dmsUUID;
		TextView dmsDescription;	
		ImageView dmsIcon;
		ImageView dmsIndicator;
		
		ImageView connectionIndicator; 
		ProgressBar browsingIndicator;
		
		public MediaServerViewHolder(View rootView){
			dmsName = (TextView) rootView.findViewById(R.id.dms_name);
			dmsModel = (TextView) rootView.findViewById(R.id.dms_modelname);
			dmsUUID = (TextView) rootView.findViewById(R.id.dms_uuid);
			dmsDescription = (TextView) rootView.findViewById(R.id.dms_description);
			dmsIcon = (ImageView) rootView.findViewById(R.id.dms_icon);
			dmsIndicator = (ImageView) rootView.findViewById(R.id.dms_indicator);
			connectionIndicator = (ImageView) rootView.findViewById(R.id.connection_indicator);
			browsingIndicator = (ProgressBar)  rootView.findViewById(R.id.browsingIndicator);
		}
	}	

}
