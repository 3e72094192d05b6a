package mk.app.service.media;

import android.app.DownloadManager;
import android.os.Environment;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The platform's rule for apps that target an SDK before 29 (the manifest targets 20): any folder name is taken as
 * the public-directory type and created under external storage. Robolectric's own shadow applies the rule of
 * newer targets (standard folders only) whatever the target.
 */
@Implements(DownloadManager.Request.class)
public class LegacyDownloadRequest extends ShadowDownloadManager.ShadowRequest {
    @RealObject
    private DownloadManager.Request request;

    @Implementation
    @Override
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
        File base = Environment.getExternalStoragePublicDirectory(dirType);
        // An existing folder is reused. Creation failure throws, as the platform does.
        if (!base.isDirectory() && !base.mkdirs())
            throw new IllegalStateException("Unable to create directory: " + base);
        setDestinationFromBase(base, subPath);
        // Returns the real request so that chained builder calls keep working.
        return request;
    }
}
