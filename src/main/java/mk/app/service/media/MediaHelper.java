/*
 * Holds shared play-mode and command constants and computes the next play position for each mode.
 */
package mk.app.service.media;

import android.util.Log;

public class MediaHelper {

    public static final int MODE_LINEAR  = 0;
    public static final int MODE_REPEAT  = 1;
    public static final int MODE_SHUFFLE = 2;

    public static final int CMD_INIT            = 0;
    public static final int CMD_RESTORE_PLAYER  = 1;
    public static final int CMD_NEXT            = 2;
    public static final int CMD_PREV            = 3;
    public static final int CMD_PAUSE           = 4;
    public static final int CMD_PLAY            = 5;
    public static final int CMD_VOLUME_UP       = 6;
    public static final int CMD_VOLUME_DOWN     = 7;
    public static final int CMD_OPEN            = 8;
    public static final int CMD_AGENT_PILOT     = 9;
    public static final int CMD_TERMINATE       = 30;

    // The log tag.
    private static final String TAG = MediaHelper.class.getSimpleName();

    /**
     * Linear mode adds one with no wrap, so with current 4 and total 5 it returns 5. Repeat mode
     * wraps, so the same inputs give 0, and total must be nonzero. Shuffle returns a random
     * position in [0, total). Any other mode returns current unchanged.
     */
    public static int getNextPlayPosition(int playMode, int current, int total){

        int nextPlay = current;

        switch (playMode){
            case MODE_LINEAR:
                nextPlay = current + 1;
                break;

            case MODE_REPEAT:
                nextPlay = (current + 1) % total;
                break;

            case MODE_SHUFFLE:

                nextPlay = (int) (Math.random() * total);

                String timeStr = String.valueOf(System.currentTimeMillis());
                // Use Current time as another parameter for shuffle
                int dice = Integer.parseInt(timeStr.substring(timeStr.length()-1, timeStr.length()));
                for (int shak = 0; shak < dice; shak ++){
                    nextPlay = (int) (Math.random() * total);
                }

                Log.d(TAG, "Shuffle, dice "+dice);
                break;
        }

        return nextPlay;
    }
}
