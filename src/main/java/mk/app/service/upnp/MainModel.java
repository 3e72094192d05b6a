/*
 * Acts as the app-wide singleton behind the IBaseModel lifecycle, where only the boot and
 * default-data hooks do work. At boot it sets up utilities, the device database, caches and the
 * download manager. It then inserts or refreshes this phone's own storage-device row and finally
 * requests the DLNA service start. It keeps the selected and connected media renderer UUIDs as
 * plain fields. Static helpers decide whether remote play is allowed and how ads are shown, with
 * the choice stored in "pref_ads_display" and full-screen ads limited by "pref_last_ads_display".
 */
package mk.app.service.upnp;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import mk.app.service.system.IBaseModel;
import mk.app.service.system.IPlatformDependency;
import mk.app.service.upnp.data.DataManager;
import mk.app.service.upnp.fragment.FavoriteFragment;
import mk.app.service.upnp.fragment.HistoryFragment;
import mk.app.service.upnp.fragment.MediaContentFragment;
import mk.app.service.upnp.util.UpnpHelper;
import mk.app.service.upnp.util.appUtil;
import mk.app.service.util.CacheManager;
import mk.app.service.util.FileDownloadManager;
import mk.app.service.util.SysUtil;
import mk.app.service.util.Util;

public class MainModel implements IBaseModel {
    private static final String TAG = MainModel.class.getSimpleName();
    /**
     * Created on the first instance() call and never cleared.
     */
    private static MainModel mInstance = null;
    /**
     * Kept static so askShowAdsOptions can see whether a previous dialog is still on screen and
     * avoid opening a second one.
     */
    private static AlertDialog alertDialog;

    /**
     * Both renderer UUIDs stay null until their setters run; the fields have no synchronization of
     * their own.
     */
    private String mMediaRenderDevice = null;
    private String mConnectedMediaRender = null;

    private MainModel() {
    }

    /**
     * Locks on TAG, a static final String, so two threads cannot both create an instance; the read
     * after the block sees the value assigned inside it.
     */
    public static MainModel instance() {
        synchronized (TAG) {
            if (mInstance == null) {
                mInstance = new MainModel();
            }
        }
        return mInstance;
    }


    public static Class<?> getMainActivityClass() {
        return MainActivity.class;
    }

    @Override
    public boolean isNeedInitialization() {
        return false;
    }

    @Override
    public void onBootApp(Context context, IPlatformDependency dependency) {
        initApp(context);
    }

    @Override
    public void onStartApp(Context context, IPlatformDependency dependency) {

    }

    @Override
    public void initDefaultData(Context context, IPlatformDependency dependency) {
        initDefaultData(context);
    }

    @Override
    public void onLeaveApp(Context context, IPlatformDependency dependency) {

    }

    @Override
    public void onCloseApp(Context context, IPlatformDependency dependency) {
    }

    /**
     * DataManager is initialized before setAllDeviceOffline and before initDefaultData queries and
     * writes it, and the DLNA service request comes last, after data and caches are ready.
     */
    private void initApp(Context context) {
        appUtil.Init(context);
        DataManager.instance().initialize(context);
        // Runs before initDefaultData, so the phone's own row ends with status 3 even after this
        // reset.
        DataManager.instance().setAllDeviceOffline();
        CacheManager.instance().setCacheLocation();
        CacheManager.instance().createBitmapMemoryCache(context);
        FileDownloadManager.instance().setContext(context);
        initDefaultData(context, null);

        UpnpHelper.requestDLNAServiceStart(context);
    }

    private void initDefaultData(Context context) {
        // getDefaultAdapter returns null on hardware without Bluetooth, and the device name then
        // stays the empty string.
        BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
        String phoneDeviceName = "";
        if (myDevice != null) {
            phoneDeviceName = myDevice.getName();
        }
        String phoneDeviceUUID = SysUtil.getPhoneDeviceId(context);
        ContentValues[] values = DataManager.instance().queryDeviceByUUID(phoneDeviceUUID);
        // Only the first matching row is updated; any further rows returned for the same UUID are
        // left unchanged.
        if (Util.isAvailable(values)) {
            ContentValues phoneDevice = values[0];
            // The update path rewrites only name, status, icon and time, keeping the stored type,
            // manufacturer, model and UUID.
            phoneDevice.put("device_name", phoneDeviceName);
            phoneDevice.put("device_status", 3);
            phoneDevice.put("icon", android.R.drawable.sym_def_app_icon);
            // Stores the epoch time in milliseconds.
            phoneDevice.put("updatetime", System.currentTimeMillis() + "");
            DataManager.instance().updateDeviceByID(phoneDevice.getAsString("_id"), phoneDevice);
        } else {
            // With no row for this UUID, a full DeviceStorage row is inserted using the same
            // status, icon and time format as the update path.
            ContentValues phoneDevice = new ContentValues();
            phoneDevice.put("device_type", "DeviceStorage");
            phoneDevice.put("device_name", phoneDeviceName);
            phoneDevice.put("manufacture", Build.MANUFACTURER);
            phoneDevice.put("model_name", Build.MODEL);
            phoneDevice.put("device_uuid", phoneDeviceUUID);
            phoneDevice.put("device_status", 3);
            phoneDevice.put("icon", android.R.drawable.sym_def_app_icon);
            phoneDevice.put("updatetime", System.currentTimeMillis() + "");
            DataManager.instance().insertDevice(phoneDevice);
        }
    }

