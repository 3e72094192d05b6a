/*
 * Keeps a queue of media entries keyed by URL, downloads them through the system DownloadManager,
 * and reports each result to one listener. addQueueMedia appends an entry and asks manageDownload
 * to start it, with at most three downloads running at once. The broadcast receiver registered by
 * start() handles each completion: it marks the entry done, stores its local URI, and then starts
 * the next entry that has not been sent yet. getMediaUri answers from the file cache first and
 * then from the finished queue entries. Call init(), setEventListener() and start() in that order
 * before queuing, and call finish() after start().
 */
package mk.app.service.media;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import mk.app.service.data.FileCacheManager;

public class MediaBuffer {

    private static final String TAG = "MediaBuffer";

    public final static String MIME_VIDEO = "video";
    public final static String MIME_IMAGE = "image";
    public final static String MIME_AUDIO = "audio";

    public final static String DEFAULT_VIDEO_EXT_MP4 = ".mp4";
    public final static String DEFAULT_IMG_EXT_JPG   = ".jpg";
    public final static String DEFAULT_AUDIO_EXT_MP3 = ".mp3";

    /**
     * Single shared instance, created lazily by instance().
     */
    private static MediaBuffer mInstance;
    /**
     * Means "no queue position"; it is returned by addQueueMedia on rejection and passed to
     * manageDownload to request a scan.
     */
    private final int NO_REFERENCE = -1;

    private Context mCtx;
    /**
     * Each entry maps KEY_* names to string values. KEY_DOWNLOAD_ID is set once a download has
     * started, and KEY_URI is set only after a successful download.
     */
    private ArrayList<HashMap<String,String>> mMediaList;

    private MeidaPrepareEventListener mEventCallback;
    // downloader manage parameters
    private final int TASK_NEXT   = 0;
    private final int TASK_FINISH = 1;
    private final int MAX_DOWNLOADS = 3;

    public final static String KEY_URL = "key_url";
    public final static String KEY_URI = "key_uri";
    public final static String KEY_MIME = "key_mime";
    public final static String KEY_TAG = "key_tag";
    public final static String KEY_EXT = "key_ext";
    public final static String KEY_CACHE = "key_cache";
    public final static String KEY_DOWNLOAD_ID = "key_download_id";

    /**
     * Number of downloads started and not yet completed, capped at MAX_DOWNLOADS. A completion
     * lowers it before the next download is started.
     */
    private int mDownloadTasks = 0;

    /**
     * Synchronized so concurrent first calls create one instance, and the cache location is
     * initialised only on that first call.
     */
    public static synchronized MediaBuffer instance(){
        if (mInstance == null){
            mInstance = new MediaBuffer();
            FileCacheManager.instance().initCacheLocation();
            Log.i(TAG, "Create Instance " + mInstance.toString());
        }
        return mInstance;
    }

    public MediaBuffer(){
        mMediaList = new ArrayList<>();
    }

    public void init(Context Ctx){
        mCtx = Ctx;
    }

    /**
     * Requires init() first; with a null context no receiver is registered, so no completion is
     * ever processed.
     */
    public void start(){
        if (mCtx != null){
            IntentFilter filter = new IntentFilter();
            filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            filter.addAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
            mCtx.registerReceiver(downloadReceiver, filter);
            Log.i(TAG, "registerReceiver() ");
        }
        else
            Log.w(TAG, "Context is NULL");
    }

    public void finish(){
        Log.w(TAG, "finish()");
        mCtx.unregisterReceiver(downloadReceiver);
        FileCacheManager.instance().cleanIfExpired();
    }

    public void setEventListener(MeidaPrepareEventListener l){
        mEventCallback = l;
    }

    // check if media is ready, either from cache or from the queued media list
    public Uri getMediaUri(String URL, String mimeType){

        Uri uri = null;
        // Step 1.  if we have cached it, get the uri from cache.
        if (mimeType.matches(MediaBuffer.MIME_VIDEO))
            uri = FileCacheManager.instance().getVideoCachedUri(URL);
        if (uri != null)
            return uri;
        if (mimeType.matches(MediaBuffer.MIME_IMAGE))
            uri = FileCacheManager.instance().getImageCachedUri(URL);
        if (uri != null)
            return uri;

        // Step 2.
        // we still dont' have it, check queued media list.
        HashMap<String,String> media = findMedia(URL);
        // While a download is still running the entry has no KEY_URI, so this returns null until
        // the download succeeds.
        if ((media != null) && (media.containsKey(KEY_URI)))
            uri = Uri.parse(media.get(KEY_URI));

        return uri;
    }

