/*
 * Plays audio from a URI on the device with one MediaPlayer and reports its state by broadcast.
 * onStartCommand copies each start intent's extras into a Message for IncomingHandler, so commands
 * run one at a time in arrival order: CMD_INIT creates the player, CMD_TERMINATE stops it and the
 * service, and every other ID goes to setMediaOperation. After CMD_OPEN_AV the player prepares
 * asynchronously and onPrepared starts playback. sendAVInfo and sendAVError broadcast a Message
 * code the receiver switches on, plus the current item's title, thumbnail and URI kept in fields.
 */
package mk.app.service.media.play;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

import mk.app.service.util.Util;

/**
 * Background Service for AV playing on device.
 *
 */
public class DeviceAudioPlayService extends Service
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    /** Command ID, operation on local audio MediaPlay */
    public static final int CMD_INIT = 0;
    /**
     * Command IDs read from the intent_cmd extra; setMediaOperation ignores any ID it has no case
     * for.
     */
    public static final int CMD_OPEN_AV = 10;
    public static final int CMD_STOP_AV = 11;
    public static final int CMD_PAUSE_AV = 12;
    public static final int CMD_PLAY_AV = 13;
    public static final int CMD_AV_POSITION = 14;
    public static final int CMD_AV_VOLUME = 15;
    public static final int CMD_AV_SEEK = 16;
    public static final int CMD_AV_SET_VOLUME = 18;
    public static final int CMD_AV_INFO = 19;
    public static final int CMD_TERMINATE = 30;

    public static String ACTION_FILTER = "mk.app.service.media.play.DeviceAudioPlayService";
    /**
     * Extra keys shared by incoming command intents and outgoing broadcasts; the receiver reads
     * them through these same fields.
     */
    public static String INTENT_CMD = "intent_cmd";
    public static String INTENT_REQUEST_ID = "request_id";
    public static String INTENT_CONTENT_THUMBNAIL = "content_thumbnail";
    public static String INTENT_CONTENT_ITEM_URI = "content_item_uri";
    public static String INTENT_CONTENT_TITLE = "content_title";
    public static String INTENT_CONTENT_PROTOCOL = "protocol_info";
    public static String INTENT_SEEK_POSITION = "seek_position";
    public static String INTENT_AV_VOLUME = "av_volume";
    public static String INTENT_AV_POSITION = "av_position";
    public static String INTENT_AV_DURATION = "av_duration";
    public static String INTENT_AV_PLAYING = "av_playing";
    public static String INTENT_AV_ERRORCODE = "av_errorcode";

    private final String TAG = DeviceAudioPlayService.class.getSimpleName();
    /**
     * Notification ID removed on pause, stop, completion and destroy.
     */
    private int mPlayingNotificationID = 111111111;
    private MediaPlayer mMediaPlayer;
    /**
     * Last percent from onBufferingUpdate, 0 to 100; onError uses it to decide whether to retry
     * start().
     */
    private int mBufferingPercent;
    private boolean mServiceTerminating = false;
    /**
     * Metadata of the item last opened, echoed in every broadcast; null before the first
     * CMD_OPEN_AV.
     */
    private String mPlayingTitle;
    private String mPlayingThumbnail;
    private String mPlayingItemUri;
    /** object to receive commands from UI. */
    private IncomingHandler mMessenger = new IncomingHandler();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand() startId " + startId + ", intent:" + intent);

        // START_STICKY lets the system restart the service with a null intent, which issues no
        // command.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            int cmd = bundle.getInt(INTENT_CMD);
            String requestID = bundle.getString(INTENT_REQUEST_ID);
            String uri = bundle.getString(INTENT_CONTENT_ITEM_URI);
            Log.d(TAG, "EXTRA_COMMAND " + cmd + ", requestID " + requestID + ", mediaUri " + uri);

            // The extras are copied into the Message and handled later on the handler's thread, so
            // commands never overlap.
            Bundle extraMsg = new Bundle(bundle);
            Message msg = mMessenger.obtainMessage(cmd);
            msg.setData(extraMsg);
            mMessenger.sendMessage(msg);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, " onCreate() Object:" + toString() + " NotificationID:" + mPlayingNotificationID);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, " onDestroy() Object:" + toString() + " NotificationID:" + mPlayingNotificationID);
        Util.cancelPlayPanelNotification(DeviceAudioPlayService.this, mPlayingNotificationID);
        // This stop also broadcasts code 34 before release; it returns quietly if no player was
        // ever created.
        setMediaOperation(CMD_STOP_AV, null);
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Creates the player and registers this service for its prepared, buffering, error and
     * completion events only on the first call; returns true if it made a new player.
     */
    private boolean initService() {
        boolean newMediaPlayer = false;
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnCompletionListener(this);

            newMediaPlayer = true;
        }
        return newMediaPlayer;
    }

    /**
     * Set media operation.
     * @param cmd command ID of the operation
     * @param bundle parameter bundle
     */
    private void setMediaOperation(int cmd, Bundle bundle) {
        // Commands before CMD_INIT has created the player are logged and dropped.
        if (mMediaPlayer == null) {
            Log.w(TAG, "MediaPlayer is NULL, skip");
            return;
        }
        Log.d(TAG, "Media Operation " + cmd);

        /* set default value to the invalid. */
        int volume = -1;
        int position = -1;
        int duration = -1;
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        try {
            // Only CMD_OPEN_AV, CMD_AV_SEEK and CMD_AV_SET_VOLUME read the bundle, so other
            // commands may pass null, as onPrepared and onDestroy do.
            switch (cmd) {
                case CMD_OPEN_AV:
                    // A playing player is paused and stopped first; reset() then returns any
                    // state to idle so that setDataSource is valid again.
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                        mMediaPlayer.stop();
                    }
                    mMediaPlayer.reset();

                    // Metadata is replaced before setDataSource, so an open error already reports
                    // the new item.
                    mPlayingItemUri = bundle.getString(INTENT_CONTENT_ITEM_URI);
                    mPlayingTitle = bundle.getString(INTENT_CONTENT_TITLE);
                    mPlayingThumbnail = bundle.getString(INTENT_CONTENT_THUMBNAIL);
                    /* open URL */
                    mMediaPlayer.setDataSource(mPlayingItemUri);
                    // prepareAsync returns at once; playback begins in onPrepared.
                    mMediaPlayer.prepareAsync();
                    break;
                case CMD_PLAY_AV:
                    // After starting, code 31 carries volume, duration and position so the UI
                    // picks up the new track's full state.
                    mMediaPlayer.start();
                    /* notify to UI synchronize AV info ...*/
                    volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    duration = mMediaPlayer.getDuration();
                    position = mMediaPlayer.getCurrentPosition();
                    Log.i(TAG, "start playing " + mMediaPlayer.isPlaying());
                    sendAVInfo(31, volume, position, duration);
                    break;
                case CMD_PAUSE_AV:
                    mMediaPlayer.pause();
                    Log.i(TAG, "paused " + !mMediaPlayer.isPlaying());
                    sendAVInfo(32, volume, position, duration);
                    Util.cancelPlayPanelNotification(DeviceAudioPlayService.this, mPlayingNotificationID);
                    break;
                case CMD_STOP_AV:
                    mMediaPlayer.stop();
                    Log.i(TAG, "playing " + mMediaPlayer.isPlaying());
                    sendAVInfo(34, volume, position, duration);
                    Util.cancelPlayPanelNotification(DeviceAudioPlayService.this, mPlayingNotificationID);
                    break;
                case CMD_AV_POSITION:
                // Seek and position query share one path: with seek_position 5000, seekTo(5000)
                // runs first, then both read duration and position and broadcast code 30 with
                // volume -1.
                case CMD_AV_SEEK:
                    if (CMD_AV_SEEK == cmd) {
                        int seekPosition = bundle.getInt(INTENT_SEEK_POSITION);
                        mMediaPlayer.seekTo(seekPosition);
                    }

                    duration = mMediaPlayer.getDuration();
                    position = mMediaPlayer.getCurrentPosition();
                    sendAVInfo(30, volume, position, duration);
                    break;
                case CMD_AV_VOLUME:
                // Query and set share a path on the music stream; flag 0 shows no system volume
                // UI, and code 33 carries the level read back after any change.
                case CMD_AV_SET_VOLUME:
                    if (CMD_AV_SET_VOLUME == cmd) {
                        int newVolume = bundle.getInt(INTENT_AV_VOLUME);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
                    }
                    volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    sendAVInfo(33, volume, position, duration);
                    break;
                case CMD_AV_INFO:
                    volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    duration = mMediaPlayer.getDuration();
                    position = mMediaPlayer.getCurrentPosition();
                    sendAVInfo(38, volume, position, duration);
                    break;
            }
            Log.d(TAG, " AV info, position:"+ position +", dration" + duration + ", volume:" + volume);
        } catch (IOException ioe) {
            // An IOException from opening broadcasts code 37 with the command ID as error code;
            // other exceptions, such as a call in the wrong player state, are only logged.
            Log.w(TAG, "IOException, Command:" + cmd + "," + ioe.getMessage());
            sendAVError(37, cmd);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Command:" + cmd + ", error.message:" + e.getMessage());
        }
    }

    /**
     * setPackage keeps delivery inside this app, and RequestID is the extra the receiver requires;
     * the playing flag is added only while a player exists.
     */
    private void sendAVInfo(int message, int volume, int position, int duration) {
        Intent response = new Intent("android.intent.action.VIEW");
        response.setPackage(getPackageName());
        response.putExtra("RequestID", DeviceAudioPlayService.class.toString());
        response.putExtra("Message", message);
        response.putExtra(INTENT_AV_VOLUME, volume);
        response.putExtra(INTENT_AV_POSITION, position);
        response.putExtra(INTENT_AV_DURATION, duration);
        response.putExtra(INTENT_CONTENT_TITLE, mPlayingTitle);
        response.putExtra(INTENT_CONTENT_ITEM_URI, mPlayingItemUri);
        response.putExtra(INTENT_CONTENT_THUMBNAIL, mPlayingThumbnail);
        if (mMediaPlayer != null)
            response.putExtra(INTENT_AV_PLAYING, mMediaPlayer.isPlaying());
        sendBroadcast(response);
    }

    /**
     * Carries the error code with title and URI only, no thumbnail, volume or position.
     */
    private void sendAVError(int message, int errorCode) {
        Intent error = new Intent("android.intent.action.VIEW");
        error.setPackage(getPackageName());
        error.putExtra("RequestID", DeviceAudioPlayService.class.toString());
        error.putExtra("Message", message);
        error.putExtra(INTENT_AV_ERRORCODE, errorCode);
        error.putExtra(INTENT_CONTENT_TITLE, mPlayingTitle);
        error.putExtra(INTENT_CONTENT_ITEM_URI, mPlayingItemUri);
        sendBroadcast(error);
    }

    /**
     * Handles commands on the looper of the thread that created the service.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Commands still queued after CMD_TERMINATE are dropped so nothing reopens the player
            // while the service stops.
            if (mServiceTerminating) {
                Log.w(TAG, "Service is terminating, skip message " + msg.what);
                return;
            }

            Log.d(TAG, "handleMessage CMD:" + msg.what);
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case CMD_INIT:
                    boolean newInstance = initService();

                    // A player that is already playing is reported with code 31, then returned to
                    // idle, ready for a new open.
                    if (mMediaPlayer.isPlaying()) {
                        int duration = mMediaPlayer.getDuration();
                        int position = mMediaPlayer.getCurrentPosition();
                        /* notify to UI sync AV info ...*/
                        sendAVInfo(31, -1, position, duration);
                        mMediaPlayer.pause();
                        mMediaPlayer.stop();
                        mMediaPlayer.reset();
                        Log.v(TAG, "stopping ... MediaPlayer");
                    }
                    Log.i(TAG, newInstance + " -> [New MediaPlayer] " + mMediaPlayer.toString());
                    break;
                case CMD_TERMINATE:
                    // Set first so queued commands are skipped; stopSelf then leads to onDestroy,
                    // which stops again.
                    mServiceTerminating = true;
                    setMediaOperation(CMD_STOP_AV, bundle);
                    stopSelf();
                    break;
                default:
                    setMediaOperation(msg.what, bundle);
                    break;
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        mBufferingPercent = percent;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Sends code 35 with no position data and removes the notification.
        Log.i(TAG, "media play complete");
        /* notify to Main UI */
        sendAVInfo(35, -1, -1, -1);
        /* cancel the play notification. */
        Util.cancelPlayPanelNotification(DeviceAudioPlayService.this, mPlayingNotificationID);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.w(TAG, String.format(" onError what:%d extra:%d", what, extra));

        // The listed codes return false, which MediaPlayer treats as unhandled and follows with
        // onCompletion; SERVER_DIED falls through to the same error broadcast, with what as the
        // code.
        boolean mediaError = true;
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.w(TAG, "MEDIA_ERROR_SERVER_DIED");
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
            case 801:
                mediaError = false;
                sendAVError(37, what);
                break;
            default:
                // Other errors count as handled: ignored while buffering is below 100 percent,
                // otherwise start() is retried.
                if (mBufferingPercent < 100) {
                    Log.d(TAG, "still buffering, skip error, wating...");
                } else {
                    Log.i(TAG, " Error! Buffering finished, try to start() again");
                    mMediaPlayer.start();
                }
                break;
        }
        return mediaError;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A null bundle is fine because CMD_PLAY_AV reads none.
        Log.i(TAG, "MediaPlayer prepared, media duration:" + mp.getDuration());
        /* auto-play once prepared */
        setMediaOperation(CMD_PLAY_AV, null);
    }
}
