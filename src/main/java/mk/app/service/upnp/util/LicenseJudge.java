package mk.app.service.upnp.util;

import android.content.Context;
import android.util.Log;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class LicenseJudge {
	public static final int EVENT_LICENSE_LEGAL = 10;
	public static final int EVENT_LICENSE_ILLEGAL = 11;
	public static final int EVENT_LICENSE_TRYAGAIN = 12;	
	
	private final String TAG = this.getClass().getSimpleName().toString(); 
	private final byte[] SALT = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0
    };
	private final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	
	private LicenseCheckerCallback mLicenseCheckerCallback;
    private LicenseChecker mChecker;
    private Context mCtx;
    
    public LicenseJudge(Context ctx){
    	mCtx = ctx;
    }
    
    public void setCheckerCallback(LicenseCheckerCallback callback){
    	mLicenseCheckerCallback = callback;
    }
    
    public void checkLicense(){     
    	// Construct the LicenseChecker with a Policy.
    	Log.i(TAG, "[License Verification] checkAccess ...");    	    	
		String deviceId = mCtx.getPackageName();    	
    	// A new checker is created on every call.
    	mChecker = new LicenseChecker(mCtx, new ServerManagedPolicy(mCtx,
				new AESObfuscator(SALT, deviceId, "")), BASE64_PUBLIC_KEY);
		mChecker.checkAccess(mLicenseCheckerCallback);
		Log.d(TAG, "check " + deviceId);
    }
}
