/*
 * Fetches mTargetURL through the inherited getInputStream and copies the body into mOutputFilePath
 * in 1 KB chunks, optionally through gzip decompression. run sets mTaskState to Running, to Stop
 * when the copy finishes, and to Paused on any exception.
 */
package mk.app.service.network;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class HttpFileTask extends HttpTask {
    private final String TAG = "HttpFileTask";

    /**
     * When true, run wraps the response stream in a GZIPInputStream before writing.
     */
    private boolean mUsingGzipEncoding = false;

    public HttpFileTask(Context context, String taskId, int requestType) {
        super(context, taskId, requestType, METHOD_GET);
    }

    public boolean isRunning() {
        return (Running == getTaskState());
    }

    public boolean isPaused() {
        return (Paused == getTaskState());
    }

    @Override
    public void run() {
        {
            Looper.prepare();
            try {
                mTaskState = Running;
                // If no stream is returned, the first read in outputResponseIntoFile throws a
                // NullPointerException, and the catch below sets Paused.
                InputStream is = getInputStream(mTargetURL);

                if (mUsingGzipEncoding) {
                    Log.d(TAG, " gzip decompressing...");
                    // The GZIPInputStream constructor reads the gzip header, so a body that is not
                    // gzip throws here and ends in Paused.
                    GZIPInputStream zis = new GZIPInputStream(
                            new BufferedInputStream(is));
                    outputResponseIntoFile(zis, mOutputFilePath);
                    if (zis != null)
                        zis.close();
                } else {
                    // Read or write errors inside this method are rethrown, so a partial write
                    // ends in Paused.
                    outputResponseIntoFile(is, mOutputFilePath);
                }

                if (is != null)
                    is.close();
                mTaskState = Stop;
            } catch (Exception e) {
                mTaskState = Paused;
                Log.e(TAG, String.valueOf(e.getMessage()), e);
            }
        }
    }

    private void outputResponseIntoFile(InputStream is, String outputTo) {
        Log.d(TAG, " output as file:" + outputTo);

        int len = 0;
        byte[] buf = new byte[1024];

        int totalbyte = 0;
        try {
            FileOutputStream fos = new FileOutputStream(outputTo);
            // Writes each chunk as it arrives and stops when read returns -1 at the end of the
            // stream.
            do {
                len = is.read(buf);
                if (len > 0) {
                    fos.write(buf, 0, len);
                    totalbyte += len;
                    Log.d(TAG, "> total len:" + totalbyte);
                }
            } while (len > 0);
            fos.close();
        } catch (IOException ioe) {
            Log.e(TAG, "dump to file Error:" + ioe.getMessage());
            // Rethrown as unchecked because this method declares no checked exceptions; run's
            // catch turns it into Paused.
            throw new RuntimeException("dump to file Error", ioe);
        }
    }

}
