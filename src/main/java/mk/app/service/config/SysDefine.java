package mk.app.service.config;

/**
 * Application configuration
 */
public final class SysDefine {
    /**
     * The flag to decide if this version is allowed to debug
     */
    public static final boolean SYS_DEBUG = false;
    /**
     * The flag to decide if license will be checked
     * before running the application
     */
    public static final boolean CHECK_LICENSE = false;
    /**
     * The flag to decide if this version is paid version
     */
    public static final boolean VERSION_PAID = false;

    /*** Content view pager amounts ***/
    public static final int PAGER_OFFSCREEN_LIMIT = 2;
    /**
     * Lower bound for the pager off-screen limit; PAGER_OFFSCREEN_LIMIT of 2 keeps two pages on
     * each side.
     */
    public static final int PAGER_OFFSCREEN_MIN = 1;

    /**
     * Application folder and storage paths
     */
    public static final String FOLDER_APPNAME = "HelperLib";
    /**
     * Path strings are built once at class load from FOLDER_APPNAME; for example PATH_CACHE_IMG is
     * "/mnt/sdcard/HelperLib_imgtmp".
     */
    public static final String PATH_EXT_CACHE_IMG = "/mnt/sdcard/external_sd/" + FOLDER_APPNAME + "_imgtmp";
    public static final String PATH_CACHE_IMG = "/mnt/sdcard/" + FOLDER_APPNAME + "_imgtmp";
    public static final String PATH_EXT_DOWNLOAD = "/mnt/sdcard/external_sd/" + FOLDER_APPNAME + "_download";
    public static final String PATH_DOWNLOAD = "/mnt/sdcard/" + FOLDER_APPNAME + "_download";
    public static final String FOLDER_PHOTO = "/photo";
    public static final String FOLDER_VIDEO = "/video";
    public static final String FOLDER_MUSIC = "/music";
    public static final String FOLDER_THUMBNAIL = "/thumbnail";
    public static final String FOLDER_LARGEVIEW = "/large";
    public static final String FOLDER_DEVICE = "/device";
    /**
     * Folder part only, equal to the tail of PATH_DOWNLOAD, for joining onto another storage root.
     */
    public static final String FOLDER_DOWNLOAD = "/" + FOLDER_APPNAME + "_download";
    /**
     * A file with this name tells the Android media scanner to skip the folder it sits in.
     */
    public static final String FILE_NAME_NO_MEDIA = ".nomedia";
    public static final String FILE_EXT_IMG_JPG = ".jpg";
    public static final String FILE_EXT_AUDIO_MP3 = ".mp3";
    /**
     * The maximum history amount could be kept in local storage
     */
    public static final int MAX_HISTORY_STORAGE = 50;
    /**
     * The flag for decide how the browse should be handle.
     */
    public static final int BROWSE_SAME = 0;
    /**
     * Browse direction is signed so it can be used as a step: forward +1, backward -1, same 0.
     */
    public static final int BROWSE_FORWARD = 1;
    public static final int BROWSE_BACKWARD = -1;
    /**
     * The maximum data read size method pre access
     */
    public static final int SEARCH_AMOUNT = 40;
    /**
     * Search and browse both request at most 40 items per call.
     */
    public static final int BROWSE_AMOUNT = 40;
    public static final int MAX_IMAGE_TASKS = 3;
    /**
     * Maximum image cache size as share of available memory
     */
    public static final int MAX_MEM_CACHE_SHARE = 10;
    /**
     * vibration time of different functions
     */
    public static final int VIBRATION_BUTTON = 20;
    /**
     * Vibration durations in milliseconds; button is shorter than item select.
     */
    public static final int VIBRATION_ITEM_SELECT = 30;
    /**
     * Used in Media provider to access file path
     */
    public static final String PROVIDER_MEDIA_DOCUMENT = "com.android.providers.media.documents";
    /**
     * Authority strings of Android document providers, compared against a content URI's authority
     * to locate the file path.
     */
    public static final String PROVIDER_EXTERNAL_STORAGE = "com.android.externalstorage.documents";
    public static final String VOLUME_EXTERNAL = "external";
    /**
     * Milliseconds per second; 1200 ms positions intervals convert with this.
     */
    public static final int SEC_MILLISECOND = 1000;
    public static final int PROGRESS_COMPLETE = 100;
    /**
     * Device volume runs 0 to 10 and UPnP volume 0 to 100, so converting between them multiplies
     * or divides by 10.
     */
    public static final int MAX_DEVICE_AV_VOLUME = 10;
    /**
     * For example, device level 7 corresponds to UPnP level 70.
     */
    public static final int MAX_UPNP_AV_VOLUME = 100;
    /**
     * maximum image dimension used for large view display
     */
    public static final int MAX_LARGVIEW_DIMENSION = 1024;
    /**
     * encoding filename maximum length
     */
    public static final int MAX_MAPPED_FILENAME_LEN = 256;
    /**
     * retry times for making filepath
     */
    public static final int MAX_FILENAME_RETRY = 3;
    public static final String ACTION_CONNECTION_PROCESS = "action.connection.process";
    public static final String ACTION_PROGRESS_UPDATED = "action.progress.updated";
    public static final String ACTION_DATA_UPDATED = "action.data.updated";
    /**
     * Message ids 40 and 41 lie above the 30 to 37 audio range.
     */
    public static final int MSG_ADDRESS_DISTANCE_INFO = 40;
    public static final int MSG_DATA_LOADED = 41;
    public static final String ACTION_IMAGE_DOWNLOAD_COMPLETE = "action.image.download.complete";
    public static final String ACTION_LOCATION_UPDATED = "action.location.updated";
    /**
     * Distances above this, 14000, are presumably in meters given ONE_KILOMETERS of 1000; 14000
     * would be 14 km.
     */
    public static final float MAX_DISTANCE_DISPLAY = 14000;
    public static final String ACTION_LOGIN_REQUEST = "action.login.request";
    public static final String VALUE_EMPTY_STRING = "";
    public static final String KEY_PREF_FREE_TRIAL_COUNT = "pref_free_trial_count";
    /**
     * Same name as in Define but set to 4 rather than 5.
     */
    public static final int MAX_TRIAL_COUNT_PER_PROMPT = 4;
    public static final int ONE_KILOMETERS = 1000;
    /**
     * Maximum length for message queue
     */
    public static final int MAX_QUEUE_LENGTH = 5;
    /**
     * maximum parallel download task amount
     */
    public static final int MAX_DOWNLOAD_TASKS = 1;
    /**
     * Client send seek position message
     */
    public static final int MSG_DEVICE_AV_POSITION = 30;
    /* Device Audio status related messages */
    public static final int MSG_DEVICE_AV_PLAYING = MSG_DEVICE_AV_POSITION + 1;
    /**
     * Each audio message is one above the previous: POSITION 30, PLAYING 31, up to INFO 37; the
     * values match those in Define.
     */
    public static final int MSG_DEVICE_AV_PAUSED = MSG_DEVICE_AV_PLAYING + 1;
    public static final int MSG_DEVICE_AV_VOLUME = MSG_DEVICE_AV_PAUSED + 1;
    public static final int MSG_DEVICE_AV_STOPPED = MSG_DEVICE_AV_VOLUME + 1;
    public static final int MSG_DEVICE_AV_COMPLETE = MSG_DEVICE_AV_STOPPED + 1;
    public static final int MSG_DEVICE_AV_BUFFERING = MSG_DEVICE_AV_COMPLETE + 1;
    public static final int MSG_DEVICE_AV_ERROR = MSG_DEVICE_AV_BUFFERING + 1;
    public static final int MSG_DEVICE_AV_INFO = MSG_DEVICE_AV_ERROR + 1;
    /**
     * Messages between device dialog and
     * browse view and viewpager
     **/
    public static final int MSG_ITEM_BROWSING = 13;
    /**
     * Browse and search messages 13 to 16 sit below the 30 to 37 audio range.
     */
    public static final int MSG_ITEM_SEARCHING = 14;
    public static final int MSG_START_BROWSING = 15;
    public static final int MSG_START_SEARCHING = 16;
    public static final int MAX_WAIT_FOR_PLAYFORWARD = 4000;
    /**
     * Other general values
     **/
    /**
     * Value used to represent an unknown integer
     */
    public static final int VALUE_UNKNOWN = -1;
    public static final String VALUE_NEW_LINE = "\n";
    /**
     * Text shown for values not available or null.
     */
    public static final String VALUE_NA = "NA";
    public static final String VALUE_NULL = "NULL";
    public static final String tag_RequestID = "RequestID";
    public static final String tag_RequestContentType = "RequestContentType";
    public static final String tag_Status = "Status";
    public static final String tag_Message = "Message";
    public static final String tag_ProgressPercentage = "ProgressPercentage";
    public static final String tag_RecordsRetrieved = "RecordsRetrieved";
    public static final String tag_ItemUUID = "ItemUUID";
    public static final String CHARSET_UTF8 = "UTF-8";
    /**
     * Charset names accepted by Java's charset lookup.
     */
    public static final String CHARSET_BIG5 = "Big5";
    public static final String CHARSET_ISO8859 = "iso-8859-1";

    /**
     * Error codes in several separate ranges; each must stay unique across the whole set.
     */
    public static final int ERROR_ACTION_FAIL = 501;
    public static final int ERROR_INVALID_ARG = 402;
    public static final int ERROR_ACCESS_DENIED = 801;
    public static final int ERROR_NO_OBJECT = 701;
    public static final int ERROR_UNSUPPORTED = 709;
    public static final int ERROR_DEVICE_NULL = 901;
    public static final int ERROR_CANT_PROCESS = 720;
    public static final int ERROR_SERVICE_NULL = 902;
    public static final int ERROR_ACTION_NULL = 903;
    /*** Device AV transport status ***/
    public static final class DeviceStatus {
        /**
         * Status values are ordered from OFFLINE 0 to FAST 4, so a larger value means a better
         * connection state.
         */
        public static final int OFFLINE = 0;
        public static final int NOITEM = 1;
        public static final int SLOW = 2;
        public static final int ONLINE = 3;
        public static final int FAST = 4;
    }
}
