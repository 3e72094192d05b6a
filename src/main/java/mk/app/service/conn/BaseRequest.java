/*
 * Holds the state of one HTTP request: URL, host, port, header pairs, the callback, the response
 * text, a status code and an exception message. Subclasses supply the parameters and build the
 * HttpUriRequest through setRequest and getRequest. After the request ends, BasicHttpTask reads
 * getRequestCallBack, getResult and getCode to choose between onSuccess and onFail, so the result
 * and code must be stored before then.
 */
package mk.app.service.conn;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class BaseRequest {

	private final String TAG = BaseRequest.class.getSimpleName();

        /**
         * Only the URL is set by the constructor; the host name starts empty and the port at 80
         * until the setters change them.
         */
        private String mUrl = "";
        private String mHostName = "";
        private int mPort = 80;
	private BaseRequestCallback mRequestCallback;
	private String mException = "";
	private String mConnectResponse="";
	private boolean mIsLog = false;
	private boolean mIsDebug = false;
	/**
	 * Subclasses add header pairs here; getHeader only renders them as text.
	 */
	protected ArrayList<NameValuePair> mHeaderValuesList = new ArrayList<NameValuePair>();

	protected HttpEntity entity;
	protected HttpUriRequest mHttpUriRequest;
	/**
	 * Starts at 0; BasicHttpTask passes it to onFail as a decimal string.
	 */
	private int mCode;
	protected String jsonBody;

	public BaseRequest(String url){
		this.mUrl = url;
		this.mCode=0;
		this.mException="";
	}

	public int getCode(){ return mCode; }
	public void setCode(int code){ mCode=code; }

        public String getException(){ return mException; }
        public void setException(String exception){ mException=exception; }

	public BaseRequestCallback getRequestCallBack() { return mRequestCallback; }
	public void setRequestCallBack(BaseRequestCallback callback) { mRequestCallback = callback;}
	public void setLogDump(boolean isLog){ this.mIsLog = isLog; }
	public boolean isLogDump() { return this.mIsLog;}
	public void setDebug(boolean isDebug){ this.mIsDebug = isDebug; }
	public boolean isDebug() { return this.mIsDebug;}
	/**
	 * Pairs (A,1) and (B,2) give "A=1;B=2;", and an empty list gives "".
	 */
	public String getHeader(){
		String ret = "";
		for (NameValuePair headerValue: this.mHeaderValuesList)
			ret += headerValue.getName() + "=" + headerValue.getValue()+";";
		return ret;	// debug format.
	}
	public abstract String getParams();
        public String getUrl(){ return this.mUrl; }
        public String getHostName(){ return this.mHostName; }
        public void setHostName(String hostName){ this.mHostName = hostName; }
        public int getPort(){ return this.mPort; }
        /**
         * Returns this so that calls can be chained.
         */
        public BaseRequest setPort(int port){ this.mPort=port; return this; }

	// bind
	public abstract void setRequest();

	public abstract HttpUriRequest getRequest() throws Exception;

        /**
         * Typed as Object but holds a String, which BasicHttpTask casts back.
         */
        public Object getResult(){ return mConnectResponse; }
        public void setResult(String result){ mConnectResponse = result; }

	public void parseData(ByteArrayOutputStream baos) {
		try {
                        // Decodes the bytes as UTF-8; on failure the message goes into mException
                        // and mConnectResponse keeps its previous value.
                        mConnectResponse  = (String)baos.toString("UTF-8");
			Log.v(TAG, "parseData() " + mConnectResponse.toString());
		} catch (Exception ex) {
			setException(ex.getMessage());
			ex.printStackTrace();
		}
	}

}
