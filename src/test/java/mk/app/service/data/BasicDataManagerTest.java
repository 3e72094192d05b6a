package mk.app.service.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BasicDataManagerTest {
    static final String[] COLUMNS = {"title", "body"};
    private final BasicDataManager data = new BasicDataManager();

    static ContentValues note(String title, String body) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("body", body);
        return v;
    }

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so these CREATE TABLE statements do not
        // collide with earlier runs.
        data.initialize(RuntimeEnvironment.getApplication());
        data.setDatabaseFile("notes.db");
        // UNIQUE on title lets later inserts fail on duplicates and lets REPLACE delete the
        // conflicting row.
        assertTrue(data.updateDataByCondition("CREATE TABLE notes (_id INTEGER PRIMARY KEY, title TEXT UNIQUE, body TEXT)"));
        assertTrue(data.updateDataByCondition("CREATE TABLE tags (note TEXT, tag TEXT)"));
    }

    @Test
    public void rowsAreWrittenAndReadBack() {
        assertEquals(1, data.insertData("notes", note("a", "first")));
        assertEquals(2, data.insertData("notes", note("b", "second")));
        // Returns the number of rows updated, not a row id.
        assertEquals(1, data.updateDataByID("notes", "_id", "1", note("a", "changed")));
        // REPLACE deletes the conflicting "b" row (id 2) and inserts a new one. The new rowid is
        // max + 1, which is 3.
        assertEquals(3, data.replaceDataValues("notes", note("b", "replaced")));
        assertTrue(data.updateDataByCondition("INSERT INTO tags VALUES ('a', 'red')"));

        assertEquals("changed", data.queryDataById("notes", "_id", "1", COLUMNS)[0].getAsString("body"));
        // Both "changed" and "replaced" contain an "e". Sorting by title descending puts "b"
        // first, and the limit of 1 keeps only it.
        ContentValues[] set = data.queryDataSet("notes", "body LIKE '%e%'", "title" + BasicDataManager.ORDER_DESC, COLUMNS, 1);
        assertEquals(1, set.length);
        assertEquals("replaced", set[0].getAsString("body"));

        Cursor cursor = data.fetchReadOnlyDataCursor("notes", null, "title");
        assertEquals(2, cursor.getCount());
        // Reads without moveToFirst, so the cursor must come back already on its first row.
        assertEquals("a", cursor.getString(cursor.getColumnIndex("title")));
        cursor.close();
        Cursor joined = data.getJoinedDataCursor("notes", "tags", "title", "note",
                new String[] {"title", "body"}, new String[] {"tag"}, "notes._id = 1", null);
        // The inner join matches notes.title with tags.note, which yields one row: title, body,
        // tag.
        assertEquals("a changed red", joined.getString(0) + " " + joined.getString(1) + " " + joined.getString(2));
        joined.close();
        Cursor left = data.getLeftJoinedDataCursor("notes", "tags", "title", "note",
                new String[] {"title"}, new String[] {"tag"}, null, "notes.title");
        // The left join keeps "b" even though it has no tag, so there are 2 rows.
        assertEquals(2, left.getCount());
        left.close();

        assertEquals(1, data.deleteDataByCondition("notes", "title = 'a'"));
        data.cleanTable("notes");
        // An empty result comes back as null, not as an empty cursor.
        assertNull(data.fetchDataCursorBySQL("SELECT * FROM notes", null));
    }

    @Test
    public void failuresGiveNoRows() {
        assertEquals(1, data.insertData("notes", note("a", "first")));
        // A UNIQUE violation is reported as -1 instead of an exception.
        assertEquals(-1, data.insertData("notes", note("a", "again"))); // unique title
        assertEquals(-1, data.insertData("notes", null));
        assertEquals(-1, data.insertData("missing", note("a", "b")));
        // No matching id gives 0 rows updated. The queries below return null instead of empty
        // arrays.
        assertEquals(0, data.updateDataByID("notes", "_id", "9", note("z", "z")));
        assertNull(data.queryDataById("notes", "_id", "9", COLUMNS));
        assertNull(data.queryDataSet("notes", "title = 'z'", null, COLUMNS, 5));
        assertNull(data.fetchReadOnlyDataCursor("notes", "title = 'z'", null));
        // Invalid SQL on a missing table is reported as false.
        assertEquals(false, data.updateDataByCondition("UPDATE missing SET a = 1"));
    }

    @Test
    public void jsonValuesBecomeContentValues() throws Exception {
        ContentValuesAdapter adapter = new ContentValuesAdapter(new JSONObject("{\"title\":\"a\",\"body\":2,\"x\":true}"));
        // Only listed keys are copied. "missing" is absent from the JSON and "x" is not listed, so
        // 2 values remain.
        adapter.setColumnKeys(new String[] {"title", "body", "missing"});
        ContentValues values = adapter.getContentValues();
        assertEquals(2, values.size());
        assertEquals("a", values.getAsString("title"));
        // The number 2 is read back as the string "2".
        assertEquals("2", values.getAsString("body"));
        // The count covers every key in the JSON object, here 3, whatever the column keys are.
        assertEquals(3, adapter.getDataCount());
        assertEquals(2, new ContentValuesAdapter(new JSONArray("[1,2]")).getDataCount());
        // A null source gives -1 instead of 0.
        assertEquals(-1, new ContentValuesAdapter((JSONObject) null).getDataCount());
    }
}
