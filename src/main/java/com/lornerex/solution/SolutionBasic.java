/*
 * Holds the logger, storage access and platform file system that subclasses share. Each is
 * injected through a public setter and read through a protected getter. The logger getter falls
 * back to a shared no-op logger when none was set, so callers can log without null checks. The
 * storage and file system getters return whatever was set, which may be null.
 */
package com.lornerex.solution;

import com.lornerex.solution.util.ILog;
import com.lornerex.solution.util.IPlatformFileSystem;
import com.lornerex.solution.util.IStorageAccess;

public abstract class SolutionBasic {
    private ILog mLogger;    
    private IStorageAccess mStorageAccess;
    private IPlatformFileSystem mPlatformFileSystem;
    
    /**
     * One instance shared by all subclasses; every method discards its arguments.
     */
    private static final ILog mDummyLogger = new ILog() {

        @Override
        public void e(String TAG, String log) {        
        }

        @Override
        public void w(String TAG, String log) {        
        }

        @Override
        public void d(String TAG, String log) {
        }

        @Override
        public void v(String TAG, String log) {        
        }

        @Override
        public void i(String TAG, String log) {        
        }
    };

    public void setLogger(ILog logger) {
        mLogger = logger;
    }

    protected ILog getLogger() {
        return mLogger == null ? mDummyLogger : mLogger;
    }
    
    public void setStorageAccess(IStorageAccess sa) {
        mStorageAccess = sa;
    }
    
    protected IStorageAccess getStorageAccess() {
        return mStorageAccess;
    }

    /**
     * Convenience for subclass constructors and init methods that need both logging and storage
     * wired in one call.
     */
    protected void setupEnvironment(ILog logger, IStorageAccess sa) {
        setLogger(logger);
        setStorageAccess(sa);
    }

    public void setPlatformFileSystem(IPlatformFileSystem pfs) { 
        mPlatformFileSystem = pfs;
    }    
    protected IPlatformFileSystem getPlatformFileSystem() {
        return mPlatformFileSystem;
    }
    
    public abstract String getVersion();
}
