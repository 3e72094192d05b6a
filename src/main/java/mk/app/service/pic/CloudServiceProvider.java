/*
 * Contract for a cloud backend connection: set the host, connect, register and authenticate, then
 * send or sync data, with outcomes reported to CloudConnectionListener objects. Overloads that
 * take a listener report to it. setDefaultConnectionListener and setConnListener register
 * listeners ahead of time, and BasicCloudServiceConnector's connect reports to the default one.
 * STATUS_* constants name connection states.
 */
package mk.app.service.pic;

import android.content.Context;

public interface CloudServiceProvider  {
	
	public static final int STATUS_CONNECTED = 20;
	public static final int STATUS_CONNECTING = 21;
	public static final int STATUS_DISCONNECTED = 22;
	public void setHost(String host, int port);
	public void init(Context context);
	public void connect();;
	public void disconnect();
	public boolean isConnecting();
	public void register(Object registerData);
	public void register(Object data, CloudConnectionListener l);
	public boolean isRegistered();
	public void authenticate(Object authenticateData);
	public void authenticate(Object authenticateData, CloudConnectionListener l);
	public boolean isAuthenticated();
	public boolean isServiceAvailable();
	public void sendData(int requestCode, Object deviceData, CloudConnectionListener ccl);
	public void syncAllData(int syncPriority, CloudConnectionListener ccl);
	public void syncAllData(int syncPolicy, CloudConnectionListener ccl, CloudDataSyncHandler cdsh);
	public void setDefaultConnectionListener(CloudConnectionListener ccl);
	public void setConnListener(int serviceCode, CloudConnectionListener ccl);
	public CloudConnectionListener getConnListener(int serviceCode);
	public void setDefaultDataSyncHandler(CloudDataSyncHandler cdsh);
	
}
