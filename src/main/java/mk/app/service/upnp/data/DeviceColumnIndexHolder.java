/*
 * Looks up, once, the cursor positions of seven device-table columns by their DeviceData names, so
 * row loops can read values by index; a column absent from the cursor's projection yields -1.
 */
package mk.app.service.upnp.data;

import android.database.Cursor;

import mk.app.service.upnp.data.DatabaseHelper.DeviceData;

public class DeviceColumnIndexHolder {
	public int deviceType;
	public int deviceName;
	public int modelName;
	public int uuid;
	public int manufacturerUrl;
	public int icon;
	public int deviceStatus;

	public DeviceColumnIndexHolder(Cursor cursor) {
		deviceType = cursor
				.getColumnIndex(DeviceData.DEVICE_TYPE);
		deviceName = cursor
				.getColumnIndex(DeviceData.DEVICE_NAME);
		modelName = cursor
				.getColumnIndex(DeviceData.MODEL_NAME);
		uuid = cursor.getColumnIndex(DeviceData.UUID);
		manufacturerUrl = cursor
				.getColumnIndex(DeviceData.MANUFACTURER_URL);
		icon = cursor.getColumnIndex(DeviceData.ICON);
		deviceStatus = cursor
				.getColumnIndex(DeviceData.DEVICE_STATUS);
	}
}
