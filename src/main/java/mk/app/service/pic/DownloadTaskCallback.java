package mk.app.service.pic;

import android.os.AsyncTask;

/**
 * Reports the start, finish and failures of a background AsyncTask download.
 */
public interface DownloadTaskCallback
{
    /**
     * Notification that the background downloading task has finished.
     *
     * @param request the task whose download has been completed.
     */
    public void notifyTaskFinished(String msg, AsyncTask request);

    public void notifyTaskStart(String msg);

    public void notifyTaskException(String msg, AsyncTask task, Object obj);
}
