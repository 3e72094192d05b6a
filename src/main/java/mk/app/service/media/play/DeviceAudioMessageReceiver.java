/*
 * Turns broadcasts from the local audio player service into calls on one observer. onReceive drops
 * intents without a RequestID extra, reads the integer Message code and dispatches on it to the
 * matching observer callback, pulling only the extras that code carries. Every accepted broadcast
 * is bracketed by onPreAction and onPostAction. The codes and extra keys must match those the
 * service puts in its broadcasts.
 */
package mk.app.service.media.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * @brief Receives messages broadcast by the local audio player service.
 */
public class DeviceAudioMessageReceiver extends BroadcastReceiver {
    private final String TAG = DeviceAudioMessageReceiver.class.getSimpleName();
    private IDeviceAudioObserver mAudioObserver;    /* observer to update UI. */

    /**
     * Constructor of this class
     * @param observer object to handle service messages
     */
    public DeviceAudioMessageReceiver(IDeviceAudioObserver observer) {
        mAudioObserver = observer;
    }

    /**
     * Get observer object to handle service messages.
     * @return observer object.
     */
    private IDeviceAudioObserver getObserver() {
        return mAudioObserver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The service tags each broadcast with a RequestID extra; any other intent reaching this
        // receiver is ignored without touching the observer.
        if (intent == null || !intent.hasExtra("RequestID")) {
            Log.w(TAG, "onReceive() intent invalid, skip");
            return;
        }

        Bundle bundle = intent.getExtras();
        // getInt gives 0 when Message is absent; 0 or any other unlisted code matches no case, yet
        // onPreAction and onPostAction still run.
        int message = bundle.getInt("Message");

        Log.v(TAG, "message " + message);
        getObserver().onPreAction();

        switch (message) {
            // Codes 38, 31 and 30 carry the service's current title, thumbnail and item URI, so
            // the observer can refresh what it shows for the playing item.
            case 38: { /* AV info */
                String title = bundle.getString(DeviceAudioPlayService.INTENT_CONTENT_TITLE);
                String thumbnail = bundle.getString(DeviceAudioPlayService.INTENT_CONTENT_THUMBNAIL);
                String itemUri = bundle.getString(DeviceAudioPlayService.INTENT_CONTENT_ITEM_URI);

                getObserver().onAVInfo(title, thumbnail, itemUri);
                break;
            }
            case 31: { /* play */
                String title = bundle.getString(DeviceAudioPlayService.INTENT_CONTENT_TITLE);
                String thumbnail = bundle.getString(DeviceAudioPlayService.INTENT_CONTENT_THUMBNAIL);
                String itemUri = bundle.getString(DeviceAudioPlayService.INTENT_CONTENT_ITEM_URI);

                getObserver().onAVPlay(title, thumbnail, itemUri);
                break;
            }
            case 32: { /* pause */
                getObserver().onAVPause();
                break;
            }
            case 36: { /* buffering */
                Log.v(TAG, "MSG_DEVICE_AV_BUFFERING ...");
                getObserver().onAVBuffering();
                break;
            }
            case 30: { /* position update */
                // A missing int extra reads as 0 and a missing av_playing as false; the service
                // sends -1 for a position or duration it did not measure.
                int position = bundle.getInt(DeviceAudioPlayService.INTENT_AV_POSITION);
                int duration = bundle.getInt(DeviceAudioPlayService.INTENT_AV_DURATION);
                boolean playing = bundle.getBoolean(DeviceAudioPlayService.INTENT_AV_PLAYING);
                String title = bundle.getString(DeviceAudioPlayService.INTENT_CONTENT_TITLE);
                String thumbnail = bundle.getString(DeviceAudioPlayService.INTENT_CONTENT_THUMBNAIL);
                String itemUri = bundle.getString(DeviceAudioPlayService.INTENT_CONTENT_ITEM_URI);

                getObserver().onAVPositionUpdate(title, thumbnail, itemUri, position, duration, playing);
                break;
            }
            case 33: { /* volume update */
                int volume = bundle.getInt(DeviceAudioPlayService.INTENT_AV_VOLUME);
                getObserver().onAVVolumeUpdate(volume);
                break;
            }
            case 35: { /* complete */
                getObserver().onAVComplete();
                break;
            }
            case 37: { /* error */
                // When the service failed to open a source, this code is the ID of the command
                // that failed, not a player error code.
                int errorCode = bundle.getInt(DeviceAudioPlayService.INTENT_AV_ERRORCODE);
                getObserver().onAVError(errorCode);
                break;
            }
            case 34: { /* stop */
                getObserver().onAVStop();
                break;
            }
        }
        getObserver().onPostAction();
    }
}
