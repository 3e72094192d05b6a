/*
 * Audio player screen that lists audio items from a database cursor and controls playback by
 * sending intents and numbered commands to playback services. createPlayList builds the list
 * cursor from history, search, favorites or a folder, and openAudioFromCursor reads the current
 * row and hands it to AudioPlayService. Device state comes back through DeviceAudioMessageReceiver
 * into mAudioObserver, which repaints the play panel, while mAVPositionUpdater triggers periodic
 * position requests through doJob. Scrolling near the end requests more items, and MessageReceiver
 * passes the replies to handleItemUpdate, which rebuilds the list. mFlags holds the shared state,
 * and init(Bundle) must create it before setupViews runs.
 */
package mk.app.service.upnp.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import mk.app.service.pic.DelayTask;
import mk.app.service.upnp.AnalysisHelper;
import mk.app.service.upnp.R;
import mk.app.service.upnp.adapter.ContentItemAdapter;
import mk.app.service.upnp.config.Define;
import mk.app.service.upnp.conn.DeviceAudioMessageReceiver;
import mk.app.service.upnp.conn.IDeviceAudioObserver;
import mk.app.service.upnp.data.ControlFlag;
import mk.app.service.upnp.data.DataManager;
import mk.app.service.upnp.data.ItemColumnIndexHolder;
import mk.app.service.upnp.util.AudioPlayService;
import mk.app.service.upnp.util.AudioPlayerAgentService;
import mk.app.service.upnp.util.UpnpHelper;
import mk.app.service.upnp.util.appUtil;
import mk.app.service.upnp.widget.DetailDialog;
import mk.app.service.util.CacheManager;
import mk.app.service.util.FileDownloadManager;
import mk.app.service.util.StringHelper;
import mk.app.service.util.Util;
import mk.app.service.util.ViewHelper;

public class AudioPlayerActivity extends AllPlayAppActivity
{
	/**
	 * Class name used both as the log tag and as the event name passed to AnalysisHelper in
	 * onCreate.
	 */
	private final String TAG = AudioPlayerActivity.class.getSimpleName();

	/*
	 * Control Flags
	 */

	private ControlFlag mFlags;

	/*
	 * UI Components
	 */
	private ProgressBar mPlayBufferingProgress;
	private TextView mPlayTitle;
	private TextView mPlayCurrentTime;
	private TextView mPlayDuration;
	/**
	 * Position bar whose max is set to the track duration and whose progress is set to the
	 * position. Both are in milliseconds, which onAVPositionUpdate divides by 1000 for display.
	 * The touch listener sends the progress back as the seek time.
	 */
	private ProgressBar mSeekBar;
	private ImageView mPlayIcon;
	/**
	 * Its tag carries the playing item's URL. setupViews and updatePlayPanel set the tag, and
	 * mFavoriteClickListener reads it.
	 */
	private ImageView mFavoritePlayIcon;
	private ImageView mPlayControl;
	private ImageView mPlayModeView;
	private ListView mPlayList;

	/**
	 * Dialog from the last long click; mOnDetailControlClickListener dismisses it after a
	 * download, set-as or share action.
	 */
	private Dialog mDetailDialog;
	/**
	 * Kept so the renderer row handler can dismiss the window after a choice.
	 */
	private PopupWindow mRenderSelectionWindow;
	/**
	 * Kept so onAVVolumeUpdate can move its slider while it is showing.
	 */
	private PopupWindow mVolumeSeekBarWindow;

	/**
	 * Created in setController under JOB_DEVICE_AV_POSITION, the job id that doJob answers with
	 * command 14, and terminated in onDestroy.
	 */
	private DelayTask mAVPositionUpdater;

	/*
	 * Play Mode
	 */
	public static final int MODE_LINEAR = 0;
	public static final int MODE_REPEAT = 1;
	public static final int MODE_SHUFFLE = 2;

	/**
	 * Indexed by the play mode value, so MODE_LINEAR, MODE_REPEAT and MODE_SHUFFLE must stay 0, 1
	 * and 2, in the same order as these icons and as PLAY_MODE_TEXT.
	 */
	private final int[] PLAY_MODE_ICON =
	{ R.drawable.listplay_linear, R.drawable.listplay_repeat, R.drawable.listplay_shuffle };
	private final int[] PLAY_MODE_TEXT =
	{ R.string.button_listplay_linear, R.string.button_listplay_repeat, R.string.button_listplay_shuffle };

	/*
	 * Playing Information
	 */
	private String mPlayingTitle;
	private String mPlayingThumbnail;
	private String mPlayingAlbum;
	/**
	 * Column indexes for mAudioCursor. createPlayList rebuilds this holder every time it replaces
	 * the cursor, so reads through it match the current cursor.
	 */
	private ItemColumnIndexHolder ItemIndexHolder;
	/**
	 * Play list rows. Several listeners move this shared cursor, so code that reads a row first
	 * moves to the position it needs.
	 */
	private Cursor mAudioCursor;

	public static final String INTENT_RESTORE_PLAYER 	= "restore_player";

	/**
	 * Extra keys for the launching intent. onStop also writes INTENT_ITEM_INDEX and
	 * INTENT_PLAYMODE when it hands playback to AudioPlayerAgentService.
	 */
	public static final String INTENT_ITEM_SOURCE 		= "item_source";
	public static final String INTENT_ITEM_INDEX 		= "item_index";
	public static final String INTENT_ITEM_PATH 		= "item_path";
	public static final String INTENT_PLAYMODE 			= "play_mode";
	public static final String INTENT_SORT_TYPE 		= "sort_type";
	public static final String INTENT_RETRIEVE_TYPE 	= "item_retrieve";

	static public final String INTENT_FROM_HISTORY		= "from_history";
	static public final String INTENT_FROM_FAVORITE		= "from_favorite";
	static public final String INTENT_FROM_SEARCH 		= "from_search";

	/*
	 * EVENT
	 */
	private final int EVENT_TRIGGER_LOAD 				= 1;
	private final int EVENT_SEND_DLNA_OPENAV 			= 2;

	/*
	 * JOB
	 */
	private final int JOB_DEVICE_AV_POSITION 			= 3;

	/**
	 * Set when a load-more request is sent and cleared in handleItemUpdate. This lets onScroll
	 * send at most one request until a reply arrives.
	 */
	private boolean mItemLoading = false;

	/**
	 * Stays -1 until the first long click; mOnDetailControlClickListener moves the cursor to this
	 * row.
	 */
	private int mDetailItemPos = -1;

