/*
 * Shows the image items of a folder browse, a search, the play history or the favorites as
 * swipeable pages in a ViewPager backed by a database Cursor, where a page index is the cursor row
 * position. Three DelayTask timers call back into doJob with a job id to load the large photo,
 * advance the slideshow or send the current item to a DLNA media renderer, and doJob hands view
 * updates to MessageHandler. Broadcast receivers pass browse, search, render-match and
 * image-download events to two observer objects, which either rebuild the gallery through
 * createGallery or fill in a ready page. ControlFlag mFlags holds the state they share: source
 * device and container, current position, chosen renderer, and whether more items are loading or
 * the list has reached its end.
 */
package mk.app.service.upnp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import mk.app.service.pic.CallBack;
import mk.app.service.pic.DelayTask;
import mk.app.service.upnp.AnalysisHelper;
import mk.app.service.upnp.MainModel;
import mk.app.service.upnp.R;
import mk.app.service.upnp.adapter.SimplePagerAdapter;
import mk.app.service.upnp.config.Define;
import mk.app.service.upnp.conn.DLNABroadcastReceiver;
import mk.app.service.upnp.conn.IDLNAServiceActionObserver;
import mk.app.service.upnp.conn.INetworkMediaAccessObserver;
import mk.app.service.upnp.conn.NetworkMediaAccessBroadcastReceiver;
import mk.app.service.upnp.data.ControlFlag;
import mk.app.service.upnp.data.DataManager;
import mk.app.service.upnp.util.UpnpHelper;
import mk.app.service.upnp.util.appUtil;
import mk.app.service.util.CacheManager;
import mk.app.service.util.FileDownloadManager;
import mk.app.service.util.ImageLoader;
import mk.app.service.util.MediaDownloader;
import mk.app.service.util.SysUtil;
import mk.app.service.util.Util;
import mk.app.service.util.ViewHelper;
import mk.app.service.widget.ImageViewer;
import mk.app.service.widget.OnPinchZoomListener;

public class AdvancedPictureViewerActivity extends Activity implements CallBack {

	private final String TAG = AdvancedPictureViewerActivity.class.getSimpleName();

	/**
	 * Job ids given to DelayTask.setTaskName; DelayTask hands them back to doJob, which switches
	 * on them to pick the work.
	 */
	private final int JOB_SLIDESHOW = 101;
	private final int JOB_LOAD_LARGE = 102;
	private final int JOB_DLNA_OPEN = 103;

	/**
	 * Message.what codes for MessageHandler; arg1 carries the pager position at the time the job
	 * ran, so the handler can drop results for a page the user has since left.
	 */
	private final int EVENT_LOAD_LARGE = 5552;
	private final int EVENT_LOAD_LARGE_LATER = 5553;
	private final int EVENT_SLIDESHOW_NEXT = 5554;

	/**
	 * Bundle key under which doJob passes the cached image Uri string to the EVENT_LOAD_LARGE
	 * handler.
	 */
	private final String EXTRA_LOAD_URI = "extra_load_uri";

	/**
	 * Handed to the pager adapter in createGallery; false here, so pages use the simple viewer
	 * layout.
	 */
	private final boolean USE_ADVANCED_VIEWER = false;

	/**
	 * Read by doJob and onPageSelected; while false, slideshow timer runs do nothing even though
	 * the timer still exists.
	 */
	private boolean mSlideshowRunning = false;
	/**
	 * Gates whether page changes rearm the renderer send timer; it is never changed in this class,
	 * so page changes always rearm it.
	 */
	private boolean mDoSendRenderOpen = true;

	// Gallery and SimplePagerAdapter
	private ViewPager mPicturePager;
	private SimplePagerAdapter mSimplePagerAdapter;

	// Media downloader
	private MediaDownloader mMediaDownload;

	// Media render selection window
	private PopupWindow mRenderSelectionWindow;

	// Controller
	private DelayTask mLoadLargeTrigger; // trigger for Load Large Photo Timer
	/**
	 * Created once in createGallery with Define.DURATION_WAIT_SEND_RENDER and rearmed on page
	 * changes and renderer matches.
	 */
	private DelayTask mMediaRenderSender; // trigger for MediaRender Send Timer
	/**
	 * Created lazily on the first slideshow start and kept until releaseResources; stopping the
	 * slideshow only clears mSlideshowRunning.
	 */
	private DelayTask mSlideshowRunner; // trigger for Slide Show Timer
	/**
	 * Built from the launching intent's extras in initData, before initView reads it.
	 */
	private ControlFlag mFlags; // CONTROL FLAGS

	/**
	 * Owned by this activity: each createGallery closes the previous cursor before querying, and
	 * releaseResources closes the last one.
	 */
	private Cursor mPhotoCursor; // current Cursor

	private ImageButton mPreviousButton;
	private ImageButton mNextButton;

	/**
	 * Built while the activity is instantiated on the main thread, so it is bound to the main
	 * looper and its handleMessage can touch views.
	 */
	private MessageHandler mInnerMessenger = new MessageHandler();

	private DLNABroadcastReceiver mDLNABroadcastReceiver;
	private NetworkMediaAccessBroadcastReceiver mNetworkMediaAccessReceiver;

