package mk.app.service.conn;

import android.content.Context;

/**
 * Basic handler for handling HTTP connection event, this will be register into each HTTP Task.
 * Derived classes may implement the success and failure operations.
 * 
 *
 */
public class BaseHttpRequestHandler  implements BaseRequestCallback{

	private final String TAG = BaseHttpRequestHandler.class.getSimpleName();

	private int mRequestCode = -1;
	protected Context mContext;
	protected boolean mIsSilentError = false;
	private long mRequestID;

	/**
	 * The default ID is the creation time in ms, so two handlers built in the same millisecond
	 * share an ID. Use the other constructor when IDs must differ.
	 */
	public BaseHttpRequestHandler(int reqCode){
		setRequestCode(reqCode);
		this.mRequestID = System.currentTimeMillis();
	}

	public BaseHttpRequestHandler(int reqCode, long reqID){
		setRequestCode(reqCode);
		this.mRequestID = reqID;
	}

	public long getRequestID(){
		return this.mRequestID;
	}
	@Override
	public void setRequestCode(int requestCode) {
		this.mRequestCode = requestCode;
	}

	@Override
	public int getRequestCode() {
		return this.mRequestCode;
	}

	/**
	 * Empty by default so subclasses override only the outcome they care about.
	 */
	@Override
	public void onSuccess(String result) {
		// derived class may need to implement this.
	}

	@Override
	public void onFail(String statusCode, String responseString) {
		// derived class may need to implement this.
	}

}