	private IncomingHandler mMessenger = new IncomingHandler();

	class IncomingHandler extends Handler
	{

		@Override
		public void handleMessage(Message msg)
		{
			Log.d(TAG, "handle event:" + msg.what);
			Bundle data = msg.getData();
			int position = msg.arg1;
			switch (msg.what)
			{
			default:
				break;
			}

		}
	};

	/**
	 * Single click handler for the control bar. It vibrates first, then either delegates to a
	 * specific listener or handles the action inline.
	 */
	private android.view.View.OnClickListener mUIControlClickListener = new OnClickListener()
	{

		public void onClick(View v)
		{
			((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(30);
			switch (v.getId())
			{
			case R.id.control_play_container:
				mControlPlayClickListener.onClick(v);
				break;
			case R.id.PlayModeContainer:
			{
				// Cycles through the modes; for example, mode 2 becomes (2 + 1) % 3 = 0.
				int mode = (mFlags.getPlayMode() + 1) % PLAY_MODE_ICON.length;
				mFlags.setPlayMode(mode);

				ViewHelper.setViewImageResId(mPlayModeView, PLAY_MODE_ICON[mode]);

				appUtil.toastMessageShort(AudioPlayerActivity.this, getResources().getString(PLAY_MODE_TEXT[mode]));
			}
				break;
			case R.id.MediaRenderContainer:
			{
				// The returned window is stored so that mOnMediaRenderListClickListener can close
				// it after a renderer is picked.
				mRenderSelectionWindow = appUtil.createRenderSelectionWindow(getApplicationContext(), v,
						mOnMediaRenderListClickListener, getMediaDownloader(), mFlags.getRenderUUID());
			}
				break;
			case R.id.control_prev_container:
				mControlPreviousClickListener.onClick(v);
				break;
			case R.id.control_next_container:
				mPlayNextClickListener.onClick(v);
				break;
			case R.id.control_volume_container:
			{
				// Command 15 is sent before the slider opens. onAVVolumeUpdate fills in the slider
				// only while this window is showing.
				sendDeviceAudioCommand(15);
				mVolumeSeekBarWindow = appUtil.createSeekBarWindow(AudioPlayerActivity.this, v,
						mVolumeSeekBarListener, 10);
			}
				break;
			case R.id.play_favorite_button:
				mFavoriteClickListener.onClick(v);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Row handler for the renderer window. It reads the renderer UUID and name from text views in
	 * the clicked row, asks the UPnP service to match protocols between the source device and that
	 * renderer, then closes the window.
	 */
	private OnClickListener mOnMediaRenderListClickListener = new OnClickListener()
	{
		public void onClick(View anchorView)
		{
			String uuid = ((TextView)anchorView.findViewById(R.id.dmr_uuid)).getText().toString();
			String deviceName = ((TextView)anchorView.findViewById(R.id.dmr_name)).getText().toString();

			/*
			 * Send DLNA Service to UPNP Service
			 */
			appUtil.sendDLNAServiceMatchProtocol(getApplicationContext(), mFlags.getDeviceUUID(), uuid);

			appUtil.toastMessageShort(AudioPlayerActivity.this,
					getString(R.string.message_connecting_remote_render, deviceName));

			mRenderSelectionWindow.dismiss();
		}
	};

	private OnClickListener mControlPreviousClickListener = new OnClickListener()
	{
		public void onClick(View anchorView)
		{
			if (Util.isAvailable(mAudioCursor))
			{
				// Stepping back from row 0 gives -1. moveToPosition then returns false and nothing
				// changes, so there is no wrap to the last row.
				int pos = mFlags.getCurrentPlayPos() - 1;
				if (mAudioCursor.moveToPosition(pos))
				{
					// openAudioFromCursor reads the row the cursor was just moved to, so it runs
					// before anything else moves the cursor.
					openAudioFromCursor(mAudioCursor);
					mFlags.setCurrentPlayPos(pos);
					mPlayList.setSelection(pos);
					mSeekBar.setProgress(0);

					ViewHelper.setViewVisibility(mPlayBufferingProgress, View.VISIBLE);
					ViewHelper.setViewImageResId(mFavoritePlayIcon, R.drawable.favorite_off);
				}
			}
		}
	};

	private OnClickListener mControlPlayClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			// The flag is flipped before the device confirms anything, and the command number is
			// chosen from the new value. onAVPlay and onAVPositionUpdate later set the flag from
			// device reports.
			boolean to_start_play = mFlags.isDeviceAudioPlaying() ? false : true;
			mFlags.setDeviceAudioPlaying(to_start_play);

			sendDeviceAudioCommand(mFlags.isDeviceAudioPlaying() ? 13 : 12);

			ViewHelper.setViewImageResId(mPlayControl, to_start_play ? R.drawable.pause : R.drawable.play);

			// The buffering spinner is shown only when starting; onPreAction hides it again.
			ViewHelper.setViewVisibility(mPlayBufferingProgress, to_start_play ? View.VISIBLE : View.INVISIBLE);
		}
	};

	private OnClickListener mFavoriteClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			String itemUrl = (String)v.getTag();
			Log.v(TAG, "Click favorite, itemUrl " + itemUrl);

			ContentValues[] item = DataManager.instance().queryFavoriteItemByUrl(itemUrl);
			// Toggles the favorite: an existing favorite is removed. Otherwise the item is copied
			// from the item table with a fresh updatetime and inserted. If the URL is in neither
			// table, nothing changes.
			if (Util.isAvailable(item))
			{
				DataManager.instance().deleteItemFavorite(itemUrl);
				ViewHelper.setViewImageResId(v, R.drawable.favorite_off);
			}
			else
			{
				ContentValues[] items = DataManager.instance().queryItemByUrl(itemUrl);
				if (Util.isAvailable(items))
				{
					items[0].put("updatetime", System.currentTimeMillis());
					DataManager.instance().insertItemFavorite(items[0]);
					ViewHelper.setViewImageResId(v, R.drawable.favorite_on);

					appUtil.toastMessageShort(AudioPlayerActivity.this,
							getResources().getString(R.string.message_mark_favorite));
				}
			}
		}
	};

	private OnTouchListener mOnSeekBarTouchListener = new OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			ProgressBar seekBar = (ProgressBar)v;

			float barLen = seekBar.getWidth();
			int action = event.getAction();
			switch (action)
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			{
				// Maps the touch x position to progress proportionally. On a 400-pixel bar with
				// max 240000, a touch at x 100 gives 60000.
				int current = (int)((event.getX() / barLen) * seekBar.getMax());
				seekBar.setProgress(current);
			}
				break;
			case MotionEvent.ACTION_UP:
			{
				// Only the release sends a seek, while down and move just repaint the bar. Command
				// 16 carries the progress as the seek time and -1 for volume.
				int timeMillisecond = seekBar.getProgress();
				sendDeviceAudioCommand(16, timeMillisecond, -1);
			}
				break;
			default:
				// Other touch actions are not consumed.
				return false;
			}
			return true;
		}
	};

	private SeekBar.OnSeekBarChangeListener mVolumeSeekBarListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			Log.d(TAG, "volume seekBar stops at " + seekBar.getProgress());
			// Volume command 18 carries -1 as seek and the slider value as volume. It is sent on
			// every user change and again when the drag stops.
			sendDeviceAudioCommand(18, -1, seekBar.getProgress());
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			Log.d(TAG, "volume seekBar change to " + seekBar.getProgress());
			// Progress set by onAVVolumeUpdate is not from the user, so it does not echo a command
			// back to the device.
			if (fromUser)
			{
				sendDeviceAudioCommand(18, -1, seekBar.getProgress());
			}
		}
	};

	private OnClickListener mPlayNextClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			if (!Util.isAvailable(mAudioCursor))
			{
				Log.w(TAG, "Audio Cursor is NULL, play next abort");
			}
			else
			{
				// Picks the next position by mode. Linear adds one and fails past the last row.
				// Repeat wraps, so row 4 of 5 gives (4 + 1) % 5 = 0. Shuffle picks a random row.
				int totalPlay = mAudioCursor.getCount();
				int nextPlayPos = 0;

				if (mFlags.isPlayModeMatch(MODE_LINEAR))
				{
					nextPlayPos = mFlags.getCurrentPlayPos() + 1;
				}
				else if (mFlags.isPlayModeMatch(MODE_REPEAT))
				{
					nextPlayPos = (mFlags.getCurrentPlayPos() + 1) % totalPlay;
				}
				else if (mFlags.isPlayModeMatch(MODE_SHUFFLE))
				{
					nextPlayPos = (int)(Math.random() * totalPlay);
					/*
					 * Do the dice
					 */
					String timeStr = String.valueOf(System.currentTimeMillis());
					// The last digit of the millisecond clock sets how many extra random draws
					// replace the first one. A time ending in 7 gives 7 redraws and the last one
					// is used; 0 keeps the first draw. Shuffle can pick the current row again.
					int dice = Integer.parseInt(timeStr.substring(timeStr.length() - 1, timeStr.length()));
					for (int shake = 0; shake < dice; shake++)
					{
						nextPlayPos = (int)(Math.random() * totalPlay);
					}
					Log.d(TAG, "Shuffle, dice " + dice);
				}
				else
				{
					Log.d(TAG, "No handle with playMode: " + mFlags.getPlayMode());
				}

				// A failed move, such as linear mode past the last row, leaves the position and
				// playback unchanged.
				if (mAudioCursor.moveToPosition(nextPlayPos))
				{
					mFlags.setCurrentPlayPos(nextPlayPos);

					openAudioFromCursor(mAudioCursor);

					mPlayList.setSelection(mFlags.getCurrentPlayPos());

					ViewHelper.setViewVisibility(mPlayBufferingProgress, View.VISIBLE);
					ViewHelper.setViewImageResId(mFavoritePlayIcon, R.drawable.favorite_off);
					mSeekBar.setProgress(0);
				}
				else
				{
					Log.w(TAG, "Audio Cursor Can't move to " + nextPlayPos);
				}
			}
		}
	};

	private AdapterView.OnItemLongClickListener mContentLongClickListener = new AdapterView.OnItemLongClickListener()
	{
		public boolean onItemLongClick(AdapterView<?> arg0, View v, int pos, long id)
		{
			boolean consumed = false;

			// The key is the row's item_url view. The table queried depends on the list source:
			// history, favorites, or the item table for folders and searches.
			String itemUrl = ViewHelper.getViewText(v.findViewById(R.id.item_url));

			ContentValues[] item;
			if (mFlags.isHistory())
			{
				item = DataManager.instance().queryHistoryItemByUrl(itemUrl);
			}
			else if (mFlags.isFavorite())
			{
				item = DataManager.instance().queryFavoriteItemByUrl(itemUrl);
			}
			else
			{
				item = DataManager.instance().queryItemByUrl(itemUrl);
			}

			// The long click is consumed whether or not a record was found.
			if (item == null)
			{
				consumed = true;
			}
			else
			{

				DetailDialog detailDialog = new DetailDialog(AudioPlayerActivity.this, mOnDetailControlClickListener);
				mDetailDialog = detailDialog.createDialog(itemUrl, item[0]);
				mDetailDialog.show();
				// Remembered so the dialog's buttons act on this row rather than on the playing
				// row.
				mDetailItemPos = pos;
				consumed = true;

				Log.d(TAG, "ItemLongClick pos " + pos);
			}
			return consumed;
		}
	};

	private OnClickListener mOnDetailControlClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			if (!Util.isAvailable(mAudioCursor))
			{
				Log.w(TAG, "item is null, share fail");
			}
			else
			{
				((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(30);
				// Moves the shared cursor to the long-clicked row before its columns are read.
				mAudioCursor.moveToPosition(mDetailItemPos);
				Log.d(TAG, "AudioCursor pos " + mAudioCursor.getPosition());
				String thumbnailUrl = mAudioCursor.getString(ItemIndexHolder.thumbnailUrl);
				String title = mAudioCursor.getString(ItemIndexHolder.title);
				String itemUrl = mAudioCursor.getString(ItemIndexHolder.url);
				String mime_type = mAudioCursor.getString(ItemIndexHolder.mediaType);

				switch (v.getId())
				{
				case R.id.detail_favorite_button:
				{
					ContentValues[] items = DataManager.instance().queryFavoriteItemByUrl(itemUrl);
					// Toggles like mFavoriteClickListener but also updates the play panel's icon.
					// Both branches return, so the dialog stays open after this button.
					if (items != null)
					{
						DataManager.instance().deleteItemFavorite(itemUrl);
						ViewHelper.setViewImageResId(v, R.drawable.favorite_off);
						ViewHelper.setViewImageResId(mFavoritePlayIcon, R.drawable.favorite_off);
						return;
					}
					ContentValues[] item = DataManager.instance().queryItemByUrl(itemUrl);
					if (item != null)
					{
						item[0].put("updatetime", System.currentTimeMillis());
						DataManager.instance().insertItemFavorite(item[0]);
						ViewHelper.setViewImageResId(v, R.drawable.favorite_on);
						ViewHelper.setViewImageResId(mFavoritePlayIcon, R.drawable.favorite_on);
						appUtil.toastMessageShort(AudioPlayerActivity.this,
								getResources().getString(R.string.message_mark_favorite));
					}
				}
					return;
				case R.id.DownloadContainer:
				{
					// Download, set-as and share go on to the dismiss below. Their toasts appear
					// only when the helper reports success.
					boolean success = FileDownloadManager.instance().addDownload(itemUrl, title, mime_type);
					if (success)
					{
						appUtil.toastMessageShort(AudioPlayerActivity.this,
								getResources().getString(R.string.download_start) + " " + title);
					}
				}
					break;
				case R.id.SetAsContainer:
				{
					boolean success = appUtil.setAs(AudioPlayerActivity.this, itemUrl, thumbnailUrl,
							title == null ? thumbnailUrl : title, mime_type, "");
					if (success)
					{
						appUtil.toastMessageShort(AudioPlayerActivity.this,
								getResources().getString(R.string.setas_title) + " " + title);
					}
				}
					break;
				case R.id.ShareContainer:
				{
					appUtil.shareItem(AudioPlayerActivity.this, itemUrl, title, mime_type, "");
				}
					break;
				default:
					break;
				}
				mDetailDialog.dismiss();
			}
		}
	};

	private OnItemClickListener mOnPlayListItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int pos, long id)
		{
			Log.d(TAG, " Play item click " + pos);
			((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(30);

			String itemUrl = ViewHelper.getViewText(findViewById(R.id.item_url));
			String mime_type = ViewHelper.getViewText(findViewById(R.id.item_mimetype));

			mPlayingTitle = ViewHelper.getViewText(findViewById(R.id.item_title));
			String protocol_info = ViewHelper.getViewText(findViewById(R.id.item_protocol));

			// The tapped position becomes the current row and path. The panel is reset to a
			// buffering state with the default icon before playback is requested.
			mFlags.setCurrentPlayPos(pos);
			mFlags.setSelectedItemPath(itemUrl);

			mSeekBar.setProgress(0);

			mPlayTitle.setText(mPlayingTitle);

			mPlayIcon.setImageResource(R.drawable.music);

			mPlayBufferingProgress.setVisibility(View.VISIBLE);

			mFavoritePlayIcon.setImageResource(R.drawable.favorite_off);

			// The tapped row slides out to the left while the play icon slides in from the right.
			ViewHelper.playTranslationToLeftEnd(v, 500, 150);
			ViewHelper.playTranslationFromRightEnd(mPlayIcon, 300, 350);

			/*
			 * Play Audio from Cursor
			 */
			openAudioFromCursorAt(mAudioCursor, pos);
		}
	};

	private OnScrollListener mOnListScrollListener = new OnScrollListener()
	{
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{

		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// Loads more once the visible rows reach the second-to-last item. With first 12 and 8
			// visible, 20 meets 21 - 1. Nothing is requested once mFlags marks the end or while a
			// request is pending.
			boolean loadMore = (firstVisibleItem + visibleItemCount) >= (totalItemCount - 1);
			loadMore &= !(mFlags.isItemReachEnd());

			if (loadMore && !mItemLoading)
			{
				Log.i(TAG, "end of scroll, load more item ...");

				UpnpHelper.loadMore(getApplicationContext(), firstVisibleItem, mFlags.isSearch(),
						mFlags.getSearchKeywords(), mFlags.getDeviceUUID(), mFlags.getParentContainer());

				// handleItemUpdate clears this flag when a reply, current or stale, arrives.
				mItemLoading = true;
			}
		}
	};

	/**
	 * Callbacks handed to DeviceAudioMessageReceiver in setController. They keep the panel, the
	 * list selection and mFlags in step with device reports.
	 */
	private IDeviceAudioObserver mAudioObserver = new IDeviceAudioObserver()
	{
		@Override
		public void onPreAction()
		{
			ViewHelper.setViewVisibility(mPlayBufferingProgress, View.INVISIBLE);
		}

		@Override
		public void onAVBuffering()
		{
			Log.v(TAG, "MSG_DEVICE_AV_BUFFERING ...");
		}

		@Override
		public void onAVError(int errorCode)
		{
			switch (errorCode)
			{
			// For these two errors, command 11 is sent along with the unknown-error toast. Any
			// other code only shows the open-failed toast.
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				sendDeviceAudioCommand(11);
				appUtil.toastMessageShort(AudioPlayerActivity.this, getString(R.string.warning_mediaplay_error_unknow));
				break;
			default:
				appUtil.toastMessageShort(AudioPlayerActivity.this, getString(R.string.warning_media_open_fail));
				break;
			}
		}

		@Override
		public void onAVVolumeUpdate(int value)
		{
			if (mVolumeSeekBarWindow != null && mVolumeSeekBarWindow.isShowing())
			{
				// The window's content view is the SeekBar itself.
				SeekBar volumeSeekBar = (SeekBar)mVolumeSeekBarWindow.getContentView();
				volumeSeekBar.setProgress(value);
			}
			Log.d(TAG, "device volume " + value);
		}

		@Override
		public void onAVInfo(String title, String thumbnail, String itemURI)
		{
			mPlayingTitle = title;
			mPlayingThumbnail = thumbnail;

			updatePlayPanel(mFlags.isDeviceAudioPlaying(), title, thumbnail, itemURI);

			/*
			 * Time to position to correct row in play list
			 */
			if (StringHelper.isAvailable(itemURI))
			{
				// Without a play list, the panel is updated but the list is not synced.
				if (!Util.isAvailable(mAudioCursor)) { return; }

				mFlags.setSelectedItemPath(itemURI);
				updatePlayListPlayingItem(itemURI);

				// Finds the row whose URL matches the reported item and uses its index as the
				// current position.
				int position = DataManager.instance().moveCursorToPosByURL(mAudioCursor, itemURI);

				mFlags.setCurrentPlayPos(position);
				mPlayList.setSelection(position);

				Log.d(TAG, "Sync play position to " + position + ", itemUri:" + itemURI);
			}
		}

		@Override
		public void onAVPause()
		{
		}

		@Override
		public void onAVPlay(String title, String thumbnail, String itemURI)
		{
			mFlags.setDeviceAudioPlaying(true);

			updatePlayPanel(true, title, thumbnail, itemURI);

			updatePlayListPlayingItem(itemURI);

			// Schedules the next position request on the updater created in setController.
			mAVPositionUpdater.executeLatter();
		}

		@Override
		public void onAVPositionUpdate(String title, String thumbnail, String itemURI, int currentPosition,
				int duration, boolean play)
		{
			// Reports with play false only log; they neither move the bar nor schedule a request.
			// Only onAVPlay and playing reports schedule the next one.
			if (play)
			{
				mSeekBar.setMax(duration);
				mSeekBar.setProgress(currentPosition);

				// Positions arrive in milliseconds and are shown in seconds, so 185000 becomes 185
				// for getTimeInString.
				mPlayCurrentTime.setText(appUtil.getTimeInString(currentPosition / 1000));
				mPlayDuration.setText(appUtil.getTimeInString(duration / 1000));

				// A playing report that arrives while the flag is false sets the flag and repaints
				// the panel as playing.
				if (!mFlags.isDeviceAudioPlaying())
				{
					mFlags.setDeviceAudioPlaying(true);
					updatePlayPanel(true, title, thumbnail, itemURI);
				}

				mAVPositionUpdater.executeLatter();
			}

			Log.v(TAG, "device av position " + currentPosition + ", duration " + duration + ", playing:" + play);
		}

		@Override
		public void onAVStop()
		{
			mFlags.setDeviceAudioPlaying(false);
		}

		@Override
		public void onAVComplete()
		{
			mFlags.setDeviceAudioPlaying(false);
			// Advances through the same path as a user tap, including the vibration and the play
			// mode rules in mPlayNextClickListener.
			findViewById(R.id.control_next_container).performClick();
		}

		@Override
		public void onPostAction()
		{

		}
	};

	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate()");
		// The title feature is requested before setContentView, since Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.audio_player);

		super.onCreate(savedInstanceState);

		AnalysisHelper.logEventUseFunction(getApplicationContext(), TAG);
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		Log.d(TAG, "New Intent " + intent.toString());

		// An intent with extras sends commands 11 and then 0, then rebuilds mFlags from the
		// extras. An intent without extras changes nothing.
		if (intent != null && intent.getExtras() != null)
		{
			sendDeviceAudioCommand(11);

			sendDeviceAudioCommand(0);

			/*
			 * Initialize
			 */
			init(intent.getExtras());
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Log.d(TAG, "onStart()");

		// Starts the agent service with command 30 each time the screen starts; onStop hands
		// playback to the same service.
		Intent launchIntent = new Intent(getApplicationContext(), AudioPlayerAgentService.class);
		launchIntent.setAction(AudioPlayerAgentService.ACTION_FILTER);

		launchIntent.putExtra(AudioPlayerAgentService.INTENT_CMD, 30);

		startService(launchIntent);

		IntentFilter iF = new IntentFilter("android.intent.action.VIEW");
		// Both receivers listen for the VIEW action and are unregistered in onStop, so each start
		// is balanced by a stop. mAudioMessageReceiver must already exist from setController.
		Util.registerPrivateReceiver(this, MessageReceiver, iF);
		Util.registerPrivateReceiver(this, mAudioMessageReceiver, iF);

		// Commands 19 and 14 are sent on every start. Command 14 is the same one doJob sends for
		// position polling.
		sendDeviceAudioCommand(19);
		sendDeviceAudioCommand(14);

		showAdsOrOptions();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.d(TAG, "onResume()");

		// Repaints only while the flag says playing. It uses the title, thumbnail and path last
		// stored by onAVInfo, openAudioFromCursor or the list click.
		if (mFlags.isDeviceAudioPlaying())
		{
			/*
			 * Update Navigation View
			 */
			updatePlayPanel(true, mPlayingTitle, mPlayingThumbnail, mFlags.getSelectedItemPath());

			/*
			 * Update Play List
			 */
			updatePlayListPlayingItem(mFlags.getSelectedItemPath());
		}

		if (adView != null)
		{
			adView.resume();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Log.d(TAG, "onPause()");

		if (adView != null)
		{
			adView.pause();
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Log.d(TAG, "onStop()");

		// Balances the two registrations made in onStart.
		unregisterReceiver(MessageReceiver);
		unregisterReceiver(mAudioMessageReceiver);

		// When playing, the agent service gets the current index and play mode. FILL_IN_DATA
		// copies the invoking intent's data into the new intent.
		if (mFlags.isDeviceAudioPlaying())
		{
			Log.d(TAG, AudioPlayerAgentService.class.toString() + " is launched, take over the job");

			Intent ItentInvoked = getIntent();
			if (ItentInvoked != null)
			{
				/*
				 * Let AudioPlayerAgentService take over playback
				 */
				Intent intent = new Intent(getApplicationContext(), AudioPlayerAgentService.class);
				intent.setAction(AudioPlayerAgentService.ACTION_FILTER);
				intent.fillIn(ItentInvoked, Intent.FILL_IN_DATA);
				intent.putExtra(INTENT_ITEM_INDEX, mFlags.getCurrentPlayPos());
				intent.putExtra(INTENT_PLAYMODE, mFlags.getPlayMode());

				startService(intent);
				Log.d(TAG, intent.toString());
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stops the updater created in setController; this runs after super.onDestroy.
		mAVPositionUpdater.terminate();
	}

	public void onScrollDirection(Fragment view, View targetView, int direction)
	{
	}

	public void init(Intent intent)
	{
		// A null intent only logs a warning; otherwise the extras go to init(Bundle).
		if (intent != null)
		{
			init(intent.getExtras());
		}
		else
		{
			Log.w(TAG, "intent is NULL");
		}
	}

	public void setController()
	{
		/*
		 * Init Handler, Observer
		 */
		mAVPositionUpdater = new DelayTask(this, 1200);
		mAVPositionUpdater.setTaskName("Device AV Position", JOB_DEVICE_AV_POSITION);
		mAVPositionUpdater.start();

		mAudioMessageReceiver = new DeviceAudioMessageReceiver(mAudioObserver);
	}

	private void init(Bundle bundle)
	{
		if (bundle == null)
		{
			Log.w(TAG, "init() Bundle is NULL, return");
			return;
		}
		else
		{

			// Replaces all control state with values read from the bundle.
			mFlags = new ControlFlag(bundle);
			mFlags.dumpControlFlags();

			// Command 0 is sent only on a fresh start; a restore sends nothing here.
			if (!mFlags.isRestore())
			{
				sendDeviceAudioCommand(0);
			}

			boolean itemReachEnd = false;
			// Loading more is turned off for history and favorites. It is also off whenever the
			// pref_autosilentload preference is false, which is its default.
			itemReachEnd |= (mFlags.isHistory() || mFlags.isFavorite());
			itemReachEnd |= !appUtil.getPrefBoolean("pref_autosilentload", false,
					getApplicationContext());

			mFlags.setItemReachEnd(itemReachEnd);

			Log.v(TAG, "item Reach End:" + itemReachEnd);
		}
	}

	public void setupViews()
	{
		setupUI();

		/*
		 * Make sure set current play position to correct value
		 */
		int currentPos = createPlayList(mFlags.getDeviceUUID(), mFlags.getParentContainer(), mFlags
				.getCurrentPlayPos(), mFlags.isHistory(), mFlags.getSelectedItemPath(), mFlags.isSearch(), mFlags
				.getSearchCriteria(), mFlags.getSourcePath(), mFlags.isFavorite());

		// createPlayList may replace the requested position with the row that matches the selected
		// path, so the flag takes its result.
		mFlags.setCurrentPlayPos(currentPos);

		// The range check guards the cursor reads below. A first page with fewer rows than
		// BROWSE_AMOUNT, or SEARCH_AMOUNT for searches, also marks the end.
		if (Util.isAvailable(mAudioCursor) && -1 != mFlags.getCurrentPlayPos()
				&& mFlags.getCurrentPlayPos() < mAudioCursor.getCount())
		{
			boolean itemReachEnd = mFlags.isItemReachEnd();
			if (mFlags.isSearch())
			{
				itemReachEnd |= (mAudioCursor.getCount() < Define.SEARCH_AMOUNT);
			}
			else
			{
				itemReachEnd |= (mAudioCursor.getCount() < Define.BROWSE_AMOUNT);
			}
			mFlags.setItemReachEnd(itemReachEnd);

			mAudioCursor.moveToPosition(mFlags.getCurrentPlayPos());
			Log.i(TAG, "Audio Cursor set position " + mFlags.getCurrentPlayPos());

			String itemUrl = mAudioCursor.getString(ItemIndexHolder.url);

			boolean isFavorite = false;
			// The favorite icon starts from whether this row's URL is in the favorites table. Its
			// tag is set for mFavoriteClickListener.
			ContentValues[] item = DataManager.instance().queryFavoriteItemByUrl(itemUrl);

			isFavorite |= (item != null);

			mFavoritePlayIcon.setTag(itemUrl);
			ViewHelper.setViewImageResId(mFavoritePlayIcon, isFavorite ? R.drawable.favorite_on : R.drawable.favorite_off);

			Log.d(TAG, itemUrl + " is marked favorite: " + isFavorite);
		}

		/*
		 * Play Audio
		 */
		if (mFlags.getSelectedItemPath() != null && !mFlags.isRestore())
		{
			// Playback starts here only on a fresh launch with a selected path; a restored screen
			// starts nothing.
			openAudioFromCursorAt(mAudioCursor, mFlags.getCurrentPlayPos());
		}

	}

	private void setupUI()
	{
		mPlayList = (ListView)findViewById(R.id.play_list);

		mSeekBar = (ProgressBar)findViewById(R.id.play_seek_bar);
		mSeekBar.setOnTouchListener(mOnSeekBarTouchListener);
		mSeekBar.setProgress(0);

		mPlayModeView = (ImageView)findViewById(R.id.PlayMode);

		mPlayBufferingProgress = (ProgressBar)findViewById(R.id.play_buffering);

		mPlayTitle = (TextView)findViewById(R.id.play_title);
		mPlayCurrentTime = (TextView)findViewById(R.id.play_current_time);
		mPlayDuration = (TextView)findViewById(R.id.play_total_time);

		mPlayIcon = (ImageView)findViewById(R.id.play_icon);
		mPlayControl = (ImageView)findViewById(R.id.control_play);
		mFavoritePlayIcon = (ImageView)findViewById(R.id.play_favorite_button);

		findViewById(R.id.control_prev_container).setOnClickListener(mUIControlClickListener);
		findViewById(R.id.control_play_container).setOnClickListener(mUIControlClickListener);
		findViewById(R.id.control_next_container).setOnClickListener(mUIControlClickListener);
		findViewById(R.id.control_volume_container).setOnClickListener(mUIControlClickListener);
		findViewById(R.id.PlayModeContainer).setOnClickListener(mUIControlClickListener);

		mPlayTitle.setOnClickListener(mUIControlClickListener);
		mFavoritePlayIcon.setOnClickListener(mUIControlClickListener);

		// Requires mFlags.getPlayMode() to be 0, 1 or 2, because it indexes PLAY_MODE_ICON
		// directly.
		ViewHelper.setViewImageResId(mPlayModeView, PLAY_MODE_ICON[mFlags.getPlayMode()]);
	}

	/**
	 * Overload that takes every argument except the position from the flags; handleItemUpdate uses
	 * it.
	 */
	private int createPlayList(ControlFlag flags, int currenPlayPos)
	{
		return createPlayList(flags.getDeviceUUID(), flags.getParentContainer(), currenPlayPos, flags.isHistory(),
				flags.getSelectedItemPath(), flags.isSearch(), flags.getSearchCriteria(), flags.getSourcePath(), flags
						.isFavorite());
	}

	private int createPlayList(String DeviceUUID, String parentContainer, int currenPlayPos, boolean isHistory,
			String firstPlayItemPath, boolean isSearch, String criteria, String sourcePath, boolean isFavortie)
	{
		Log.d(TAG, String.format(
				"createPlayList() Device:%s " + "ParentContainer:%s, scrollTo:%d, isFavorite:%s, isHistory:%s, "
						+ "firstPath:%s, isSearch:%s, criteria:%s, sourcePath:%s", DeviceUUID, parentContainer,
				currenPlayPos, isFavortie, isHistory, firstPlayItemPath, isSearch, criteria, sourcePath));

		DataManager DB = DataManager.instance();

		// Source priority is history, then search, then favorites, and otherwise the browsed
		// folder. Each is limited to audio items.
		if (isHistory)
		{
			mAudioCursor = DB.fetchHistoryPlayCursorForMediaType("object.item.audioItem");
		}
		else if (isSearch)
		{
			mAudioCursor = DB.fetchItemCursorFromSearchFoundForMedia(DeviceUUID, criteria, "object.item.audioItem",
					mFlags.getSortType());
		}
		else if (isFavortie)
		{
			mAudioCursor = DB.fetchFavoriteCursorForMediaType("object.item.audioItem");
		}
		else
		{
			mAudioCursor = DB.fetchItemCursorForMediaType(DeviceUUID, parentContainer, "object.item.audioItem",
					mFlags.getSortType());
		}

		ItemIndexHolder = new ItemColumnIndexHolder(mAudioCursor);

		// The re-adjust runs whenever the cursor is available and a first path is given, whatever
		// the source. It moves the position to the row with that URL.
		boolean should_reAdjust = true;
		should_reAdjust |= (isHistory);
		should_reAdjust |= (isSearch);
		should_reAdjust |= (isFavortie);

		should_reAdjust &= Util.isAvailable(mAudioCursor);
		should_reAdjust &= StringHelper.isAvailable(firstPlayItemPath);

		if (should_reAdjust)
		{
			currenPlayPos = DataManager.instance().moveCursorToPosByURL(mAudioCursor, firstPlayItemPath);
		}

		// Pending thumbnail downloads and image loads for the old list are dropped before the new
		// adapter takes over.
		getMediaDownloader().dropAllRequests();
		getMediaDownloader().cancelAllRunningTasks();
		getImageLoadManager().dropAllRequest();

		// Columns and view ids pair up by index. The click listeners read back views such as
		// item_url, item_mimetype and item_protocol.
		String[] from =
		{ "thumbnail_url", "title", "url", "media_type",
				"parent_container_id", "container_id", "protocol_name",
				"album", "artist" };

		int[] to =
		{ R.id.item_thumbnail_view, R.id.item_title, R.id.item_url, R.id.item_mimetype,
				R.id.item_parent_container_id, R.id.item_container_id, R.id.item_protocol, R.id.item_album,
				R.id.item_artist };

		ContentItemAdapter itemAdapter = new ContentItemAdapter(R.layout.content_item_list_audiolist, this,
				mAudioCursor, from, to, 0);
		itemAdapter.setMediaDownloader(getMediaDownloader());
		itemAdapter.setLoadManager(getImageLoadManager());
		itemAdapter.setVisitDevice(DeviceUUID);
		itemAdapter.setCallBack(this);
		itemAdapter.setPlayingItemUrl(firstPlayItemPath);

		// Clicks and scroll callbacks are detached while the adapter is swapped and attached again
		// afterwards, so onScroll's load-more check sees only the new list.
		mPlayList.setClickable(false);
		mPlayList.setOnScrollListener(null);
		mPlayList.setAdapter(null);

		mPlayList.setAdapter(itemAdapter);
		mPlayList.setOnItemClickListener(mOnPlayListItemClickListener);
		mPlayList.setOnItemLongClickListener(mContentLongClickListener);
		mPlayList.setSelection(currenPlayPos);
		mPlayList.setOnScrollListener(mOnListScrollListener);
		mPlayList.setClickable(true);

		((TextView)findViewById(R.id.play_list_caption)).setText(sourcePath);

		// Returns the position used for the list, which can differ from the argument after the
		// re-adjust.
		return currenPlayPos;
	}

	private void openAudio(String path, String title, String protocol, String thumbnailURL)
	{
		/*
		 * Start Audio Service
		 */
		Intent intent = new Intent(getApplicationContext(), AudioPlayService.class);
		intent.setAction(AudioPlayService.ACTION_FILTER);

		// The same intent is sent twice: first with command 0, then with command 10 and the
		// content extras added.
		intent.putExtra(AudioPlayService.INTENT_CMD, 0);
		startService(intent);

		/*
		 * Open Audio
		 */
		intent.putExtra(AudioPlayService.INTENT_CMD, 10);
		intent.putExtra(AudioPlayService.INTENT_CONTENT_PROTOCOL, protocol);
		intent.putExtra(AudioPlayService.INTENT_CONTENT_ITEM_URI, path);
		intent.putExtra(AudioPlayService.INTENT_CONTENT_TITLE, title);
		intent.putExtra(AudioPlayService.INTENT_CONTENT_THUMBNAIL, thumbnailURL);
		startService(intent);

		/*
		 * Record play history
		 */
		DataManager.instance().insertOrReplaceItemPlayHistory(path);
	}

	private void sendDeviceAudioCommand(int cmd)
	{
		appUtil.sendDeviceAudioCommand(this, cmd);
	}

	private void sendDeviceAudioCommand(int cmd, int seek, int volume)
	{
		appUtil.sendDeviceAudioCommand(this, cmd, seek, volume);
	}

	private boolean openAudioFromCursorAt(Cursor cursor, int position)
	{
		Log.d(TAG, "openAudioFromCursorAt() " + position);
		boolean success = false;
		// Accepts positions 0 to count - 1. For a 5-row cursor, 5 and -1 are rejected without
		// moving the cursor.
		if (!Util.isAvailable(cursor) || position < 0 || cursor.getCount() <= position)
		{
			Log.w(TAG, "Cursor is NULL, position is invalid, abort");
		}
		else
		{
			cursor.moveToPosition(position);
			success = openAudioFromCursor(cursor);
		}
		return success;
	}

	private boolean openAudioFromCursor(Cursor cursor)
	{
		boolean success = false;

		if (!Util.isAvailable(cursor))
		{
			Log.w(TAG, "openAudioFromCursor(), Cursor is NULL, abort");
		}
		else
		{
			// Reads the cursor's current row through ItemIndexHolder, so the holder must belong to
			// this cursor, as createPlayList ensures.
			mPlayingTitle = cursor.getString(ItemIndexHolder.title);
			String path = cursor.getString(ItemIndexHolder.url);
			String mime_type = cursor.getString(ItemIndexHolder.mediaType);
			String protocol = cursor.getString(ItemIndexHolder.protocolName);
			mPlayingThumbnail = cursor.getString(ItemIndexHolder.thumbnailUrl);
			mPlayingAlbum = cursor.getString(ItemIndexHolder.albumUrl);

			// Rows whose media type contains "container" are not played and return false. The
			// title, thumbnail and album fields are still updated from the row.
			if (!mime_type.contains("container"))
			{
				success = true;
			}

			if (success)
			{
				mPlayTitle.setText(mPlayingTitle);

				// The album value, when present, is passed in place of the thumbnail.
				openAudio(path, mPlayingTitle, protocol, mPlayingAlbum == null ? mPlayingThumbnail : mPlayingAlbum);

				// The path becomes the selected item only once playback has been requested.
				mFlags.setSelectedItemPath(path);
			}
		}
		return success;

	}

	/**
	 * Marks the playing row in the adapter and redraws the list. The adapter must be the
	 * ContentItemAdapter installed by createPlayList.
	 */
	private void updatePlayListPlayingItem(String itemUrl)
	{
		/*
		 * Update Play List
		 */
		((ContentItemAdapter)mPlayList.getAdapter()).setPlayingItemUrl(itemUrl);
		((ContentItemAdapter)mPlayList.getAdapter()).notifyDataSetChanged();
		mPlayList.invalidate();
	}

	private void updatePlayPanel(Boolean isPlaying, String title, String thumbnail, String itemUrl)
	{
		Log.v(TAG, String.format("updatePlayPanel(), playing %s, title %s, thumbnail %s, itemUrl %s", isPlaying, title,
				thumbnail, itemUrl));

		// The play/pause icon always follows isPlaying. The rest of the panel changes only when
		// playing, so a stop leaves the last title and icon on screen.
		ViewHelper.setViewImageResId(mPlayControl, isPlaying ? R.drawable.pause : R.drawable.play);

		if (isPlaying)
		{
			mPlayTitle.setText(title);

			mPlayIcon.setImageResource(R.drawable.music);

			// The icon is reset to the default music image and replaced only if the thumbnail is
			// already cached; nothing is downloaded here.
			Uri cacheUri = CacheManager.instance().getImageCachedUri(thumbnail);
			if (cacheUri != null)
			{
				appUtil.loadImageUriFromCache(mPlayIcon, cacheUri, null);
			}

			/*
			 * Check Favorite
			 */
			boolean isFavorite = false;
			ContentValues[] item = DataManager.instance().queryFavoriteItemByUrl(itemUrl);
			isFavorite |= (item != null);
			ViewHelper.setViewImageResId(mFavoritePlayIcon, isFavorite ? R.drawable.favorite_on : R.drawable.favorite_off);
			// The tag feeds mFavoriteClickListener, which toggles the favorite for this URL.
			mFavoritePlayIcon.setTag(itemUrl);

			mFavoritePlayIcon.setOnClickListener(mUIControlClickListener);
		}
	}

	private void handleItemUpdate(int message, Bundle dataBundle)
	{
		String updatedRequestID = dataBundle.getString("RequestID");
		String latestRequestID = UpnpHelper.getLatestRequestID();

		// Replies whose request id differs from the latest one are dropped but still clear
		// mItemLoading, so scrolling can request again.
		if (!latestRequestID.equalsIgnoreCase(updatedRequestID))
		{
			mItemLoading = false;
			Log.d(TAG, updatedRequestID + " request has expired, skip");
			return;
		}

		/*
		 * Update Item UI
		 */
		int recordRetrieved = dataBundle.getInt("RecordsRetrieved", 0);

		boolean reachEnd = false;
		// No new records marks the end. Otherwise a short page does: message 13 compares against
		// BROWSE_AMOUNT, and other messages against SEARCH_AMOUNT.
		reachEnd = (recordRetrieved <= 0);
		mFlags.setItemReachEnd(reachEnd);

		if (recordRetrieved > 0)
		{
			boolean findFinished = false;
			if (13 == message)
			{
				findFinished = recordRetrieved < Define.BROWSE_AMOUNT;
			}
			else
			{
				findFinished = recordRetrieved < Define.SEARCH_AMOUNT;
			}
			mFlags.setItemReachEnd(findFinished);

			// The list is rebuilt from the database at the current position, so the loaded rows
			// appear.
			createPlayList(mFlags, mFlags.getCurrentPlayPos());

			appUtil.toastMessageShort(getApplicationContext(),
					getApplicationContext().getResources().getString(R.string.message_more_item_loaded));
		}

		mItemLoading = false;

		Log.v(TAG, "Browsing/Searching Item updated");
	}

	@Override
	public void doJob(int jobId)
	{
		Log.v(TAG, "doJob " + jobId);
		// For JOB_DEVICE_AV_POSITION, sends command 14; other job ids are ignored.
		switch (jobId)
		{
		case JOB_DEVICE_AV_POSITION:
		{
			sendDeviceAudioCommand(14);
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void setBitmap(ImageView imgV, Bitmap bmp, int pos, int layoutId)
	{
		Log.v(TAG, pos + " pos to set layout_id " + layoutId);

		int firstPosition = 0;
		int lastPosition = 0;

		switch (layoutId)
		{
		case R.layout.content_item_list_audiolist:
			firstPosition = mPlayList.getFirstVisiblePosition();
			lastPosition = mPlayList.getLastVisiblePosition();
			break;
		default:
			break;
		}

		// Only images for rows still on screen are set. With rows 10 to 17 visible, pos 9 is
		// skipped. For other layouts both bounds stay 0, so only pos 0 passes.
		if (firstPosition <= pos && pos <= lastPosition)
		{
			Log.d(TAG, "ImageView on screen, Set");
			imgV.setImageBitmap(bmp);
		}
	}

	private BroadcastReceiver MessageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Intents without a RequestID extra are ignored.
			if (intent == null || !intent.hasExtra("RequestID"))
			{
				Log.w(TAG, "MessageReceiver intent invalid, skip");
				return;
			}

			Bundle dataBundle = intent.getExtras();

			String requestID = dataBundle.getString("RequestID");
			int message = dataBundle.getInt("Message");

			Log.v(TAG, "MessageReceiver.message " + message);

			switch (message)
			{
			case 0:
			{
				int layout_id = dataBundle.getInt("RequestContentType");
				// For message 0, the request id is parsed as the image's row position, so it must
				// be numeric.
				int imgPos = Integer.parseInt(requestID);
				String uuid = dataBundle.getString("ItemUUID");

				switch (layout_id)
				{
				case R.layout.content_item_list_audiolist:
					ViewHelper.loadAdapterViewVisibleImage(mPlayList, uuid, R.id.item_thumbnail_view, imgPos, TAG);
					break;
				default:
					break;
				}
			}
				break;
			// Messages 13 and 14 go to handleItemUpdate, which uses the number to pick the page
			// size.
			case 13:
			case 14:
				handleItemUpdate(message, dataBundle);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Created in setController around mAudioObserver, registered in onStart and unregistered in
	 * onStop.
	 */
	private DeviceAudioMessageReceiver mAudioMessageReceiver;
}
