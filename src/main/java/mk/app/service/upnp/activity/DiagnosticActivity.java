/*
 * Checks the device's network environment and shows the result as a four-row checklist with a
 * summary message. The static diagnose method fills shared static flags and a bitmask from WiFi
 * state, DataManager's online renderer and server cursors, and whether the MediaShare package is
 * installed. setupUI then builds the list from those flags, so diagnose must run first, both in
 * onCreate and whenever a state broadcast triggers a refresh. Tapping a row leads to WiFi
 * settings, a device search, the tutorial, or the MediaShare app or its store page. Receivers are
 * registered in onStart and unregistered in onStop.
 */
package mk.app.service.upnp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mk.app.service.pic.WifiStateReceiver;
import mk.app.service.upnp.R;
import mk.app.service.upnp.data.DataManager;
import mk.app.service.upnp.util.UpnpHelper;
import mk.app.service.upnp.util.appUtil;
import mk.app.service.util.Util;
import mk.app.service.util.ViewHelper;

/**
 * The diagnostic activity assist diagnosing WiFi connection and UPNP network environment.
 * 
 * <p>
 * The diagnostic result will be saved in the mDiagnosticState variable as a bit mask.
 * 
 */

public class DiagnosticActivity extends Activity {
    private static final String TAG = DiagnosticActivity.class.getSimpleName();

    /**
     * Each mask sits in its own hex digit, so the logged state reads directly: WiFi, media server
     * and MediaShare together give 0x1101, printed as "1101".
     */
    public static final int MASK_MEDIASERVER = 1 << 0;
    public static final int MASK_REMOTEPLAYER = 1 << 4;
    public static final int MASK_MEDIASHARE = 1 << 8;
    public static final int MASK_WIFI = 1 << 12;

    // Package of the MediaShare service application
    private static final String MEDIA_SHARE_PACKAGE = "mk.app.service.dlna.services";

    /**
     * These flags are static, so every instance shares them; diagnose writes them and
     * createItemData and the click listener read them.
     */
    private static boolean mWifiConnected = false;
    private static boolean mRemotePlayerFound = false;
    private static boolean mMediaServerFound = false;
    private static boolean mMediaShareFound = false;

    // MediaShare Bit | MediaRenderer Bit | MediaSource Bit | Wifi enabled
    private static int mDiagnosticState = -1;
    /**
     * Summary text chosen by diagnose and shown by setupUI; it stays in step with mDiagnosticState
     * because diagnose sets both on every path.
     */
    private static String mDiagnosticResult = "";

    /**
     * Registered for WiFi network-state changes only while the activity is started.
     */
    private WifiStateReceiver mWifiReceiver = new WifiStateReceiver();

    /**
     * Row positions follow the order built in createItemData: 0 WiFi, 1 media server, 2 remote
     * player, 3 MediaShare. Every tap first vibrates for 30 ms.
     */
    private AdapterView.OnItemClickListener mOnCheckItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vib.vibrate(30);

