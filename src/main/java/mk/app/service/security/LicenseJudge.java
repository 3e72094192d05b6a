package mk.app.service.security;

import android.content.Context;
import android.util.Log;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

/**
 * Verifies the application license through the Google Play licensing library.
 */
public class LicenseJudge
{
	/**
	 * The result codes run consecutively: 10 means legal, 11 illegal and 12 try again.
	 */
	public final static int EVENT_LICENSE_LEGAL 	= 10;
	public final static int EVENT_LICENSE_ILLEGAL	= EVENT_LICENSE_LEGAL+1;
	public final static int EVENT_LICENSE_TRYAGAIN = EVENT_LICENSE_ILLEGAL+1;
	
	private Context mCtx;
	private final String TAG 	= this.getClass().getSimpleName().toString();

    private LicenseChecker mChecker;
    private LicenseCheckerCallback mLicenseCheckerCallback;
    
    
    /**
     * This must be set before checkLicense(), because the callback is passed straight to
     * checkAccess().
     */
    public void setCheckerCallback(LicenseCheckerCallback mLicenseCheckerCallback)
	{
		this.mLicenseCheckerCallback = mLicenseCheckerCallback;
	}



	/**
     * Salt used by the obfuscator of the license policy.
     */
	private final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	
	/** Pubilc key of your own application **/
    private final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

	public LicenseJudge(Context context)
	{
		this.mCtx = context;
	}
	
 
	
	/**
	 * Each call builds a new LicenseChecker and replaces mChecker. The result arrives
	 * asynchronously through the callback.
	 */
	public void checkLicense()
	{
		Log.i(TAG, "[License Verification] checkAccess ...");

		String uniqueDeviceID = mCtx.getPackageName();
		mChecker = new LicenseChecker(mCtx, new ServerManagedPolicy(mCtx, new AESObfuscator(SALT, uniqueDeviceID, "")),
				BASE64_PUBLIC_KEY);
		mChecker.checkAccess(mLicenseCheckerCallback);
		Log.d(TAG, "check " + uniqueDeviceID);
	}
}
