package mk.app.service.conn;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Basic Web API class.
 */
public class BasicWebApi implements BasicHttpTask.ConnectionListener {

	private final String TAG = BasicWebApi.class.getSimpleName();

	// Result Code
	public static final int RESULT_OK = 0;
	/**
	 * Only RESULT_OK means a task was started; every negative code means nothing was sent.
	 */
	public static final int RESULT_POOL_FULL = -1;
	public static final int RESULT_ALREADY_RUNNING = -2;
	public static final int RESULT_EMPTY_REQUEST = -3;
	public static final int RESULT_UNKNOWN = -9;

	public static final int SMALL_CONNECTION_POOL = 8;
	public static final int MEDIUM_CONNECTION_POOL = 16;
	public static final int LARGE_CONNECTION_POOL = 32;
	    
	// pack HTTP connection task, keyed by request code.
	protected HashMap<Integer, HttpConnectionTask> mConnectionTaskPool = new HashMap<Integer, HttpConnectionTask>();
	/**
	 * Replaced by the constructor argument; a value of 0 or less makes every request report
	 * RESULT_POOL_FULL.
	 */
	private int mMaxConnectionPoolSize = SMALL_CONNECTION_POOL;
	private int mConnectTaskCounts = 0;

	public static final String HTTP_HEAD = "http://";
	public static final String HTTPS_HEAD = "https://";

	/**
	 * Sets the maximum size of the connection pool.
	 * @param maxPoolSize
	 */
	public BasicWebApi(int maxPoolSize){
		mMaxConnectionPoolSize = maxPoolSize;
	}

	public void startConnect() {
		// Every counter and pool change locks on TAG, so they all share one lock.
		synchronized (TAG) {
			this.mConnectTaskCounts++;
		}
	}

	public void endConnect() {
		synchronized (TAG) {
			this.mConnectTaskCounts--;
		}
	}

	public int getConnectCounts() {
		return this.mConnectTaskCounts;
	}

	public int getMaxConnectionPoolSize() {
		return mMaxConnectionPoolSize;
	}

	// -------------------
	// General Connection Pool handling
	// ---------------------
	/**
	 * Adding connection task, with request code as key
	 * @param requestCode
	 * @param connectTask
	 */
	public void addConnectionTaskToPool(int requestCode, HttpConnectionTask connectTask){
		synchronized (TAG) {
			mConnectionTaskPool.put(requestCode, connectTask);
		}
	}
	public HttpConnectionTask getConnectionTaskFromPool(int requestCode){
		synchronized (TAG) {
			return mConnectionTaskPool.get(requestCode);
		}
	}
	public boolean removeConnectionTaskFromPool(int requestCode){
		synchronized (TAG) {
			boolean isExisted = mConnectionTaskPool.remove(requestCode)!=null; 
			return isExisted;
		}
	}
	public int getRunningTasksInPool(){
		synchronized (TAG) {
			int countTasks = mConnectionTaskPool.size();
			return countTasks;
		}
	}
	public void cancelAllTasksInPool(){

		int countTasks = getRunningTasksInPool();
		Log.i(TAG, "cancelAllRunningRequests() Tasks " + countTasks);

		synchronized (TAG) {
			// cancel(true) may interrupt the worker thread. The map is cleared afterwards, so
			// entries go even if a cancelled task never reports finish.
			for(int key: mConnectionTaskPool.keySet()){
				Log.i(TAG, "Cancelling Task(key):" + key);
				HttpConnectionTask runningTask = mConnectionTaskPool.get(key);
				runningTask.cancel(true);		// stop the thread.
			}
			mConnectionTaskPool.clear();
		}
	}

