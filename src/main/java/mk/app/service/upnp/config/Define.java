/*
 * Holds the app-wide constants: feature flags, storage paths, intent and broadcast extra keys,
 * UPnP tags, limits, timings, handler message codes, container ids and error codes. Every member
 * is a static final primitive or String, so the compiler copies each value into the code that uses
 * it, and code using a changed value must be recompiled to see it. ActionBrowseTask below relies
 * on three of these values directly. Its broadcasts use extra keys equal to the tag_ strings, and
 * its failure codes equal the client error codes, but it writes both as literals rather than
 * referencing these fields.
 */
package mk.app.service.upnp.config;

/*
 * Define setting for application
 * 
 */
public final class Define {

	///////////////////////////// Application define /////////////////////////////////////////
	public static final boolean DEBUG_INFO = true;
	/**
	 * Compile-time boolean switches, so the compiler can drop any branch guarded by one of them
	 * entirely.
	 */
	public static final boolean DEBUG_CORE = false;
	public static final boolean VERSION_PAID = false;
	public static final boolean CHECK_LICENSE = false;
	
	public static final String APP_FOLDER_NAME = "allplay";
	public static final String FOLDER_DOWNLOAD = "/allplay_download";
	public static final String FOLDER_DEBUG = "/allplay_debug";
	
	public static final String STORAGE_INNER = "/mnt/sdcard";
	public static final String STORAGE_EXTERNAL = "/mnt/external_sd";
	/**
	 * Spelled out as STORAGE_INNER plus FOLDER_DOWNLOAD ("/mnt/sdcard" + "/allplay_download")
	 * rather than built from them, so changing either part does not update this path.
	 */
	public static final String PATH_DOWNLOAD = "/mnt/sdcard/allplay_download";
	public static final String PATH_DEBUG = "/mnt/sdcard/allplay_debug";
	
	/**
	 * Same pattern on STORAGE_EXTERNAL: "/mnt/external_sd" + "/allplay_download"; keep both
	 * spellings in step by hand.
	 */
	public static final String PATH_EXT_DOWNLOAD = "/mnt/external_sd/allplay_download";
	public static final String PATH_EXT_DEBUG = "/mnt/external_sd/allplay_debug";
	
	
	public static final String DEFAULT_IMG_EXT_JPG = ".jpg";
	public static final String DEFAULT_AUDIO_EXT_MP3 = ".mp3";
	
	///////////////////////////// Intent Extra /////////////////////////////// 
	public static final String INTENT_AGENT_AUTO = "agent_auto";
	/**
	 * Extra names only match if the sender and the receiver use the same constant, so renaming a
	 * value changes the key on both sides only after both are recompiled.
	 */
	public static final String INTENT_PLAYMODE = "play_mode";
	public static final String INTENT_ITEM_RETRIEVE = "item_retrieve";
	public static final String INTENT_PLAY_SOURCE_TYPE = "play_source_type";
	public static final String INTENT_ITEM_PATH = "item_path";
	public static final String INTENT_ITEM_SOURCE = "item_source";
	public static final String INTENT_ITEM_INDEX = "item_index";
	public static final String INTENT_SEARCH_KEYWORDS = "search_keywords";
	public static final String INTENT_SORT_TYPE = "sort_type";
	public static final String INTENT_RESTORE_PLAYER = "restore_player";
	public static final String INTENT_CMD = "intent_cmd";
	
	public static final String INTENT_FROM_SEARCH = "from_search";
	public static final String INTENT_FROM_HISTORY = "from_history";
	public static final String INTENT_FROM_FAVORITE = "from_favorite";
	
	/////////////////////////// Broadcast Extra //////////////////////////////
	public static final String EXTRA_NEED_APP_INIT = "extra_need_app_init"; 
	public static final String EXTRA_SWITCH_FUNCTION = "extra_switch_function";
	public static final String EXTRA_LAUNCH_REASON = "extra_launch_reason";
	///////////////////////////// UPnP response tag /////////////////////////////
	public static final String tag_Message = "Message";
	/**
	 * These strings are the exact extra keys that ActionBrowseTask.notifyProcessResult writes as
	 * literals ("RequestID", "Message", "ProgressPercentage", "RecordsRetrieved"), so editing a
	 * value here does not change what that task sends.
	 */
	public static final String tag_RequestID = "RequestID";
	public static final String tag_RecordsRetrieved = "RecordsRetrieved";
	public static final String tag_ProgressPercentage = "ProgressPercentage";
	public static final String tag_RequestContentType = "RequestContentType";
	public static final String tag_Status = "Status";
	public static final String tag_ItemUUID = "ItemUUID";
	
