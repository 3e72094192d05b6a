package mk.app.service.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BluetoothGattManagerTest {
    static final String MAC = "AA:BB:CC:DD:EE:01";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<String>();
    private BluetoothGattManager manager;
    private BluetoothAdapter adapter;

    /**
     * Records each callback as a short string. The order of the list is part of what the tests
     * assert.
     */
    private final BluetoothGattManager.GattCommunicationObserver observer = new BluetoothGattManager.GattCommunicationObserver() {
        public void onGattConnectionSuccess(String peerMac, String gattUUID, long requestTime) { events.add("connected " + peerMac); }
        public void onGattConnectionFail(String peerMac, String gattUUID, long requestTime, int gattStatus) { events.add("failed " + gattStatus); }
        public void onRssiRead(String peerMac, String gattUUID, int rssi) { events.add("rssi " + rssi); }
        public void onCharacteristicRead(String peerMac, String gattUUID, Object arg) {
            BluetoothGattCharacteristic c = (BluetoothGattCharacteristic) arg;
            // Characters 4 to 8 of a 128-bit UUID string hold the 16-bit short id, for example
            // "2a19". value[0] is a signed byte, and 87 prints unchanged.
            events.add(c.getUuid().toString().substring(4, 8) + " " + c.getValue()[0]);
        }
        public long getRequestTime() { return 1; }
    };

    @Before
    public void setUp() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The manager is a singleton. Clearing mInstance stops GATT entries of an earlier test
        // from making openDeviceGatt return false.
        ReflectionHelpers.setStaticField(BluetoothGattManager.class, "mInstance", null); // new process
        manager = BluetoothGattManager.instance();
        manager.init(ctx);
    }

    private BluetoothGatt gatt() {
        List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts();
        // Takes the most recent connectGatt for this MAC, which is the one opened by the current
        // test.
        return gatts.get(gatts.size() - 1);
    }

    @Test
    public void connectsPerMacAndReadsTheBatteryLevel() {
        assertTrue(manager.openDeviceGatt(ctx, MAC, observer));
        BluetoothGatt gatt = gatt();
        BluetoothGattService battery = new BluetoothGattService(
                UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        level.setValue(new byte[] {87});
        battery.addCharacteristic(level);
        shadowOf(gatt).addDiscoverableService(battery);
        shadowOf(gatt).setRssi(-48);
        // Service discovery, the RSSI value and the readable characteristic must be in place
        // before the connection is signalled, because the observer sees them in the same pass.
        shadowOf(gatt).notifyConnection(MAC);

        // Order matters: the connection first, then the RSSI read, then the characteristic read.
        assertEquals("[connected " + MAC + ", rssi -48, 2a19 87]", events.toString());
        assertTrue(manager.isDeviceGattConnecting(MAC));
        // A second open for a MAC that is already connecting is refused until closeDeviceGatt.
        assertFalse(manager.openDeviceGatt(ctx, MAC, observer)); // one GATT per MAC
        assertTrue(manager.closeDeviceGatt(ctx, MAC));
        assertFalse(manager.isDeviceGattConnecting(MAC));
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void gattErrorReportsFailureAndFreesTheMac() {
        assertTrue(manager.openDeviceGatt(ctx, MAC, observer));
        // A non-zero status with STATE_DISCONNECTED must reach onGattConnectionFail with the
        // status unchanged.
        shadowOf(adapter.getRemoteDevice(MAC)).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals("[failed 133]", events.toString());
        // After a failure the MAC is free again.
        assertFalse(manager.isDeviceGattConnecting(MAC));

        shadowOf(adapter).setEnabled(false);
        // With the adapter off, opening is refused before any GATT is created.
        assertFalse(manager.openDeviceGatt(ctx, MAC, observer));
    }
}
