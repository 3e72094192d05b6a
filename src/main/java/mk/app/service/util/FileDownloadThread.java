/*
 * Downloads one URL to one file on its own thread and reports the end to a callback or by
 * broadcast. A setDownloadJob form must be called before start(). run streams the body to the save
 * path through downloadFromUrl and keeps the outcome for getDownloadJobResult. It moves the state
 * from RUNNING to STOP, or to PAUSED if an exception escapes.
 */
package mk.app.service.util;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import mk.app.service.pic.TaskResultCallBack;

/**
 *
 *  INTERNET permission is needed.
 */

public class FileDownloadThread extends Thread {

    private final String TAG = FileDownloadThread.class.getSimpleName();

    private final int STOP = 3;
    private final int PAUSED = 2;
    private final int RUNNING = 1;
    private final int UNDEFINE = -1;

    private final int BUFFER_SIZE = 1024;
    private final int TIME_OUT = 4000;

    /**
     * Only RUNNING is tested, through isRunning; the other values record how run ended.
     */
    private int ThreadState = UNDEFINE;
    private String mTask_Id;
    private String mTask_Name;
    private Context mContext;
    private Intent mNotifyIntent = null;
    private TaskResultCallBack mCallback = null;
    private String mTargetURL;
    private String mSaveFilePath;
    private boolean mResult;


    public FileDownloadThread(Context context, String taskID, String Task_Name) {
        this.mContext = context;
        this.mTask_Id = taskID;
        this.mTask_Name = Task_Name;
    }

    /**
     * Sets only the intent; a callback set earlier stays in place.
     */
    public void setDownloadJob( String url, String saveAs, Intent callback){
        mTargetURL = url;
        mSaveFilePath = saveAs;
        mNotifyIntent = callback;
    }

    /**
     * Sets only the callback; an intent set earlier stays in place.
     */
    public void setDownloadJob( String url, String saveAs, TaskResultCallBack callback){
        mTargetURL = url;
        mSaveFilePath = saveAs;
        mCallback = callback;
    }

    public void setDownloadJob( String url, String saveAs,
                                TaskResultCallBack callback, Intent notifyIntent){
        mTargetURL = url;
        mSaveFilePath = saveAs;
        mCallback = callback;
        mNotifyIntent = notifyIntent;
    }

    /**
     * False until run has completed a download, and also when the download failed.
     */
    public boolean getDownloadJobResult(){
        return mResult;
    }

    public String getTaskID(){
        return mTask_Id;
    }

    public String getTaskName(){
        return mTask_Name;
    }

    public Intent getNotifyIntent(){
        return mNotifyIntent;
    }

    public boolean isRunning(){
        return RUNNING == ThreadState;
    }

    @Override
    public void run() {
        // Gives this thread a Looper; no loop is started on it.
        Looper.prepare();
        try {
            ThreadState = RUNNING;
                mResult = downloadFromUrl(mTargetURL, mSaveFilePath);

            ThreadState = STOP;
            // The callback takes priority, so when one is set the intent is not broadcast here.
            // The callback is called even when the download failed.
            if( mCallback != null ){
                mCallback.taskFinished(this);
            } else if( mContext != null && mNotifyIntent != null ){
                Log.d(TAG, "send notify:" + mNotifyIntent.toString() );
                mContext.sendBroadcast( mNotifyIntent, null);
            }
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()), e);
            // An exception thrown by the callback or the broadcast also lands here, after STOP was
            // already set.
            ThreadState = PAUSED;
        }
    }



    /**
     * Streams the body in 1024-byte chunks. The 4000 ms timeout covers only the connect; reads may
     * block for an unlimited time. On an IOException a partial file may be left.
     */
    public boolean downloadFromUrl(String sourceURL, String targetFileName) {
        boolean result = true;
        InputStream is = null;
        try {
            long total = 0;
            long startTime = System.currentTimeMillis();

            Log.d(TAG, mTask_Id + " - begins downloading, save as "
                    + targetFileName + ", from " + sourceURL );

            URL url = new URL(sourceURL);
            URLConnection ucon = url.openConnection();
            ucon.setConnectTimeout(TIME_OUT);

            is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            File file = new File(targetFileName);
            FileOutputStream fos = new FileOutputStream(file);

            byte[] buffer = new byte[BUFFER_SIZE];
            int count = 0;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((count = bis.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
                total += count;
            }
            fos.close();
            bis.close();
            // Truncated to whole seconds, so 2500 ms logs 2.
            long Time = (System.currentTimeMillis() - startTime) / 1000;
            Log.d(TAG, "download time "  + Time + " sec" + ", Total Bytes " + total);
        } catch (IOException ioe) {
            Log.d(TAG, "Error: " + ioe.getMessage() );
            // A malformed URL also ends up here, since MalformedURLException is an IOException.
            result = false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.d(TAG, "Error: " + e.getMessage());
                }
            }
        }
        return result;
    }
}
