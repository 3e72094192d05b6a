/*
 * Shows a cursor of media items in either a horizontal gallery (landscape) or a list (portrait),
 * lets the user pick a remote renderer from a spinner, and drives playback on that renderer
 * through MediaHelper and UpnpHelper calls. Startup runs initController (two DelayTask pollers),
 * then initData (chooses a PrepareSequence from the launch arguments or from MediaPlayAgent's
 * saved flags and runs its setConfig), then initView (builds the renderer list and play cursor,
 * then calls setReadyToRun). Renderer state returns as broadcasts: position reports refresh the
 * seek bar and advance to the next row when playback ends, and a server/render match message
 * starts the remote agent. The play cursor, the current row index, the gallery/list mode and the
 * renderer-playing flag kept on the activity are shared by all of these paths.
 */
package mk.app.service.upnp.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;

import mk.app.service.pic.DelayTask;
import mk.app.service.upnp.MainModel;
import mk.app.service.upnp.R;
import mk.app.service.upnp.activity.AllPlayAppActivity;
import mk.app.service.upnp.adapter.ContentItemAdapter;
import mk.app.service.upnp.adapter.MediaRenderListAdapter;
import mk.app.service.upnp.data.AVPositionTracker;
import mk.app.service.upnp.data.ControlFlag;
import mk.app.service.upnp.data.DataManager;
import mk.app.service.upnp.data.Item;
import mk.app.service.upnp.data.ItemColumnIndexHolder;
import mk.app.service.upnp.util.MediaHelper;
import mk.app.service.upnp.util.MediaPlayAgent;
import mk.app.service.upnp.util.PrepareSequence;
import mk.app.service.upnp.util.UpnpHelper;
import mk.app.service.upnp.util.appUtil;
import mk.app.service.upnp.widget.PlayControlViewHolder;
import mk.app.service.util.StringHelper;
import mk.app.service.util.Util;
import mk.app.service.util.ViewHelper;

public class RemoteMediaPlayFragment extends AllPlayAppFragment 
{
	private final String TAG = RemoteMediaPlayFragment.class.getSimpleName();
	
	private Spinner mMediaRenderList;
	private PlayControlViewHolder mRemoteControlViewHolder;
	
	private View mRemotePlayControl;
	private Gallery mPlayGallery;
	private ListView mPlayList;
	
	/**
	 * Sequence picked in initData; its setConfig runs there, and its setReadyToRun runs from
	 * initView only after a play cursor was prepared.
	 */
	private PrepareSequence mPrepareControl;
	/**
	 * Cursor row index of the item opened on the renderer; prev/next and end-of-track advance step
	 * from it, and onResume realigns it with the agent's position.
	 */
	private int mCurrentRemotePlay = 0;
	/**
	 * Play source code 0 to 4; it selects the cursor query in preparePlayCursor and the click path
	 * in the gallery listener.
	 */
	private int mPlayGallerySource;
	/**
	 * Derived from the play source in preparePlayGalleryBySource and passed on to
	 * remoteAgentStart.
	 */
	private int mItemRetrieveType = 0;
	
	/**
	 * Fresh launch: all config comes from the fragment arguments, and no render is marked
	 * connected until a match message arrives.
	 */
	private PrepareSequence mLaunchNewSequence = new PrepareSequence()
	{
		@Override
		public void setConfig() 
		{
			Log.i(TAG, "LaunchNewSequence.setConfig()");
			Bundle data = getArguments();
			setSourceDevice(data.getString("extra_media_server"));
			setMediaRender(data.getString("extra_media_render"));
			setVisitObjectId(data.getString("extra_object_id"));
			setSearchCriteria(data.getString("extra_search_criteria"));
			setPlaySource(data.getInt("extra_play_source"));
			setMimeType(data.getString("extra_item_mime_type"));
			setConnectedMediaRender("");
				
			// Holds the start item's path and position, which preparePlayGalleryBySource uses to
			// choose the first row.
			mInitPlayItem = new PlayItem(data);
		}
		@Override
		public void setData() {}
		@Override
		public void setView() {}
		@Override
		public void setReadyToRun()
		{
			// Auto-play: starts the remote agent right away at the row chosen by
			// preparePlayGalleryBySource.
			initPlayGalleryPlay(getRemotePlayIndex(), getMimeType(), true);
		}
		@Override
		public void onBindResources() {}
	};
	
	/**
	 * Restore launch: rebuilds the config from the ControlFlag saved by MediaPlayAgent and marks
	 * the saved render as connected.
	 */
	private PrepareSequence mLaunchRestoreSequence = new PrepareSequence()
	{
		@Override
		public void setConfig() 
		{
			Log.i(TAG, "LaunchRestoreSequence.setConfig()");
			String srcDev, render, objectId, searchC, mimeType;
			int playSource, itemRetrieve;
			// With no saved flags nothing is set; initData only chooses this sequence when the
			// flags exist.
			if (null != MediaPlayAgent.getPlayFlags()) 
			{
				ControlFlag flag = MediaPlayAgent.getPlayFlags();
				flag.dumpFlags(TAG);
				srcDev = flag.getDeviceUUID();
				render = flag.getRenderUUID();
				objectId = flag.getParentContainer();
				searchC = flag.getSearchCriteria();
				flag.getSourcePath();
				mimeType = flag.getMimeType();
				itemRetrieve = flag.getItemRetrieveType();
				// The stored retrieve type is mapped back to a play source code, which
				// preparePlayCursor then uses to pick the query.
				playSource = appUtil.getMappedPlaySourceTypeBy(itemRetrieve);
				
				Log.d(TAG, "itemRetrieve:"+itemRetrieve
						+"-> playSourceType:"+playSource);
				setSourceDevice(srcDev);
				setMediaRender(render);
				setVisitObjectId(objectId);
				setSearchCriteria(searchC);
				setPlaySource(playSource);
				setMimeType(mimeType);
				
				setConnectedMediaRender(render);
				
				mInitPlayItem = new PlayItem();
				mInitPlayItem.mimeType = mimeType;
				// The position only decides the start row for play source 0; other sources find
				// the row by the saved item path.
				mInitPlayItem.position = flag.getCurrentPlayPos();
				mInitPlayItem.sourceDMS = srcDev;
				mInitPlayItem.path = flag.getSelectedItemPath();
			}
		}
		@Override
		public void setData() {}
		@Override
		public void setView() {}
		@Override
		public void setReadyToRun() 
		{
			// No auto-play: only the index, the controls and the playing marker are set, and the
			// remote agent is not restarted.
			initPlayGalleryPlay(getRemotePlayIndex(), getMimeType(), false);
		}

		@Override
		public void onBindResources() {}
	};
	
