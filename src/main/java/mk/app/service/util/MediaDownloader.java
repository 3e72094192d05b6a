/*
 * Queues image download requests by path and runs them as background AsyncTasks, with a limited
 * number of tasks at a time. DLNA requests go through fastDownload into either a bounded circular
 * urgent queue or an unbounded general FIFO queue, and requests pushed out of the urgent queue
 * land on a LIFO stack of dropped requests. manageWaitingQueue serves the urgent queue first, then
 * the dropped stack, then the general queue, and can put several paths into one task. The task
 * callbacks (notifyTaskStart, notifyTaskFinished, notifyTaskException) update the running count
 * and call it again, and a watchdog cancels the running tasks if its delayed check fires while any
 * are still counted.
 */
package mk.app.service.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;

import mk.app.service.pic.CallBack;
import mk.app.service.pic.CircularQueue;
import mk.app.service.pic.DelayTask;
import mk.app.service.pic.DownloadTaskCallback;

public class MediaDownloader implements DownloadTaskCallback {
	
	private static final String TAG 		= MediaDownloader.class.getSimpleName();
	
	private interface WatchDogReactListener {
		void onBark(String watchTask);
	}
	
	public static final int SMALL_QUEUE 			= 12;
	public static final int LARGE_QUEUE 			= 24;
	
	private static final int DOWNLOAD_URL 	= 2;
	
	public static final int SOURCE_DLNA 		= 1;
	public static final int SOURCE_MEDIA_STORE 	= 3; 
	
	/**
	 * Cap on dropped-stack requests handed out in a row with no new drop in between; past it, the
	 * whole stack is discarded. Every constructor leaves it at 4 * SMALL_QUEUE = 48.
	 */
	private  int mMaxDroppedRequestsAmount;
	private boolean mThumbOnly				= false;
	
	private Context mContext;
	private ContentResolver mResolver;
	
	/**
	 * Holds tasks that were launched and not yet finished or cancelled; cancelAllRunningTasks
	 * walks this set to cancel them.
	 */
	private Set<SimpleBitmapDownloaderTask> mRunningTaskPool			= new HashSet<SimpleBitmapDownloaderTask>();
	/**
	 * Raised by notifyTaskStart and lowered by notifyTaskFinished, not by launching;
	 * manageWaitingQueue subtracts it from the pool sizes to find free slots.
	 */
	private int mRunningTask 													= 0;
	
	/**
	 * Counts requests taken from the dropped stack since the last push; a push resets it to zero.
	 */
	private int mDroppedStackConsecutiveCount 							= 0;
	/**
	 * Holds paths handed to a task and not yet finished, keyed by path, so fastDownload can refuse
	 * a second request for the same path.
	 */
	private HashMap<String, downloadRequest> mProcessingRequest 		= new HashMap<String, downloadRequest>();
	/**
	 * Urgent queue; a non-null return from its add is pushed onto mDroppedUrgentRequestStack
	 * rather than discarded.
	 */
	private CircularQueue mCircularQueueControl;
	/**
	 * The last dropped request is served first, and only while the urgent queue is empty.
	 */
	private Stack<downloadRequest> mDroppedUrgentRequestStack 			= new Stack<downloadRequest>();
	/**
	 * General requests are served first-in first-out, and only into the general pool's free slots.
	 */
	private Queue<downloadRequest> mGeneralRequestQueue 				= new LinkedList<downloadRequest>();
	
	private int mMaxUrgentTaskAmount;
	private int mMaxGeneralTaskAmount;
	private int mMaxRequestsPerTask;
	
	/**
	 * These defaults are set once in the first constructor; initDefault copies them into the
	 * mutable limits, which the third constructor then overrides.
	 */
	private final int MAX_URGENT_TASK;
	private final int MAX_GENERAL_TASK;
	private final int BATCH_REQUEST_PER_TASK;
	
	private WatchDog mWatchDog;
	/**
	 * Runs when the watchdog's delayed check fires; if tasks are still counted as running, all are
	 * cancelled, the bookkeeping is cleared and the waiting requests go to fresh tasks.
	 */
	private WatchDogReactListener mWatchDogListener = new WatchDogReactListener() {	
		@Override
		public void onBark(String watchTask) {
			Log.w(TAG, "WatchDog.onBark() " + watchTask );
			if(getRunningTaskNumber() > 0){
				Log.w(TAG, "Running tasks seems not response in time");
				cancelAllRunningTasks();
				manageWaitingQueue();
			}
		}
	};
	
