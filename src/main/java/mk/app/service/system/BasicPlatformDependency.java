/*
 * Supplies default platform behaviour: no storage root path (null), no permission request (false),
 * permission results ignored, and zero file invalidation latency. Subclasses can reuse the
 * protected helper that finds a removable storage root.
 */
package mk.app.service.system;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Read system common info
 *
 */

public class BasicPlatformDependency implements IPlatformDependency {
    private final String TAG = BasicPlatformDependency.class.getSimpleName();

    @Override
    public String getExternalStorageRootPath(Context context) {
        return null;
    }

    @Override
    public boolean requestSystemPermission() {
        return false;
    }

    @Override
    public void onSystemPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
    }

    @Override
    public int getFileBecomeInvalidLatency() {
        return 0;
    }

    /**
     * Picks the first app files directory not under "/storage/emulated" and keeps the part before
     * "Android". For example, "/storage/sdcard1/Android/data/app/files" gives "/storage/sdcard1/".
     * It returns "" when the list is null or empty, or when every usable entry is emulated
     * storage.
     */
    @TargetApi(21)
    protected String getExternalStorageRoot(Context context) {
        String result = "";

        File[] externalDirs = context.getExternalFilesDirs(null);
        if (null != externalDirs && externalDirs.length > 0) {
            for (File f : externalDirs) {
                // entries are null for storage that is currently unavailable
                if (null == f) {
                    continue;
                }
                Log.d(TAG, "externalDir:" + f.getAbsolutePath());
                String absPath = f.getAbsolutePath();
                if (absPath.indexOf("/storage/emulated") < 0) {
                    int index = absPath.indexOf("Android"); //substring before ..
                    result = absPath.substring(0, index);
                    break;
                }
            }

        }

        return result;
    }
}
