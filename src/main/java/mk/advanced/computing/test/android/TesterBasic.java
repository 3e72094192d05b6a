/*
 * Holds one logger that every tester class shares through static state; it is created lazily as a
 * DeviceLogger. Also runs an array of ISelfTest objects in order.
 */
package mk.advanced.computing.test.android;

import android.content.Context;

import com.lornerex.solution.test.ISelfTest;

import mk.advanced.computing.util.ILog;
import mk.advanced.computing.util.android.DeviceLogger;

/**
 * Basic class of tester
 */
public class TesterBasic {
    /**
     * Static, so setLogger called from any subclass changes the output of all of them.
     */
    private static ILog mLogger = null;

    public static void setLogger(ILog logger) {
        mLogger = logger;
    }

    public static ILog getLogger() {
        if (mLogger == null) {
            mLogger = new DeviceLogger();
        }
        return mLogger;
    }

    /**
     * An abstract executor for self-testing
     */
    public static void selfTest(Context context, ISelfTest[] selfTests) {
        for (ISelfTest tester : selfTests) {
            tester.selfTest(context);
        }
    }
}
