/*
 * Base CloudConnectionListener that logs events and otherwise ignores them; onError and
 * onDisconnected clear mIsProcessing, and nothing here sets it true, so a subclass must do so
 * through setProcessingStatus or the field.
 */
package mk.app.service.pic;

import android.util.Log;

public class CloudConnectionDefaultHandler implements CloudConnectionListener	{

	private final String TAG = CloudConnectionDefaultHandler.class.getSimpleName();
	protected boolean mIsProcessing = false;
	
	protected void setProcessingStatus(boolean status){
	
		mIsProcessing = status;
	}
	public boolean isProcessing(){
	
		return mIsProcessing;
	}
	public void onProcessing(int requestCode, int progress){}
	public void onDataIncoming(int requestCode, Object data){}
	public void onError(int error){
		Log.w(TAG, "error: "+error);
		setProcessingStatus(false);	
	};
	public void onConflict(int requestCode, int conflictType){}
	public void onDisconnected(){
		Log.i(TAG, "Cloud disconnected");
		setProcessingStatus(false);	
	}
	public void onConnected(){
		Log.i(TAG, "Cloud connected");
	}
	public void onAuthenticated(){	
		Log.i(TAG, "onAuthenticated");
	}
}
