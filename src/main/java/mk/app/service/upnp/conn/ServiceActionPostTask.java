/*
 * Posts one already prepared UPnP control action on a background thread and reports the outcome
 * through a TaskResultCallBack. The caller builds the Action with its arguments, sets the request
 * ID, renderer UUID and action name, then executes the task. doInBackground posts the action and
 * records an error code. onPostExecute, on the UI thread, turns a failure code into text and
 * passes the task itself to taskFinished, whose code reads the outcome through the getters, above
 * all getErrorCode.
 */
package mk.app.service.upnp.conn;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import mk.app.service.pic.TaskResultCallBack;
import mk.app.service.upnp.util.UpnpHelper;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.UPnPStatus;

public class ServiceActionPostTask extends AsyncTask< Bundle, Integer, Integer>
{
	private String TAG = ServiceActionPostTask.class.getSimpleName();
	private Context mAppContext;
	private Action mAction;
	private String mRequestID;
	private String mDmrUUID;
	private String mAVTS_ACTION;
	private String mErrorText = null;
	/**
	 * -1 means no error; 903 means no Action was given, and 402 means the post failed.
	 */
	private int mErrorCode = -1;
	private String mStepMessage;
	private TaskResultCallBack mResultCallBack;
	/**
	 * Checked only once, just before posting, so cancelling later does not stop an action already
	 * sent.
	 */
	private boolean mCancelTask = false;
	
	public ServiceActionPostTask(final Context ctx,final Action action,final TaskResultCallBack callback)
	{
		mAppContext = ctx;
		mAction = action;
		setResultCallBack(callback);
		Log.d(TAG, "New Task: " + toString());
	}
	
	public void setRequestID(String requestID){
		mRequestID = requestID;
	}
	
	public void setDmrUUID(String dmrUUID){
		mDmrUUID = dmrUUID;
	}
	
	public void setAVTSAction(String avtsAction){
		mAVTS_ACTION = avtsAction;
	}
	
	
	public void setResultCallBack(TaskResultCallBack callback){
		mResultCallBack = callback;
	}
	
	public String getRequestID(){ 
		return mRequestID ;
	}
	
	public String getDmrUUID(){ 
		return mDmrUUID ;
	}
	
	public String getAVTSAction(){ 
		return mAVTS_ACTION ;
	}
	
	public Action getServiceAction(){ 
		return mAction ;
	}
	
	public int getErrorCode(){ 
		return mErrorCode ;
	}
	
	
	public void cancelTask(){
		mCancelTask = true;
	}
	
	
	@Override
	protected void onPreExecute()
	{
	}
	
	@Override
	protected Integer doInBackground(Bundle... params)
	{
		// -1 means no error
		int errorCode = -1;
		mErrorCode = -1;
		mStepMessage = "check action";
		
			// A missing Action fails at once with 903, without contacting any device.
			if (null == mAction)
			{
				mErrorCode = 903;
				errorCode = mErrorCode;
				
			}else{
				mStepMessage = "isCanceled";
				// to check whether current task expired which has been canceled
				if(mCancelTask){
					Log.w(TAG, mRequestID+" request EXPIRED, SKIP "+mStepMessage);
					return errorCode;
				}
				Log.i(TAG, "RequestID "+ mRequestID+", Action "+mAVTS_ACTION);
				mStepMessage = "do postControAction";
				
				// postControlAction waits for the device's reply; the device's own UPnP error is
				// only logged, and the task reports 402 for every such failure.
				if(!mAction.postControlAction()){
					LogUpnpErr(mAction);
					mErrorCode = 402;
				}
				errorCode = mErrorCode;
			}	
			
		return errorCode;
	}
	
	
	
	protected void onProgressUpdate(Integer progress)
	{
	}

	@Override
	protected void onPostExecute(final Integer result)
	{
		Log.d(TAG, " PostExecute() "+" result:" + result);
		
		// Error text is looked up only for failures, so it stays null after success.
		if(-1!=result){
			// process fail, realize what is going wrong
			Log.w(TAG, " AVT Action fail, " + mStepMessage+" errorCode "+mErrorCode);
			mErrorText=UpnpHelper.mapUpnpErrorMessage(mAppContext,mErrorCode);
		}
		
		// notify the caller by callback
		if(null!=mResultCallBack){
			// The callback receives the task itself, so it can read the request ID, renderer UUID,
			// action name and error code.
			mResultCallBack.taskFinished(this);
		}
	}
	
	
	/**
	 * Builds a broadcast limited to this app's package with the request ID, message code, progress
	 * and count, adding request_errors only when onPostExecute has set error text.
	 */
	private void notifyProcessResult(final int msg_index, final int progress, final int count)
	{
		// process finished, send message to UI thread
		Intent cmd = new Intent(Intent.ACTION_VIEW);
		cmd.setPackage(mAppContext.getPackageName());
		cmd.putExtra("RequestID", mRequestID);
		cmd.putExtra("Message", msg_index);
		cmd.putExtra("ProgressPercentage", progress);
		cmd.putExtra("RecordsRetrieved", count);
		
		if(null!=mErrorText){
			cmd.putExtra("request_errors", mErrorText);
		}
		mAppContext.sendBroadcast(cmd);
		
		
	}
	   
	private void LogUpnpErr(Action action)
	  {
	    // Any exception while reading the control status is caught, so that logging cannot break
	    // error handling.
	    try
	    {
	      UPnPStatus err = action.getControlStatus();
	      Log.e(TAG, "Error Code = " + err.getCode());
	      Log.e(TAG, "Error Desc = " + err.getDescription());
	    }
	    catch(Exception e)
	    {
	      Log.w(TAG, "Cant get Upnp Error, "+e.getMessage());
	    }
	  }

}
