/*
 * A HandlerThread that sends a GET or POST through Apache HttpClient and decodes the response into
 * a String. run sets mTaskState to Running, then to Stop if a string came back or to Paused
 * otherwise. The fields hold the URL, charset, method and an optional output file path, and
 * getInputStream and streamInputAsString are protected so subclasses can reuse them.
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

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

public class HttpSimpleTask extends HandlerThread {
    protected String mTaskId = "";
    private final String TAG = "HttpSimpleTask";
    protected String mTargetURL;
    protected String mPageNumber;
    protected int mRequestType = -1;

    protected Header[] mHeaders = null;

    /*
     * mOutputFilePath activate only when setOutputAsFile(String filePath),
     * default not using file to dump http response
     */
    protected String mOutputFilePath;

    protected String mCharSet;
    protected Context mAppContext;
    protected String mRequestMethod;
    protected boolean mOutputResponseAsFile;

    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";

    public final int Stop = 3;
    public final int Paused = 2;
    public final int Running = 1;
    public final int Undefine = -1;

    /**
     * Stays Undefine until run starts. getInputStream can set it to Paused before run stores the
     * final value.
     */
    protected int mTaskState = Undefine;

    public HttpSimpleTask(Context context, String tName, int requestType,
            String method) {
        super(tName);
        this.mAppContext = context;
        this.mTaskId = tName;
        this.mRequestType = requestType;
        this.mRequestMethod = method;
        this.mOutputResponseAsFile = false;
    }

    /**
     * The charset takes effect only if it is longer than one character; see DataRetrieverHTTPpost.
     */
    public void setTargetURL(String targetURL, String pageNO, String charSet) {
        this.mTargetURL = targetURL;
        this.mPageNumber = pageNO;
        this.mCharSet = charSet;
    }

    public int getTaskState() {
        return mTaskState;
    }

    /**
     * A null path turns file output off; any other value turns it on.
     */
    public void setOutputAsFile(String outputfilePath) {
        this.mOutputResponseAsFile = (outputfilePath != null);
        this.mOutputFilePath = outputfilePath;
    }

    public String getTaskId() {
        return this.mTaskId;
    }

    /**
     * Open the response stream of a GET or POST request; when Error occur:
     * mTaskState = Paused and null is returned
     */
    protected InputStream getInputStream(String URI) {

        InputStream is = null;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            URI Uri = new URI(URI);
            // choose GET or POST
            HttpRequestBase httpRequest = ((mRequestMethod.equals(METHOD_GET)) ? new HttpGet(
                    Uri) : new HttpPost(Uri));

            HttpResponse response = httpclient.execute(httpRequest);

            HttpEntity entity = response.getEntity();
            is = entity.getContent();

        } catch (Exception e) {
            // On failure the state is set to Paused; run() keeps it so.
            mTaskState = Paused;
            Log.e(TAG, "Error in http connection " + e.toString());
        }
        return is;

    }

    @SuppressWarnings("unused")
    private Header[] getBrowserHeaders() {
        Header[] headers = new Header[] {
                new BasicHeader("Accept", "*/*"),
                new BasicHeader("Accept-Language", "zh_TW"),
                new BasicHeader("Content-Type",
                        "application/x-www-form-urlencoded"),
                new BasicHeader("Accept-Encoding", "gzip, deflate"),
                new BasicHeader(
                        "User-Agent",
                        "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0; iOpus-I-M; .NET CLR 1.0.3705; .NET CLR 1.1.4322)"),
                new BasicHeader("Connection", "Keep-Alive"),
                new BasicHeader("Cache-Control", "no-cache") };
        return headers;
    }

    @Override
    public void run() {

        Looper.prepare();
        try {

            mTaskState = Running;
            // Stop depends only on the result being non-null, so an empty body ("") still ends in
            // Stop.
            mTaskState = DataRetrieverHTTPpost(mTargetURL) != null ? Stop : Paused;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String DataRetrieverHTTPpost(String url) {

        // Falls back to Big5 unless mCharSet has at least two characters; for example, "" or "a"
        // keep Big5.
        String CHARSET = "Big5";

        if (mCharSet != null && mCharSet.length() > 1)
            CHARSET = mCharSet;

        Log.d(TAG, " using CharSet:" + CHARSET + ", method:" + mRequestMethod);
        InputStream is = getInputStream(url);

        // The decoded string is returned; run() only checks that there was one.
        return streamInputAsString(is, CHARSET, 8);
    }

    /**
     * transform Inputstream as String
     */
    protected String streamInputAsString(InputStream is, String charSet,
            int buffer_length) {
        String line, result = null;
        if (is != null) {
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is, charSet), buffer_length);
                StringBuilder sb = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    // Each line gets a "\n", so "a\r\nb" becomes "a\nb\n". An unsupported charset
                    // throws in the reader constructor and leaves the result null.
                    sb.append(line + "\n");
                }

                if (is != null)
                    is.close();

                // return all transform data within response
                result = sb.toString();
                Log.d(TAG, "result.len:" + result.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * dump all response header
     * 
     * @param rsp
     */
    private void getResponseHeaders(HttpResponse rsp) {
        // Logs every header. For a Content-Type header it takes the text after "charset=", so
        // "text/html; charset=UTF-8" gives "UTF-8"; that value is only logged, and mCharSet is
        // left unchanged.
        Header[] ResponseHeaders = rsp.getAllHeaders();
        for (int i = 0; ResponseHeaders != null && i < ResponseHeaders.length; i++) {
            Log.w(TAG, ResponseHeaders[i].getName() + "<::>"
                    + ResponseHeaders[i].getValue());

            if (ResponseHeaders[i].getName().indexOf("Content-Type") >= 0) {
                String HeaderValue = ResponseHeaders[i].getValue();
                String Pattern = "charset=";
                int CharSetIdx = HeaderValue.indexOf(Pattern);
                if (CharSetIdx >= 0) {
                    String CHARSET = HeaderValue.substring(CharSetIdx
                            + Pattern.length(), HeaderValue.length());
                    Log.d(TAG, " content specified CharSet:" + CHARSET);

                }
            }
        }
    }

}
