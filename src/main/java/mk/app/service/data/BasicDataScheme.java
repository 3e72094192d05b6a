package mk.app.service.data;

import android.provider.BaseColumns;

/**
 * Holds column-name constants grouped per table as nested classes; the strings are what gets
 * stored, so renaming a value changes the schema, not just the code.
 */
public class BasicDataScheme {
    /**
     * Inherits the nested column classes of SystemGeneral, so they can also be reached through
     * this class.
     */
    public static class AppGeneric extends SystemGeneral{

    }

    /**
     * Sync columns shared by every table that implements this interface alongside its own columns.
     */
    public interface CloudColumns{
        String CLOUD_ID = "cloud_id";
        String SYNC_VERSION = "sync_version";
        String SYNC_ACTION = "sync_action";
        String SYNC_START_TIME = "sync_start_time";
        String SYNC_END_TIME = "sync_end_time";
    }

    /**
     * Implementing BaseColumns adds _ID and _COUNT to the column set.
     */
    public static class DeviceInfoColumn implements BaseColumns {
        //BaseColumns._ID
        public static final String DEVICE_UID = "deviceUId";
        public static final String MAC_ADDR = "mac_addr";
        public static final String MANUFACTURER = "manufacturer";
        public static final String MODEL_NAME = "model_name";
        public static final String OS_TYPE = "os_type";
        public static final String VENDOR_ID = "vendor_id";

        /* device status such as: normal, disabled etc */
        public static final String STATUS = "status";

        public static final String IMEI = "imei";
        public static final String CREATION_TIME = "creation_time";
        public static final String MODIFIED_TIME = "modified_time";
    }

    /**
     * Has both local columns and the CloudColumns sync columns.
     */
    public static class PeopleColumn implements BaseColumns, CloudColumns {
        public static final String ACCOUNT_NAME = "account_name";
        /**
         * The constant name and its value differ; the stored column is "social_name".
         */
        public static final String SOCIAL_ID = "social_name";
        public static final String ACCOUNT_PASSWORD = "account_password";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";


        /*
         * device owner relationship:
         * (default) device owner,
         *  owner's parent, or owner's children.
         */
        public static final String GROUP_TYPE = "group_type";

        /* preference of the alert sound of the people */
        public static final String NOTICE_SOUND = "notice_sound";

        public static final String GENDER = "gender";
        public static final String COUNTRY = "country";
        public static final String COUNTRY_CODE = "country_code";
        public static final String MOBILE_PHONE = "mobile_phone";
        public static final String EMAIL = "email";
        public static final String ADDRESS = "address";

        public static final String PHOTO_SOURCE = "photo_source";
        /**
         * Same string as DeviceInfoColumn.MODIFIED_TIME, but each class declares it separately.
         */
        public static final String MODIFIED_TIME = "modified_time";
        public static final String RAW_CONTACT_LINK = "raw_contact_link";
    }

    /**
     * Links a device to a people account; the values reuse the column strings of DeviceInfoColumn
     * and PeopleColumn, so these must stay equal for joins by name.
     */
    public static class DeviceOwnerColumn implements BaseColumns, CloudColumns {
        public static final String DEVICE_UID = "deviceUId";

        /**
         * Equal to PeopleColumn.ACCOUNT_NAME.
         */
        public static final String PEOPLE_ACCOUNT_NAME = "account_name";
        public static final String DEVICE_MAC_ADDR = "mac_addr";

        public static final String PREVIOUS_PEOPLE_ACCOUNT_NAME = "previous_account_name";

        /**
         * Equal to PeopleColumn.SOCIAL_ID, that is "social_name".
         */
        public static final String PEOPLE_SOCIAL_ID = "social_name";
    }

    /**
     * Per-device alert rule, keyed by the same device uid and mac columns as DeviceInfoColumn.
     */
    public static class DeviceAlertColumn implements BaseColumns, CloudColumns {
        public static final String DEVICE_UID = "deviceUId";
        public static final String MAC_ADDR = "mac_addr";

        /* alert will be triggered when distance larger then min,
         * and stop trigger when distance smaller then min.
         */
        public static final String ALERT_MIN_DISTANCE = "alert_min_distance";

        /* device go out of range,
         * the time when this is set,
         * is the max silent duration.
         */
        public static final String ALERT_MAX_DISTANCE = "alert_max_distance";

