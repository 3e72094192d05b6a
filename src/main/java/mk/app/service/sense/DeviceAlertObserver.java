/*
 * Receives tagged device signal, distance and silence alerts with RSSI, state and time, and a
 * notice when observation ends.
 */
package mk.app.service.sense;

public interface DeviceAlertObserver
{
	public abstract void onDeviceAlertSignal(String tag, int rssi, int state, long timeInMillisecound);
	
	public abstract void onDeviceAlertDistance(String tag, int rssi, int state, long timeInMillisecound);
	
	public abstract void onDeviceAlertSilence(String tag, int timeStamp, int state);
	
	public abstract void endObserve();// 到達結束點通知
}