            switch (position) {
                case 0:
                    // A tap on a connected WiFi row does nothing beyond the vibration.
                    if (!mWifiConnected) {
                        // Jump to Wifi Connection Settings UI
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                        finish();
                    }
                    break;
                case 1:
                    // Unlike the other rows, this one keeps the activity open after asking for a
                    // new device search and showing a toast.
                    if (!mMediaServerFound) {
                        // Jump to MediaServer Search
                        UpnpHelper.requestDevicesSearch(DiagnosticActivity.this);
                        appUtil.toastMessageLong(getApplicationContext(),
                                getResources().getString(R.string.description_diagnostic_result_wifi_only));
                    }
                    break;
                case 2:
                    // Jump to replay tutorial
                    if (!mRemotePlayerFound) {
                        appUtil.toastMessageLong(getApplicationContext(),
                                getResources().getString(R.string.warning_no_render_found));
                    }
                    // The tutorial opens whether or not a renderer was found; the warning toast is
                    // only extra. The extra asks it to start at page 3.
                    Intent intentTutorial = new Intent(getApplicationContext(), UsageTourActivity.class);
                    intentTutorial.putExtra("key_start_page", 3);
                    intentTutorial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intentTutorial);
                    finish();
                    break;
                case 3:
                    // Jump to MediaShare Controlling Settings
                    if (!appUtil.isPackageExists(DiagnosticActivity.this, MEDIA_SHARE_PACKAGE)) {
                        Log.i(TAG, MEDIA_SHARE_PACKAGE + " is not installed");
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                    + MEDIA_SHARE_PACKAGE)));
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Intent intentMainActivity = getPackageManager().getLaunchIntentForPackage(
                                MEDIA_SHARE_PACKAGE);
                        startActivity(intentMainActivity);
                        finish();
                    }
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.environment_diagnostic);
        // Must come before setupUI, since createItemData and the summary message read the flags
        // and text that diagnose sets.
        diagnose(getApplicationContext());
        setupUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Update UI by represent Network Connection Status
        IntentFilter updateFilter = new IntentFilter(Intent.ACTION_VIEW);
        // State messages arrive as ACTION_VIEW intents and are handled by StateMessageReciever.
        Util.registerPrivateReceiver(this, StateMessageReciever, updateFilter);
        // Register message receiver when Wifi connection changed
        IntentFilter wifiFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mWifiReceiver, wifiFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both receivers are unregistered here, pairing with the registrations in onStart.
        unregisterReceiver(StateMessageReciever);
        unregisterReceiver(mWifiReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mark whether prompt message auto appeared next time
        CheckBox chkBox = (CheckBox) findViewById(R.id.chkDiagnoseSwitch);
        // The preference stores the opposite of the checkbox, so a checked box saves false.
        appUtil.setPrefBoolean("pref_diagnose", !chkBox.isChecked(), (Context) getApplicationContext());
    }

    /**
     * Returns the bitmask, which is also kept in mDiagnosticState. WiFi counts as connected only
     * if it is enabled, reports a non-null SSID and has a non-zero IP address. A device type
     * counts as found when DataManager returns a non-null cursor, whatever its row count.
     */
    public static int diagnose(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        // Check Wifi Connection State
        mWifiConnected = wifiManager.isWifiEnabled();
        // The non-short-circuit & evaluates each check even after one fails, and the flag stays
        // true only if all three pass.
        mWifiConnected = mWifiConnected & (null != wifiInfo.getSSID());
        mWifiConnected = mWifiConnected & (0 != wifiInfo.getIpAddress());

        // Check Remote Player availability
        mRemotePlayerFound = null != DataManager.instance().fetchMediaRenderCursorForOnLine();

        // Check Media Source availability
        mMediaServerFound = null != DataManager.instance().fetchDMSDeviceCursorForOnLine();

        // Check MediaShare Service
        mMediaShareFound = appUtil.isPackageExists(context, MEDIA_SHARE_PACKAGE);

        // The resources are taken from the given context, because this static method has no
        // activity of its own.
        Resources resc = context.getResources();
        // Display overall result
        if (!mWifiConnected) {
            // With no WiFi the state is 0 and the other bits are left out, but their flags were
            // still computed, so the list rows show their own online/offline status.
            mDiagnosticState = 0;
            mDiagnosticResult = resc.getString(R.string.description_diagnostic_result_wifi_need);
        } else {
            // The state is built by ORing onto MASK_WIFI. For example, a server found, no renderer
            // and MediaShare installed give 0x1000|0x1|0x100 = 0x1101, which matches the
            // dms_available case below.
            mDiagnosticState = MASK_WIFI;
            mDiagnosticState |= mMediaServerFound ? MASK_MEDIASERVER : 0;
            mDiagnosticState |= mRemotePlayerFound ? MASK_REMOTEPLAYER : 0;
            mDiagnosticState |= mMediaShareFound ? MASK_MEDIASHARE : 0;
            Log.d(TAG, String.format("state: %04x", mDiagnosticState));

            // All eight combinations with WiFi set are listed. MediaShare changes the message only
            // when a renderer is found and no server is found; with a server present it is folded
            // into the server messages.
            switch (mDiagnosticState) {
                case (MASK_WIFI | MASK_MEDIASERVER):
                case (MASK_WIFI | MASK_MEDIASERVER | MASK_MEDIASHARE):
                    mDiagnosticResult = resc.getString(R.string.description_diagnostic_result_wifi_dms_available);
                    break;
                case (MASK_WIFI | MASK_REMOTEPLAYER):
                    mDiagnosticResult = resc.getString(R.string.description_diagnostic_result_wifi_dmr_available);
                    break;
                case (MASK_WIFI | MASK_REMOTEPLAYER | MASK_MEDIASERVER):
                case (MASK_WIFI | MASK_REMOTEPLAYER | MASK_MEDIASERVER | MASK_MEDIASHARE):
                    mDiagnosticResult = resc.getString(R.string.description_diagnostic_result_wifi_dms_dmr_available);
                    break;
                // Renderer plus MediaShare without a server gets its own MediaShare message
                // instead of the renderer-only one.
                case (MASK_WIFI | MASK_REMOTEPLAYER | MASK_MEDIASHARE):
                    mDiagnosticResult = resc.getString(R.string.description_diagnostic_result_wifi_mediashare);
                    break;
                case (MASK_WIFI):
                case (MASK_WIFI | MASK_MEDIASHARE):
                default:
                    mDiagnosticResult = resc.getString(R.string.description_diagnostic_result_wifi_only);
            }
        }
        // A return of 0 means no WiFi; any non-zero value has the 0x1000 bit set.
        return mDiagnosticState;
    }

    /**
     * Builds a new adapter on each call, so a refresh from the receiver replaces the whole list
     * with current flag values.
     */
    private void setupUI() {
        final ListView Checklist = (ListView) findViewById(R.id.diagnostic_list);
        List<? extends Map<String, Object>> item = createItemData();
        // The order of the from keys and the view ids matters: CheckItemAdapter binds them by
        // index 0 to 3 as indicator, icon, name and description.
        SimpleAdapter adapter = new CheckItemAdapter(getApplicationContext(), item, R.layout.diagnostic_item,
                new String[] { KEY_ITEM_INDICATOR, KEY_ITEM_ICON, KEY_ITEM_NAME, KEY_ITEM_DESCRIPTION }, new int[] {
                        R.id.diagnostic_item_indicator, R.id.diagnostic_item_icon, R.id.diagnostic_item_name,
                        R.id.diagnostic_item_description });

        Checklist.setAdapter(adapter);
        Checklist.setOnItemClickListener(mOnCheckItemClickListener);
        // The summary text is set and its rise animation replays on every call, including each
        // refresh.
        Checklist.invalidate();

        // Display overall result
        Log.i(TAG, mDiagnosticResult);
        ViewHelper.setViewText(findViewById(R.id.diagnostic_message), mDiagnosticResult);
        // Enable the animation
        ViewHelper.playAnimation(DiagnosticActivity.this, findViewById(R.id.diagnostic_message), R.anim.translate_rise);
    }

    // Created a data of item list in order of WiFi, DMS, DMR and MediaShare
    private ArrayList createItemData() {
        // Each row map holds two Drawables and two Strings under the shared keys; only the
        // indicator depends on a diagnose flag.
        ArrayList<Map<String, Object>> diagnosticItems = new ArrayList<Map<String, Object>>();
        Resources resc = getResources();

        // item Wifi is enabled
        Map<String, Object> wifiState = new HashMap<String, Object>();
        wifiState.put(KEY_ITEM_INDICATOR, resc.getDrawable(mWifiConnected ? R.drawable.online : R.drawable.offline));
        wifiState.put(KEY_ITEM_ICON, resc.getDrawable(R.drawable.wifi_filled));
        wifiState.put(KEY_ITEM_NAME, resc.getString(R.string.caption_wifi_connection));
        wifiState.put(KEY_ITEM_DESCRIPTION, resc.getString(R.string.description_wifi_connection));
        diagnosticItems.add(wifiState);

        // item has a mediaServer detected
        Map<String, Object> dmsState = new HashMap<String, Object>();
        dmsState.put(KEY_ITEM_INDICATOR,
                resc.getDrawable(mMediaServerFound ? R.drawable.online : R.drawable.offline));
        dmsState.put(KEY_ITEM_ICON, resc.getDrawable(R.drawable.root_server));
        dmsState.put(KEY_ITEM_NAME, resc.getString(R.string.dms_list_caption));
        dmsState.put(KEY_ITEM_DESCRIPTION, resc.getString(R.string.description_media_source));
        diagnosticItems.add(dmsState);

        // item has a renderer detected
        Map<String, Object> dmrState = new HashMap<String, Object>();
        dmrState.put(KEY_ITEM_INDICATOR, resc.getDrawable(
                mRemotePlayerFound ? R.drawable.online : R.drawable.offline));
        dmrState.put(KEY_ITEM_ICON, resc.getDrawable(R.drawable.remote_play));
        dmrState.put(KEY_ITEM_NAME, resc.getString(R.string.dmr_list_caption));
        dmrState.put(KEY_ITEM_DESCRIPTION, resc.getString(R.string.description_remote_player));
        diagnosticItems.add(dmrState);

        // item has the MediaShare service installed
        Map<String, Object> recordingState = new HashMap<String, Object>();
        recordingState.put(KEY_ITEM_INDICATOR, resc.getDrawable(
                mMediaShareFound ? R.drawable.online : R.drawable.offline));
        recordingState.put(KEY_ITEM_ICON, resc.getDrawable(R.drawable.media_share_icon));
        // This name is a fixed literal, unlike the other rows, whose names come from string
        // resources.
        recordingState.put(KEY_ITEM_NAME, "WiFi Media Share");
        recordingState.put(KEY_ITEM_DESCRIPTION, resc.getString(R.string.description_media_share));
        diagnosticItems.add(recordingState);

        return diagnosticItems;
    }

    /**
     * A simple adapter which maps the data of the checked group to the Checklist item
     */
    private class CheckItemAdapter extends SimpleAdapter {
        /**
         * The constructor arguments are kept because getView binds each row by hand instead of
         * relying on SimpleAdapter's own binding.
         */
        private int[] mTo;
        private String[] mFrom;
        private int mLayout;
        private List<? extends Map<String, ?>> mData;
        private Context mCtx;

        public CheckItemAdapter(Context context, List<? extends Map<String, ?>> data, int layout, String[] from, int[] to) {
            super(context, data, layout, from, to);
            mTo = to;
            mFrom = from;
            mLayout = layout;
            mData = data;
            // The application context passed by setupUI is what later inflates the rows.
            mCtx = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled convertView is reused; otherwise the row layout is inflated with no
            // parent. The cast to HashMap holds because createItemData builds every row as a
            // HashMap.
            Log.d(TAG, " get View at " + position);

            if (convertView == null) {
                LayoutInflater inflator = LayoutInflater.from(mCtx);
                convertView = inflator.inflate(mLayout, null);
            }
            // Bind a data
            HashMap<String, Object> item = (HashMap<String, Object>) mData.get(position);
            // Indices 0 and 1 are Drawables and 2 and 3 are Strings, matching the types
            // createItemData stores under those keys.
            Drawable statusIndicator = (Drawable) item.get(mFrom[0]);
            ImageView imgIndicator = (ImageView) convertView.findViewById(mTo[0]);
            imgIndicator.setImageDrawable(statusIndicator);

            Drawable imageIcon = (Drawable) item.get(mFrom[1]);
            ImageView imgIcon = (ImageView) convertView.findViewById(mTo[1]);
            imgIcon.setImageDrawable(imageIcon);

            String itemName = (String) item.get(mFrom[2]);
            ViewHelper.setViewText(convertView.findViewById(mTo[2]), itemName);

            String itemDescription = (String) item.get(mFrom[3]);
            ViewHelper.setViewText(convertView.findViewById(mTo[3]), itemDescription);
            return convertView;
        }

        @Override
        public int getCount() {
            // A null data list yields an empty list rather than a crash.
            return mData != null ? mData.size() : 0;
        }
    }

    /**
     * Receives device and network state messages
     */
    private final BroadcastReceiver StateMessageReciever = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents lacking a RequestID extra are logged and dropped without touching the UI.
            if ((null != intent) && (intent.hasExtra("RequestID"))) {
                int messageType = 0;
                int percentageProgress = 0;
                int nRecordRetrieved = 0;
                String strRequestID = "";

                Bundle bundle = intent.getExtras();

                strRequestID = bundle.getString("RequestID");
                messageType = bundle.getInt("Message");
                percentageProgress = bundle.getInt("ProgressPercentage");
                // Missing int extras read as 0, so an intent without Message falls into the
                // default case and causes no refresh.
                nRecordRetrieved = bundle.getInt("RecordsRetrieved", 0);

                // Filter message to cause refreshing data
                boolean refreshData = true;
                // Only message types 8 to 11 refresh the diagnosis. Type 8 also warns that WiFi
                // access was lost, and type 9 also starts a new device search. For example, type 9
                // requests a search, then diagnose and setupUI rebuild the list from the current
                // cursors.
                switch (messageType) {
                    case 8:
                        appUtil.toastMessageLong(context, getResources().getString(R.string.warning_lost_wifi_access));
                        break;
                    case 9:
                        UpnpHelper.requestDevicesSearch(context);
                        break;
                    case 10:
                        break;
                    case 11:
                        break;
                    default:
                        refreshData = false;
                        break;
                }
                Log.i(TAG, " message type:" + messageType + ", refresh:" + refreshData);

                // diagnose runs with the receiver's context, then setupUI redraws the checklist
                // and message from the updated static state.
                if (refreshData) {
                    // Refresh UI state and Diagnostic state
                    diagnose(context);
                    setupUI();
                }

            } else {
                Log.i(TAG, " Invalid Intent coming, skip");
            }

        }

    };

    // define the key String to construct an status item
    private final String KEY_ITEM_INDICATOR = "indicator";
    /**
     * These keys link createItemData's maps to the adapter's from array. They are declared last
     * but are read only inside methods, after construction has set them.
     */
    private final String KEY_ITEM_ICON = "icon";
    private final String KEY_ITEM_NAME = "name";
    private final String KEY_ITEM_DESCRIPTION = "description";

}// end of class
