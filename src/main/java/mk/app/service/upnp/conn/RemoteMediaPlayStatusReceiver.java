/*
 * Passes remote renderer playback broadcasts to a RemoteMediaPlayCallBack given at construction.
 * Intents without a RequestID extra are dropped. The Message code selects position (21), play
 * (22), pause (23), volume (24) or stop (25), and any other code is ignored.
 */
package mk.app.service.upnp.conn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import mk.app.service.pic.RemoteMediaPlayCallBack;

public class RemoteMediaPlayStatusReceiver extends BroadcastReceiver
{
	private final String TAG = RemoteMediaPlayStatusReceiver.class.getSimpleName();
	
	/**
	 * Must be non-null for any recognised code, because it is called without a check.
	 */
	private RemoteMediaPlayCallBack mediaHandler =null;
	
	public RemoteMediaPlayStatusReceiver(final RemoteMediaPlayCallBack handler)
	{
		super();
        mediaHandler = handler;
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
		if (null == intent || !intent.hasExtra("RequestID")){
			Log.i(TAG, " Invalid Intent coming, skip");
            return ;
		}
			
		final Bundle extra = intent.getExtras();
		extra.getString("RequestID");
		final int iMessage = extra.getInt("Message");
		extra.getInt("ProgressPercentage");
		extra.getInt("RecordsRetrieved",0);
		Log.i(TAG, " message type:"+iMessage);
		long position = 0;
		long duration = 0;
		int volume = 0;
		switch (iMessage)
		{
		// position update
		case 21:
			// Position and duration are read as long values and default to 0 when absent; volume
			// at code 24 is read as an int.
			position = extra.getLong("render_position");
			duration = extra.getLong("render_duration");
			mediaHandler.onRemoteMediaPositionUpdate(position, duration);
			break;
		// playing
		case 22:
			mediaHandler.onRemoteMediaPlay();
			break;
		// stop
		case 25:
			mediaHandler.onRemoteMediaStop();
			break;	
		// pause
		case 23:
			mediaHandler.onRemoteMediaPause();
			break;
		// volume update
		case 24:
			volume = extra.getInt("render_volume");
			mediaHandler.onRemoteMediaVolumeChange(volume);
			break;	
		default:
			break;
		}

	}
}