        /* if signal strength go under this threshold,
         * consider the device go out of range.
         */
        public static final String ALERT_MIN_SIGNAL_STRENGTH = "alert_min_signal_strength";

        /* prevent shaking problem when detect device
         * is on/off range.
         */
        public static final String ALERT_TOLERANCE= "alert_tolerance";

        /**
         * Paired with the ALERT_MAX_DISTANCE comment above, which describes the time set as the
         * max silent duration.
         */
        public static final String ALERT_MAX_SILENT_DURATION = "alert_max_silent_duration";

        /*DEFAULT enabled, set false once single alert enabled, set true for resetting.*/
        public static final String ALERT_SWITCH_FLAG = "alert_switch_flag";

        public static final String ALERT_ADV_PATTERN = "alert_adv_pattern";

        /* alert trigger sound for this alert rule */
        public static final String ALERT_SOUND = "alert_sound";

        public static final String ALERT_ENABLED = "alert_enabled";
    }

    /**
     * Extends DeviceInfoColumn, so every device info column and _ID is inherited; the new names
     * must not collide with them.
     */
    public static class BleDevice extends DeviceInfoColumn{

        //BaseColumns._ID
        /* Broadcast advertisement name*/
        public static final String ADV = "advertisement";

        /*
        Ble device bluetooth UId,
         e.g. 00:11:22:33:FF
         */
        public static final String BLUETOOTH_UID = "bluetooth_UId";

        /*
        update interval setting for receiver's reply,
        (by default auto back to server)
        to trigger location updating.
        Reference value should be GPS's update interval,
        normal device can read or set this value to set. */
        public static final String UPDATE_INTERVAL = "update_interval";

        /* update each N times, if interval set to 0 */
        public static final String UPDATE_COUNTS = "update_counts";

        /* calibration rssi by vendors
         // A RSSI value that has been
         measured at baseline 1 meter away from sniffing device*/
        public static final String CALIBRATION_RSSI = "calibration_rssi";

        /* RSSI recorded for multi phone samples, to find stable drop off
         location,
         If current rssi < min,
         current rssi = min*/
        public static final String MIN_RSSI = "min_signal";

        /* If current rssi > max,
         * current rssi = max*/
        public static final String MAX_RSSI = "max_signal";

        /**
         * Kept within MIN_RSSI and MAX_RSSI as the comments above describe.
         */
        public static final String RSSI = "rssi";

        /* extension data info */
        public static final String EXTRA_NAME = "extra_name";
    }

    /**
     * ADDRESS here has the same value as PeopleColumn.ADDRESS.
     */
    public static class StoreInfo implements BaseColumns{
        public static final String STORE_ID = "storeId";
        public static final String STORE_NAME = "storeName";
        public static final String ADDRESS = "address";

        public static final String GEO_LONGITUDE = "longitude";
        public static final String GEO_LATITUDE = "latitude";
        public static final String GEO_DISTANCE = "geo_distance";
        public static final String TEL = "tel";
    }


    /**
     * Product columns carry a "product_" prefix, except PRODUCT_ID and VENDOR_ID, which are shared
     * with VendorColumn for joins.
     */
    public static class ProductColumn implements BaseColumns{
        public static final String PRODUCT_ID = "product_id";

        //The vendor who sells the product.
        public static final String VENDOR_ID = "vendor_id";

        public static final String NAME = "product_name";

        /*  Identify the production batch. */
        public static final String NUMBER = "product_number";
        public static final String CLASS = "product_class";
        public static final String STYLE = "product_style";
        public static final String COLOR = "product_color";
        public static final String MODEL = "product_model";
        public static final String DESCRIPTION = "product_description";
        public static final String STATUS = "product_status";
    }

    /**
     * Most values have a "vendor_" prefix; VENDOR_ID is plain "vendor_id" to match ProductColumn
     * and DeviceInfoColumn.
     */
    public static class VendorColumn implements BaseColumns{
        public static final String VENDOR_ID = "vendor_id";
        public static final String NAME= "vendor_name";
        public static final String PHONE = "vendor_phone";
        public static final String TAX_ID = "vendor_tax_id";
        public static final String ADDRESS = "vendor_address";
        public static final String WEB_URL = "vendor_web_url";
        public static final String NOTE = "vendor_note";
        public static final String MODIFIED_TIME = "vendor_modified_time";
        public static final String ACTIVE_FLAG = "vendor_active_flag";
        public static final String STATUS = "vendor_status";
    }

}
