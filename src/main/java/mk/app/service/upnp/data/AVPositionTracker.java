/*
 * Counts how many position readings in a row were zero and, with a position and duration, judges
 * whether playback is still alive. Each reading goes to countZeroOrReset; isStreamingAlive then
 * needs the position inside the duration and fewer than ten zero readings in a row.
 */
package mk.app.service.upnp.data;

public class AVPositionTracker {
	private int mAVPosConsecutiveZero;
	
	public AVPositionTracker () {
		resetZeroCounter();
	}
    public int getZeroCounts () { return mAVPosConsecutiveZero; }
	public void resetZeroCounter () { mAVPosConsecutiveZero = 0; }
    public void countZeroOrReset (long position) {
        if (0 == position) {
            mAVPosConsecutiveZero ++;
        } else {
            mAVPosConsecutiveZero = 0;
        }
    }

    // Each zero reading stands for 1500 ms of waiting; the limit is 15000 ms.
    public boolean isWaitingUnderThreshold () {
        // Nine zeros give 13500, so this is still true; the tenth gives 15000 and it turns false.
        return 15000 > mAVPosConsecutiveZero * 1500;
    }

    public boolean isStreaming (long avPosition, long avDuration) {
        // A position of zero counts as streaming, but it must stay below the duration, which
        // itself must be positive.
        return 0 < avDuration && 0 <= avPosition && avPosition < avDuration;
    }

    public boolean isStreamingAlive (long avPosition, long avDuration) {
        return isStreaming(avPosition, avDuration) && isWaitingUnderThreshold();
    }
}
