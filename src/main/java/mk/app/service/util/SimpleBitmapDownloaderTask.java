/*
 * Downloads an image over HTTP inside an AsyncTask, decodes it with retries at growing sample
 * sizes, writes a JPEG copy to a cache path and reports start, finish or error to a
 * MediaDownloader. Callers set the source path before execute. onPreExecute notifies the
 * controller, and doInBackground fetches through downloadAsBitmap, which decodes with decodeStream
 * and saves with saveBitmapAsJpg. onPostExecute then calls notifyTaskFinished or
 * notifyTaskException depending on the result array. mStatusCode and mErrorResult are written on
 * the worker thread and read in onPostExecute to build the error text, and an Intent callback is
 * broadcast after a successful download.
 */
package mk.app.service.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

class SimpleBitmapDownloaderTask extends AsyncTask<String, Void, Bitmap[]> {
    private final String TAG = SimpleBitmapDownloaderTask.class.getSimpleName();

    /**
     * Timeouts in milliseconds; downloadAsBitmap uses the same value for both the connect timeout
     * and the socket read timeout.
     */
    public final int HTTP_TIMEOUT_SHORT = 3500;
    public final int HTTP_TIMEOUT_MEDIUM = 7000;
    public final int HTTP_TIMEOUT_LONG = 10500;
    public final int HTTP_TIMEOUT_DEFAULT = HTTP_TIMEOUT_MEDIUM;

    /**
     * Number of decode attempts per image and how much inSampleSize grows after each one, so
     * attempts run at sample sizes 1, 2 and 3.
     */
    protected final int MAX_DECODE_RETRY = 3;
    protected final int STEP_DECODE_SCALE = 1;
    private final float MEMORY_DECODE_USE_SHARE = 0.8f;     // share of the memory class usable for a bitmap

    /**
     * Passed to postProcess, where only an Intent has any effect.
     */
    protected final Object mCallbackRef; // callback reference
    protected String mSourcePath;
    protected int mSourceType;
    /**
     * HTTP status of the last request, 0 until a response arrives; onPostExecute puts it in front
     * of the error text.
     */
    protected int mStatusCode;
    protected MediaDownloader mDownloadController;

    protected String mErrorResult;
    protected Context mContext;
    private int mHttpTimeout = HTTP_TIMEOUT_DEFAULT;
    protected int mMemClassBytes = 0;
    
    public SimpleBitmapDownloaderTask(Context ctx, MediaDownloader downloadManager, Object callback){
        mContext = ctx;
        setController(downloadManager);        
        mCallbackRef = callback;
        int megabytes = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // Byte limit for one saved JPEG: a memory class of 64 MB gives 64*1024*1024*0.8 = 53687091
        // bytes after truncation to int.
        mMemClassBytes = (int) (megabytes * 1024 * 1024 * MEMORY_DECODE_USE_SHARE);
        Log.i(TAG, "New AsyncTask " + this.toString() + ", Status:" + getStatus() + ", MemBytesLimit:" + mMemClassBytes);
    }
    
    public void setController(MediaDownloader controller){
        mDownloadController = controller;
    }
    
    public MediaDownloader getDownloadController(){
        return mDownloadController;
    }
    
    public String getSourcePath(){
        return mSourcePath;
    }
    
    public void setSourcePath(String sourcePath) {
        mSourcePath = sourcePath;
    }
    
    public void setSourceType(int source) {
        mSourceType = source;
    }
    
    public int getHttpTimeoutThreshold(){
        return mHttpTimeout;
    }
    
    @Override
    protected void onPreExecute() {
        Log.d(TAG, "onPreExecute() " + mSourcePath + ", Status:" + getStatus());
        // The controller is told before the background work starts, keyed by the current source
        // path.
        getDownloadController().notifyTaskStart(mSourcePath);
    }
    
