/*
 * Callbacks for Bluetooth device appearance and update notices, keyed by MAC address, and for the
 * start and end of update checks.
 */
package mk.app.service.pic;

public interface DeviceUpdateListener {

	public abstract void onBluetoothSetUpdate(String msg);

	public abstract void onBluetoothNewAppear(String msg, String macAddress, int level);

	public abstract void onBluetoothUpdate(String msg, String macAddress, int level, int state);

	void onUpdateCheckStart(String msg, int type);

	void onUpdateCheckEnd(String msg, int type);

}
