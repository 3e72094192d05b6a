/*
 * Hosts one RemoteMediaPlayFragment that plays media shared into the app, handing each share
 * intent to SharingMediaSender and showing what the media server sends back. init sets up data and
 * caches and checks that the media-server package is installed and running. It then handles the
 * launching intent at once, or parks it in a DelayTask until a just-started server has had time to
 * come up. Results come back through three listeners: the share listener stores the returned Item
 * and refreshes the fragment, the state receiver forwards selected status messages, and the
 * network observer reacts to Wi-Fi and image-load events. Receivers are registered in onStart and
 * released in onStop, and onDestroy clears the data and caches tied to this activity's TAG.
 */
package mk.app.service.upnp.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import mk.app.service.pic.DelayTask;
import mk.app.service.upnp.AnalysisHelper;
import mk.app.service.upnp.R;
import mk.app.service.upnp.adapter.ContentValueAdapter;
import mk.app.service.upnp.conn.DlnaService;
import mk.app.service.upnp.conn.INetworkMediaAccessObserver;
import mk.app.service.upnp.conn.NetworkMediaAccessBroadcastReceiver;
import mk.app.service.upnp.conn.SharingMediaSender;
import mk.app.service.upnp.data.DataManager;
import mk.app.service.upnp.data.Item;
import mk.app.service.upnp.fragment.RemoteMediaPlayFragment;
import mk.app.service.upnp.util.MediaHelper;
import mk.app.service.upnp.util.UpnpHelper;
import mk.app.service.upnp.util.appUtil;
import mk.app.service.util.CacheManager;
import mk.app.service.util.SysUtil;
import mk.app.service.util.Util;
import mk.app.service.util.ViewHelper;

/**
 * DLNA 공유받은 Media를 재생하는 기능만 수행하는 Activity
 */
public class DirectlyRemotePlayActivity extends AllPlayAppActivity {
    public static final String TAG = DirectlyRemotePlayActivity.class.getSimpleName();
    /**
     * Broadcast action sent by launchMediaServer, with VALUE_SHARE_CONTENTS set to true, asking
     * the media-server package to start sharing.
     */
    public static final String ACTION_SHARE_CONTENTS = "mk.app.service.DLNAInterface.SET_SHARE_CONTENTS";
    public static final String VALUE_SHARE_CONTENTS = "mk.app.service.DLNAInterface.VALUE_SHARE_CONTENTS";
    /**
     * Service class name that isMediaServerRunning looks for; it belongs to the separate package
     * whose presence init checks first.
     */
    private final String PACKAGE_WIFI_MEDIA_SHARE_SERVICE = "mk.app.service.dlna.services.DLNAService";
    /**
     * Delay given to the DelayTask that replays the launching intent, so a freshly started media
     * server gets time to come up before the share is sent.
     */
    private final int WAIT_MEDIA_SERVER_GET_READY = 3500;
    /**
     * Job id registered with the DelayTask in init and matched in doJob; the two must stay equal
     * or the deferred intent is never handled.
     */
    private final int JOB_HANDLE_INTENT = 8;
    private String mMediaRenderDevice = null;
    /**
     * Uuid of the media server that answered the latest share; set in onShareResponded and sent to
     * the fragment, still null when onCreate builds the fragment arguments.
     */
    private String mSourceDevice = null;
    private SharingMediaSender mSharingMediaSender;
    private ProgressBar mPreparingIndicator;
    private TextView mWifiStatusInfo;
    private DelayTask mPendingIntentHandler;
    /**
     * Launching intent kept for doJob; cleared after use so a repeated job run cannot share the
     * same media twice.
     */
    private Intent mPendingIntent = null;
    private NetworkMediaAccessBroadcastReceiver mNetworkMediaReceiver;

