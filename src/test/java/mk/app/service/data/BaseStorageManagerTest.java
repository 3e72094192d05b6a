package mk.app.service.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lornerex.solution.android.DeviceFileSystem;

import java.io.File;
import java.util.List;

import mk.app.service.system.SystemStorageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseStorageManagerTest {
    /**
     * Fixed labels, icons and permissions make the title, icon and permission fields predictable
     * in the assertions below.
     */
    static class Storages extends BaseStorageManager {
        Storages(Context context, DeviceFileSystem dfs) { super(context, dfs); }
        protected String getInnerStorageLabel() { return "Phone"; }
        protected String getExternalStorageLabel() { return "SD card"; }
        protected int getInnerStorageIcon() { return 1; }
        protected int getExternalStorageIcon() { return 2; }
        protected boolean hasInnerStoragePermission() { return true; }
        protected boolean hasExternalStoragePermission() { return false; }
    }

    @Test
    public void reportsInnerAndCardStorage() {
        Context app = RuntimeEnvironment.getApplication();
        DeviceFileSystem dfs = new DeviceFileSystem(app);
        // The card root is a real directory under the cache, so the capacity and free space read
        // from it are non-zero.
        File card = new File(app.getCacheDir(), "card");
        card.mkdirs();
        dfs.setExternalStorageRoot(card.getPath());
        Storages storages = new Storages(app, dfs);

        List<SystemStorageInfo> list = storages.getStorageInfoList();
        SystemStorageInfo inner = list.get(0), ext = list.get(1);
        assertEquals(SystemStorageInfo.Type.InnerStorage, inner.type);
        // Fields are joined into one string so that a single assertion shows every mismatch.
        assertEquals("Phone 1 true " + new File(dfs.getInnerStorageRoot()).getPath(), inner.title + " " + inner.icon + " " + inner.isAccessPermission + " " + inner.root);
        assertEquals(SystemStorageInfo.Type.ExtStorage, ext.type);
        assertEquals("SD card 2 false " + card.getPath(), ext.title + " " + ext.icon + " " + ext.isAccessPermission + " " + ext.root);
        // Free space can never exceed capacity.
        assertTrue(ext.capacityBytes > 0 && ext.freeSpaceBytes <= ext.capacityBytes);
        long used = storages.getExtStorageConsumption();
        // Consumption is capacity minus free space, so it stays within (0, capacity] on an
        // existing root.
        assertTrue(used > 0 && used <= ext.capacityBytes);

        // The root is pointed at a path that does not exist: consumption must fall to 0 and the
        // capacity must not be positive.
        dfs.setExternalStorageRoot(new File(card, "missing").getPath());
        assertEquals(0, storages.getExtStorageConsumption());
        assertFalse(storages.getStorageInfoList().get(1).capacityBytes > 0);
    }
}
