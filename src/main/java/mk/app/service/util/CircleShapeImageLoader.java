/*
 * Produces a circular bitmap for an ImageView request in the background and shares it through
 * CacheManager's memory cache. doInBackground reads the inherited request and checks the cache
 * first. It then tries up to three decoders in turn, stopping at the first non-null bitmap, and
 * stores the result under the same key.
 */
package mk.app.service.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;

import mk.app.service.pic.CallBack;

public class CircleShapeImageLoader extends ImageLoader {
	private final String TAG = CircleShapeImageLoader.class.getSimpleName();

	public CircleShapeImageLoader(Context context, String task_name,
			CallBack callbackArg) {
		super(context, task_name, callbackArg);
	}

    /**
     * Only logs here; the view size is used later to sample the file decode.
     */
    @Override
    protected void onPreExecute() {
        Log.d(TAG, "use view size :" + mViewWidth + "x" + mViewHeight);
    }


    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap bmp = null;
        String cacheKey = null;
        if( mRequest != null && mRequest.srcUri != null && !mIsTerminated ) {
            String src = mRequest.srcUri.toString();
            ImageView imageView = mRequest.imageViewRef.get();
            //Use Single URL for any sizes
            cacheKey = src + TAG;
            Log.d(TAG, mTaskName + " load src:" + src);
            // With no view there is nothing to shape for, so bmp stays null and nothing is cached.
            if( imageView != null) {
                // try to check if we had cached it
                Log.d(TAG, mTaskName + " try access from memory by cacheKey:" + cacheKey);
                bmp = CacheManager.instance().getBitmapFromMemoryCache( cacheKey );
                if( null == bmp ){
                    Log.d(TAG, mTaskName + " decode as Video");
                    bmp = createVideoThumbnail(src);
                }

                if( null == bmp ){
                    Log.d(TAG, mTaskName + " decode as Uri");
                    bmp = ViewHelper.getImageBitmapCircleShape(mContext, imageView, src);
                }

                // last section,  data type is file
                // uri e.g. sources://....  to  /storage/emulated/0/sample/...
                if( null == bmp ){
                    File srcFile = new File(Uri.parse(src).getPath());
                    String filePath = srcFile.getAbsoluteFile().getAbsolutePath();
                    Log.d(TAG, mTaskName + " decode as Uri file: " + filePath);
                    bmp = ViewHelper.makeBitmapCircleShape( SysUtil.decodeSampledBitmapFromFile(filePath, mViewWidth, mViewHeight) );
                }
            } else {
                Log.w(TAG, "imgViewRef is NULL, abort");
            }
        }
        else{
            Log.w(TAG, "Request.srcUri is NULL");
        }

        // A bitmap that came from the cache is offered again, but it replaces nothing, since
        // addBitmapToMemoryCache keeps the first entry for a key.
        if( bmp != null ) {
            CacheManager.instance().addBitmapToMemoryCache(cacheKey, bmp);
        }


        return bmp;
    }
}