    /**
     * Observer handed to NetworkMediaAccessBroadcastReceiver in init; thumbnail and render-icon
     * events become onDataUpdated calls on the visible fragment, Wi-Fi events refresh device
     * search and the status label.
     */
    private INetworkMediaAccessObserver mNetworkMediaObserver = new INetworkMediaAccessObserver() {

        @Override
        public void onImageThumbnailLoaded(String requestID, String localUri) {
            // requestID is parsed with Integer.valueOf, so it must be a decimal integer string;
            // localUri is turned into a Uri for the fragment.
            Fragment visibleFragment = getVisibleFragment();
            if (visibleFragment != null)
                ((RemoteMediaPlayFragment) visibleFragment).onDataUpdated(3,
                        Integer.valueOf(requestID), Uri.parse(localUri), DirectlyRemotePlayActivity.TAG);
        }

        @Override
        public void onImageLargeLoaded(String requestID, String localUri) {
        }

        @Override
        public void onDeviceIconLoaded() {
        }

        @Override
        public void onRenderIconLoaded() {
            Fragment visibleFragment = getVisibleFragment();
            if (visibleFragment != null)
                ((RemoteMediaPlayFragment) visibleFragment).onDataUpdated(2,
                        0, null, DirectlyRemotePlayActivity.TAG);
        }

        @Override
        public void onSSDPPacketReceive() {
            // NOP

        }

        // When Wi-Fi comes back, devices are searched again, the SSID label is refreshed and a
        // diagnosis is launched if needed.
        @Override
        public void onWiFiConnected() {
            UpnpHelper.requestDevicesSearch(getApplicationContext());
            setWiFiStatusInfo();
            launchDiagnoseIfNeed(false);
        }

        @Override
        public void onWiFiDisconnected() {
            appUtil.toastMessageLong(DirectlyRemotePlayActivity.this, getResources().getString(R.string.warning_lost_wifi_access));
        }
    };