	///////////////////////////// Preference Tag /////////////////////////////////////////
	public static final String PREF_FREE_TRIAL_COUNT = "pref_free_trial_count"; 
	
	
	///////////////////////////// MIME TAG /////////////////////////////////////////
	public static final String MIME_AUDIO = "audio";    
	public static final String MIME_VIDEO = "video"; 
	public static final String MIME_IMAGE = "image";
	public static final String MIME_CONTAINER = "container";
	
	///////////////////////////// UPnP tag /////////////////////////////
	public static final String DEVICE_TYPE_SERVER = "MediaServer";    
	public static final String DEVICE_TYPE_RENDER = "MediaRenderer";

	public static final String PACKAGE_WIFI_MEDIA_SHARE = "mk.app.service.dlna.services";
	public static final String PACKAGE_ALLPLAYPRO = "mk.app.service.upnppro";
	public static final String PACKAGE_SUPERIOR_SEARCH = "mk.app.service.search";
	///////////////////////////// Limitation define /////////////////////////////////////////
	public static final int BROWSE_AMOUNT = 50;
	public static final int SEARCH_AMOUNT = 40;
	
	public static final int MAX_MEM_CACHE_SHARE = 8;
	/**
	 * The two volume maximums differ by a factor of ten (100 against 10), so a level taken from
	 * one range is not directly valid in the other.
	 */
	public static final int MAX_UPNP_AV_VOLUME = 100;
	public static final int MAX_DEVICE_AV_VOLUME = 10;
	/**
	 * 15 * 1000 is folded at compile time to 15000 ms.
	 */
	public static final int MAX_WAIT_FOR_PLAYFORWARD = 15*1000;  //ms
	public static final int MAX_HISTORY_STORAGE = 200; 

	public static final int PAGER_OFFSCREEN_MIN = 1;
	public static final int PAGER_OFFSCREEN_LIMIT = 2;
	///////////////////////////// Display /////////////////////////////////////////
	public static final int DURATION_WAIT_LOAD_LARGE = 1100;  //ms
	public static final int DURATION_WAIT_SEND_RENDER = 1300; //ms
	public static final int DURATION_APPEAR_PROMPT = 3500;  //ms
	public static final int DURATION_APPEAR_WARNING = 3500;  //ms
	/**
	 * 7 * 1000 folds to 7000 ms between slideshow steps.
	 */
	public static final int DURATION_SLIDESHOW_NEXT = 7 * 1000;  //ms
	
	public static final int UPDATE_INTERVAL_AV_POSITION = 1500;  //ms  
	public static final int UPDATE_INTERVAL_AV_TRANSPORT = 3000;  //ms
	public static final int UPDATE_INTERVAL_DEVICE_AV_POSITION = 1200;  //ms
	///////////////////////////// Value /////////////////////////////////////////
	public static final int VALUE_UNKNOWN = -1;
	public static final String VALUE_NEWLINE = "\n";
	/**
	 * 60 * 60 * 1000 is computed in int arithmetic (3,600,000), which fits easily below
	 * Integer.MAX_VALUE, and is then widened to long.
	 */
	public static final long AN_HOUR_TimeMillis = 60 * 60 * 1000;
	///////////////////////////// Directions /////////////////////////////////////////
	public static final int BROWSE_BACKWARD = -1;
	public static final int BROWSE_SAME = 0;
	public static final int BROWSE_FORWARD = 1;
	///////////////////////////// Vibration duration /////////////////////////////////////////
	public static final int VIBRATION_BUTTON = 20; 
	public static final int VIBRATION_ITEM_SELECT = 30; 
	

	///////////////////////////// Thread message what /////////////////////////////
	public static  final int MSG_THUMBNAIL_LOADED = 0;
	public static  final int MSG_LARGEVIEW_LOADED = 1;
	public static  final int MSG_DEVICE_ICON_LOADED = 2;
	public static  final int MSG_RENDER_ICON_LOADED = 3;
	
	public static  final int MSG_WIFI_DISCONNECTED = 8;
	public static  final int MSG_WIFI_CONNECTED = 9;
	public static  final int MSG_SSDPPACKET_RECEIVED = 10;
	public static  final int MSG_DEVICE_FOUND = 11;
	public static  final int MSG_DEVICE_MATCH = 12;

	public static  final int MSG_ITEM_BROWSING = 13;
	public static  final int MSG_ITEM_SEARCHING = 14;
	public static  final int MSG_START_BROWSING = 15;
	public static  final int MSG_START_SEARCHING = 16;  

	public static final int MSG_REMOTE_AV_POSITION = 21;
	public static final int MSG_REMOTE_AV_PLAYING = 22;
	public static final int MSG_REMOTE_AV_PAUSED = 23;
	public static final int MSG_REMOTE_AV_VOLUME = 24;
	public static final int MSG_REMOTE_AV_STOP = 25;

