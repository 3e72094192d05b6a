/*
 * Keeps the state of an audio player activity in a started, unbound Service. Start intents that
 * carry a file list set the play list, position, mode and play notification, and intents that
 * carry a command either stop the service or relaunch the activity with the stored state. A
 * receiver for ACTION_VIEW broadcasts is registered in onCreate with this service as its
 * IDeviceAudioObserver and is unregistered in onDestroy. The observer callbacks update the shared
 * ControlFlag and refresh or cancel the notification, and on completion they advance the position
 * through AudioPlayManager and open the next file. onCreate must run before anything else, because
 * it builds mFlags and mAudioPlayManager.
 */
package mk.app.service.media.play;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.File;

import mk.app.service.R;
import mk.app.service.util.Util;

/**
 * This Service is used as a agent to provide a interface for
 * SimpleAudioPlayerActivity: it keeps the play list and the play notification,
 * and re-launches SimpleAudioPlayerActivity on request.
 */
public class SimpleAudioPlayerAgentService extends Service implements
        IDeviceAudioObserver {
    private final String TAG = SimpleAudioPlayerAgentService.class
            .getSimpleName();
    public final static String ACTION_FILTER = "mk.app.service.media.play.SimpleAudioPlayerAgentService";

    public final static int CMD_TERMINATE = 2009; // to terminate this service
    public final static int CMD_RESTORE_PLAYER = 1001; // to re-launch
                                                       // SimpleAudioPlayerActivity
    // extra key carrying CMD_RESTORE_PLAYER or CMD_TERMINATE
    public final static String EXTRA_COMMAND = "extra_command";

    // Use by notification to mark running audio play status
    public final static int AUDIO_PLAY_NOTIFICATION_ID = 39025;

    /**
     * Shared play state: position, item path, source root (the caption), mode, title and the
     * device-playing flag. onStartCommand and the observer callbacks write it, and the
     * notification and the restore launch read it.
     */
    private ControlFlag mFlags; // store play status
    private AudioPlayManager mAudioPlayManager; // simplify Audio operation
    private DeviceAudioMessageReceiver mDeviceAudioMessageReceiver;
    /**
     * Set only by CMD_TERMINATE and never cleared here, so once it is true every later start with
     * an intent only calls stopSelf again.
     */
    private boolean mIsTerminating = false;

    private String[] PlayFileList; // store audio-list to restore play list when
                                   // use CMD_RESTORE_PLAYER command
    private Intent mInitIntent; // store initial intent to restore player
                                // later use

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate()");
        mFlags = new ControlFlag();
        mAudioPlayManager = new AudioPlayManager(this.getApplicationContext());

        // The receiver is handed this service as its IDeviceAudioObserver.
        mDeviceAudioMessageReceiver = new DeviceAudioMessageReceiver(this);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_VIEW);

        // Matches ACTION_VIEW only. This registration must be undone by unregisterReceiver in
        // onDestroy.
        Util.registerPrivateReceiver(this, mDeviceAudioMessageReceiver, intentFilter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable, so it is driven only through start intents.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy()");

        // Undoes the registration from onCreate and removes the notification so it does not
        // outlive the service.
        this.unregisterReceiver(mDeviceAudioMessageReceiver);
        cancelNotification();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand() startId " + startId + ", intent:" + intent);
        if (intent == null) {
            Log.w(TAG, "Intent Null, ignore");
            return START_NOT_STICKY;
        }

        // After CMD_TERMINATE, a start that arrives before onDestroy is refused instead of
        // rebuilding state.
        if (mIsTerminating) {
            Log.w(TAG, "Terminating");
            stopSelf();
            return START_NOT_STICKY;
        }

        final Bundle extras = intent.getExtras();
        if (extras.containsKey("extra_audio_file_list")) {
            // This list is what playNext and CMD_RESTORE_PLAYER read from. Until an intent with
            // "extra_audio_file_list" arrives it stays null, so a restore sends a null list and a
            // completion plays nothing.
            PlayFileList = extras.getStringArray("extra_audio_file_list");

            // Bundle.getInt returns 0 for a missing key and getString returns null. The start file
            // goes into new File below, which needs a non-null path.
            int startPos = extras
                    .getInt("extra_play_start_position");
            String startFile = extras
                    .getString("extra_play_start_file");
            String caption = extras
                    .getString("extra_play_caption");
            int playMode = extras
                    .getInt("extra_play_mode");

            mFlags.setPlayPosition(startPos);
            mFlags.setPlayItemPath(startFile);
            mFlags.setPlaySourceRoot(caption);
            mFlags.setPlayMode(playMode);
            File f = new File(startFile);
            // The title is set only for an existing file; otherwise the previous title (null on
            // the first start) stays and the notification shows it.
            if (f.exists())
                mFlags.setPlayTitle(f.getName());

            // A copy of the start intent is kept so that CMD_RESTORE_PLAYER can fill in its data
            // later.
            mInitIntent = new Intent(intent);
            // create notification
            createNotification();

            Log.d(TAG, "PlayFileList:" + PlayFileList.length
                    + ", Flag.Content:" + mFlags.getFlagContent());
        }

        // This is not an else branch: one intent can carry both a list and a command, and the list
        // is stored first so the command acts on it.
        if (extras.containsKey(this.EXTRA_COMMAND)) {
            int command = extras.getInt(this.EXTRA_COMMAND);
            switch (command) {
            case CMD_TERMINATE:
                Log.i(TAG, "Command Terminate");
                // The flag is set before stopSelf so that starts queued before onDestroy are
                // turned away.
                mIsTerminating = true;
                this.stopSelf();
                break;
            case CMD_RESTORE_PLAYER:
                Log.i(TAG, "Command Restore Player");

                Intent restoreLaunch = new Intent(this,
                        SimpleAudioPlayerActivity.class);
                // NEW_TASK is needed to start an activity from a Service context, and CLEAR_TOP
                // reuses an existing instance of the player by clearing the activities above it.
                restoreLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (mInitIntent != null) {
                    // fillIn merges the stored intent into the launch intent, and FILL_IN_DATA
                    // lets its data and type replace those of the launch intent. The putExtra
                    // calls come afterwards so that the current list, position, file and caption
                    // overwrite any merged values.
                    restoreLaunch.fillIn(mInitIntent,
                            Intent.FILL_IN_DATA);
                } else
                    Log.w(TAG,
                            "Initial Intent wasn't there, Not able to fillIn old initial Intent from Player");

                // Before any list has arrived, this puts a null array into the launch intent.
                restoreLaunch
                        .putExtra(
                                "extra_audio_file_list",
                                PlayFileList);
                // The position comes from mFlags, so it includes any advances made by playNext
                // since the start.
                restoreLaunch
                        .putExtra(
                                "extra_play_start_position",
                                mFlags.getPlayPosition());
                restoreLaunch.putExtra(
                        "extra_play_start_file",
                        mFlags.getPlayItemPath());
                restoreLaunch.putExtra(
                        "extra_play_caption",
                        mFlags.getPlaySourceRoot());
                restoreLaunch.putExtra(
                        "extra_restore_player", true);
                Log.i(TAG, "restoreLaunch " + restoreLaunch.toString());

                // If the launch fails, the error is only logged and the service keeps running.
                try {
                    startActivity(restoreLaunch);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.w(TAG,
                            "Can Not launch audio player Notification intent");
                }
                break;
            default:
                break;
            }
        }

        return START_NOT_STICKY;
    }

    /**
     * Builds the custom notification view from the current title and source root. It runs on each
     * start with a list and on each onAVPlay, and always uses AUDIO_PLAY_NOTIFICATION_ID, the same
     * ID cancelNotification removes.
     */
    private void createNotification() {
        // tapping the notification sends CMD_RESTORE_PLAYER back to this service
        Intent launcherRunning = new Intent(this,
                SimpleAudioPlayerAgentService.class);
        launcherRunning.putExtra(EXTRA_COMMAND, CMD_RESTORE_PLAYER);
        String contentTitle = mFlags.getPlayTitle();
        String contentText = mFlags.getPlaySourceRoot();
        int icon = R.drawable.audio_default;
        RemoteViews rView = new RemoteViews(getPackageName(),
                R.layout.audio_play_notification);
        // The title can be null here when the start file did not exist.
        rView.setTextViewText(R.id.play_title, contentTitle);
        rView.setTextViewText(R.id.play_subtitle, contentText);
        rView.setImageViewResource(R.id.play_icon, icon);

        Util.createPlayPanelNotification(getApplicationContext(), "",
                R.drawable.audio_default, rView, launcherRunning,
                AUDIO_PLAY_NOTIFICATION_ID, true);

    }

    private void cancelNotification() {
        Util.cancelPlayPanelNotification(this, AUDIO_PLAY_NOTIFICATION_ID);
    }

    // =====================================//
    // IDeviceAudioObserver implementation //
    @Override
    public void onPreAction() {
    }

    @Override
    public void onPostAction() {
    }

    @Override
    public void onAVPositionUpdate(String title, String thumbnailUrl,
            String itemUri, int curr_pos, int duration, boolean isPlaying) {
    }

    /**
     * Marks the device as playing, takes the reported title and URI into mFlags, and then rebuilds
     * the notification so it shows them.
     */
    @Override
    public void onAVPlay(final String title, String thumbnailUrl,
            final String itemUri) {
        Log.i(TAG, "onAVPlay() " + title + ", thumbnailUrl:" + thumbnailUrl
                + ", itemUri:" + itemUri);

        mFlags.setDeviceAudioPlaying(true);
        mFlags.setPlayTitle(title);
        mFlags.setPlayItemPath(itemUri);

        createNotification();
    }

    /**
     * Pause only clears the playing flag and leaves the notification up.
     */
    @Override
    public void onAVPause() {
        mFlags.setDeviceAudioPlaying(false);
    }

    /**
     * Stop clears the flag and removes the notification.
     */
    @Override
    public void onAVStop() {
        mFlags.setDeviceAudioPlaying(false);
        cancelNotification();
    }

    /**
     * Completion removes the notification first and then moves on to the next list entry.
     */
    @Override
    public void onAVComplete() {
        mFlags.setDeviceAudioPlaying(false);
        cancelNotification();
        this.playNext();
    }

    @Override
    public void onAVVolumeUpdate(final int current_size) {
    }

    /**
     * Updates the title and path without rebuilding the notification, so the visible text changes
     * only at the next createNotification.
     */
    @Override
    public void onAVInfo(String title, String thumbnailUrl, String itemUri) {
        Log.i(TAG, "onAVInfo() " + title + ", thumbnailUrl:" + thumbnailUrl
                + ", itemUri:" + itemUri);

        mFlags.setPlayTitle(title);
        mFlags.setPlayItemPath(itemUri);
    }

    @Override
    public void onAVBuffering() {
    }

    @Override
    public void onAVError(int errorCode) {
    }

    // ==========================================================//
    private void playNext() {
        // Without a stored list nothing happens and the position stays unchanged.
        if (PlayFileList == null) {
            Log.w(TAG, "No play list, nothing to play next");
            return;
        }
        int play_pos = mFlags.getPlayPosition();
        int total_list_len = PlayFileList.length;
        // AudioPlayManager picks the next index from the play mode, the current index and the list
        // length. The result is stored before the file is opened, so a later restore reports it
        // even if opening fails.
        play_pos = mAudioPlayManager.getNextPlayPosition(mFlags.getPlayMode(),
                play_pos, total_list_len,
                AudioPlayManager.Direction.Forward);

        mFlags.setPlayPosition(play_pos);
        openAudioInFileList(play_pos);
    }

    /**
     * open the audio file at the given list position; returns false if the
     * position is out of range or the file no longer exists
     */
    protected boolean openAudioInFileList(int play_pos) {
        // Indexes outside the list open nothing. For example, with a list of length 3, a position
        // of 3 or -1 returns false.
        if (play_pos >= 0 && play_pos < PlayFileList.length) {
            String filePath = PlayFileList[play_pos];
            File audio = new File(filePath);

            if (audio.exists() && audio.isFile()) {
                // play path and thumbnail both use the file's absolute path
                String play_path = audio.getAbsolutePath(), thumbnailURL = play_path, file_name = audio
                        .getName();

                // A device command is sent before each open.
                sendDeviceAudioCommand(11);

                // The type is passed as an empty string, and the thumbnail is the same absolute
                // path as the file.
                openAudio(play_path, file_name, "", thumbnailURL);
                return true;
            } else {
                Log.w(TAG, "audio file doesn't exit anymore, return");
            }
        }
        return false;
    }

    /**
     * Thin delegate to AudioPlayManager; it is protected, so a subclass can override it.
     */
    protected void openAudio(String play_path, String file_name, String type,
            String thumbnailURL) {
        mAudioPlayManager.openAudio(play_path, file_name, type, thumbnailURL);
    }

    protected void sendDeviceAudioCommand(int receiver_cmd) {
        mAudioPlayManager.sendDeviceAudioCommand(receiver_cmd);
    }

}
