/*
 * Turns broadcasts from the background DLNA service into calls on a single
 * IDLNAServiceActionObserver. Each intent must carry a RequestID extra. Its integer Message extra
 * picks the callback, the remaining extras are unpacked as that callback's arguments, and unknown
 * codes are ignored. The observer lives in one field that setDLNAObserver can replace, and it must
 * be non-null before a valid intent arrives.
 */
package mk.app.service.upnp.conn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class DLNABroadcastReceiver extends BroadcastReceiver
{
	private final String TAG = DLNABroadcastReceiver.class.getSimpleName();
	private IDLNAServiceActionObserver mDLNAActionObserver;

	public DLNABroadcastReceiver(final IDLNAServiceActionObserver observer)
	{
		super();
		setDLNAObserver(observer);
	}

	public void setDLNAObserver(final IDLNAServiceActionObserver observer)
	{
		mDLNAActionObserver = observer;
	}

	private IDLNAServiceActionObserver getDLNAObserver()
	{
		return mDLNAActionObserver;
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
		// Intents without RequestID are dropped before any extras are read.
		if (null == intent || !intent.hasExtra("RequestID")){
            Log.i(TAG, " intent coming, but invalid, skip");
            return ;
		}
		
		final Bundle extra = intent.getExtras();
		final String requestID = extra.getString("RequestID");
		final int iMessage = extra.getInt("Message");
		Log.i(TAG, "message: " + iMessage);
		
		switch (iMessage)
		{
		// SSDP packet received
		case 10:
			getDLNAObserver().onSSDPPacketReceive();
			break;
		// content device found
		case 11:
			final String requestContentType = extra.getString("RequestContentType");
			getDLNAObserver().onDeviceFound(requestContentType);
			break;
		// device match
		case 12:
			// reply a pair event
			final String dms_uuid = extra.getString("device_uuid");
			final String dmr_uuid = extra.getString("render_uuid");
			getDLNAObserver().onDeviceMatch(dms_uuid, dmr_uuid);
			break;
		// browse result / search result
		case 13:
		case 14:
			final String containerID = extra.getString("container_id");
			final String device_uuid = extra.getString("device_uuid");
			final int iProgressTotal = extra.getInt("ProgressPercentage");
			final int iRecordsRetrieved = extra.getInt("RecordsRetrieved", 0);
			if(13==iMessage){
				getDLNAObserver().onItemBrowsing(requestID, device_uuid, containerID, iRecordsRetrieved, iProgressTotal);
			}else{
				getDLNAObserver().onItemSearching(requestID, device_uuid, containerID, iRecordsRetrieved, iProgressTotal);
			}
			break;
		// position update
		case 21:
			int render_position = extra.getInt("render_position");
			int render_duration = extra.getInt("render_duration");
			getDLNAObserver().onAVPlayPositionUpdate(render_position, render_duration);
			break;
		// volume update
		case 24:
			int render_volume = extra.getInt("render_volume");
			getDLNAObserver().onAVPlayVolumeUpdate(render_volume);
			break;
		// playing
		case 22:
			getDLNAObserver().onAVPlaying();
			break;
		// paused
		case 23:
			getDLNAObserver().onAVPaused();
			break;
		default:
			break;
		}

	}
}
