/*
 * Base fragment for the app's media screens: it reads its launch arguments, sends image load
 * requests to shape-specific loaders, keeps the chosen source server, render and search state, and
 * binds content cursors to a ContentItemAdapter. A list click is stored by performListContentClick
 * and then either handled at once or offered as local play, detail or remote play once a render is
 * connected. onListItemClick then either hands the item to MainActivity for remote play or opens
 * it on the device. A long press opens a DetailDialog whose buttons download, set as, share or
 * toggle a favorite. The render popup lets the user pick an online render and starts protocol
 * matching with the source server.
 */
package mk.app.service.upnp.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import mk.app.service.fragment.BasicFragment;
import mk.app.service.pic.CallBack;
import mk.app.service.pic.ImageLoadHandler;
import mk.app.service.upnp.AnalysisHelper;
import mk.app.service.upnp.MainActivity;
import mk.app.service.upnp.MainModel;
import mk.app.service.upnp.R;
import mk.app.service.upnp.activity.AllPlayAppActivity;
import mk.app.service.upnp.adapter.ContentItemAdapter;
import mk.app.service.upnp.data.ControlFlag;
import mk.app.service.upnp.data.DataManager;
import mk.app.service.upnp.data.Item;
import mk.app.service.upnp.data.ItemColumnIndexHolder;
import mk.app.service.upnp.util.appUtil;
import mk.app.service.upnp.widget.DetailDialog;
import mk.app.service.util.CacheManager;
import mk.app.service.util.CircleShapeImageLoader;
import mk.app.service.util.FileDownloadManager;
import mk.app.service.util.ImageLoadManager;
import mk.app.service.util.ImageLoader;
import mk.app.service.util.LoadRequest;
import mk.app.service.util.MediaDownloader;
import mk.app.service.util.StringHelper;
import mk.app.service.util.SysUtil;
import mk.app.service.util.Util;
import mk.app.service.util.ViewHelper;

/**
 * Also serves as the image load handler and adapter callback for the lists it builds, so adapters
 * created in updateDataList call back into this fragment.
 */
public class AllPlayAppFragment extends BasicFragment implements ImageLoadHandler, CallBack {
	private final String TAG = AllPlayAppFragment.class.getSimpleName();
	
	/**
	 * Bundle keys; the server, render, play source, mime type, path and position keys are filled
	 * in onListItemClick for the remote play hand-off.
	 */
	public static final String EXTRA_LAUNCH_REASON = "extra_launch_reason";
	public static final String EXTRA_MEDIA_SERVER = "extra_media_server";
	public static final String EXTRA_MEDIA_RENDER = "extra_media_render";
	public static final String EXTRA_PLAY_SOURCE = "extra_play_source";
	public static final String EXTRA_OBJECT_ID = "extra_object_id";
	public static final String EXTRA_SEARCH_CRITERIA = "extra_search_criteria";
	public static final String EXTRA_ITEM_MIME_TYPE = "extra_item_mime_type";
	public static final String EXTRA_ITEM_PATH = "extra_item_path";
	public static final String EXTRA_ITEM_POSITION = "extra_item_position";
	
	public static final int REASON_LAUNCH_NEW = 111;
	public static final int REASON_LAUNCH_RESTORE = 999;
	public static final int REASON_BROWSE_UPDATE = 0;
	public static final int REASON_SEARCH_UPDATE = 1;
	public static final int REASON_IMAGE_UPDATE = 2;
	public static final int REASON_THUMBNAIL_UPDATE = 3;
	public static final int REASON_SERVER_UPDATE = 4;
	public static final int REASON_RENDER_UPDATE = 5;
	public static final int REASON_RENDER_CONFIG_UPDATE = 6;
	public static final int REASON_SSDP_PACKET_ARRIVE = 7;
	
	public static final int REASON_UPnP_ACTION_START = 20;
	public static final int REASON_UPnP_ACTION_END = 21;
	
	/**
	 * Replaced on every broadcast by onBroadcastReceiveUpdate; it holds the last received request
	 * status.
	 */
	protected TagContent mTagContent;
	