    // queue media to the target list, and start another async downloading.
    public int addQueueMedia(String URL, String mimeType, String tag, boolean doCache){

        int mediaIndex = NO_REFERENCE;
        // Because duplicate URLs are rejected here, findMedia can match at most one entry.
        if ((URL == null) || (URL.length() < 1) || isMediaEnqueued(URL))
            return  mediaIndex;

        HashMap<String,String> targetMedia = new HashMap<String, String>();

        targetMedia.put(KEY_URL, URL);
        if (mimeType != null)
            targetMedia.put(KEY_MIME, mimeType);

        if (tag != null)
            targetMedia.put(KEY_TAG, tag);

        // Stored only as the string "TRUE"; when doCache is false, KEY_CACHE is left out of the
        // entry.
        if (doCache == true){
            // Indicates the file should be cached
            targetMedia.put(KEY_CACHE, "TRUE");
        }
        mMediaList.add(targetMedia);

        // get queued index.
        mediaIndex = mMediaList.size()-1;

        // request downloading, associate this task with the queue index
        manageDownload(TASK_NEXT, NO_REFERENCE, mediaIndex);
        return mediaIndex;
    }

    /**
     * Only the list entry is dropped. A download it had started still completes, and TASK_FINISH
     * then finds no entry and sends no callback.
     */
    public boolean removeQueueMedia(String URL){

        boolean result = false;
        if ((URL == null) || (URL.length() < 1))
            return result;

        HashMap<String,String> media = findMedia(URL);
        if (media != null) {
            result = mMediaList.remove(media);
        }
        return result;
    }

