/*
 * Binds each row of a device cursor to a list or spinner row showing name, model, UUID,
 * manufacturer URL, an icon, an online indicator and a connected marker. Callers supply the cursor
 * through the constructor or updateCursor, the downloader through setMediaDownloader and the
 * current render through setConnectedRender, and getView reads all of these on every bind. Icons
 * come from the shared cache when present. Otherwise a placeholder is shown and an urgent download
 * is queued, tagged with the row position. Spinner drop-down rows reuse the same view building.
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
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import mk.app.service.upnp.R;
import mk.app.service.upnp.data.DeviceColumnIndexHolder;
import mk.app.service.upnp.util.appUtil;
import mk.app.service.util.CacheManager;
import mk.app.service.util.MediaDownloader;
import mk.app.service.util.StringHelper;

public class MediaRenderListAdapter extends SimpleCursorAdapter implements SpinnerAdapter{

	private final String TAG = MediaRenderListAdapter.class.getSimpleName();
	/**
	 * Kept beside the superclass cursor so getCount and getView read the same one; updateCursor
	 * sets both.
	 */
	private Cursor mCursor;
	private String[] mFields;
	private int mItemLayout;
	private int[] mResId;
	private DeviceColumnIndexHolder mIndexHolder;
	private String connectedDMRUUID;
	private MediaDownloader mMediaDownload;
	
	private View.OnClickListener mOnItemClickListener = null;
	
	public void setMediaDownloader(MediaDownloader downloader){
		mMediaDownload = downloader;
	}
	
	@Override
	public int getCount(){
		return mCursor!=null ? mCursor.getCount() : 0;
	}
	
	public void setItemClickListener(View.OnClickListener handler){
		mOnItemClickListener = handler;
	}
	
	/**
	 * swapCursor does not close the previous cursor, so closing it stays with the caller.
	 * mIndexHolder is not rebuilt, so the new cursor is read with the column indexes of the
	 * constructor's cursor.
	 */
	public void updateCursor(Cursor c){
		super.swapCursor(c);
		mCursor = c;
	}
	
	/**
	 * Null or unavailable values become the empty string, so getView never matches against null.
	 */
	public void setConnectedRender(String dmrUUID){
		connectedDMRUUID = dmrUUID;
		if(StringHelper.isAvailable(connectedDMRUUID) == false){
			connectedDMRUUID = "";
		}
	}
	
	public MediaRenderListAdapter(int itemLayout, Context context, Cursor cursor, String[] from, int[] to, int flags){
		super(context, itemLayout, cursor, from, to, flags);
		mItemLayout = itemLayout;
		mCursor = cursor;
		mFields = from;
		mResId = to;
		// Column indexes are resolved once here, from the initial cursor.
		mIndexHolder = new DeviceColumnIndexHolder(getCursor());
		connectedDMRUUID = "";
	}
		
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent){
		return getView(position, convertView, parent);
	}
	
	@Override
	public View  getView (int pos, View convertView, ViewGroup parent){

		ViewHolder viewHolder;
		if(convertView == null){
			LayoutInflater factory = LayoutInflater.from(mContext);
			// The holder is created only for fresh views. Recycled views carry it in their tag,
			// which is set as soon as the holder is created.
			convertView = factory.inflate(mItemLayout, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		Log.d(TAG," get View at " + pos);
		try{
			// update properties
			mCursor.moveToPosition(pos);

			viewHolder.dmrName.setText(mCursor.getString(mIndexHolder.deviceName));
			viewHolder.modelName.setText(mCursor.getString(mIndexHolder.modelName));
			String dmrUUID = mCursor.getString(mIndexHolder.uuid);
			viewHolder.uuid.setText(mCursor.getString(mIndexHolder.uuid));
			// connectedDMRUUID is used as a regular expression that must match the whole UUID.
			// When it is empty only an empty UUID matches, so no row shows as connected. A null
			// UUID throws here, and the catch leaves the rest of the row unfilled.
			boolean isConnected = dmrUUID.matches(connectedDMRUUID);
			
			Log.d(TAG,"dmr uuid:" + dmrUUID );

			viewHolder.description.setText(mCursor.getString(mIndexHolder.manufacturerUrl));
			
			// try to get icon from cache
			ImageView imgV = viewHolder.icon;
			String iconURL = mCursor.getString(mIndexHolder.icon);
			Uri imgUri = CacheManager.instance().getImageCachedUri(iconURL);
			// A false result from loadImageUriFromCache falls back to setting the cached URI
			// directly on the view.
			if(imgUri!= null){
				if(appUtil.loadImageUriFromCache(imgV, imgUri, null) == false){
					imgV.setImageURI(imgUri);
				}
			}else{
				Log.d(TAG,"no icon file, download it");
				// The placeholder shows until a later bind finds the icon in the cache.
				imgV.setImageResource(R.drawable.root_server);
				// The callback intent carries the row position as RequestID and the icon URL as
				// ItemUUID. setMediaDownloader must have been called first; otherwise this call
				// throws, and the catch swallows it after the placeholder is set.
				Intent callbackIntent = new Intent(android.content.Intent.ACTION_VIEW);
				callbackIntent.putExtra("RequestID", ""+pos);
				callbackIntent.putExtra("Message", 3);
				callbackIntent.putExtra("ItemUUID", iconURL);
				mMediaDownload.downloadUrgent(iconURL, callbackIntent , 1);
			}
			
			int status = mCursor.getInt(mIndexHolder.deviceStatus);
			// Only status 3 shows the online icon; every other value shows offline.
			viewHolder.indicator.setImageResource( status == 3?
																R.drawable.online : R.drawable.offline);
			viewHolder.connection.setImageResource(isConnected?R.drawable.connected : R.drawable.disconnected);
			
			// A recycled view keeps the listener it got on an earlier bind, even if the adapter's
			// listener is later set to null.
			if(mOnItemClickListener != null){
				convertView.setOnClickListener(mOnItemClickListener);
			}
			// The view id is overwritten with the row position, so a listener given this view can
			// recover the row from getId().
			convertView.setId(pos);
		}catch(Exception e){
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Caches the child views of one row so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder{
		public TextView dmrName;
		public TextView modelName;
		public TextView description;
		public ImageView icon;
		public TextView uuid;
		public ImageView indicator;
		public ImageView connection;
		
		public ViewHolder(View rootView){
			dmrName = (TextView)rootView.findViewById(R.id.dmr_name);
			modelName = (TextView)rootView.findViewById(R.id.dmr_modelname);
			uuid = (TextView)rootView.findViewById(R.id.dmr_uuid);
			description = (TextView)rootView.findViewById(R.id.dmr_description);
			icon = (ImageView)rootView.findViewById(R.id.dmr_icon);
			indicator = (ImageView)rootView.findViewById(R.id.dmr_indicator);
			connection = (ImageView)rootView.findViewById(R.id.connection_indicator);
		}
	}
}
