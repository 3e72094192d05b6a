/*
 * Base screen for local audio playback that loads a playlist and play state from launch extras, or
 * hands share intents to subclass hooks, and opens list items through AudioPlayManager. Play state
 * lives in a ControlFlag that subclasses update. onStart stops the background agent service.
 * onStop starts the agent with the current list, position, path and mode when the flag says device
 * audio is playing, so playback carries on while the screen is hidden. Subclasses implement the
 * abstract hooks for creation, playlist change and shared audio, and may override the empty
 * CallBack methods.
 */
package mk.app.service.media.play;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import java.io.File;

import mk.app.service.pic.CallBack;
import mk.app.service.util.MediaDisplayHelper;

public abstract class BaseAudioPlayerActivity extends Activity implements CallBack {
    public static final String EXTRA_AUDIO_FILE_LIST = "extra_audio_file_list";
    public static final String EXTRA_PLAY_CATION = "extra_play_caption";
    public static final String EXTRA_PLAT_START_POSITION = "extra_play_start_position";
    public static final String EXTRA_PLAT_START_FILE = "extra_play_start_file";
    public static final String EXTRA_PLAY_MODE = "extra_play_mode";
    public static final String EXTRA_RESTORE_PLAYER = "extra_restore_player";

    /**
     * Shared play state, created in onCreate, so subclasses can use it only after super.onCreate
     * has run.
     */
    protected ControlFlag mFlags;
    /**
     * Set by initData from extras or by subclasses; openAudioInFileList reads its length, so it
     * must be non-null before that method is called.
     */
    protected String[] mPlayFileList;
    protected AudioPlayManager mAudioPlayManager;
    private MediaDisplayHelper mMediaDisplayHelper;

    private static final String TAG = BaseAudioPlayerActivity.class.getSimpleName();

    protected abstract void postCreateAction();
    /**
     * Handles a single audio shared through ACTION_SEND.
     */
    protected abstract void handleSendAudio(Intent intent);

    /**
     * To change the playlist.
     */
    protected abstract void updatePlayList(String[] fileList, int startPosition, String caption);

    /**
     * Handles multiple audios shared through ACTION_SEND_MULTIPLE.
     */
    protected abstract void handleSendMultipleAudios(Intent intent);

