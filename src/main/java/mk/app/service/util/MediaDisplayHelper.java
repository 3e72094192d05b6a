/*
 * Builds the shared bitmap memory cache, a MediaDownloader and a running ImageLoadManager, and
 * listens for problems reported by the manager's loaders. The constructor sizes the cache and
 * calls acquire, which starts the manager's scheduling loop on the thread pool. release terminates
 * the downloader and the manager and empties the cache. Memory reports trigger garbage collection,
 * and an out-of-memory report from a loader also empties the cache first.
 */
package mk.app.service.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import mk.app.service.system.IBadThingsListener;

public class MediaDisplayHelper implements IBadThingsListener {
    /**
     * Default share passed to createBitmapMemoryCache when the one-argument constructor is used.
     */
    public static final int CACHE_MEMORY_USE_RATIO = 7;
    private final String TAG = MediaDisplayHelper.class.getSimpleName();
    private MediaDownloader mMediaDownloader;
    private ImageLoadManager mImageLoadManager;
    
    private Context mContext;
    public MediaDisplayHelper(Context context, int cacheMemoryUseShare){
        mContext = context;
        // The cache is created before the manager starts, because loaders read and write it
        // through CacheManager.instance().
        CacheManager.instance().createBitmapMemoryCache(context, cacheMemoryUseShare);
        acquire(mContext);
    }
    public MediaDisplayHelper(Context context){
        this(context, CACHE_MEMORY_USE_RATIO);
    }
    public MediaDownloader getMediaDownloader(){
        return mMediaDownloader;
    }
    public ImageLoadManager getImageLoadManager(){
        return mImageLoadManager;
    }
    
    public void acquire(Context context){
        Log.i(TAG, "acquire");
        mMediaDownloader = new MediaDownloader(context, false);
        
        // With a null CallBack, loaders started by this manager only call setImageBitmap on the
        // view.
        mImageLoadManager = new ImageLoadManager(context, TAG, null);
        // Registering this helper sends each loader's onException reports to onException below.
        mImageLoadManager.setBadThingListen(this);
        
        // The manager's loop runs until terminate, so it goes on the thread pool rather than the
        // serial default executor, where it would hold up tasks started with execute().
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
            mImageLoadManager.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            mImageLoadManager.execute();
        }
    }
    public void release(){
        Log.i(TAG, "release()");
        if(getMediaDownloader() != null){
            getMediaDownloader().terminate();
        }
        if(getImageLoadManager() != null){
            // Stops the scheduling loop, drops pending requests and cancels running loaders.
            getImageLoadManager().terminate();
        }
        cleanMemoryCache();
    }
    
    public void cleanMemoryCache(){
        CacheManager.instance().cleanBitmapMemoryCache();
    }
    @Override
    public void onError(long when, Object who, int what, String subLabel) {
    }
    @Override
    public void onException(long when, Object who, int what, String info) {
        Log.d(TAG, "onException() " + what);
        // Codes other than 4010 and 4011, including the decode-failure codes sent by ImageLoader,
        // are only logged.
        switch (what) {
        case 4010:
            Log.w(TAG, "Memory Low!, free:" + Runtime.getRuntime().freeMemory());
            Runtime.getRuntime().gc();
            Log.w(TAG, "After Memory Clean, free:" + Runtime.getRuntime().freeMemory());
            break;

        // ImageLoader sends this code on OutOfMemoryError; emptying the cache first lets the
        // garbage collector reclaim the cached bitmaps.
        case 4011:
            Log.w(TAG, "Out of Memory!, free:" + Runtime.getRuntime().freeMemory());
            CacheManager.instance().cleanBitmapMemoryCache();
            Runtime.getRuntime().gc();
            Log.w(TAG, "After Memory Clean, free:" + Runtime.getRuntime().freeMemory());
            break;

        default:
            break;
        }
    }
    @Override
    public void onPoorPerformance(long when, Object who, int what,
            int currentFPS) {
    }
    @Override
    public void onLackingResource(long when, Object who, int what,
            int freeMemory) {
    }
}
