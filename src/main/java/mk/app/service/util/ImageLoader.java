/*
 * Loads one bitmap for one LoadRequest as an AsyncTask and hands it to an ImageView and an
 * optional CallBack. onPreExecute runs on the main thread and works out the decode size from the
 * view. doInBackground checks the shared memory cache, otherwise tries a chain of decoders, shapes
 * the result for circle requests and caches it. onPostExecute sets the bitmap unless the loader
 * was terminated, reports to the finish callback and drops its references. setLoad must be called
 * before execution, because onPreExecute reads the request's view reference directly; failures are
 * reported to the optional IBadThingsListener with numeric codes.
 */
package mk.app.service.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;

import mk.app.service.pic.CallBack;
import mk.app.service.pic.TaskResultCallBack;
import mk.app.service.system.IBadThingsListener;

public class ImageLoader extends AsyncTask<Void, Integer, Bitmap> {
    private final String TAG = ImageLoader.class.getSimpleName();
    /**
     * Fallback edge length that the constructor scales by screen density, e.g. 120 at density 2
     * gives a 240 by 240 default.
     */
    public static final int DEFAULT_VIEW_SIZE = 120;
    protected Context mContext;
    protected CallBack mSetImageCallBack = null;
    protected TaskResultCallBack mFinishCallBack = null;
    protected int mViewWidth;
    protected int mViewHeight;
    protected LoadRequest mRequest;
    protected String mTaskName;
    /**
     * Written by terminate and read in doInBackground and onPostExecute.
     */
    protected boolean mIsTerminated = false;
    protected IBadThingsListener mBadThingListen;
    public ImageLoader(Context context, String taskName, CallBack callback) {
        mContext = context;
        mTaskName = taskName;
        mSetImageCallBack = callback; 
        mViewWidth = (int)(SysUtil.getScreenDensity() * DEFAULT_VIEW_SIZE);
        mViewHeight = (int)(SysUtil.getScreenDensity() * DEFAULT_VIEW_SIZE);
        Log.v(TAG, "default image size:" + DEFAULT_VIEW_SIZE 
                + ", image size (screen density scaled):" + mViewWidth + "x" + mViewHeight);
        
    }

