/*
 * Declares platform-specific hooks: external storage root, permission request and result handling,
 * and a file invalidation latency.
 */
package mk.app.service.system;

import android.content.Context;

/**
 * Read different system info
 */

public interface IPlatformDependency {

    String getExternalStorageRootPath(Context context);

    boolean requestSystemPermission();

    void onSystemPermissionsResult(int requestCode, final String[] permissions, int[] grantResults);

    int getFileBecomeInvalidLatency();
}