	/**
	 * Steps added to the current row index by the prev and next buttons.
	 */
	private final int STEP_FORWARD = 1;
	private final int STEP_BACKWARD = -1;
	
	/**
	 * Set once the user confirms the back dialog, so the repeated back press passes through
	 * onBackPressedAction.
	 */
	private boolean isAllowBack = false;
	/**
	 * True in landscape (set in onConfigurationChanged); it picks which AdapterView and item
	 * layout are active. It starts false, so the list is used first.
	 */
	private boolean mIsUseGallery = false;
	private PlayItem mInitPlayItem;
	/**
	 * Owned by this fragment and closed in onDestroy; it is replaced each time
	 * preparePlayGalleryBySource runs.
	 */
	private Cursor mPlayCursor;
	/**
	 * Column indexes for mPlayCursor, rebuilt together with it; the url column identifies the
	 * playing item.
	 */
	private ItemColumnIndexHolder mItemColumnIndex;
	/**
	 * Counts zero position reports, so checkAVStreamingOrPlayNext can tell a stalled or finished
	 * stream from a live one.
	 */
	private AVPositionTracker mAVPositionTracker;
	/**
	 * Polls the renderer position (job 1 in doJob); it is re-armed after each live position
	 * report.
	 */
	private DelayTask mAVPositionUpdater;
	/**
	 * Polls the renderer transport info (job 2 in doJob) after control clicks.
	 */
	private DelayTask mAVTransportInfoUpdater;
	
