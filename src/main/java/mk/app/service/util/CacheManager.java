/*
 * Picks folders for thumbnail, large-view and download files, keeps an in-memory bitmap cache, and
 * maps URLs to file paths in those folders. The shared instance from instance() runs
 * setCacheLocation once, and every path method then reads the folder fields that call chose. The
 * memory cache exists only after createBitmapMemoryCache; until then lookups return null. Download
 * names are found by probing numbered variants of a name and checking that the result stays inside
 * its folder. cleanIfExpired hands the thumbnail folder to a background FileOperationTask for
 * recursive deletion.
 */
package mk.app.service.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class CacheManager {

    private static String TAG = CacheManager.class.getSimpleName();
    private static Object INSTANCE_LOCK = new Object();
    private static CacheManager sInstance = null;

    private String PATH_THUMBNAIL = "/mnt/sdcard/mk.app.service_cache/thumbnail";
    private String PATH_THUMBNAIL_OTHER = "/mnt/external_sd/mk.app.service_cache/thumbnail";
    private String PATH_LARGE = "/mnt/sdcard/mk.app.service_cache/large";
    private String PATH_LARGE_OTHER = "/mnt/external_sd/mk.app.service_cache/large";

    /**
     * Set by setCacheLocation; each holds the first available candidate folder or a fallback under
     * the data directory.
     */
    private String mCurrentPathThumbnail;
    private String mCurrentPathLargeView;
    private String mCurrentPathDownload;

    /**
     * Raw LruCache with String keys and Bitmap values; null until createBitmapMemoryCache runs.
     */
    private LruCache mMemoryCache = null;

    private CacheManager() {
    }

    /**
     * Return the shared instance, creating it and setting its cache locations on first use.
     *
     * @return the instance
     */
    public static CacheManager instance() {
        synchronized (INSTANCE_LOCK) {
            if (sInstance == null) {
                sInstance = new CacheManager();
                sInstance.setCacheLocation();
                Log.d(TAG, " NEW instance:" + sInstance.toString());
            }
            return sInstance;
        }
    }

    /**
     * Each kind of folder takes the first candidate that Util.isFolderAvailable accepts.
     * Thumbnails and large views try /mnt/sdcard before /mnt/external_sd, while downloads try
     * /mnt/external_sd first. When no candidate is accepted, the path under
     * Environment.getDataDirectory() is used without a check. Calling this again re-evaluates all
     * three.
     */
    public void setCacheLocation() {
        if (isFolderAvailable(PATH_THUMBNAIL)) {
            mCurrentPathThumbnail = PATH_THUMBNAIL;
        } else if (isFolderAvailable(PATH_THUMBNAIL_OTHER)) {
            mCurrentPathThumbnail = PATH_THUMBNAIL_OTHER;
        } else {
            mCurrentPathThumbnail = Environment.getDataDirectory().toString() + "/thumbnail";
        }
        Log.i(TAG, " SET Thumbnail path:" + mCurrentPathThumbnail);

        if (isFolderAvailable(PATH_LARGE)) {
            mCurrentPathLargeView = PATH_LARGE;
        } else if (isFolderAvailable(PATH_LARGE_OTHER)) {
            mCurrentPathLargeView = PATH_LARGE_OTHER;
        } else {
            mCurrentPathLargeView = Environment.getDataDirectory().toString() + "/large";
        }
        Log.i(TAG, " SET Large view path:" + mCurrentPathLargeView);

        if (isFolderAvailable("/mnt/external_sd/mk.app.service_download")) {
            mCurrentPathDownload = "/mnt/external_sd/mk.app.service_download";
        } else if (isFolderAvailable("/mnt/sdcard/mk.app.service_download")) {
            mCurrentPathDownload = "/mnt/sdcard/mk.app.service_download";
        } else {
            mCurrentPathDownload = Environment.getDataDirectory().toString() + "/mk.app.service_download";
        }
        Log.i(TAG, " SET download path:" + mCurrentPathDownload);
        // Runs last so that it sees the three paths just chosen.
        hideMediaCacheFolders();
    }


    /**
     * An empty .nomedia file is the Android convention that keeps the media scanner from indexing
     * a folder's files. Only folders that pass isFolderAvailable get one. A failed create is
     * printed, and the loop goes on to the next folder.
     */
    public void hideMediaCacheFolders() {
        String pathToHide[] = {mCurrentPathThumbnail, mCurrentPathLargeView, mCurrentPathDownload};
        for (int i = 0; i < pathToHide.length; i++) {
            String hidePath = pathToHide[i];
            if (isFolderAvailable(hidePath)) {
                File file = new File(hidePath + "/" + ".nomedia");
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                        Log.d(TAG, " To hide media path:" + hidePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, " already hidden media path:" + hidePath);
                }
            }
        }
    }

    public String getDownloadPath() {
        return mCurrentPathDownload;
    }

    /**
     * Uses one eighth of the memory class; for example, a 64 MB class gives 67108864 / 8 = 8388608
     * bytes.
     */
    public boolean createBitmapMemoryCache(Context ctx) {
        return createBitmapMemoryCache(ctx, 8);
    }


    /**
     * Throws away any earlier cache first. cacheSizeProportion must not be zero or the division
     * throws. The size is in bytes; sizeOf counts each entry by the byte size of its bitmap.
     * Always returns true once it gets past construction.
     */
    public boolean createBitmapMemoryCache(Context ctx, int cacheSizeProportion) {
        cleanBitmapMemoryCache();
        // caculate the Max memory we can use in this device
        final long memClassMBytes = ((ActivityManager) ctx.getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass();
        final long memClassBytes = memClassMBytes * 1024L * 1024L;
        final int cacheSize = (int) (memClassBytes / cacheSizeProportion);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Weighs an entry by its pixel buffer. A 100x100 ARGB_8888 bitmap has 400 row
                // bytes, so it counts 400 * 100 = 40000 bytes against the limit.
                return value.getRowBytes() * value.getHeight();
            }
        };

        Log.i(TAG, getMemoryProfile(ctx));
        Log.i(TAG, "Using Cache (bytes) " + cacheSize);
        // Logs the fraction of the memory class given to the cache, for example 0.125 for a
        // proportion of 8.
        Log.i(TAG, " Cache Size Proportion: " + (float) cacheSize / memClassBytes);
        Log.i(TAG, " -> Free Memory in Heap: " + Runtime.getRuntime().freeMemory());

        return null != mMemoryCache;
    }

    /**
     * Builds four lines of runtime heap figures plus the memory class; createBitmapMemoryCache
     * logs it.
     */
    public String getMemoryProfile(Context ctx) {
        StringBuilder sb = new StringBuilder();
        final long maxMemoryBytes = Runtime.getRuntime().maxMemory();
        final long totalMemoryBytes = Runtime.getRuntime().totalMemory();
        final long memClassMBytes = ((ActivityManager) ctx.getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass();
        sb.append("Max Memory (bytes) " + maxMemoryBytes).append("\n");
        sb.append("Max Heap Size (MBytes) " + memClassMBytes).append("\n");
        sb.append("Current Heap Size (bytes) " + totalMemoryBytes).append("\n");
        sb.append("Free Memory in Heap (bytes) " + Runtime.getRuntime().freeMemory()).append("\n");
        return sb.toString();
    }

    /**
     * Stores the bitmap only when the key has no entry yet, so the first bitmap for a key is kept
     * and a later one is dropped. Expects createBitmapMemoryCache to have run, since the put goes
     * straight to mMemoryCache.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemoryCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * A hit also marks the entry as most recently used in the LruCache. Returns null both for a
     * miss and when no cache has been created.
     */
    public Bitmap getBitmapFromMemoryCache(String key) {
        return (null != mMemoryCache) ? (Bitmap) mMemoryCache.get(key) : null;
    }

    /**
     * evictAll empties the cache but keeps the object. Returns true whenever a cache exists and
     * false when none was ever created.
     */
    public boolean cleanBitmapMemoryCache() {
        boolean success = false;
        if (null != mMemoryCache) {
            Log.i(TAG, "clean BitmapMemory Cache");
            mMemoryCache.evictAll();
            success = true;
        }
        return success;
    }

    private boolean isFolderAvailable(String path) {
        return Util.isFolderAvailable(path);
    }

    /**
     * Both paths go through getCanonicalPath, so . and .. are resolved before comparing. The
     * appended separator stops a sibling with a shared prefix from matching: base /d/music does
     * not contain /d/music2/a. The folder itself and any IOException both count as outside.
     */
    private boolean isInsideFolder(String folder, String filePath) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Decodes the file that getImageCachedUri finds for the URL. When no cached file exists, that
     * method returns null and toString throws a NullPointerException. The general catch then logs
     * a warning, and null is returned.
     */
    public Bitmap getBitmapFromMappedLocation(String URL) {
        Bitmap bmp = null;
        boolean oom = false;
        try {
            bmp = BitmapFactory.decodeFile(getImageCachedUri(URL).toString());
        } catch (OutOfMemoryError e) {
            if (oom) {
                Log.e(TAG, "OOM while crating bitmap, " + e.getMessage());
                bmp.recycle();
                bmp = null;
            }
        } catch (Exception e) {
            Log.w(TAG, "get bitmap error");
        }
        return bmp;
    }

    /**
     * A null defaultExt takes the URL's extension only when the last path segment ends in a dot
     * plus three characters. For example, .../a/pic.png gives .png, while .../a/pic.jpeg (dot five
     * from the end) and .../a.b/pic (dot before the last slash) give .jpg. The file is then named
     * SysUtil.md5(URL) plus that extension, inside the thumbnail folder.
     */
    public String getMappedLocation(String URL, String defaultExt) {
        String ext = defaultExt;
        if (defaultExt == null) {
            int extEnd = URL.lastIndexOf(".");
            int pathEnd = URL.lastIndexOf("/");
            if (extEnd > pathEnd && (extEnd == URL.length() - 4)) {
                ext = URL.substring(extEnd, URL.length());
            } else {
                ext = ".jpg";
            }
        }
        String fileName = SysUtil.md5(URL);
        return mCurrentPathThumbnail + "/" + fileName + ext;
    }

    /**
     * Works out a free path for a new download. The extension rule is the same as in
     * getMappedLocation, but it falls back to an empty extension. The subfolder is picked by the
     * first of audio, image or video found in mimeType; other types use the download folder
     * itself. Returns null when the folder is not available or the final path resolves outside it.
     */
    public String getNewFileDownloadLocation(String URL, String givenName, String mimeType, String defaultExt) {
        String ext = defaultExt;
        if (defaultExt == null) {
            int extEnd = URL.lastIndexOf(".");
            int pathEnd = URL.lastIndexOf("/");
            if (extEnd > pathEnd && (extEnd == URL.length() - 4)) {
                ext = URL.substring(extEnd, URL.length());
            } else {
                ext = "";
            }
        }

        String folder = mCurrentPathDownload;
        if (mimeType.contains("audio")) {
            folder += "/music";
        } else if (mimeType.contains("image")) {
            folder += "/photo";
        } else if (mimeType.contains("video")) {
            folder += "/video";
        }

        if (isFolderAvailable(folder)) {
            // Starts from the plain name, and each taken candidate is replaced by the next number.
            // So with song.mp3 taken and song_(1).mp3 free, the result is song_(1).mp3. The plain
            // name and _(1) through _(49) are tested; if all of them exist, the loop ends on _(50)
            // without testing it.
            String filePath = folder + "/" + givenName + ext;
            File testFile;

            // try check (1)~(50) to find a unused location
            for (int duplicatedCount = 1;
                 duplicatedCount <= 50; duplicatedCount++) {
                testFile = new File(filePath);
                if (!testFile.exists()) {
                    break;
                } else {
                    filePath = folder + "/" + givenName + "_(" + duplicatedCount + ")" + ext;
                }
            }
            // Checked after the name search, so a givenName holding parts such as ../ is judged by
            // where the final path resolves.
            if (!isInsideFolder(folder, filePath)) {
                Log.w(TAG, "mapped path is outside folder " + folder);
                return null;
            }
            Log.d(TAG, "mapped download path " + filePath);
            return filePath;
        } else {
            Log.w(TAG, "mapped folder is not available " + folder);
            return null;
        }
    }

    /**
     * Asks for a new location, and only when that came back numbered does it strip the last _(n)
     * to recover the plain name. For example, with song.mp3 and song_(1).mp3 on disk, the new path
     * song_(2).mp3 becomes .../song.mp3.
     */
    public String getFileDownloadLocation(String URL, String givenName, String mimeType, String defaultExt) {
        String path = getNewFileDownloadLocation(URL, givenName, mimeType, defaultExt);
        // the free name stays the given one until a download is saved under it: no local copy yet
        if (path == null || !new File(path).getName().startsWith(givenName + "_("))
            return null;
        return path.substring(0, path.lastIndexOf("_(")) + path.substring(path.lastIndexOf(")") + 1);
    }


    /**
     * Always looks for the .jpg name, whatever extension the URL has. Gives a Uri of the absolute
     * path only if that file exists, and null otherwise.
     */
    public Uri getImageCachedUri(String URL) {
        String filePath = getMappedLocation(URL, ".jpg");
        File f = new File(filePath);
        Log.d(TAG, "mapped path:" + filePath);
        return f.exists() ? Uri.parse(f.getAbsolutePath()) : null;
    }


    /**
     * Deletes the thumbnail folder on every call; the large-view and download folders are left
     * alone.
     */
    public void cleanIfExpired() {
        cleanCache();
    }

    private void cleanCache() {
        // remove the whole cache folders
        FileOperationTask fileTask = new FileOperationTask();
        // OPERATION_DELETE is read through the task instance. The folder itself is deleted along
        // with its contents.
        fileTask.setOperation(fileTask.OPERATION_DELETE, mCurrentPathThumbnail);

        // From Honeycomb on, plain execute() queues tasks on one serial executor. Naming the
        // thread pool executor keeps the delete from waiting behind other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            fileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            fileTask.execute();
        }
    }
}
