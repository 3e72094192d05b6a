/*
 * Runs one HTTP request on its own thread and stores the response code and the body text for the
 * caller to read after the thread ends. The getters return -1, null and -1 until the matching step
 * succeeds.
 */
package mk.app.service.network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequestThread extends Thread {
    private String TAG = HttpRequestThread.class.getName();

    private String mURL;
    private int mResponseCode = -1;
    private String mResult;
    /**
     * Becomes 0 only after the whole body has been read. It stays -1 on any failure, even when
     * mResponseCode is already set; for example, a 4xx or 5xx status makes getInputStream throw.
     */
    private int mStatus = -1;
    private int mConnectTimeout;

    private String mRequestMethod;

    public HttpRequestThread(String url, int connectTimeout, String requstMethod) {
        mURL = url;
        mRequestMethod = requstMethod;
        mConnectTimeout = connectTimeout;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getResult() {
        return mResult;
    }

    public int getStatus() {
        return mStatus;
    }

    @Override
    public void run() {
        Log.d(TAG, "Access URL: " + mURL);
        try {

            URL url = new URL(mURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(mConnectTimeout);
            conn.setRequestMethod(mRequestMethod);

            conn.connect();
            mResponseCode = conn.getResponseCode();
            int content_length = conn.getContentLength();

            Log.d(TAG, "content.length:" + content_length);

            StringBuilder result = new StringBuilder();
            BufferedReader buffer = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));
            String new_line;
            // readLine strips line terminators, so lines are joined with no separator: "a\nb"
            // becomes "ab".
            do {
                new_line = buffer.readLine();
                if (new_line != null)
                    result.append(new_line);
            } while (new_line != null);
            buffer.close();
            mResult = result.toString();

            mStatus = 0;
            Log.d(TAG, "result.length " + result.length());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
