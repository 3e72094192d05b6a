/*
 * Runs a callback once on its own thread after a delay, then idles until asked again.
 * executeLatter raises the wait and to-do flags and interrupts the thread. The loop then sleeps
 * mWaitDelay, clears the to-do flag and calls doJob(mJobID), after which it idles in long sleeps.
 * A call made during the delay interrupts it and sets mWait again, so the full delay restarts and
 * a burst of calls yields one job.
 */
package mk.app.service.pic;

import android.util.Log;

/**
 * 延時作業背景執行緒
 * */
public class DelayTask extends Thread
{
    private final String TAG    = "DelayTask";
    private final int DELAY_DEFAULT = 1200; // miliseconds
    /**
     * 100*60*1000 = 6,000,000 ms, or 100 minutes; the idle sleep ends earlier only through an
     * interrupt.
     */
    private final int SLEEP_PERIOD  = 100*60*1000; // miliseconds

    private int mWaitDelay      = DELAY_DEFAULT;
    private String mTaskName    = "";
    private int mJobID;

    private boolean mWait       = false;
    private boolean mToDoJob    = false;
    private boolean mStartThread= true;

    // 建立Callback當接收到事件之後呼叫
    private CallBack mCallBackFunction;


    public DelayTask(CallBack jobcallback, int delay)
    {
        mCallBackFunction = jobcallback;
        mWaitDelay = delay;
    }

    public void setTaskName(String name, int jobID)
    {
        mTaskName = name;
        mJobID    = jobID;
    }

    public void setDelay(int delay)
    {
        mWaitDelay = delay;
    }

    public void executeLatter()
    {
        mWait = true;
        this.setDoJob(true);
        this.interrupt();
    }

    /**
     * Only clears the loop flag and does not interrupt, so an idle thread stops once its current
     * sleep ends.
     */
    public void terminate()
    {
        Log.d(TAG, mTaskName + " terminate");
        mStartThread   = false;
    }

    synchronized private void setDoJob(boolean dojob)
    {
        mToDoJob = dojob;
    }

    public void run()
    {
        Log.i(TAG, mTaskName+" thread started ->");
        String message = String.format("%s callback.doJob(%d) ", mTaskName, mJobID);

        while (mStartThread)
            try
            {
                if (mToDoJob )// should execute
                {
                    if ( mWait )
                    {
                        Log.d(TAG, message+" about to do job after "+mWaitDelay);

                        mWait = false;
                        sleep(mWaitDelay);
                    } else
                    { // 執行 callback function
                        Log.i(TAG, message+" DoJob ID:"+mJobID);
                        // The flag is cleared before the callback, so an executeLatter call made
                        // from inside doJob is not lost.
                        setDoJob(false);
                        mCallBackFunction.doJob(mJobID);
                        mWait = true;
                    }

                } else
                {// after done work, wait
                    Log.d(TAG, message+" sleeping ... ");
                    sleep(SLEEP_PERIOD); // sleep for a very long time
                }
            } catch (InterruptedException ce)
            {
                Log.w(TAG, mTaskName + " is interrupted, keep Waiting:" + mWait + " DoJob:" + mToDoJob);
            } catch (Exception e)
            {
                // Exceptions from doJob are logged and the loop goes on; the job is not retried
                // because its flag was already cleared.
                Log.w(TAG, mTaskName + " thread exception " + e.getMessage());
            }

        Log.i(TAG, mTaskName+" thread stopped");
    }
}
