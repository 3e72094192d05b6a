/*
 * Holds constants for an app: a folder name, storage roots, cache, download and debug directories
 * built from them, sub-folder names, a vibration time, event and message ids, intent extra keys,
 * message tag keys, MIME prefixes and limits. Each PATH_* is joined from a storage root, "/",
 * APP_FOLDER_NAME and a suffix. For example, PATH_CACHE_IMG is "/mnt/sdcard" + "/" +
 * "mk.app.service" + "_cache", which gives "/mnt/sdcard/mk.app.service_cache". Joining string
 * constants this way still gives compile-time constants, so callers need recompiling after any
 * change.
 */
package mk.app.service.config;

/**
 * declaration for constant values
 */
public final class Define {

    /**
     * Every PATH_* value, FOLDER_DOWNLOAD and FOLDER_DEBUG include this name, so renaming it moves
     * all of those directories.
     */
    public static final String APP_FOLDER_NAME = "mk.app.service";
    /**
     * vibration time of different functions
     */
    public static final int VIBRATION_ITEM_SELECT = 30;
    public static final int MAX_MEM_CACHE_SHARE = 8;
    public static final String STORAGE_INNER = "/mnt/sdcard";
    public static final String STORAGE_EXTERNAL = "/mnt/external_sd";
    public static final String STORAGE_EXT_SD_CARD = "/storage/extSdCard";
    public static final String PATH_CACHE_IMG = STORAGE_INNER + "/" + APP_FOLDER_NAME + "_cache";
    /**
     * The PATH_EXT_* values use STORAGE_EXTERNAL as the root in place of STORAGE_INNER, for
     * example "/mnt/external_sd/mk.app.service_cache".
     */
    public static final String PATH_EXT_CACHE_IMG = STORAGE_EXTERNAL + "/" + APP_FOLDER_NAME + "_cache";
    public static final String PATH_DOWNLOAD = STORAGE_INNER + "/" + APP_FOLDER_NAME + "_download";
    public static final String PATH_EXT_DOWNLOAD = STORAGE_EXTERNAL + "/" + APP_FOLDER_NAME + "_download";
    public static final String PATH_DEBUG = STORAGE_INNER + "/" + APP_FOLDER_NAME + "_debug";
    public static final String PATH_EXT_DEBUG = STORAGE_EXTERNAL + "/" + APP_FOLDER_NAME + "_debug";
    /**
     * The FOLDER_* names start with a slash and have none at the end, so they append straight onto
     * a PATH_* value. For example, PATH_DOWNLOAD + FOLDER_PHOTO gives
     * "/mnt/sdcard/mk.app.service_download/photo".
     */
    public static final String FOLDER_PHOTO = "/photo";
    public static final String FOLDER_VIDEO = "/video";
    public static final String FOLDER_MUSIC = "/music";
    public static final String FOLDER_THUMBNAIL = "/thumbnail";
    public static final String FOLDER_LARGE = "/large";
    public static final String FOLDER_DEVICE = "/device";
    /**
     * This is PATH_DOWNLOAD without its storage root, so STORAGE_INNER + FOLDER_DOWNLOAD equals
     * PATH_DOWNLOAD.
     */
    public static final String FOLDER_DOWNLOAD = "/" + APP_FOLDER_NAME + "_download";
    public static final String FOLDER_DEBUG = "/" + APP_FOLDER_NAME + "_debug";
    public static final int ID_NOTIFICATION_AUDIO_PLAY = 111111111;
    /**
     * Default counter for retrying to make a new downloading file
     */
    public static final int MAX_FILENAME_RETRY = 50;
    /**
     * constants for application
     */
    public static final String MIME_CONTAINER = "container";
    /**
     * Value used to represent an unknown integer
     */
    public static final int VALUE_UNKNOWN = -1;
    /**
     * Audio event enumeration
     */
    public static final int EVENT_AV_POSITION = 2;
    public static final int EVENT_AV_TRANSPORT_INFO = 3;
    /**
     * The interval to retrieve av transport position information
     */
    public static final int UPDATE_INTERVAL_DEVICE_AV_POSITION = 1200;
    /**
     * Device AV position message
     */
    public static final int MSG_DEVICE_AV_POSITION = 30;
    /* Device Audio status related messages */
    public static final int MSG_DEVICE_AV_PLAYING = MSG_DEVICE_AV_POSITION + 1;
    /**
     * Each AV message id is the one before it plus one: PLAYING 31, PAUSED 32, VOLUME 33, STOPPED
     * 34, COMPLETE 35, BUFFERING 36, ERROR 37, INFO 38. Changing MSG_DEVICE_AV_POSITION shifts all
     * of them.
     */
    public static final int MSG_DEVICE_AV_PAUSED = MSG_DEVICE_AV_PLAYING + 1;
    public static final int MSG_DEVICE_AV_VOLUME = MSG_DEVICE_AV_PAUSED + 1;
    public static final int MSG_DEVICE_AV_STOPPED = MSG_DEVICE_AV_VOLUME + 1;
    public static final int MSG_DEVICE_AV_COMPLETE = MSG_DEVICE_AV_STOPPED + 1;
    public static final int MSG_DEVICE_AV_BUFFERING = MSG_DEVICE_AV_COMPLETE + 1;
    public static final int MSG_DEVICE_AV_ERROR = MSG_DEVICE_AV_BUFFERING + 1;
    public static final int MSG_DEVICE_AV_INFO = MSG_DEVICE_AV_ERROR + 1;
    /**
     * Audio playback intent related information
     */
    public static final String INTENT_CMD = "intent_cmd";
    /**
     * These are the keys for extras in a playback intent. Sender and receiver must use the same
     * strings.
     */
    public static final String INTENT_ITEM_INDEX = "item_index";
    public static final String INTENT_ITEM_PATH = "item_path";
    public static final String INTENT_PLAYMODE = "play_mode";
    public static final String INTENT_RESTORE_PLAYER = "restore_player";
    public static final int MAX_TRIAL_COUNT_PER_PROMPT = 5;
    /**
     * Other general values
     */
    public static final String VALUE_NEWLINE = "\n";
    /**
     * Notification related message
     */
    public static final int MSG_WIFI_DISCONNECTED = 8;
    /**
     * The Wi-Fi ids (8, 9) and the thumbnail id (0) fall below the AV message range 30 to 38, so
     * they do not overlap with it.
     */
    public static final int MSG_WIFI_CONNECTED = 9;
    public static final int MSG_THUMBNAIL_LOADED = 0;
    /**
     * Extra filed attached at CallMessage *
     */
    public static final String tag_RequestID = "RequestID";
    /**
     * These are the keys for extra fields attached to a CallMessage.
     */
    public static final String tag_RequestContentType = "RequestContentType";
    public static final String tag_Status = "Status";
    public static final String tag_Message = "Message";
    public static final String tag_ProgressPercentage = "ProgressPercentage";
    public static final String tag_RecordsRetrieved = "RecordsRetrieved";
    public static final String tag_ItemUUID = "ItemUUID";
    /**
     * File mime type definition
     */
    public static final String MIME_IMAGE = "image";
    /**
     * These are bare top-level type names without a "/subtype" part.
     */
    public static final String MIME_AUDIO = "audio";
    public static final String MIME_VIDEO = "video";
    /**
     * Maximum parallel download task amount
     */
    public static final int MAX_DOWNLOAD_TASKS = 4;
    /**
     * Maximum length for message queue
     */
    public static final int MAX_QUEUE_LENGTH = 20;
}
