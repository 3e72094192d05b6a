/*
 * Queues image load requests and runs a polling loop on its own AsyncTask thread that turns them
 * into at most eight concurrent ImageLoader tasks. Callers enqueue through requestLoad.
 * doInBackground takes requests from the CircularQueue, picks a plain or circle-shaped loader by
 * the request's loadType, adds it to mRunningTaskPool and starts it. Each loader calls
 * taskFinished when done, which frees its slot. The queue, the pool and the keep-working flag are
 * shared across threads and guarded by locking on the TAG string. terminate stops the loop,
 * empties the queue and cancels the running loaders.
 */
package mk.app.service.util;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Set;

import mk.app.service.pic.CallBack;
import mk.app.service.pic.CircularQueue;
import mk.app.service.pic.TaskResultCallBack;
import mk.app.service.system.IBadThingsListener;

public class ImageLoadManager extends AsyncTask implements TaskResultCallBack{

    private final int OPERATION_INTERVAL = 50 ;
    private final int WAIT_INTERVAL = 100;
    /**
     * Upper bound on the size of mRunningTaskPool; the loop stops launching once it is reached and
     * resumes after taskFinished removes loaders.
     */
    private final int MAX_CONCURRENT_TASK = 8;
    /**
     * Every synchronized block in this class locks on this String object, so it must keep
     * referring to the same instance while the manager runs.
     */
    private String TAG = ImageLoadManager.class.getSimpleName();
    private String mTaskName;
    private CircularQueue mLoadQueue = new CircularQueue();
    private boolean mKeepWorking;
    /**
     * Holds loaders that have been started and have not yet reported finished; its size is
     * compared against MAX_CONCURRENT_TASK.
     */
    private Set<ImageLoader> mRunningTaskPool = new HashSet<ImageLoader>();
    private CallBack mCallBack;
    private IBadThingsListener mBadThingListen;
    private Context mContext;

    public ImageLoadManager(String taskName, CallBack callback) {
        mTaskName = taskName;
        mCallBack = callback;
        // The loop in doInBackground runs only while this flag is true, so it is set before the
        // task can be executed.
        setKeepWorking(true);
    }
    
    public ImageLoadManager(Context context, String taskName, CallBack callback){
        this(taskName, callback);
        // Passed to every loader this manager creates; the two-argument constructor leaves it
        // null.
        mContext = context;
    }
    public void setBadThingListen(IBadThingsListener bdl) {
        mBadThingListen = bdl;
    }
    private IBadThingsListener getBadThingListen() {
        return mBadThingListen;
    }

    public void requestLoad(Uri srcUri, ImageView imgV, int pos){
        // A requestId of -1 marks a request without an id, and the request keeps the TYPE_NORMAL
        // loadType.
        LoadRequest newRequest = new LoadRequest(srcUri, imgV, pos, -1);
        requestLoad(newRequest);
    }
    public void requestLoad(Uri srcUri, ImageView imgV, int pos, int requestId){
        LoadRequest newRequest = new LoadRequest(srcUri, imgV, pos, requestId);
        requestLoad(newRequest);
    }
    
    /**
     * Only the most recently queued request is compared, so the same request given twice in a row
     * is dropped, while a repeat separated by another request is queued again. Nothing starts
     * here; the loop picks the request up on a later pass.
     */
    public void requestLoad(LoadRequest req){
        LoadRequest latest = getLatestQueuedRequest();
        if(latest != null && latest.isEqual(req)){
            Log.w(TAG, "Duplicated Load Request, abandon");
            return;
        }
        addLoadRequest(req);
    }
    
    public void dropAllRequest(){
        // Only pending requests are removed; loaders already started keep running.
        synchronized (TAG) {
            mLoadQueue.clear();
        }
    }
    public void terminate(){
        // Clearing the flag first lets the loop exit after its current pass instead of pulling
        // more requests while the queue is emptied and loaders are cancelled.
        setKeepWorking(false);
        dropAllRequest();
        cancelAllRunningTasks();
    }

    /**
     * The pool is copied to an array so each loader can be stopped without iterating the set it
     * sits in. terminate() is called before cancel(true) so a loader that still reaches
     * onPostExecute skips setting its bitmap.
     */
    public void cancelAllRunningTasks(){
        synchronized (TAG) {
            if(mRunningTaskPool != null && !mRunningTaskPool.isEmpty()){
                ImageLoader[] loaders = mRunningTaskPool.toArray(new ImageLoader[mRunningTaskPool.size()]);
                Log.i(TAG, loaders.length + " loaders to be terminated");
                for (ImageLoader task : loaders) {
                    task.terminate();
                    task.cancel(true);
                }
                // A loader cancelled before it finishes gets onCancelled instead of onPostExecute
                // and never calls taskFinished, so the pool is emptied here.
                mRunningTaskPool.clear();
            }
        }
    }

