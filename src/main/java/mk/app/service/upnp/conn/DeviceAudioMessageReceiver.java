/*
 * Forwards audio playback broadcasts to one IDeviceAudioObserver given at construction. Each
 * intent needs a RequestID extra, its Message code chooses which callback runs, and the extras use
 * the key constants from AudioPlayService. Every accepted intent is bracketed by onPreAction and
 * onPostAction, even when its code is unknown, so the observer can prepare and refresh around each
 * event. onReceive runs on the main thread by default, so these callbacks do too.
 */
package mk.app.service.upnp.conn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import mk.app.service.upnp.util.AudioPlayService;

public class DeviceAudioMessageReceiver extends BroadcastReceiver
{
    private final String            TAG =  DeviceAudioMessageReceiver.class.getSimpleName();
    private IDeviceAudioObserver    mAudioObserver;
    
    public DeviceAudioMessageReceiver(final IDeviceAudioObserver observer)
    {
        super();
        mAudioObserver = observer;
    }
    
    private IDeviceAudioObserver getObserver()
    {
        return mAudioObserver;
    }

    /**
     * receive broadcast from background service which is run DLNA in service part of Android
     * 
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // Rejected intents get neither onPreAction nor onPostAction.
        if (null == intent || !intent.hasExtra("RequestID"))
        {
            Log.w(TAG, "onReceive() intent invalid, skip");
            return;
        }

        final Bundle bMsg = intent.getExtras();
        final int msgType = bMsg.getInt("Message");
        Log.v(TAG, "message " + msgType);

        // notify event on UI thread
       
        getObserver().onPreAction();

        switch (msgType)
        {
            // return current audio playing status
            case 30:
            {
                // Full status snapshot: position, duration, the playing flag and the current
                // item's title, thumbnail URL and URI. Missing ints read as 0, missing booleans as
                // false and missing strings as null.
                final int iPosition = bMsg.getInt(AudioPlayService.INTENT_AV_POSITION);
                final int iDuration = bMsg.getInt(AudioPlayService.INTENT_AV_DURATION);
                final boolean bIsPlaying = bMsg.getBoolean(AudioPlayService.INTENT_AV_PLAYING);
                final String sTitle = bMsg.getString(AudioPlayService.INTENT_CONTENT_TITLE);
                final String sThumbnailUrl = bMsg.getString(AudioPlayService.INTENT_CONTENT_THUMBNAIL);
                final String sItemURI = bMsg.getString(AudioPlayService.INTENT_CONTENT_ITEM_URI);
                getObserver().onAVPositionUpdate(sTitle, sThumbnailUrl, sItemURI, iPosition,iDuration, bIsPlaying);
                break;
            }

            // status change
            case 31:
            {
                // Playback start carries only the item details, with no position.
                final String sTitle = bMsg.getString(AudioPlayService.INTENT_CONTENT_TITLE);
                final String sThumbnailUrl = bMsg.getString(AudioPlayService.INTENT_CONTENT_THUMBNAIL);
                final String sItemURI = bMsg.getString(AudioPlayService.INTENT_CONTENT_ITEM_URI);
                getObserver().onAVPlay(sTitle, sThumbnailUrl, sItemURI);

                break;
            }
            // pause
            case 32:
                getObserver().onAVPause();
                break;
            // stop
            case 34:
                getObserver().onAVStop();
                break;
            // volume update
            case 33:
                // A missing volume reads as 0.
                final int iVolume = bMsg.getInt(AudioPlayService.INTENT_AV_VOLUME);
                getObserver().onAVVolumeUpdate(iVolume);
                break;
            // current playcompleted
            case 35:
                getObserver().onAVComplete();
                break;
            // buffering
            case 36:
                Log.v(TAG, "MSG_DEVICE_AV_BUFFERING ...");
                getObserver().onAVBuffering();
                break;
            // error
            case 37:
                // The error code is passed on unchanged; a missing value reads as 0.
                final int errorCode = bMsg.getInt(AudioPlayService.INTENT_AV_ERRORCODE);
                getObserver().onAVError(errorCode);
                break;
            case 38:
                // to get current play on AVT info
                final String sTitle = bMsg.getString(AudioPlayService.INTENT_CONTENT_TITLE);
                // Carries the same item fields as code 31, but reports them as information about
                // what is already playing rather than as a start of playback.
                final String sThumbnailUrl = bMsg.getString(AudioPlayService.INTENT_CONTENT_THUMBNAIL);
                final String sItemURI = bMsg.getString(AudioPlayService.INTENT_CONTENT_ITEM_URI);
                getObserver().onAVInfo(sTitle, sThumbnailUrl, sItemURI);
                break;
            default:
                break;
        }

        // notify event on UI thread
        getObserver().onPostAction();
    }

}
