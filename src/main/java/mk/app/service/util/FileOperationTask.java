/*
 * Runs a file operation on an AsyncTask background thread. The only operation is a recursive
 * delete of the path given through setOperation, which must be called before execute. The result
 * is the number of files and folders removed, or -1 for an unknown operation code.
 */
package mk.app.service.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

public class FileOperationTask extends AsyncTask<Void, Integer, Integer> {
    private final String TAG = FileOperationTask.class.getSimpleName();
    /**
     * An instance constant, so callers read it through the task object.
     */
    public final  int OPERATION_DELETE = 0;

    private int mOperation;
    private String mPath;
    private boolean mRunning = false;

    public boolean isRunning(){
        return mRunning;
    }

    public void setOperation( int opt, String path){
        mOperation = opt;
        mPath = path;
    }

    @Override
    protected void onPreExecute() {
        Log.d(TAG, "Operation " + mOperation + ", Path " + mPath);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Stays -1 when mOperation matches no case.
        int count = -1;
        switch( mOperation ){
            case OPERATION_DELETE:
                 // Set and cleared on the background thread around the delete, so isRunning
                 // reports true only while it runs.
                 mRunning = true;
                 count = DeleteRecursive(new File(mPath));
                 mRunning = false;
                 break;
        }
        Log.i(TAG, "total operation results files and folders " + count);
        return count;
    }

    @Override
    protected void onPostExecute(Integer count) {
        Log.d(TAG, " Operation finish, count" + count);
    }

    /**
     * Children are removed before their parent, because a folder can be deleted only when it is
     * empty. Failures are logged and not counted. listFiles returns null on an I/O error, and then
     * the children are skipped.
     */
    private int DeleteRecursive(File fileOrDirectory) {
        int count = 0;
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    count += DeleteRecursive(child);
                }
            }
        }

        // The starting path counts too: a folder holding two files gives 3 when every delete
        // succeeds.
        if( fileOrDirectory.delete() ){
            count++;
        }else{
            Log.w(TAG, fileOrDirectory.getName() + " delete fail " );
        }
        return count;
    }

}
