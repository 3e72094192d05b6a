/*
 * Runs an audio player screen that drives playback elsewhere by sending numbered commands through
 * sendDeviceAudioCommand, and learns results through a receiver that forwards to the
 * mAudioObserver callbacks. Intent data, including audio shared through EXTRA_STREAM, fills
 * mPlayFileList and the shared mFlags state, which the list, buttons and seek bars then read. User
 * actions become commands, and observer callbacks write the reported title, item, position and
 * play state back into mFlags and the widgets. A DelayTask re-sends command 14 under the
 * position-update job and is rescheduled after each play report and each playing position report.
 * The receiver lives from onStart to onStop, and the task lives from setupController to onDestroy.
 */
package mk.app.service.media.play;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import mk.app.service.R;
import mk.app.service.pic.DelayTask;
import mk.app.service.util.SysUtil;
import mk.app.service.util.Util;
import mk.app.service.util.ViewHelper;

public class SimpleAudioPlayerActivity extends BaseAudioPlayerActivity {

    private final String TAG = SimpleAudioPlayerActivity.class.getSimpleName();

    /**
     * Job id given to the DelayTask in setupController and matched in doJob; any other id reaching
     * doJob does nothing.
     */
    private final int JOB_AV_POSITION_UPDATE = 14351;
    /**
     * Read from the intent's "extra_restore_player" extra; when true, postCreateAction skips
     * opening an item unless audio came in through EXTRA_STREAM.
     */
    private boolean isRestoredPlay = false;
    private boolean isFromExtraStream = false;
    /**
     * Kept from the last onAVInfo so onResume can redraw the panel without waiting for a new
     * report.
     */
    private String mPlayingThumbnail;

