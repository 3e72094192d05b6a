package mk.app.service.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BluetoothDetectServiceTest {
    static final String UUID = "e2c56db5dffb48d2b060d0f5a71096e0";
    static final String KEY = "mk.app.service.conn.BluetoothDetectService.";
    private Application app;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    /** iBeacon advertisement: [flags 02 01 06] 1A FF 4C 00 02 15, UUID, major 1, minor 2, tx power C5. */
    static byte[] beacon(boolean withFlags) {
        String hex = (withFlags ? "020106" : "") + "1aff4c000215" + UUID + "00010002c5";
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private Intent lastResult() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("action.connection.process", last.getAction());
        return last;
    }

    @Test
    public void bleScanBroadcastsTheBeaconFound() {
        Robolectric.buildService(BluetoothDetectService.class, new Intent().putExtra(BluetoothDetectService.EXTRA_LE_SCAN, true)
                .putExtra(BluetoothDetectService.EXTRA_SCAN_PERIOD, 5000).putExtra(BluetoothDetectService.EXTRA_SCAN_SLEEP_INTERVAL, 3000))
                .create().startCommand(0, 1);
        assertEquals("info_detect_start", lastResult().getStringExtra("RequestContentType"));
        ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        BluetoothDevice beacon = adapter.getRemoteDevice("00:11:22:33:44:55");
        scan.onScanResult(1, new ScanResult(beacon, ScanRecord.parseFromBytes(beacon(true)), -60, 0));

        Intent found = lastResult();
        assertEquals("00:11:22:33:44:55", found.getStringExtra(KEY + "extra_mac"));
        assertEquals(-60, found.getIntExtra(KEY + "extra_rssi", 0));
        assertEquals(UUID, found.getStringExtra(KEY + "extra_uuid"));

        // the scan runs for the given period, sleeps for the given interval, then scans again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertFalse(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void classicDiscoveryBroadcastsTheDeviceClassAndStops() {
        ServiceController<BluetoothDetectService> service = Robolectric.buildService(BluetoothDetectService.class,
                new Intent().putExtra(BluetoothDetectService.EXTRA_DISCOVERY, true)).create().startCommand(0, 1);
        assertTrue(adapter.isDiscovering());
        BluetoothDevice phone = adapter.getRemoteDevice("66:55:44:33:22:11");
        shadowOf(phone).setName("phone");
        shadowOf(phone).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        shadowOf(phone).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(phone).setBluetoothClass(new BluetoothClass(BluetoothClass.Device.PHONE_SMART));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, phone).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -70));

        Intent found = lastResult();
        assertEquals("phone", found.getStringExtra(KEY + "extra_device_name"));
        assertEquals(-70, found.getIntExtra(KEY + "extra_rssi", 0));
        assertEquals("CLASSIC_BR_EDR.512.524.BOND_BONDED", found.getStringExtra(KEY + "extra_broadcast_data"));

        service.withIntent(new Intent().putExtra(BluetoothDetectService.EXTRA_DISCOVERY, false)).startCommand(0, 2);
        assertFalse(adapter.isDiscovering());
        assertEquals("info_detect_end", lastResult().getStringExtra("RequestContentType"));
    }

    @Test
    public void advertisementParsing() {
        BluetoothLowEnergyAdvertise bare = new BluetoothLowEnergyAdvertise(beacon(false));
        assertTrue(bare.isIBeacon());
        assertTrue(bare.isManufacturerSpecificData());
        assertEquals(0x004C, bare.getCompanyId());
        assertEquals(UUID, bare.getBleUUID());
        assertEquals("0215" + UUID + "00010002c5", bare.getUserDefinedData());

        BluetoothLowEnergyAdvertise flagged = new BluetoothLowEnergyAdvertise(beacon(true));
        assertTrue(flagged.isIBeacon());
        assertFalse(flagged.isManufacturerSpecificData());
        assertEquals(UUID, flagged.getBleUUID());

        byte[] other = beacon(true);
        other[5] = 0x4D; // another company: no iBeacon
        assertFalse(new BluetoothLowEnergyAdvertise(other).isIBeacon());
        assertNull(new BluetoothLowEnergyAdvertise(new byte[24]).getBleUUID());
    }
}
