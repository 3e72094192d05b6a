/*
 * Maps media URLs to files in one download folder on external storage, named by the MD5 of the
 * URL, and can empty that folder on a background AsyncTask. It is used as a process-wide
 * singleton. initCacheLocation must run before any path or Uri lookup, because every mapped path
 * is built from mCurrentPathDownload, which stays null until then.
 */
package mk.app.service.data;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileCacheManager{
    private static String TAG = "FileCacheManager";
    public static final String APP_FOLDER_NAME = "HelperLib";
    private static final String FOLDER_DOWNLOAD = "/" + APP_FOLDER_NAME + "_download";

    private String mCurrentPathDownload;
    private static Object INSTANCE_LOCK = new Object();
    private static FileCacheManager sInstance = null;

    /**
     * Creation is guarded by INSTANCE_LOCK, so threads calling this at the same time all get one
     * shared instance.
     */
    public static FileCacheManager instance(){
        synchronized (INSTANCE_LOCK){
            if(sInstance == null){
                sInstance = new FileCacheManager();
            Log.d(TAG, " NEW instance:" + sInstance.toString());}
            return sInstance;
        }
    }

    /**
     * Creates the download folder under the external storage root if it is absent, then stores its
     * absolute path for all later mapping.
     */
    public void initCacheLocation() {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File direct = new File(Environment.getExternalStorageDirectory() + FOLDER_DOWNLOAD);

        if (!direct.exists()) {
            direct.mkdirs();
        }

        mCurrentPathDownload = direct.getAbsolutePath();
        Log.i(TAG, " SET download path:" + mCurrentPathDownload);

    }

    public String getDownloadPath(){
        return mCurrentPathDownload;
    }

    public String getDownloadFolderName(){
        return FOLDER_DOWNLOAD;
    }

    public String getHashedFileName(String URL){
        return md5(URL);
    }

    public String getVideoMappedCachPath(String URL){
        return getMappedCacheAbsPath(URL, ".mp4");
    }

    public String getImageMappedCachPath(String URL){
        return getMappedCacheAbsPath(URL, ".jpg");
    }

    /**
     * Returns null when no cached file exists for the URL. Otherwise it parses the bare absolute
     * path, so the Uri carries no scheme.
     */
    public Uri getVideoCachedUri(String URL){
        Uri videoUri = null;
        String filePath = getMappedCacheAbsPath(URL, ".mp4");
        File f = new File(filePath);
        Log.d(TAG, "mapped path:" + filePath);
        if(f.exists()){
            videoUri = Uri.parse(f.getAbsolutePath());

        }
        return videoUri;
    }

    public Uri getImageCachedUri(String URL){
        Uri imageUri = null;
        String filePath = getMappedCacheAbsPath(URL, ".jpg");
        File f = new File(filePath);
        Log.d(TAG, "mapped path:" + filePath);
        if(f.exists()){
            imageUri = Uri.parse(f.getAbsolutePath());
        }
        return imageUri;
    }

    /**
     * return absolute path of cached file
     *
     * @param URL
     * @param defaultExt, null mean auto find extension from file URL
     * @return
     */
    private String getMappedCacheAbsPath(String URL, String defaultExt){
        String ext = defaultExt;
        if(defaultExt == null){
            int dotPos = URL.lastIndexOf(".");
            int slashPos = URL.lastIndexOf("/");
            if(dotPos > slashPos && dotPos == (URL.length() - 4)) {
                ext = URL.substring(dotPos, URL.length());
            }else{
                ext = "";
                Log.w(TAG, "Can Not find ext");
            }
        }

        String fileName = md5(URL);

        return mCurrentPathDownload + "/" + fileName + ext;
    }

    /**
     * Calls cleanCache with no age check, so the whole download folder is deleted each time.
     */
    public void cleanIfExpired(){
        cleanCache();
    }

    private void cleanCache(){
        Log.i(TAG, "cleanCache()");
        fileOperationTask fileTask = new fileOperationTask();
        fileTask.setOperation(fileTask.OPERATION_DELETE,
                mCurrentPathDownload);
        // On Honeycomb and later, the task runs on the thread pool so it does not wait behind
        // other AsyncTasks on the default serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            fileTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            fileTask.execute();
        }
    }

    /**
     * Background file operation on a path; currently only recursive delete.
     */
    private class fileOperationTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * setOperation must be called before execute, because doInBackground reads mOperation and
         * mPath. An unknown operation leaves the result at -1.
         */
        final private String TAG = "fileOperationTask";
        public final int OPERATION_DELETE = 0;

        private int mOperation;

        private String mPath;
        private boolean mRunning = false;

        public boolean isRunning(){
            return mRunning;
        }

        public void setOperation(int opt, String path){
            mOperation = opt;
            mPath = path;
        }
        protected void onPreExecute()
        {
            Log.d(TAG, "Operation " + mOperation + ", Path " + mPath);
        }

        protected Integer doInBackground(Void... params) {
            int count = -1;
            switch(mOperation){
                case OPERATION_DELETE:
                    // mRunning is true only while the delete runs on the worker thread.
                    mRunning = true;
                    count = DeleteRecursive(new File(mPath));
                    mRunning = false;
                    break;
            }
            Log.i(TAG, "total operation results files and folders " + count);

            return count;
        }

        protected void onPostExecute(Integer count) {
            Log.d(TAG, " Operation finish, count" + count);
        }

        /**
         * Children are deleted before their folder, because File.delete fails on a non-empty
         * directory. The count covers only the files and folders actually removed, including the
         * root folder itself, so deleting the download folder also removes it until
         * initCacheLocation runs again. listFiles can return null on an I/O error, and then only
         * the folder itself is tried.
         */
        private int DeleteRecursive(File fileOrDirectory) {
            int count = 0;
            if (fileOrDirectory.isDirectory()) {
                File[] children = fileOrDirectory.listFiles();
                if (children != null) {
                    for (File child : children){
                        count += DeleteRecursive(child);
                    }
                }
            }
            if(!fileOrDirectory.delete()){
                Log.w(TAG, fileOrDirectory.getName() + " delete fail ");
            }else{
                count++;
            }
            return count;
        }
    }

    /**
     * Get a md5 hash from a string
     *
     * @return md5 hash
     */
    public static String md5(String s) {
        String digest = null;
        if (s != null) {
            try {
                MessageDigest messageDigest;
                messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(s.getBytes());
                byte[] messageDigestMD5 = messageDigest.digest();
                final StringBuilder hexString = new StringBuilder();
                for (int i = 0; i < messageDigestMD5.length; i++)
                    hexString.append(String.format( "%02X", 0xFF & messageDigestMD5[i]));

                digest = hexString.toString();

            } catch (NoSuchAlgorithmException exception) {
                Log.e(TAG, "NoSuchAlgorithmException");
            }
        }

        return digest;
    }
}
