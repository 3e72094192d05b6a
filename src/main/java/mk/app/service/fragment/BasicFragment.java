/*
 * Gives fragments a shared message loop, a progress dialog, a count of pending requests and
 * on-screen image loading for list rows. Messages sent through sendEventMessage or
 * sendEmptyEventMessage reach one Handler, which routes each by its what code to the handler
 * registered for that code, else to the general handler, else drops it. The progress dialog is
 * built in onAttach, so showProgress and dismissProgress need the fragment attached first.
 * onDetach dismisses the dialog, and onDestroy drops queued messages and every per-code handler.
 */
package mk.app.service.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import mk.app.service.pic.DataProcessObserver;
import mk.app.service.util.CacheManager;
import mk.app.service.util.SysUtil;

public abstract class BasicFragment extends Fragment implements DataProcessObserver {

	private final String TAG = BasicFragment.class.getSimpleName();
	
	public static final String EXTRA_DATA_IS_CHANGED = "extra_data_is_changed";	
	public static final String EXTRA_DATA_IS_DIRTY = "extra_data_is_dirty";
	public static final String EXTRA_VIEW_IS_DIRTY = "extra_view_is_dirty";
	/** Mark fragment's predefined title */
	public static final String EXTRA_GIVEN_TITLE = "extra_given_title";
	/** Mark fragment's function */
	public static final String EXTRA_GIVEN_MENU_FUNCTION = "extra_given_menu_function";
	
	public interface EventMessageHandler {
		void handleEventMessage(Message msg);
	}
	
	private Activity mActivity;
	protected View mMainLayout;
	protected AlertDialog.Builder mAlertDialog;
	private EventMessageHandler mGeneralEventHandler;
	private ProgressDialog mProgressDialog;
	
	protected Context mContext;
	protected String mTitle;
	protected int mMenuFunctionIndex = -1;
	protected int mLaunchReason = -1;
	protected Boolean mIsDataDirty = false;
	
	public abstract void initData();

	public abstract void initController();
	
	public abstract void initView();
	
	/**
	 * Keyed by Message.what; registering a second handler for a code replaces the first.
	 */
	private HashMap<Integer, EventMessageHandler> mEventHandlerMap = new HashMap<Integer, EventMessageHandler>();
	/**
	 * Number of requests a subclass marks as outstanding; it never goes below zero.
	 */
	private int mWaitingRequestCount = 0;

	/**
	 * Built without a Looper argument, so it binds to the Looper of the thread that constructs the
	 * fragment, and every handler runs on that thread.
	 */
	private Handler mEventHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d(TAG, Thread.currentThread().getName() + " handleEventMessage() what [" + msg.what + "]");
			EventMessageHandler msgHandler = mEventHandlerMap.get(msg.what);
			if (msgHandler != null) {
				Log.i(TAG, "Found matched EventMessageHandler");
				msgHandler.handleEventMessage(msg);
			}
			else {
				Log.d(TAG, "No matched EventMessageHandler");
				// Only codes with no per-code handler reach the general handler.
				if(mGeneralEventHandler!=null) {
					Log.d(TAG, "Found General EventMessageHandler");
					mGeneralEventHandler.handleEventMessage(msg);
				}
				else {
					int what = msg.what;
					Log.w(TAG, "No available EventMessageHandler, skip");
				}
			}
		}
	};
	
	public Handler getEventHandler() {
		return mEventHandler;
	}
	
	public void registerGeneralEventMessageHandler(EventMessageHandler eventHandler) {
		mGeneralEventHandler = eventHandler;
	}
	
	public void registerEventMessageHandler(int messageWhat, EventMessageHandler eventHandler) {
		synchronized (this) {
			mEventHandlerMap.put(messageWhat, eventHandler);
		}
	}
	
	public void removeEventMessageHandler ( int messageWhat) {
		synchronized (this) {
			Object obj = mEventHandlerMap.remove(messageWhat);
			if(obj != null) {
				Log.d(TAG, "EventMessageHandler for " + messageWhat + " removed");
			}
		}
	}
	
	/**
	 * Removes queued messages only for codes with a per-code handler; posted Runnables and
	 * messages for other codes stay queued, and the general handler stays registered.
	 */
	public void cleanAllEventMessageHandler() {
		for (Map.Entry<Integer, EventMessageHandler> e : mEventHandlerMap
				.entrySet()) {
			mEventHandler.removeMessages(e.getKey());
			Log.d(TAG,
					"remove Handler.Message for key "
							+ String.valueOf(e.getKey()));
		}
		mEventHandlerMap.clear();
	}

	public void sendEventMessage(Message msg) {
		mEventHandler.sendMessage(msg);
	}

	public void sendEmptyEventMessage(int what) {
		mEventHandler.sendEmptyMessage(what);
	}
	
	public void postDelayed (Runnable r, long delayMillis){
		mEventHandler.postDelayed(r, delayMillis);
	}
	
	public void removeCallbacks (Runnable r) {
		mEventHandler.removeCallbacks(r);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mProgressDialog = new ProgressDialog(mActivity);
	}
	
	@Override
	public void onDetach () {
		super.onDetach();
		dismissProgress();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		cleanAllEventMessageHandler();
	}

	protected boolean isFragmentActive() {
		Log.d(TAG, "isFragmentActive()");
		Log.d(TAG, String.format("removing:%s, visible:%s, detached:%s ", isRemoving(), isVisible(), isDetached()) );
		// True only while the fragment is shown, is not detached and is not being removed.
		return !isRemoving() && isVisible() && !isDetached();
	}
	
	public void showProgress (String message) {
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}
	
	public void dismissProgress () {
		mProgressDialog.dismiss();
	}
	
	public void increaseWaitingCount() {
		synchronized (this) {
			mWaitingRequestCount++;
		}
	}
	
	public void decreaseWaitingCount() {
		synchronized (this) {
			// A decrease at zero is ignored, so unmatched calls cannot make the count negative.
			if(mWaitingRequestCount >0) {
				mWaitingRequestCount--;
			}
		}
	}
	
	public int getWaitingCount () {
		return mWaitingRequestCount;
	}
	
	/**
	 * check is ready position on current screen, and if so load its image from cache
	 * @return true if the position is on screen
	 */
	protected boolean loadAdapterViewVisibleImage(AdapterView view, String imgUrl, int viewId, int readyPos, String tag) {
		if(view!=null) {
			int first = view.getFirstVisiblePosition();
			int last = view.getLastVisiblePosition();		
			if(first<=readyPos && readyPos <=last) {
				Log.d(TAG, readyPos + " image on screen, load for " + tag);
				String iconUrl = imgUrl;
				Uri imgUri = CacheManager.instance().getImageCachedUri(iconUrl);
				// getChildAt counts only the rows on screen, so the child index is readyPos minus
				// the first visible position; with rows 10 to 15 shown, position 12 is child 2.
				if (!SysUtil.loadImageUriFromCache(
						(ImageView) view.getChildAt(readyPos-first)
								.findViewById(viewId), imgUri, null)) {
					Log.w(TAG, " decode fail, Can't load image from cache");
				}
				// True whenever the position is on screen, even if loading failed; a null view or
				// an off-screen position gives false.
				return true;
			}
		}
		return false;
	}
	
	/**
	 * process back button if need, return false means default handling 
	 */
	public boolean onBackPressedAction() {
		return false;
	}
	

}