	public MediaDownloader(Context context) {
		MAX_URGENT_TASK = 6;
		MAX_GENERAL_TASK = 2;
		BATCH_REQUEST_PER_TASK = 2;
		mContext = context;
		mResolver = mContext.getContentResolver();
		initDefault();
		
		// The delay is 4000 ms; the WatchDog constructor starts its DelayTask here, and terminate
		// closes it.
		mWatchDog = new WatchDog(TAG, mWatchDogListener, 4 * 1000);
	}
	
	/**
	 * Runs the base constructor, then initDefault again; in this code the thumbnail flag is only
	 * stored and logged.
	 */
	public MediaDownloader(Context context, boolean isThumbnailOnly) {
		this(context);
		mThumbOnly = isThumbnailOnly;
		initDefault();
		showConfigs();
	}
	
	/**
	 * Replaces the default queue with one of queueSize slots and uses taskPoolSize for both pools
	 * with one path per task, so every task is a SimpleBitmapDownloaderTask; the dropped-stack cap
	 * stays 48.
	 */
	public MediaDownloader(Context context, int queueSize, int taskPoolSize) {
		this(context, false);
		mCircularQueueControl = new CircularQueue(queueSize);
		mMaxUrgentTaskAmount = taskPoolSize;
		mMaxGeneralTaskAmount = taskPoolSize;
		mMaxRequestsPerTask = 1;
		showConfigs();
	}
	
	// Default queue and task pool configuration
	private void initDefault(){
		mCircularQueueControl = new CircularQueue(SMALL_QUEUE);
		mMaxUrgentTaskAmount = MAX_URGENT_TASK;
		mMaxGeneralTaskAmount = MAX_GENERAL_TASK;
		mMaxRequestsPerTask = BATCH_REQUEST_PER_TASK;
		mMaxDroppedRequestsAmount = 4 * SMALL_QUEUE;
	}
	
	private int getMaxUrgentTaskAmount(){
		return mMaxUrgentTaskAmount;
	}
	
	private int getMaxGeneralTaskAmount(){
		return mMaxGeneralTaskAmount;
	}
	
	private int getMaxRequestsPerTask(){
		return mMaxRequestsPerTask;
	}
	
	private int getMaxDroppedRequestsAmount(){
		return mMaxDroppedRequestsAmount;
	}
	private void showConfigs(){
		Log.i(TAG, "showConfigs " + this.toString() 
				+ "\n  QueueSize:" +getCircularQueueLength()
				+ "\n  UrgentTaskPool:" + getMaxUrgentTaskAmount()
				+ "\n  GeneralTaskPool:" + getMaxGeneralTaskAmount()
				+ "\n  DroppedStackSize:" + getMaxDroppedRequestsAmount()
				+ "\n  RequestPerTask:" + getMaxRequestsPerTask()
				+ "\n  isThumbnailOnly:" + mThumbOnly);
	}
	 
	/**
	 * simple download task can call this to notify the finish of task
	 * 
	 * @param sourcePath : where the source path of the task belongs to
	 * @param task : the finished task
	 */
	@Override
	public void notifyTaskFinished(String sourcePath, AsyncTask task) {
		// The count is lowered first, so the manageWaitingQueue call at the end sees this task's
		// slot as free.
		int newNumber = getRunningTaskNumber() - 1;
		setRunningTaskNumber(newNumber);
		int finishRequest = 1;
		
		if(task instanceof SuperBitmapDownloaderTask){
			SuperBitmapDownloaderTask superTask = (SuperBitmapDownloaderTask) task;
			// A batched task carries all its paths, so each one is released from the processing
			// map; finishRequest is only used in the log.
			String[] identifiers = superTask.getSourcePathList();
			for(int i = 0; i < identifiers.length; i++)
				removeProcessingRequest(identifiers[i]);
			
			finishRequest = identifiers.length;
		}else
			removeProcessingRequest(sourcePath);
		
		// The task must be a SimpleBitmapDownloaderTask or a subclass such as
		// SuperBitmapDownloaderTask, or this cast throws ClassCastException.
		removeTaskFromPool((SimpleBitmapDownloaderTask) task);
		
		Log.d(TAG, " finish requests " + finishRequest );
		Log.d(TAG, "[-] RunningTask " + getRunningTaskNumber() + ", Processing Request " + getProcessingRequestCount());
		manageWaitingQueue();
	}
	
	
	/**
	 * Callback from Task for exception Notification.
	 *  
	 * Since we use the same path as the ID for data requests,
	 * we can drop task by the path
	 * @param sourcePath
	 * @param task 
	 * @param errorMsg
	 */
	@Override
	public void notifyTaskException(String sourcePath, AsyncTask task, Object errorMsg){
		if(null != errorMsg 
				&& errorMsg instanceof String){
			Log.w(TAG, "Task Exception.identifier:" + sourcePath);
			Log.w(TAG, "Task Exception.error: " + errorMsg.toString() );
		}
		// An exception is handled as a normal finish: the count drops, the paths are released and
		// the queue is run again, so a failed path can be requested anew.
		notifyTaskFinished(sourcePath, task);
	}
	
