package mk.app.service.conn;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.PowerManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BluetoothDetectService extends Service
{
	private final String TAG = BluetoothDetectService.class.getSimpleName();
	
	public static final String INTENT_FILTER = "mk.app.service.conn.BluetoothDetectService";
	
	// Parameters and Extras
	/**
	 * String Device Type description (UNKNOWN, CLASSIC_BR_EDR, LE, DualMode_BR_EDR_LE)
	 */
	public static final String EXTRA_DEVICE_TYPE = "mk.app.service.conn.BluetoothDetectService.extra_device_type";
	
	/**
	 * String Bond State description (BOND_NONE, BOND_BONDING, BOND_BONDED)
	 */
	public static final String EXTRA_BOND_STATE = "mk.app.service.conn.BluetoothDetectService.extra_bond_state";
	
	/**
	 * byte[] Broadcast Data packet
	 */
	public static final String EXTRA_BROADCAST_DATA = "mk.app.service.conn.BluetoothDetectService.extra_broadcast_data";
	
	/**
	 * String UUID String[]
	 */
	public static final String EXTRA_UUID = "mk.app.service.conn.BluetoothDetectService.extra_uuid";
	
	/**
	 * int RSSI: received signal strength indicator
	 */
	public static final String EXTRA_RSSI = "mk.app.service.conn.BluetoothDetectService.extra_rssi";
	
	/**
	 * String MAC address
	 */
	public static final String EXTRA_MAC = "mk.app.service.conn.BluetoothDetectService.extra_mac";
	
	/**
	 * String Device Name
	 */
	public static final String EXTRA_DEVICE_NAME = "mk.app.service.conn.BluetoothDetectService.extra_device_name";
		
	
	/**
	 * String
	 * Info: Start Detection
	 */
	public static final String INFO_DETECT_START = "info_detect_start";
	
	/**
	 * String
	 * Info: Stop Detection
	 */
	public static final String INFO_DETECT_END = "info_detect_end";

	/** int, Device Class: major */
	public static final String EXTRA_CLASS_MAJOR = "mk.app.service.conn.BluetoothDetectService.extra_class_major";

	/** int, Device Class: minor */
	public static final String EXTRA_CLASS_MINOR = "mk.app.service.conn.BluetoothDetectService.extra_class_minor";

	/** [Control] boolean to enable/disable BLE scan. */
	public static final String EXTRA_LE_SCAN = "extra_le_scan";
	
	/** int android.bluetooth.le.ScanSettings, scan mode */
	public static final String EXTRA_BLE_SCAN_MODE = "extra_ble_scan_mode";
	
	/** int android.bluetooth.le.ScanSettings, match mode */
	public static final String EXTRA_BLE_MATCH_MODE = "extra_ble_match_mode";

	/** [Control] boolean to enable/disable 'Classic' Bluetooth (BR/EDR) discovery. */
	public static final String EXTRA_DISCOVERY = "extra_discovery";
	
	/** [Control] Scan Period in ms. */
	public static final String EXTRA_SCAN_PERIOD = "extra_scan_period";

	/** [Control] Scan Sleep Interval(==interval-period) in ms. */
	public static final String EXTRA_SCAN_SLEEP_INTERVAL = "extra_scan_sleep_interval";

	/** [Control] boolean to set/release Wake Lock. */
	public static final String EXTRA_SET_WAKELOCK = "extra_ask_wake_lock";
	
	/** [Control] boolean to end Bluetooth detect service. */
	public static final String EXTRA_FINISH = "extra_finish";


	/////////////////////////////////////////////////////////////////////
	static final String[] TypeDescription = 
	{
		"UNKNOWN",
		"CLASSIC_BR_EDR",
		"LE",
		"DualMode_BR_EDR_LE"
	};
	
	static final String[] BondStateDescription = 
	{
		"BOND_NONE",
		"BOND_BONDING",
		"BOND_BONDED"
	};
	
	PowerManager.WakeLock mPowerWakeLock;
	/**
	 * The ScanCallback API needs API level 21. Older levels use the LeScanCallback path.
	 */
	private final boolean IS_SDK_21_BLE = 21 <= Build.VERSION.SDK_INT;
	/**
	 * Always false. It is used only in a log line.
	 */
	private final boolean IS_BLE_SCAN_HAS_INTERVAL = false;
	
	private boolean mIsSetWakeLock = false;
	private CountDownTimer mBleScanTimer, mBleSleepTimer;
	private boolean mBlePeriodicScanMode = false;
	private boolean mDiscoveryMode = false;
	private boolean mIsDiscovering = false;
	private boolean mIsScanning = false;
	/**
	 * 0 is the value of ScanSettings.SCAN_MODE_LOW_POWER.
	 */
	private int mConfigBleScanMode = 0; // ScanSettings.SCAN_MODE_LOW_POWER
	private int mConfigScanPeriod = 1000; // ms
	private int mConfigScanSleepInterval = 9 * 1000; // ms
	
	private	BluetoothAdapter mBluetoothAdapter;
	private BluetoothStateReceiver mBtStateReceiver = new BluetoothStateReceiver();
	private BluetoothDetectEventListener mBluetoothEventHandler;

	/////////////////////////////////////////////////////////////////////
	public static final int SCAN_PERIOD = 1000;
	public static final int SLEEP_PERIOD = 9 * 1000;
	
	public static final int EVENT_BLE_DEVICE_FOUND = 0;
	public static final int EVENT_DEVICE_FOUND = 1;
	
	/////////////////////////////////////////////////////////////////////
	public static final String STATUS_AUTO_TURN_ON = "status_auto_turn_on"; 
	
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.i(TAG, "onCreate()");
		
		// A default listener is installed up front. setBluetoothEventHandler replaces it, and null
		// disables all callbacks.
		setBluetoothEventHandler(new BaseBluetoothDiscoveryHandler());
		
		IntentFilter btIntentFilter = new IntentFilter();

		/* for BR/EDR Discovery/Search */
		btIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		btIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		btIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		btIntentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		btIntentFilter.addAction(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		btIntentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		
		btIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		registerReceiver(mBtStateReceiver, btIntentFilter);
		
		// The timers are built from the config defaults here, and rebuilt when a start intent
		// changes the detection config.
		createScanTimers(mConfigScanPeriod, mConfigScanSleepInterval);
				
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.i(TAG, "onStartCommand()");
		
		if (intent != null && intent.getExtras() != null) 
		{
			Log.d(TAG, " intent:" + intent.toString());
			
			Bundle extras = intent.getExtras();
			boolean isDetectConfigChanged = false;

			/* save last state */
			boolean isLastWakeLock = mIsSetWakeLock;
			
			if(extras.containsKey(EXTRA_SET_WAKELOCK)) {
				mIsSetWakeLock = extras.getBoolean(EXTRA_SET_WAKELOCK, false);
			}

			/* Update Flags and Parameters ===> */
			if (extras.containsKey(EXTRA_LE_SCAN)) {
				setBleDetectMode(extras.getBoolean(EXTRA_LE_SCAN, false));
				isDetectConfigChanged = true;
			}

			if(extras.containsKey(EXTRA_BLE_SCAN_MODE)) {
				// The fallback of SCAN_MODE_BALANCED applies only if the key holds no int. The
				// field default is 0 instead.
				mConfigBleScanMode = extras.getInt(EXTRA_BLE_SCAN_MODE, ScanSettings.SCAN_MODE_BALANCED);
				isDetectConfigChanged = true;
			}
			
			if (extras.containsKey(EXTRA_DISCOVERY)) {
				setDiscoveryDetectMode(extras.getBoolean(EXTRA_DISCOVERY, false));
				isDetectConfigChanged = true;
			}
			
			if(extras.containsKey(EXTRA_SCAN_PERIOD)) {
				mConfigScanPeriod = extras.getInt(EXTRA_SCAN_PERIOD, SCAN_PERIOD);
				isDetectConfigChanged = true;
			}
			
			if(extras.containsKey(EXTRA_SCAN_SLEEP_INTERVAL)) {
				mConfigScanSleepInterval = extras.getInt(EXTRA_SCAN_SLEEP_INTERVAL, SLEEP_PERIOD);
				isDetectConfigChanged = true;
			}
			
			// Finishing stops detection but the block keeps going. If other keys in the same
			// intent changed the config, detection is switched back on after stopSelf().
			if(extras.containsKey(EXTRA_FINISH)) {
				setDetection(false, false);
				stopSelf();
			}
			/* <=== Update Flags and Parameters */
			
			if(isDetectConfigChanged) {
				/* if paramaters changed, then detection should be restart/update */
				createScanTimers(mConfigScanPeriod, mConfigScanSleepInterval);
				setDetection(false, false); // turn off first
				/* turn on the scanning */
				setDetection(isBleDetectMode(), isDiscoveryDetectMode());
			}

	        /* decide to use WakeLock according to extra and the state of WakeLock */
			if (mIsSetWakeLock && !isLastWakeLock) {
				acquirePowerWakeLock();
			} else if (!mIsSetWakeLock && isLastWakeLock) { 
				releasePowerWakeLock();
			}

			Log.i(TAG, " mIsSetWakeLock:" + mIsSetWakeLock + ", mConfigBleScanMode:" + mConfigBleScanMode);
		}

		// START_STICKY ==> NULL intent
		// START_REDELIVER_INTENT ==> last intent
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.i(TAG, "onDestroy()");
		// The receiver was registered in onCreate and is unregistered here exactly once.
		unregisterReceiver(mBtStateReceiver);
		// Both mode flags are cleared before detection stops, so a late sleep-timer or
		// state-change event will not start scanning again.
		setDiscoveryDetectMode(false);
		setBleDetectMode(false);
		setDetection(false, false);
		mBleScanTimer.cancel();
		mBleSleepTimer.cancel();
		releasePowerWakeLock();
	}
	
	public interface BluetoothDetectEventListener 
	{
		/**
		 * General Remote Device Founded
		 * @param DevInfo
		 * @param rssi
		 * @param context
		 */
		void onDeviceFound(HashMap<String, Object> DevInfo, int rssi, Context context);
		
		/**
		 * BLE Device Founded
		 * @param DevInfo
		 * @param rssi
		 * @param context
		 */
		void onBleDeviceFound(HashMap<String, Object> DevInfo, int rssi, Context context);
		
		void onDetectEnd(String type, Context context);
		
		void onDetectStart(String type, Context context);
	}
	
	public void setBluetoothEventHandler(BluetoothDetectEventListener listener) {
		mBluetoothEventHandler = listener;
	}

	/////////////////////////////////////////////////////////////////////
	/**
	 * WakeLock
	 * <p>
	 * for scan in background
	 */
	private void acquirePowerWakeLock() {
		Log.w(TAG, "+ acquire PowerWakeLock");
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running so scanning can continue with the screen off.
		mPowerWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		mPowerWakeLock.acquire();
	}
	
	private void releasePowerWakeLock() {
		// Releasing twice is harmless because the reference is cleared after the first release.
		if (mPowerWakeLock != null) {
			Log.w(TAG, "- release PowerWakeLock");
			mPowerWakeLock.release();
			mPowerWakeLock = null;
		}
	}

	/**
	 * BLE Scan is need to sleep/rest 'sleepPeriod' time to scan device
	 * 
	 * @param scanPeriod
	 * @param sleepPeriod, Time to sleep BLE SCAN to avoid scanner is too busy to other operations
	 */
	private void createScanTimers(int scanPeriod, int sleepPeriod) {
		Log.i(TAG, "createScanTimers() scanPeriod:" + scanPeriod + ", scanSleep:" + sleepPeriod);
		/* SLEEP timer: sequential timer to Scan-Sleep-Scan-Sleep */
		if(mBleSleepTimer != null) mBleSleepTimer.cancel();
		// A started BLE scan starts the scan timer; its end starts this one while BLE mode is on.
		mBleSleepTimer = new CountDownTimer(sleepPeriod, 1000)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{

			}

			@Override
			public void onFinish()
			{
				Log.d(TAG,"mBleSleepTimer.onFinish, mBlePeriodicScanMode " + mBlePeriodicScanMode);
				/* if Ble scan is still in periodic mode, start scan. */
				if(isBleDetectMode()) {
					setDetection(true, isDiscoveryDetectMode());
				}
			}
		};
		
		/* SCAN timer: terminate BLE scan after scanPeriod */
		if(mBleScanTimer != null) mBleScanTimer.cancel();
		mBleScanTimer = new CountDownTimer(scanPeriod, 1000)
		{ 
			@Override
			public void onTick(long millisUntilFinished) {}
			@Override
			public void onFinish() { 
				Log.d(TAG, "mBleScanTimer.onFinish");
				/* turn off Ble and Discovery at the same moment */
				setDetection(false, false);
				if(isBleDetectMode()) mBleSleepTimer.start();
			}
		};

	}
	
	private void setBleDetectMode(boolean isBleScan) {
		Log.i(TAG, "setBleDetectMode:" + isBleScan);
		mBlePeriodicScanMode = isBleScan;
	}
	
	private boolean isBleDetectMode() {
		return mBlePeriodicScanMode;
	}
	
	private void setDiscoveryDetectMode(boolean isDiscovery) {
		Log.i(TAG, "setDiscoveryDetectMode:" + isDiscovery);
		mDiscoveryMode = isDiscovery;
	}
	
	private boolean isDiscoveryDetectMode() {
		return mDiscoveryMode;
	}
	
	/**
	 * Start BLE Scan
	 * @param isBleScan, true to start scan and false to stop
	 * @param isDiscovery, true means to start BT discovery. 
	 */
	private synchronized void setDetection(boolean isBleScan, boolean isDiscovery) {
		Log.i(TAG, "setDetection()"
				+ " isBleScan:" + isBleScan
				+ ", isDiscovery:" + isDiscovery
				+ ", Scan Period:" + mConfigScanPeriod 
				+ ", SleepInterval:" + mConfigScanSleepInterval);
		
		setBleScan(isBleScan);
		setClassicDiscovery(isDiscovery);
	}
	
	private void setClassicDiscovery(boolean isDiscovery) {
		Log.i(TAG, "setClassicDiscovery() " + isDiscovery + ", Is Discovering:" + mIsDiscovering);
		
		// The adapter is fetched lazily and cached. While Bluetooth is disabled, both the start
		// and stop paths return without touching any flags.
		if(mBluetoothAdapter == null) {
			final BluetoothManager bluetoothManager =
		                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
		}
		if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() == true) {
			if (isDiscovery) {
				Log.i(TAG, "start discovery");
				/* Discovery Stop-Start-Stop-Start ... */
				if((mIsDiscovering == isDiscovery)) {
					Log.w(TAG, "Discovery started already!, skip");
				} else {
					Log.i(TAG, "start discovery");
					mBluetoothAdapter.startDiscovery();
					mIsDiscovering = true;
					if(mBluetoothEventHandler != null) mBluetoothEventHandler.onDetectStart("Classic Discovery", this);
				}
			} else {
				Log.i(TAG, "stop discovery");
				// If the system ended discovery on its own, no cancel is needed, but
				// mIsDiscovering is still cleared so later start requests can run.
				if (mBluetoothAdapter.isDiscovering())
				{
					boolean result = mBluetoothAdapter.cancelDiscovery();
					mIsDiscovering = false;
					Log.d(TAG, "cancelDiscovery() "+ result);
					if(mBluetoothEventHandler != null) mBluetoothEventHandler.onDetectEnd("Classic Discovery", this);
				}
				else {
					mIsDiscovering = false;
					Log.w(TAG, "Discovery is not running!, skip");
				}
			}
		} else {
			Log.w(TAG, "Bluetooth is disabled, return");
		}

	}
	
	/**
	 * Start BLE Scan
	 * @param isBleScan, true to start and false to stop
	 */
	private void setBleScan(boolean isBleScan) 
	{
		Log.i(TAG, "setBleScan() :" + isBleScan);
		if(mBluetoothAdapter == null) {
			final BluetoothManager bluetoothManager =
		                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
		}
		if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() == true) {
			Log.v(TAG, "IS_SDK_21_BLE " + IS_SDK_21_BLE + ", IS_BLE_SCAN_HAS_INTERVAL: " + IS_BLE_SCAN_HAS_INTERVAL + ", ConfigBleScanMode:" + mConfigBleScanMode);
			
			if (isBleScan) {
				// Repeated start requests do nothing while mIsScanning is set. The flag clears
				// through a stop request or when Bluetooth is turned off.
				if (mIsScanning == isBleScan) { // start again
					Log.w(TAG, "BLE Scanning started already!, skip");
				} else {
					Log.i(TAG, "start ble scan");
					if(IS_SDK_21_BLE) {
						BluetoothLeScanner leScanner = mBluetoothAdapter.getBluetoothLeScanner();
						// A single empty filter matches every advertiser.
						ScanFilter filter = new ScanFilter.Builder().build();
						List<ScanFilter> scanFilters = new ArrayList<ScanFilter>(1);
						scanFilters.add(filter);
						ScanSettings settings = new ScanSettings.Builder().setScanMode(mConfigBleScanMode).build();
						leScanner.startScan(scanFilters, settings, mBleScanCallback);
					} else {
						mBluetoothAdapter.startLeScan(mLeScanCallback);
					}

					mIsScanning = true;
					mBleScanTimer.start();
					if(mBluetoothEventHandler != null) mBluetoothEventHandler.onDetectStart("BLE scan", this);
				}
			} else {
				Log.d(TAG, "stop BLE Scan");
				// The stop uses the same callback instance as the start, so the framework can
				// match and end that scan.
				if(IS_SDK_21_BLE) {
					mBluetoothAdapter.getBluetoothLeScanner().stopScan(mBleScanCallback);
				} else {
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
				}
				mIsScanning = false;
				if(mBluetoothEventHandler != null) mBluetoothEventHandler.onDetectEnd("BLE scan", this);
			}
		} else {
			Log.w(TAG, "Bluetooth is disabled, return");
		}
	}
	
	private ScanCallback mBleScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Will hit here once for each scan result based on ScanSettings
        	super.onScanResult(callbackType, result);
        	// getScanRecord() can be null. Like the legacy callback below, results whose record
        	// is null are skipped.
        	if (result.getScanRecord() != null) {
        		handleBleScan(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
        	}
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Scan error
        	super.onScanFailed(errorCode);
        	Log.w(TAG, "onScanFailed() error:" + errorCode);
        }

	};
	
	/**
	 * api17: BLE Device Detection
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = 
			new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device,
                int rssi, byte[] scanRecord) {
        	if(scanRecord != null) {
        		Log.v(TAG, "onLeScan() MAC:" + device.getAddress()+ ", rssi " + rssi + ", data.length " + scanRecord.length);
        		handleBleScan(device, rssi, scanRecord);
        	}

        }
    };

    /**
     * Resolve Scan Data
     * @param device
     * @param rssi
     * @param scanRecord
     */
    public void handleBleScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if(scanRecord != null) {
    		Log.v(TAG, "handleBleScan() MAC:" + device.getAddress()+ ", rssi " + rssi + ", data.length " + scanRecord.length);
    		
    		/* for UI show */
    		HashMap<String, Object> DevInfo = new HashMap<String, Object>();
			// The raw scan record is stored under the pairing-variant key. Listeners must read the
			// bytes from that key.
			DevInfo.put(BluetoothDevice.EXTRA_PAIRING_VARIANT, scanRecord);
			DevInfo.put(BluetoothDevice.EXTRA_DEVICE, device);
			DevInfo.put(BluetoothDevice.EXTRA_RSSI, rssi);
			// arg1 carries the rssi and arg2 the device type. The handler reads only arg1 and obj.
			Message msgFoundDev = EventHandler.obtainMessage(EVENT_BLE_DEVICE_FOUND, rssi, device.getType(), DevInfo);
	        EventHandler.sendMessage(msgFoundDev);
    	}
    }
	
	private boolean isPatternFound(byte[] pattern, byte[] packetData, int patternPos, int packetPos) {
		boolean isFound = false;
		// This checks the remaining pattern length only against the whole packet, not against
		// packetData.length - packetPos. A nonzero packetPos can still read past the end of the
		// packet.
		if( (pattern.length - patternPos) <= (packetData.length)) {
			int i = patternPos;
			for(; i < pattern.length; i++) {
				if(pattern[i] != packetData[i - patternPos + packetPos]) {
					break;
				}
			}
			// i reaches pattern.length only when no byte differed. When patternPos equals
			// pattern.length, nothing is compared and the result is true.
			if(i == (pattern.length)) isFound = true; // no break
		}

		return isFound;
	}
	
	private String[] getBTDeviceUUID(BluetoothDevice bd) {
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		ParcelUuid[] uuids = null;
		try {
			// This looks up getUuids on BluetoothAdapter and calls it on the default adapter, so
			// the UUIDs come from the local adapter and bd is not used. Any lookup failure leaves
			// uuids null.
			uuids = (ParcelUuid[]) BluetoothAdapter.class.getDeclaredMethod("getUuids", null)
					.invoke(ba, null);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		String[] UUIDs = null;
		// Returns null, not an empty array, when there are no UUIDs. Callers must check for null.
		if(uuids != null && uuids.length > 0) {
			UUIDs = new String[uuids.length];
			for (int i = 0; i < uuids.length; i++) {
				UUIDs[i] = uuids[i].getUuid().toString();
			}
		}

		return UUIDs;
	}
	
	private void dumpBluetoothDevice(BluetoothDevice device) {
		// getBluetoothClass() is dereferenced directly here and in resolveDeviceAttribute.
		Log.v(TAG, String.format(">>> Bluetooth Device: \n MacAddr:%s "
				+ " \n Bond:%s \n Name:%s \n Type:%s \n Class(major.minor):%d.%d \n describe:%s",
				device.getAddress(),
				device.getBondState(),
				device.getName(),
				device.getType(),
				device.getBluetoothClass().getMajorDeviceClass(),
				device.getBluetoothClass().getDeviceClass(),
				device.describeContents()));
		
		String[] serviceUUIDs = getBTDeviceUUID(device);
		if(serviceUUIDs != null) {
			for(int i = 0; i < serviceUUIDs.length; i++) {
				Log.v(TAG, "   [" + i + "] service UUID:" + serviceUUIDs[i]);
			}
		}
	} 
	
	private String getDeviceTypeDescription(int type) {
		// Types outside 0..3 fall back to "UNKNOWN" at index 0 instead of throwing an index error.
		if(type < TypeDescription.length && type >= 0) {
			return TypeDescription[type];
		} else {
			return TypeDescription[0]; // Unknown
		}
	}
	
	private String getBondStateDescription(int bondState) {
		// Bond states run from 10 upward, so 10 maps to index 0. For example 12 becomes index 2
		// ("BOND_BONDED"). Any value outside 10..12 falls back to index 0.
		if(bondState-10 < BondStateDescription.length && bondState-10 >= 0) {
			return BondStateDescription[bondState-10];
		} else {
			return BondStateDescription[0]; // Unknown
		}
	}
	
	/**
	 * Resolve Device's Attributes
	 * @param device
	 * @return
	 */
	private HashMap<String, Object> resolveDeviceAttribute(BluetoothDevice device) {
		HashMap<String, Object> DevAttribute = new HashMap<String, Object>();
		DevAttribute.put(BluetoothDevice.EXTRA_DEVICE, device);
		
		DevAttribute.put(EXTRA_MAC, device.getAddress());
		DevAttribute.put(EXTRA_DEVICE_NAME, device.getName());
		DevAttribute.put(EXTRA_DEVICE_TYPE, getDeviceTypeDescription(device.getType()));
		
		DevAttribute.put(EXTRA_BOND_STATE,  getBondStateDescription(device.getBondState()));
		
		DevAttribute.put(EXTRA_CLASS_MAJOR, device.getBluetoothClass().getMajorDeviceClass());
		DevAttribute.put(EXTRA_CLASS_MINOR, device.getBluetoothClass().getDeviceClass());
		return DevAttribute;
	}
	

	
	/////////////////////////////////////////////////////////////////////
	private class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
            Log.d(TAG, "BluetoothStateReceiver.onReceive() " + action);
	        	
            if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                // Discovery has started.
            	Log.d(TAG, "ACTION_DISCOVERY_STARTED");
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                // Discovery has completed.
            	Log.d(TAG, "ACTION_DISCOVERY_FINISHED");
            } else if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            	/* for some reason, BT is off and then BLE Scan cannot start. 
            	 * So, re-check again during BT state changed event. */
            	if (mBluetoothAdapter != null)
    			{
            		 Log.v(TAG, " State " + mBluetoothAdapter.getState());
    			}
            	
            	if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            		Log.v(TAG, "Bluetooth Enabled");
            		setDetection(isBleDetectMode(), isDiscoveryDetectMode());
            	} else {
            		mIsScanning = false;
            		mIsDiscovering = false;
            	}
            } else if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                // Get the BluetoothDevice object from the Intent
                Log.d(TAG, ">>> Found Device:");

                // Each found classic device is logged and resolved on the receiver thread. It is
                // then posted to EventHandler so the listener runs on the handler's thread.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0);
                dumpBluetoothDevice(device);
                HashMap<String, Object> DevInfo = resolveDeviceAttribute(device);
                /* package and send the message of data set */
                Message msgFoundDev = EventHandler.obtainMessage(EVENT_DEVICE_FOUND, rssi, rssi, DevInfo);
                EventHandler.sendMessage(msgFoundDev);
            }
        }
    };
    
    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * service, the main thread. Every listener callback runs there.
     */
    private Handler EventHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case EVENT_BLE_DEVICE_FOUND:
                // The obj is always a HashMap built by handleBleScan or the receiver.
                HashMap<String, Object> BleDevInfo = (HashMap) msg.obj;
                int rssi = msg.arg1;
                if(mBluetoothEventHandler != null) {
                	mBluetoothEventHandler.onBleDeviceFound(BleDevInfo, rssi, BluetoothDetectService.this);
                }
                break;
            case EVENT_DEVICE_FOUND:
                HashMap<String, Object> DevInfo = (HashMap) msg.obj;
                int rssi1 = msg.arg1;
                if(mBluetoothEventHandler != null) {
                	mBluetoothEventHandler.onDeviceFound(DevInfo, rssi1, BluetoothDetectService.this);
                }
                break;
            default:
                Log.w(TAG, "EventHandler encounter unknown message " + msg.what);
                break;
            }
        }
    };

}