    /**
     * Synchronized because it runs from addQueueMedia on the caller's thread and from the receiver
     * on the main thread, and both touch mMediaList and mDownloadTasks.
     */
    private synchronized void manageDownload(int taskAction, long downloadID, int mediaIndex){

        if ((taskAction == TASK_NEXT) && ((mMediaList == null) || (mMediaList.size() == 0))) {
            Log.w(TAG, "manageDownload(), Media List is empty, return");
            return;
        }

        Log.i(TAG, "manageDownload(), TaskAction " + taskAction + ", downloadID " + downloadID +", mediaIndex " + mediaIndex);
        HashMap<String,String> media = null;

        switch (taskAction){

            case TASK_NEXT:
                // At the cap the entry stays without KEY_DOWNLOAD_ID, so a later completion's scan
                // picks it up.
                if (mDownloadTasks >= MAX_DOWNLOADS){
                    Log.w(TAG, "DownloadTask reaches Maximum, count:" + mDownloadTasks);
                    return;
                }

                if (NO_REFERENCE == mediaIndex) {
                    // let's scan if we have earlier queued media.
                    for (mediaIndex = 0; mediaIndex < mMediaList.size(); mediaIndex++) {

                        media = mMediaList.get(mediaIndex);
                        // if we have not cached it and enqueued in downloader, just use it.
                        if (!media.containsKey(KEY_URI) && !media.containsKey(KEY_DOWNLOAD_ID)) {
                            Log.d(TAG, "Found no-cached media " + mediaIndex);
                            break;
                        }
                        media = null;
                    }
                }
                else{
                    media = mMediaList.get(mediaIndex);
                }

                if (media != null) {
                    String URL = media.get(KEY_URL);
                    // The name is the URL's hashed name plus an extension chosen from the type;
                    // for example, type "image" adds ".jpg".
                    String fileName = FileCacheManager.instance().getHashedFileName(URL) + getMimeTypeExt(media.get(KEY_MIME));
                    String folder   = FileCacheManager.instance().getDownloadFolderName();

                    long id = launchDownload(mCtx, URL, media.get(KEY_TAG), mediaIndex, folder, fileName);
                    mDownloadTasks++;

                    // The id is stored as a decimal string, for example 42 becomes "42", and
                    // TASK_FINISH compares it in the same form.
                    media.put(KEY_DOWNLOAD_ID, ""+id);
                    if (mEventCallback != null)
                        mEventCallback.onMediaIsDownloaing(media.get(KEY_URL), 0, mediaIndex);
                }
                break;

            case TASK_FINISH:
                // Lowered before the lookup so the slot is freed even when the entry has since
                // been removed.
                mDownloadTasks --;

                String fileUri = null;
                String Url = null;
                int resultCode;
                String reason;
                DownloadManager downloadManager = (DownloadManager) mCtx.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query();
                Cursor cur = null;
                query.setFilterById(downloadID);
                cur = downloadManager.query(query);
                if (cur.moveToFirst()) {
                    Url = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_URI));
                    resultCode = cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    reason     = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_REASON));

                    switch (resultCode){
                        case DownloadManager.STATUS_SUCCESSFUL:
                            // Only a successful status yields a local URI; a failed or other
                            // status leaves fileUri null, which leads to onMediaPrepareFail.
                            fileUri = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            break;
                        case DownloadManager.STATUS_FAILED:
                            break;
                    }
                    Log.d(TAG, String.format("download complete: \n  url: %s \n  resultCode: %s \n  reason: %s \n  uri: %s ", Url, resultCode, reason, fileUri));
                }

                // Positions shift when entries are removed, so the entry is found by its download
                // id; an entry that is no longer queued gets no callback.
                for (mediaIndex = 0; mediaIndex < mMediaList.size(); mediaIndex++) {
                    if ((""+downloadID).equals(mMediaList.get(mediaIndex).get(KEY_DOWNLOAD_ID))) {
                        media = mMediaList.get(mediaIndex);
                        break;
                    }
                }
                if (media == null)
                    break;
                if (fileUri == null){
                    if (mEventCallback != null)
                        mEventCallback.onMediaPrepareFail(media.get(KEY_URL), mediaIndex);
                }
                else{
                    media.put(KEY_URI, fileUri);
                    if (mEventCallback != null)
                        mEventCallback.onMediaIsReady(media.get(KEY_URL), Uri.parse(media.get(KEY_URI)), mediaIndex);
                }
                break;
        }

    }

    /**
     * True when an entry with this exact URL is in the list.
     */
    private boolean isMediaEnqueued(String URL){

        if (mMediaList.size() < 1)
            return false;

        HashMap<String,String> media = findMedia(URL);
        if (media != null)
            return true;

        return false;
    }

    /**
     * Compares each entry's KEY_URL by equals and returns the first match, or null.
     */
    private HashMap<String,String> findMedia(String URL){

        HashMap<String,String> targetMedia = null;
        for (HashMap<String,String> media: mMediaList){
            if (media.get(KEY_URL).equals(URL)){
                targetMedia = media;
                break;
            }
        }
        return targetMedia;
    }

    /**
     * Returns null rather than an empty list. The clone copies the list only, so the maps inside
     * it are the live entries.
     */
    public ArrayList<HashMap<String,String>> getMediaQueue(){
        if (mMediaList.size() < 1)
            return null;

        return (ArrayList<HashMap<String,String>>)mMediaList.clone();
    }

    public void cleanQueue(){
        mMediaList.clear();
    }

    public void close(){
        cleanQueue();
    }

    /**
     * Runs after a download completes. TASK_FINISH comes before TASK_NEXT so the completed
     * download's slot is free when the next one is started.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v(TAG, "onReceive() action " + intent.getAction());
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {

                // If the intent carries no id, 0 is used.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = downloadManager.query(query);
                int mediaIndex = NO_REFERENCE;
                if (c.moveToFirst()) {
                    String reason = c.getString(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                    // the queue index was stored as the download description
                    String des = c.getString(c.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
                    mediaIndex = Integer.parseInt(des);
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (DownloadManager.STATUS_SUCCESSFUL == status) {
                        String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
                        String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                    }

                }
                // Runs even when the cursor row is missing; TASK_FINISH finds the entry by its
                // download id, so a NO_REFERENCE mediaIndex is not used as a position.
                manageDownload(TASK_FINISH, downloadId, mediaIndex);
                // we still have queued media, request async downloading
                manageDownload(TASK_NEXT, NO_REFERENCE, NO_REFERENCE);
            }
        }
    };

    /**
     * The queue position travels as the request description and the tag as its title. The file is
     * saved under folder/fileName in public external storage, and the returned id is the
     * DownloadManager's key for later queries.
     */
    private long launchDownload(Context ctx, String url, String tag, int mediaIndex, String folder, String fileName){

        Log.i(TAG, "launchDownload() \nURL:" + url + "\n  save at:"+ fileName);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(tag);
        request.setDescription(mediaIndex+"");
        request.setVisibleInDownloadsUi(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDestinationInExternalPublicDir(folder, fileName);

        DownloadManager downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);

        long id = downloadManager.enqueue(request);
        return id;
    }

    /**
     * Returns "" for a null or unrecognised type, so the file name then has no extension.
     */
    private String getMimeTypeExt(String mimeType){

        String ext = "";
        if (mimeType == null)
            return ext;

        if (mimeType.matches(MediaBuffer.MIME_VIDEO))
            ext = DEFAULT_VIDEO_EXT_MP4;

        if (mimeType.matches(MediaBuffer.MIME_IMAGE))
            ext = DEFAULT_IMG_EXT_JPG;

        if (mimeType.matches(MediaBuffer.MIME_AUDIO))
            ext = DEFAULT_AUDIO_EXT_MP3;
        return ext;
    }

    /**
     * Every callback passes the entry's URL and its queue position. Progress is always 0 in the
     * calls made here.
     */
    public interface MeidaPrepareEventListener {

        void onMediaIsReady(String URL, Uri uri, int mediaIndex);
        void onMediaIsDownloaing(String URL, int progress, int mediaIndex);
        void onMediaPrepareFail(String URL, int mediaIndex);
    }
}