    /**
     * Empty by default; subclasses override it to wire up their controls.
     */
    public void setupController() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mFlags = new ControlFlag();
        mAudioPlayManager = new AudioPlayManager(getApplicationContext());
        mMediaDisplayHelper = new MediaDisplayHelper(getApplicationContext());
    }

    protected MediaDisplayHelper getMediaDisplayHelper() {
        return mMediaDisplayHelper;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "New Intent " + intent.toString());

        // An intent without extras is ignored, leaving current playback untouched.
        if (intent == null || intent.getExtras() == null) return;
        // Commands 11 and 0 go to the service, in that order, before the new intent's playlist is
        // loaded.
        sendDeviceAudioCommand(11);
        sendDeviceAudioCommand(0);
        initData(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
        // Once the screen is visible, the agent is sent command 2009.
        stopBackgroundAgent();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop()");
        // The agent takes over only when the flag records device audio as playing; otherwise the
        // screen stops with no agent started.
        if (mFlags.isDeviceAudioPlaying()) {
            Log.i(TAG, "Audio is playing, Activity is going to background, start agent to take over");
            startBackgroundAgent();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMediaDisplayHelper.release();
    }

    protected void stopBackgroundAgent() {
        Intent agentServiceIntent = new Intent(getApplicationContext(), SimpleAudioPlayerAgentService.class);
        agentServiceIntent.setAction(SimpleAudioPlayerAgentService.class.getCanonicalName());
        agentServiceIntent.putExtra("extra_command", 2009);
        startService(agentServiceIntent);
    }

    protected void startBackgroundAgent()
    {
        // Start service as background agent
        // Pass playing information to background player / agent
        Intent lookingIntent = this.getIntent();
        if (lookingIntent != null) {
            Intent agentServiceIntent = new Intent(getApplicationContext(), SimpleAudioPlayerAgentService.class);
            agentServiceIntent.setAction(SimpleAudioPlayerAgentService.class.getCanonicalName());
            // Copies the launching intent's data URI into the agent intent, then adds the play
            // state under the same keys initData reads, so the agent gets what this screen had;
            // the caption extra is not passed.
            agentServiceIntent.fillIn(lookingIntent, Intent.FILL_IN_DATA);
            agentServiceIntent.putExtra(EXTRA_AUDIO_FILE_LIST, mPlayFileList);
            agentServiceIntent.putExtra(EXTRA_PLAT_START_POSITION, mFlags.getPlayPosition());
            agentServiceIntent.putExtra(EXTRA_PLAT_START_FILE, mFlags.getPlayItemPath());
            agentServiceIntent.putExtra(EXTRA_PLAY_MODE, mFlags.getPlayMode());
            startService(agentServiceIntent);
            Log.d(TAG, agentServiceIntent.toString());
        }
    }

    protected void initData(Intent intent) {
        final Bundle bundle = intent.getExtras();
        // Launch extras holding a file list take precedence; otherwise the intent is treated as a
        // share.
        if (bundle != null && bundle.containsKey(EXTRA_AUDIO_FILE_LIST)) {
            mPlayFileList = bundle.getStringArray(EXTRA_AUDIO_FILE_LIST);
            // A missing position defaults to 0 and a missing mode to LINEAR; a missing path or
            // caption stays null.
            int playStartPosition = bundle.getInt(EXTRA_PLAT_START_POSITION);
            String startPath = bundle.getString(EXTRA_PLAT_START_FILE);
            String playSrcRoot = bundle.getString(EXTRA_PLAY_CATION);
            int playMode = bundle.getInt(EXTRA_PLAY_MODE, AudioPlayManager.PlayMode.LINEAR);

            mFlags.setPlayPosition(playStartPosition).setPlayItemPath(startPath)
                    .setPlaySourceRoot(playSrcRoot).setPlayMode(playMode);
        }
        else {
            handleIntent(intent);
        }
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();

        // Share intents without a MIME type are skipped; non-audio types and other actions fall
        // through with no effect.
        if (type == null) {
            Log.w(TAG, "no type, skip handleIntent");
            return;
        }

        if (Intent.ACTION_SEND.equals(action)) {
            if (type.startsWith("audio")){
                handleSendAudio(intent);
            }
        }
        else if (Intent.ACTION_SEND_MULTIPLE.equals(action)){
            if (type.startsWith("audio")){
                handleSendMultipleAudios(intent);
            }
        }
    }

    public int getNextPlayPosition(int mode, int current, int totalPlay,
                                   AudioPlayManager.Direction direction) {
        return mAudioPlayManager.getNextPlayPosition(mode, current, totalPlay, direction);
    }

    protected boolean openAudioInFileList(int position) {
        // Positions outside the list, such as -1 or the list length from LINEAR stepping, return
        // false and send nothing.
        if (position < 0 || position >= mPlayFileList.length) {
            return false;
        }
        String audioPath = mPlayFileList[position];
        File audioFile = new File(audioPath);

        if (audioFile.exists() && audioFile.isFile()) {
            String audioURL = audioFile.getAbsolutePath();
            // The audio file's own path doubles as its thumbnail source, and its file name serves
            // as the title.
            String thumbnailURL = audioURL;
            String audioTitle = audioFile.getName();
            // Command 11 is sent before the open sequence, which then sends commands 0 and 10.
            sendDeviceAudioCommand(11);
            openAudio(audioURL, audioTitle, "", thumbnailURL);
            return true;
        }
        else {
            // A path that no longer names a regular file returns false, so the caller can choose
            // another position.
            Log.w(TAG, "audio file doesn't exit anymore, return");
            return false;
        }
    }

    protected void openAudio(String path, String title, String protocol, String thumbnailURL) {
        mAudioPlayManager.openAudio(path, title, protocol, thumbnailURL);
    }

    protected void sendDeviceAudioCommand(int command) {
        mAudioPlayManager.sendDeviceAudioCommand(command);
    }

    protected void sendDeviceAudioCommand(int command, int position, int volume) {
        mAudioPlayManager.sendDeviceAudioCommand(command,position,volume);
    }

    /**
     * Empty CallBack implementations; subclasses override them if they need image callbacks.
     */
    @Override
    public void doJob(int id) { }

    @Override
    public void setBitmap(ImageView imageView, Bitmap bitmap, int position, int layoutId) {
    }
}
