/*
 * Android fuzzy matcher that logs through a device logger set in its constructor and reports its
 * class name as its version.
 */
package com.lornerex.solution.android;

import com.lornerex.solution.ir.FuzzyMatcherBasic;
import com.lornerex.solution.util.ILog;

public class FuzzyMatcher extends FuzzyMatcherBasic {
    private final String TAG = FuzzyMatcher.class.getSimpleName();

    public FuzzyMatcher() {
        ILog deviceLogger = new DeviceLogger(); 
        setLogger(deviceLogger);
    }

    @Override
    public String getVersion() {
        return TAG;
    }
}
