/*
 * Runs a BaseRequest as an AsyncTask on a DefaultHttpClient set to HTTP/1.1, a UTF-8 content
 * charset and 20-second timeouts. Subclasses supply the background work through doInBackground.
 * onPostExecute, on the UI thread, passes the request's stored result to its callback's onSuccess
 * or, with the request code, to onFail. A ConnectionListener such as BasicWebApi is told when a
 * connection starts and finishes so it can count tasks and free pool slots. getSSLClient registers
 * http and https schemes on an existing client's connection manager and returns a client built on
 * that manager.
 */
package mk.app.service.conn;

import android.os.AsyncTask;
import android.util.Log;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Basic Class which handles the single, plain HTTP requests
 * 
 * 
 */
public class BasicHttpTask extends AsyncTask<Object, Void, Boolean> {

	private final String TAG = BasicHttpTask.class.getSimpleName();

	/**
	 * Shared with subclasses; its callback, result and code are read in onPostExecute.
	 */
	protected  BaseRequest mBaseRequest;

	protected HttpClient mHttpClient;
	protected ConnectionListener mConnectionListener;

	/**
	 * Stays 0 until a subclass records a response status.
	 */
	protected int mHttpStatusCode = 0; // 200, 403...

	/**
	 * Kept as strings because onFail takes the status code as a String.
	 */
	public static final String Status_OK = "200";
	public static final String Internal_Error = "500";

	public static final String HTTP_HEAD = "http://";
	public static final String HTTPS_HEAD = "https://";

	// default texting port.
	public static final int PORT_HTTP = 80;
	public static final int PORT_HTTPS = 443;

	// default
	public static final int TIMEOUT_CONN = 20000;	// default will be 20 secs

	/**
	 * In BasicWebApi, start increments a counter and finish removes the task from the pool by its
	 * callback's request code, so finish needs the request's callback set.
	 */
	public interface ConnectionListener {
		public void notifyConnectionStart(String connectionURL, BasicHttpTask task);
		public void notifyConnectionFinish(String connectionURL, BasicHttpTask task);
		// NO need to finish the task. as the exception thrown will finally cause the task stop.
		public void notifyConnectionException(String connectionURL, String exceptionMessage, BasicHttpTask task);
	}

	public BasicHttpTask(BaseRequest request){
		mBaseRequest = request;
		// createHttpParams runs inside the constructor, so an override in a subclass runs before
		// that subclass's own fields are initialized.
		mHttpClient =new DefaultHttpClient(createHttpParams());   
	}

	public void registerConnectionListener(ConnectionListener listener){
		this.mConnectionListener = listener;
	}

	public BaseRequest getRequest(){
		return mBaseRequest;
	}
	protected HttpParams createHttpParams() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

		// The same 20000 ms applies both to opening the connection and to waiting for data on the
		// socket; TCP_NODELAY turns off Nagle batching.
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONN);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_CONN);
		HttpConnectionParams.setTcpNoDelay(params, true);

		return params;
	}

	/**
	 * Registers http and https schemes (strict hostname verification) on the client's connection manager.
	 * @param client
	 * @return DefaultHttpClient, or null on failure
	 */
	protected HttpClient getSSLClient(HttpClient client){
		Log.d(TAG, "getSSLClient()");
		try {
			X509TrustManager tm = new X509TrustManager() {

				public void checkClientTrusted(X509Certificate[] xcs, String string) throws CertificateException {
					Log.d(TAG, "check Client Trusted() " + xcs.toString());
				}

				public void checkServerTrusted(X509Certificate[] xcs, String string) throws CertificateException {
					Log.d(TAG, "check Server Trusted() " + xcs.toString());
				}
				public X509Certificate[] getAcceptedIssuers() {
					return null;
				}
			};
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, new TrustManager[]{tm}, null);
			SSLSocketFactory ssf = SSLSocketFactory.getSocketFactory();
			ssf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
			// The schemes are registered on the passed client's own connection manager, so that
			// client sees them too; the returned client shares the manager and params.
			ClientConnectionManager ccm = client.getConnectionManager();
			SchemeRegistry sr = ccm.getSchemeRegistry();
			sr.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			sr.register(new Scheme("https", ssf, 443));
			return new DefaultHttpClient(ccm, client.getParams());
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure yields null, so callers must check the result before use.
			return null;
		}
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		return null;
	}

	/**
	 * To parse and trigger callback.
	 * @param isSuccess
	 */
	@Override
	protected void onPostExecute(Boolean isSuccess) {

		// Callback handling with listener's callback.
                if (mBaseRequest.getRequestCallBack() != null){

			// No callback means nothing is delivered; on failure the code goes as a decimal
			// string, e.g. 404 becomes "404", along with the stored result text.
			if (isSuccess)
                                mBaseRequest.getRequestCallBack().onSuccess((String)mBaseRequest.getResult());

                        else
				mBaseRequest.getRequestCallBack().onFail(String.valueOf(mBaseRequest.getCode()), (String)mBaseRequest.getResult());
		}
	}
}
