package mk.app.service.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import mk.app.service.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleFileBrowserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The host's media store: a files table answering queries with the caller's selection. */
    public static class MediaStoreHost extends ContentProvider {
        /**
         * An in-memory database, so each provider instance starts empty.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override public boolean onCreate() {
            // The column names are the values of the MediaStore.MediaColumns constants used when
            // inserting rows.
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, mime_type TEXT, _display_name TEXT)");
            return true;
        }
        /**
         * The uri is ignored, so the caller's selection and sort alone decide the rows returned.
         */
        @Override public Cursor query(Uri uri, String[] proj, String sel, String[] args, String sort) {
            return db.query("files", proj, sel, args, null, null, sort);
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            db.insert("files", null, values);
            return uri;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String sel, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String sel, String[] args) { return 0; }
    }

    /**
     * populateItems creates the list's child views, so getChildAt works. The icon's resource id is
     * passed back through the array.
     */
    private static String row(ListView list, int pos, int[] icon) {
        shadowOf(list).populateItems();
        icon[0] = shadowOf(((ImageView) list.getChildAt(pos).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
        return ((TextView) list.getChildAt(pos).findViewById(R.id.label)).getText().toString();
    }

    @Test
    public void listsFilesUnderThePathAndWalksIntoFolders() throws Exception {
        // Registered under the "media" authority, so MediaStore URIs resolve to this provider.
        MediaStoreHost store = Robolectric.setupContentProvider(MediaStoreHost.class, "media");
        File music = tmp.newFolder("Music"), rock = new File(music, "Rock");
        rock.mkdir();
        // Folders get a null mime type. Rock sits in Music, riff.mp3 in Rock, and song.mp3 in
        // Music.
        for (Object[] f : new Object[][] {{music, null}, {rock, null}, {new File(rock, "riff.mp3"), "audio/mpeg"},
                {new File(music, "song.mp3"), "audio/mpeg"}}) {
            ContentValues row = new ContentValues();
            File file = (File) f[0];
            row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            row.put(MediaStore.MediaColumns.TITLE, file.getName().replace(".mp3", ""));
            row.put(MediaStore.MediaColumns.MIME_TYPE, (String) f[1]);
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            store.insert(MediaStore.Files.getContentUri("external"), row);
        }
        ListView list = Robolectric.buildActivity(SimpleFileBrowser.class, new Intent()
                .putExtra(SimpleFileBrowser.INTENT_ITEM_PATH, music.getAbsolutePath())).setup().get().findViewById(R.id.file_list);
        int[] icon = new int[1];
        // The ".." row comes first, with 4 rows in all.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("..", row(list, 0, icon));
        assertEquals("Rock", row(list, 1, icon));
        assertEquals(R.drawable.folder, icon[0]);
        assertEquals("song", row(list, 3, icon));
        // An audio file is shown with the ic_menu_slideshow icon, while a folder gets
        // R.drawable.folder.
        assertEquals(R.drawable.ic_menu_slideshow, icon[0]);

        shadowOf(list).performItemClick(1);
        // The click posts the reload, which only runs once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // Inside Rock there are two rows: ".." and riff.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("riff", row(list, 1, icon));
        shadowOf(list).performItemClick(1); // a file: nothing happens
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        // ".." returns to Music and its 4 rows.
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void aFolderWithoutItsOwnRowShowsItsFirstFile() throws Exception {
        // Music has no row of its own here, only its two files.
        MediaStoreHost store = Robolectric.setupContentProvider(MediaStoreHost.class, "media");
        File music = tmp.newFolder("Music");
        for (String name : new String[] {"Abba.mp3", "song.mp3"}) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DATA, new File(music, name).getAbsolutePath());
            row.put(MediaStore.MediaColumns.TITLE, name.replace(".mp3", ""));
            row.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            store.insert(MediaStore.Files.getContentUri("external"), row);
        }
        ListView list = Robolectric.buildActivity(SimpleFileBrowser.class, new Intent()
                .putExtra(SimpleFileBrowser.INTENT_ITEM_PATH, music.getAbsolutePath())).setup().get().findViewById(R.id.file_list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Abba", row(list, 1, new int[1]));
        // The ".." row is tagged with the parent folder's path.
        assertEquals(music.getParent(), list.getChildAt(0).getTag());
    }
}
