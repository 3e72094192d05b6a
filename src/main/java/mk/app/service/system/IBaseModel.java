package mk.app.service.system;

import android.content.Context;

/**
 * Lifecycle hooks for a data model; every hook after isNeedInitialization receives the platform
 * object so models can branch on platform differences.
 */
public interface IBaseModel {
    /**
     * Judge whether need initialize
     *
     * @return true means DataModel need initialize
     */
    boolean isNeedInitialization();

    /**
     * Initialize Default Data
     *
     * @param context
     * @param differentObjects This object feeds back the system difference and defers the analysis ..
     */
    void initDefaultData(Context context, IPlatformDependency differentObjects);

    /**
     * Startup on Boot
     *
     * @param context
     * @param differentObjects This object feeds back the system difference and defers the analysis ..
     */
    void onBootApp(Context context, IPlatformDependency differentObjects);

    /**
     * Start or Resume App
     *
     * @param context
     * @param differentObjects This object feeds back the system difference and defers the analysis ..
     */
    void onStartApp(Context context, IPlatformDependency differentObjects);

    /**
     * Pause App
     *
     * @param context
     * @param differentObjects This object feeds back the system difference and defers the analysis ..
     */
    void onLeaveApp(Context context, IPlatformDependency differentObjects);

    /**
     *  Close App, caution : a DataModel must hold this method or not, that is, onBootApp & onLeaveApp are definitely.
     * @param context
     * @param differentObjects This object feeds back the system difference and defers the analysis ..
     */
    void onCloseApp(Context context, IPlatformDependency differentObjects);
}