	public static final int MSG_DEVICE_AV_POSITION = 30;
	public static final int MSG_DEVICE_AV_PLAYING = 31;
	public static final int MSG_DEVICE_AV_PAUSED = 32;
	public static final int MSG_DEVICE_AV_VOLUME = 33;
	public static final int MSG_DEVICE_AV_STOPPED = 34;
	public static final int MSG_DEVICE_AV_COMPLETE = 35;
	public static final int MSG_DEVICE_AV_BUFFERING = 36;
	public static final int MSG_DEVICE_AV_ERROR = 37;
	public static final int MSG_DEVICE_AV_INFO = 38;

	/////////////////////////////////////////////////////////////////////////////
	public static  final int EVENT_AV_POSITION = 1;
	public static  final int EVENT_AV_TRANSPORT_INFO = 2;
	
	/////////////////////////////////////////////////////////////////////////////
	public static final class ItemRetrieve {
		/**
		 * Indices 0 to 3 naming where a list of items came from.
		 */
		public static final int BROWSE = 0;
		public static final int SEARCH = 1;
		public static final int HISTORY = 2;
		public static final int FAVORITE = 3;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	public static final class ObjectId{
		/**
		 * Container ids are compared as strings, so "A" and "10" are unrelated; ActionBrowseTask
		 * passes such an id as the Browse ObjectID, and "0" is the ContentDirectory root in the
		 * UPnP standard.
		 */
		public static final String ALL_ROOT = "0";
		public static final String MUSIC_ROOT = "1";
		public static final String VIDEO_ROOT = "2";
		public static final String PHOTO_ROOT = "3";
		public static final String MUSIC_ALL = "4";
		public static final String MUSIC_GENRE = "5";
		public static final String MUSIC_ARTIST = "6";
		public static final String MUSIC_ALBUM = "7";
		public static final String VIDEO_ALL = "8";
		public static final String VIDEO_ARTIST = "A";
		public static final String PHOTO_ALL = "B";
		public static final String PHOTO_TIMELINE = "C";
		public static final String PHOTO_ALBUM = "D";
		public static final String PHOTO_FOLDER = "16";

		// share content
		public static final String VIDEO_ALBUM = "15";
		/**
		 * The DEFAULT_ ids repeat earlier values: "7" as MUSIC_ALBUM, "15" as VIDEO_ALBUM, "D" as
		 * PHOTO_ALBUM and "16" as PHOTO_FOLDER.
		 */
		public static final String DEFAULT_MUSIC = "7";
		public static final String DEFAULT_VIDEO = "15";
		public static final String DEFAULT_PHOTO = "D";
		public static final String DEFAULT_MS_PHOTO = "16";

		public static final String ROOT = "ROOT";
		
		/**
		 * The private constructor blocks instances of this holder; the other nested holders here
		 * have none.
		 */
		private ObjectId() {}
	}
	
	public static final class MetaSymbol{
		public static final String spaceSign = "";
		/**
		 * cutSign and colonSign hold the same ":".
		 */
		public static final String cutSign = ":";
		public static final String colonSign = ":";
		public static final String slashSign = "/";
		public static final String commaSign = ",";
		public static final String defaultTrue = "true";
		public static final String defaultFalse = "false";
		public static final String defaultConnectionID = "0";
		public static final String inputDirection = "Input";
		public static final String outDirection = "Output";
		/**
		 * REL_TIME is the relative-time seek unit defined by the UPnP AVTransport service.
		 */
		public static final String SeekUnit  = "REL_TIME";
		public static final String CONNECTIONINFO = "ConnectionInfo";
	}
	
	public static final class DeviceStatus {
		/**
		 * Values rise from OFFLINE 0 to FAST 4.
		 */
		public static final int OFFLINE = 0;
		public static final int NOITEM = 1;
		public static final int SLOW = 2;
		public static final int ONLINE = 3;
		public static final int FAST = 4;
	}
	
	///////////////////////////////////////////////////////////
	public static final int ERROR_INVALID_ARG = 402;
	public static final int ERROR_ACTION_FAIL = 501;
	public static final int ERROR_ACCESS_DENIED = 801;
	public static final int ERROR_UNSUPPORTED = 709;
	public static final int ERROR_NO_OBJECT = 701;
	public static final int ERROR_CANT_PROCESS = 720;
	//client define
	public static final int ERROR_DEVICE_NULL = 901;
	public static final int ERROR_SERVICE_NULL = 902;
	public static final int ERROR_ACTION_NULL = 903;
	
	
}
