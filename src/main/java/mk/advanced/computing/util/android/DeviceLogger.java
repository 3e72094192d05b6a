package mk.advanced.computing.util.android;

import android.util.Log;

import mk.advanced.computing.util.ILog;

/**
 * Logger that writes to the device log.
 */
public class DeviceLogger implements ILog {

    /**
     * Each level maps to the android.util.Log method of the same letter. Tag and message pass
     * through unchanged.
     */
    @Override
    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