	// ---------- Connect ------------
	/**
	 * Base type for processing connecting task.
	 * @param request HTTP request input params
	 * @param callback Handler of call-back
	 * @return
	 */
	protected int openConnection(BaseRequest request, BaseRequestCallback callback){
		Log.d(TAG, "openConnection() ");
		int connResult = RESULT_UNKNOWN;
		
		// 0. input request should not be null
		if ( request == null ){
			connResult = RESULT_EMPTY_REQUEST;
			return connResult;
		}

		// 1. check the connection pool size
		boolean isConnectionPoolFull = (getMaxConnectionPoolSize() <= getRunningTasksInPool());

		if ( !isConnectionPoolFull) {

			// 2. check the duplication.
			int requestCode = callback.getRequestCode();
			boolean isRequestDoing = (getConnectionTaskFromPool(requestCode)!=null);

			// 3. proceed the connection if being valid.
			if (!isRequestDoing) {
				// 4. record connection task into pool, before its end can take it out again.
				synchronized (TAG) {
					// The lock is taken before connect() starts the task, so a removal from
					// notifyConnectionFinish, which also locks TAG, cannot run before the put.
					addConnectionTaskToPool(requestCode, connect(request, callback, this));
				}
				connResult = RESULT_OK;
			}else {
				// 4. Duplicate tasks.
				connResult = RESULT_ALREADY_RUNNING;
			}
		}else{
			connResult = RESULT_POOL_FULL; // connection pool fulled.
		}

		return connResult;
	}

	/**
	 * E.g. {"a":"1 2","b":"x"} gives "a=1+2&b=x", with pairs in map iteration order. An empty map
	 * passes "".
	 */
	protected void setGetParams(GetRequest getRequest, Map<String, String> payload) {
		String requestParamURL = "";
		for (Map.Entry<String, String> entry : payload.entrySet()) {
			BasicNameValuePair bnvp = new BasicNameValuePair(entry.getKey(), entry.getValue());
			requestParamURL += "&" + URLEncodedUtils.format(Collections.singletonList(bnvp), "UTF-8");
		}
		// Fix '&'
		if (requestParamURL.length()>0)
			requestParamURL =  requestParamURL.substring(1, requestParamURL.length());
		getRequest.addGetParam(requestParamURL);
	}

	/**
	 * Null or empty values are left out instead of being sent as empty parameters.
	 */
	protected void putPayload( Map<String, String> payload, String keyId, String value) {
		boolean isParamEmpty = (value == null ||  value.equals("") );

		if ( !isParamEmpty )
			payload.put(keyId, value);

	}

	/**
	 * Every entry is sent as a form name/value pair, in map iteration order.
	 */
	protected void setPostParams(PostRequest postRequest, Map<String, String> payload) {
		String requestParamURLPost = "";
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : payload.entrySet()) {
			BasicNameValuePair bnvp = new BasicNameValuePair(entry.getKey(), entry.getValue());
			nameValuePairs.add(bnvp);

			requestParamURLPost += "&" + bnvp.toString();
		}
		postRequest.addNameValueParam(nameValuePairs);

	}

	protected void setPostJson( PostRequest postRequest, String jsonBody){
		postRequest.addJsonParam(jsonBody);
	}

	/**
	 * To create and run connection task.
	 * @param request
	 * @param eventHandler handler to get HTTP response.
	 * @param connectionListener 
	 * @return the buffered connection task.
	 */
	protected HttpConnectionTask connect(BaseRequest request, BaseRequestCallback eventHandler, final BasicHttpTask.ConnectionListener connectionListener){
		Log.d(TAG, "connect() " + request.getUrl());

		HttpConnectionTask connectionTask = new HttpConnectionTask(request);
		// A null listener falls back to this instance, so the pool entry is still removed on
		// finish.
		connectionTask.registerConnectionListener(connectionListener!=null?connectionListener:this);
		// The callback is attached before execute(), so it is in place when the task finishes.
		request.setRequestCallBack(eventHandler);

		connectionTask.execute();
		return connectionTask;
	}

	// ---------- Notify callback ------------

	@Override
	public void notifyConnectionStart(String connectionURL, BasicHttpTask task) {
		// The counter is started tasks minus finished ones; an exception notification does not
		// change it.
		this.startConnect();
	}

	@Override
	public void notifyConnectionException(String connectionURL,
			String exceptionMessage, BasicHttpTask task) {
		Log.w(TAG, "Connection Exception at visiting "+ connectionURL + ", detail:" + exceptionMessage );
	}

	@Override
	public void notifyConnectionFinish(String connectionURL, BasicHttpTask task) {
		// The callback's request code must not change while the task runs, or the pool entry under
		// the original code stays in place.
		removeConnectionTaskFromPool(task.getRequest().getRequestCallBack().getRequestCode());
		this.endConnect();
	}

}
