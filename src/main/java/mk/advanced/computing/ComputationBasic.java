/*
 * Base for computation classes: holds an optional logger and a storage-access object that
 * subclasses reach through getters, and requires each subclass to report a version string.
 * getLogger never returns null, because it falls back to a logger that discards every message.
 */
package mk.advanced.computing;

import mk.advanced.computing.util.ILog;
import mk.advanced.computing.util.IStorageAccess;

public abstract class ComputationBasic {
    private ILog mLogger;
    private IStorageAccess mStorageAccess;

    private ILog mDummyLog = new ILog() {
        @Override
        public void e(String tag, String value) {

        }

        @Override
        public void w(String tag, String value) {

        }

        @Override
        public void d(String tag, String value) {

        }

        @Override
        public void v(String tag, String value) {

        }

        @Override
        public void i(String tag, String value) {

        }
    };

    public void setLogger(ILog logger) {
        mLogger = logger;
    }

    public ILog getLogger() {
        return (mLogger == null) ? mDummyLog : mLogger;
    }

    public void setStorageAccess(IStorageAccess sa) {
        mStorageAccess = sa;
    }

    /**
     * This may return null if neither setStorageAccess nor setupEnvironment has supplied one;
     * unlike the logger, it has no fallback.
     */
    protected IStorageAccess getStorageAccess() {
        return mStorageAccess;
    }

    protected void setupEnvironment(ILog logger, IStorageAccess sa) {
        setLogger(logger);
        setStorageAccess(sa);
    }

    public abstract String getVersion();
}