	@Override
	public void notifyTaskStart(String sourcePath) {
		// Pairs with the decrement in notifyTaskFinished; the running count depends on tasks
		// calling this when they begin.
		int newNumber = getRunningTaskNumber() + 1;
		setRunningTaskNumber(newNumber);
		Log.d(TAG, "[+] RunningTask " + getRunningTaskNumber() );
	}
	
	
	@Override
	public void finalize(){
		// If the garbage collector finalizes the object, tasks are cancelled, queues cleared and
		// the watchdog's DelayTask terminated.
		terminate();
		Log.i(TAG, "Finalize class" );
	}
	
	public void downloadUrgent(String path, Object callback, int source){
		download(path, callback, source, true);
	}
	/**
	 * DownLoader interface. 
	 * 
	 * @param path the data source uri
	 * @param callback the display instance
	 * @param source the media type. 
	 * Eventually, PHOTO type should be generic. 
	 * i.e. Each media server (DLNA server is specified as an example so far) 
	 * may hold its own kind of device id to be the data source
	 * Handle its own media id and return Object data type.
	 */
	public void download(String path, Object callback, int source, boolean isUrgent){
		// Paths that StringHelper.isAvailable rejects, and source values other than SOURCE_DLNA
		// and SOURCE_MEDIA_STORE, are ignored without logging.
		if(StringHelper.isAvailable(path)){
			switch(source){
				case SOURCE_DLNA:
							// Only DLNA requests are queued; media-store requests run at once on
							// the calling thread, and isUrgent applies only to DLNA.
							fastDownload(path, callback, DOWNLOAD_URL, isUrgent);
								break;
				case SOURCE_MEDIA_STORE:
								downloadMediaStore(path, callback);
								break;
				default:
				break;
			}
		}
	}
	
	
	/**
	 * Clear up all waiting and processing requests.
	 */
	public void dropAllRequests(){ 
		Log.w(TAG, " dropAllRequests()");
		// TAG is static, so this lock is shared by every MediaDownloader instance; the consecutive
		// counter is reset with the stack so the abandon limit starts over.
		synchronized (TAG) {
			mCircularQueueControl.clear();
			mDroppedUrgentRequestStack.clear();
			mGeneralRequestQueue.clear();
			mProcessingRequest.clear();
			mDroppedStackConsecutiveCount = 0;
		}
	}
	
	public void cancelAllRunningTasks(){
		Log.w(TAG, "cancelAllRunningTasks()");
		if(!isRunningTaskPoolEmpty()){// cancel all relating task
			
			SimpleBitmapDownloaderTask[] tasks = getRunningTaskArrayFromPool();
			for(SimpleBitmapDownloaderTask task :tasks){
				Log.d(TAG, "cancel task, status:" +task.getStatus() +", SourcePath: " + task.getSourcePath());
				// cancel(true) may interrupt a task that is already running; the log records
				// whether AsyncTask accepted the cancel.
				boolean result = task.cancel(true);
				Log.d(TAG, "cancel result:" + result);
			}
			cleanRunningTaskPool();
		}
		synchronized(TAG){
			mProcessingRequest.clear();
		}
		// The pool, processing map and count are reset here directly, so the next
		// manageWaitingQueue sees every slot as free.
		setRunningTaskNumber(0);
		
		dumpUrgentQueue();
	}
	
