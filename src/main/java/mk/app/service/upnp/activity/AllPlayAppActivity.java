/*
 * Base activity for the app's screens. onCreate builds a shared media downloader and a started
 * image loader task, then calls the subclass hooks init, setController and setupViews in that
 * order, and onDestroy terminates both workers. Subclasses swap fragments into mContainer, toggle
 * the ad banner, and read or write stored preferences for sorting, remote render and diagnostics.
 * License results and delayed diagnostic requests come back as messages to IncomingHandler, which
 * sets banner visibility or starts DiagnosticActivity. Device online state is read and written
 * through DataManager records looked up by UUID.
 */
package mk.app.service.upnp.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.util.List;

import mk.app.service.pic.CallBack;
import mk.app.service.upnp.MainModel;
import mk.app.service.upnp.R;
import mk.app.service.upnp.data.DataManager;
import mk.app.service.upnp.util.appUtil;
import mk.app.service.util.ImageLoadManager;
import mk.app.service.util.MediaDownloader;
import mk.app.service.util.SysUtil;
import mk.app.service.util.ViewHelper;

public abstract class AllPlayAppActivity extends FragmentActivity implements CallBack, FragmentViewOperationListener {
    private final String TAG = AllPlayAppActivity.class.getSimpleName();
    protected DrawerLayout mDrawerMain;
    protected View mDrawerMenuContainer;
    protected ListView mDrawerMenuList;
    protected FrameLayout mContainer;
    protected AdView adView;
    /**
     * Message codes and a delay for subclasses; IncomingHandler has no case for them, so if they
     * are sent to mMessenger they reach its default branch.
     */
    protected final int EVENT_SWITCH_FUNCTION=1001;
    protected final int EVENT_DEVICE_UPDATE = 1002;
    protected final int DELAY_SWITCH_FUNCTION = 400;
    /**
     * Private message codes handled by IncomingHandler: the three license codes come from
     * MyLicenseCheckerCallback, the diagnostic one from launchDiagnoseIfNeed.
     */
    private final int EVENT_LICENSE_LEGAL = 10;
    private final int EVENT_LICENSE_ILLEGAL = 11;
    private final int EVENT_LICENSE_TRYAGAIN = 12;
    private final int MESSAGE_SHOW_DIAGNOSTIC = 33;
    /**
     * Set only through setMenuFunctionIndex in this class.
     */
    protected int mCurrentMenuFunction;
    protected int mInitMenuFunction;
    private MediaDownloader mMediaDownloader;
    private ImageLoadManager mImageLoadManager;
    protected CharSequence mTitle;
    protected Bundle mInitArgs=null;
	/**
	 * Cached copy of the sorting preference; getContentSort reloads it and setContentSort stores
	 * it.
	 */
	protected int mContentSortingType=0 ;
	protected boolean mIsMediaRenderPlaying = false;