    public void setMediaRender(String uuid) {
        mMediaRenderDevice = uuid;
    }

    public String getMediaRender() {
        return mMediaRenderDevice;
    }

    public void setConnectedMediaRender(String uuid) {
        mConnectedMediaRender = uuid;
    }

    public String getConnectedMediaRender() {
        return mConnectedMediaRender;
    }

    /**
     * Only image types opened from the media, history or favorite fragments are blocked, for
     * example "image/jpeg" in HistoryFragment gives false and "video/mp4" gives true. The check is
     * a case-sensitive substring test, and contentType must not be null.
     */
    public static boolean isAllowRemotePlay(String contentType, Fragment currentFragment) {
        boolean allowRemotePlay = true;
        if (contentType.contains("image") &&
                (currentFragment instanceof MediaContentFragment || currentFragment instanceof HistoryFragment || currentFragment instanceof FavoriteFragment)) {
            allowRemotePlay = false;
        }
        return allowRemotePlay;
    }

    public static int getShowAdsOption(Context context) {
        // A result of -1 means the user has not chosen an option yet.
        int displayAds = SysUtil.getPrefInt("pref_ads_display", -1, context);
        return displayAds;
    }

    /**
     * Returns the option it read. Values 0 and 2 (full screen, both) allow a throttled
     * interstitial, 1 (banner) does nothing here, and any other value, including the unset -1,
     * opens the choice dialog.
     */
    public static int showAdsByConfigs(Context context) {
        int displayAds = getShowAdsOption(context);
        switch (displayAds) {
            case 0:
            case 2:
                long last = SysUtil.getPrefLong("pref_last_ads_display", 0, context);
                long newTimeStamp = System.currentTimeMillis();
                long noAdsPeriod = newTimeStamp - last;
                // show an interstitial at most once every 30 minutes
                if (1800000L < noAdsPeriod) {
                    showADMODInterstitialAd(context);
                }
                Log.v(TAG, "noAdsPeriod:" + noAdsPeriod/1000 + " seconds");
                break;
            case 1:
                break;
            default:
                askShowAdsOptions(context);
                break;
        }
        Log.v(TAG, "showAdsByConfig " + displayAds);
        return displayAds;
    }

    public static void askShowAdsOptions(final Context context) {
        // Builds a new dialog only when none exists or the previous one has been dismissed.
        if (alertDialog == null || !alertDialog.isShowing()) {
            final ArrayList<String> adsOptionList = new ArrayList<String>();
            int index = 0;
            // List order sets the stored value: index 0 full screen, 1 banner, 2 both, matching
            // the cases in showAdsByConfigs.
            adsOptionList.add(index++, context.getString(R.string.title_ads_daily_full_screen));
            adsOptionList.add(index++, context.getString(R.string.title_ads_daily_banner));
            adsOptionList.add(index++, context.getString(R.string.title_ads_daily_both));

            String cancelTitle = context.getString(R.string.title_ad_decide_later);
            // Remaining free uses are counted from 10, for example a count of 3 gives "(7)".
            int times = 10 - appUtil.getUseFreeCount(context);
            String cancelTitleWithCountDown = cancelTitle + " (" + String.valueOf(times) + ")";
            Log.d(TAG, cancelTitleWithCountDown);
            AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
            mAlertDialog.setIcon(R.drawable.thumb_up);
            mAlertDialog.setTitle(context.getString(R.string.title_ads_display_options));
            mAlertDialog.setItems(adsOptionList.toArray(new String[0]), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The clicked list index is stored directly as the ads option.
                    SysUtil.setPrefInt("pref_ads_display", which, context);
                }
            });
            mAlertDialog.setNegativeButton(cancelTitle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Deciding later leaves the preference unset, so the next showAdsByConfigs
                    // asks again, unless the trial has expired, in which case option 0 is stored.
                    if (appUtil.isTrialExpired(context)) {
                        Log.i(TAG, "isTrialExpired, set default");
                        SysUtil.setPrefInt("pref_ads_display", 0, context);
                    }
                }
            });
            // Not cancelable, so the dialog closes only through a list item or the button.
            mAlertDialog.setCancelable(false);
            // show() both displays the dialog and returns it, and the stored reference feeds the
            // guard above.
            alertDialog = mAlertDialog.show();
        }
    }

    /**
     * Creates a new interstitial on each call; loading is asynchronous, and the ad appears only
     * from onAdLoaded.
     */
    public static void showADMODInterstitialAd(final Context context) {
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        try {
            interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
            interstitialAd.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    Log.v(TAG, "The interstitial is loaded");
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        // The timestamp is written only when an ad is actually shown, so a failed
                        // load leaves the 30-minute window open for the next call.
                        SysUtil.setPrefLong("pref_last_ads_display", System.currentTimeMillis(), context);
                    }
                }
                public void onAdClosed() {
                    Log.v(TAG, "The interstitial is closed");
                }
            });
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            interstitialAd.loadAd(adRequestBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