	/**
	 * Tell the manager it should flush all data and stop service.
	 */
	public void terminate(){
		cancelAllRunningTasks();
		dropAllRequests();
		mWatchDog.close();
	}
	
	
	/**
	 * Enqueue a URL request in the urgent or general queue and try to launch tasks.
	 * @param path
	 * @param callback
	 */
	private void fastDownload(String path, Object callback, int source, boolean isUrgent){
		// A path already handed to a task is refused whatever the queue, but the waiting check
		// looks only at the target queue, so one path can wait in the urgent and general queues at
		// once.
		if(path == null){
			Log.w(TAG, "path is Null, abort" );
			return;
		}else if(isRequestProcessing(path)){// the request is being processed
			Log.w(TAG, "[X] Request is being processed, abort. " + path );
			return;
		}
		
		Log.d(TAG, "fastDownload() isUrgent:" +isUrgent);
		if(isUrgent){
			if(isRequestInCircularQueue(path)){// the request is already waiting in the urgent queue
				Log.w(TAG, "It's already enqueued in URGENT, return");
				return;
			}
		}else{
			if(isGeneralRequestExist(path)){
				Log.w(TAG, "It's already enqueued in general, return");
				return;
			}
		}
		
		// Both prepare methods always return true, so every accepted request triggers a dispatch
		// attempt.
		boolean isPrepared = isUrgent ? prepareRequestForUrgent(path, callback, source) 
					: prepareRequestForGeneral(path, callback, source);
		
		if(isPrepared){
			/*
			 * try to launch a new task.
			 */
			manageWaitingQueue();
			dumpUrgentQueue();// for debug
		}
	}
	
	// Queue control
	private void addProcessingRequest(String path, downloadRequest request){
		synchronized(TAG){
			mProcessingRequest.put(path, request);
		}
	}
	
	private void removeProcessingRequest(String path){
		synchronized(TAG){
			mProcessingRequest.remove(path);
		}
	}
	
	private boolean isRequestProcessing(String path){
		synchronized(TAG){
			return mProcessingRequest.containsKey(path);
		}
	}
	
	private int getProcessingRequestCount(){
		synchronized(TAG){
			return mProcessingRequest.size();
		}
	}
	
	private boolean isRequestInCircularQueue(String path){
		boolean found = false;
		// Scans by index with peek(i) up to the current size and compares paths with equals; null
		// slots and null paths are skipped.
		int size = mCircularQueueControl.size();
		downloadRequest req;
		synchronized(TAG){
			for(int i = 0; i < size; i++){
				req = (downloadRequest) mCircularQueueControl.peek(i);
				if(req != null && req.path != null && path.equals(req.path)){
					found = true;
					break;
				}
			}
		}
		return found;
	}
	
	private int getCircularQueueLength(){
		return mCircularQueueControl.size();
	}
	
	private boolean prepareRequestForUrgent(String path, Object callback, int sourceType){
		downloadRequest newRequest = new downloadRequest(path, callback, sourceType);
		
		// A non-null return is kept on the dropped stack so it can still be served once the urgent
		// queue is empty.
		downloadRequest oldReqSlot = (downloadRequest) mCircularQueueControl.add(newRequest);
		if(oldReqSlot != null){
			// drop the old slot
			pushDroppedRequestToStack(oldReqSlot);
		}
		
		Log.d(TAG, "[+] Add Request in Urgent for " + path + ", Queue.size:" + mCircularQueueControl.size());
		return true;
	}
	
	/**
	 * Polls up to MaxRequests requests and stops at the first null; returns null rather than an
	 * empty array when nothing was taken.
	 */
	private downloadRequest[] getRequestFromUrgentQueue(int MaxRequests){
		ArrayList<downloadRequest> NextRequests = new ArrayList<downloadRequest>();
		downloadRequest request;
			for(int i = 0; i < MaxRequests; i++){
				request = (downloadRequest) mCircularQueueControl.poll();
				if(request == null){
					break;
				}else{
					NextRequests.add(request);
				}
			}
		
		return NextRequests.size() > 0 ? NextRequests.toArray(new downloadRequest[NextRequests.size()]): null;
	}
	
	private boolean isEmptyUrgentRequest(){
		boolean isEmpty = mCircularQueueControl.isEmpty();
		return isEmpty;
	}
	
	private void dumpUrgentQueue(){
		mCircularQueueControl.dumpQueue();
	}
	
