/*
 * A Gallery that loads the full-size photo for the selected item once a delay has passed after
 * scrolling. Each scroll re-arms a DelayTask; when it fires, doJob reads the item URL from the
 * selected view's tag. If that image is cached, doJob posts its URI and the current position to a
 * handler, which draws it only if the same position is still selected. Otherwise doJob asks for an
 * urgent download with a callback intent carrying the position, message 1 and the URL. The loaders
 * are stopped on detach and rebuilt on reattach.
 */
package mk.app.service.upnp.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import mk.app.service.pic.CallBack;
import mk.app.service.pic.DelayTask;
import mk.app.service.upnp.R;
import mk.app.service.upnp.config.Define;
import mk.app.service.upnp.util.appUtil;
import mk.app.service.util.CacheManager;
import mk.app.service.util.MediaDownloader;

public class PhotoGallery extends Gallery implements CallBack {

	/**
	 * Bundle key for the cached image URI sent to the handler.
	 */
	private final String PARAM_LOAD_URI = "param_loaduri";
	private DelayTask mLoadLargeTrigger;
	
	private IncomingHandler mMessenger;
	private MediaDownloader mMediaDonwload;
	private Bitmap mBitmapDraw;
	/**
	 * Set on detach so that the next attach knows to create fresh loaders.
	 */
	private boolean mReleased = false;
	
	public PhotoGallery(Context context) {
		super(context);
		
		// The handler binds to the looper of the thread that constructs the view, so handleMessage
		// runs there.
		mMessenger = new IncomingHandler();
		startLoaders();
		
		// TAG is declared near the end of the class, but field initializers run before this
		// constructor body, so it is already set.
		Log.d(TAG, " loader state:" + mLoadLargeTrigger.getState());
	}
	
	private void startLoaders() {
		mMediaDonwload = new MediaDownloader(getContext(), false);
		mLoadLargeTrigger = new DelayTask(this, Define.DURATION_WAIT_LOAD_LARGE);
		mLoadLargeTrigger.setTaskName("Trigger Load Large", EVENT_LOAD_LARGE);
		mLoadLargeTrigger.start();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mReleased) {
			mReleased = false;
			startLoaders();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Stops the trigger thread and interrupts it in case it is waiting, then stops the
		// downloader.
		mLoadLargeTrigger.terminate();
		mLoadLargeTrigger.interrupt();
		mMediaDonwload.terminate();
		mReleased = true;
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void finalize() {
		mLoadLargeTrigger.terminate();
		mMediaDonwload.terminate();
	}
	/**
	 * restart the delayed trigger that loads the large picture
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		mLoadLargeTrigger.executeLatter();
	}
	
	@Override
	public void doJob(int jobid) {
		
		View v = getSelectedView();
		// The tag is the item URL set by the adapter's getView; any other tag type makes this cast
		// throw.
		String photo_URL = (String) v.getTag();
		Uri photoUri = CacheManager.instance().getImageCachedUri(photo_URL);
		
		int nowPos = this.getSelectedItemPosition();
		
		if (photoUri == null) {
			 // drop and wait until completion notify to reload
			Intent callbackIntent = new Intent(Intent.ACTION_VIEW);
			// These extras match what SimplePictureViewer's receiver reads: the position as a
			// string, message 1 for a large picture, and the URL.
			callbackIntent.putExtra("RequestID", "" + nowPos);
			callbackIntent.putExtra("Message", 1);
			callbackIntent.putExtra("ItemUUID", photo_URL);
			mMediaDonwload.downloadUrgent(photo_URL, callbackIntent, 1);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString(PARAM_LOAD_URI, photoUri.toString());

			Message msg = mMessenger.obtainMessage(EVENT_LOAD_LARGE);
			// arg1 carries the position at request time so that the handler can drop a stale
			// result.
			msg.arg1 = nowPos;
			msg.setData(bundle);
			mMessenger.sendMessage(msg);
		}
		
		Log.d(TAG, "Request to load Large from " + photo_URL );
	}

	@Override
	public void setBitmap(ImageView imgV, Bitmap bmp, int pos, int requestID) {}

	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "handle event:" + msg.what);
			Bundle bundle = msg.getData();
			int pos = msg.arg1;
			switch (msg.what) {
			case EVENT_LOAD_LARGE:
				// E.g. a load queued for position 3 is ignored if the user has moved to position 4
				// by the time it is handled.
				if (pos == PhotoGallery.this.getSelectedItemPosition()) {
					View v = PhotoGallery.this.getSelectedView();
					Uri imgUri = Uri.parse(bundle.getString(PARAM_LOAD_URI));
					if (mBitmapDraw != null) {
						mBitmapDraw.recycle();
					}
					Log.d(TAG, "load large photo " + imgUri.toString());
					appUtil.loadImageUriFromCache(
							(ImageView) v.findViewById(R.id.picture_view), 
							imgUri, mBitmapDraw);
				}
				
				break;

			default:
				super.handleMessage(msg);
				break;
			}
		}
	};
	private String TAG = "PhotoGallery";
	/**
	 * Used both as the DelayTask job id and as the message what.
	 */
	private final int EVENT_LOAD_LARGE = 0;
}
