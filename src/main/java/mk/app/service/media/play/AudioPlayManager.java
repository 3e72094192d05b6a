/*
 * Picks the next playlist index for a play mode and direction, and drives the device audio service
 * by sending it command intents. Mode-indexed tables map the PlayMode constants 0 to 2 to an icon
 * and a label resource. openAudio sends two commands in a fixed order: first command 0, then
 * command 10 carrying the item's protocol, URI, title and thumbnail. The sendDeviceAudioCommand
 * overloads send a single command, with an optional seek position and volume, and the static forms
 * work from any Context.
 */
package mk.app.service.media.play;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import mk.app.service.R;

public class AudioPlayManager {
    private final String TAG = AudioPlayManager.class.getSimpleName();

    /**
     * Play mode values double as indexes into PLAY_MODE_ICON and PLAY_MODE_TEXT, so their order
     * must match those arrays.
     */
    public class PlayMode {
        public static final int LINEAR = 0;
        public static final int REPEAT = 1;
        public static final int SHUFFLE = 2;
    }

    public static final int[] PLAY_MODE_ICON = {
            R.drawable.listplay_linear,
            R.drawable.listplay_repeat,
            R.drawable.listplay_shuffle
    };

    public static final int[] PLAY_MODE_TEXT = {
            R.string.button_listplay_linear,
            R.string.button_listplay_repeat,
            R.string.button_listplay_shuffle
    };

    private Context mContext;
    public AudioPlayManager(Context context) {
        mContext = context;
    }

    /**
     * Modes outside 0 to 2 fall back to the LINEAR icon, e.g. mode 5 gives PLAY_MODE_ICON[0].
     */
    public int getPlayModeIcon(int mode) {
        return mode >= 0 && mode <= 2 ? PLAY_MODE_ICON[mode] :
                PLAY_MODE_ICON[0];
    }

    public enum Direction {
        Forward,
        Backward
    }

    /**
     * LINEAR results are not clamped: current 4 of 5 moving forward gives 5, and current 0 moving
     * backward gives -1, so callers check the range (openAudioInFileList returns false for both).
     */
    public int getNextPlayPosition(int mode, int current, int totalPlay, Direction direction) {
        int nextPlayPos;
        int dice;
        int step = Direction.Forward == direction ? 1 : -1;

        switch (mode) {
            case PlayMode.LINEAR:
                nextPlayPos = current + step;
                break;
            case PlayMode.REPEAT:
                // Forward wraps through the modulo, e.g. current 4 of 5 gives 0; backward from 0
                // gives -1 % 5 = -1 in Java, which the next check turns into the last index, 4.
                nextPlayPos = (current + step) % totalPlay;
                if (nextPlayPos < 0) {
                    nextPlayPos = totalPlay - 1;
                }
                break;
            case PlayMode.SHUFFLE:
            // Any unknown mode value is treated as shuffle.
            default:
                nextPlayPos = (int) (Math.random() * totalPlay);
                String timeStr = String.valueOf(System.currentTimeMillis());
                // The last decimal digit of the current time in milliseconds, 0 to 9, sets how
                // many extra random draws replace the first one; every draw lies in 0 to totalPlay
                // - 1.
                dice = Integer.parseInt(timeStr.substring(timeStr.length()-1, timeStr.length()));
                for (int i=0; i<dice; i++) nextPlayPos = (int) (Math.random() * totalPlay);
                Log.d(TAG, "Shuffle, dice " + dice);
                break;
        }

        Log.d(TAG, "mode:" + mode +
                ", direction:" + direction +
                ", step:" + step +
                ", nextPlayPos:" + nextPlayPos);
        return nextPlayPos;
    }

    public void openAudio(String path, String title, String protocol, String thumbnailURL) {
        Intent audioIntent = new Intent(mContext, DeviceAudioPlayService.class);
        audioIntent.setAction(DeviceAudioPlayService.ACTION_FILTER);
        // The intent is sent once with command 0 only, then its command extra is overwritten with
        // 10 and the content extras are added before it is sent again.
        audioIntent.putExtra(DeviceAudioPlayService.INTENT_CMD, 0);
        mContext.startService(audioIntent);

        audioIntent.putExtra(DeviceAudioPlayService.INTENT_CMD, 10);
        audioIntent.putExtra(DeviceAudioPlayService.INTENT_CONTENT_PROTOCOL, protocol);
        audioIntent.putExtra(DeviceAudioPlayService.INTENT_CONTENT_ITEM_URI, path);
        audioIntent.putExtra(DeviceAudioPlayService.INTENT_CONTENT_TITLE, title);
        audioIntent.putExtra(DeviceAudioPlayService.INTENT_CONTENT_THUMBNAIL, thumbnailURL);
        mContext.startService(audioIntent);
    }

    public void sendDeviceAudioCommand(int command) {
        sendDeviceAudioCommand(mContext, command);
    }

    public void sendDeviceAudioCommand(int command, int position, int volume) {
        sendDeviceAudioCommand(mContext, command, position, volume);
    }

    /**
     * The static form lets callers without a manager instance send a command through any Context.
     */
    public static void sendDeviceAudioCommand(Context ctx, int command) {
        Intent audioIntent = new Intent(ctx, DeviceAudioPlayService.class);
        audioIntent.setAction(DeviceAudioPlayService.ACTION_FILTER);
        audioIntent.putExtra(DeviceAudioPlayService.INTENT_CMD, command);
        ctx.startService(audioIntent);
    }

    public static void sendDeviceAudioCommand(Context ctx, int command, int position, int volume) {
        Intent audioIntent = new Intent(ctx, DeviceAudioPlayService.class);
        audioIntent.setAction(DeviceAudioPlayService.ACTION_FILTER);
        audioIntent.putExtra(DeviceAudioPlayService.INTENT_CMD, command);
        audioIntent.putExtra(DeviceAudioPlayService.INTENT_SEEK_POSITION, position);
        audioIntent.putExtra(DeviceAudioPlayService.INTENT_AV_VOLUME, volume);
        ctx.startService(audioIntent);
    }
}