    private DelayTask mAVPositionUpdater;
    private SimpleAudioPlayerViewHolder mViewHolder;
    private DeviceAudioMessageReceiver mDeviceAudioMessageReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: setupController builds the receiver and task, initData fills mFlags
        // and mPlayFileList, setupViews reads them, and postCreateAction opens the chosen position
        // last.
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.simple_audio_player);

        setupController();
        initData(getIntent());
        setupViews();
        postCreateAction();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "New Intent " + intent.toString());
        if (intent != null && intent.getExtras() != null) {
            // Commands 11 and 0 go out before the new intent is read, so they act on the session
            // as it was before the intent.
            sendDeviceAudioCommand(11);
            sendDeviceAudioCommand(0);
            // Repeats the list refresh from setupViews against the existing view holder, because
            // the activity and its views are reused here rather than recreated.
            initData(intent);
            mViewHolder.PlayListCaption.setText(mFlags.getPlaySourceRoot());
            ViewHelper.setViewImageResId(mViewHolder.PlayModeView,
                    mAudioPlayManager.getPlayModeIcon(mFlags.getPlayMode()));
            updatePlayList(mPlayFileList, mFlags.getPlayPosition(), mFlags.getPlayItemPath());
            postCreateAction();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");

        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        // Paired with unregisterReceiver in onStop; registering again on each start without that
        // pairing would leak the receiver.
        Util.registerPrivateReceiver(this, mDeviceAudioMessageReceiver, f);

        sendDeviceAudioCommand(19);
        // Command 14 is also the one the position job sends, so the display is refreshed as soon
        // as the screen becomes visible.
        sendDeviceAudioCommand(14);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        // The panel is redrawn from stored state only when mFlags says the audio is playing;
        // otherwise the widgets keep whatever they showed.
        if (mFlags.isDeviceAudioPlaying()) {
            updatePlayPanel(true, mFlags.getPlayTitle(), mPlayingThumbnail, mFlags.getPlayItemPath());
            updatePlayListPlayingItem(mFlags.getPlayItemPath());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop()");

        unregisterReceiver(mDeviceAudioMessageReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the task started in setupController so doJob is not called after the activity is
        // gone.
        mAVPositionUpdater.terminate();
    }

    @Override
    public void setupController() {
        super.setupController();

        // The receiver is given mAudioObserver, so every device message reaches the callbacks
        // defined near the end of this class.
        mDeviceAudioMessageReceiver = new DeviceAudioMessageReceiver(mAudioObserver);
        mAVPositionUpdater = new DelayTask(this, 1200);
        mAVPositionUpdater.setTaskName("Device AV Position", JOB_AV_POSITION_UPDATE);
        mAVPositionUpdater.start();
    }

    @Override
    protected void initData(Intent intent) {
        // When the intent has no extras, isRestoredPlay keeps its previous value, which matters on
        // onNewIntent.
        super.initData(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            isRestoredPlay = extras.getBoolean("extra_restore_player", false);
        }
    }

    public void setupViews() {
        mViewHolder = new SimpleAudioPlayerViewHolder(findViewById(android.R.id.content));
        mViewHolder.setupClickListeners();

        // setup play list
        mViewHolder.PlayListCaption.setText(mFlags.getPlaySourceRoot());
        ViewHelper.setViewImageResId(mViewHolder.PlayModeView,
                mAudioPlayManager.getPlayModeIcon(mFlags.getPlayMode()));

        updatePlayList(mPlayFileList, mFlags.getPlayPosition(), mFlags.getPlayItemPath());
    }

    @Override
    protected void handleSendAudio(Intent intent) {
        // A single shared URI becomes a one-item list starting at position 0 with play mode 0; a
        // null URI leaves all state unchanged.
        Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null) {
            String path = uri.getPath();
            ArrayList<String> urlList = new ArrayList<String>();
            urlList.add(path);
            Log.d(TAG, "Send uri:" + path);
            mPlayFileList = urlList.toArray(new String[0]);
            mFlags.setPlayPosition(0);
            mFlags.setPlayItemPath(path);
            // The source root shown in the caption comes from the URI's user-info part, which can
            // be null for plain file URIs.
            mFlags.setPlaySourceRoot(uri.getUserInfo());
            mFlags.setPlayMode(0);
            isFromExtraStream = true;
        }
    }

    @Override
    protected void handleSendMultipleAudios(Intent intent) {
        ArrayList<Uri> uriArrayList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        ArrayList<String> pathList = new ArrayList<String>();
        // A null or empty list of shared URIs changes nothing; otherwise the first URI becomes the
        // starting item.
        if (uriArrayList != null && uriArrayList.size() > 0) {
            for (int i = 0; i < uriArrayList.size(); i++) {
                String path = uriArrayList.get(i).getPath();
                pathList.add(path);
                Log.d(TAG, i + " -> Send-Multiple path:" + path);
            }
            mPlayFileList = pathList.toArray(new String[0]);
            mFlags.setPlayPosition(0);
            mFlags.setPlayItemPath(mPlayFileList[0]);
            mFlags.setPlaySourceRoot(uriArrayList.get(0).getUserInfo());
            mFlags.setPlayMode(0);
            isFromExtraStream = true;
        }
    }

    @Override
    protected void postCreateAction() {
        // Example: restore true with no shared stream opens nothing, so the screen keeps the
        // session it restores; restore false, or any shared stream, opens mFlags' position.
        if (!isRestoredPlay || isFromExtraStream) {
            openAudioInFileList(mFlags.getPlayPosition());
        }
    }

    @Override
    protected void updatePlayList(String[] playFileList, int startPos, String startFile) {
        // A null list leaves the current adapter in place.
        if (playFileList != null) {
            Log.d(TAG, "updatePlayList() playFileList:" + playFileList.length + ", startPos:" + startPos + ", startFile:" + startFile);

            ArrayList<String> playFileArrayList = new ArrayList<String>();
            for (String filePath : playFileList) {
                playFileArrayList.add(filePath);
            }

            ContentItemAdapter<String> itemAdapter = new ContentItemAdapter<String>(this, R.layout.content_item_list_audiolist, playFileArrayList);
            itemAdapter.setMediaDisplayHelper(getMediaDisplayHelper());
            itemAdapter.setPlayingItemUrl(startFile);

            // The list is made unclickable and its scroll listener is cleared while the adapter is
            // swapped, then made clickable again once the new adapter, click listener and
            // selection are set.
            mViewHolder.PlayList.setClickable(false);
            mViewHolder.PlayList.setOnScrollListener(null);
            mViewHolder.PlayList.setAdapter(itemAdapter);
            mViewHolder.PlayList.setOnItemClickListener(mOnPlayListItemClickListener);
            mViewHolder.PlayList.setSelection(startPos);
            mViewHolder.PlayList.setClickable(true);

            // The title is cleared on every list change and is filled again only by
            // updatePlayPanel when a playing state is reported.
            mViewHolder.PlayTitle.setText("");
        }
    }

    /**
     * Left empty, so this screen draws no bitmaps through this callback.
     */
    @Override
    public void setBitmap(ImageView imgV, Bitmap bmp, int pos, int layout_id) {
    }

    private void playNext(AudioPlayManager.Direction direction) {
        Log.d(TAG, "playNext() " + direction);
        int total = mPlayFileList.length;
        // The base class picks the next index from the play mode, current index, list size and
        // direction.
        int nextPlayPos = getNextPlayPosition(mFlags.getPlayMode(), mFlags.getPlayPosition(), total, direction);
        Log.d(TAG, "nextPlayPos:" + nextPlayPos);
        boolean isSentOpen = openAudioInFileList(nextPlayPos);
        Log.d(TAG, "isSentOpen:" + isSentOpen);
        // Position, selection, progress reset and buffering spinner change only when the open
        // request was actually sent, so a failed open keeps the old position.
        if (isSentOpen) {
            mFlags.setPlayPosition(nextPlayPos);
            mViewHolder.PlayList.setSelection(mFlags.getPlayPosition());
            ViewHelper.setViewVisibility(mViewHolder.PlayBufferingProgress, View.VISIBLE);
            mViewHolder.SeekBar.setProgress(0);
        }
    }

    /**
     * Needs a ContentItemAdapter already installed by updatePlayList; the cast fails if the list
     * has any other adapter or none.
     */
    private void updatePlayListPlayingItem(String itemUrl) {
        ((ContentItemAdapter<?>) mViewHolder.PlayList.getAdapter()).setPlayingItemUrl(itemUrl);
        ((ContentItemAdapter<?>) mViewHolder.PlayList.getAdapter()).notifyDataSetChanged();
        mViewHolder.PlayList.invalidate();
    }

    /**
     * The pause or play icon follows isPlaying, but the title changes only when playing, so a
     * paused panel keeps its last title.
     */
    private void updatePlayPanel(Boolean isPlaying, String playTitle, String thumbnail, String itemUrl) {
        Log.v(TAG, String.format("updatePlayPanel(), playing %s, title %s, thumbnail %s, itemUrl %s", isPlaying, playTitle, thumbnail, itemUrl));
        ViewHelper.setViewImageResId(mViewHolder.PlayControl, isPlaying ? R.drawable.pause : R.drawable.play);
        if (isPlaying) {
            mViewHolder.PlayTitle.setText(playTitle);
        }
    }

    /**
     * Linear scan that returns the first exact match, or -1 when the reported item is not in the
     * current list.
     */
    private int getItemPositionInList(String itemUri) {
        int len = mPlayFileList.length;
        for (int i = 0; i < len; i++) {
            if (mPlayFileList[i].equals(itemUri)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void doJob(int jobId) {
        Log.v(TAG, "doJob " + jobId);
        switch (jobId) {
        case JOB_AV_POSITION_UPDATE:
            sendDeviceAudioCommand(14);
            break;
        }
    }

    private final int MAX_DEVICE_AV_VOLUME = 20;
    private View.OnClickListener mPlayModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The mode cycles through the icon table, so with three icons mode 2 becomes 0;
            // PLAY_MODE_TEXT is indexed by the same value for the toast.
            int newMode = (mFlags.getPlayMode() + 1) % AudioPlayManager.PLAY_MODE_ICON.length;
            mFlags.setPlayMode(newMode);
            ViewHelper.setViewImageResId(mViewHolder.PlayModeView, mAudioPlayManager.getPlayModeIcon(newMode));
            SysUtil.toastMessageShort(SimpleAudioPlayerActivity.this, getResources().getString(AudioPlayManager.PLAY_MODE_TEXT[newMode]));
        }
    };

    private View.OnClickListener mVolumeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendDeviceAudioCommand(15); // get device volume
            // The popup is stored in the view holder so onAVVolumeUpdate can move its bar once the
            // device answers command 15.
            mViewHolder.VolumeSeekBarWindow = Util.createSeekBarWindow(SimpleAudioPlayerActivity.this, v, mVolumeSeekBarListener, MAX_DEVICE_AV_VOLUME);
        }
    };

    private View.OnClickListener mControlPlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag and icon flip at once, before any device report; later callbacks such as
            // onAVStop or a position report correct the flag if the device disagrees.
            boolean newPlayStatus = !mFlags.isDeviceAudioPlaying();
            mFlags.setDeviceAudioPlaying(newPlayStatus);

            // Command 13 is sent when the new state is playing and 12 when it is not.
            sendDeviceAudioCommand(mFlags.isDeviceAudioPlaying() ? 13 : 12);
            ViewHelper.setViewImageResId(mViewHolder.PlayControl, newPlayStatus ? R.drawable.pause : R.drawable.play);
            ViewHelper.setViewVisibility(mViewHolder.PlayBufferingProgress, newPlayStatus ? View.VISIBLE : View.INVISIBLE);
        }
    };

    private View.OnClickListener mPlayPreviousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            playNext(AudioPlayManager.Direction.Backward);
        }
    };

    private View.OnClickListener mPlayNextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            playNext(AudioPlayManager.Direction.Forward);
        }
    };

    private View.OnTouchListener mOnSeekBarTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ProgressBar seekBar = (ProgressBar) v;
            float barLen = seekBar.getWidth();
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Maps the touch x to progress: on a 400-pixel bar with max 180000, x 100 gives
                // 45000; values outside the bar are clamped by setProgress.
                int current = (int) (event.getX() / barLen * seekBar.getMax());
                seekBar.setProgress(current);
                break;
            case MotionEvent.ACTION_UP:
                // The bar's max is set to the reported duration in onAVPositionUpdate, so progress
                // is sent as a time in the same unit.
                int timeMillisecond = seekBar.getProgress();
                sendDeviceAudioCommand(16, timeMillisecond, -1);
                break;
            default:
                // Other actions are not consumed, while down, move and up are, so the bar's own
                // handling never sees them.
                return false;
            }
            return true;
        }
    };

    private SeekBar.OnSeekBarChangeListener mVolumeSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Volume is sent on each user-made change and once more when tracking stops; -1
                // fills the unused time argument.
                sendDeviceAudioCommand(18, -1, seekBar.getProgress());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            sendDeviceAudioCommand(18, -1, seekBar.getProgress());
        }
    };

    private AdapterView.OnItemClickListener mOnPlayListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parentView, View v, int pos, long id) {
            // The listener sends an open request and records the new position when it was sent,
            // as playNext does.
            Log.d(TAG, "item click " + pos);
            boolean isSentOpen = openAudioInFileList(pos);
            if (isSentOpen) {
                mFlags.setPlayPosition(pos);
                mViewHolder.SeekBar.setProgress(0);
                mViewHolder.PlayBufferingProgress.setVisibility(View.VISIBLE);
            }
        }
    };

    private IDeviceAudioObserver mAudioObserver = new IDeviceAudioObserver() {

        @Override
        public void onPreAction() {
            // Any device action hides the buffering spinner shown by play, next, previous and
            // list-click actions.
            ViewHelper.setViewVisibility(mViewHolder.PlayBufferingProgress, View.INVISIBLE);
        }

        @Override
        public void onPostAction() {
        }

        @Override
        public void onAVInfo(String title, String thumbnailUrl, String itemUri) {
            Log.d(TAG, "onAVInfo() title: " + title + ", itemUri:" + itemUri);

            mFlags.setPlayTitle(title);
            mPlayingThumbnail = thumbnailUrl;
            updatePlayPanel(mFlags.isDeviceAudioPlaying(), title, thumbnailUrl, itemUri);
            mFlags.setPlayItemPath(itemUri);
            updatePlayListPlayingItem(itemUri);

            // The shared position follows whatever item the device reports; an item not in the
            // list stores -1.
            int pos = getItemPositionInList(itemUri);
            mFlags.setPlayPosition(pos);
            mViewHolder.PlayList.setSelection(pos);
            Log.d(TAG, "Sync play position to " + pos);
        }

        @Override
        public void onAVVolumeUpdate(int volume) {
            // The bar is moved only while the volume popup is on screen; otherwise the reported
            // volume is just logged.
            if (mViewHolder.VolumeSeekBarWindow != null && mViewHolder.VolumeSeekBarWindow.isShowing()) {
                ((SeekBar) mViewHolder.VolumeSeekBarWindow.getContentView()).setProgress(volume);
            }
            Log.d(TAG, "device volume " + volume);
        }

        @Override
        public void onAVStop() {
            mFlags.setDeviceAudioPlaying(false);
        }

        @Override
        public void onAVPlay(String title, String thumbnailUrl, String itemUri) {
            mFlags.setDeviceAudioPlaying(true);
            updatePlayPanel(true, title, thumbnailUrl, itemUri);
            updatePlayListPlayingItem(itemUri);
            // Schedules the next position job; together with the call in onAVPositionUpdate this
            // keeps the job repeating while playback goes on.
            mAVPositionUpdater.executeLatter();
        }

        @Override
        public void onAVPositionUpdate(String title, String thumbnailUrl, String itemUri, int position, int duration, boolean isPlaying) {
            // Reports with isPlaying false change nothing and do not reschedule the job, so the
            // repeating job stops until onAVPlay or a playing report arrives.
            if (isPlaying) {
                mViewHolder.SeekBar.setMax(duration);
                mViewHolder.SeekBar.setProgress(position);
                // Times arrive in milliseconds and are shown as seconds, so 125000 is formatted
                // from 125.
                mViewHolder.PlayCurrentTime.setText(Util.getTimeInString(position / 1000));
                mViewHolder.PlayDuration.setText(Util.getTimeInString(duration / 1000));
                // Marks the audio as playing if playback had stopped locally while the device kept
                // going.
                if (!mFlags.isDeviceAudioPlaying()) {
                    mFlags.setDeviceAudioPlaying(true);
                    updatePlayPanel(true, title, thumbnailUrl, itemUri);
                }
                mAVPositionUpdater.executeLatter();
            }
            Log.v(TAG, "device av position " + position + ", duration " + duration + ", playing:" + isPlaying);
        }

        @Override
        public void onAVComplete() {
            mFlags.setDeviceAudioPlaying(false);
            // Completion goes through the next button's click, so the same playNext path and play
            // mode apply as for a user tap.
            mViewHolder.playNextButton.performClick();
        }

        @Override
        public void onAVError(int errorCode) {
            switch (errorCode) {
            // Codes 1 and 100 also send command 11; every other code only shows the open failure
            // message.
            case 1:
            case 100:
                sendDeviceAudioCommand(11);
                SysUtil.toastMessageShort(SimpleAudioPlayerActivity.this, "Unknown error");
                break;
            default:
                SysUtil.toastMessageShort(SimpleAudioPlayerActivity.this, "Open Fail");
            }
        }

        @Override
        public void onAVBuffering() {
            Log.v(TAG, "MSG_DEVICE_AV_BUFFERING ...");
        }

        @Override
        public void onAVPause() {
        }
    };

    /**
     * Looks up the widgets once under the content root; the listener fields it uses are instance
     * fields set before onCreate runs, so they are already assigned.
     */
    private class SimpleAudioPlayerViewHolder {
        @SuppressWarnings("unused")
        private View mRootView;

        View playPreviousButton;
        View playControlButton;
        View playNextButton;
        View volumeControlButton;
        View playModeButton;

        TextView PlayListCaption;
        TextView PlayTitle;
        TextView PlayCurrentTime;
        TextView PlayDuration;

        ImageView PlayModeView;
        ImageView PlayIcon;
        ImageView PlayControl;
        ImageView FavoritePlayIcon;

        ProgressBar SeekBar;
        ProgressBar PlayBufferingProgress;

        ListView PlayList;
        /**
         * Set only when the volume button is clicked; stays null until then.
         */
        PopupWindow VolumeSeekBarWindow;
        Dialog DetailDialog;

        public SimpleAudioPlayerViewHolder(View root) {
            mRootView = root;

            PlayListCaption = (TextView) root.findViewById(R.id.play_list_caption);
            PlayList = (ListView) root.findViewById(R.id.play_list);
            SeekBar = (ProgressBar) root.findViewById(R.id.play_seek_bar);
            // The seek bar gets its touch listener here, while the buttons get theirs only when
            // setupClickListeners is called.
            SeekBar.setOnTouchListener(mOnSeekBarTouchListener);
            SeekBar.setProgress(0);

            playPreviousButton = root.findViewById(R.id.control_prev_container);
            playControlButton = root.findViewById(R.id.control_play_container);
            playNextButton = root.findViewById(R.id.control_next_container);
            volumeControlButton = root.findViewById(R.id.control_volume_container);
            playModeButton = root.findViewById(R.id.PlayModeContainer);

            PlayModeView = (ImageView) root.findViewById(R.id.PlayMode);
            PlayBufferingProgress = (ProgressBar) root.findViewById(R.id.play_buffering);

            PlayTitle = (TextView) root.findViewById(R.id.play_title);
            PlayCurrentTime = (TextView) root.findViewById(R.id.play_current_time);
            PlayDuration = (TextView) root.findViewById(R.id.play_total_time);
            PlayIcon = (ImageView) root.findViewById(R.id.play_icon);
            PlayControl = (ImageView) root.findViewById(R.id.control_play);
            FavoritePlayIcon = (ImageView) root.findViewById(R.id.play_favorite_button);
        }

        /**
         * Called once by setupViews after construction; the buttons do nothing until it runs.
         */
        public void setupClickListeners() {
            playPreviousButton.setOnClickListener(mPlayPreviousClickListener);
            playControlButton.setOnClickListener(mControlPlayClickListener);
            playNextButton.setOnClickListener(mPlayNextClickListener);
            volumeControlButton.setOnClickListener(mVolumeButtonClickListener);
            playModeButton.setOnClickListener(mPlayModeClickListener);
        }
    }
}
