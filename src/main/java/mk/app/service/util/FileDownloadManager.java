/*
 * Queues download requests and runs at most four at a time, each on its own FileDownloadThread.
 * addDownload enqueues a request and tries a launch. manageRequestQueue takes the head request
 * when a slot is free, asks CacheManager for a free save path, and starts the thread with this
 * object as its callback. When a thread ends, taskFinished frees the slot, broadcasts the
 * request's intent and tries the next launch. The queue and counters are changed only inside
 * synchronized methods.
 */
package mk.app.service.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

import mk.app.service.pic.DownloadRequest;
import mk.app.service.pic.TaskResultCallBack;

public class FileDownloadManager implements TaskResultCallBack {
    private static final String TAG = "FileDownloadManager";
    private static FileDownloadManager mInstance = null;

    private Queue<DownloadRequest> mRequestQueue = new LinkedList<DownloadRequest>();
    private Context mContext;
    /**
     * Limits waiting requests only; running downloads have already left the queue, so 20 waiting
     * plus 4 running can exist at once.
     */
    private int mQueueCapacity;
    private int mRunningTask = 0;
    /**
     * Sequence number used as each thread's task id; it grows only on a successful launch.
     */
    private int mDownloadCounts = 0;

    public static final int REASON_START = 0;
    public static final int REASON_FINISH = 1;
    public static final int REASON_FAIL = 2;
    public static final int REASON_ABORT = 3;
    public static final int ACTION_NEXT = 0;
    public static final int ACTION_CLEAN = 9;

    public FileDownloadManager( int len ) {
        mQueueCapacity = len;
    }

    public static FileDownloadManager instance() {
        if( null == mInstance ){
            mInstance = new FileDownloadManager( 20 );
        }
        Log.i(TAG, "using "+ mInstance.toString());
        return mInstance;
    }

    public void setContext(Context ctx){
        mContext = ctx;
    }

    /**
     * Returns false when mQueueCapacity requests are already waiting. A true result means queued,
     * not started, because the launch attempt may find all four slots busy.
     */
    public synchronized boolean addDownload(String path, String title, String mimeType, Intent notifyIntent){
        boolean added = false;
        if( mRequestQueue.size() < mQueueCapacity ) {
            DownloadRequest newRequest = new DownloadRequest(path, title, mimeType, notifyIntent);

            if (mRequestQueue.add(newRequest)) {
                manageRequestQueue(REASON_START, ACTION_NEXT);
                added = true;
            }
        }
        return added;
    }

    /**
     * Same as the four-argument form, but with no intent to broadcast.
     */
    public synchronized boolean addDownload(String path, String title, String mimeType){
        boolean added = false;
        if( mRequestQueue.size() < mQueueCapacity ) {
            DownloadRequest newRequest = new DownloadRequest(path, title, mimeType, null);

            if (mRequestQueue.add(newRequest)) {
                manageRequestQueue(REASON_START, ACTION_NEXT);
                added = true;
            }
        }
        return added;
    }

    public synchronized boolean manageRequestQueue(int reason, int action) {
        boolean start = false;
        switch( reason ){
            case REASON_START:
            case REASON_FINISH:
                // launch the next queued download if a slot is free
                if (action == ACTION_NEXT && mRequestQueue.size() > 0) {
                    DownloadRequest nextReq = mRequestQueue.peek();
                    // The head leaves the queue only when a slot is free; otherwise it waits for
                    // the next finished download.
                    if( nextReq != null && 4 > mRunningTask ){
                        mRequestQueue.poll();
                        FileDownloadThread downloader = new FileDownloadThread(mContext, "" + mDownloadCounts, nextReq.givenName);
                        // The request has already been polled here, so when no save path is found
                        // it is dropped, not retried.
                        String saveAsPath = CacheManager.instance().getNewFileDownloadLocation(nextReq.path, nextReq.givenName, nextReq.mimeType, null);
                        if (saveAsPath != null) {
                            // Passing this as the callback makes the thread call taskFinished
                            // instead of broadcasting itself, so the intent is sent once, from
                            // taskFinished.
                            downloader.setDownloadJob(nextReq.path, saveAsPath, this, (Intent) nextReq.callback );
                            downloader.start();
                            mDownloadCounts++;
                            mRunningTask++;
                            Log.d(TAG, "Launch download counts:" + mDownloadCounts + ", " + nextReq.givenName + ", running task: " + mRunningTask);
                            start = true;
                        } else {
                            Log.w(TAG, "Cant find a available location to save");
                        }
                    }else{
                        Log.w(TAG, "Cant launch download, Running Task " + mRunningTask + " Queue.size " + mRequestQueue.size());
                    }
                }
                break;
            // Fail and abort reasons launch nothing.
            case REASON_FAIL:
            case REASON_ABORT:
            default:
                break;
        }
        return start;
    }

    @Override
    public synchronized void taskFinished(Object task ){
        mRunningTask--;
        String id =  ((FileDownloadThread)task).getTaskID();
        String name =  ((FileDownloadThread)task).getTaskName();
        Intent intent =  ((FileDownloadThread)task).getNotifyIntent();
        Log.d(TAG, "Finish download #" + id + ", " + name + ", still running " + mRunningTask);
        if( intent != null ){
            Log.d(TAG, "Broadcast given intent " + intent.toString());
            mContext.sendBroadcast(intent);
        }

        manageRequestQueue(REASON_FINISH, ACTION_NEXT);
    }


    @Override
    public void taskFinishedForId(String taskId, Object taskResult) {

    }

    @Override
    public void taskFinishedForId(String taskId, int requestType, Object taskResult) {

    }
}
