/*
 * Holds more app constants: a paid flag, ad timing periods, preference keys, notification ids,
 * menu indices and ad types. VERSION_PAID is independent of Define.VERSION_PAID; both are false,
 * and changing one leaves the other as it is.
 */
package mk.app.service.upnp.config;

public final class appDefine {
	
	public static final boolean VERSION_PAID = false;
    ///////////////////////////////////////////////////////////////////
	public final static long NO_FULL_SCREEN_ADS_PERIOD = 1800000; //In ms
	
	///////////////////////////// Preference /////////////////////////////////////////
	public class Pref {		
		/**
		 * Pref and its siblings are non-static inner classes, but their members are compile-time
		 * constants, so they are read as appDefine.Pref.X without any instance.
		 */
		public static final String LAST_ADS_DISPLAY = "pref_last_ads_display";
		public static final String ADS_DISPLAY = "pref_ads_display";	
		
		public static final String AUTO_SILENT_LOAD = "pref_autosilentload";
		public static final String USE_GRID_VIEW = "pref_usegridview";
		public static final String REMOTE_PLAY = "pref_remoteplay";

		public static final String HISTORY = "pref_playhistory";
		public static final String DIAGNOSE = "pref_diagnose";	
		public static final String WIFI_AUTO = "pref_wifiauto";
		public static final String CLEAN_CACHE = "pref_cleancache";
		public static final String SORTING_CONTENT = "pref_sorting_content_method";
	}
	
	///////////////////////////// Admod Service /////////////////////////////////////////
	
	public final static long ADS_PERIOD_TEN_MINUTES = 600000;
	/**
	 * 600000 * 3 = 1,800,000 ms, and * 6 below gives 3,600,000 ms.
	 */
	public final static long ADS_PERIOD_THIRTY_MINUTES = ADS_PERIOD_TEN_MINUTES * 3;
	public final static long ADS_PERIOD_ONE_HOUR = ADS_PERIOD_TEN_MINUTES * 6;
	
	public class NotificationID {
		/**
		 * Android keys notifications by id, so these two distinct ids let both notifications be
		 * shown at the same time.
		 */
		public static final int AUDIO_PLAY = 528491321;
		public static final int REMOTE_PLAY = 379250111;
	}
	
	
	public class FeatureSet {}
	
	public class MenuFunction {
		/**
		 * Indices 0 to 4 for the menu functions.
		 */
		public static final int MEDIA_SERVER = 0;
		public static final int MEDIA_CONTENT = 1;
		public static final int MEDIA_RENDER = 2;
		public static final int HISTORY = 3;
		public static final int FAVORITE = 4;
	}
	
	public class AdsType {
		public static final int DAILY_FULL_SCREEN = 0;
		public static final int DAILY_BANNER = 1;
		public static final int DAILY_BOTH = 2;
	}
	
	public final static int MAX_TRIAL_COUNT_PER_PROMPT = 10;
	
	public class MediaSourceProvider {
		public static final String DEVICE_STORAGE ="DeviceStorage";
	}
	
	public final static String ADMOD_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
}
