/*
 * Downloads one URL into a local file on its own thread. setDownloadJob must be called before
 * start(). run() sets the state to Running, calls DownloadFromUrl, stores its boolean in JobResult
 * and sets the state to Stop, so callers poll isRunning and getDownloadJobResult. The whole body
 * is held in memory before the file is written, and an optional intent is broadcast once the file
 * is written.
 */
package mk.app.service.network;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class FileDownloadTask extends Thread {

    private final String TAG = "FileDownloadTask";

    private final int Stop = 3;
    private final int Paused = 2;
    private final int Running = 1;
    private final int Undefine = -1;

    /**
     * Moves from Undefine to Running to Stop. Paused is not assigned anywhere in this class.
     */
    private int TaskState = Undefine;

    private String task_id;
    /**
     * Stays false until run finishes, and keeps its old value if DownloadFromUrl throws an
     * unchecked exception.
     */
    private boolean JobResult;
    private String TargetURL;
    private String LocalFilePath;

    private Intent NotifyIntent = null;

    private Context appContext;

    public FileDownloadTask(Context context, String task_id) {
        super();
        this.appContext = context;
        this.task_id = task_id;
    }

    public void setDownloadJob(String url, String file_path, Intent appIntent) {
        this.TargetURL = url;
        this.LocalFilePath = file_path;
        this.NotifyIntent = appIntent;
    }

    /**
     * This overload leaves any intent set earlier in place.
     */
    public void setDownloadJob(String url, String file_path) {
        this.TargetURL = url;
        this.LocalFilePath = file_path;
    }

    public boolean getDownloadJobResult() {
        return this.JobResult;
    }

    public boolean isRunning() {
        return (Running == this.TaskState);
    }

    @Override
    public void run() {
        // Gives this thread a Looper. Preparing twice on one thread throws, and run executes once
        // per started Thread.
        Looper.prepare();
        try {

            this.TaskState = Running;
            this.JobResult = DownloadFromUrl(TargetURL, LocalFilePath);
            this.TaskState = Stop;
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()), e);
            this.TaskState = Stop;
        }
    }

    /**
     * Download the URL into the given file; returns false on I/O error
     */
    public boolean DownloadFromUrl(String URLstr, String fileName) {

        URLConnection ucon;
        InputStream is = null;
        BufferedInputStream bis;

        // Starts as true, and only an IOException turns it false.
        boolean result = true;
        try {

            URL url = new URL(URLstr);
            File file = new File(fileName);

            long startTime = System.currentTimeMillis();
            Log.d(TAG, "download begining");
            Log.d(TAG, "downloaded file name:" + fileName);

            /* Open a connection to that URL. */
            ucon = url.openConnection();

            /*
             * Define InputStreams to read from the URLConnection.
             */
            is = ucon.getInputStream();
            bis = new BufferedInputStream(is);

            /*
             * Read bytes to the Buffer until there is nothing more to read(-1).
             */
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int current = 0;

            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }

            /* Write the bytes read to the file. */
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(baf.toByteArray());
            fos.close();

            Log.d(TAG, "download ready in "
                    + ((System.currentTimeMillis() - startTime) / 1000)
                    + " sec");

            // The broadcast is sent only after the write succeeds. The null permission lets any
            // receiver get it.
            if (NotifyIntent != null) {
                Log.d(TAG, "send notify:" + NotifyIntent.toString());
                appContext.sendBroadcast(NotifyIntent, null);
            }

        } catch (IOException e) {
            Log.d(TAG, "Error: " + e.getMessage());
            result = false;
        } finally {
            // Only the raw stream is closed; bis wraps it.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.d(TAG, "Error: " + e.getMessage());
                }
            }
        }

        return result;
    }
}
