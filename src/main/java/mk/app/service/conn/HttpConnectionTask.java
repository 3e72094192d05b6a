/*
 * Runs one HTTP or HTTPS request for a BaseRequest in the background. It reads the whole response
 * body into a byte buffer and passes it to the request's parseData. An optional listener is told
 * when the connection starts, when an exception occurs and when it finishes. The status code and
 * any exception message are stored on the request for the caller to read. HTTPS URLs go through
 * the client returned by getSSLClient, while plain HTTP is sent to a host and port taken from the
 * request.
 */
package mk.app.service.conn;

import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import mk.app.service.util.StringHelper;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;

public class HttpConnectionTask extends BasicHttpTask
{
	private final String TAG = HttpConnectionTask.class.getSimpleName();

	public static final String Status_OK = "200";
	/**
	 * Counts total attempts, not extra retries: with 1, a failed first attempt raises iRetryTime
	 * to 1, the loop condition 1 > 1 fails and no second attempt runs; the sleep after an
	 * exception needs the same condition and is skipped.
	 */
	private final int MAX_RETRY = 1;
	private final int BUFFER_SIZE = 1024;
	private final int SLEEP_PERIOD = 1000;
	private boolean isNetworkError = false;
	private boolean isHttpStatusError = false;

	public HttpConnectionTask( BaseRequest baseRequest )
	{
		super( baseRequest );
	}

	@Override
	protected Boolean doInBackground( Object... params )
	{
		int iRetryTime = 0;
		ByteArrayOutputStream data_out = new ByteArrayOutputStream();
		byte[] data_read = new byte[BUFFER_SIZE];
		HttpResponse httpResponse = null;
		boolean isHttps = false;
		String exception_msg = "";

		do
		{
			try
			{
				if( mConnectionListener != null )
					mConnectionListener.notifyConnectionStart( mBaseRequest.getUrl(), this );

				// Builds the underlying HttpUriRequest from the parameters, headers and body added
				// earlier, so it must run before getRequest and the dump logs below.
				mBaseRequest.setRequest();
				if( mBaseRequest.isLogDump() )
				{
					Log.d(TAG, "Url: " + mBaseRequest.getUrl());
					Log.d(TAG, "Params: " + mBaseRequest.getParams());
					Log.d(TAG, "Header: " + mBaseRequest.getHeader());
					Log.d(TAG, "Request: " + mBaseRequest.getRequest().toString());
				}

				isHttps = mBaseRequest.getUrl().indexOf("https://") == 0;
				if( isHttps )
				{
					Log.d(TAG, "Https, use SSLClient");
					mHttpClient = getSSLClient(mHttpClient);
					httpResponse = mHttpClient.execute(mBaseRequest.getRequest()); // for Https
				}
				else
				{
					HttpHost target = new HttpHost(mBaseRequest.getHostName(), mBaseRequest.getPort());
					httpResponse = mHttpClient.execute(target, mBaseRequest.getRequest());// for Http
				}

				mHttpStatusCode = httpResponse.getStatusLine().getStatusCode();
				// The status is stored before the body is read, so the request keeps it even if
				// reading the body throws.
				mBaseRequest.setCode(mHttpStatusCode);

                long read_length_total = 0;
                int read_length = 0;
                // data_out is created once outside the loop, so a retried attempt appends to bytes
                // from an earlier response.
                // A response without a body (e.g. 204) has no entity and reads as empty.
                InputStream is = httpResponse.getEntity() != null ? httpResponse.getEntity().getContent() : new ByteArrayInputStream(new byte[0]);
                //複数回に分けてバッファ（data）にデータはまとめられ、ファイルダウンロード
                while( (read_length = is.read( data_read, 0, data_read.length )) != -1 )
                {
                    data_out.write( data_read, 0, read_length );
                    read_length_total += read_length;
                }

                data_out.flush();
				mBaseRequest.parseData( data_out );

				Log.d(TAG, "HttpStatusCode " + mHttpStatusCode + ", total Length:" + read_length_total);

				// Any 2xx status counts as success; 3xx statuses fall through to the retry branch.
				if( 200 > mHttpStatusCode || 299 < mHttpStatusCode )
				{
					// 200番台以外の時、エラーが起きた
					Log.d(TAG, "StatusCode response Error");

					switch( mHttpStatusCode )
					{
						// These codes are final errors: isHttpStatusError is set and
						// isNetworkError cleared, so the loop ends without another attempt. Any
						// other non-2xx code, such as 302 or 502, is treated as a network error
						// instead.
						case 400 :
						case 401 :
						case 403 :
						case 404 :
						case 500 :
						case 503 :
							isHttpStatusError = true;
							isNetworkError = false;
							break;
						default :
							iRetryTime++;
							isNetworkError = true;
							SystemClock.sleep( SLEEP_PERIOD );
							break;
					}
				}
				else
				{
					// 接続成功
					isNetworkError = false;
					// Leaves the do-while at once on a 2xx status, skipping the retry condition.
					break;
				}
			}
			catch( Exception e )
			{
				// error: connection or read time out / Http connection error
				e.printStackTrace();
				isNetworkError = true;
				exception_msg = e.getMessage();
				mBaseRequest.setException( exception_msg );
				Log.w(TAG, StringHelper.isAvailable(exception_msg) ? exception_msg : "" );

				if( mConnectionListener != null )
					mConnectionListener.notifyConnectionException( mBaseRequest.getUrl(), exception_msg, this );

				iRetryTime++;
				if( MAX_RETRY > iRetryTime )
				{
					// リトライ
					Log.w(TAG, "retryTimes:" + iRetryTime);
					SystemClock.sleep( SLEEP_PERIOD );
				}
			}
		} while( isNetworkError && MAX_RETRY > iRetryTime );

		// Sent once after the last attempt, whether it succeeded or failed.
		if( mConnectionListener != null )
			mConnectionListener.notifyConnectionFinish( mBaseRequest.getUrl(), this );

        // True only for a 2xx response; listed HTTP errors and exhausted retries both
        // return false.
        return !isNetworkError && !isHttpStatusError;
	}
}
