package mk.app.service.upnp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import mk.app.service.pic.WifiStateReceiver;
import mk.app.service.upnp.activity.AllPlayAppActivity;
import mk.app.service.upnp.activity.UsageTourActivity;
import mk.app.service.upnp.adapter.SlidingMenuListAdapter;
import mk.app.service.upnp.data.DataManager;
import mk.app.service.upnp.fragment.AllPlayAppFragment;
import mk.app.service.upnp.fragment.DigitalMediaServerFragment;
import mk.app.service.upnp.fragment.FavoriteFragment;
import mk.app.service.upnp.fragment.HistoryFragment;
import mk.app.service.upnp.fragment.MediaContentFragment;
import mk.app.service.upnp.fragment.RemoteMediaPlayFragment;
import mk.app.service.upnp.util.AudioPlayService;
import mk.app.service.upnp.util.AudioPlayerAgentService;
import mk.app.service.upnp.util.MediaHelper;
import mk.app.service.upnp.util.UpnpHelper;
import mk.app.service.upnp.util.appUtil;
import mk.app.service.util.CacheManager;
import mk.app.service.util.SysUtil;
import mk.app.service.util.Util;
import mk.app.service.util.ViewHelper;

public class MainActivity extends AllPlayAppActivity {
	private final String TAG = MainActivity.class.getSimpleName();
	private boolean mDeviceAudioPlaying = false;
	private DeviceAudioViewHolder mDeviceAudio;

	private class CloudRealTimeStorage {
		public void setIdentity() {
			Log.v(TAG, "setIdentity()");
			FirebaseDatabase database = FirebaseDatabase.getInstance();
			DatabaseReference myRef = database.getReference("identity");
			myRef.setValue(SysUtil.getPhoneDeviceId(getApplicationContext()));
		}
	}
	
	private ActionBarDrawerToggle mDrawerToggle;
	private TextView mWifiStatusInfo;
	private ProgressBar mSignalReceiveIndicator;
	private WifiStateReceiver mWifiReceiver = new WifiStateReceiver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate()");

		// Set the content view to activity_main. Necessary for setup view.
		setContentView(R.layout.main_activity);
		super.onCreate(savedInstanceState);
		
		boolean isPushStack = null != mInitArgs ? true : false; 
		Message msg = mActivityEventHandler.obtainMessage(1001, mInitMenuFunction, isPushStack ? 1 : 0);
		msg.obj = mInitArgs;
		mActivityEventHandler.sendMessageDelayed(msg, 400L);
		AnalysisHelper.logEventBoot(getApplicationContext());
		AnalysisHelper.noteUserLanguage(getApplicationContext());
		AnalysisHelper.noteUserPhoneDevice(getApplicationContext());
	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent()");

		super.onNewIntent(intent);