	private boolean pushDroppedRequestToStack(downloadRequest DroppedRequest){
		mDroppedUrgentRequestStack.push(DroppedRequest);
		// Any new drop restarts the consecutive-pop budget.
		mDroppedStackConsecutiveCount = 0;// reset counter
		Log.d(TAG, "push, Dropped requests " + mDroppedUrgentRequestStack.size());
		return true;
	}
	
	private downloadRequest[] popDroppedRequestFromStack(int MaxRequests){
		downloadRequest[] requests = null;
		// The budget is charged by the batch size asked for, not by how many are popped. Example
		// with the defaults (2 per task, cap 48): after 24 pops with no push the counter is 48,
		// which passes; on the 25th it reaches 50 > 48, so the stack is cleared and this call
		// returns null.
		mDroppedStackConsecutiveCount += MaxRequests;
		
		if(getMaxDroppedRequestsAmount() < mDroppedStackConsecutiveCount){
			mDroppedUrgentRequestStack.clear();
			mDroppedStackConsecutiveCount = 0;
			Log.d(TAG, " abandon the rest of dropped requests");
		}
		
		int stack_size = mDroppedUrgentRequestStack.size();
		ArrayList<downloadRequest> NextRequests = new ArrayList<downloadRequest>();
		
		if(stack_size > 0){
			downloadRequest droppedRequest;
			synchronized (TAG) {
				// Pops at most MaxRequests, newest first, and never more than the size read above.
				for(int i = 0; i < stack_size && i < MaxRequests; i++){
					droppedRequest = (downloadRequest) mDroppedUrgentRequestStack.pop();
					if(droppedRequest != null){
						NextRequests.add(droppedRequest);
					}else
						Log.d(TAG, " pop dropped request as NULL");
				}		
			}
			if(NextRequests.size() > 0){
				Log.d(TAG, "pop, still have Dropped requests:" + mDroppedUrgentRequestStack.size());
				requests = NextRequests.toArray(new downloadRequest[NextRequests.size()]);
			}	
		}
		return requests;
	}
	
	private boolean isDroppedRequestEmpty(){
		synchronized (TAG) {
			return mDroppedUrgentRequestStack.size() == 0;
		}
	}
	
	/**
	 * For general request, we may check the queue that
	 * is there same request in general queue
	 * @param path
	 * @return
	 */
	private boolean isGeneralRequestExist(String path){
		boolean found = false;
		downloadRequest[] requestSet;
		synchronized (TAG) {
			int queueSize = mGeneralRequestQueue.size();
			// Copies the queue to an array under the lock and compares each queued path with
			// equals.
			requestSet =  mGeneralRequestQueue.toArray( new downloadRequest[mGeneralRequestQueue.size()]);
			for(downloadRequest request: requestSet){
				if(request.path.equals(path)){
					found = true;
					break;
				}
			}
		}
		return found;
	}
	
	private boolean prepareRequestForGeneral(String identifier, Object callback, int source){
		downloadRequest newRequest = new downloadRequest(identifier, callback, source);
		synchronized (TAG) {
			// add into queue
			mGeneralRequestQueue.add(newRequest);
		}
		
		return true;
	}
	
	private boolean isEmptyGeneralRequestQueue(){
		synchronized (TAG) {
			return mGeneralRequestQueue.size() == 0;
		}
	}
	
	/**
	 * Takes up to MaxRequests in FIFO order and returns null when the queue is empty.
	 */
	private downloadRequest[] getRequestFromGeneralQueue(int MaxRequests){
		ArrayList<downloadRequest> NextBatch = new ArrayList<downloadRequest>();
		downloadRequest nextRequest;
		synchronized (TAG) {
			for(int i = 0; i < MaxRequests; i++){
				nextRequest = mGeneralRequestQueue.poll();
				if(nextRequest == null)
					break;
				else
					NextBatch.add(nextRequest);
			}
		}
		return NextBatch.size() > 0 ? NextBatch.toArray(new downloadRequest[NextBatch.size()]) : null;
	}
	
	
	// Task control
	private void setRunningTaskNumber(int num){
		synchronized (TAG) {
			mRunningTask = num;
		}
	}
	
	private int getRunningTaskNumber(){
		synchronized (TAG) {
			return mRunningTask;
		}
	}
	
	private void addTaskToPool(SimpleBitmapDownloaderTask task){
		synchronized(TAG){
			mRunningTaskPool.add(task);
		}
	}
	
	private void removeTaskFromPool(SimpleBitmapDownloaderTask task){
		synchronized(TAG){
			mRunningTaskPool.remove(task);
		}
	}

