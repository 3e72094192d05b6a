/*
 * Runs the single-image download steps over a list of urls in one AsyncTask, pairing each url with
 * the callback at the same index. setSourcePathList must be called before execute, and the
 * callback array must be at least as long as the list. The first callback also becomes the
 * parent's callback. TimeCost records timestamps for each phase, which are logged after the batch.
 */
package mk.app.service.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

class SuperBitmapDownloaderTask extends SimpleBitmapDownloaderTask {
    private final String TAG = SuperBitmapDownloaderTask.class.getSimpleName();
    
    private String[] mSourcePathList = null;
    private Object[] mCallbackReference = null;
    /**
     * Slots 0, 1, 4 and 5 hold the times of onPreExecute, background start, background end and
     * onPostExecute.
     */
    private long [] TimeCost = new long [10];

    public SuperBitmapDownloaderTask(Context ctx, MediaDownloader Controller, Object[] ret){
        super(ctx, Controller, ret[0]);
        mCallbackReference = ret;
    }

    public void setSourcePathList(String[] list ){
         mSourcePathList = list;
    }
    
    public String[] getSourcePathList(){
         return mSourcePathList;
    }
    
    @Override
    protected void onPreExecute() {
        TimeCost[0] = System.currentTimeMillis();
        // mSourcePath is still whatever was set directly, possibly null, since the list is only
        // walked later.
        mDownloadController.notifyTaskStart(mSourcePath);
    }
    
    @Override
    protected Bitmap[] doInBackground(String... params) {
        TimeCost[1] = System.currentTimeMillis();
        Bitmap[] bitmap = null;
        // Read outside the try, so a list that was never set throws here instead of giving a null
        // result.
        Log.d(TAG, "+ doInBackground, decode jobs: " + mSourcePathList.length);
        
        try {
            bitmap = new Bitmap[mSourcePathList.length];
            
            // try to download and decode all
            for (int i = 0; i < mSourcePathList.length; i++) {
                bitmap[i] = null;
                // Updated per item so the inherited state names the url being worked on; after the
                // loop it holds the last url.
                mSourcePath = mSourcePathList[i];
                // downloadAsBitmap catches its own errors, so a failed url leaves a null slot and
                // the loop continues.
                bitmap[i] = downloadAsBitmap(mSourcePathList[i]);
                boolean result = false;
                
                if (bitmap[i] != null) {
                    result = true;
                }
                else {
                    Log.w(TAG, "can't get Bitmap");
                }
                
                if (result) {
                    postProcess(bitmap[i], mCallbackReference[i]);
                }
                
            }
            
            TimeCost[4] = System.currentTimeMillis();
            
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        
        return bitmap;
    }
    
    @Override
    protected void onPostExecute(Bitmap[] bitmap) {
        // Reports finished, keyed by the first url, whether or not any download worked.
        mDownloadController.notifyTaskFinished(mSourcePathList[0], this);
        
        if(bitmap != null){
            TimeCost[5] = System.currentTimeMillis();
            // The per-job figure is total decode time divided by the list length, so 900 ms over 3
            // jobs logs 300.
            Log.d(TAG, String.format("TIME Cost pre->do:%d  All decode:%d  decode per job:%d  do->pos:%d"
                    , TimeCost[1] - TimeCost[0]
                    , TimeCost[4] - TimeCost[1]
                    , (TimeCost[4] - TimeCost[1])/bitmap.length
                    , TimeCost[5] - TimeCost[4]));
            
            // recycle all
            for (int i = 0; i < bitmap.length; i++) {
                // The loop stops at the first null slot and leaves the slots after it untouched.
                if (bitmap[i] == null) {
                    break;
                }
                bitmap[i].recycle();
                bitmap[i] = null;
            }
        }
    }

}