	/**
	 * The order matters: initData must create mFlags before initView uses it in createGallery, and
	 * initController must create the receivers before onStart registers them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate()");

		setContentView(R.layout.advanced_picture_viewer);

		initData(getIntent().getExtras());
		initView();
		initController();

		// analysis
		AnalysisHelper.logEventUseFunction(getApplicationContext(), TAG);

	}

	@Override
	public void onStart() {
		super.onStart();
		// Both receivers listen to the same ACTION_VIEW filter and are unregistered in onStop, so
		// events only arrive while the activity is visible.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_VIEW);
		Util.registerPrivateReceiver(this, mDLNABroadcastReceiver, intentFilter);
		Util.registerPrivateReceiver(this, mNetworkMediaAccessReceiver, intentFilter);
	}

	@Override
	public void onStop() {
		super.onStop();
		unregisterReceiver(mDLNABroadcastReceiver);
		unregisterReceiver(mNetworkMediaAccessReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseResources();
	}

	/**
	 * Back closes one layer per press: first the renderer popup, then the slideshow, and only then
	 * the activity.
	 */
	@Override
	public void onBackPressed() {
		if (mRenderSelectionWindow != null && mRenderSelectionWindow.isShowing()) {
			mRenderSelectionWindow.dismiss();
		} else if (isSlideShowRunning()) {
			setSlideshowRunning(false);
		} else {
			finish();
		}
	}

	/**
	 * Wires the pager and the previous/next buttons, then builds the first gallery from the flags
	 * read in initData.
	 */
	private void initView() {

		// find view
		mPicturePager = (ViewPager) findViewById(R.id.PagerFlipper);
		// Keeps one page on each side alive, so the next page can already be looked up by position
		// when its thumbnail arrives.
		mPicturePager.setOffscreenPageLimit(1);

		mNextButton = (ImageButton) findViewById(R.id.btn_next_page);
		mNextButton.setOnClickListener(mButtonPageClickListener);

		mPreviousButton = (ImageButton) findViewById(R.id.btn_prev_page);
		mPreviousButton.setOnClickListener(mButtonPageClickListener);

		// create Gallery
		createGallery(mFlags.getDeviceUUID(), mFlags.getParentContainer(),
				mFlags.getCurrentPlayPos(), mFlags.isHistory(),
				mFlags.getSelectedItemPath(), mFlags.isSearch(),
				mFlags.getSearchCriteria(), mFlags.isFavorite());
	}

	/**
	 * Clears the bitmap memory cache and creates the downloader that the adapter and doJob share.
	 */
	private void initData(Bundle extras) {
		boolean isItemEnd = false;

		CacheManager.instance().cleanBitmapMemoryCache();
		mMediaDownload = new MediaDownloader(this, false);

		mFlags = new ControlFlag(extras);

		// Auto silent load setting
		Context context = getApplicationContext();
		// With auto silent load off (the default is false), the list is marked as ended, so
		// onPageSelected never asks for more items.
		if (!appUtil.getPrefBoolean("pref_autosilentload", false, context)) {
			isItemEnd = true;
		}
		mFlags.setItemReachEnd(isItemEnd);
	}

	private void initController() {
		// Create DLNA Receiver
		mDLNABroadcastReceiver = new DLNABroadcastReceiver(mDLNAActionObserver);
		mNetworkMediaAccessReceiver = new NetworkMediaAccessBroadcastReceiver(
				mNetworkMediaAccessObserver);

	}

	// ---------- Option Menu ----------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_picture_viewer, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	/**
	 * Moves the cursor to the current page's row and reads its columns before acting on the chosen
	 * item; with no cursor, or a page beyond the row count, the selection goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;

		if (mPhotoCursor != null
				&& mPicturePager.getCurrentItem() < mPhotoCursor.getCount()) {
			if (mPhotoCursor.getPosition() != mPicturePager.getCurrentItem())
				mPhotoCursor.moveToPosition(mPicturePager.getCurrentItem());

			// item data
			String thumbnail = mPhotoCursor.getString(mPhotoCursor
					.getColumnIndex("thumbnail_url"));
			String title = mPhotoCursor.getString(mPhotoCursor
					.getColumnIndex("title"));
			String path = mPhotoCursor.getString(mPhotoCursor
					.getColumnIndex("url"));
			String mimeType = mPhotoCursor.getString(mPhotoCursor
					.getColumnIndex("media_type"));

			switch (item.getItemId()) {
			case R.id.menu_setas: {
				// Uses the thumbnail URL as the preview title when the row has no title.
				String previewTitle = (title == null ? thumbnail : title);
				appUtil.setAs(this, path, thumbnail, previewTitle, mimeType, "");
				break;
			}
			case R.id.menu_download: {
				boolean addResult = FileDownloadManager.instance()
						.addDownload(path, title, mimeType);
				// Picks the started or warning text from addDownload's result and appends the
				// title, e.g. a queued item titled "Beach" toasts the start text followed by " -
				// Beach".
				String downloadMsg = getResources()
						.getString(
								addResult ? R.string.download_start
										: R.string.warning_cant_arrange_download);
				downloadMsg += " - " + title;
				appUtil.toastMessageShort(this, downloadMsg);
				Log.d(TAG, "add download " + addResult);
				break;
			}
			case R.id.menu_slideshow:
				setSlideshowRunning(true);
				break;
			case R.id.menu_share:
				appUtil.shareItem(this, path, title, mimeType, "");
				break;
			// The menu item toggles the popup: a second selection while it shows dismisses it
			// instead of building another.
			case R.id.menu_remoteplayer:
				if (mRenderSelectionWindow != null
						&& mRenderSelectionWindow.isShowing()) {
					mRenderSelectionWindow.dismiss();
					return true;
				}

				// Falls back to the pager as anchor when the layout has no window_anchor view.
				View anchorView = findViewById(R.id.window_anchor);
				if (anchorView == null)
					anchorView = mPicturePager;

				mRenderSelectionWindow = appUtil.createRenderSelectionWindow(
						this, anchorView, mOnMediaRenderListClickListener,
						mMediaDownload, MainModel.instance()
								.getConnectedMediaRender());

				break;
			default:
				break;
			}
		} else {
			flag = super.onOptionsItemSelected(item);
		}