	/**
	 * Choosing a render: an offline render only raises a toast. Otherwise the render is stored and
	 * a match request is sent, and its result comes back as message 12. If something is already
	 * playing, a change of render pauses the remote playback, while reselecting the same render
	 * only resumes position polling.
	 */
	private AdapterView.OnItemSelectedListener 
		mOnMediaRenderListClickListener = new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) 
			{
				Log.d(TAG, "Render select "+pos);
				if (null != view) 
				{
					String selectRender = ViewHelper.getViewText(view.findViewById(R.id.dmr_uuid));
					String rName = ViewHelper.getViewText(view.findViewById(R.id.dmr_name));
					Log.d(TAG, "Select Render UUID "+selectRender+", "+rName);
					
					if( !isRenderOnLine(selectRender))
					{
						String message = getString(R.string.warning_render_offline);
						appUtil.toastMessageShort(getActivity(), message);
					}
					else
					{
						String oldRender = getMediaRender();
						// A null old render counts as a change, so the first selection always
						// pauses any playback in progress.
						boolean isRenderChanged = oldRender == null? true:!selectRender.matches(oldRender);
						setUsingRemoteRender(true);
						setMediaRender(selectRender);
						sendDLNAServiceMatchProtocol(getActivity(), getSourceDevice(), getMediaRender());
						
						String message = getString(R.string.message_connecting_remote_render, rName);
						appUtil.toastMessageShort(getActivity(), message);
						
						Log.i(TAG, "New Render:"+getMediaRender()+", isRenderChanged:"+isRenderChanged
								+", oldRender:"+oldRender);
						if(isRenderPlaying())
						{
							if(isRenderChanged)
							{
								MediaHelper.remotePause(getActivity());
							}
							else
							{
								mAVPositionUpdater.executeLatter();
							}
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
	};
	
	/**
	 * Container rows are ignored. When remote play is allowed for the mime type, sources 0, 1 and
	 * 4 play the row directly, while history (2) and favorites (3) go through the other-source
	 * listener, which first checks which server holds the item. Otherwise the item is opened on
	 * the device.
	 */
	private AdapterView.OnItemClickListener 
		mOnPlayGalleryItemClickListener = new AdapterView.OnItemClickListener() 
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) 
		{
			Log.d(TAG, "Gallery item click "+pos);
			((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
			Item info = getContentItemInfoFromView(view);
			String mimeType, path2;
			mimeType = info.getObjectClass();
			
			
			if (!mimeType.contains("container")) 
			{
				path2 = "";
				boolean isAllowRemotePlay = isUsingRemoteRender() && MainModel.isAllowRemotePlay(mimeType, RemoteMediaPlayFragment.this);
				if( isAllowRemotePlay )
				{
					Log.d(TAG, "playSource: "+getPlaySource());
					switch(getPlaySource())
					{
					case 0:
					case 1:
					case 4:
						playGallery(pos);
						break;
					case 2:
					case 3:
						mOnOtherSourceItemClickListener.onItemClick(parent, view, pos, id);
						break;
					default:
						Log.w(TAG, "Unknown Play Source Type, no click handling");
						break;
					}
				}
				else
				{
					clickOpenItemOnDevice(view, pos, path2);
				}
			}
			
		}
	};

	/**
	 * History and favorite rows may come from a server other than the current one. The item URL is
	 * looked up in play history to find its server. The same server plays at once; a different
	 * known server leads to a dialog offering to switch. A URL with no history rows does nothing.
	 */
	private AdapterView.OnItemClickListener 
		mOnOtherSourceItemClickListener = new  AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) 
		{
			Log.d(TAG, " OtherSource item click "+pos);
			Item info = getContentItemInfoFromView(view);
			String path = info.getUrl();
			
			ContentValues[] itemCV = DataManager.instance().queryHistoryItemByUrl(path);
			if (Util.isAvailable(itemCV)) 
			{
				String sourceDevice = itemCV[0].getAsString("device_uuid");
				// A null current source device counts as a different server, so the dialog path is
				// taken.
				boolean isContinueOn = getSourceDevice() == null? false: sourceDevice.matches(getSourceDevice());
				
				if (isContinueOn) 
				{
					playGallery(pos);
				}
				else
				{
					ContentValues[] dmsCV = DataManager.instance().queryDeviceByUUID(sourceDevice);
					
					if (!Util.isAvailable(dmsCV)) 
					{
						Log.w(TAG, "Play Item source device was not found, abort");
					}
					else
					{
						String mimeType = info.getObjectClass();
						handlePlayItemSourceDevicesChanges(dmsCV[0], mimeType, pos);
					}
				}
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		Log.d(TAG, "onCreateView()");
		// mMainLayout and mContext are base-class fields used later by initView and the dialogs.
		mMainLayout = inflater.inflate(R.layout.media_render_fragment, container, false);
		mContext = getActivity();
		return mMainLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		Log.i(TAG, "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
		
		// The order matters: initController creates the tracker and pollers that the controls use,
		// and initView needs the sequence and config set by initData.
		initController();
		initData();
		initView();
	}
	
	@Override
	public void onStart() 
	{
		Log.i(TAG, "onStart()");
		super.onStart();
		// Rebuilds the spinner only when the number of renderers in the database differs from the
		// number it shows.
		refreshMediaRenderListIfChanged();
		if (isRenderPlaying()) 
		{
			getActivePlayGallery().invalidate();
		}
	}

	@Override
	public void onResume() 
	{
		Log.i(TAG, "onResume()");
		super.onResume();
		if (isRenderPlaying()) 
		{
			// While the renderer plays, position polling restarts, the agent's auto mode is
			// switched off (onStop switches it on), and the row index is copied from the agent,
			// which may have moved on in the meantime.
			mAVPositionUpdater.executeLatter();
			MediaHelper.remoteAgentAuto(getActivity(), false);
			syncPlayIndexWithRemote(MediaPlayAgent.getPlayFlags());
		}
	}
	

	@Override
	public void onStop() 
	{
		Log.i(TAG, "onStop()");
		super.onStop();
		if (isRenderPlaying()) 
		{
			// Leaving with playback running keeps the agent in auto mode, and a toast tells the
			// user that the render keeps playing.
			MediaHelper.remoteAgentAuto(getActivity(), true);
			String message = getString(R.string.message_remote_render_playing);
			appUtil.toastMessageShort(getActivity(), message);
		}
	}

	@Override
	public void onDestroy() 
	{
		Log.i(TAG, "onDestroy()");
		super.onDestroy();
		
		// Both pollers are stopped before the cursor is closed, because their callbacks query the
		// renderer.
		mAVTransportInfoUpdater.terminate();
		mAVPositionUpdater.terminate();
		
		if (null != mPlayCursor) 
		{
			mPlayCursor.close();
		}
		
		// The remote agent is ended only when the spinner holds no renderer.
		if(!isAnyRenderAvailable() )
		{
			if (null != getActivity()) 
			{
				MediaHelper.remoteAgentEnd(getActivity());
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
			
		// Landscape uses the gallery and portrait the list. While playing, the remote index is
		// kept; otherwise the old view's first visible (list) or selected (gallery) row is kept.
		// Example: portrait list showing row 7 first, not playing, rotated to landscape gives a
		// gallery selected at row 7.
		boolean setUseGallery = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
		int setPosition = getRemotePlayIndex();
		
		if(!isRenderPlaying())
		{
			if (getActivePlayGallery() instanceof ListView) 
			{
				setPosition = getActivePlayGallery().getFirstVisiblePosition();
			}
			else if(getActivePlayGallery() instanceof Gallery)
			{
				setPosition = getActivePlayGallery().getSelectedItemPosition();
			}
		}

		String itemUrl = "";
		// The playing URL is read from the old adapter before setGalleryType switches the active
		// view, so the new adapter can keep the marker.
		if (getActivePlayGallery().getAdapter() != null) 
		{
			itemUrl = ((ContentItemAdapter) getActivePlayGallery().getAdapter()).getPlayingItemUrl();
		}
		
		setGalleryType(setUseGallery);
		setupPlayGalleryView(getActivePlayGallery(), mPlayCursor, setPosition, itemUrl);
	}

	@Override
	public void initController() 
	{
		super.initController();
		// The tracker is created before the pollers start, because position reports read it.
		mAVPositionTracker = new AVPositionTracker();
		setUsingRemoteRender(true);
		
		// Position is polled with a 1500 delay and transport info with 3000; the second argument
		// of setTaskName is the job ID that doJob receives.
		mAVPositionUpdater = new DelayTask(this, 1500);
		mAVPositionUpdater.setTaskName("Av Position", 1);
		mAVPositionUpdater.start();
		mAVTransportInfoUpdater = new DelayTask(this, 3000);
		mAVTransportInfoUpdater.setTaskName("Av Transport Info", 2);
		mAVTransportInfoUpdater.start();
	}

	@Override
	public void initData() 
	{
		super.initData();
		Bundle data = getArguments();
		// Without arguments no sequence is configured at all.
		if (null != data) 
		{
			Log.d(TAG, "Launch Reason:"+mLaunchReason);
			mPrepareControl = mLaunchNewSequence;
			switch (mLaunchReason) 
			{
			// Launch reason 999 restores from the agent's saved flags when they exist; otherwise
			// it falls back to a fresh launch.
			case 999: 
				if (null != MediaPlayAgent.getPlayFlags()) 
				{
					mPrepareControl = mLaunchRestoreSequence;
				}
				else
				{
					Log.w(TAG, "Can Not Restore, MediaPlayAgent.PlayFlags is NUll");
				}
				break;
			default:
				break;
			}
			mPrepareControl.setConfig();
		}
		dumpExtra();
	}

	@Override
	public void initView() 
	{
		super.initView();
		
		mMediaRenderList = (Spinner)mMainLayout.findViewById(R.id.dmr_lister);
		
		
		mPlayGallery = (Gallery)mMainLayout.findViewById(R.id.play_gallery);
		mPlayList = (ListView)mMainLayout.findViewById(R.id.play_gallery_list);
		
		mRemotePlayControl = mMainLayout.findViewById(R.id.control_panel);
		mRemoteControlViewHolder = new PlayControlViewHolder(mRemotePlayControl);
		
		// true asks for the spinner row of the current render to be selected after the rebuild.
		updateMediaRenderList(getMediaRender(), true);
		
		// setReadyToRun runs only when a play cursor could be built and bound to the view.
		boolean isReady = preparePlayGalleryBySource(mInitPlayItem, getPlaySource());
		
		if(isReady)
		{
			mPrepareControl.setReadyToRun();
		}
	}

	@Override
	public void onDataUpdated(int requestCode, int requestID, Uri uri, String tag) 
	{
		Log.d(TAG, "onDataUpdated() requestCode:"+requestCode+", tag:"+tag);
		switch (requestCode) 
		{
		// Code 1: source data arrived (an optional new server UUID in tag). The gallery is rebuilt
		// without auto-play; a new server is matched with the chosen render, and play starts on
		// message 12.
		case 1:	
			if (StringHelper.isAvailable(tag)) 
			{
				setSourceDevice(tag);
				sendDLNAServiceMatchProtocol(getActivity(), getSourceDevice(), getMediaRender());
			}
			boolean isReady = preparePlayGalleryBySource(mInitPlayItem, getPlaySource());
			if(isReady)
			{
				initPlayGalleryPlay(getRemotePlayIndex(), getMimeType(), false);
			}
			break;
		// Code 2 rebuilds the renderer list without reselecting a row.
		case 2:
			updateMediaRenderList();
			break;
		// Code 3 redraws the current items with the existing adapter and cursor.
		case 3:
			((ContentItemAdapter)getActivePlayGallery().getAdapter()).notifyDataSetChanged();
			getActivePlayGallery().invalidate();
			break;
		default:
			
			break;
		}
	}

	@Override
	public void onBroadcastReceiveUpdate(Intent data) 
	{
		Log.v(TAG, "onBroadcastReceiveUpdate()");
		super.onBroadcastReceiveUpdate(data);
		Bundle bundle = data.getExtras();
		
		Log.v(TAG, "[message] "+mTagContent.message);
		// Dispatches on mTagContent.message, which is read after the superclass handler has run.
		switch (mTagContent.message) 
		{
		case 11:
			String requestType = bundle.getString("RequestContentType");
			// Only renderer discovery updates rebuild the spinner, and its current selection is
			// left as it is.
			if (requestType.contains("MediaRenderer")) 
			{
				updateMediaRenderList(getMediaRender(), false);
			}
			break;
		case 12:
			// Message 12 is the result of a match request sent by sendDLNAServiceMatchProtocol.
			handleDeviceMatched(bundle);
			break;
		case 21:
			long position = bundle.getLong("render_position");
			long duration = bundle.getLong("render_duration");
			// Position reports first refresh the time labels and seek bar, then decide whether to
			// poll again or move to the next row.
			updateRemotePlayControlTime(position, duration);
			checkAVStreamingOrPlayNext(position, duration);
			break;
		case 22:
			// Messages 22 and 23 set the playing flag kept on the activity and refresh the
			// play/pause icon; only 22 rebinds the control handlers.
			setRenderPlaying(true);
			enabledRemotePlayerControl();
			break;
		case 23:
			setRenderPlaying(false);
			disableRemotePlayerControl();
			break;
		case 24:
			int volume = bundle.getInt("render_volume");
			// The volume answer requested by the volume button only updates the popup seek bar
			// while it is showing.
			if (null != mVolumeSeekBarWindow && mVolumeSeekBarWindow.isShowing()) 
			{
				((SeekBar)mVolumeSeekBarWindow.getContentView()).setProgress(volume);
			}
			Log.d(TAG, "Render Volume "+volume);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onBackPressedAction() 
	{
		boolean isHandled = false;
		
		// While the renderer plays, the first back press is consumed and a dialog is shown.
		// Choosing yes sets isAllowBack and repeats the back press, which this method then lets
		// through. Cancel keeps the fragment open.
		if (isRenderPlaying() && !isAllowBack) 
		{
			isHandled = true;

			mAlertDialog = getLightDialogBuilder();
			mAlertDialog.setTitle(R.string.message_remote_render_playing);
			mAlertDialog.setMessage(R.string.message_remind_allow_remote_playing_background);
			mAlertDialog.setPositiveButton(getString(android.R.string.yes), 
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							isAllowBack = true;
							getActivity().onBackPressed();
						}
			});
			mAlertDialog.setNegativeButton(getString(android.R.string.cancel), 
					new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			});
			mAlertDialog.show();
		}
		return isHandled;
	}

	private void setRemotePlayIndex(int position)
	{
		mCurrentRemotePlay = position; 
	}
	
	private int getRemotePlayIndex()
	{
		return mCurrentRemotePlay;
	}
	
	private void setPlaySource(int source)
	{
		mPlayGallerySource = source;
	}
	
	private int getPlaySource()
	{
		return mPlayGallerySource;
	}
	
	private boolean isRenderPlaying()
	{
		// The playing flag is kept on the activity rather than on this fragment; an inactive
		// fragment always reads false.
		return isFragmentActive()? ((AllPlayAppActivity)getActivity()).isMediaRenderPlaying():false;
	}
	
	private void setRenderPlaying(boolean isPlaying)
	{
		// Writes are dropped while the fragment is inactive.
		if (isFragmentActive()) 
		{
			((AllPlayAppActivity)getActivity()).setMediaRenderPlaying( isPlaying );
		}
	}
	
	private boolean isAnyRenderAvailable()
	{
		// True only when the spinner has an adapter with at least one renderer row.
		return null != mMediaRenderList 
				&& mMediaRenderList.getAdapter() != null
				&& mMediaRenderList.getAdapter().getCount() > 0;
	}
	
	//================ Play List/Gallery Related Operation ===================
	
	
	
	private void setGalleryType(boolean isUseGallery)
	{
		// Exactly one of the two views is visible and enabled; INVISIBLE keeps its layout space.
		mIsUseGallery = isUseGallery;
		mPlayGallery.setVisibility(mIsUseGallery? View.VISIBLE:View.INVISIBLE);
		mPlayGallery.setEnabled(mIsUseGallery);
		
		mPlayList.setVisibility(!mIsUseGallery? View.VISIBLE:View.INVISIBLE);
		mPlayList.setEnabled(!mIsUseGallery);
		
		adjustComponentsVisibility();
	}
	
	private void adjustComponentsVisibility()
	{
		// In gallery mode the spinner and control panel are drawn partly transparent.
		mMediaRenderList.setAlpha( mIsUseGallery?0.6f : 1f);
		mRemoteControlViewHolder.panel.setAlpha(mIsUseGallery?0.5f:1f);
	}
	
	private AdapterView getActivePlayGallery()
	{
		return mIsUseGallery? mPlayGallery:mPlayList;
	}
	
	private int getActivePlayItemLayout()
	{
		// setBitmap recognises these two layout IDs to decide whether a thumbnail is on screen.
		return mIsUseGallery? R.layout.play_gallery_item : R.layout.play_gallery_list_item;
	}
	
	
	// ================  Handle Remote Agent operation ==================
	
	protected void handleDeviceMatched(Bundle data)
	{
		// After the base class handles the match, the connected render is marked in the spinner
		// and playback starts at the current row.
		onServerAndRenderMatched(data);
		
		((MediaRenderListAdapter)mMediaRenderList.getAdapter()).setConnectedRender(getConnectedMediaRender());
		((MediaRenderListAdapter)mMediaRenderList.getAdapter()).notifyDataSetChanged();
		mMediaRenderList.invalidate();
		
		startRemoteAgent(getMimeType(), getRemotePlayIndex());
		enabledRemotePlayerControl();
	}
	
	// ================  Handle Remote Render Options ===================
	private void updateMediaRenderList(String selectedRenderUUID, boolean isClickSelection)
	{
		Log.d(TAG, "update Media Render list , isClickSelection:"+isClickSelection);
		// Rebuilding leaves the render cursor on its first row, so the search below starts at row
		// 0.
		boolean isUpdateOk = updateMediaRenderList();
		
		if (isUpdateOk && isClickSelection) 
		{
			Cursor renderCursor = ((MediaRenderListAdapter)mMediaRenderList.getAdapter()).getCursor();
			
			int selectPosition = -1;
			if(selectedRenderUUID != null)
			{
				// Linear search for the render UUID; if none matches, or the UUID is null, the
				// spinner keeps its default selection.
				do {
					String renderUUID = renderCursor.getString(renderCursor.getColumnIndex("device_uuid"));
					if (selectedRenderUUID.matches(renderUUID) ) 
					{
						selectPosition = renderCursor.getPosition();
						break;
					}
				}while(renderCursor.moveToNext());
			}
			
			if (-1 != selectPosition) 
			{
				mMediaRenderList.setSelection(selectPosition);
				Log.d(TAG, selectedRenderUUID+" Render position is in list "+selectPosition);
			}
		}
	}
	
	private boolean updateMediaRenderList()
	{
		boolean isUpdated = false;
		Log.d(TAG, "update Media Render list");
		// Renderers come back in state order; the spinner is disabled while its adapter is
		// replaced.
		Cursor renderCursor = DataManager.instance().fetchMediaRenderCursorInStateOrder();
		
		if(!Util.isAvailable(renderCursor))
		{
			Log.w(TAG, "Render Cursor is null");
		}
		else
		{
			mMediaRenderList.setEnabled(false);
			renderCursor.moveToFirst();
			Log.d(TAG, " DMR count:"+renderCursor.getCount());
			// create adapter for the list
			String from[]= {
					"device_name", 
					"model_name", 
					"device_uuid", 
					"manufacturer_url", 
					"icon",
					"device_status" };
			
			MediaRenderListAdapter MediaRenderAdapter = new MediaRenderListAdapter(
					R.layout.media_render_item, 
					getActivity(), 
					renderCursor,
					from,
					new int[]{
					R.id.dmr_name, 
					R.id.dmr_modelname, 
					R.id.dmr_uuid, 
					R.id.dmr_description, 
					R.id.dmr_icon, 
					R.id.dmr_indicator }, 
					0);
			MediaRenderAdapter.setMediaDownloader(getMediaDownloader());
			MediaRenderAdapter.setItemClickListener(null);
			MediaRenderAdapter.setConnectedRender(getConnectedMediaRender());
			// Clearing the adapter first makes the spinner drop its old views before the new
			// cursor is attached.
			mMediaRenderList.setAdapter(null);
			mMediaRenderList.setAdapter(MediaRenderAdapter);
			mMediaRenderList.setOnItemSelectedListener(mOnMediaRenderListClickListener);
			mMediaRenderList.setEnabled(true);
			
			isUpdated = true;
		}
		return isUpdated;
	}
	
	private void refreshMediaRenderListIfChanged()
	{
		boolean isUpdate = false;
		Cursor renderCursor = DataManager.instance().fetchMediaRenderCursorInStateOrder();
		int renderAmount = mMediaRenderList.getCount();
		
		if(Util.isAvailable(renderCursor))
		{
			// Only the row counts are compared, so a change that keeps the same count does not
			// rebuild the list.
			isUpdate = renderCursor.getCount() != renderAmount;
		}
		
		if(isUpdate)
		{
			// The current render is reselected only when the spinner held exactly one entry.
			// Example: 1 shown and 3 in the database rebuilds and reselects; 2 shown and 3 in the
			// database rebuilds without reselecting.
			boolean isClickSelection = 1 == renderAmount;
			updateMediaRenderList(getMediaRender(), isClickSelection);
		}
	}
	
	//==================== Handle Remote Play Operation ======================
	
	private void syncPlayIndexWithRemote(ControlFlag flags)
	{
		if (null != flags) 
		{
			int remoteIndex = flags.getCurrentPlayPos();
			// Nothing changes when the agent's position already equals the fragment index.
			if (getRemotePlayIndex() != remoteIndex) 
			{
				Log.d(TAG, "sync PlayIndex, Remote:"+remoteIndex+", Fragment:"+getRemotePlayIndex());
				setRemotePlayIndex(remoteIndex);
				getActivePlayGallery().setSelection(remoteIndex);
				// The cursor is moved to remoteIndex first, so the marked item matches the one
				// selected.
				if (mPlayCursor.moveToPosition(remoteIndex))
				{
					String itemUrl = mPlayCursor.getString( mItemColumnIndex.url );
					updateGalleryItemPlayStatus(itemUrl);
				}
			}
			Log.v(TAG, "Remote index:"+remoteIndex+", fragment.remoteIndex:"+getRemotePlayIndex());
		}
	}
	
	private void sendDLNAServiceMatchProtocol(Context context, String sourceDeviceUUID, String renderUUID)
	{
		Log.d(TAG, "DLNA Service starts to do MATCH PROTOCOL, DMS:"+sourceDeviceUUID+", DMR:"+renderUUID);
		// The match result arrives later as broadcast message 12.
		appUtil.sendDLNAServiceMatchProtocol(context,  sourceDeviceUUID, renderUUID);
	}
	
	private void startRemoteAgent(String mimeType, int setPosition)
	{
		Log.d(TAG, "startRemoteAgent() "+mimeType+", setPosition:"+setPosition);
		// The agent receives the full browse context (server, object, search, sort, retrieve
		// type), so it can build the same item list on its side.
		MediaHelper.remoteAgentStart(getActivity(), 
				getSourceDevice(), 
				getMediaRender(), 
				getVisitObjectId(), 
				getSearchCriteria(), 
				mimeType, 
				setPosition, 
				getContentSort(), 
				mItemRetrieveType,
				1);
		
		// Opens the row on the renderer and starts playing it at once.
		playRemoteAgent(setPosition);
	}
	
	private void playRemoteAgent(int position )
	{
		Log.d(TAG, "playRemoteAgent() pos:"+position);
		MediaHelper.remoteOpen(getActivity(), position);
		MediaHelper.remotePlay(getActivity());
	}
	//================== Prepare Cursor for each play source ===========================
	private boolean preparePlayGalleryBySource(PlayItem initItem, int playSource) 
	{
		Log.d(TAG, "preparePlayGalleryBySource() playSource:"+playSource);
		// The retrieve type is set even when no cursor can be built.
		mItemRetrieveType = appUtil.getMappedRetrieveTypeBy(playSource);
		
		String mimeType = StringHelper.getEmptyIfNull(getMimeType());
		mPlayCursor = preparePlayCursor(mimeType, playSource);
		boolean isPrepared = false;
		if (!Util.isAvailable(mPlayCursor)) 
		{
			Log.w(TAG, "cursor is null, abort");
		}
		else
		{
			mItemColumnIndex = new ItemColumnIndexHolder(mPlayCursor);
			
			int position;
			// Source 0 takes the start row straight from the stored position; other sources search
			// for the item path, and a missing path gives row 0. Example: a favorites cursor with
			// the path on row 5 starts at 5.
			if (playSource == 0) 
			{
				position = initItem.position;
			}
			else
			{
				position = findCursorPositionOfItemPath(mPlayCursor, initItem.path);
			}
			setupPlayGalleryView(getActivePlayGallery(), mPlayCursor, position, "");
			// The index changes only when a cursor was available; on failure the old index stays
			// and false is returned.
			setRemotePlayIndex(position); 
			isPrepared = true;
		}
		
		return isPrepared;
	}
	
	private Cursor preparePlayCursor(String mimeType, int playSource)
	{
		Log.d(TAG, "preparePlayCursor() playSource:"+playSource);
		DataManager DB = DataManager.instance();
		Cursor playCursor = null;
		// 0 lists a container's children, 1 lists search results minus image items, 4 lists search
		// results, and 2 and 3 list history and favorites filtered by the media class of the mime
		// type. Any other code leaves the cursor null, and the caller aborts.
		switch( playSource )
		{
		case 0:
			playCursor = DB.fetchItemCursorFromParentContainer(getSourceDevice(), 
					getVisitObjectId(), 
					getContentSort());
			break;
		case 1:
			playCursor = DB.fetchItemCursorFromSearchFoundExceptMedia(getSourceDevice(), 
					getSearchCriteria(),
					"object.item.imageItem", 
					getContentSort()); // except img
			break;
		case 4:
			playCursor = DataManager.instance().fetchItemCursorFromSearchFound(
					getSourceDevice(),
					getSearchCriteria(),
					0);
			break;
		case 2:
			String mediaType = UpnpHelper.getClassPropertyByMimeType(mimeType);
			playCursor = DB.fetchHistoryPlayCursorForMediaType(mediaType);
			break;
		case 3:
			String favoriteMediaType = UpnpHelper.getClassPropertyByMimeType(mimeType);
			playCursor = DB.fetchFavoriteCursorForMediaType(favoriteMediaType);
			break;
		default:
			
			break;
		}
		return playCursor;
	}
	// ================ Handle Play gallery appearance and control ===========
	
	private void setupPlayGalleryView(AdapterView galleryView, Cursor cursor, int setPosition, String playingItemUrl) 
	{
		if (!Util.isAvailable(cursor)) 
		{
			Log.w(TAG, "cursor is NULL");
		}
		else
		{
			Log.d(TAG, "setupPlayGalleryView, setPosition:"+setPosition
					+", UseGallery:"+mIsUseGallery);
			Log.d(TAG, "  play counts:" + cursor.getCount());
			// A new adapter is built on every call; the view is disabled while it is swapped in.
			galleryView.setEnabled(false);
			
			// The cursor is moved to the chosen row before the adapter takes it.
			cursor.moveToPosition(setPosition);
			
			ContentItemAdapter itemAdapter = new ContentItemAdapter(
					getActivePlayItemLayout(), 
					getActivity(), 
					cursor, 
					getAdapterFromField(), 
					getAdapterToResId(), 
					0);
			itemAdapter.setMediaDownloader(getMediaDownloader());
			itemAdapter.setLoadManager(getImageLoadManager());
			itemAdapter.setCallBack(this);
			itemAdapter.setPlayingItemUrl(playingItemUrl);
			
			galleryView.setAdapter(null);
			galleryView.setAdapter(itemAdapter);
			galleryView.setOnItemClickListener(mOnPlayGalleryItemClickListener);
			galleryView.setOnItemLongClickListener(mContentLongClickListener);
			// Selection scrolls the view to the chosen row; playingItemUrl decides which row is
			// marked as playing.
			galleryView.setSelection(setPosition);
			
			galleryView.setVisibility(View.VISIBLE);
			galleryView.setEnabled(true);
		}
	}
	
	private void initPlayGalleryPlay(int position, String mimeType, boolean isAutoPlay)
	{
		Log.d(TAG, "initPlayGalleryPlay() position:"+position);
		Log.d(TAG, "  mimeType:"+(mimeType == null? "NONE":mimeType));
		
		// Callers reach this only after preparePlayGalleryBySource returned true, so mPlayCursor
		// is set; it is moved to the row so the marker reads that row's URL.
		mPlayCursor.moveToPosition(position);
		setRemotePlayIndex(position);
		enabledRemotePlayerControl();
		updateGalleryItemPlayStatus(mPlayCursor);
		
		if (isAutoPlay) 
		{
			startRemoteAgent(mimeType, position);
		}
	}
	
	private String playGallery(int position)
	{
		String itemUrl = "";
		// Out-of-range rows fail the move, which makes this call a no-op returning an empty URL.
		// Example: prev on row 0 asks for row -1 and nothing happens.
		boolean result = mPlayCursor.moveToPosition(position);
		if (result) 
		{
			setRemotePlayIndex(position);
			getActivePlayGallery().setSelection(getRemotePlayIndex());
			// Only refreshes the play icon and position polling; the handlers bound earlier stay
			// in place.
			disableRemotePlayerControl();

			itemUrl = mPlayCursor.getString(mItemColumnIndex.url);
			updateGalleryItemPlayStatus(itemUrl);
			playRemoteAgent(getRemotePlayIndex());
			// Every row played this way is written to play history.
			DataManager.instance().insertOrReplaceItemPlayHistory(itemUrl);
		}
		return itemUrl;
	}
	
	private int findCursorPositionOfItemPath(Cursor cursor, String itemPath)
	{
		// Returns 0 when either input is unavailable or no URL equals the path exactly; the cursor
		// is left on the match or past the end.
		int position = 0;
		if (Util.isAvailable(cursor) && StringHelper.isAvailable(itemPath)) 
		{
			ItemColumnIndexHolder columnIndex = new ItemColumnIndexHolder(cursor);
			cursor.moveToFirst();
			do{
				String url = cursor.getString(columnIndex.url);
				if (itemPath.equals( url)) 
				{
					position = cursor.getPosition();
					break;
				}
			}while(cursor.moveToNext());
		}
		return position;
	}
	
	private void updateGalleryItemPlayStatus( Cursor cursor )
	{
		// Reads the URL from the row the cursor is currently on.
		String itemUrl = cursor.getString( mItemColumnIndex.url );
		updateGalleryItemPlayStatus(itemUrl);
	}
	
	private void updateGalleryItemPlayStatus( String itemUrl )
	{
		ContentItemAdapter adapter = (ContentItemAdapter) getActivePlayGallery().getAdapter();
		// Marks the row whose URL matches as playing, then redraws the active view.
		adapter.setPlayingItemUrl(itemUrl);
		adapter.notifyDataSetChanged();
		getActivePlayGallery().invalidate();
	}
	
	private void handlePlayItemSourceDevicesChanges(ContentValues dmsValues, 
			final String mimeType, final int pos)
	{
		final String dmsUUID = dmsValues.getAsString("device_uuid");
		final String dmsName = dmsValues.getAsString("device_name");
		// Status 0 shows an unavailable-server dialog with only a cancel button. Any other status
		// offers to switch the source to the item's server, send a new match request, and start
		// the agent at the clicked row.
		int dmsStatus = dmsValues.getAsInteger("device_status");
		
		String title, message, positiveCaption;
		DialogInterface.OnClickListener positiveListener;
		
		switch( dmsStatus )
		{
		case 0:
			title = getString(R.string.warning_media_server_not_available);
			message = getString(R.string.warning_media_open_fail);
			positiveCaption = null;
			positiveListener = null;
			break;
		default:
			title = getString(R.string.title_different_source_server);
			message = getString(R.string.message_match_remote_render_with_media_server, dmsName);
			positiveCaption = getString(R.string.caption_match_server_render);
			positiveListener = new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					setSourceDevice(dmsUUID);
					sendDLNAServiceMatchProtocol(getActivity(), getSourceDevice(), getMediaRender());
					startRemoteAgent(mimeType, pos);
				}
			};
			break;
		}
		mAlertDialog = getLightDialogBuilder();
		mAlertDialog.setTitle(title);
		mAlertDialog.setMessage(message);
		if (null != positiveListener) 
		{
			mAlertDialog.setPositiveButton(positiveCaption, positiveListener);
		}
		
		mAlertDialog.setNegativeButton(getString(android.R.string.cancel), 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		mAlertDialog.show();
	}
	
	//========================= Control Operation ===============================
	private void updateRemotePlayControlTime(long position, long duration)
	{
		Log.v(TAG, String.format(
				"updateRemotePlayControlTime(), position %d, duration %d, RenderPlaying %s, ZeroCount %d", 
				position, duration, isRenderPlaying(), mAVPositionTracker.getZeroCounts()));
		
		// Invalid reports, as judged by the tracker, leave the panel unchanged.
		if (!mAVPositionTracker.isStreaming(position, duration)) 
		{
			Log.w(TAG, "play duration and position are invalid, indicating media is can't be played");
		}
		else
		{
			PlayControlViewHolder panelViewHolder = mRemoteControlViewHolder;
			ViewHelper.setViewText(panelViewHolder.currentTime, appUtil.getTimeInString((int)position));
			ViewHelper.setViewText(panelViewHolder.totalTime, appUtil.getTimeInString((int)duration) );
			
			// The seek bar maximum is the duration, so progress is in the same unit as the
			// reports. Example: position 65 and duration 300 give progress 65 of 300.
			panelViewHolder.seekBar.setMax((int)duration);
			panelViewHolder.seekBar.setProgress((int)position);
		}
	}
	
	private void checkAVStreamingOrPlayNext(long position, long duration)
	{
		// A live report while playing re-arms position polling and counts zero positions toward
		// stall detection.
		if (mAVPositionTracker.isStreamingAlive(position, duration) && isRenderPlaying()) 
		{
			mAVPositionUpdater.executeLatter();
			mAVPositionTracker.countZeroOrReset(position);
		}
		else
		{
			mAVPositionTracker.resetZeroCounter();
			
			// play end, check if need play next, if not, just pause
			boolean playEndDetect = isRenderPlaying();
			// Advances only when the play index is not on the last row, so the modulo below never
			// wraps in practice. Playback stops after the last item.
			boolean isCursorNotEnd = Util.isAvailable(mPlayCursor) && getRemotePlayIndex() < (mPlayCursor.getCount() - 1);
			if (playEndDetect && isCursorNotEnd)
			{
				// Example: a count of 10 with index 4 plays row 5; at index 9 playback stops, the
				// flag is cleared and transport info is requested.
				int nextPos = (getRemotePlayIndex() +1)%(mPlayCursor.getCount());
				playGallery(nextPos);
			}
			else
			{
				setRenderPlaying(false);
				disableRemotePlayerControl();
				UpnpHelper.getAVTransportInfo(getActivity(), getMediaRender());
			}
		}
	}
	
	private void disableRemotePlayerControl()
	{
		// Refreshes the panel without binding the click and touch handlers.
		setupRemotePlayControl(false);
	}
			
	private void enabledRemotePlayerControl()
	{
		// Refreshes the panel and binds the click and touch handlers.
		setupRemotePlayControl(true);
	}
	
	private void setupRemotePlayControl(boolean isBindHandler)
	{
		Log.d(TAG, "setupRemotePlayControl() isBindHandler:"+isBindHandler);
		PlayControlViewHolder controlPanel = mRemoteControlViewHolder;
		// The button shows pause while playing and play otherwise.
		ViewHelper.setViewImageResId(controlPanel.play,  isRenderPlaying()? 
				R.drawable.pause : R.drawable.play );
		// Resetting the zero counter restarts stall detection from the current state.
		mAVPositionTracker.resetZeroCounter();
		
		if( isRenderPlaying() )
		{
			mAVPositionUpdater.executeLatter();
		}
		if (isBindHandler) 
		{
			controlPanel.prev.setOnClickListener(mOnRemotePlayControlClickListener);
			controlPanel.play.setOnClickListener(mOnRemotePlayControlClickListener);
			controlPanel.next.setOnClickListener(mOnRemotePlayControlClickListener);
			controlPanel.volume.setOnClickListener(mOnRemotePlayControlClickListener);
			controlPanel.seekBar.setOnTouchListener(mOnRemotePlaySeekBarTouchListener);
		}
	}
	
	private View.OnClickListener mOnRemotePlayControlClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) 
		{
			// Clicks do nothing until a render has been chosen.
			if (getMediaRender() != null) 
			{
				Log.d(TAG, "Remote Play Control, MediaRender:"+getMediaRender());
				
				switch(v.getId())
				{
				case R.id.control_prev:
				case R.id.control_next:
					if (!Util.isAvailable(mPlayCursor)) 
					{
						Log.w(TAG, "PlayCursor is null, abort");
					}
					else
					{
						// Prev and next move one row through playGallery; a move out of range is
						// ignored, and the early return skips the status refresh below.
						int step = R.id.control_prev == v.getId() ? STEP_BACKWARD : STEP_FORWARD;
						String itemUrl = playGallery( getRemotePlayIndex() + step );
						
						Log.d(TAG, "play Gallery, cursor move "+step+", itemUrl:"+itemUrl +
								"Now Remote Play Index:"+getRemotePlayIndex());
					}
					return;
				}
				
				switch (v.getId()) 
				{
				case R.id.control_play:
					// Play or pause is chosen from the current flag, which is switched at once
					// instead of waiting for a renderer report.
					boolean setPlay = !isRenderPlaying();
					if(setPlay)
					{
						MediaHelper.remotePlay(getActivity());
					}
					else
					{
						MediaHelper.remotePause(getActivity());
					}
					setRenderPlaying(setPlay);
					break;
				case R.id.control_volume:
					// The current volume is requested first, and its answer (message 24) moves the
					// popup's seek bar, whose range is 0 to 100.
					UpnpHelper.getAVVolume(getActivity(), getMediaRender());
					mVolumeSeekBarWindow = appUtil.createSeekBarWindow(getActivity(), 
							v, mVolumeSeekBarListener, 100);
					break;
				}
				
				// update status
				mAVTransportInfoUpdater.executeLatter();
				disableRemotePlayerControl();
			}
		}
	};
	
	private SeekBar.OnSeekBarChangeListener mVolumeSeekBarListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) 
		{
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		// The volume is sent only when the user releases the thumb, not on every step.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) 
		{
			Log.d(TAG, "SeekBar.position "+seekBar.getProgress());
			
			UpnpHelper.setAVVolume(getActivity(), getMediaRender(), seekBar.getProgress());
		}
	}; 
	
	private View.OnTouchListener 
		mOnRemotePlaySeekBarTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			ProgressBar seekBar = (ProgressBar)v;
			float barLen = seekBar.getWidth();
			
			boolean isTouchEventHandled = false;
			
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// The touch x is mapped proportionally onto the bar's range. Example: width 400,
				// max 300 and x 100 give progress 75.
				int current = (int)(event.getX()/barLen * seekBar.getMax());
				seekBar.setProgress(current);
				isTouchEventHandled = true;
				break;
			case MotionEvent.ACTION_UP:
				// On release the progress is turned into a time string and sent as a seek to the
				// renderer.
				String targetTime = appUtil.getTimeInString(seekBar.getProgress());
				UpnpHelper.sendAVSeek(getActivity(), getSourceDevice(), getMediaRender(), targetTime);
				isTouchEventHandled = true;
				break;
			default:
				break;
			}
			
			// Unhandled actions return false and re-arm position polling.
			if(!isTouchEventHandled)
			{
				mAVPositionUpdater.executeLatter(); // update to resume auto update process
			}
			return isTouchEventHandled;
		}
	};
	
	private void clickOpenItemOnDevice(View view, int pos, String path2)
	{
		Item info = getContentItemInfoFromView(view);
		String objectId = info.getParentid();
		info.getId();
		String path = info.getUrl();
		String mimeType = info.getObjectClass();
		String itemTitle = info.getTitle();
		info.getProtocolName();
		
		// The flag carries the item and its browse context to the open calls below; path2 is the
		// empty string from the gallery listener.
		ControlFlag flags = new ControlFlag();
		flags.setSelectedItemPath(path)
			.setCurrentPlayTitle(itemTitle)
			.setMimeType(mimeType)
			.setCurrentPlayPos(view.getId())
			.setDeviceUUID(getSourceDevice())
			.setRenderUUID(getMediaRender())
			.setSortType(getContentSort())
			.setParentContainer(objectId)
			.setSearchCriteria(getSearchCriteria())
			.setSearchKeywords(getSearchKeywords())
			.setSourcePath(path2) ;
		
		// Video opens with remote play. Other non-image items from history or favorites open on
		// the device with that list's title and layout, and all remaining sources use remote play.
		// Image items are not opened.
		if(mimeType.contains("video"))
		{
			appUtil.openItemImplyRemotePlay(getActivity(), flags);
		}
		else if(!mimeType.contains("image"))
		{
			switch( getPlaySource() )
			{
			case 2:
				appUtil.openItemOnDevice(getActivity(), path, itemTitle, mimeType,
						pos, getString(R.string.history_play), R.layout.history_list_item);
				break;
			case 3:
				appUtil.openItemOnDevice(getActivity(), path, itemTitle, mimeType,
						pos, getString(R.string.tab_favorite_play), R.layout.favorite_list_item);
				break;
			default:
				appUtil.openItemImplyRemotePlay(getActivity(), flags);
				break;
			}
		}
	}
	
	//=====================================================================
	
	private class PlayItem
	{
		/**
		 * Start item: filled from the launch arguments, or field by field from the saved flags on
		 * restore.
		 */
		public String path;
		public String mimeType;
		public int position;
		public String sourceDMS;
		
		public PlayItem() {}
		public PlayItem(Bundle data)
		{
			mimeType = data.getString("extra_item_mime_type");
			path = data.getString("extra_item_path");
			position = data.getInt("extra_item_position");
			sourceDMS = data.getString("extra_media_server");
		}
	}

	//==================== Interface CallBack ===================
	/**
	 * Start DelayTask call back method
	 */
	@Override
	public void doJob(int jobID) 
	{
		// Job IDs match the second argument given to setTaskName in initController.
		Log.v(TAG, "doJob() for "+jobID);
		switch (jobID) 
		{
		case 1:
			UpnpHelper.getAVPosition(getActivity(), getMediaRender());
			break;
		case 2:
			UpnpHelper.getAVTransportInfo(getActivity(), getMediaRender());
			break;
		default:
			break;
		}
	}
	/**
	 * CallBack from ContentItemAdapter
	 */
	@Override
	public void setBitmap(ImageView imgV, Bitmap bmp, int pos, int layoutID) 
	{
		Log.d(TAG, pos+" pos to set for "+layoutID);
		// The bitmap is set only when its row is visible in the active view. Layouts other than
		// the two play layouts leave first and last at 0, so only row 0 qualifies; for example
		// rows 3 to 8 visible accept position 5 and drop position 12.
		int first = 0, last = 0;
		switch (layoutID) 
		{
		case R.layout.play_gallery_item:
		case R.layout.play_gallery_list_item:
			first = getActivePlayGallery().getFirstVisiblePosition();
			last = getActivePlayGallery().getLastVisiblePosition();
			break;
		}
		
		if (first <= pos && pos <= last) 
		{
			Log.d(TAG, "ImageView on screen, Set");
			imgV.setImageBitmap(bmp);
		}
	}

}