	protected String mMediaRenderDevice = null;
	/**
	 * Set when a server and render are reported as matched; a non-empty value makes list clicks
	 * show the options dialog instead of playing directly.
	 */
	protected String mConnectedMediaRender = null;
	protected String mSourceDevice = null;
	/**
	 * Starts at "0" until a subclass sets another object id.
	 */
	protected String mVisitObjectId = "0";
	protected String mSearchCriteria = null;
	protected String mSearchKeywords = null;
	/**
	 * "*" is the starting value until setMimeType changes it.
	 */
	protected String mMimeType = "*";
	protected PopupWindow mSearchInputWindow;
	protected PopupWindow mVolumeSeekBarWindow;
	protected PopupWindow mRenderSelectionWindow;
	private final String PREFIX_NETWORK = "http";
	private final String PREFIX_FILE = "file";
	private final String PREFIX_CONTENT = "content:";
	/**
	 * Paths longer than this are treated as inline Base64 image data rather than as a URI.
	 */
	private final int MIN_BASE64_STRING_LEN = 1365;
	/**
	 * Codes sent as EXTRA_PLAY_SOURCE; onListItemClick picks History or Favorite from the row
	 * layout and sends -1 for any other layout.
	 */
	public class PlaySource {
		public final static int Browse=0;
		public final static int Search=1;
		public final static int History=2;
		public final static int Favorite=3;
		public final static int DirectlyRemote=4;
	}
	/**
	 * Cached copy of the sorting preference; getContentSort refreshes it from preferences on each
	 * call.
	 */
	protected int mContentSortingType;

