/*
 * Android topology grouping that logs through a device logger and stores data under the Context's
 * files directory; its version string is the class name followed by "1.0".
 */
package com.lornerex.solution.android;

import android.content.Context;

import com.lornerex.solution.ir.TopologyGroupingBase;

public class TopologyGroupCreator extends TopologyGroupingBase {

    private final String TAG = TopologyGroupCreator.class.getSimpleName();
    private final String VERSION = "1.0";
    
    public TopologyGroupCreator(Context Context) {       
         setLogger(new DeviceLogger());
         setStorageAccess(new DeviceFileStorageAccess(Context.getFilesDir()));
    }
    
    @Override
    public String getVersion() {
        return TAG + VERSION;
    }

}
