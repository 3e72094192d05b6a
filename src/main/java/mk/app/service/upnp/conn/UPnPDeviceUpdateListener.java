/*
 * Keeps DataManager's device table in step with the UPnP devices seen by a cybergarage
 * ControlPoint. Search responses are forwarded to the control point first. Devices it knows but
 * the table lacks are then fed through deviceAdded. deviceAdded inserts or refreshes the device's
 * row, sends a broadcast before and after that write, and subscribes to the device's AVTransport
 * service when one exists. deviceRemoved marks the row offline, and terminate blocks only later
 * additions.
 */
package mk.app.service.upnp.conn;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import mk.app.service.upnp.data.DataManager;
import mk.app.service.upnp.util.UpnpHelper;
import mk.app.service.util.Util;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;

/**
 * This listener will handle device update notification sent by Control Point.
 * It will receive device status notification, such as device be added or
 * removed from server.
 */
public class UPnPDeviceUpdateListener implements DeviceChangeListener, SearchResponseListener {
    /**
     * Also serves as the lock object for mTerminated.
     */
    private static final String TAG = UPnPDeviceUpdateListener.class.getSimpleName();

    private ControlPoint mControlPoint;
    private Context mAppContext;
    /**
     * Read and written only while holding the TAG lock.
     */
    private boolean mTerminated;
    /**
     * Passed as the subscription timeout when subscribing to AVTransport.
     */
    private final long SERVICE_SUBSCRIBE_VALID_DURATION = 10000000;

    /**
     * Constructor
     * 
     * @param control
     *            ControlPoint object.
     * @param context
     *            Application Context. To access resource (such as DB or Files)
     */
    public UPnPDeviceUpdateListener(ControlPoint control, Context context) {
        mControlPoint = control;
        mAppContext = context;
        // DataManager is initialized here so that its queries in the callbacks below have a
        // context to work with.
        DataManager.instance().initialize(mAppContext);
        mTerminated = false;
    }

    /**
     * Only deviceAdded checks this flag; deviceRemoved and search responses keep running after
     * termination.
     */
    public void terminate() {
        synchronized (TAG) {
            mTerminated = true;
        }
    }

    private boolean isTerminated() {
        synchronized (TAG) {
            return mTerminated;
        }
    }

    @Override
    public void deviceSearchResponseReceived(SSDPPacket ssdpPacket) {
        Log.i(TAG, "deviceSearchResponseReceived()");
        dumpSSDPPacket(TAG, ssdpPacket);
        Log.i(TAG, "Notify Control point received SSDPPacket by SearchResponse");
        // This runs before getDevice so the control point can first record the device this packet
        // describes; otherwise the lookup below could return null.
        mControlPoint.notifyReceived(ssdpPacket);
        // the control point reports a known device only once: one that answers again after the devices were cleared is stored again
        Device dev = mControlPoint.getDevice(ssdpPacket.getUDN());
        // A device that still has a table row is skipped here.
        if (dev != null && !Util.isContentValuesAvailable(DataManager.instance().queryDeviceByUUID(dev.getUDN())))
            deviceAdded(dev);
    }

    @Override
    public void deviceAdded(Device dev) {
        if (isTerminated()) {
            Log.w(TAG, "terminated, skip deviceAdded()");
            return;
        }
        // Message 10 is sent before the database write and message 11 after it, with the device
        // type as content type.
        sendBroadcast(TAG, 10, null);
        dumpDevice(dev);
        addDeviceToDataBase(dev);// insert or update DB record
        sendBroadcast(TAG, 11, dev.getDeviceType());

        // Only the AVTransport:1 service is subscribed. A failed subscription is ignored, and a
        // successful one logs its SID and timeout.
        Service service = dev.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (service != null) {
            if (mControlPoint != null) {
                boolean success = mControlPoint.subscribe(service, SERVICE_SUBSCRIBE_VALID_DURATION);
                if (success) {
                    String type = service.getServiceType();
                    String sid = service.getSID();
                    long timeout = service.getTimeout();
                    Log.i(TAG, "subscribe success , type = " + type + ", sid = " + sid + ", Timeout = " + timeout);
                }
            }
        }

    }

