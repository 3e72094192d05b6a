package mk.app.service.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cursorIsAvailableOnlyWhenOpenWithRows() {
        // No rows means the cursor is unavailable, one row makes it available, and closing it
        // makes it unavailable again.
        MatrixCursor cursor = new MatrixCursor(new String[] {"title"});
        assertFalse(Util.isAvailable((Cursor) null));
        assertFalse(Util.isCursorAvailable(cursor));
        cursor.addRow(new Object[] {"a"});
        assertTrue(Util.isAvailable(cursor));
        cursor.close();
        assertFalse(Util.isCursorAvailable(cursor));
    }

    @Test
    public void contentValuesAreAvailableOnlyWithAFirstRow() {
        assertFalse(Util.isAvailable((ContentValues[]) null));
        // An empty array is unavailable, while an array whose first element is an empty
        // ContentValues is available.
        assertFalse(Util.isContentValuesAvailable(new ContentValues[0]));
        assertTrue(Util.isAvailable(new ContentValues[] {new ContentValues()}));
    }

    @Test
    public void folderCheckCreatesAMissingFolder() throws Exception {
        File folder = new File(tmp.getRoot(), "cache/thumbnail");
        // The two-level path is created on demand. A plain file and null both return false.
        assertTrue(Util.isFolderAvailable(folder.getPath()));
        assertTrue(folder.isDirectory());
        assertFalse(Util.isFolderAvailable(tmp.newFile("plain").getPath()));
        assertFalse(Util.isFolderAvailable(null));
    }

    @Test
    public void sampleSizeIsTheLargestPowerOfTwoKeepingTheRequestedSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // For a 4000x3000 image, a 1000x750 request gives 4 (4000/4 = 1000). A 1001 request gives
        // 2, since 4000/4 = 1000 falls below 1001. The full size, or 0x0, gives 1.
        options.outWidth = 4000;
        options.outHeight = 3000;
        assertEquals(4, Util.calculateInSampleSize(options, 1000, 750));
        assertEquals(2, Util.calculateInSampleSize(options, 1001, 750));
        assertEquals(1, Util.calculateInSampleSize(options, 4000, 3000));
        assertEquals(1, Util.calculateInSampleSize(options, 0, 0));
    }

    @Test
    public void timeStringAndSecondsRoundTrip() {
        // 3725 s = 1 h 2 min 5 s. Parsing drops the ".500" fraction, and a string it cannot read
        // gives 0.
        assertEquals("01:02:05", Util.getTimeInString(3725));
        assertEquals(3725, Util.getTimeInSecond(Util.getTimeInString(3725)));
        assertEquals(3723, Util.getTimeInSecond("1:02:03.500"));
        assertEquals(0, Util.getTimeInSecond("bad"));
    }
}