		return flag;
	}

	/**
	 * Stops the three timers and the downloader and closes the cursor; each is checked for null
	 * because the timers are created lazily.
	 */
	private void releaseResources() {

		Log.d(TAG, "releaseResources()");

		if (null != mMediaRenderSender)
			mMediaRenderSender.terminate();

		if (null != mLoadLargeTrigger)
			mLoadLargeTrigger.terminate();

		if (null != mMediaDownload)
			mMediaDownload.terminate();

		if (null != mSlideshowRunner)
			mSlideshowRunner.terminate();

		if (null != mPhotoCursor && !mPhotoCursor.isClosed())
			mPhotoCursor.close();

	}

	/**
	 * Hides the system bar and both page buttons for the slideshow; leaveFullScreenMode shows them
	 * again.
	 */
	private void enterFullScreenMode() {
		// Hide the system bar
		SysUtil.hideSystemBar(this);

		// Hide the button
		ViewHelper.playAnimation(this, mPreviousButton,
				R.anim.sink_disappear);
		ViewHelper.setViewVisibility(mPreviousButton,
				View.INVISIBLE);

		ViewHelper.playAnimation(this, mNextButton, R.anim.sink_disappear);
		ViewHelper.setViewVisibility(mNextButton, View.INVISIBLE);
	}

	private void leaveFullScreenMode() {
		// Show the system bar
		SysUtil.showSystemBar(this);

		// show button
		ViewHelper.playAnimation(this, mPreviousButton, R.anim.translate_rise);
		ViewHelper.setViewVisibility(mPreviousButton, View.VISIBLE);

		ViewHelper.playAnimation(this, mNextButton, R.anim.translate_rise);
		ViewHelper.setViewVisibility(mNextButton, View.VISIBLE);
	}

	private boolean isSlideShowRunning() {
		return mSlideshowRunning;
	}

	/**
	 * Starting always rearms the timer with executeLatter, so the first advance comes one delay
	 * (7000 ms) after the start; stopping leaves the timer alive and relies on doJob checking the
	 * flag.
	 */
	private void setSlideshowRunning(boolean isRun) {
		if (isRun) {
			enterFullScreenMode();

			mSlideshowRunning = true;
			if (null == mSlideshowRunner) {
				mSlideshowRunner = new DelayTask(this, 7000);
				mSlideshowRunner.setTaskName("Slide Show", JOB_SLIDESHOW);
				mSlideshowRunner.start();
			}
			mSlideshowRunner.executeLatter();
		} else {
			leaveFullScreenMode();

			mSlideshowRunning = false;
		}
	}

	/**
	 * Picks the query by priority: history, then search, then favorites, then the folder browse.
	 * On an unusable cursor it returns before touching the pager. Otherwise it finds the start
	 * page, updates the reach-end flag, makes sure the timers exist and installs a fresh adapter.
	 */
	private void createGallery(final String DeviceUUID,
			final String ParentContainer, final int scrollTo,
			final boolean fromHistory, final String specifiedItemPath,
			final boolean fromSearch, final String searchCriteria,
			final boolean fromFavorite) {

		Log.d(TAG, String.format(
				"createGallery(), View Device:%s in folder:%s, "
						+ "start from:%d, by History %s, firstPath:%s, "
						+ "by Search:%s, criteria:%s", DeviceUUID,
				ParentContainer, scrollTo, fromHistory, specifiedItemPath,
				fromSearch, searchCriteria));

		// ---------- Photo ----------
		if (Util.isAvailable(mPhotoCursor)) {
			mPhotoCursor.close();
		}

		DataManager DB = DataManager.instance();
		if (fromHistory) {
			mPhotoCursor = DB
					.fetchHistoryPlayCursorForMediaType("object.item.imageItem");
		} else if (fromSearch) {
			mPhotoCursor = DB.fetchItemCursorFromSearchFoundForMedia(DeviceUUID,
					searchCriteria, "object.item.imageItem",
					mFlags.getSortType());
		} else if (fromFavorite) {
			mPhotoCursor = DB
					.fetchFavoriteCursorForMediaType("object.item.imageItem");
		} else {
			mPhotoCursor = DB.fetchItemCursorForMediaType(DeviceUUID,
					ParentContainer, "object.item.imageItem",
					mFlags.getSortType());
		}

		if (!Util.isAvailable(mPhotoCursor)) {
			Log.w(TAG, "createGallery() photo cursor is NULL, return");
			return;
		}

		// Starts from the requested index and is replaced only if the specified item is found.
		int scrollPos = scrollTo;

		/*
		 * if a specific item path is assigned, try scroll to the place to view
		 * and process
		 */
		if ((fromHistory || fromSearch || fromFavorite)
				&& specifiedItemPath != null) {
			// force to set item reach end
			mFlags.setItemReachEnd(true);
			// Scans rows for a URL equal to the specified path; if none matches, scrollPos keeps
			// the requested index.
			mPhotoCursor.moveToFirst();
			do {
				String url = mPhotoCursor.getString(mPhotoCursor
						.getColumnIndex("url"));
				if (specifiedItemPath.equals(url)) {
					// set temporary position as selected item
					scrollPos = mPhotoCursor.getPosition();
					break;
				}
			} while (mPhotoCursor.moveToNext());
		} else {
			// the given index counts the folder list's rows: on the first build find the picture
			// by its url, and keep its place as the current position
			if (mSimplePagerAdapter == null && specifiedItemPath != null
					&& DB.moveCursorToPosByURL(mPhotoCursor, specifiedItemPath) >= 0) {
				// Only on the first build (no adapter yet) and only when the URL is found (result
				// 0 or more); the found row replaces the requested index and is stored as the
				// current position.
				scrollPos = mPhotoCursor.getPosition();
				mFlags.setCurrentPlayPos(scrollPos);
			}
			/*
			 * Fewer items than one full page means there is nothing more to
			 * load
			 */
			boolean isItemEnd = mFlags.isItemReachEnd();
			if (mFlags.isSearch()) {
				isItemEnd |= mPhotoCursor.getCount() < Define.SEARCH_AMOUNT ? true : false;
			} else {
				isItemEnd |= mPhotoCursor.getCount() < Define.BROWSE_AMOUNT ? true : false;
			}
			mFlags.setItemReachEnd(isItemEnd);
		}

		// Initiate Load Large Timer Task
		if (mLoadLargeTrigger == null) {
			mLoadLargeTrigger = new DelayTask(this, Define.DURATION_WAIT_LOAD_LARGE);
			mLoadLargeTrigger.setTaskName("Load Large later", JOB_LOAD_LARGE);
			mLoadLargeTrigger.start();
		}

		// Initiate MediaRender Send Timer Task
		if (mMediaRenderSender == null) {
			mMediaRenderSender = new DelayTask(this, Define.DURATION_WAIT_SEND_RENDER);
			mMediaRenderSender.setTaskName("MediaRender Send", JOB_DLNA_OPEN);
			mMediaRenderSender.start();
		}

		// Disabled while the adapter is swapped and re-enabled after the start page is set.
		mPicturePager.setEnabled(false);

		/*
		 * Create SimplePagerAdapter and set as PagerView's Adapter
		 */
		mSimplePagerAdapter = new SimplePagerAdapter(
				R.layout.simple_picture_viewer_item, this, mPhotoCursor);
		mSimplePagerAdapter.setUseAdvancedViewer(USE_ADVANCED_VIEWER);
		mSimplePagerAdapter.setMediaDownload(mMediaDownload);
		mSimplePagerAdapter.setCallBack(this);
		mSimplePagerAdapter.setOnViewClickListener(mOnViewClickListener);
		mSimplePagerAdapter.setViewPageOnTouchListener(mViewPageOnTouchListener);
		mSimplePagerAdapter.setLoadLargeViewTrigger(mLoadLargeTrigger);
		mPicturePager.setAdapter(mSimplePagerAdapter);
		mPicturePager.setOnPageChangeListener(mPageChangeListener);
		mPicturePager.setCurrentItem(scrollPos);
		mPicturePager.setEnabled(true);

		Log.v(TAG, "Item Reach End:" + mFlags.isItemReachEnd());
	}

	/**
	 * Resizes the ImageView of the current page by 10% per pinch. Zoom out works only while both
	 * new sides exceed 240 px: 400x300 becomes 360x270, but 260x250 would become 234x225 and is
	 * ignored. Zoom in needs the image cached; it reads only the image bounds and grows the view
	 * while the integer ratio of view to image side is below 2 on both axes, e.g. a 800-wide view
	 * over a 500-wide image gives 1 and grows, a 1000-wide view gives 2 and stays.
	 */
	private void zoomPicView(boolean zoomIn) {
		View page = mPicturePager.findViewById(mPicturePager
				.getCurrentItem());
		ImageView picView = (ImageView) page.findViewById(R.id.picture_view);

		int viewWidth = picView.getWidth();
		int viewHeight = picView.getHeight();

		if (!zoomIn) {
			viewWidth *= 0.9;
			viewHeight *= 0.9;

			// set limit
			if (viewWidth > 240 && viewHeight > 240) {
				picView.setLayoutParams(new FrameLayout.LayoutParams(viewWidth,
						viewHeight));
				picView.setScaleType(ImageView.ScaleType.CENTER);
				picView.invalidate();
				Log.d(TAG, " Zoom Out picView, set " + viewWidth + ","
						+ viewHeight);
			}

		} else {
			boolean needZoom = false;
			BitmapFactory.Options options = new BitmapFactory.Options();
			Log.d(TAG, " picView " + viewWidth + "," + viewHeight);
			String itemURL = (String) page.getTag();
			if (itemURL != null) {
				Uri imgUri = CacheManager.instance().getImageCachedUri(itemURL);
				if (imgUri != null) {
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imgUri.getPath(), options);
					needZoom = (viewWidth / options.outWidth) < 2;
					needZoom &= (viewHeight / options.outHeight) < 2;
				}
			}

			if (needZoom) {
				int bmpWidth = (int) (options.outWidth * appUtil
						.getScreenDensity());
				int bmpHeight = (int) (options.outHeight * appUtil
						.getScreenDensity());

				viewWidth *= 1.1;
				viewHeight *= 1.1;

				picView.setLayoutParams(new FrameLayout.LayoutParams(viewWidth,
						viewHeight));
				picView.setScaleType(ImageView.ScaleType.CENTER);
				((ViewGroup) picView.getParent().getParent()).invalidate();
				Log.d(TAG, " Zoom In picView, set " + viewWidth + ","
						+ viewHeight);
			}
		}
	}

	/**
	 * requestID must be a decimal page position, as parseInt throws otherwise. A result is
	 * accepted for the current page or the next one, and only while that page's view exists; with
	 * page 4 showing, ids "4" and "5" pass and "3" is dropped.
	 */
	private boolean isPagerImageUpdateAccepted(String requestID,
			String requestURL) {
		boolean accepted = false;
		int readyPos = Integer.parseInt(requestID);
		int nowPagerPos = mPicturePager.getCurrentItem();
		int nextPos = (nowPagerPos + 1);

		Log.d(TAG, "readyPos:" + readyPos + ", nowPagerPos:" + nowPagerPos);

		if (requestURL != null
				&& (nowPagerPos == readyPos || nextPos == readyPos)) {

			View pageView = mPicturePager.findViewById(readyPos);

			if (pageView != null) {
				accepted = true;
			}
		}

		return accepted;
	}

	/**
	 * Runs for all three timers; the current page view, its tag (the item URL) and the cached Uri
	 * are looked up before the switch for each job.
	 */
	@Override
	public void doJob(int jobId) {
		Log.d(TAG, "doJob " + jobId);

		int nowPos = mPicturePager.getCurrentItem();
		View pageView = mPicturePager.findViewById(nowPos);
		String photoURL = (String) pageView.getTag();
		Uri photoUri = CacheManager.instance().getImageCachedUri(photoURL);
		Bundle bundle = new Bundle();

		switch (jobId) {
		// Advances only while the slideshow runs and the page is not the last row; at the last
		// page no message is sent, so the slideshow stops moving forward but stays on.
		case JOB_SLIDESHOW:
			if (isSlideShowRunning()) {
				if (mPhotoCursor != null
						&& nowPos < (mPhotoCursor.getCount() - 1)) {
					Message message = mInnerMessenger
							.obtainMessage(EVENT_SLIDESHOW_NEXT);

					message.arg1 = nowPos;
					message.setData(bundle);
					mInnerMessenger.sendMessage(message);
				}
			}
			break;
		case JOB_LOAD_LARGE: {
			Message message;
			// Not cached yet: asks for an urgent download whose callback intent carries the page
			// position as RequestID, which isPagerImageUpdateAccepted later parses, and has the
			// handler show the loading circle meanwhile.
			if (photoUri == null) {
				Intent callbackIntent = new Intent(Intent.ACTION_VIEW);
				callbackIntent.putExtra("RequestID", "" + nowPos);
				callbackIntent.putExtra("Message", 1);
				callbackIntent.putExtra("ItemUUID", photoURL);
				mMediaDownload.downloadUrgent(photoURL, callbackIntent, 1);
				message = mInnerMessenger.obtainMessage(EVENT_LOAD_LARGE_LATER);
			} else {
				// Already cached: passes the Uri to the handler and records the item in the play
				// history.
				bundle.putString(EXTRA_LOAD_URI, photoUri.toString());
				message = mInnerMessenger.obtainMessage(EVENT_LOAD_LARGE);
				DataManager.instance().insertOrReplaceItemPlayHistory(photoURL);
			}
			message.arg1 = nowPos;
			message.setData(bundle);
			mInnerMessenger.sendMessage(message);

			Log.d(TAG, "Request to load Large Photo: " + photoURL);
			break;
		}
		case JOB_DLNA_OPEN: {
			// Moves the cursor to the current page's row so the OPEN request describes the item on
			// screen, sent to the renderer stored in mFlags.
			mPhotoCursor.moveToPosition(mPicturePager.getCurrentItem());

			UpnpHelper.sendMediaRenderOPENfromCuror(this,
					mFlags.getDeviceUUID(), mFlags.getRenderUUID(),
					mPhotoCursor);

			break;
		}
		default:
			break;
		}
	}

	/**
	 * Image loader callback; the bitmap is applied only if its position is still the current page,
	 * so results for pages scrolled away are dropped.
	 */
	@Override
	public void setBitmap(ImageView imgV, Bitmap bmp, int pos, int layoutID) {
		Log.d(TAG, "setBitmap at " + pos + " for " + layoutID);

		switch (layoutID) {
		case R.layout.advanced_picture_viewer_item:
		case R.layout.simple_picture_viewer_item:
			if (mPicturePager.getCurrentItem() == pos) {
				Log.d(TAG, "ImageView on screen, Set");
				imgV.setImageBitmap(bmp);
			}
			break;
		default:
			break;
		}
	}

	// ---------- Object ----------
	private View.OnTouchListener mViewPageOnTouchListener = new View.OnTouchListener() {
		// Passes every page touch to the pinch detector, whose result decides whether the event is
		// consumed.
		@Override
		public boolean onTouch(View view, MotionEvent me) {
			// Forward touch events to the pinch detector
			return mViewPinchListener.onTouch(view, me);
		}

	};

	private OnPinchZoomListener mViewPinchListener = new OnPinchZoomListener() {
		// Both pinch callbacks return false after resizing the view.
		@Override
		public boolean onPinchZoomIn(Point basePoint) {
			Log.i(TAG, "Zoom In detected center:" + basePoint.x + ","
					+ basePoint.y);

			zoomPicView(true);

			return false;
		}

		@Override
		public boolean onPinchZoomOut(Point basePoint) {
			Log.i(TAG, "Zoom Out detected center:" + basePoint.x + ","
					+ basePoint.y);

			zoomPicView(false);

			return false;
		}

	};

	/**
	 * Runs on the main thread and applies doJob's results; each load event first checks that
	 * msg.arg1 is still the current page.
	 */
	private class MessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			int pos = msg.arg1;

			Log.d(TAG, "Handle message.what:" + msg.what + ", pos:" + pos);

			switch (msg.what) {
			case EVENT_LOAD_LARGE: {
				if (pos == mPicturePager.getCurrentItem()) {
					View v = mPicturePager.findViewById(pos);

					Uri imgUri = Uri.parse(bundle
							.getString(EXTRA_LOAD_URI));
					v.findViewById(R.id.loading_circle).setVisibility(View.INVISIBLE);
					Log.d(TAG, "load large photo " + imgUri.toString());
					appUtil.loadImageUriFromCache(
							(ImageView) v.findViewById(R.id.picture_view),
							imgUri, null);
				}
				break;
			}
			case EVENT_LOAD_LARGE_LATER: {
				if (pos == mPicturePager.getCurrentItem()) {
					View v = mPicturePager.findViewById(pos);
					v.findViewById(R.id.loading_circle).setVisibility(View.VISIBLE);
				}
				break;
			}
			case EVENT_SLIDESHOW_NEXT: {
				// Goes through the next button's click listener, which moves the pager;
				// onPageSelected then rearms the slideshow timer, which keeps the slideshow going.
				mNextButton.performClick();
				break;
			}
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pos) {
			mFlags.setCurrentPlayPos(pos);
			if (mDoSendRenderOpen) {
				mMediaRenderSender.executeLatter();
			}

			if (isSlideShowRunning()) {
				mSlideshowRunner.executeLatter();
			}
			mLoadLargeTrigger.executeLatter();

			int totalSize = mPhotoCursor.getCount();
			// With 20 rows, page 19 and beyond count as the last page.
			boolean isLastPage = pos >= (totalSize - 1);

			if (!mFlags.isItemReachEnd() && isLastPage
					&& !mFlags.isItemLoading()) {
				Log.i(TAG, "end of page, load more item ...");
				UpnpHelper.loadMore(getApplicationContext(), pos,
						mFlags.isSearch(), mFlags.getSearchCriteria(),
						mFlags.getDeviceUUID(), mFlags.getParentContainer());

				mFlags.setItemReachEnd(true);
			}
		}
	};

	private View.OnClickListener mButtonPageClickListener = new View.OnClickListener() {
		// Moves one page back or forward; ViewPager clamps the index, so previous on page 0 stays
		// on page 0.
		@Override
		public void onClick(View v) {
			int nextPage = mPicturePager.getCurrentItem();
			switch (v.getId()) {
			case R.id.btn_prev_page:
				nextPage--;
				break;
			case R.id.btn_next_page:
				nextPage++;
				break;
			default:
				break;
			}

			mPicturePager.setCurrentItem(nextPage);
			// Rearms the renderer send here too, since a clamped move at either end selects no new
			// page and onPageSelected does not run.
			if (mDoSendRenderOpen && mMediaRenderSender != null)
				mMediaRenderSender.executeLatter();
		}
	};

	// Media render selections, listener
	private View.OnClickListener mOnMediaRenderListClickListener = new View.OnClickListener() {
		// Takes the renderer UUID from the clicked row's dmr_uuid text and asks the service to
		// match protocols with the source device; a match comes back through onDeviceMatch, which
		// arms the send.
		@Override
		public void onClick(View v) {
			mFlags.setRenderUUID(ViewHelper.getViewText(v.findViewById(R.id.dmr_uuid)));

			appUtil.sendDLNAServiceMatchProtocol(getApplicationContext(),
					mFlags.getDeviceUUID(), mFlags.getRenderUUID());
			appUtil.toastMessageShort(
					AdvancedPictureViewerActivity.this,
					AdvancedPictureViewerActivity.this.getResources().getString(
							R.string.try_connect_render));

			// dismiss the selection list
			mRenderSelectionWindow.dismiss();
		}
	};

	private View.OnClickListener mOnAdvancedViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String itemURL = (String) v.getTag();

			Log.d(TAG, " try using ImageView_Scroller to watch " + itemURL);
			if (itemURL != null) {
				Uri imgUri = CacheManager.instance().getImageCachedUri(itemURL);

				if (imgUri != null) {
					Log.d(TAG, " ImageView_Scroller to load "
							+ imgUri.toString());

					appUtil.getScreenDimension(AdvancedPictureViewerActivity.this);

					ImageView picView = (ImageView) v
							.findViewById(R.id.picture_view);
					int viewWidth = picView.getWidth();
					int viewHeight = picView.getHeight();

					Log.d(TAG, " picView " + viewWidth + "," + viewHeight);

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imgUri.getPath(), options);
					boolean needZoom = (options.outWidth > viewWidth || options.outHeight > viewHeight);
					Log.d(TAG, " large pic result sample size "
							+ options.inSampleSize + " need zoom: " + needZoom);

					if (needZoom) {
						int bmpWidth = (int) (options.outWidth * appUtil
								.getScreenDensity());
						int bmpHeight = (int) (options.outHeight * appUtil
								.getScreenDensity());

						RelativeLayout.LayoutParams lelp = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						picView.setLayoutParams(lelp);

						picView.getImageMatrix();
						picView.setScaleType(ImageView.ScaleType.MATRIX);
						picView.invalidate();
						Log.d(TAG, " zoom for bmp " + bmpWidth + "x" + bmpHeight);
						v.setOnClickListener(null);
					}
				}
			}
		}
	};

	private View.OnClickListener mOnViewClickListener = new View.OnClickListener() {
		// A tap stops the slideshow. When the cached image is larger than the ImageView on both
		// axes, the ImageView is hidden and an ImageViewer of the same size is added centered in
		// the page: a 3000x2000 image in a 1080x1500 view gets a viewer, a 3000x1000 one does not.
		@Override
		public void onClick(View v) {
			setSlideshowRunning(false);

			String itemURL = (String) v.getTag();
			Log.d(TAG, " try using ImageViewer to watch " + itemURL);
			if (itemURL != null) {
				Uri imgUri = CacheManager.instance().getImageCachedUri(itemURL);

				if (imgUri != null) {
					Log.d(TAG, " ImageViewer to load " + imgUri.toString());

					ImageView picView = (ImageView) v
							.findViewById(R.id.picture_view);
					int viewWidth = picView.getWidth();
					int viewHeight = picView.getHeight();

					Log.d(TAG, " picView " + viewWidth + "," + viewHeight);

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imgUri.getPath(), options);
					boolean needZoom = (options.outWidth > viewWidth && options.outHeight > viewHeight);
					Log.d(TAG, " large pic result sample size "
							+ options.inSampleSize + " need zoom: " + needZoom);

					if (needZoom) {
						picView.setVisibility(View.INVISIBLE);
						Log.d(TAG, " hide picView");

						Log.d(TAG,
								" create ImageViewer with LayoutParams (WxH):"
										+ viewWidth + " x " + viewHeight);
						ImageViewer viewer = new ImageViewer(
								AdvancedPictureViewerActivity.this);
						RelativeLayout.LayoutParams lelp = new RelativeLayout.LayoutParams(
								viewWidth, viewHeight);
						lelp.addRule(RelativeLayout.CENTER_IN_PARENT);
						viewer.setLayoutParams(lelp);

						viewer.setImage(imgUri);

						((ViewGroup) v).addView(viewer);
						viewer.invalidate();
					}
				}
			}
		}
	};

	/**
	 * Reacts only to browse and search results and to a renderer match; the other events are
	 * ignored.
	 */
	private IDLNAServiceActionObserver mDLNAActionObserver = new IDLNAServiceActionObserver() {

		@Override
		public void onAVPlaying() {
			// pass
		}

		@Override
		public void onAVPaused() {
			// pass
		}

		@Override
		public void onAVPlayPositionUpdate(int eclipsTime, int durationTime) {
			// pass
		}

		@Override
		public void onAVPlayVolumeUpdate(int value) {
			// pass
		}

		@Override
		public void onItemBrowseStart(String requestID) {
			// pass
		}

		// Results for an older request id are dropped but still clear the loading flag. A positive
		// amount rebuilds the gallery at the stored position; the list ends when no items came or
		// fewer than one browse page did.
		@Override
		public void onItemBrowsing(String requestID, String DeviceUUID,
				String parentContainer, int amount, int progress) {

			// If this Action's RequestID is not match the setting, skip it,
			// because the results are out of date
			if (!UpnpHelper.getLatestRequestID().equalsIgnoreCase(requestID)) {
				mFlags.setItemLoading(false);
				Log.d(TAG, requestID + " request has expired, skip");
				return;
			}

			// amount 0 or less ends the list without rebuilding; a positive amount below
			// Define.BROWSE_AMOUNT also ends it.
			boolean isItemEnd = (amount <= 0 ? true : false);
			if (amount > 0) {
				isItemEnd = (amount < Define.BROWSE_AMOUNT ? true : false);

				createGallery(mFlags.getDeviceUUID(),
						mFlags.getParentContainer(),
						mFlags.getCurrentPlayPos(), mFlags.isHistory(),
						mFlags.getSelectedItemPath(), mFlags.isSearch(),
						mFlags.getSearchCriteria(), mFlags.isFavorite());

				appUtil.toastMessageShort(
						getApplicationContext(),
						(getApplicationContext().getResources()
								.getString(R.string.message_more_item_loaded)));
			}

			mFlags.setItemReachEnd(isItemEnd);

			// adjust state
			mFlags.setItemLoading(false);

			Log.v(TAG, "Browsing complete");
		}

		@Override
		public void onItemSearchStart(String requestID) {
			// pass
		}

		@Override
		public void onItemSearching(String requestID, String DeviceUUID,
				String parentContainer, int amount, int progress) {

			// If this Action's RequestID is not match the setting, skip it,
			// because the results are out of date
			if (!UpnpHelper.getLatestRequestID().equalsIgnoreCase(requestID)) {
				mFlags.setItemLoading(false);
				Log.d(TAG, requestID + " request has expired, skip");
				return;
			}

			// Same rule as for browsing, measured against Define.SEARCH_AMOUNT.
			boolean isItemEnd = (amount <= 0 ? true : false);
			if (amount > 0) {
				isItemEnd = (amount < Define.SEARCH_AMOUNT ? true : false);

				createGallery(mFlags.getDeviceUUID(),
						mFlags.getParentContainer(),
						mFlags.getCurrentPlayPos(), mFlags.isHistory(),
						mFlags.getSelectedItemPath(), mFlags.isSearch(),
						mFlags.getSearchCriteria(), mFlags.isFavorite());

				appUtil.toastMessageShort(
						getApplicationContext(),
						(getApplicationContext().getResources()
								.getString(R.string.message_more_item_loaded)));
			}

			mFlags.setItemReachEnd(isItemEnd);

			// adjust state
			mFlags.setItemLoading(false);

			Log.v(TAG, "Searching complete");
		}

		@Override
		public void onDeviceFound(String deviceType) {
			// pass
		}

		@Override
		public void onDeviceMatch(String DeviceUUID, String RenderUUID) {
			mFlags.setRenderUUID(RenderUUID);

			if (mMediaRenderSender != null)
				mMediaRenderSender.executeLatter();

			appUtil.toastMessageLong(
					getApplicationContext(),
					AdvancedPictureViewerActivity.this.getResources()
							.getString(R.string.server_render_matched));
		}

		@Override
		public void onSSDPPacketReceive() {
			// pass
		}
	};

	/**
	 * Reacts only to image download events for pager pages; the other events are ignored.
	 */
	private INetworkMediaAccessObserver mNetworkMediaAccessObserver = new INetworkMediaAccessObserver() {

		@Override
		public void onRenderIconLoaded() {

		}

		@Override
		public void onDeviceIconLoaded() {

		}

		@Override
		public void onWiFiConnected() {
			// pass
		}

		@Override
		public void onWiFiDisconnected() {
			// pass
		}

		@Override
		public void onImageThumbnailLoaded(String requestID, String requestURL) {
			if (isPagerImageUpdateAccepted(requestID, requestURL)) {
				int readyPos = Integer.parseInt(requestID);
				View pageView = mPicturePager.findViewById(readyPos);

				/*
				 * Update UI
				 */
				pageView.findViewById(R.id.loading_circle).setVisibility(View.INVISIBLE);

				ImageView pictureView = (ImageView) pageView
						.findViewById(R.id.picture_view);
				Uri imgUri = CacheManager.instance().getImageCachedUri(
						requestURL);
				if (!appUtil.loadImageUriFromCache(pictureView, imgUri, null)) {
					ImageLoader loader = new ImageLoader(
							getApplicationContext(), TAG + " THUMBNAIL_LOADED",
							AdvancedPictureViewerActivity.this);

					loader.setLoad(imgUri, pictureView, readyPos,
							R.layout.simple_picture_viewer_item);
					ImageLoader.execute(loader);
				}
				pictureView.setVisibility(View.VISIBLE);

				// trigger the loading LargeImage Task
				mLoadLargeTrigger.executeLatter();

				Log.d(TAG, " load thumbnail at " + readyPos);
			}

		}

		@Override
		public void onImageLargeLoaded(String requestID, String requestURL) {
			if (isPagerImageUpdateAccepted(requestID, requestURL)) {

				int readyPos = Integer.parseInt(requestID);
				View pageView = mPicturePager.findViewById(readyPos);

				/*
				 * Update UI
				 */
				// hide the loading circle
				pageView.findViewById(R.id.loading_circle).setVisibility(View.INVISIBLE);

				// load the large picture
				ImageView picture = (ImageView) pageView
						.findViewById(R.id.picture_view);
				appUtil.loadImageFromCache(picture, requestURL, null);
				DataManager.instance().insertOrReplaceItemPlayHistory(requestURL);

				Log.d(TAG, "load large picture at " + readyPos);
			}
		}

		@Override
		public void onSSDPPacketReceive() {
		}
	};

}