    /**
     * Since Honeycomb, plain execute runs tasks one at a time on a serial executor, so
     * THREAD_POOL_EXECUTOR is used to let loaders run concurrently; earlier releases fall back to
     * execute.
     */
    public static void execute(ImageLoader loader) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
           
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            
            loader.execute();
        }
    }
    public void setBadThingListen(IBadThingsListener bdl) {
        mBadThingListen = bdl;
    }
    private IBadThingsListener getBadThingListen() {
        return mBadThingListen;
    }
    
    /**
     * Builds a TYPE_NORMAL request; circle shaping needs a request made with the five-argument
     * LoadRequest constructor and passed to the other setLoad.
     */
    public ImageLoader setLoad(Uri srcUri, ImageView imgV, int pos, int request_id){
        mRequest = new LoadRequest(srcUri, imgV, pos, request_id);
        return this;
    }
    public ImageLoader setLoad(LoadRequest request){
        mRequest = request;
        return this;
    }
    
    /**
     * Returns this so setLoad and setFinishCallBack can be chained, as ImageLoadManager does.
     */
    public ImageLoader setFinishCallBack(TaskResultCallBack callback){
        mFinishCallBack = callback;
        return this;
    }
    
    /**
     * Only sets a flag: doInBackground checks it once at the start, and onPostExecute skips
     * setting the bitmap.
     */
    public void terminate(){
        mIsTerminated = true;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before doInBackground, so the view's laid-out size is read here.
        ImageView imageView = mRequest.imageViewRef.get();
        if(imageView != null){
            // A laid-out view's own size replaces the density-scaled default.
            if(imageView.getWidth() > 0 && imageView.getHeight() > 0){
                mViewWidth = imageView.getWidth();
                mViewHeight = imageView.getHeight();
                Log.d(TAG, "view size: " + mViewWidth + "x" + mViewHeight);
            }

            // Reached when a side is still zero; measure(0, 0) passes UNSPECIFIED in both
            // directions, so the view reports the size it wants.
            if(mViewWidth ==0 || mViewHeight == 0){
                imageView.measure(0, 0);
                mViewWidth = imageView.getMeasuredWidth();
                mViewHeight = imageView.getMeasuredHeight();
                Log.v(TAG, "view measured size: " + mViewWidth + "x" + mViewHeight);
            }        
        }
        Log.v(TAG, "use view size :" + mViewWidth + "x" + mViewHeight);
        
        // The chosen size is multiplied by density, e.g. a 100x80 view at density 2 decodes at
        // 200x160.
        mViewWidth = (int)(mViewWidth * SysUtil.getScreenDensity());
        mViewHeight = (int)(mViewHeight * SysUtil.getScreenDensity());
        Log.v(TAG, " decode image size (scaled by screen density):" 
                + mViewWidth + "x" + mViewHeight);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap bmp = null;
        String src = null;
        String cacheKey = null;
        boolean isCached = false;
        // A loader terminated before it starts also takes the else branch and returns null without
        // decoding.
        if (mRequest != null && mRequest.srcUri != null && !mIsTerminated) {
            src = mRequest.srcUri.toString();
            ImageView imageView = mRequest.imageViewRef.get();
            int loadType = mRequest.loadType;
            // Example: source "a.jpg" in a circle request uses the key "a.jpg#circle".
            cacheKey = loadType == LoadRequest.TYPE_CIRCLE_SHAPE ? src + "#circle" : src;
            Log.d(TAG, mTaskName + " load src:" + src);
            // The view is only checked for presence here; the decode size was already fixed in
            // onPreExecute.
            if (imageView != null) {
                Log.d(TAG, mTaskName + " try access from memory cache");
                bmp = CacheManager.instance().getBitmapFromMemoryCache(cacheKey);
                isCached = bmp != null;
                try {
                    // Each decoder runs only when every earlier step returned null: video
                    // thumbnail, then URI decode, then the raw string as a file path, then the
                    // URI's path as an absolute file.
                    if (bmp == null) {
                        Log.d(TAG, mTaskName + " decode as Video");
                        bmp = createVideoThumbnail(src);
                    }
                    if (bmp == null) {
                        Log.d(TAG, mTaskName + "  decode as Uri");
                        bmp = Util.decodeSampledBitmapFromUri(src, mContext, mViewWidth, mViewHeight);
                    }
                    if (bmp == null) {
                        Log.d(TAG, mTaskName + "  decode as File");
                        bmp = SysUtil.decodeSampledBitmapFromFile(src, mViewWidth, mViewHeight);
                    }
                    if (bmp == null) {
                        // As a last attempt, the URI's path component is resolved to an absolute
                        // file path.
                        File srcFile = new File(Uri.parse(src).getPath());
                        String filePath = srcFile.getAbsoluteFile().getAbsolutePath();
                        Log.d(TAG, mTaskName + " decode as Uri file: " + filePath);
                        bmp = SysUtil.decodeSampledBitmapFromFile(filePath, mViewWidth, mViewHeight);
                    }
                } catch (OutOfMemoryError oome) {
                    if (getBadThingListen() != null) {
                        // 4011 is the code MediaDisplayHelper answers by clearing the bitmap cache
                        // and running the garbage collector.
                        getBadThingListen().onException(System.currentTimeMillis() , TAG , 
                                                        4011 
                                                        , "Insufficient Memory for Decoding Bitmap from " + src);
                    }
                    oome.printStackTrace();
                }
                if (bmp != null) {
                    // A cache hit is treated as TYPE_NORMAL because a bitmap found under a
                    // "#circle" key was already shaped before it was cached.
                    switch (isCached ? LoadRequest.TYPE_NORMAL : loadType) {
                    case LoadRequest.TYPE_CIRCLE_SHAPE:
                        bmp = ViewHelper.makeBitmapCircleShape(bmp);
                        break;
                    case LoadRequest.TYPE_NORMAL:
                        break;
                    default:
                        break;
                    }
                } else {
                    if (getBadThingListen() != null) {
                        getBadThingListen().onException(System.currentTimeMillis() , TAG , 
                                                        5001
                                                        , "Decode Bitmap Fail on " + src);
                    }
                } 
            } else {
                Log.w(TAG, "imgViewRef turns NULL, abort");
                if (getBadThingListen() != null) {
                    getBadThingListen().onException(System.currentTimeMillis() , TAG , 
                                                    5002
                                                    , "Image View is Null while decoding " + src);
                }
            }
            
        } else {               
            Log.w(TAG, "Request or mRequest.srcUri is NULL");
            if (getBadThingListen() != null) {
                getBadThingListen().onException(System.currentTimeMillis() , TAG , 
                                                5003
                                                , "Image Load Request is empty!");
            }
        }
        
        // The bitmap is cached under a key that includes its shape, so plain and circle-shaped
        // requests for the same URI get their own bitmaps.
        if (bmp != null) {
            // This also runs for cache hits, storing the same bitmap again under the same key.
            CacheManager.instance().addBitmapToMemoryCache(cacheKey, bmp);
        }
        return bmp;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null) {
            Log.w(TAG, mTaskName + " Bitmap is Null");
        } else {
            // The view may have been collected since the request was made; in that case the
            // callback still receives a null view.
            ImageView imageView = mRequest.imageViewRef.get();
            if (mIsTerminated) {
                // The bitmap is held by the memory cache and may be shown elsewhere, so it is kept.
                Log.d(TAG, mTaskName + " terminated, bitmap not set");
            } else {
                boolean isBitmapSet = false;
                if(imageView != null){
                    imageView.setImageBitmap(bitmap);
                    isBitmapSet = true;
                }                    
                if(mSetImageCallBack != null){
                    // When both a view and a callback exist, the bitmap is set on the view and
                    // also passed to the callback with the request's index and id.
                    mSetImageCallBack.setBitmap(imageView, bitmap, mRequest.index, mRequest.requestID);
                    isBitmapSet = true;
                }  
                if(!isBitmapSet){
                    Log.w(TAG, mTaskName + " No ImageView or CallBack to setImageBitmap");
                }
            }
        }
        // This runs on every path through onPostExecute, including a null bitmap or termination,
        // so the manager's pool slot is released.
        if(mFinishCallBack != null){
            mFinishCallBack.taskFinished(this);
        }
        // Afterwards the loader no longer holds the context, the request or either callback, so it
        // cannot run onPostExecute again.
        release();
    }
    private void release(){
        mContext = null;
        mRequest = null;
        mSetImageCallBack = null;
        mFinishCallBack = null;
    }

    /**
     * Tries to take a frame from the URI's path via ThumbnailUtils at MINI_KIND; for sources that
     * are not videos it returns null and the chain moves on.
     */
    protected Bitmap createVideoThumbnail(String srcUri){
        Uri uri = Uri.parse(srcUri);
        Bitmap bmp = ThumbnailUtils.createVideoThumbnail(
                uri.getPath(),
                MediaStore.Video.Thumbnails.MINI_KIND
                );
        return bmp;
    }
}