    private boolean isEmptyQueue(){
        synchronized (TAG) {
            return mLoadQueue.isEmpty();
        }
    }

    private void addLoadRequest(LoadRequest req){
        synchronized (TAG) {
            mLoadQueue.add(req);   
        }
    }
    
    private LoadRequest getNextLoadRequest(){
        synchronized (TAG) {
           return (LoadRequest) mLoadQueue.poll();  
        }
    }
    
    private LoadRequest getLatestQueuedRequest(){
        synchronized (TAG) {
            int size  = mLoadQueue.size();
            // Peeks the last element, which is the one requestLoad compares each new request with.
            return (LoadRequest) mLoadQueue.peek(size - 1);
        }
    }
    private void setKeepWorking(boolean isKeep){
        synchronized (TAG) {
            mKeepWorking = isKeep;
        }
    }
    private boolean isKeepWorking(){
        synchronized (TAG) {
            return mKeepWorking;
        }
    }
    
    @Override
    protected Object doInBackground(Object... arg0) {
        Log.i(TAG, mTaskName + " ImageLoad Scheduling Starts >>>>>>>>>>");
        // Each pass launches a batch, then sleeps 50 ms; with nothing queued or the pool full it
        // sleeps 100 ms. Any exception is printed and the loop keeps going.
        while(isKeepWorking()){
            try {
                boolean isQueueEmpty = isEmptyQueue();
                boolean isPoolFull;
                synchronized (TAG) {
                    isPoolFull = mRunningTaskPool.size() >= MAX_CONCURRENT_TASK;
                }
                // Example: with 3 loaders running and 10 requests queued, the inner loop launches
                // 5 more and stops when poolSize reaches 8; the other 5 wait for later passes.
                if(!isQueueEmpty && !isPoolFull){
                    // launch queued requests until the queue drains or the pool is full
                    int poolSize;
                    do{
                        LoadRequest request = getNextLoadRequest();
                        ImageLoader loader;
                        // Any loadType other than TYPE_CIRCLE_SHAPE gets a plain ImageLoader.
                        switch (request.loadType) {
                        case LoadRequest.TYPE_CIRCLE_SHAPE:
                            loader = new CircleShapeImageLoader(mContext, mTaskName, mCallBack);
                            break;
                        case LoadRequest.TYPE_NORMAL:
                            loader = new ImageLoader(mContext, mTaskName, mCallBack);
                            break;
                        default:
                            loader = new ImageLoader(mContext, mTaskName, mCallBack);
                            break;
                        }
                        loader.setBadThingListen(getBadThingListen());
                        // Registering this manager as the finish callback routes the loader into
                        // taskFinished, which frees its pool slot.
                        loader.setLoad(request)
                              .setFinishCallBack(this);
                        // The loader is added to the pool before it starts, so its finish
                        // callback always finds it there.
                        synchronized (TAG) {
                            mRunningTaskPool.add(loader);
                            poolSize = mRunningTaskPool.size();
                        }
                        // The static helper uses the thread pool executor where available, so the
                        // started loaders decode in parallel.
                        ImageLoader.execute(loader);
                        Log.d(TAG, mTaskName + " launch loader -> " + request.index);
                        Log.d(TAG, "Task Start ->" + loader.toString() 
                                + ", Running Loaders:" + poolSize);
                        isQueueEmpty = isEmptyQueue();
                        Log.d(TAG, "isQueueEmpty:" + isQueueEmpty);
                    }while(!isQueueEmpty && poolSize < MAX_CONCURRENT_TASK);
                    Thread.sleep(OPERATION_INTERVAL);
                }else{
                    Thread.sleep(WAIT_INTERVAL);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }  
        }
        Log.i(TAG, mTaskName + " ImageLoad Scheduling Ends <<<<<<<<<<<");
        return null;
    }
    @Override
    public void taskFinished(Object task) {
        synchronized (TAG) {        
            mRunningTaskPool.remove(task);
            Log.d(TAG, "Task Finished ->" + task.toString() 
                    + ", Loaders still running:" + mRunningTaskPool.size());
        }
    }

    @Override
    public void taskFinishedForId(String taskId, Object taskResult) {
        
    }

    @Override
    public void taskFinishedForId(String taskId, int requestType,
            Object taskResult) {
        
    }
}