	private SimpleBitmapDownloaderTask[] getRunningTaskArrayFromPool(){
		synchronized(TAG){
			return mRunningTaskPool.toArray(new SimpleBitmapDownloaderTask[mRunningTaskPool.size()] );
		}
	}
	
	private boolean isRunningTaskPoolEmpty(){
		synchronized (TAG) {
			return mRunningTaskPool == null || mRunningTaskPool.isEmpty();
		}
	}
	
	private void cleanRunningTaskPool(){
		synchronized (TAG) {
			mRunningTaskPool.clear();
		}
	}
	
	/**
	 * This is the MAIN methods to control the queue of dispatched requests.
	 * It will assign task of urgent list with a priority.
	 * all split task should start with this manager method
	 */
	synchronized private void manageWaitingQueue(){
		/*
		 * Always pick the request with urgent first,
		 * then assign with dropped ones if there're free tasks left in urgent pool. 
		 * Dropped requests would be processed within limit of amount (mMaxUrgentTaskAmount)
		 */
		
		Log.d(TAG, "manageWaitingQueue()"
						+ "\n , Processing Requests:" + getProcessingRequestCount()
						+ "\n , Running Tasks:" + getRunningTaskNumber()
						+ "\n , dropped Requests:" + mDroppedUrgentRequestStack.size());
		// Worked example with the defaults (6 urgent slots, 2 paths per task): with 2 tasks
		// running, freeUrgentTaskCount is 4, so up to 4 tasks holding up to 8 paths are launched.
		// The count is computed once because launched tasks only raise mRunningTask when they call
		// notifyTaskStart.
		int freeUrgentTaskCount = getMaxUrgentTaskAmount() - getRunningTaskNumber();
		
		// Each slot takes a batch from the urgent queue if it has any, otherwise from the dropped
		// stack; the loop stops early once both are empty.
		for(int i = 0; i < freeUrgentTaskCount; i++){
			if(!isEmptyUrgentRequest()){ 
				// general scenario, a new request gets prior task to process
				downloadRequest[] nextRequests = getRequestFromUrgentQueue(getMaxRequestsPerTask());
				if(nextRequests != null) 
					launchDownloadTask(nextRequests);
			
			}else if(!isDroppedRequestEmpty()){
				// urgent queue is empty, process dropped requests
				downloadRequest[] droppedRequest = popDroppedRequestFromStack(getMaxRequestsPerTask());
				if(droppedRequest != null)
					launchDownloadTask(droppedRequest);
			}else
				break;// nothing left to process
		}
		
		
		/**
		 * Manage the general list after above task is applied and launched.
		 */
		int freeGeneralTaskCount = getMaxGeneralTaskAmount() - getRunningTaskNumber();
		// The general pool is measured against all running tasks, urgent ones included: with the
		// default size 2, general requests start only while fewer than 2 tasks are counted, e.g. 0
		// running gives 2 general tasks.
		for(int j = 0; j < freeGeneralTaskCount; j++){
			if(!isEmptyGeneralRequestQueue()){
				downloadRequest[] nextRequests = getRequestFromGeneralQueue(getMaxRequestsPerTask());
				if(nextRequests != null)
					launchDownloadTask(nextRequests);
				else
					break;
			}else
				break;
		}
	}
	/**
	 * both waiting queue and dropped requests are handled in manageWaitingQueue() where this method is only invoked 
	 * @param nextRequests
	 * @return
	 */
	private boolean launchDownloadTask(downloadRequest[] nextRequests){
		boolean launched = true;
		Log.d(TAG, "launchDownloadTask for Requests:" + nextRequests.length);
		if(nextRequests != null && nextRequests.length != 0){
			SimpleBitmapDownloaderTask newTask;
			// One request runs as a SimpleBitmapDownloaderTask; a batch runs as a
			// SuperBitmapDownloaderTask given parallel path and callback arrays, where index i of
			// one matches index i of the other.
			if(1 == nextRequests.length){
				downloadRequest request =nextRequests[0];
				newTask = new SimpleBitmapDownloaderTask(mContext, this, request.callback);
				newTask.setSourcePath(request.path);
				// Paths are marked as processing before the task starts, so a repeat request that
				// arrives meanwhile is refused by fastDownload.
				addProcessingRequest(request.path, request);
				newTask.setSourceType(request.sourceType);
			
			}else
			{// e.g. SuperBitmapDownloaderTask
				String[] identifierSet = new String[nextRequests.length];
				Object[] callbackSet = new Object[nextRequests.length];
				
				for(int i = 0; i < nextRequests.length; i++){
					identifierSet[i] = nextRequests[i].path;
					callbackSet[i] = nextRequests[i].callback;
					addProcessingRequest(nextRequests[i].path, nextRequests[i]);
				}
				SuperBitmapDownloaderTask superTask = new SuperBitmapDownloaderTask(mContext, this, callbackSet);
				superTask.setSourcePathList(identifierSet);
				newTask = superTask;
				// The whole batch takes the first request's source type.
				superTask.setSourceType(nextRequests[0].sourceType);
			}
			
			// From Honeycomb on, execute() runs AsyncTasks one after another, so the thread-pool
			// executor is used to let the launched tasks run in parallel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			 } else {
				newTask.execute(new String[0]);
			 }
			// The task joins the pool for cancelAllRunningTasks, and each launch calls kick, which
			// calls executeLatter on the watchdog's DelayTask.
			addTaskToPool(newTask);
			mWatchDog.kick();
			
		}else
			launched = false;
		return launched;
	}
	

	/**
	 * One queued download: path is also the request's key in the processing map and in the
	 * duplicate checks, and callback is passed to the task unchanged.
	 */
	private class downloadRequest{
		public String path;
		public Object callback;
		public int priority 	= 0;
		public long createdTime = System.currentTimeMillis();
		public int sourceType;
		
		
		public downloadRequest(){
		}
		
		public downloadRequest(String path, Object callback, int type){
			this();
			this.path = path;
			this.callback = callback;
			this.sourceType = type;
		}
	}
	
	
	
	/**
	  * Thumbnail from Local Media store
	  * @param photoId
	  * @param callback
	  */
	private void downloadMediaStore(String photoId, Object callback){
		try{
			// photoId must parse as a long media-store image id; otherwise the
			// NumberFormatException is printed and nothing is fetched. getThumbnail runs on the
			// calling thread with MINI_KIND.
			long id = Long.parseLong(photoId);
			MediaStore.Images.Thumbnails.getThumbnail(mResolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
			
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
	}
	
	private class WatchDog implements CallBack {
		
		private String watchTask;
		private WatchDogReactListener wDogListener;
		private DelayTask checkMeLatter;
		
		public static final int DURATION_WAIT_CHECK = 4 * 1000;
		private final int EVENT_CHECK_LATTER = 177;
		public WatchDog(String taskToCheck, WatchDogReactListener listener, int waitDuration){
			watchTask = taskToCheck;
			wDogListener = listener;
			// The DelayTask is built with this WatchDog as its CallBack and named with
			// EVENT_CHECK_LATTER, the job id that doJob matches.
			checkMeLatter = new DelayTask(this, waitDuration);
			checkMeLatter.setTaskName(watchTask, EVENT_CHECK_LATTER);
			checkMeLatter.start();
		}
		
		public void kick(){
			Log.v(TAG, "WatchDog.kick()");
			checkMeLatter.executeLatter();
		}
		
		public void close(){
			Log.i(TAG, "WatchDog.close()");
			checkMeLatter.terminate();
		}
		// call back method
		@Override
		public void doJob(int jobID) {
			// Only EVENT_CHECK_LATTER reaches the listener; other job ids are ignored.
			switch(jobID){
			case EVENT_CHECK_LATTER:
									if(wDogListener != null)
										wDogListener.onBark(watchTask);
									break;
			default:
				break;
			}
			
		}

		/**
		 * CallBack requires this method; the watchdog shows no images, so it does nothing.
		 */
		@Override
		public void setBitmap(ImageView imgV, Bitmap bmp, int pos,int layout_id) { 		
		}
	}
	
	/**
	 * Wraps an input stream so that skip keeps going until n bytes are skipped or the end of the
	 * stream is reached, instead of stopping at the first short skip.
	 */
	public static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(final InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(final long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				// A zero skip does not by itself mean end of stream, so one byte is read: -1 ends
				// the loop, anything else counts as one skipped byte. Example: n = 10, in.skip
				// returns 4 then 0, the read returns a byte, then in.skip returns 5, for a total
				// of 10.
				if (bytesSkipped == 0L) {
					final int b = read();
					if (b < 0) {
						break; // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
}
