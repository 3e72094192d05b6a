/*
 * Runs one HTTP GET or POST on its own thread using Apache HttpClient, and hands the whole
 * response body, decoded to a String, to a TaskResultCallBack. The caller sets the URL, optional
 * name/value pairs and the callback, then calls start(). run() goes through DataRetrieverHTTPpost,
 * which opens the response in getInputStream and reads it in streamInputAsString. mTaskState
 * starts as Undefine and is Running during the fetch. It becomes Paused when opening the response
 * fails, and Stop once the callback returns after a fetch that did not fail.
 */
package mk.app.service.network;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import mk.app.service.pic.TaskResultCallBack;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;

public class HttpTask extends HandlerThread{

	private final String TAG = "HttpTask";

	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";

	protected String mRequestMethod;
	protected String mTargetURL, mPageNumber, mCharSet, mTaskId;
	protected int mRequestType;
	protected Context mAppContext;
	protected TaskResultCallBack mCallBack;
	protected boolean mOutputResponseAsFile;
	protected String mOutputFilePath;

	protected Header[] mHeaders = null;
	protected BasicHttpParams mParams = null;

	public final int Stop = 3;
	public final int Paused = 2;
	public final int Running = 1;
	public final int Undefine = -1;
	protected int mTaskState = Undefine;

	/**
	 * id serves both as the thread name given to HandlerThread and as the task id echoed to the
	 * callback; requestType plays no part in the request and is only passed back in
	 * taskFinishedForId.
	 */
	public HttpTask(Context context, String id, int requestType, String method){

		super(id);
		mAppContext = context;
		mTaskId = id;
		mRequestType = requestType;
		mRequestMethod = method;
		mOutputResponseAsFile = false;
	}

	public void setTargetURL(String url, String pageNO, String charset){

		mTargetURL = url;
		mPageNumber = pageNO;
		mCharSet = charset;
	}
											
	public void setParams(BasicHttpParams param){

		this.mParams = param;
	}

	public void setCallBack(TaskResultCallBack callback){

		this.mCallBack = callback;
	}

	public void setHeaders(Header[] header){

		this.mHeaders = header;
	}

	public int getTaskState(){

		return this.mTaskState;
	}

	public void setOutputAsFile(String filePath){
		// A null path switches file output off; any non-null path switches it on.
		this.mOutputResponseAsFile = (filePath!=null);
		mOutputFilePath = filePath;
	}

	public String getTaskId(){

		return mTaskId;
	}

	private Header[] getBrowserHeaders(){

		Header[] headers = {
				
			new BasicHeader("Accept", "*/*"),
			new BasicHeader("Accept-Language", "zh_TW"),
			new BasicHeader("Content-Type", "application/x-www-form-urlencoded"),
			new BasicHeader("Accept-Encoding", "gzip, deflate"),
			new BasicHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0; iOpus-I-M; .NET CLR 1.0.3705; .NET CLR 1.1.4322)"),
			new BasicHeader("Connection", "Keep-Alive"),
			new BasicHeader("Cache-Control", "no-cache"),
			};

		return headers;
	}

 	public void run(){
		
		String result = null;
		// Gives the worker thread a Looper but never calls loop(), so no messages are dispatched;
		// the callback below also runs on this worker thread, not on the thread that called
		// start().
		Looper.prepare();
		try{
			mTaskState = Running;
			// Despite the name, the HTTP verb comes from mRequestMethod.
			result = DataRetrieverHTTPpost(this.mTargetURL);
			
			// The callback is invoked even when result is null, which is how a failed connection
			// or read reaches it.
			if(this.mCallBack != null) 
				mCallBack.taskFinishedForId(this.mTaskId, this.mRequestType, result);

			// A Paused state set by a failed connection is kept, so the final state tells a failed
			// fetch apart from a completed one.
			if(mTaskState == Running) mTaskState = Stop;
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private String DataRetrieverHTTPpost(String url){

		String CHARSET = "iso-8859-1";
		// A charset of length 0 or 1 is ignored and ISO-8859-1 is used; a value such as "UTF-8"
		// replaces it.
		if(mCharSet != null && mCharSet.length() > 1) CHARSET = this.mCharSet;
		Log.d(TAG, " using CharSet:" + CHARSET+", method:"+mRequestMethod);
		InputStream is = getInputStream(url);	
		// 8 is the BufferedReader buffer size in chars.
		return streamInputAsString(is, CHARSET, 8);	

	}

	protected String streamInputAsString(InputStream is, String charset, int bufferLen){

		if(is==null) return null;
		String result = null;
		try{
			BufferedReader rd = new BufferedReader(new InputStreamReader(is, charset), bufferLen);
			StringBuilder sb = new StringBuilder();
			
			String content = null;
			// readLine drops each line terminator and one "\n" is appended per line, so "a\r\nb"
			// comes back as "a\nb\n", with a final newline even when the body had none.
			while((content=rd.readLine()) != null ) 
				sb.append(content + "\n");
				
			if(is != null){	is.close(); is = null;	}

			result = sb.toString();
		
			Log.d(TAG, "result.len:" + result.length());
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	protected InputStream getInputStream(String url){

		InputStream is = null;
		try{
			// A new client is created per call, so tasks share no connection state.
			HttpClient httpclient = new DefaultHttpClient();	
			URI Uri = new URI(url);
			// Any method other than exactly "GET" becomes a POST; a null method throws and ends up
			// in the catch below.
			HttpRequestBase http = mRequestMethod.equals(METHOD_GET)? new HttpGet(Uri): new HttpPost(Uri);
			Log.d("HttpTask", "http.method:"+http.getMethod());			
			
			if(mParams != null){

				http.setParams(mParams);

				BasicHttpParams debugParams = (BasicHttpParams)http.getParams();
			}
			
			if(mHeaders != null){

				// headers are sent as url-encoded form fields in the request body
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(mHeaders.length);

				for(int i=0; i<mHeaders.length;i++){

					nameValuePairs.add(new BasicNameValuePair(mHeaders[i].getName(),mHeaders[i].getValue()));
				}

				((HttpPost)http).setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

				// Logs the request's real headers, which do not include the form fields placed in
				// the body.
				Header[] request_headers = (Header[])((HttpRequestBase)http).getAllHeaders();
				dumpHeaders(request_headers);	
			}

			HttpResponse response = httpclient.execute(http);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

			Log.i(TAG,"response headers ...");
			dumpHeaders(response.getAllHeaders());

		}catch(Exception e){
			// Any failure, including URI syntax errors, marks the task Paused and yields a null
			// stream, which run() passes on as a null result.
			mTaskState = Paused;
 			Log.e(TAG, "Error in http connection "+e.toString());
			is = null;
		}

		return is;
	}
      
	private void dumpHeaders(Header[] headers){

		if(headers==null || headers.length < 1) return;
		Log.i(TAG," ===== dump headers ===== ");
		for(int i=0; i<headers.length; i++){
			Log.i(TAG,"  "+ headers[i].getName() + " : "+headers[i].getValue());	
		}
	}
}