    private LicenseChecker mChecker;
    private LicenseCheckerCallback mLicenseCheckerCallback;
    /**
     * Reloaded from the "pref_diagnose" preference on each launchDiagnoseIfNeed call.
     */
    private boolean mAutoDiagnostic=true;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initApp runs before the subclass hooks, so init, setController and setupViews already
        // get non-null values from getMediaDownloader and getImageLoadManager.
        initApp();
        init(getIntent());
        setController();
        setupViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including returns from the background, not only on first creation.
        appUtil.useFreeCount(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    public abstract void init(Intent i);

    public abstract void setController();

    public abstract void setupViews();

    public MediaDownloader getMediaDownloader() {
        return mMediaDownloader;
    }

    public ImageLoadManager getImageLoadManager() {
        return mImageLoadManager;
    }

    public void setToolbarTitle(String title) {
        Log.v(TAG, "setToolbarTitle() " + title);
        setTitle(title);
        // getActionBar() returns null when the theme has no action bar; setTitle above still sets
        // the activity title.
        if (getActionBar() != null)
            getActionBar().setTitle(title);
    }

    public void setMenuFunctionIndex(int functionIndex) {
        Log.v(TAG, "setMenuFunctionIndex() " + functionIndex);
        mCurrentMenuFunction = functionIndex;
    }

    // Google Mobile Ads in the Activity.
    protected void showAdsOrOptions (){
        // A config value of 1 or more shows the banner, and 0 or less hides it; for example 2
        // enables ads.
        int option = MainModel.showAdsByConfigs(this);
        if (1 <= option)
            setAdsBanner(true);
        else
            setAdsBanner(false);
    }

    protected void setAdsBanner(boolean enable) {
        // The view is looked up on every call, so a layout without R.id.adView makes this a no-op.
        // The request is built either way but loaded only when enabled, and GONE frees the
        // banner's space.
        adView = (AdView)findViewById(R.id.adView);
        if (adView != null) {
	       	AdRequest adRequest = new AdRequest.Builder().build();
	        if (enable) {
                adView.loadAd(adRequest);
	        	ViewHelper.setViewVisibility(adView, View.VISIBLE);
	        }
	        else
	        	ViewHelper.setViewVisibility(adView, View.GONE);
        }
    }

    protected void changeFragment(Class<? extends Fragment> clazz, Bundle args, boolean pushStack) {
        if (clazz != null) {
            try {
                // newInstance needs a public no-argument constructor; any failure here or below is
                // caught and printed, and the current fragment stays.
                Fragment f = clazz.newInstance();
                if (args != null) {
                    f.setArguments(args);
                }
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // mContainer must already be assigned, normally in setupViews, because its id is
                // the replace target.
                ft.replace(mContainer.getId(), f);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                // With pushStack, Back returns to the previous fragment; without it the whole back
                // stack is cleared, so the new fragment becomes the root.
                if (pushStack) {
                    ft.addToBackStack(null);
                } else {
                    // pop the entire back stack
                    getSupportFragmentManager().popBackStack(null,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    Log.d(TAG, "all pop, Fragment Stack Size:" + getSupportFragmentManager().getBackStackEntryCount());
                }
                ft.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected Fragment getVisibleFragment(){
        // Returns the first fragment in the manager's list that is both visible and resumed, or
        // null if the list is null or none qualifies.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if(fragments != null){
            for(Fragment fragment : fragments){
                if(fragment != null && fragment.isVisible() && fragment.isResumed()) {
                    return fragment;
                }
            }
        }
        return null;
    }

    private void initApp(){
        Log.i(TAG, "initApp()");
        mMediaDownloader = new MediaDownloader(getApplicationContext(), false);
        mImageLoadManager = new ImageLoadManager(getApplicationContext(), TAG, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From API 11 the task runs on the thread pool so it does not wait behind other
            // AsyncTasks on the serial executor; older releases use plain execute.
            mImageLoadManager.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mImageLoadManager.execute();
        }

        // Detect GooglePlayService availability
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        // The result is only logged; start-up continues whether or not Play services is present.
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.w(TAG, "GooglePlayService is not available: ResultCode:" + resultCode);
        } else {
            Log.i(TAG, "GooglePlayService is available");
        }
    }

    private void releaseResources() {
        Log.i(TAG, "releaseResources()");
        // Null checks keep teardown quiet when initApp did not get far enough to create the
        // workers.
        if (getMediaDownloader() != null)
            getMediaDownloader().terminate();
        if (getImageLoadManager() != null)
            getImageLoadManager().terminate();
    }

    protected void checkLicense() {
        Log.i(TAG, "[License Verification] checkAccess ...");
        // License
        byte[] SALT = new byte[] {
                0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };
        // checkAccess is asynchronous: results arrive later through this callback, which posts
        // messages to mMessenger so banner changes run in handleMessage.
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        String packageName = getPackageName();
        String deviceId = "";
        mChecker = new LicenseChecker(
                this, new ServerManagedPolicy(this,
                new AESObfuscator(SALT, packageName, deviceId)),
                "YOUR_BASE64_PUBLIC_KEY");
        mChecker.checkAccess(mLicenseCheckerCallback);
        Log.d(TAG, "check " + packageName);
    }

    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        public void allow(int reason) {
            Log.i(TAG, "[License Verification]  allowed, legal license");
            // Once the activity is finishing, nothing is posted, so no banner change follows a
            // late license answer.
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            // Should allow user access.
            Message msg = mMessenger.obtainMessage(EVENT_LICENSE_LEGAL);
            msg.setData(new Bundle());
            mMessenger.sendMessage(msg);
            appUtil.toastMessageShort(getApplicationContext(), "Legal license, allow");
        }

        public void dontAllow(int reason) {
            Log.w(TAG, "[License Verification] not allowed, reason " + reason);
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            appUtil.toastMessageLong(getApplicationContext(), "Illegal license, not allowed");

            int msgEvent = EVENT_LICENSE_ILLEGAL;
            // A RETRY reason becomes EVENT_LICENSE_TRYAGAIN, which the handler ignores, so the
            // banner stays as it is; any other reason shows the ads.
            if (reason == Policy.RETRY) {
                msgEvent = EVENT_LICENSE_TRYAGAIN;
            } else {
                msgEvent = EVENT_LICENSE_ILLEGAL;
            }
            Message msg = mMessenger.obtainMessage(msgEvent);
            msg.setData(new Bundle());
            mMessenger.sendMessage(msg);
        }

        public void applicationError(int errorCode) {
            Log.w(TAG, "[License Verification] application error, " + errorCode);
            // Only an invalid package name or an app that is not market managed counts as illegal;
            // every other error code is just logged.
            switch (errorCode) {
                case LicenseCheckerCallback.ERROR_INVALID_PACKAGE_NAME:
                case LicenseCheckerCallback.ERROR_NOT_MARKET_MANAGED:
                    appUtil.toastMessageLong(getApplicationContext(), "Illegal license, not allowed installation");
                    Message msg = mMessenger.obtainMessage(EVENT_LICENSE_ILLEGAL);
                    msg.setData(new Bundle());
                    mMessenger.sendMessage(msg);
                    break;
                default:
            }

        }
    }

    protected void launchDiagnoseIfNeed(boolean isLaunch) {
	   	 // Scheduling needs both "pref_diagnose" (default true) and "pref_tour_display" (default
	   	 // false) to be true. The message fires 2500 ms later and carries isLaunch boxed as obj,
	   	 // which showDiagnose receives as force.
	   	 mAutoDiagnostic = appUtil.getPrefBoolean("pref_diagnose" ,true, getApplicationContext());
	   	 boolean TourDisplayed = appUtil.getPrefBoolean("pref_tour_display", false, getApplicationContext());
	   	 if (mAutoDiagnostic && TourDisplayed) {
	    	 Message msg = mMessenger.obtainMessage(MESSAGE_SHOW_DIAGNOSTIC, isLaunch);
	    	 mMessenger.sendMessageDelayed(msg, 2500);
	   	 }
   }

    private void showDiagnose(boolean force) {
    	// With force true the diagnosis is skipped and the activity launches directly.
    	boolean needLaunch =force;
	    int state;
	    if (!force) {
		    // The result is a bit set; launch happens if any of 0x1000, 0x1 or 0x100 is clear. For
		    // example 0x1101 has all three and launches nothing, while 0x0101 lacks 0x1000 and
		    // launches.
		    state = DiagnosticActivity.diagnose(getApplicationContext());
		    // launch when any of the diagnosed state bits is missing
		    if ((state & 0x1000) == 0
				    || (state & 0x1) == 0
				    || (state & 0x100) == 0
				    ) {
			    needLaunch = true;
		    }
		    Log.d(TAG, String.format("Diagnose state: %04x", state));
	    }
	    if (needLaunch) {
		    Intent intentDiagnose = new Intent(this, DiagnosticActivity.class);
		    // SINGLE_TOP reuses a DiagnosticActivity already on top instead of stacking a second
		    // one.
		    intentDiagnose.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(intentDiagnose);
	    }
    }

	public void setMediaRenderPlaying(boolean on) {
		// Kept in memory only, unlike the remote render flag, which is stored as a preference.
		mIsMediaRenderPlaying = on;
		return;
	}

	public boolean isMediaRenderPlaying() {
		return mIsMediaRenderPlaying;
	}

    public void setUsingRemoteRender(boolean on) {
        // Stored through appUtil under "pref_remoteplay"; isUsingRemoteRender reads the same key
        // through SysUtil with default false.
        appUtil.setPrefBoolean("pref_remoteplay", on, getApplicationContext());
    }
    
    public boolean isUsingRemoteRender() {
    	boolean isUse = SysUtil.getPrefBoolean("pref_remoteplay", false, getApplicationContext());
    	Log.d(TAG, "is Using Remote Render:"+isUse);
        return isUse;
    }
    
    protected int getContentSort() {
    	// Read again on every call with default 0, refreshing the cached field.
    	mContentSortingType = appUtil.getPrefInt("pref_sorting_content_method", 0, getApplicationContext());
    	return mContentSortingType;
    }
    
    protected void setContentSort(int sortType) {
    	mContentSortingType = sortType;
    	// save setting
    	appUtil.setPrefInt("pref_sorting_content_method", mContentSortingType, getApplicationContext());
    	return;
    }

    protected boolean isRenderOnLine(String uuid){
        boolean isOnline = false;
        if(uuid != null){
            // Only the first matching record counts; the render is online when its device_status
            // is above 0, and a null uuid or null result gives false.
            ContentValues[] contentValueses = DataManager.instance().queryDeviceByUUID(uuid);
            if (contentValueses != null) {
                isOnline = (0 < contentValueses[0].getAsInteger("device_status"));
            }

        }
        return isOnline;
    }

    public boolean setDeviceStatus(String uuid, int status) {
        // status = 0: assume offline;
        // status > 0: assume online;
        boolean success = false;
        if (uuid != null) {
            ContentValues[] contentValueses = DataManager.instance().queryDeviceByUUID(uuid);
            if (contentValueses != null) {
                // The first record's status is changed in place and written back by its "_id";
                // success means the update reported at least one row.
                ContentValues value = contentValueses[0];
                value.put("device_status", status);
                long number = DataManager.instance()
                        .updateDeviceByID(value.getAsString("_id"), value);
                success = (0 < number);
            }
        }
        return success;
    }


    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, " IncomingHandle event:" + msg.what);
            switch (msg.what) {
                // A legal license hides the ads, an illegal one shows them, and a retry leaves the
                // banner unchanged.
                case EVENT_LICENSE_LEGAL:
                    appUtil.confirmLegalLicense();
                    setAdsBanner(false);
                    break;
                case EVENT_LICENSE_ILLEGAL:
                    appUtil.confirmIllegalLicense();
                    setAdsBanner(true);
                    break;
                case EVENT_LICENSE_TRYAGAIN:
                    break;
                case MESSAGE_SHOW_DIAGNOSTIC:
                	// obj is the Boolean set in launchDiagnoseIfNeed and is unboxed here as the
                	// force flag.
                	showDiagnose((Boolean)msg.obj);
                	break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Built during field initialisation, so the no-argument Handler binds to the looper of the
     * thread creating the activity, the main thread.
     */
    protected IncomingHandler mMessenger = new IncomingHandler();
    /**
     * Only logs the thread name and the what code of each message it gets.
     */
    private Handler mActivityEventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, Thread.currentThread().getName() + " mActivityEventHandler what [" + msg.what + "]");
        }
    };
}