    /**
     * Ignores params and downloads mSourcePath instead. Returns null when cancelled, when no path
     * was set or when an exception escapes; otherwise returns a one-element array holding the
     * bitmap or null.
     */
    @Override
    protected Bitmap[] doInBackground(String... params) {
        Bitmap[] bitmaps = null;
        
        if (!isCancelled() && mSourcePath != null) {
            Log.d(TAG, "doInBackground(), get sourceType " + mSourcePath + ", Status:" + getStatus());
            
            bitmaps = new Bitmap[] { null };
            try {
                Bitmap bitmap = downloadAsBitmap(mSourcePath);
                if (bitmap != null) {
                    bitmaps[0] = bitmap;
                    bitmap.recycle();
                    bitmap = null;
                    postProcess(bitmap, mCallbackRef);
                }
            } catch (Exception e) {
                // Recycles anything already stored so the null result leaves no decoded pixels
                // behind.
                for (Bitmap bitmap : bitmaps) {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
                e.printStackTrace();
                mErrorResult = e.getMessage();
                bitmaps = null;
            }
        } else {
            Log.w(TAG, "doInBackground() terminate, no sourceType path");
        }
        
        return bitmaps;
    }

    /**
     * Success means a non-null array whose first slot is non-null, and that slot is cleared before
     * the controller is notified. The failure text is the status code followed directly by
     * mErrorResult, so 500 and "x" give "500x".
     */
    @Override
    protected void onPostExecute(Bitmap[] bitmaps) {
        Log.d(TAG, "onPostExecute(), Status:" + getStatus());
        boolean isSuccess = false;
        
        if (bitmaps != null && bitmaps[0] != null) {
            bitmaps[0].recycle();
            bitmaps[0] = null;
            isSuccess = true;
        }
        
        if(isSuccess){
            getDownloadController().notifyTaskFinished(mSourcePath, this);
        }
        else{
            getDownloadController().notifyTaskException(mSourcePath, this, mStatusCode + mErrorResult);
        }
    }
    
    /**
     * The bitmap argument is not read. An Intent callback is sent as a broadcast through the
     * task's context, and any other callback is ignored.
     */
    protected void postProcess(Bitmap bitmap, Object callback) {
        Log.d(TAG, "postProcess(), Status:" + getStatus());
        if(callback != null && callback instanceof Intent){
            Log.d(TAG, "callback as Intent, sendBroadcast");
            mContext.sendBroadcast((Intent) callback);
        }
    }
    
    /**
     * Returns null without touching the network for a null or empty url. Also returns null for a
     * non-200 status or a missing entity; any exception is caught, its message is kept in
     * mErrorResult and null is returned.
     */
    protected Bitmap downloadAsBitmap(String url) {
        if(!StringHelper.isAvailable(url) ) {
        	Log.w(TAG, "Abort, downloadAsBitmap() with empty url");
        	return null;
        }
        
        Bitmap bitmap = null;
        Log.i(TAG, "Thread:" + Thread.currentThread().getId() + " download " + url);
       
        HttpClient client = new DefaultHttpClient();
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, getHttpTimeoutThreshold());
        HttpConnectionParams.setSoTimeout(httpParameters, getHttpTimeoutThreshold());

        HttpGet getRequest = new HttpGet(url);
        getRequest.setParams(httpParameters);
        
        BitmapFactory.Options opt = getBitmapOption();
        
        try {
            HttpResponse response = client.execute(getRequest);
            // Stored before the check so onPostExecute can report the code of a rejected response.
            mStatusCode = response.getStatusLine().getStatusCode();
            if(HttpURLConnection.HTTP_OK != mStatusCode) {
                Log.w(TAG, "Error, statusCode:" + mStatusCode + " while connecting " + url);
                return null;
            }
        
            HttpEntity entity = response.getEntity();
            if(entity == null) {
                Log.e(TAG, "Error, Can't get Http entity");
                return null;
            }
            
            Log.d(TAG, "Content Length:" + entity.getContentLength());
            InputStream inputStream = entity.getContent();
            // The whole body is buffered and then decoded with up to MAX_DECODE_RETRY attempts.
            bitmap = decodeStream(new MediaDownloader.FlushedInputStream(inputStream), opt, 
                    MAX_DECODE_RETRY, STEP_DECODE_SCALE);
            inputStream.close();
            
            if (bitmap != null) {
                // Only decoded images are cached, under the path CacheManager maps the url to.
                saveBitmapAsJpg(url, bitmap);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            mErrorResult = e.getMessage();
            bitmap = null;
        }
        
        return bitmap;
    }
    
    /**
     * Starts decoding at full size; a fresh object is built per download because decodeStream
     * changes inSampleSize in place.
     */
    private BitmapFactory.Options getBitmapOption() {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = 1;
        opt.inScaled = true;
        opt.inInputShareable = true;
        opt.inPurgeable = true;
        return opt;
    }
    
    /**
     * Reads the stream fully once, then decodes the same bytes up to maxTry times and stops at the
     * first non-null bitmap. An OutOfMemoryError or exception just moves on to the next try. With
     * sample size 1, step 1 and three tries, the attempts use 1, 2 and 3.
     */
    protected Bitmap decodeStream(InputStream is, BitmapFactory.Options opt, final int maxTry, int scaleStep) {
        Bitmap bitmap = null;
        byte[] data = readAll(is);
        if (data == null) {
            return null;
        }
        for (int i = 0; (i < maxTry) && (bitmap == null); i++) {
            try {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
            } catch (OutOfMemoryError oome) {
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                oome.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // down sample size
            opt.inSampleSize += scaleStep;
            Log.d(TAG, "Decode again with down sampleSize " + opt.inSampleSize);
        }

        return bitmap;
    }
    
    /**
     * Copies the stream into memory in 8192-byte chunks until end of stream. An IOException
     * discards the partial data and returns null, which makes decodeStream give up.
     */
    private byte[] readAll(InputStream is) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        try {
            while ((n = is.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return buffer.toByteArray();
    }
    
    /**
     * Compresses at JPEG quality 100 into memory first and writes the file only when the
     * compressed size is within mMemClassBytes; larger output is logged and dropped. Errors,
     * OutOfMemoryError included, are logged and not rethrown.
     */
    protected void saveBitmapAsJpg(String Url, Bitmap bitmap) {
        String filePath = CacheManager.instance().getMappedLocation(Url, ".jpg");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, stream);

        try {
            if (stream.size() > mMemClassBytes) {
                stream.close();
                Log.e(TAG, "Can not save bitmap, exceed Heap Size:" + mMemClassBytes + " by bitmap size:" + stream.size());
            }
            else {
                byte[] raw = stream.toByteArray();
                if (raw != null) {
                    //save bitmap to file system
                    Log.d(TAG, "save bitmap as " + filePath);
                    File file = new File(filePath);
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(raw);
                    fos.close();
                    stream.close();
                }
            }

        } catch (OutOfMemoryError oome) {
            oome.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "save bitmap error: " + e.getMessage());
        }
    }
    
    /**
     * Fetches the URL through URLConnection rather than HttpClient and writes the body to
     * fileName. Returns true only when the whole body was written and false on any IOException.
     */
    public boolean DownloadFromUrl(String URLstr, String fileName) {

        boolean result = false;
        try {
            URL url = new URL(URLstr);
            File file_e = new File(fileName);
            long startTime = System.currentTimeMillis();

            Log.d(TAG, "downloaded file:" + fileName);
            
            URLConnection ucon = url.openConnection();
            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            ByteArrayBuffer baf = new ByteArrayBuffer(128);

            int current = 0;
            // Reads one byte at a time from the buffered stream into a growing buffer that starts
            // at 128 bytes, so the whole file sits in memory before it is written.
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }
            FileOutputStream fos = new FileOutputStream(file_e);
            fos.write(baf.toByteArray());
            fos.close();
            // Elapsed time uses integer division, so 1999 ms logs as 1 sec.
            Log.d(TAG, "download ready in " + ((System.currentTimeMillis() - startTime) / 1000) + " sec");
            result = true;
        } catch (IOException e) {
            Log.d(TAG, "Error: " + e.getMessage());
        }

        return result;
    }

}
