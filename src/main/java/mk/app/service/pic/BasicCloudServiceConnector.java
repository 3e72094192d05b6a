/*
 * Talks to a set of endpoints under mHost by starting one HttpTask per request and taking each
 * result back through TaskResultCallBack on that task's thread. Each request gets a task id made
 * of a TASK_* prefix plus the current time in milliseconds, such as "task_ping" followed by the
 * millis. The caller's listener is stored under that id in ResponseListenerTable. When the result
 * arrives, the listener is looked up, removed and notified according to the prefix. mServerAlive
 * follows the latest result, and only connect and register issue requests.
 */
package mk.app.service.pic;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

import mk.app.service.data.UserAccount;
import mk.app.service.network.HttpTask;

import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class BasicCloudServiceConnector implements CloudServiceProvider, TaskResultCallBack {

	protected boolean mIsLocked = false;
	protected boolean mServerAlive = false;
	private static BasicCloudServiceConnector mInstance = null;
	protected CloudConnectionListener mResponseListener;
	protected Object mLockCaller;
	/**
	 * Creates the shared instance on first use and unlocks it; while it is locked this returns
	 * null, so callers must handle a null result.
	 */
	public static BasicCloudServiceConnector instance(){
		
		if(mInstance == null){
			
			mInstance = new BasicCloudServiceConnector();
			mInstance.setLock(false,mInstance);;
		}
		if(!mInstance.isLocked())
			return mInstance;
		else{

			Log.w(TAG, mInstance.toString()+" is locked, return null");
			return null;
		}
	}
	private static final String TAG = BasicCloudServiceConnector.class.getSimpleName();
	/**
	 * The field initializers for URL, ResponseListenerTable and mHost run before this body even
	 * though they are declared further down, so the array can be filled here.
	 */
	public BasicCloudServiceConnector(){

		// api paths relative to mHost, indexed by request type
		URL[19] = "api.php/ping";
		URL[1] = "api.php/1/registration/%s?phone=%s&name=%s&country=%s&city=%s&address=%s&pwd=%s";
		URL[6] = "api.php/1/registration/%s";
		URL[2] = "api.php/1/activate/%s";
		URL[4] = "api.php/1/profile/%s";
		init();
	}
	/**
	 * Discards any listeners still waiting for results and resets the session counter and flags.
	 */
	protected void init(){
		mIsLocked = false;
		mServerAlive = false;
		mRunningSessionCount=0;
		ResponseListenerTable.clear();
	}
	public synchronized void setLock(boolean flag, Object caller){
			mIsLocked = flag;
			mLockCaller = caller;
			Log.i(TAG,"setLock() "+flag);
	}
	public boolean isLocked(){
	
		return mIsLocked;
	}
	/**
	  CloudServiceProvider implementation */
	public void setHost(String host, int port){

		mHost = host;
		mPort = port;
	}

	public void init(Context context){
	}
	
	public void register(Object registerData){}
	public void authenticate(Object authenticateData){}
	/**
	 * Sends a GET to the ping endpoint and reports to the listener from
	 * setDefaultConnectionListener, which must be set first because Hashtable.put throws
	 * NullPointerException on a null value.
	 */
	public void connect(){

		if(getAPIurl(19)!=null){

			String url = getAPIurl(19);
			String task_id = TASK_PING+System.currentTimeMillis();
			addResponseListener(task_id, (CloudConnectionListener)mResponseListener);
			requestHTTP(task_id,19, url, null, HttpTask.METHOD_GET);
		}
		else Log.w(TAG, "URL of API_Server_Ping is NULL");
	}
	public void disconnect(){

		mServerAlive = false;
		mIsLocked = false;
		// Only the most recently started session is tracked, so only that one is interrupted.
		if(mSession != null && mSession.isAlive()){

			mSession.interrupt();
			mSession = null;
		}
	}
	public boolean isConnecting(){
	
		return false;
	}
	public boolean isServiceAvailable(){
	
		return mServerAlive;
	}
	public boolean isRegistered(){
	
		return false;
	}
	public boolean isAuthenticated(){
	
		return false;
	}
	/**
	 * Expects a ContentValues holding "account_name" and "account_password"; the POST goes to the
	 * slot 6 path formatted with getUserEmail(), while request type 1 is only carried through to
	 * the callback.
	 */
	public void register(Object data, CloudConnectionListener l){
	
		ContentValues regValues = (ContentValues)data;
		String account = regValues.getAsString("account_name");
		String password = regValues.getAsString("account_password");
		UserAccount user = new UserAccount(account, password);
	
		String url = "";
		BasicHeader[] header = new BasicHeader[6];
		try{

			url = String.format(getAPIurl(6), user.getUserEmail());
			header[0] = new BasicHeader("phone", user.getPhone());
			header[1] = new BasicHeader("name", URLEncoder.encode(account, "UTF-8"));
			header[2] = new BasicHeader("country", user.getCountry());
			header[3] = new BasicHeader("city", user.getCity());
			header[4] = new BasicHeader("address", user.getAddress());
			header[5] = new BasicHeader("pwd", user.getPassword());

 		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		// The same Hashtable rule applies here: l must not be null.
		String task_id = TASK_REGISTRATION+System.currentTimeMillis();
		addResponseListener(task_id, l);
		requestHTTP(task_id,1, url, header,HttpTask.METHOD_POST);
	}
	public void authenticate(Object authenticateData, CloudConnectionListener l){
	
	}
	public void sendData(int requestCode, Object deviceData, CloudConnectionListener ccl){
	
	}
	public void syncAllData(int syncPriority, CloudConnectionListener ccl){
	
	}
	public void syncAllData(int syncPolicy, CloudConnectionListener ccl, CloudDataSyncHandler cdsh){

	}
	public void setDefaultConnectionListener(CloudConnectionListener ccl){
		mResponseListener = ccl;
	}
	public void setConnListener(int serviceCode, CloudConnectionListener ccl){
	
	}
	public CloudConnectionListener getConnListener(int serviceCode){
	
		return null;
	}
	public void setDefaultDataSyncHandler(CloudDataSyncHandler cdsh){
	
	}

	/** HTTP Session connection */
	public static final String TASK_PING = "task_ping";
	public static final String TASK_REGISTRATION = "task_registration";
	public static final String TASK_SIGNIN = "task_signin";
	public static final String TASK_REQUEST = "task_request";

	/**
	 * Maps task id to the listener awaiting it; Hashtable's synchronized methods let worker
	 * threads look up and remove entries while the caller's thread adds them.
	 */
	private Hashtable<String,Object> ResponseListenerTable = new Hashtable<String,Object>();	
	// the system property "cloud.service.host" points the connector at another server
	protected String mHost = System.getProperty("cloud.service.host", "http://cloud.example:8080/");
	protected int mPort;

	/**
	 * Twenty slots, of which the constructor fills 1, 2, 4, 6 and 19.
	 */
	protected String URL[] = new String[20];

	/**
	 * Holds only the most recently started task.
	 */
	protected HttpTask mSession;
	protected void addResponseListener(String key, CloudConnectionListener l){
	
		// Reusing an id replaces the earlier listener, so two requests started in the same
		// millisecond with the same prefix notify only the later listener.
		if(ResponseListenerTable.containsKey(key)){
		
			ResponseListenerTable.remove(key);	
			Log.i(TAG, "remove old Response Listener from Table for "+key);
		}
		ResponseListenerTable.put(key, l);
	}
	
	protected void removeResponseListener(String key){
	
		ResponseListenerTable.remove(key);
	}

	protected CloudConnectionListener getResponseListener(String key){
	
		return (CloudConnectionListener)ResponseListenerTable.get(key);
	}
	protected String getAPIurl(int index){

		// Returns null only for an index outside 0 to 19; an in-range slot that was never filled
		// gives mHost followed by the text "null", since string concatenation renders null that
		// way.
		if(index<0 || URL.length <=index){

			Log.w(TAG, "Can't get mapped api url for index "+index);
			return null;
		}
		return mHost + URL[index];
	}
	protected void requestHTTP(String taskID, int functionType, String url, BasicHeader[] header, String httpMethod){

		// A null Context is passed, and UTF-8 replaces HttpTask's ISO-8859-1 default for decoding
		// the reply.
		mSession = new HttpTask(null, taskID, functionType, httpMethod);
		mSession.setTargetURL(url, null, "UTF-8");
		mSession.setHeaders(header);
		mSession.setCallBack(this);
 		mSession.start();

		// Increment and decrement take the same TAG lock because they run on different threads.
		synchronized(TAG){
			mRunningSessionCount++;
			Log.i(TAG, "[+] running Session "+mRunningSessionCount);
		}
	}
	
	private int mRunningSessionCount;
	protected void finishRequestHTTP(String taskID, int functionType){
		synchronized(TAG){
			mRunningSessionCount--;
			Log.i(TAG,"[-] running Session "+mRunningSessionCount);
		}	

	}
	/**
	 * Returns true only when the result parses as a JSON object and a listener exists for the id.
	 * The error codes are -2 for a null result, -5 for text that does not parse and -3 for no
	 * listener. A listener that is present gets onError with -2 or -5. For example, "[1,2]" with a
	 * listener gives onError(-5) and false.
	 */
	protected boolean isJSONDataProcessAvailable(String taskId, Object taskResult){

		int errCode = 0;
		if(taskResult==null){ 		
		
			errCode = -2;
			Log.w(TAG, taskId+" results NULL");
		}
		else try{

			JSONObject json = new JSONObject((String)taskResult);
			json.toString();
		}catch(JSONException e){
		
			e.printStackTrace();
			errCode = -5;
		}
		CloudConnectionListener listener = getResponseListener(taskId);
		if(listener!=null){
			if(errCode!=0) listener.onError(errCode);
		}
		else{
			
			errCode = -3;
			Log.w(TAG,"ResponseListener is NULL");
		}
		return errCode==0;
	}

	/** from TaskResultCallBack*/
	public void taskFinishedForId(String taskId, Object taskResult){}
	public void taskFinished(Object obj){}

	/**
	 * Runs on the HttpTask's worker thread.
	 */
	public void taskFinishedForId(String taskId, int requestType, Object taskResult){
		// A failed check returns before finishRequestHTTP, so the running count is only lowered
		// for validated results.
		if(!isJSONDataProcessAvailable(taskId, taskResult)){
			mServerAlive = false;
			return;
		}
		finishRequestHTTP(taskId, requestType);
		Log.d(TAG, taskId+" result in String:"+(String)taskResult);
		CloudConnectionListener listener = getResponseListener(taskId);
		// Removing before dispatch means each id notifies once; listener is non-null here because
		// the check above fails without one.
		removeResponseListener(taskId);
		mServerAlive = true;
		try{

			JSONObject json = new JSONObject((String)taskResult);
			// Routing uses the task-id prefix, not requestType; ids with TASK_REQUEST or any other
			// prefix go to onDataIncoming with code 0 and the parsed object.
			if(taskId.contains(TASK_PING)){

				listener.onConnected();
				Log.i(TAG, "Server responsed");

			}else if(taskId.contains(TASK_REGISTRATION)){

				Log.i(TAG, "Registration ok");
				listener.onAuthenticated();

			}else{
				listener.onDataIncoming(0, json);
				Log.d(TAG, "incomingData for "+taskId);
			}
		}catch(Exception e){

			e.printStackTrace();
			// A listener callback that throws also lands here and is then sent onError(-2).
			mServerAlive = false;
			listener.onError(-2);
		}
	}
}
