/*
 * Lists the external media-store file entries whose paths contain a chosen folder path, and lets
 * the user move into folders or up to the parent. onCreate reads the start path from the launching
 * intent and calls createFolderList, which queries the media store and installs a
 * SimpleItemAdapter over the resulting cursor. The adapter puts a ".." row first and tags each row
 * view with its path. The click listener reads that tag and, for a directory, calls
 * createFolderList again with that path.
 */
package mk.app.service.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.io.File;

import mk.app.service.R;
import mk.app.service.util.ViewHelper;

/**
 * Lists the files known to the media store below a given path and lets the
 * user walk into sub folders.
 */

public class SimpleFileBrowser extends Activity {
    private final String TAG = "SimpleFileBrowser";

    public static final String INTENT_FILTER = "filter";
    public static final String INTENT_SORT_TYPE = "sorttype";
    public static final String INTENT_ITEM_INDEX = "itemindex";
    /**
     * Extra key whose string value is the folder path that onCreate lists first.
     */
    public static final String INTENT_ITEM_PATH = "itempath";
    private ListView mFileList;
    private Cursor mFileCursor;
    /**
     * Column the query sorts by, in ascending order, so entries appear alphabetically by display
     * name.
     */
    private String mSortingColumn = MediaStore.MediaColumns.DISPLAY_NAME;
    /**
     * Folder being listed; the adapter reads it to find the folder's own row and to build the ".."
     * target.
     */
    private String mVisitPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "SimpleFileBrowser");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.simple_file_browser);
        setupUI();

        Intent intent = getIntent();
        if (intent == null) {
            Log.w(TAG, "intent is NULL");
        } else {
            mVisitPath = intent.getExtras().getString(INTENT_ITEM_PATH);
            createFolderList(mVisitPath, 0);
        }
    }

    private void setupUI() {
        mFileList = (ListView) findViewById(R.id.file_list);
    }

    private void createFolderList(String path, int scrollTo) {

        // Taps are blocked while the cursor is rebuilt; the list is re-enabled only when the query
        // returns a cursor, so a null result leaves it disabled.
        mFileList.setEnabled(false);

        Log.d(TAG, "visit path:" + path);
        mVisitPath = path;
        Uri srcUri = MediaStore.Files.getContentUri("external");
        String[] proj = new String[] {
                MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.DISPLAY_NAME, };
        // Wildcards on both sides match any path containing the folder path, so entries in nested
        // sub folders and the folder's own row come back too.
        String whereLocation = MediaStore.MediaColumns.DATA + " like ? ";
        String[] arug = new String[] {
                "%" + path + "%"
        };

        mFileCursor = getContentResolver().query(srcUri, proj, whereLocation, arug,
                mSortingColumn + " ASC");
        if (mFileCursor == null) {
            Log.w(TAG, "Can not find any file");
        } else {
            Log.i(TAG, "files found " + mFileCursor.getCount());
            SimpleItemAdapter adapter = new SimpleItemAdapter(getApplicationContext(),
                    R.layout.file_list_item, mFileCursor);
            mFileList.setAdapter(adapter);
            mFileList.setOnItemClickListener(mItemClickListener);
            mFileList.setSelection(scrollTo);
            mFileList.setEnabled(true);
        }
    }

    class SimpleItemAdapter extends BaseAdapter {

        private int mLayout;
        private Cursor mCursor;
        private Context mContext;
        // cursor row of the visited folder itself; ".." takes its place
        private int mSelfRow = -1;

        public SimpleItemAdapter(Context context, int layout, Cursor c) {
            mLayout = layout;
            mContext = context;
            mCursor = c;
            // Scans rows from 0 until moveToPosition fails, stopping at the first path equal to
            // mVisitPath; if none matches, mSelfRow stays -1 and ".." becomes an extra row.
            int dataIndex = c.getColumnIndex(MediaStore.MediaColumns.DATA);
            for (int i = 0; mVisitPath != null && c.moveToPosition(i); i++) {
                if (mVisitPath.equals(c.getString(dataIndex))) {
                    mSelfRow = i;
                    break;
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                LayoutInflater factory = LayoutInflater.from(mContext);
                v = factory.inflate(mLayout, null);
            }

            // Row 0 is "..", which stands for the visited folder's own row; the others follow the
            // cursor with that row skipped.
            String title = null;
            String data = null;
            String mimeType = null;
            if (position > 0) {
                // Maps list position to cursor row. With mSelfRow 2, positions 1 and 2 read rows 0
                // and 1 and position 3 reads row 3, so row 2 is never shown; with -1, every
                // position reads position - 1.
                mCursor.moveToPosition(mSelfRow >= 0 && position > mSelfRow ? position : position - 1);
                int cIndex = mCursor.getColumnIndex(MediaStore.MediaColumns.TITLE);
                title = mCursor.getString(cIndex);

                cIndex = mCursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                data = mCursor.getString(cIndex);

                cIndex = mCursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
                mimeType = mCursor.getString(cIndex);
            }

            // set content; the first row links to the parent folder
            if (position == 0) {
                title = "..";
                // A root or null path gives a null parent, and a null tag makes a tap on ".." do
                // nothing.
                data = mVisitPath == null ? null : new File(mVisitPath).getParent();
                ViewHelper.setViewImageResId(v.findViewById(R.id.icon), R.drawable.folder);
            } else if (mimeType == null) {
                ViewHelper.setViewImageResId(v.findViewById(R.id.icon), R.drawable.folder);
            } else {
                ViewHelper.setViewImageResId(v.findViewById(R.id.icon),
                        R.drawable.ic_menu_slideshow);
            }
            Log.d(TAG, "pos " + position + " mime:" + mimeType);
            ViewHelper.setViewText(v.findViewById(R.id.label), title);

            // The click listener reads the path back from this tag, so it is set on every call,
            // recycled views included.
            v.setTag(data);
            return v;
        }

        @Override
        public int getCount() {
            // Example: 5 matching rows including the folder itself give 5 list rows, ".." plus 4;
            // without that row they give 6.
            return mSelfRow >= 0 ? mCursor.getCount() : mCursor.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

    }

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
            String data = (String) v.getTag();
            if (data != null) {
                File f = new File(data);
                // isDirectory is false for files and for paths that do not exist, so only existing
                // folders are entered and everything else is just logged.
                if (f.isDirectory()) {
                    createFolderList(f.getAbsolutePath(), 0);
                } else {
                    Log.d(TAG, f.getAbsolutePath() + " is a file");
                }
            }
        }
    };
}
