package com.lornerex.solution.android;

import com.lornerex.solution.util.ILog;

/**
 * Logger that writes to the device log, as the computing library's one does.
 */
public class DeviceLogger extends mk.advanced.computing.util.android.DeviceLogger implements ILog {
}