    @Override
    public void deviceRemoved(Device dev) {
        // The row is updated and the broadcast sent even after terminate.
        Log.i(TAG, "Device Removed, " + dev.getFriendlyName() + dev.getUDN());
        setDeviceOff(dev);
        sendBroadcast(TAG, 11, dev.getDeviceType());
    }

    /**
     * A device with no row is ignored. Otherwise the first matching row gets device_status 0 and
     * the current time in milliseconds, stored as a string.
     */
    private void setDeviceOff(Device dev) {
        ContentValues[] devValue = DataManager.instance().queryDeviceByUUID(dev.getUDN());
        boolean deviceInDB = Util.isContentValuesAvailable(devValue);
        if (deviceInDB) {
            String recID = devValue[0].getAsString("_id");
            recID = recID.trim();
            ContentValues values = new ContentValues();
            values.put("device_status", 0);
            values.put("updatetime", "" + System.currentTimeMillis());
            DataManager.instance().updateDeviceByID(recID, values);
            Log.w(TAG, "known device, set Off-Line in DB.row "+ recID);
        }
    }

    /**
     * It is synchronized so that two adds of one device, for example from a search response and a
     * notification at the same time, cannot both find no row and insert it twice.
     */
    private synchronized void addDeviceToDataBase(Device dev) {
        String uuid = dev.getUDN();
        ContentValues[] devValue = DataManager.instance().queryDeviceByUUID(dev.getUDN());
        boolean deviceInDB = Util.isContentValuesAvailable(devValue);

        // For a known device only the icon, status and update time are refreshed; its name, type
        // and manufacturer keep their first stored values.
        if (deviceInDB) {
            String recID = devValue[0].getAsString("_id");
            recID = recID.trim();
            String iconPath = UpnpHelper.getDevIconUrl(dev);
            ContentValues values = new ContentValues();
            values.put("icon", iconPath);
            values.put("device_status", 3);
            values.put("updatetime", "" + System.currentTimeMillis());
            DataManager.instance().updateDeviceByID(recID, values);
            Log.w(TAG, "known device found, update it at "+recID);
        } else {
            // add new device into DB
            String deviceType = UpnpHelper.getDevType(dev);
            String deviceName = dev.getFriendlyName();
            String manufacture = dev.getManufacture();
            String manufacturerUrl = dev.getManufactureURL();
            String modelName = dev.getModelName();
            String iconPath = UpnpHelper.getDevIconUrl(dev);
            Log.i(TAG, "device type = " + deviceType);
            Log.i(TAG, "icon path = " + iconPath);
            ContentValues values = new ContentValues();
            values.put("device_type", deviceType);
            values.put("device_name", deviceName);
            values.put("manufacture", manufacture);
            values.put("manufacturer_url", manufacturerUrl);
            values.put("model_name", modelName);
            values.put("device_uuid", uuid);
            values.put("device_status", 3);
            values.put("icon", iconPath);
            values.put("updatetime", "" + System.currentTimeMillis());
            DataManager.instance().insertDevice(values);
            // This cursor is used only to log the row count and is closed after use.
            Cursor cur = DataManager.instance().fetchDMSDeviceCursor();

            if (Util.isCursorAvailable(cur)) {
                Log.d(TAG, "TOTAL DEVICE in db " + cur.getCount());
                cur.close();
            }
        }
    }

    /**
     * Sends an implicit broadcast with the VIEW action carrying the three extras; the first
     * deviceAdded broadcast passes a null content type. With no context, nothing is sent.
     */
    private void sendBroadcast(String requestId, int messageType, String contentType) {
        if (mAppContext != null) {
            Intent cmd = new Intent("android.intent.action.VIEW");
            cmd.putExtra("RequestID", requestId);
            cmd.putExtra("Message", messageType);
            cmd.putExtra("RequestContentType", contentType);
            mAppContext.sendBroadcast(cmd);
        }
    }

    private void dumpDevice(Device dev) {
        Log.i(TAG, "dumpDevice()");
        Log.d(TAG, "device UDN " + dev.getUDN() + "\n type:" + dev.getDeviceType() + "\n location:" + dev.getLocation());
    }

    public static synchronized void dumpSSDPPacket(String tag, SSDPPacket ssdpPacket) {
    }

}
