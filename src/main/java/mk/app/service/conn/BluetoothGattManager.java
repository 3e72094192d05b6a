/*
 * Keeps one shared manager for Bluetooth LE GATT client links to several peers at once, each
 * addressed by its MAC string. openDeviceGatt checks the adapter, starts an auto-connecting GATT
 * link, stores the returned handle in a list and registers one observer for that MAC;
 * closeDeviceGatt and release undo this. Every stack callback lands in mGattCallback, which closes
 * and drops handles on disconnect and passes success, failure, RSSI and characteristic values to
 * the observer for that MAC. On connect it also reads RSSI and starts service discovery. The
 * handle list and observer map share one lock, the TAG string, and the static name tables only
 * label log output.
 */
package mk.app.service.conn;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.ParcelUuid;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BluetoothGattManager implements BluetoothGattStatus {
	/**
	 * Besides tagging log lines, this string is the single lock object used by every synchronized
	 * block over mGattHandles and mConnectionObservers.
	 */
	private final String TAG = BluetoothGattManager.class.getSimpleName();
	/**
	 * Appending this suffix to a short form completes a 128-bit UUID, e.g. "0000180F" gives
	 * 0000180f-0000-1000-8000-00805f9b34fb, the same key used for "Battery Service" in
	 * mServicesMap.
	 */
	private static final String Bluetooth_Base_UUID = "-0000-1000-8000-00805f9b34fb";
	
	private static final UUID Generic_Access_Service_UUID = UUID.fromString("00001800" + Bluetooth_Base_UUID);
	private static final UUID Battery_Service_UUID = UUID.fromString("0000180F" + Bluetooth_Base_UUID);
	private static final UUID Battery_Level_UUID = UUID.fromString("00002a19" + Bluetooth_Base_UUID);
	
	/**
	 * Created on the first instance() call; every later call returns the same object, so all
	 * callers share its handles and observers.
	 */
	private static BluetoothGattManager mInstance = null;
	
	/** for operating GATT callbacks */
	private Map<String, GattCommunicationObserver> mConnectionObservers = new HashMap<String, BluetoothGattManager.GattCommunicationObserver>();
	
	/**
	 * list of Bluetooth GATT server activated to maintain multiple GATT
	 * simultaneously.
	 **/
	private ArrayList<BluetoothGatt> mGattHandles = new ArrayList<BluetoothGatt>();
	
	/** {serviceUUID : characteristic []} to inquiry peer's GATT. */
	private Map<String, ArrayList<String>> ServiceCharacteristicBundleMap = new HashMap<String, ArrayList<String>>();
	
	/**
	 * Both name tables are static and filled once in the static block; lookups of UUIDs not listed
	 * return null, which is then logged as "null".
	 */
	private static HashMap<String, String> mServicesMap = new HashMap<String, String>();
	private static HashMap<String, String> mCharacteristicMap;
	
	/**
	 * Set by init and read by release to reach the adapter, so init must have run before release
	 * is called.
	 */
	private Context mContext;
	/**
	 * Stays null until isBluetoothReady has run once; connectDeviceGatt reads it through
	 * getBluetoothAdapter without checking.
	 */
	private BluetoothAdapter mBluetoothAdapter;

	private BluetoothGattManager() {
	}
	
	public static BluetoothGattManager instance() {
		if (mInstance == null) {
			mInstance = new BluetoothGattManager();
		}
		return mInstance;
	}

	public void init(Context context) {
		Log.i(TAG, "init()");
		mContext = context;
	}
	
	/**
	 * Indexed directly by BluetoothDevice.getType(), so the order must follow the platform's type
	 * constants 0 to 3.
	 */
	public static final String[] typeName = {
			"UNKNOWN",
			"CLASSIC",
			"LE",
			"DUAL"
	};
	
	/**
	 * Keeps the caller's map object itself rather than a copy, so later changes made by the caller
	 * show up here.
	 */
	public void setBluetoothService(Map<String, ArrayList<String>> serviceUUIDs) {
		ServiceCharacteristicBundleMap = serviceUUIDs;
	}

	/**
	 * Disconnects and closes every stored handle under the lock, then empties both collections so
	 * no observer outlives the release.
	 */
	public void release() {
		Log.i(TAG, "release()");
		// With Bluetooth off, handles are neither disconnected nor closed, yet both collections
		// are still cleared below.
		if (isBluetoothReady(mContext)) {
			int numClose = 0;
			synchronized (TAG) {
				for (BluetoothGatt p : mGattHandles) {
					if (p != null) {
						p.disconnect();
						p.close();
						numClose++;
					}
				}
			}
			Log.d(TAG, "released gatt handles:" + numClose);
		}
		mGattHandles.clear();
		mConnectionObservers.clear();
	}
	
	/**
	 * True whenever a handle is stored for the MAC, both while connecting and once connected,
	 * until it is closed or dropped on disconnect.
	 */
	public boolean isDeviceGattConnecting(String mac) {
		return (getGattHandle(mac) != null);
	}

	/**
	 * Per-peer listener; gattUUID is the peer's first cached UUID string or empty, and requestTime
	 * is read back from getRequestTime when each connection result is sent.
	 */
	public interface GattCommunicationObserver {
		void onGattConnectionSuccess(String peerMac, String gattUUID, long requestTime);
		void onGattConnectionFail(String peerMac, String gattUUID, long requestTime, int gattStatus);
		void onRssiRead(String peerMac, String gattUUID, int rssi);
		void onCharacteristicRead(String peerMac, String gattUUID, Object arg);
		long getRequestTime();
	}
	
	/**
	 * Any observer already stored under the key is replaced; returns how many observers remain
	 * registered.
	 */
	public int addConnectionObserver(String deviceKey, GattCommunicationObserver listner) {
		removeConnectionObserver(deviceKey);
		synchronized (TAG) {
			mConnectionObservers.put(deviceKey, listner);
			return mConnectionObservers.size();
		}
	}
	
	/**
	 * A key that is absent is a no-op; the return is the remaining count either way.
	 */
	public int removeConnectionObserver(String deviceKey) {
		synchronized (TAG) {
			if (mConnectionObservers.containsKey(deviceKey)) {
				mConnectionObservers.remove(deviceKey);
			}
			return mConnectionObservers.size();
		}
	}
	
	/**
	 * Returns null when nothing is registered for the key, so every notify method silently drops
	 * the event.
	 */
	private GattCommunicationObserver getConnectionObserver(String deviceKey) {
		GattCommunicationObserver gattListener = null;
		synchronized (TAG) {
			if (mConnectionObservers != null && mConnectionObservers.size() > 0) {
				gattListener = mConnectionObservers.get(deviceKey);
			}
			return gattListener;
		}
	}

	/**
	 * Returns false when a handle already exists for the MAC, Bluetooth is off, or the connect
	 * call gives no handle; the observer is registered only on success.
	 */
	public boolean openDeviceGatt(Context context, String peerMac, GattCommunicationObserver listener) {
		Log.d(TAG, "openDeviceGatt() " + peerMac);
		if (!isDeviceGattConnecting(peerMac)) {
			// Must run before connectDeviceGatt, since it is what fills mBluetoothAdapter.
			if (isBluetoothReady(context)) {
				if (connectDeviceGatt(context, peerMac) == true) {
					addConnectionObserver(peerMac, listener);
					Log.v(TAG, "gatt handles:" + mGattHandles.size() + ", observers:" + mConnectionObservers.size());
					return true;
				}
			}
		} else {
			Log.w(TAG, peerMac + " is doing GATT connection, abort");
		}
		return false;
	}

	private boolean connectDeviceGatt(Context context, String peerMac) {
		boolean result = false;
		BluetoothDevice peer = getBluetoothAdapter().getRemoteDevice(peerMac);
		if (peer != null) {
			// The second argument asks for auto-connect, and all handles share mGattCallback,
			// which tells peers apart by the gatt passed in.
			BluetoothGatt gatt = peer.connectGatt(context, true, mGattCallback);
			if (gatt != null) {
				result = true;
				gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
				// Storing the handle is what makes isDeviceGattConnecting report true for this
				// MAC.
				addGattHandle(gatt);
			}
		}
		return result;
	}

	/**
	 * The observer is removed first, even if Bluetooth is off or no handle exists; returns true
	 * only when a handle was found and closed.
	 */
	public boolean closeDeviceGatt(Context context, String peerMac) {
		removeConnectionObserver(peerMac);
		if (isBluetoothReady(context)) {
			BluetoothGatt p = getGattHandle(peerMac);
			if (p != null) {
				Log.d(TAG, peerMac + " disconnect and close GATT!");
				p.disconnect();
				p.close();
				removeGattHandle(p);
				return true;
			}
		}
		return false;
	}

	private BluetoothAdapter getBluetoothAdapter() {
		return mBluetoothAdapter;
	}

	/**
	 * Fetches the adapter from the system service on first use, then reports false if there is
	 * none or it is disabled.
	 */
	private boolean isBluetoothReady(Context context) {
		if (mBluetoothAdapter == null) {
			BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
		}
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			Log.w(TAG, "Bluetooth is disabled, return");
			return false;
		}
		return true;
	}

	private void addGattHandle(BluetoothGatt p) {
		synchronized (TAG) {
			mGattHandles.add(p);
		}
	}

	private void removeGattHandle(BluetoothGatt p) {
		synchronized (TAG) {
			mGattHandles.remove(p);
		}
	}

	/**
	 * Linear scan returning the first handle whose device address matches; the comparison is
	 * case-sensitive.
	 */
	private BluetoothGatt getGattHandle(String deviceAddress) {
		BluetoothGatt p = null;
		synchronized (TAG) {
			Iterator<BluetoothGatt> iterator = mGattHandles.iterator();
			while (iterator.hasNext()) {
				p = iterator.next();
				// The stored address is used as a pattern: "AA:BB:CC:DD:EE:FF" finds a handle with
				// that exact address, while "aa:bb:cc:dd:ee:ff" does not.
				if (deviceAddress.matches(p.getDevice().getAddress())) {
					return p;
				}
			}
			p = null;
		}
		return p;
	}

	/**
	 * Each notify method follows the same path: peer MAC from the handle, first UUID via
	 * getGattDeviceUUID, then the observer for that MAC, if any.
	 */
	private void notifyRssiRead(BluetoothGatt gatt, int rssi) {
		String peerMac = gatt.getDevice().getAddress();
		String uuids = getGattDeviceUUID(gatt);
		GattCommunicationObserver gattListener = getConnectionObserver(peerMac);
		if (gattListener != null) {
			gattListener.onRssiRead(peerMac, uuids, rssi);
		}
	}
	
	private void notifyCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic btChar) {
		String peerMac = gatt.getDevice().getAddress();
		String uuids = getGattDeviceUUID(gatt);
		GattCommunicationObserver gattListener = getConnectionObserver(peerMac);
		if (gattListener != null) {
			gattListener.onCharacteristicRead(peerMac, uuids, btChar);
		}
	}

	private void notifyConnectionSuccess(BluetoothGatt gatt) {
		String peerMac = gatt.getDevice().getAddress();
		String uuids = getGattDeviceUUID(gatt);
		GattCommunicationObserver gattListener = getConnectionObserver(peerMac);
		if (gattListener != null) {
			// The request time comes from the observer itself, not from this class.
			gattListener.onGattConnectionSuccess(peerMac, uuids, gattListener.getRequestTime());
		}
	}

	private void notifyConnectionFail(BluetoothGatt gatt, int status) {
		String peerMac = gatt.getDevice().getAddress();
		String uuids = getGattDeviceUUID(gatt);
		GattCommunicationObserver gattListener = getConnectionObserver(peerMac);
		if (gattListener != null) {
			gattListener.onGattConnectionFail(peerMac, uuids, 
					gattListener.getRequestTime(), status);
		}
	}

	/**
	 * Uses only the first cached UUID; a null or empty array gives an empty string.
	 */
	private String getGattDeviceUUID(BluetoothGatt gatt) {
		String uuids = "";
		ParcelUuid[] deviceUUID = gatt.getDevice().getUuids();
		if ( deviceUUID != null && deviceUUID.length > 0 ) {
			uuids = deviceUUID[0].getUuid().toString();
		}
		return uuids;
	}

	/**
	 * Looks only at services already discovered on this handle and returns null if either the
	 * service or the level characteristic is missing.
	 */
	private BluetoothGattCharacteristic getBatteryCharacteristic(BluetoothGatt gatt) {
		BluetoothGattService batteryService = gatt.getService(Battery_Service_UUID);
		if (batteryService == null) {
			Log.d(TAG, "Battery service not found!");
			return null;
		}

		BluetoothGattCharacteristic batteryLevel = batteryService.getCharacteristic(Battery_Level_UUID);
		if (batteryLevel == null) {
			Log.d(TAG, "Battery level not found!");
			return null;
		}
		return batteryLevel;
	}

	private boolean refreshDeviceCache(BluetoothGatt gatt) {
		Log.d(TAG, "refreshDeviceCache()");
		try {
			BluetoothGatt localBluetoothGatt = gatt;
			// hidden API, reached through reflection
			Method localMethod = localBluetoothGatt.getClass().getMethod("refresh");
			// getMethod throws rather than returning null when the method is absent; that and any
			// invoke failure fall through to the catch, giving false.
			if (localMethod != null) {
				return ((Boolean) localMethod.invoke(localBluetoothGatt)).booleanValue();
			}
		} catch (Exception localException) {
			Log.e(TAG, "An exception occurred while refreshing device");
		}
		return false;
	}
	
	/**
	 * One callback object serves every handle; each method works out the peer from its gatt
	 * argument.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			Log.d(TAG, "onConnectionStateChange() status:" + status + ", newState:" + newState);
			dumpBluetoothDevice(gatt.getDevice());
			// Statuses 129, 132 and 133 produce a failure callback here. Any other status, 0
			// included, gives one below only when newState is disconnected. newState is handled
			// below whatever the status was.
			switch (status) {
			case 0:
				Log.d(TAG, "status STATE_DISCONNECTED");
				break;
			case 1:
				Log.d(TAG, "status STATE_CONNECTING");
				break;
			case 129:
			case 132:
			case 133:
				// GATT-level connection errors
				Log.w(TAG, "GATT_ERROR, device might not be existing");
				notifyConnectionFail(gatt, status);
				break;
			default:
				Log.d(TAG, "status UNKNOWN");
			}
			
			// newState is acted on after the status switch, whatever the status was.
			switch (newState) {
			case BluetoothProfile.STATE_DISCONNECTED:
				// clear connection
				Log.w(TAG, "newState  Disconnected");
				Log.d(TAG, "close gatt");
				dumpGattServices(gatt);
				// Closing and removing the handle lets openDeviceGatt be called again for this
				// MAC.
				gatt.close();
				removeGattHandle(gatt);
				// Skips the three statuses already reported above, so each disconnect sends one
				// failure: status 133 sends it from the first switch only, status 0 sends it here
				// with status 0.
				if (status != 129 && status != 132 && status != 133) {
					notifyConnectionFail(gatt, status);
				}
				break;
			case BluetoothProfile.STATE_CONNECTED:
				Log.i(TAG, "newState  Connected");
				// Observers hear of success before the RSSI read and discovery start; their
				// results come back through onReadRemoteRssi and onServicesDiscovered.
				notifyConnectionSuccess(gatt);
				gatt.readRemoteRssi();
				dumpGattServices(gatt);
				gatt.discoverServices();
				break;
			default:
				break;
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			Log.d(TAG, "Services Discovered() " + status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.d(TAG, "GATT_SUCCESS");
				dumpGattServices(gatt);
			}
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			Log.w(TAG, "Read Remote Rssi(), status:" + status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.d(TAG, "rssi:" + rssi);
				notifyRssiRead(gatt, rssi);
			}
		}
				
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.d(TAG, "Characteristic Read()");
				notifyCharacteristicRead(gatt, characteristic);
				dumpGattCharacteristicValue(characteristic);
			}
		}
				
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			Log.d(TAG, "Characteristic Changed()");
			notifyCharacteristicRead(gatt, characteristic);
			dumpGattCharacteristicValue(characteristic);
		}
				
		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				String name = mCharacteristicMap.get(descriptor.getCharacteristic().getUuid().toString());
				String value = String.valueOf(descriptor.getValue());
				Log.d(TAG, "Descriptor Read: " + name + " -> " + value);
			}
		}
		
	};
	
	/**
	 * Logs MAC, name, first UUID or empty, and the type name picked from typeName by getType().
	 */
	private void dumpBluetoothDevice(BluetoothDevice device) {
		ParcelUuid[] deviceUUID = device.getUuids();
		Log.v(TAG, String.format("gatt.device \n mac:%s \n name:%s \n uuid:%s \n type:%s"
				, device.getAddress(), device.getName()
				, (deviceUUID != null && deviceUUID.length > 0) ? deviceUUID[0].getUuid().toString() : ""
				, typeName[device.getType()]));
	}

	/**
	 * For every characteristic of every service it requests a read, turns on change callbacks and
	 * requests a read of each descriptor; the results arrive later in mGattCallback.
	 */
	private void dumpGattServices(BluetoothGatt gatt) {
		Log.d(TAG, "dump Gatt Services()");
		String deviceMac = gatt.getDevice().getAddress();

		List<BluetoothGattService> servicesList = gatt.getServices();
		int serviceCounts = servicesList.size();
		Log.d(TAG, deviceMac + " Gatt Services:" + serviceCounts);
		int i = 1;
		for (BluetoothGattService service : servicesList) {
			String serviceUuid = service.getUuid().toString();
			Log.v(TAG, " [" + i + "-" + serviceCounts + "] uuid:" + serviceUuid);
			Log.v(TAG, "  Service Name:" + mServicesMap.get(serviceUuid));
			List<BluetoothGattCharacteristic> CharList = service.getCharacteristics();

			if (CharList.size() > 0) {
				for (BluetoothGattCharacteristic btChar : CharList) {
					// The boolean only tells whether the request was accepted; the value itself
					// arrives in onCharacteristicRead.
					boolean readChar = gatt.readCharacteristic(btChar);
					Log.v(TAG, "    read Characteristic:" + btChar.getUuid() + ", result:" + readChar);
					gatt.setCharacteristicNotification(btChar, true);
					List<BluetoothGattDescriptor> descriptors = btChar.getDescriptors();
					for (BluetoothGattDescriptor dscp : descriptors) {
						gatt.readDescriptor(dscp);
					}
				}
			}
			i++;
		}
	}

	/**
	 * Logs the value twice, as lowercase hex and as one character per byte.
	 */
	private void dumpGattCharacteristicValue(BluetoothGattCharacteristic gattChars) {
		String CharsUUID = gattChars.getUuid().toString();
		Log.v(TAG, " Gatt Characteristic uuid: " + CharsUUID);
		Log.v(TAG, "      Characteristic Name: " + mCharacteristicMap.get(CharsUUID));
		byte[] value = gattChars.getValue();
		String bytesContent = "";
		for (int i = 0; i < value.length; i++) {
			// Java formats a negative byte as unsigned here, so bytes {0x64, -1} give "64ff".
			bytesContent += String.format("%02x", value[i]);  // hex, lower case 
		}
		String bytesChar = "";
		for (int i = 0; i < value.length; i++) {
			// Masking with 0xff maps each byte to 0 to 255 before the cast, so 0x64 gives 'd' and
			// -1 gives character 255.
			bytesChar += String.format("%c", (char) (value[i] & 0xff));
		}
		Log.v(TAG, "  byte Value:" + bytesContent + ", len:" + value.length);
		Log.v(TAG, "  byte String:" + bytesChar);
	}

	static {
		// Keys are lowercase because UUID.toString() yields lowercase, which is how lookups build
		// their keys.
		mServicesMap.put("00001811-0000-1000-8000-00805f9b34fb", "Alert Notification Service");
		mServicesMap.put("0000180f-0000-1000-8000-00805f9b34fb", "Battery Service");
		mServicesMap.put("00001810-0000-1000-8000-00805f9b34fb", "Blood Pressure");
		mServicesMap.put("00001805-0000-1000-8000-00805f9b34fb", "Current Time Service");
		mServicesMap.put("00001818-0000-1000-8000-00805f9b34fb", "Cycling Power");
		mServicesMap.put("00001816-0000-1000-8000-00805f9b34fb", "Cycling Speed and Cadence");
		mServicesMap.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information");
		mServicesMap.put("00001800-0000-1000-8000-00805f9b34fb", "Generic Access");
		mServicesMap.put("00001801-0000-1000-8000-00805f9b34fb", "Generic Attribute");
		mServicesMap.put("00001808-0000-1000-8000-00805f9b34fb", "Glucose");
		mServicesMap.put("00001809-0000-1000-8000-00805f9b34fb", "Health Thermometer");
		mServicesMap.put("0000180d-0000-1000-8000-00805f9b34fb", "Heart Rate");
		mServicesMap.put("00001812-0000-1000-8000-00805f9b34fb", "Human Interface Device");
		mServicesMap.put("00001802-0000-1000-8000-00805f9b34fb", "Immediate Alert");
		mServicesMap.put("00001803-0000-1000-8000-00805f9b34fb", "Link Loss");
		mServicesMap.put("00001819-0000-1000-8000-00805f9b34fb", "Location and Navigation");
		mServicesMap.put("00001807-0000-1000-8000-00805f9b34fb", "Next DST Change Service");
		mServicesMap.put("0000180e-0000-1000-8000-00805f9b34fb", "Phone Alert Status Service");
		mServicesMap.put("00001806-0000-1000-8000-00805f9b34fb", "Reference Time Update Service");
		mServicesMap.put("00001814-0000-1000-8000-00805f9b34fb", "Running Speed and Cadence");
		mServicesMap.put("00001813-0000-1000-8000-00805f9b34fb", "Scan Parameters");
		mServicesMap.put("00001804-0000-1000-8000-00805f9b34fb", "Tx Power");

		// Created here rather than at its declaration, so it exists before the puts below and
		// before any instance is built.
		mCharacteristicMap = new HashMap<String, String>();
		mCharacteristicMap.put("00002a43-0000-1000-8000-00805f9b34fb", "Alert Category ID");
		mCharacteristicMap.put("00002a42-0000-1000-8000-00805f9b34fb", "Alert Category ID Bit Mask");
		mCharacteristicMap.put("00002a06-0000-1000-8000-00805f9b34fb", "Alert Level");
		mCharacteristicMap.put("00002a44-0000-1000-8000-00805f9b34fb", "Alert Notification Control Point");
		mCharacteristicMap.put("00002a3f-0000-1000-8000-00805f9b34fb", "Alert Status");
		mCharacteristicMap.put("00002a01-0000-1000-8000-00805f9b34fb", "Appearance");
		mCharacteristicMap.put("00002a49-0000-1000-8000-00805f9b34fb", "Blood Pressure Feature");
		mCharacteristicMap.put("00002a35-0000-1000-8000-00805f9b34fb", "Blood Pressure Measurement");
		mCharacteristicMap.put("00002a38-0000-1000-8000-00805f9b34fb", "Body Sensor Location");
		mCharacteristicMap.put("00002a2b-0000-1000-8000-00805f9b34fb", "Current Time");
		mCharacteristicMap.put("00002a08-0000-1000-8000-00805f9b34fb", "Date Time");
		mCharacteristicMap.put("00002a0a-0000-1000-8000-00805f9b34fb", "Day Date Time");
		mCharacteristicMap.put("00002a09-0000-1000-8000-00805f9b34fb", "Day of Week");
		mCharacteristicMap.put("00002a00-0000-1000-8000-00805f9b34fb", "Device Name");
		mCharacteristicMap.put("00002a0d-0000-1000-8000-00805f9b34fb", "DST Offset");
		mCharacteristicMap.put("00002a0c-0000-1000-8000-00805f9b34fb", "Exact Time 256");
		mCharacteristicMap.put("00002a26-0000-1000-8000-00805f9b34fb", "Firmware Revision String");
		mCharacteristicMap.put("00002a27-0000-1000-8000-00805f9b34fb", "Hardware Revision String");
		mCharacteristicMap.put("00002a39-0000-1000-8000-00805f9b34fb", "Heart Rate Control Point");
		mCharacteristicMap.put("00002a37-0000-1000-8000-00805f9b34fb", "Heart Rate Measurement");
		mCharacteristicMap.put("00002a2a-0000-1000-8000-00805f9b34fb", "IEEE 11073-20601 Regulatory");
		mCharacteristicMap.put("00002a36-0000-1000-8000-00805f9b34fb", "Intermediate Cuff Pressure");
		mCharacteristicMap.put("00002a1e-0000-1000-8000-00805f9b34fb", "Intermediate Temperature");
		mCharacteristicMap.put("00002a0f-0000-1000-8000-00805f9b34fb", "Local Time Information");
		mCharacteristicMap.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
		mCharacteristicMap.put("00002a21-0000-1000-8000-00805f9b34fb", "Measurement Interval");
		mCharacteristicMap.put("00002a24-0000-1000-8000-00805f9b34fb", "Model Number String");
		mCharacteristicMap.put("00002a46-0000-1000-8000-00805f9b34fb", "New Alert");
		mCharacteristicMap.put("00002a04-0000-1000-8000-00805f9b34fb", "Peripheral Preferred Connection Parameters");
		mCharacteristicMap.put("00002a02-0000-1000-8000-00805f9b34fb", "Peripheral Privacy Flag");
		mCharacteristicMap.put("00002a03-0000-1000-8000-00805f9b34fb", "Reconnection Address");
		mCharacteristicMap.put("00002a14-0000-1000-8000-00805f9b34fb", "Reference Time Information");
		mCharacteristicMap.put("00002a40-0000-1000-8000-00805f9b34fb", "Ringer Control Point");
		mCharacteristicMap.put("00002a41-0000-1000-8000-00805f9b34fb", "Ringer Setting");
		mCharacteristicMap.put("00002a25-0000-1000-8000-00805f9b34fb", "Serial Number String");
		mCharacteristicMap.put("00002a05-0000-1000-8000-00805f9b34fb", "Service Changed");
		mCharacteristicMap.put("00002a28-0000-1000-8000-00805f9b34fb", "Software Revision String");
		mCharacteristicMap.put("00002a47-0000-1000-8000-00805f9b34fb", "Supported New Alert Category");
		mCharacteristicMap.put("00002a48-0000-1000-8000-00805f9b34fb", "Supported Unread Alert Category");
		mCharacteristicMap.put("00002a23-0000-1000-8000-00805f9b34fb", "System ID");
		mCharacteristicMap.put("00002a1c-0000-1000-8000-00805f9b34fb", "Temperature Measurement");
		mCharacteristicMap.put("00002a1d-0000-1000-8000-00805f9b34fb", "Temperature Type");
		mCharacteristicMap.put("00002a12-0000-1000-8000-00805f9b34fb", "Time Accuracy");
		mCharacteristicMap.put("00002a13-0000-1000-8000-00805f9b34fb", "Time Source");
		mCharacteristicMap.put("00002a16-0000-1000-8000-00805f9b34fb", "Time Update Control Point");
		mCharacteristicMap.put("00002a17-0000-1000-8000-00805f9b34fb", "Time Update State");
		mCharacteristicMap.put("00002a11-0000-1000-8000-00805f9b34fb", "Time with DST");
		mCharacteristicMap.put("00002a0e-0000-1000-8000-00805f9b34fb", "Time Zone");
		mCharacteristicMap.put("00002a07-0000-1000-8000-00805f9b34fb", "Tx Power Level");
		mCharacteristicMap.put("00002a45-0000-1000-8000-00805f9b34fb", "Unread Alert Status");
	}

}
