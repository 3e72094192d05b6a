/*
 * Dispatches network and media loading broadcasts to one INetworkMediaAccessObserver, which
 * setAccessObserver can replace. An intent needs a RequestID extra, and its Message code picks the
 * callback: 0 to 3 for loaded images and icons, 8 and 9 for WiFi state, and 10 for an SSDP packet.
 * Other codes are ignored.
 */
package mk.app.service.upnp.conn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class NetworkMediaAccessBroadcastReceiver extends BroadcastReceiver
{
	private final String TAG = NetworkMediaAccessBroadcastReceiver.class.getSimpleName();
	private INetworkMediaAccessObserver networkMediaAccessObserver;

	public NetworkMediaAccessBroadcastReceiver(final INetworkMediaAccessObserver  observer)
	{
		super();
		setAccessObserver(observer);
	}

	public void setAccessObserver(final INetworkMediaAccessObserver  observer)
	{
		networkMediaAccessObserver = observer;
	}

	private INetworkMediaAccessObserver getAccessObserver()
	{
		return networkMediaAccessObserver;
	}

	/**
	 * receive broadcast from background service which is run Network also Media in service part of Android
	 * 
	 * @param context
	 * @param intent
	 */
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		if (null == intent || !intent.hasExtra("RequestID")){
			Log.i(TAG, " intent coming, invalid, skip");
            return ;
		}
			
		
		
		final Bundle extra = intent.getExtras();
		final String requestID = extra.getString("RequestID");
		// For image loads the observer's Message argument gets the RequestID, and its Url argument
		// comes from this ItemUUID extra.
		final String requestURL = extra.getString("ItemUUID");
		extra.getString("RequestContentType");
		final int iMessage = extra.getInt("Message");
		Log.d(TAG, "BroadcastReceiver message: " + iMessage);

		// The observer is called without a null check, so it must be set before any valid intent
		// arrives.
		switch (iMessage)
		{
		// thumbnail loaded
		case 0:
			getAccessObserver().onImageThumbnailLoaded(requestID, requestURL);
			break;
		// large picture loaded
		case 1:
			getAccessObserver().onImageLargeLoaded(requestID, requestURL);
			break;
		// device icon loaded
		case 2:
			getAccessObserver().onDeviceIconLoaded();
			break;
		// render icon loaded
		case 3:
			getAccessObserver().onRenderIconLoaded();
			break;
		// WiFi disconnected
		case 8:
			getAccessObserver().onWiFiDisconnected();
			break;
		// WiFi connected
		case 9:
			getAccessObserver().onWiFiConnected();
			break;
		// SSDP packet received
		case 10:
			getAccessObserver().onSSDPPacketReceive();
			break;
		default:
			break;
		}

	}
}