	public AllPlayAppFragment() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after the parent's teardown; the leave event is logged under the title read in
		// initData.
		releaseResources();		
		AnalysisHelper.logEventLeaveFunction(this.getContext(),mTitle);
	}

	@Override
	public void initController() {}
	@Override
	public void initData() {
		// With no arguments, title, menu index and launch reason keep their current values, but
		// the use event is still logged.
		Bundle data = getArguments();
		if(data!=null){
			mTitle = data.getString("extra_given_title");
			mMenuFunctionIndex = data.getInt("extra_given_menu_function");
			mLaunchReason = data.getInt(EXTRA_LAUNCH_REASON);
		}
		AnalysisHelper.logEventUseFunction(this.getContext(),mTitle);
	}

	@Override
	public void initView() {
		// Toolbar title and menu index are pushed only when the host is an AllPlayAppActivity;
		// other hosts are left alone.
		if(getActivity() instanceof AllPlayAppActivity){
			((AllPlayAppActivity)getActivity()).setToolbarTitle(mTitle);
			((AllPlayAppActivity)getActivity()).setMenuFunctionIndex(mMenuFunctionIndex);
		}
	}

	@Override
	public void onImageDownloaded(String imageUrl, int viewResId, int position) {
		
	}
	@Override
	public void onDataUpdated(int requestCode, int requestID, Uri uri, String sTag) {
		// Code 2 redraws the render popup if it is showing; every other code, including the 0 sent
		// after a favorite toggle, does nothing here.
		switch(requestCode){
		    case 2:
                if (mRenderSelectionWindow!=null && mRenderSelectionWindow.isShowing()){
                    mRenderSelectionWindow.getContentView().invalidate();
                }
                break;
			default:
			    
		}
	}
	@Override
	public void setLoad(Uri imgUri, ImageView imgV, final int layout_id, final int requestID) {
		// loadType 0 falls to the default case in setLoad(LoadRequest), so this overload always
		// uses the plain rectangular loader.
		setLoad(imgUri, imgV, layout_id, requestID, 0);
	}
	@Override
	public void setLoad(Uri imgUri, ImageView imgV, final int layout_id, final int requestID, int loadType) {
		// Nothing is loaded for a null URI or while the fragment is not active.
		if(imgUri==null)
			return;
		if(!isFragmentActive())
			return;

		String path=imgUri.toString();
		Log.i(TAG, "setLoad "+path + ", loadShape:"+loadType);
		// Strings starting with "http" (which includes "https") are ignored by this method, so
		// network images are not loaded here.
		if(path.indexOf(PREFIX_NETWORK)==0)
			return;
		
		// A long string is decoded as Base64 and drawn at once; for example a 2000-character
		// string never reaches the shaped loader.
		if(path.length()>MIN_BASE64_STRING_LEN){
			imgV.setImageBitmap(Util.getImageFromBase64(path));
			return;
		}
		
		// file and content URIs are used as they are; anything else is resolved to a file path
		// through ViewHelper.
		boolean load_local_file=(path.indexOf(PREFIX_FILE)==0 || path.indexOf(PREFIX_CONTENT)==0);
		String realPath = load_local_file ? path
							: ViewHelper.getImageRealPathFromURI(getActivity(),imgUri);
		Log.d(TAG,"setLoad, realPath:"+realPath);
		// If no path is found, the URI is set on the view directly, so the requested shape is not
		// applied.
		if(StringHelper.isStringAvailable(realPath)){
			setLoad(new LoadRequest(Uri.parse(realPath), imgV, layout_id, requestID, loadType));
		}else{
			ViewHelper.setViewImageUri( imgV, imgUri);
			Log.d(TAG,"Unable to load image for specified shape!");
		}
	}
	@Override
	public void setLoad(LoadRequest task) {
		ImageLoader loader;
		// Type 1 gets the circle loader; any other value gets the plain loader.
		switch(task.loadType){
			case 1:
				loader = new CircleShapeImageLoader(mContext, TAG, null);
				break;
			default:
				loader = new ImageLoader(mContext, TAG, null);
		}

		// The request must be attached before the loader is handed to execute.
		loader.setLoad(task);
		ImageLoader.execute(loader);
	}

	@Override
	public void setBitmap(ImageView imgV, Bitmap bitmap, final int layout_id, final int requestID) {}
	
	@Override
	public void doJob(int startIndex) {	}

	protected void releaseResources() {
		Log.i(TAG, "releaseResources()");
		Log.i(TAG, "nothing to release");
	}
	
	@Override
	public boolean onBackPressedAction(){
        return false;
    }
	
	public void onBroadcastReceiveUpdate(Intent bdIntent){
        Log.d(TAG,"onBroadcastReceiveUpdate()");	    
	    // Without extras, an empty TagContent is stored (message 0, empty requestID, zero progress
	    // and count), so callers can always read mTagContent after a broadcast.
	    if(bdIntent !=null && bdIntent.getExtras()!=null){
	        mTagContent = new TagContent(bdIntent.getExtras());
	        Log.i(TAG,"[message] "+mTagContent.message+", [requestID] "+mTagContent.requestID+", [progress] "+mTagContent.progress+", [itemAmount] "+mTagContent.itemAmount);
		}else{
		    mTagContent = new TagContent();
		}
	}

	protected boolean isRenderOnLine(String render){
		boolean result = false;
		if( render != null){
			// Only the first matching device row is checked; a device_status above 0 counts as
			// online, and a null UUID or null result gives false.
			ContentValues[] DMRs = DataManager.instance().queryDeviceByUUID(render);
			if(DMRs!=null)
				result = (DMRs[0].getAsInteger("device_status") > 0);
		}
		return result;
	}
	
	protected MediaDownloader getMediaDownloader(){
		// Returns null when the fragment is detached; otherwise the host is assumed to be an
		// AllPlayAppActivity.
		return getActivity()!=null ? ((AllPlayAppActivity)getActivity()).getMediaDownloader() : null;
	}
	
	protected ImageLoadManager getImageLoadManager(){
		return ((AllPlayAppActivity)getActivity()).getImageLoadManager();
	}
	
	protected void setSourceDevice(String uuid){
		mSourceDevice = uuid;
	}
	protected String getSourceDevice(){
		return mSourceDevice;
	}
	protected void setVisitObjectId(String safeID){
		mVisitObjectId = safeID;
	}
	protected String getVisitObjectId(){
		return mVisitObjectId;
	}
	protected void setSearchCriteria(String safeCri){
		mSearchCriteria = safeCri;
	}
	protected String getSearchCriteria(){
		return mSearchCriteria;
	}
	protected void setMediaRender(String uuid){
		// The choice is also stored in MainModel, which is where getMediaRender falls back to on
		// screens with no local choice.
		mMediaRenderDevice=uuid;
		MainModel.instance().setMediaRender(uuid);
	}
	protected String getMediaRender(){
		// A screen where no render was chosen uses the one last chosen in the app.
		return mMediaRenderDevice!=null ? mMediaRenderDevice : MainModel.instance().getMediaRender();
	}

	protected void setConnectedMediaRender(String uuid){
		mConnectedMediaRender=uuid;
		// Mirrored into MainModel like the selected render.
		MainModel.instance().setConnectedMediaRender(uuid);
	}
	protected String getConnectedMediaRender(){
		return mConnectedMediaRender;
	}
	
	/**
	 * Status fields of one request broadcast, filled from the intent extras.
	 */
	protected class TagContent{
	    public int message;
	    public String requestID="";
	    public int progress ;
	    public int itemAmount ;
	    
	    public TagContent(){}
	    
	    public TagContent(Bundle bdExtras){
	        requestID = bdExtras.getString("RequestID");
	        message = bdExtras.getInt("Message");
	        progress = bdExtras.getInt("ProgressPercentage");
	        // The record count defaults to 0 when the extra is absent; the other getters use
	        // Bundle defaults.
	        itemAmount = bdExtras.getInt("RecordsRetrieved",0);
	    }
	    
	}
	
	protected void onServerAndRenderMatched(Bundle devMessage){
		String serverUUID = devMessage.getString("device_uuid");
		String renderUUID = devMessage.getString("render_uuid");
		// Storing the matched render as connected is what enables the options dialog in
		// performListContentClick.
		setConnectedMediaRender(renderUUID);

		// Used only for logging; the reminder toast is shown whether or not the match is the
		// selected render.
		boolean isSelectedMatched = (renderUUID!=null && getMediaRender() !=null && getMediaRender().matches(renderUUID));
		appUtil.toastMessageShort(getActivity(), getString(R.string.message_render_matched_remind));
		Log.i(TAG, "DEVICE_MATCH -> DMS:"+serverUUID+" is matched with DMR:"+renderUUID);
		Log.i(TAG, "getMediaRender:"+getMediaRender()+", isSelectedMatched:"+isSelectedMatched);
	}
	
	protected String getSearchKeywords(){
		return mSearchKeywords;
	}
	protected void setSearchKeywords(String txt){
		mSearchKeywords = txt;
	}
	
	public String getMimeType() {
		return mMimeType;
	}
	public AllPlayAppFragment setMimeType(String mime) {
		this.mMimeType = mime;
		return this;
	}
	protected int getContentSort(){
		// Reads the stored preference (default 0) each call, so a value set on another screen is
		// seen here.
		mContentSortingType=appUtil.getPrefInt("pref_sorting_content_method",0,getActivity().getApplicationContext());
		return mContentSortingType;
	}
	protected void setContentSort(int asc){
		mContentSortingType=asc;
		appUtil.setPrefInt("pref_sorting_content_method", mContentSortingType, getActivity().getApplicationContext());
	}

	protected void setUsingRemoteRender(boolean isUseRemote){
		// Written with appUtil and read with SysUtil under the same key; onListItemClick reads it
		// to choose remote or local playback.
		appUtil.setPrefBoolean("pref_remoteplay",isUseRemote,getActivity().getApplicationContext());
	}
	protected boolean isUsingRemoteRender(){
		// Defaults to false, meaning local playback until a remote render is chosen.
		boolean isUse = SysUtil.getPrefBoolean("pref_remoteplay",false,getActivity().getApplicationContext());
		Log.d(TAG,"is Using Remote Render:"+isUse);
		return isUse;
	}


    protected void updateDataList(String DataName,ListView contentList,Cursor inputCursor,int ItemLayout){
		// The list is disabled while the adapter or cursor is swapped so clicks cannot reach
		// half-updated rows; it is enabled again at the end.
		contentList.setEnabled(false);
		
		if(inputCursor != null){
			Log.d(TAG, DataName+" cursor.count "+inputCursor.getCount());			
			if(contentList.getAdapter()!=null){
				Log.d(TAG,"adapter update cursor");
				ContentItemAdapter myAdapter = ((ContentItemAdapter) contentList.getAdapter());
				// The old cursor is closed only after the adapter holds the new one and has
				// redrawn, so the rows never read a closed cursor.
				Cursor oldCursor = myAdapter.updateCursor(inputCursor);
				myAdapter.notifyDataSetChanged();
				contentList.invalidateViews();
			    if (oldCursor!=null )
			    	oldCursor.close();
			}else{
				// Pending image requests from the previous adapter are dropped before a new
				// adapter is built.
				getImageLoadManager().dropAllRequest();
		        // Columns from getAdapterFromField are bound pairwise to the view ids from
		        // getAdapterToResId.
		        ContentItemAdapter listAdapter= new ContentItemAdapter(ItemLayout,getActivity(), inputCursor, 
		        								getAdapterFromField(),getAdapterToResId(),0);
		        listAdapter.setMediaDownloader(getMediaDownloader());
		        listAdapter.setLoadManager(this.getImageLoadManager());
		        listAdapter.setCallBack(this);
		        contentList.setAdapter(null);
		        contentList.setAdapter(listAdapter);
			} // if contentList Adapter!=null

		}else{
			// A null cursor leaves the list empty.
			contentList.setAdapter(null);
		}
		contentList.setEnabled(true);		
	}
	
	@Override
	protected boolean loadAdapterViewVisibleImage(final AdapterView adtView, 
										String imgUri, final int layout_id,final int pos,String requestID){
		if(adtView!=null){
			// Only rows currently on screen are loaded; child views are indexed from the first
			// visible row, so with first=10 and pos=13 the image view of child 3 is used.
			int first = adtView.getFirstVisiblePosition();
			int last = adtView.getLastVisiblePosition();
			
			if(pos >= first && pos <= last){
				Log.d(TAG, pos+" image on screen, load for "+requestID);
				Uri imgCachedUri = CacheManager.instance().getImageCachedUri(imgUri);
				boolean isfail = appUtil.loadImageUriFromCache( 
									(ImageView)adtView.getChildAt(pos-first).findViewById(layout_id),
									imgCachedUri,null) == false;
				if(isfail){
					Log.w(TAG," decode fail, Cant load image from cache");
				}
				// Returns true even if the cached image fails to decode, so the caller treats an
				// on-screen row as handled; false means the row is off screen or there is no view.
				return true;
			}
		}
		return false;
	}
    protected void askItemClickOptions(final AdapterView<?> parent, final View v, final int pos, final long id,
                                  DialogInterface.OnClickListener optionClickListener){
		ArrayList<String> ClickOptionList = new ArrayList<String>();
    	// add(index, value) must run in ascending index order, so the option positions equal the
    	// CLICK_ constants that the listener receives as which.
    	ClickOptionList.add(CLICK_LOCAL_PLAY,getString(R.string.local_play));
    	ClickOptionList.add(CLICK_ITEM_DETAIL,getString(R.string.item_detail));
    	ClickOptionList.add(CLICK_REMOTE_PLAY,getString(R.string.remote_play));
		String titleCancel=getString(android.R.string.cancel);
		
		// The item's object class picks the dialog icon and its title heads the dialog.
		Item item = getContentItemInfoFromView(v);
		String itemMimeType=item.getObjectClass();
		String itemTitle=item.getTitle();
		
		mAlertDialog = getLightDialogBuilder();
		mAlertDialog.setIcon(appUtil.getIconByMimeType(itemMimeType));
		mAlertDialog.setTitle(itemTitle);
		mAlertDialog.setItems(ClickOptionList.toArray(new String[0]), optionClickListener);
		// Cancel only closes the dialog; no option is run.
		mAlertDialog.setNegativeButton(titleCancel, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {}
	    });
	    mAlertDialog.setCancelable(true);
	    mAlertDialog.show();
	}

	
	/**
	 * Stored per click and read later by onListItemClick, which may run after the options dialog,
	 * so they hold the latest click's values.
	 */
	private int mContentItemLayout;
	private String mContentItemSource;
	protected void performListContentClick(int ContentItemLayout, String source,
                                     final AdapterView<?> adapterView, final View v, final int pos, final long id){
        mContentItemLayout = ContentItemLayout;
        mContentItemSource = source;

		// With no connected render the item opens straight away using the current remote
		// preference; otherwise the user chooses.
		if(!StringHelper.isAvailable(getConnectedMediaRender())){
			onListItemClick(adapterView, v, pos, id);
		}else{
			DialogInterface.OnClickListener optionClickListener = new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            switch(which){
		            case CLICK_LOCAL_PLAY:
						// Local and remote choices first rewrite the remote preference, which
						// onListItemClick then reads to pick its path.
						setUsingRemoteRender(false);
		            	onListItemClick(adapterView, v, pos, id);
		            	break;
		            case CLICK_ITEM_DETAIL:
		            	// Item detail reuses the long-press handler, so it shows the same
		            	// DetailDialog.
		            	mContentLongClickListener.onItemLongClick(adapterView, v, pos, id);
		            	break;
		            case CLICK_REMOTE_PLAY:
						setUsingRemoteRender(true);
		            	onListItemClick(adapterView, v, pos, id);
		            	break;
		            default:
		            	break;
		            }
		        }
		    };
		    askItemClickOptions(adapterView, v, pos, id, optionClickListener);
		}
    }
	private void onListItemClick(AdapterView<?> parent, final View v, final int pos, long id){
		Log.d(TAG, " list item click at "+pos);
		
		((Vibrator)getActivity().getSystemService("vibrator")).vibrate(30L);
		
		Item item = getContentItemInfoFromView(v);
		
		String ParentContainerId = item.getParentid(); 
		String containerId = item.getId();
		String itemPath = item.getUrl();
		String mimeType = item.getObjectClass();
		String itemTitle = item.getTitle();
		String protocol = item.getProtocolName();

		// Remote play needs both the stored preference and MainModel's approval of this MIME type
		// for this fragment.
		if(isUsingRemoteRender() && MainModel.isAllowRemotePlay(mimeType,this)){
			Bundle data = new Bundle();
			
			int playSource=-1;
			// For history and favorite rows the source server is taken from the stored row with
			// the same URL; other layouts keep the current source device.
			switch(mContentItemLayout){
			default:
				break;
			case R.layout.history_list_item:
				playSource=PlaySource.History;
				setSourceDevice(DataManager.instance().queryHistoryItemByUrl(itemPath)[0].getAsString("device_uuid"));
				break;
			case R.layout.favorite_list_item:
				playSource=PlaySource.Favorite;
				setSourceDevice(DataManager.instance().queryFavoriteItemByUrl(itemPath)[0].getAsString("device_uuid"));
				break;
			}
			data.putString(EXTRA_MEDIA_SERVER, getSourceDevice());
			data.putString(EXTRA_MEDIA_RENDER, getMediaRender());
			data.putInt(EXTRA_PLAY_SOURCE, playSource);
			data.putString(EXTRA_ITEM_MIME_TYPE, mimeType);
			data.putString(EXTRA_ITEM_PATH, itemPath);
			data.putInt(EXTRA_ITEM_POSITION, pos);
			
			((MainActivity)getActivity()).switchMenuFunction(2,data,true);
		}else{
			// Local video goes through a ControlFlag carrying source, render, parent container and
			// source path; other types open through openItemOnDevice.
			if(mimeType.contains("video")){
				ControlFlag cf=new ControlFlag();
				cf .setSelectedItemPath(itemPath)
					.setCurrentPlayTitle(itemTitle)
					.setMimeType(mimeType)
					.setCurrentPlayPos(v.getId())
					.setDeviceUUID(getSourceDevice())
					.setRenderUUID(getMediaRender())
					.setSortType(0)
					.setParentContainer(ParentContainerId)
					.setSearchCriteria(null)
					.setSearchKeywords("")
					.setSourcePath(mContentItemSource);
				appUtil.openItemImplyRemotePlay(getActivity(),cf);
			}
			else{
	            appUtil.openItemOnDevice(getActivity(),itemPath,itemTitle,mimeType,pos,mContentItemSource,mContentItemLayout);
			}
		}
        
    }

    protected AdapterView.OnItemLongClickListener mContentLongClickListener=new AdapterView.OnItemLongClickListener(){
		  @Override
          public boolean onItemLongClick(final AdapterView<?> parent, final View v, final int pos, final long id) {

			  boolean result=false;
			  ContentValues[] cvs;
			  // The item URL is read from the row's item_url text view and used to find the stored
			  // item.
			  String itemUrl = ViewHelper.getViewText(((TextView)v.findViewById(R.id.item_url)));

			  cvs = DataManager.instance().queryItemByUrl(itemUrl);

			  // With no stored match the long press returns false and is not consumed; otherwise
			  // the detail dialog is shown and the press is consumed.
			  if(!Util.isAvailable(cvs)){
				  Log.w(TAG,"can't find value of itemUrl:"+itemUrl);
			  }else{
				  DetailDialog DD = new DetailDialog(getActivity(),mOnDetailControlsButtonClickListener);
				  mDetailDialog= DD.createDialog(itemUrl, cvs[0]);
				  mDetailDialog.show();
				  result = true;
			  }

              return result;
          }
      };
	/**
	 * Kept so the detail button handler can close it after an action.
	 */
	protected Dialog mDetailDialog;

    protected View.OnClickListener mRenderIconClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // A click toggles the popup: it closes an open one, otherwise a new window is built
            // with the connected render passed in.
            if (mRenderSelectionWindow != null && mRenderSelectionWindow.isShowing()) {
                mRenderSelectionWindow.dismiss();
            }else{
                mRenderSelectionWindow = appUtil.createRenderSelectionWindow(getActivity(),
						v,mOnRenderWindowClickListener,getMediaDownloader(),getConnectedMediaRender());
            }
        }
    };

    protected View.OnClickListener mOnRenderWindowClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The render UUID comes from the tapped row's dmr_uuid text view.
            TextView renderUUIDObject = (TextView) v.findViewById(R.id.dmr_uuid);
            String selectedUUID = renderUUIDObject.getText().toString();

            // Choosing an online render turns on remote play, stores it as the selected render and
            // asks the service to match it with the current source server.
            if (isRenderOnLine(selectedUUID)) {
                Log.d(TAG, "Render Select " + selectedUUID);
				setUsingRemoteRender(true);
                setMediaRender(selectedUUID);
                appUtil.sendDLNAServiceMatchProtocol(AllPlayAppFragment.this.getActivity(),getSourceDevice(),getMediaRender());
            } else {
                SysUtil.toastMessageShort(getActivity(),getString(R.string.warning_render_offline));
            }
            // The popup closes whether or not the render was online.
            mRenderSelectionWindow.dismiss();
        }
    };

	/**
	 * Cursor columns bound to row views; entry i pairs with entry i of getAdapterToResId, so both
	 * arrays must keep the same order.
	 */
	public static String[] getAdapterFromField(){
		return ItemColumnIndexHolder.ColumnCollection;
	}

	public static int[] getAdapterToResId(){
		final int[] ItemIds={
				R.id.item_thumbnail_view,
				R.id.item_title,
				R.id.item_url,
				R.id.item_mimetype,
				R.id.item_parent_container_id,
				R.id.item_container_id,
				R.id.item_protocol,
				R.id.item_album,
				R.id.item_artist
		};
		return ItemIds;
	}


	/**
	 * Must match the order of the options added in askItemClickOptions, since the dialog reports
	 * the clicked position.
	 */
	protected final int CLICK_LOCAL_PLAY=0;
	protected final int CLICK_ITEM_DETAIL=1;
    protected final int CLICK_REMOTE_PLAY=2;

	public AlertDialog.Builder getLightDialogBuilder(){
        // Dialogs use the light device-default dialog theme.
        return new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog);
    }

    public Item getContentItemInfoFromView(View v){
        return appUtil.getContentItemInfoFromView(v);
    }

	protected View.OnClickListener mOnDetailControlsButtonClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {

			// Each detail button carries the item's stored values as its tag.
			ContentValues item = (ContentValues)v.getTag();
			if(item!=null){
				String thumbnail = item.getAsString("thumbnail_url");
				String url = item.getAsString("url");
				String format = item.getAsString("format");
	            String title = item.getAsString("title");

				switch (v.getId()){
				case R.id.DownloadContainer:
					// A toast reports whether the download could be arranged.
					boolean downloadResult=FileDownloadManager.instance().addDownload(url,title,format);
					if(downloadResult){
						appUtil.toastMessageShort(AllPlayAppFragment.this.getActivity(),
								getResources().getString(R.string.download_start));
					}else{
						appUtil.toastMessageShort(AllPlayAppFragment.this.getActivity(),
								getResources().getString(R.string.warning_cant_arrange_download));
					}
					break;
					case R.id.SetAsContainer:
						// The thumbnail URL is used as the title when the item has no title.
						boolean setResult = appUtil.setAs(AllPlayAppFragment.this.getActivity(),
								url,thumbnail,(title==null ? thumbnail : title),format,"");
						if(setResult)
							appUtil.toastMessageShort(AllPlayAppFragment.this.getActivity(),
									getResources().getString(R.string.setas_title)+" "+title);
						break;
					case R.id.ShareContainer:
						appUtil.shareItem(AllPlayAppFragment.this.getActivity(),url, title, format, "");
						break;
					case R.id.detail_favorite_button:
						ContentValues[] cvs = DataManager.instance().queryFavoriteItemByUrl(url);
						// A favorite found for this URL is removed; otherwise the stored item is
						// copied in with the current time as updatetime and the icon turns on.
						if(cvs!=null){
							DataManager.instance().deleteItemFavorite(url);
							ViewHelper.setViewImageResId(v,R.drawable.favorite_off);
						}else{
							cvs = DataManager.instance().queryItemByUrl(url);
							if(cvs!=null){
								cvs[0].put("updatetime" , System.currentTimeMillis());
								DataManager.instance().insertItemFavorite(cvs[0]);
								ViewHelper.setViewImageResId(v,R.drawable.favorite_on);
								appUtil.toastMessageShort(getActivity(),getResources().getString(R.string.message_mark_favorite));
							}
						}
						// Code 0 is handled by onDataUpdated, which does nothing with it in this
						// class.
						AllPlayAppFragment.this.onDataUpdated(0,0,null,TAG);
						// the detail dialog stays open after toggling the favorite state
						return;
				default:
				}
			}else{
				// A button without an item tag still closes the dialog below.
				Log.w(TAG,"item is null, share fail");
			}

			// Download, set-as, share and unknown buttons all close the dialog here.
			mDetailDialog.dismiss();
		}
	};

	protected AbsListView.OnScrollListener mDefaultListScrollListener = new AbsListView.OnScrollListener(){
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			Log.v(TAG, String.format("List scrolling, first:%d  visibleCount:%d  total:%d",firstVisibleItem,visibleItemCount,totalItemCount));
			// Every scroll event is forwarded, and handleScrollFirstVisibleChange filters it.
			handleScrollFirstVisibleChange(view, firstVisibleItem);
		}
	};
	/**
	 * First visible position last reported to the activity.
	 */
	private int scrollPreviousFirst;
	protected void handleScrollFirstVisibleChange(AbsListView view, int firstVisibleItem) {
		// Only a changed first position above 0 is reported: 5 to 3 sends -1 (up) and 3 to 7 sends
		// +1. Position 0 is skipped without updating the stored value, so going 4, 0, 4 reports
		// nothing.
		if(isFragmentActive() && getActivity() instanceof AllPlayAppActivity && firstVisibleItem>0 && firstVisibleItem != scrollPreviousFirst){
			boolean scrollUpDirection = firstVisibleItem < scrollPreviousFirst;
			scrollPreviousFirst=firstVisibleItem;
			int direction = scrollUpDirection? -1 : 1;
			((AllPlayAppActivity)getActivity()).onScrollDirection(this, view, direction);
		}
	}
	
	protected void dumpExtra(){
		// Logs the launch arguments, if any, for debugging.
		Bundle data = getArguments();
		if(data!=null){
			Log.d(TAG, "Arguments:"+data.toString());
		}
	}
}