		if (null != intent.getExtras()) {
			Bundle extras = intent.getExtras();
			if (extras.containsKey("extra_switch_function")) {
				adoptExtra(extras);
				boolean isPushStack = null != mInitArgs ? true : false; 
				Message msg = mActivityEventHandler.obtainMessage(1001, mInitMenuFunction, isPushStack ? 1 : 0);
				msg.obj = mInitArgs;
				mActivityEventHandler.sendMessageDelayed(msg, 400L);
			}
		}
	}
	
	private void adoptExtra(Bundle extras) {
		if (null != extras && extras.containsKey("extra_switch_function")) {
			mInitMenuFunction = extras.getInt("extra_switch_function");
			if (extras.containsKey("extra_launch_reason")) {
				int LaunchReason = extras.getInt("extra_launch_reason");
				mInitArgs = new Bundle(); 
				mInitArgs.putInt("extra_launch_reason", LaunchReason);
				Log.i(TAG, "adoptExtra() EXTRA_LAUNCH_REASON:" + LaunchReason);
			}
			Log.i(TAG, "adoptExtra() EXTRA_SWITCH_FUNCTION:" + mInitMenuFunction);
		}
	}

	@Override
	public void onStart() {
		Log.i(TAG, "onStart()");
		super.onStart();

		MainModel.instance().onStartApp(this, null);

		IntentFilter DataProgressFilter = new IntentFilter(Intent.ACTION_VIEW);
		Util.registerPrivateReceiver(this, DataProgressReceiver, DataProgressFilter);

		// Register to receive wifi comings
		IntentFilter WifiIntentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(mWifiReceiver, WifiIntentFilter);

		boolean isWiFiAutoEnabled = appUtil.getPrefBoolean("pref_wifiauto", true, getApplicationContext());
		WifiInfo wifiInfo = appUtil.setupWiFi(getApplicationContext(), isWiFiAutoEnabled);
		if (null != wifiInfo) {
			UpnpHelper.requestDevicesSearch(this);
			ViewHelper.setViewText(mWifiStatusInfo, wifiInfo.getSSID());
		} else {
			appUtil.toastMessageLong(this, getResources().getString(R.string.warning_please_elable_wifi));
		}
		appUtil.sendDeviceAudioCommand(this, 14);
		launchDiagnoseIfNeed(false);
		showAdsOrOptions();
		
		CloudRealTimeStorage crtStorage = new CloudRealTimeStorage();
		crtStorage.setIdentity();
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume()");
		super.onResume();
		if (null != adView) {
			adView.resume();
		}
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause()");
		super.onPause();
		if (null != adView) {
			adView.pause();
		}
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop()");
		super.onStop();

		unregisterReceiver(DataProgressReceiver);
		unregisterReceiver(mWifiReceiver);
		if (mIsMediaRenderPlaying) {
			MediaHelper.remoteAgentAuto(getApplicationContext(), true);
		}
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");
		super.onDestroy();
		
		MainModel.instance().onLeaveApp(this, null);
		UpnpHelper.requestDLNAServiceTerminate(this);
		MediaHelper.remoteAgentAuto(this, false);
		// release the player if nobody is using.
		if (!isMediaRenderPlaying()) {
			MediaHelper.remotePause(this);
			MediaHelper.remoteAgentEnd(this);
		}
		if (mDeviceAudio.panel.getVisibility() == View.VISIBLE) {
			if (!isDeviceAudioPlaying()) {
				appUtil.sendDeviceAudioCommand(this, 30);
			}
		}
		
		boolean isCleanCache = appUtil.getPrefBoolean("pref_cleancache", true, getApplicationContext());
		if (isCleanCache && !isDeviceAudioPlaying() && !isMediaRenderPlaying()) {
			DataManager.instance().cleanAllItemData();
			CacheManager.instance().cleanIfExpired();
			DataManager.instance().cleanHistoryIfExceed();
			CacheManager.instance().cleanBitmapMemoryCache();
		}
		AnalysisHelper.logEventLeave(getApplicationContext());
	}

	@Override
	public void onBackPressed() {
		// Close the Drawer.
		if (null != mDrawerMain && mDrawerMain.isDrawerOpen(Gravity.START)) {
			mDrawerMain.closeDrawers();
		// Fragment Handle BackPressed
		} else if (!onBackPressedAction()) {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.menu_select_play);
		if (null != item) {
			item.setTitle(isUsingRemoteRender() ? R.string.local_play : R.string.remote_play);
			item.setIcon(isUsingRemoteRender() ? R.drawable.local_play : R.drawable.remote_play);
		}
		item = menu.findItem(R.id.menu_sorting);
		if (null != item) {
			Fragment fragment = getVisibleFragment();
			if (fragment instanceof AllPlayAppFragment) {
				// Sort mode 0 means sorted by time
				boolean isByTime = (getContentSort() == 0) ? true : false;
				item.setIcon(isByTime ? R.drawable.alphabetical_sorting : R.drawable.time_span);
				item.setTitle(isByTime ? R.string.caption_sort_by_alpha : R.string.caption_sort_by_time);
				item.setVisible(true);
			} else {
				item.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// Up(Back) arrow function.
		case android.R.id.home:
			// Current Hidden Open-Close toggle control function
			if (null == mDrawerMain) {
			} else if (mDrawerMain.isDrawerOpen(Gravity.START)) {
				mDrawerMain.closeDrawers();
				return result;
			} else if (0 < getSupportFragmentManager().getBackStackEntryCount()) {
				onBackPressed();
			} else {
				mDrawerMain.openDrawer(Gravity.START);
			}
			result = super.onOptionsItemSelected(item);
			break;
		case R.id.menu_sorting:
			if (getContentSort() == 0) {
				setContentSort(1);
			} else {
				setContentSort(0);
			}
			Fragment fragment = getVisibleFragment();
			if (null != fragment) {
				((AllPlayAppFragment) fragment).onDataUpdated(0, 0, null, TAG);
			}
			break;
		case R.id.menu_select_play:
			setUsingRemoteRender(isUsingRemoteRender() ? false : true); // Toggle.
			if (!isUsingRemoteRender() && isMediaRenderPlaying()) {
				MediaHelper.remotePause(this);
			}
			fragment = getVisibleFragment();
			if (null != fragment) {
				((AllPlayAppFragment) fragment).onDataUpdated(6, 0, null, TAG);
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	// ==================== System Function finish ====================
	// ==================== Customized Function start ====================
	
	private Handler mActivityEventHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d(TAG, Thread.currentThread().getName() + " mActivityEventHandler what [" + msg.what + "]");
			switch (msg.what) {
			// Switch function: arg1 is the menu function, arg2 is 1 to push onto the back stack
			case 1001:
				Log.d(TAG, "EVENT_SWITCH_FUNCTION:" + msg.toString());
				int menuFunction = msg.arg1;
				boolean isPushStack = (1 == msg.arg2) ? true : false; 
				Bundle args = (null != msg.obj) ? (Bundle)msg.obj : null;
				if (mCurrentMenuFunction != menuFunction || !isPushStack) {
					switchMenuFunction(menuFunction, args, isPushStack);
				} else {
					Log.d(TAG, "Abort, Current Menu Function is already " + menuFunction);
				}
				break;
			default:
				break;
			}
		}
	};

	private FragmentManager.OnBackStackChangedListener mOnBackStackChangeListener = new FragmentManager.OnBackStackChangedListener() {
		@Override
		public void onBackStackChanged() {
			int stackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
			Log.d(TAG, "onBackStackChanged() StackEntryCount:" + stackEntryCount);
			if (0 < stackEntryCount) {
				mDrawerToggle.setDrawerIndicatorEnabled(false);
			} else {
				mDrawerToggle.setDrawerIndicatorEnabled(true);
			}
		}
	};

	private AdapterView.OnItemClickListener mDrawerMenuListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.i(TAG, "+ Menu Function Click " + position);
			mDrawerMain.closeDrawers();
			
			boolean isPushStack = false;
			int menuIndex = 0;
			Bundle args = null;
			switch (position) {
			case 0:
				menuIndex = 0;
				break;
			case 1:
				menuIndex = 3;
				isPushStack = true;
				break;
			case 2:
				menuIndex = 4;
				isPushStack = true;
				break;
			case 3:
				Intent intentSettings = new Intent(MainActivity.this, SettingsActivity.class);
				intentSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intentSettings);
				return;
			case 4:
				menuIndex = 0;
				clearDiscoveredDeviceContent();
				MainModel.instance().initDefaultData(MainActivity.this, null);
				break;
			default:
				break;
			}
			Message msg = mActivityEventHandler.obtainMessage(1001, menuIndex, isPushStack ? 1 : 0);
			msg.obj = args;
			mActivityEventHandler.sendMessageDelayed(msg, 400L);
		}
	};

	private View.OnClickListener mOnMenuCloseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private View.OnClickListener mDevicePlayControlClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.control_play_container:
					setDeviceAudioPlaying(isDeviceAudioPlaying() ? false : true);
					appUtil.sendDeviceAudioCommand(MainActivity.this, isDeviceAudioPlaying() ? 13 : 12);
					ViewHelper.setViewImageResId(mDeviceAudio.controlPlay, isDeviceAudioPlaying() ? R.drawable.pause : R.drawable.play);
					break;
				case R.id.device_audio_panel_shortcut:
					if (isDeviceAudioPlaying()) {
						Intent intentAgent = new Intent(MainActivity.this, AudioPlayerAgentService.class);
						intentAgent.putExtra(AudioPlayerAgentService.INTENT_CMD, 1);
						startService(intentAgent);
					} else {
						hideDeviceAudioPanel();
						appUtil.sendDeviceAudioCommand(MainActivity.this, 30);
					}
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	public void doJob(int jobID) {
	}
	
	@Override
	public void setBitmap(ImageView imgV, Bitmap bmp, int pos, int layout_id) {
	}
	
	@Override
	public void init(Intent intent) {
		Log.i(TAG, "init()");
		
		MainModel.instance().onBootApp(this, null);
		mInitMenuFunction = 0;
		adoptExtra(intent.getExtras());
		
		boolean TOUR_DISPLAY = appUtil.getPrefBoolean("pref_tour_display", false, getApplicationContext());
		if (!TOUR_DISPLAY) {
			Intent intentTour = new Intent(MainActivity.this, UsageTourActivity.class);
			intentTour.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intentTour);
		}
		Log.d(TAG, "Tour displayed:" + TOUR_DISPLAY);
		
		setAdsBanner(1 == MainModel.getShowAdsOption(this));
	}
	
	@Override
	public void setController() {
		Log.i(TAG, "setController()");
	}
	
	@Override
	public void setupViews() {
		Log.i(TAG, "setupViews()");

		mContainer = (FrameLayout) findViewById(R.id.fragment_container);
		mDrawerMenuContainer = findViewById(R.id.left_drawer_container);
		mDrawerMain = (DrawerLayout) findViewById(R.id.drawer_container);
		mDrawerMenuList = (ListView) findViewById(R.id.left_drawer_menu);
		
		mTitle = getTitle();
		
		mWifiStatusInfo = (TextView)findViewById(R.id.wifi_status_info);
		mSignalReceiveIndicator = (ProgressBar)findViewById(R.id.receivingIndicator);
		mDeviceAudio = new DeviceAudioViewHolder(findViewById(R.id.device_audio_panel_shortcut));
		mDeviceAudio.panel.setOnClickListener(mDevicePlayControlClickListener);
		mDeviceAudio.controlPlayContainer.setOnClickListener(mDevicePlayControlClickListener);
		
		setupActionBar();
		setupDrawerMenu();
	}

	@Override
	public void onScrollDirection(Fragment fragment, View view, int direction) {
		Log.v(TAG, "onScrollDirection() direction:" + direction);
		if (isDeviceAudioPlaying()) {
			switch (direction) {
			case -1:
				if (!isDeviceAudioPanelVisible()) {
					showDeviceAudioPanel();
				}
				break;
			case 1:
				if (isDeviceAudioPanelVisible()) {
					hideDeviceAudioPanel();
				}
				break;
			default:
				break;
			}
		}
	}

	// ==================== Customized Function finish ====================
	// ==================== Private Function start ====================
	
	private void setupActionBar() {
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(mTitle);
		getActionBar().setSubtitle("");
	}
	
	private void setupDrawerMenu() {
		Log.i(TAG, "setupDrawerMenu()");

		if (null == mDrawerMenuContainer) {
			Log.w(TAG, "DrawerMenuContainer is NULL, abort");
			return;
		}

		// Menu Title Set
		String[] MenuTitles = { getString(R.string.dms_list_caption), 
								getString(R.string.tab_history_play),
								getString(R.string.tab_favorite_play),
								getString(R.string.menu_settings),
								getString(R.string.menu_clear) };

		View menuClose = findViewById(R.id.left_drawer_menu_close);
		ViewHelper.setViewImageResId((ImageView)menuClose.findViewById(R.id.sliding_menu_icon), R.drawable.exit);
		ViewHelper.setViewText(menuClose.findViewById(R.id.sliding_menu_title), getString(R.string.menu_leave));
		((TextView)menuClose.findViewById(R.id.sliding_menu_title)).setTextColor(getResources().getColor(R.color.gray_white));
		menuClose.setOnClickListener(mOnMenuCloseClickListener);

		// drawer body set
		mDrawerToggle = new ActionBarDrawerToggle(
							this, 							/* host Activity */
							mDrawerMain, 					/* DrawerLayout */
							R.drawable.menu,				/* nav drawer image to replace 'Up' caret */
							R.string.app_name,				/* "open drawer" description */
							R.string.app_name				/* "close drawer" description */) {

			/* called when a drawer has settled in a completely closed state */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			/* called when a drawer has settled in a completely open state */
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
			
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
			}
		};

		mDrawerToggle.syncState();
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		mDrawerMain.setDrawerListener(mDrawerToggle);
		getSupportFragmentManager().addOnBackStackChangedListener(mOnBackStackChangeListener);
		
		SlidingMenuListAdapter slidMenuAdapter = new SlidingMenuListAdapter(this, MenuTitles, 
																new int[]{R.drawable.root_server, 
																		  R.drawable.clock, 
																		  R.drawable.favorite_menu,
																		  R.drawable.settings, 
																		  R.drawable.refresh});
		mDrawerMenuList.setAdapter(slidMenuAdapter);
		mDrawerMenuList.setOnItemClickListener(mDrawerMenuListItemClickListener);
	}
	
	private void setDeviceAudioPlaying(boolean isPlaying) {
		mDeviceAudioPlaying = isPlaying;
	}
	
	private boolean isDeviceAudioPlaying() {
		return mDeviceAudioPlaying;
	}
	
	private class DeviceAudioViewHolder {
		View panel;
		TextView playTitle;
		ImageView playIcon;
		ImageView controlPlay;
		View controlPlayContainer;
		
		public DeviceAudioViewHolder(View rootView) {
			panel = rootView;
			playTitle = (TextView) panel.findViewById(R.id.play_title);
			playIcon = (ImageView) panel.findViewById(R.id.play_icon);
			controlPlay = (ImageView) panel.findViewById(R.id.control_play);
			controlPlayContainer = panel.findViewById(R.id.control_play_container);
		}
		
		public boolean isPanelVisible() {
			return View.VISIBLE == panel.getVisibility();
		}
	}
	
	private void handleDeviceAVUpdate(Bundle extras, DeviceAudioViewHolder deviceAudio) {
		int pos = extras.getInt(AudioPlayService.INTENT_AV_POSITION);
		int duration = extras.getInt(AudioPlayService.INTENT_AV_DURATION);
		boolean playing = extras.getBoolean(AudioPlayService.INTENT_AV_PLAYING);
		boolean isDeviceAudioPlaying = (playing && (-1 != pos) && (-1 != duration)) ? true : false;
		setDeviceAudioPlaying(isDeviceAudioPlaying);
		Log.v(TAG, "device av isAudioPlaying:" + playing + ", position:" + pos + ", duration:" + duration);
		if (isDeviceAudioPlaying()) {
			String audioTitle = extras.getString(AudioPlayService.INTENT_CONTENT_TITLE);
			String audioThumbnail = extras.getString(AudioPlayService.INTENT_CONTENT_THUMBNAIL);
			ViewHelper.setViewVisibility(deviceAudio.panel, View.VISIBLE);
			ViewHelper.setViewImageResId(deviceAudio.controlPlay, R.drawable.pause);
			ViewHelper.setViewText(deviceAudio.playTitle, audioTitle);
			ViewHelper.setViewImageResId(deviceAudio.playIcon, R.drawable.music);
			Uri imgUri = CacheManager.instance().getImageCachedUri(audioThumbnail);
			if (null != imgUri) {
				appUtil.loadImageUriFromCache(deviceAudio.playIcon, imgUri, null);
			}
			Log.v(TAG, "playing title" + audioTitle);
		} else {
			ViewHelper.setViewImageResId(deviceAudio.controlPlay, R.drawable.play);
		}
	}
	
	public boolean isDeviceAudioPanelVisible() {
		return mDeviceAudio.isPanelVisible();
	}
	
	public void hideDeviceAudioPanel() {
		ViewHelper.playAnimation(this, mDeviceAudio.panel, R.anim.sink_disappear);
		ViewHelper.setViewVisibility(mDeviceAudio.panel, View.INVISIBLE);
	}
	
	public void showDeviceAudioPanel() {
		ViewHelper.playAnimation(this, mDeviceAudio.panel, R.anim.translate_rise);
		ViewHelper.setViewVisibility(mDeviceAudio.panel, View.VISIBLE);
	}
	
	private void clearDiscoveredDeviceContent() {
		DataManager.instance().cleanDevices();
		UpnpHelper.requestDevicesSearch(this);
	}
	
	// ==================== Private Function finish ====================
	// ==================== Public Function start ====================

	public void switchMenuFunction(int funcID, Bundle args, boolean isPushStack) {
		Log.i(TAG, "switchMenuFunction() " + funcID);

		String toolBarTitle = null;
		Bundle newArgs = null == args ? new Bundle() : args;
		Class<? extends Fragment> fragmentClass = null;
		switch (funcID) {
		case 0:
			toolBarTitle = getString(R.string.title_function_dmr_list);
			fragmentClass = DigitalMediaServerFragment.class;
			break;
		case 1:
			toolBarTitle = getString(R.string.title_function_media_content);
			fragmentClass = MediaContentFragment.class;
			break;
		case 2:
			toolBarTitle = getString(R.string.title_function_render_list);
			fragmentClass = RemoteMediaPlayFragment.class;
			break;
		case 3:
			toolBarTitle = getString(R.string.history_play);
			fragmentClass = HistoryFragment.class;
			break;
		case 4:
			toolBarTitle = getString(R.string.tab_favorite_play);
			fragmentClass = FavoriteFragment.class;
			break;
		default:
			Log.w(TAG, "Can Not recognize functionID:" + funcID);
			return;
		}
		setMenuFunctionIndex(funcID);
		setToolbarTitle(toolBarTitle);
		newArgs.putString("extra_given_title", toolBarTitle);
		newArgs.putInt("extra_given_menu_function", funcID);
		changeFragment(fragmentClass, newArgs, isPushStack);
	}
	
	public boolean onBackPressedAction() {
		((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
		boolean isActed = false;
		Fragment fragment = getVisibleFragment();
		if (fragment instanceof DigitalMediaServerFragment) {
			isActed = ((DigitalMediaServerFragment)fragment).onBackPressedAction();
		} else if (fragment instanceof MediaContentFragment) {
			isActed = ((MediaContentFragment)fragment).onBackPressedAction();
		} else if (fragment instanceof RemoteMediaPlayFragment) {
			isActed = ((RemoteMediaPlayFragment)fragment).onBackPressedAction();
		}
		return isActed;
	}
	
	private final BroadcastReceiver DataProgressReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (null == intent || !intent.hasExtra("RequestID")) {
				Log.i(TAG, " Invalid Intent coming, skip");
				return;
			}
			Bundle extras = intent.getExtras();
			String requestID = extras.getString("RequestID");
			int broadcastMsg = extras.getInt("Message");
			int broadcastProgressPercent = extras.getInt("ProgressPercentage");
			int recordsRetrieved = extras.getInt("RecordsRetrieved", 0);

			Log.i(TAG, " message: " + broadcastMsg);
			
			Fragment fragment = getVisibleFragment();
			if (null == fragment) {
				boolean fragmentAppreciated = false;
				switch (broadcastMsg) {
					// Wifi state changes and device audio updates need no fragment
					case 8:
					case 9:
					case 30:
					case 31:
					case 35:
						fragmentAppreciated = true;
						break;
				}
				if (!fragmentAppreciated) {
					Log.w(TAG, "No Fragment embedded for handling message, abort");
					return;
				}
			}
			switch (broadcastMsg) {
			case 0: {
				int pos;
				try {
					pos = Integer.parseInt(requestID);
				} catch (NumberFormatException e) {
					Log.w(TAG, "Invalid position id, skip");
					break;
				}
				String thumbnailUrl = extras.getString("ItemUUID");
				if (fragment instanceof MediaContentFragment
						|| fragment instanceof DigitalMediaServerFragment
						|| fragment instanceof RemoteMediaPlayFragment) {
					AllPlayAppFragment appearFragment = (AllPlayAppFragment)fragment;
					appearFragment.onDataUpdated(3, pos, Uri.parse(thumbnailUrl), TAG);
					appearFragment.onBroadcastReceiveUpdate(intent);
				}
				break;
			}
			case 2:
			case 3:
				if (fragment instanceof AllPlayAppFragment) {
					((AllPlayAppFragment) fragment).onDataUpdated(2, 0, null, TAG);
					AllPlayAppFragment appearFragment = (AllPlayAppFragment)fragment;
					appearFragment.onBroadcastReceiveUpdate(intent);
				}
				break;
			case 8:
				appUtil.toastMessageLong(getApplicationContext(), getResources().getString(R.string.warning_lost_wifi_access));
				ViewHelper.setViewText(mWifiStatusInfo, getResources().getString(R.string.wait_wifi_signal));
				ViewHelper.setViewVisibility(mWifiStatusInfo, View.VISIBLE);
				launchDiagnoseIfNeed(false);
				break;
			case 9: {
				UpnpHelper.requestDevicesSearch(getApplicationContext());	// Refresh SSDP
				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				if (wifiManager.isWifiEnabled()) {
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					ViewHelper.setViewText(mWifiStatusInfo, wifiInfo.getSSID());
					ViewHelper.setViewVisibility(mWifiStatusInfo, View.VISIBLE);
				}
				launchDiagnoseIfNeed(false);
				break;
			}
			case 10: {
				ViewHelper.setViewVisibility(mSignalReceiveIndicator, View.VISIBLE);
				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				if (wifiManager.isWifiEnabled()) {
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					ViewHelper.setViewText(mWifiStatusInfo, wifiInfo.getSSID());
				} 
				if (fragment instanceof AllPlayAppFragment) {
					((AllPlayAppFragment)fragment).onDataUpdated(7, 0, null, TAG);
				} 
				break;
			}
			case 11: {
				ViewHelper.setViewVisibility(mSignalReceiveIndicator, View.GONE);
				ViewHelper.setViewVisibility(mWifiStatusInfo, View.GONE);

				String type = extras.getString("RequestContentType");
				if (type.contains("MediaServer")) {
					if (fragment instanceof DigitalMediaServerFragment) {
						((DigitalMediaServerFragment)fragment).onDataUpdated(4, 0, null, TAG);
					}
					SysUtil.toastMessageShort(getApplicationContext(), getString(R.string.message_server_found));
				} else if (type.contains("MediaRenderer")) {
					if (fragment instanceof AllPlayAppFragment) {
						AllPlayAppFragment appearFragment = (AllPlayAppFragment)fragment;
						appearFragment.onBroadcastReceiveUpdate(intent);
					}
					launchDiagnoseIfNeed(true);
				}
				
				Log.d(TAG, " Device Found, type: " + type);
				break;
			}
			case 12:
			case 21:
			case 22:
			case 23:
			case 24:
				if (fragment instanceof AllPlayAppFragment) {
					AllPlayAppFragment appearFragment = (AllPlayAppFragment)fragment;
					appearFragment.onBroadcastReceiveUpdate(intent);
				}
				break;
			case 13:
				if (!UpnpHelper.getLatestRequestID().equalsIgnoreCase(requestID)) {
					Log.d(TAG, requestID + " request has expired, skip");
					return;
				} 
				if (100 >= broadcastProgressPercent) {
					if (fragment instanceof MediaContentFragment) {
						AllPlayAppFragment appearFragment = (AllPlayAppFragment)fragment;
						appearFragment.onBroadcastReceiveUpdate(intent);
					}
				}
				break;
			case 14:
				if (!UpnpHelper.getLatestRequestID().equalsIgnoreCase(requestID)) {
					Log.d(TAG, requestID + " request has expired, skip");
					return;
				}
				if (fragment instanceof MediaContentFragment) {
					MediaContentFragment mediaContentFragment = (MediaContentFragment)fragment;
					mediaContentFragment.onBroadcastReceiveUpdate(intent);
				}
				break;
			case 15:
			case 16:
				if (fragment instanceof MediaContentFragment) {
					((MediaContentFragment) fragment).onDataUpdated(20, 0, null, TAG);
					MediaContentFragment mediaContentFragment = (MediaContentFragment) fragment;
					mediaContentFragment.onBroadcastReceiveUpdate(intent);
				}
				break;
			case 30:
			case 31:
				handleDeviceAVUpdate(extras, mDeviceAudio);
				break;
			case 35:
				setDeviceAudioPlaying(false);
				mDeviceAudio.controlPlay.setImageResource(R.drawable.play);
				break;
			default:
				break;
			}
		}
	};

	// ==================== Public Function finish ====================
}
