/*
 * Android thesaurus that routes both its own log output and that of the object returned by
 * getTermCompute to one device logger created in the constructor.
 */
package com.lornerex.solution.android;

import com.lornerex.solution.ir.AutomaticThesaurusBase;
import com.lornerex.solution.util.ILog;

public class AutomaticThesaurus extends AutomaticThesaurusBase {

    public static final String TAG = AutomaticThesaurus.class.getSimpleName();

    public AutomaticThesaurus() {

        ILog deviceNativeLogger = new DeviceLogger();

        getTermCompute().setLogger(deviceNativeLogger);

        setLogger(deviceNativeLogger);
    }
}
