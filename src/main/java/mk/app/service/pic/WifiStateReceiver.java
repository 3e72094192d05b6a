/*
 * Turns Wi-Fi and connectivity broadcasts into an ACTION_VIEW broadcast whose Message extra is 9
 * when Wi-Fi counts as connected and 8 otherwise, plus a RequestID extra. Supplicant connection
 * changes are judged by their connected flag. Any other action is judged from the attached
 * NetworkInfo, which must be connected, available and in state CONNECTED. An intent without extras
 * sends nothing and is only logged.
 */
package mk.app.service.pic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

public class WifiStateReceiver extends BroadcastReceiver
{
	private final String TAG = WifiStateReceiver.class.getSimpleName();
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String wifiAction = intent.getAction();
		int priorstate = WifiManager.WIFI_STATE_UNKNOWN;
		boolean isWiFiConnected = false;
		Bundle bundle = intent.getExtras();
		if (bundle != null)
		{
			Intent messenger = new Intent(Intent.ACTION_VIEW);
			// The millisecond clock is cast to int, which keeps only its low 32 bits, so the ID
			// can be negative.
			messenger.putExtra("RequestID", ""+(int) System.currentTimeMillis());
			if ( WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(intent.getAction()) )
		    {// 代表是透過AP 偵測連線
		        // Read only for the final log line; for other actions it stays WIFI_STATE_UNKNOWN.
		        priorstate = bundle.getInt(WifiManager.EXTRA_PREVIOUS_WIFI_STATE);

		        isWiFiConnected = bundle.getBoolean(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
				
			} else
			{
				NetworkInfo info = (NetworkInfo) bundle.getParcelable(ConnectivityManager.EXTRA_NETWORK_INFO);
				if (info != null)
				{
					 dumpInfo(info);
					 
					if (info.isConnected() && info.isAvailable())
					{
						if (info.getState().toString().matches(NetworkInfo.State.CONNECTED.toString()))
						{
							isWiFiConnected = true;
						}
					}
				}
			}
			
			// 9: WiFi detected, 8: WiFi not detected
			messenger.putExtra("Message", ((isWiFiConnected)?9:8));
			context.sendBroadcast(messenger);
		}// end of haveExtra
		Log.i(TAG, String.format("Action:%s, isWiFiConnected:%s, previous WiFiState:%s", wifiAction, isWiFiConnected, priorstate));

	}// end of on receive

	private void dumpInfo(NetworkInfo aInfo)
	{
		if (aInfo != null)
		{
            Log.i(TAG, String.format(" Network Info\n  extra:%s\n  connected:%s\n  available:%s" +
                    "\n  state:%s", aInfo.getExtraInfo(), aInfo.isConnected(), aInfo.isAvailable(), aInfo.getState()));
		}
	}

}
