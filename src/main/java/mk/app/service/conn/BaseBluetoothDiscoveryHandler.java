/*
 * Turns Bluetooth discovery callbacks into Android broadcasts with the action
 * "action.connection.process" and this class's simple name as the RequestID extra. A classic
 * device is read from string keys in the info map and is broadcast only when it has a MAC address.
 * A BLE device has its raw advertisement bytes parsed by BluetoothLowEnergyAdvertise and is
 * broadcast only when a UUID comes out of them. Start and end of detection are broadcast with a
 * content type alone. The handler keeps no state between calls, so one instance can serve many
 * scans.
 */
package mk.app.service.conn;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

/**
 * Handler for handling BT discovery callback.
 * It wraps device info data into intent and send back to registered receiver.
 * 
 */
public class BaseBluetoothDiscoveryHandler implements BluetoothDetectService.BluetoothDetectEventListener {

	/**
	 * Also sent as the RequestID extra of every broadcast, so receivers can tell that this handler
	 * sent them.
	 */
	private final String TAG = BaseBluetoothDiscoveryHandler.class.getSimpleName();

	public BaseBluetoothDiscoveryHandler() {
		Log.i(this.TAG, "new instance " + this.toString());
	}

	@Override
	public void onDeviceFound(final HashMap<String, Object> devInfo, final int rssi, final Context context) {
		Log.d(this.TAG, "on DeviceFound()");
		// These keys must match the strings the producer puts into the map; a value of another
		// type makes the cast throw ClassCastException.
		String macAddress = (String) devInfo.get("mk.app.service.conn.BluetoothDetectService.extra_mac");
		String deviceName = (String) devInfo.get("mk.app.service.conn.BluetoothDetectService.extra_device_name");
		String deviceType = (String) devInfo.get("mk.app.service.conn.BluetoothDetectService.extra_device_type");
		String bondState = (String) devInfo.get("mk.app.service.conn.BluetoothDetectService.extra_bond_state");
		// Unboxing needs an Integer under both class keys; a missing entry throws
		// NullPointerException before anything is broadcast.
		int deviceClassMajor = (Integer) devInfo.get("mk.app.service.conn.BluetoothDetectService.extra_class_major");
		int deviceClassMinor = (Integer) devInfo.get("mk.app.service.conn.BluetoothDetectService.extra_class_minor");

		// Description of data in pattern:
		// deviceType.deviceClassMajor.deviceClassMinor.bondState
		String deviceData = String.format("%s.%s.%s.%s", deviceType, deviceClassMajor, deviceClassMinor, bondState);

		// deviceData above joins the four fields with dots, e.g. type "A", major 7, minor 3, bond
		// "B" gives "A.7.3.B", and a null string shows as "null"; without a MAC nothing at all is
		// sent.
		if (macAddress != null) {
			Log.i(this.TAG, "BT Device Found, mac address:" + macAddress);
			Intent scanResult = new Intent("action.connection.process");
			scanResult.putExtra("RequestID", this.TAG);
			scanResult.putExtra("RequestContentType", BluetoothDetectService.class.getSimpleName());
			// 100 marks the intent as a finished result, as opposed to the start and end notices,
			// which carry no percentage.
			scanResult.putExtra("ProgressPercentage", 100);
			scanResult.putExtra("mk.app.service.conn.BluetoothDetectService.extra_mac", macAddress);
			scanResult.putExtra("mk.app.service.conn.BluetoothDetectService.extra_device_name", deviceName);
			scanResult.putExtra("mk.app.service.conn.BluetoothDetectService.extra_rssi", rssi);
			scanResult.putExtra("mk.app.service.conn.BluetoothDetectService.extra_broadcast_data", deviceData);
			scanResult.putExtra("mk.app.service.conn.BluetoothDetectService.extra_uuid", deviceName);
			context.sendBroadcast(scanResult);
		}
	}

	@Override
	public void onBleDeviceFound(final HashMap<String, Object> devInfo, final int rssi, final Context context) {
		Log.d(this.TAG, "on Ble DeviceFound()");
		
		// The MAC comes from the BluetoothDevice object under EXTRA_DEVICE rather than from a
		// string key as in onDeviceFound.
		BluetoothDevice device = (BluetoothDevice)devInfo.get(BluetoothDevice.EXTRA_DEVICE);
		String macAddress = device.getAddress();
		
		// Raw advertisement bytes are stored under the EXTRA_PAIRING_VARIANT key;
		// BluetoothLowEnergyAdvertise derives the UUID, user data and length from them.
		byte[] data = (byte[])devInfo.get(BluetoothDevice.EXTRA_PAIRING_VARIANT);

		BluetoothLowEnergyAdvertise bleAdv = new BluetoothLowEnergyAdvertise(data);
		String bleUUID = bleAdv.getBleUUID();
		String broadcastData = bleAdv.getUserDefinedData();
		int advLen = bleAdv.getDataLength();

		Log.d(this.TAG, macAddress + " Device.bleUUID:" + bleUUID + ", broadcastData:" + broadcastData + ", advLength:" + advLen);

		// Only adverts that yield a UUID are broadcast; advLen is used for logging only.
		if (bleUUID != null) {
			Log.i(TAG, "Beacon Found, resulted beacon id:" + bleUUID);
			Intent scanResult = new Intent("action.connection.process");
			scanResult.putExtra("RequestID", this.TAG);
			scanResult.putExtra("RequestContentType", BluetoothDetectService.class.getSimpleName());
			scanResult.putExtra("ProgressPercentage", 100);
			scanResult.putExtra("mk.app.service.conn.BluetoothDetectService.extra_mac", macAddress);
			scanResult.putExtra("mk.app.service.conn.BluetoothDetectService.extra_rssi", rssi);
			scanResult.putExtra("mk.app.service.conn.BluetoothDetectService.extra_broadcast_data", broadcastData);
			scanResult.putExtra("mk.app.service.conn.BluetoothDetectService.extra_uuid", bleUUID);
			context.sendBroadcast(scanResult);
		}
	}

	@Override
	public void onDetectStart(final String reason, final Context context) {
		Log.d(this.TAG, "onDetectStart() reason:" + reason);
		// The content type "info_detect_start" or "info_detect_end" tells these notices apart from
		// results, whose content type is the service class name.
		Intent scanResult = new Intent("action.connection.process");
		scanResult.putExtra("RequestID", this.TAG);
		scanResult.putExtra("RequestContentType", "info_detect_start");
		context.sendBroadcast(scanResult);
	}

	@Override
	public void onDetectEnd(final String reason, final Context context) {
		Log.d(this.TAG, "onDetectEnd() reason:" + reason);
		Intent scanResult = new Intent("action.connection.process");
		scanResult.putExtra("RequestID", this.TAG);
		scanResult.putExtra("RequestContentType", "info_detect_end");
		context.sendBroadcast(scanResult);
	}

}