    /**
     * Filters status broadcasts before they reach the fragment: intents without a RequestID extra
     * are dropped, and only the six listed message codes are forwarded.
     */
    private final BroadcastReceiver mStateMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !intent.hasExtra("RequestID")) {
                Log.d(TAG, " Invalid Intent, skip");
                return;
            }

            // A missing Message extra reads as 0 from the Bundle and falls to the default branch,
            // so such intents are ignored.
            int message = intent.getExtras().getInt("Message");
            Log.i(TAG, "message:" + message);
            Fragment visibleFragment = getVisibleFragment();
            if (visibleFragment != null && visibleFragment instanceof RemoteMediaPlayFragment) {
                switch (message) {
                    case 11:
                    case 12:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                        ((RemoteMediaPlayFragment) visibleFragment).onBroadcastReceiveUpdate(intent);
                        break;
                    default:
                        break;
                }
            } else {
                Log.w(TAG, "Abnormal, Not matched fragment class :" + RemoteMediaPlayFragment.class.getSimpleName());
            }
        }
    };

    private SharingMediaSender.ShareActionListener mDLNAMediaShareActionListener = new SharingMediaSender.ShareActionListener() {

        // The progress indicator is hidden before the null check, so it disappears even when the
        // server answers with nothing.
        @Override
        public void onShareResponded(String mediaSourceUuid, String type, Object response) {
            Log.v(TAG, "onShareResponded() DMS:" + mediaSourceUuid + ", mediaType:" + type);
            mPreparingIndicator.setVisibility(View.INVISIBLE);
            if (response == null) {
                Log.w(TAG, "response is null");
                return;
            }
            // The response is cast to Item, so this listener expects Item objects only; the
            // description is set to TAG, the same value onCreate and onDestroy use as search
            // criteria.
            Item item = (Item) response;
            item.setDescription(TAG);
            addSharingItemToDB(item, mediaSourceUuid, type);
            // Recorded so the fragment update below carries the uuid of the server that answered.
            mSourceDevice = mediaSourceUuid;
            Fragment visibleFragment = getVisibleFragment();
            if (visibleFragment != null && visibleFragment instanceof RemoteMediaPlayFragment)
                ((RemoteMediaPlayFragment) visibleFragment).onDataUpdated(1, 0, null, mSourceDevice);
            Log.v(TAG, "onShareResponded() item.url:" + item.getUrl());
        }

    };

    /**
     * The fragment arguments use TAG as search criteria, matching the cleanup in onDestroy; the
     * server and render fields are still null here, and the source arrives later through
     * onShareResponded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate()");
        setContentView(R.layout.directly_remote_play_activity);
        super.onCreate(savedInstanceState);

        Bundle param = new Bundle();
        param.putString("extra_media_server", mSourceDevice);
        param.putString("extra_media_render", mMediaRenderDevice);
        param.putInt("extra_item_position", 0);
        param.putString("extra_search_criteria", TAG);
        param.putInt("extra_play_source", 4);
        switchMenuFunction(2, param, false);
        AnalysisHelper.logEventUseFunction(getApplicationContext(), TAG);
    }

    /**
     * Depends on init having created mSharingMediaSender and mNetworkMediaReceiver. Receivers
     * registered here are released in onStop, and any waiting DelayTask is asked to run through
     * executeLatter.
     */
    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();
        IntentFilter intentFilter = new IntentFilter("mk.app.service.DLNAInterface.NOTIFY_GET_URL");
        registerReceiver(mSharingMediaSender.getDLNAServerBroadcastReceiver(), intentFilter);
        intentFilter = new IntentFilter("android.intent.action.VIEW");
        // The state receiver and the network receiver share one VIEW-action filter, so both get
        // every matching broadcast.
        Util.registerPrivateReceiver(this, mStateMessageReceiver, intentFilter);
        Util.registerPrivateReceiver(this, mNetworkMediaReceiver, intentFilter);
        appUtil.setupWiFi(getApplicationContext(), true);
        if (mPendingIntentHandler != null)
            mPendingIntentHandler.executeLatter();
        showAdsOrOptions();
    }

    /**
     * Unregisters the three receivers from onStart; the two methods must stay paired, since
     * unregisterReceiver throws for a receiver that is not registered.
     */
    @Override
    public void onStop() {
        Log.i(TAG, "onStop()");
        super.onStop();
        unregisterReceiver(mSharingMediaSender.getDLNAServerBroadcastReceiver());
        unregisterReceiver(mStateMessageReceiver);
        unregisterReceiver(mNetworkMediaReceiver);
    }

    /**
     * Releases session state: items searched under TAG, the bitmap memory cache created in init,
     * both loaders, and any DelayTask still waiting.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();
        MediaHelper.remoteAgentEnd(this);
        DataManager.instance().cleanSearchedItemDataByCriteria(TAG);
        CacheManager.instance().cleanBitmapMemoryCache();
        getImageLoadManager().terminate();
        getMediaDownloader().terminate();
        if (mPendingIntentHandler != null)
            mPendingIntentHandler.terminate();
    }

    /**
     * Order matters: data and cache managers come first, then the media-server package check. If
     * the server is installed but not running it is asked to start and intent handling is
     * deferred; otherwise the intent is handled now. A missing package shows a dialog, but the
     * rest of setup still runs.
     */
    @Override
    public void init(Intent intent) {
        appUtil.Init(getApplicationContext());
        DataManager.instance().initialize(getApplicationContext());
        // setup cache
        CacheManager.instance().setCacheLocation();
        CacheManager.instance().createBitmapMemoryCache(getApplicationContext());
        boolean isMediaServerInstalled = true;
        boolean needHandleIntentLater = false;
        if (!appUtil.isPackageExists(this, "mk.app.service.dlna.services")) {
            askMediaServerInstall();
            isMediaServerInstalled = false;
        }
        appUtil.setupWiFi(getApplicationContext(), true);
        launchDiagnoseIfNeed(false);
        if (isMediaServerInstalled && !isMediaServerRunning()) {
            launchMediaServer();
            needHandleIntentLater = true;
        }
        boolean isDlnaServiceRunning = isDLNAServiceRunning();
        // With DlnaService not running, all stored devices are marked offline before the new
        // device search is requested.
        if (!isDlnaServiceRunning) {
            DataManager.instance().setAllDeviceOffline();
        }
        UpnpHelper.requestDevicesSearch(getApplicationContext());
        mSharingMediaSender = new SharingMediaSender(getApplicationContext());
        mSharingMediaSender.setShareActionListener(mDLNAMediaShareActionListener);
        mNetworkMediaReceiver = new NetworkMediaAccessBroadcastReceiver(mNetworkMediaObserver);

        if (needHandleIntentLater) { // proper time to handle intent is after the media server is launched
            Log.i(TAG, "newly launch Media Server, handle Intent latter ");
            // getIntent is captured now so doJob can pass it to handleIntent after the wait.
            mPendingIntent = getIntent();
            mPendingIntentHandler = new DelayTask(this, WAIT_MEDIA_SERVER_GET_READY);
            mPendingIntentHandler.setTaskName("Handle Intent", JOB_HANDLE_INTENT);
            mPendingIntentHandler.start();

        } else
            handleIntent(getIntent());
    }

    @Override
    public void setController() {
        // NOP
    }

    @Override
    public void setupViews() {
        mContainer = (FrameLayout) findViewById(R.id.fragment_container);
        mWifiStatusInfo = (TextView) findViewById(R.id.wifi_status_info);
        mPreparingIndicator = (ProgressBar) findViewById(R.id.preparing_indicator);
        mPreparingIndicator.setVisibility(View.VISIBLE);
        setWiFiStatusInfo();
    }

    /**
     * func is only logged; every call installs RemoteMediaPlayFragment with the fixed title, which
     * is also passed to it as extra_given_title. A null param is replaced by an empty Bundle.
     */
    private void switchMenuFunction(int func, Bundle param, boolean addToBackStack) {
        Log.i(TAG, "switchMenuFunction() " + func);
        if (param == null)
            param = new Bundle();
        String mGivenTitle;
        Class<? extends Fragment> fragmentClass = RemoteMediaPlayFragment.class;
        mGivenTitle = getString(R.string.title_function_directly_remote_play);

        setToolbarTitle(mGivenTitle);
        param.putString("extra_given_title", mGivenTitle);
        changeFragment(fragmentClass, param, addToBackStack);
    }

    /**
     * Starts the media server indirectly by broadcasting the share request, then shows a short
     * toast; it always returns true.
     */
    private boolean launchMediaServer() {
        Intent askShare = new Intent(ACTION_SHARE_CONTENTS);
        askShare.putExtra(VALUE_SHARE_CONTENTS, true);
        sendBroadcast(askShare);
        appUtil.toastMessageShort(getApplicationContext(), getResources().getString(R.string.message_init_media_server));
        Log.i(TAG, "Send Share Request " + ACTION_SHARE_CONTENTS);
        return true;
    }

    /**
     * Shown when the media-server package is absent. Both buttons close this activity, the OK
     * button only after the store page opens; if that launch throws, the activity stays open.
     */
    private void askMediaServerInstall() {
        Log.w(TAG, "mk.app.service.dlna.services is not installed");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.message_need_install_share);
        builder.setTitle(R.string.title_need_install_share);
        builder.setIcon(R.drawable.remote_play);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=mk.app.service.dlna.services")));
                    DirectlyRemotePlayActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DirectlyRemotePlayActivity.this.finish(); // finish current activity
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows the current SSID only when Wi-Fi is enabled; otherwise the label is left as it was.
     */
    private void setWiFiStatusInfo() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ViewHelper.setViewText(mWifiStatusInfo, wifiInfo.getSSID());
            ViewHelper.setViewVisibility(mWifiStatusInfo, View.VISIBLE);
        }
    }

    private boolean isDLNAServiceRunning() {
        return SysUtil.isServiceRunning(getApplicationContext(), DlnaService.class.getName());
    }

    private boolean isMediaServerRunning() {
        return SysUtil.isServiceRunning(getApplicationContext(), PACKAGE_WIFI_MEDIA_SHARE_SERVICE);
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();
        String data = intent.getDataString();
        Log.d(TAG, "action:" + action + ", type:" + type +
                ", data:" + data);
        if (type == null) {
            Log.w(TAG, "no type, end activity");
            finish();
        } else if (Intent.ACTION_SEND.equals(action)) {
            if (type.startsWith("image")) {
                mSharingMediaSender.handleSendImage(intent);
            } else if (type.startsWith("video")) {
                mSharingMediaSender.handleSendVideo(intent);
            } else if (type.startsWith("audio")) {
                mSharingMediaSender.handleSendAudio(intent);
            } else {
                Log.w(TAG, "ACTION_SEND with no handling type");
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            if (type.startsWith("image")) {
                mSharingMediaSender.handleSendMultipleImages(intent);
            } else if (type.startsWith("video")) {
                mSharingMediaSender.handleSendMultipleVideos(intent);
            } else if (type.startsWith("audio")) {
                mSharingMediaSender.handleSendMultipleAudios(intent);
            } else if (type.startsWith("*/*")) {
                mSharingMediaSender.handleSendMultipleAllType(intent);
            } else {
                Log.w(TAG, "ACTION_SEND_MULTIPLE with no handling type");
            }
        } else {
            Log.w(TAG, "Not valid action type, we should end activity");
        }
    }

    /**
     * Runs the deferred share once: the pending intent is handled and cleared, then the DelayTask
     * is terminated so the job does not repeat.
     */
    @Override
    public void doJob(int jobId) {
        Log.d(TAG, "doJob() for " + jobId);
        switch (jobId) {
            case JOB_HANDLE_INTENT:
                if (mPendingIntent != null) {
                    handleIntent(mPendingIntent);
                    mPendingIntent = null;
                }
                if (mPendingIntentHandler != null)
                    mPendingIntentHandler.terminate();
                break;
            default:
                break;
        }
    }

    /**
     * Only logs; images for this screen reach the fragment through the observer callbacks instead.
     */
    @Override
    public void setBitmap(ImageView imgV, Bitmap bmp, int pos, int layout_id) {
        Log.d(TAG, pos + " pos to set for " + layout_id);

    }

    /**
     * Converts the shared item to ContentValues under the answering server's uuid and hands it to
     * DataManager with the item's id and parent id.
     */
    private void addSharingItemToDB(Item item, String deviceUuid, String mediaType) {
        ContentValues ItemValue = ContentValueAdapter.getItemValue(item, deviceUuid, mediaType);
        DataManager.instance().replaceOrInsertItemData(ItemValue, deviceUuid, item.getId(), item.getParentid());
    }

    @Override
    public void onScrollDirection(Fragment fragment, View targetView, int scrollDir) {
        // NOP not use
    }
}
