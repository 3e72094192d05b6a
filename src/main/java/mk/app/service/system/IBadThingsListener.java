package mk.app.service.system;

public interface IBadThingsListener {

    /**
     * Resource and system codes sit in the 4000 range; codes 5001 to 5003 cover data and argument
     * errors.
     */
    int BATTERY_LOW = 4003;
    int STORAGE_FULL = 4002;
    int NETWORK_FAIL = 4004;
    int UNKNOWN_ERROR = 4099;
    int MEMORY_LOW = 4010;
    int OUT_OF_MEMORY = 4011;

    /**
     * Values must stay distinct from the 4000-range codes so a listener can tell them apart by
     * errorID alone.
     */
    int DECODE_FAIL = 5001;
    int REFERENCE_OBJECT_NULL = 5002;
    int PARAMETER_EMPTY = 5003;

    /**
     * notice: app has thrown an Exception
     *
     * @param time       Time that has elapsed since {@link SystemClock#uptimeMillis()}
     *
     * @param detailInfo stores more info
     * @param errorID    identifier for error
     * @param errorInfo  short discretion
     */
    void onException(long time, Object detailInfo, int errorID, String errorInfo);

    /**
     * notice: app has received an Error or Notice
     *
     * @param time       Time that has elapsed since {@link SystemClock#uptimeMillis()}
     *
     * @param detailInfo stores more info
     * @param errorID    identifier for error
     * @param errorInfo  short discretion
     */
    void onError(long time, Object detailInfo, int errorID, String errorInfo);

    /**
     * notice: system resource is lack
     *
     * @param time         Time that has elapsed since {@link SystemClock#uptimeMillis()}
     * @param detailInfo   stores more info, such as {@link File}
     * @param resourceType storage or battery ...
     * @param resourceSize remaining resource size
     */
    void onLackingResource(long time, Object detailInfo, int resourceType, int resourceSize);

    /**
     * poor performance of app
     *
     * @param time       Time that has elapsed since {@link SystemClock#uptimeMillis()}
     * @param detailInfo stores more info, such as {@link Bitmap} loading time ..
     * @param condition  identifier for condition
     * @param state      poor or common ...
     */
    void onPoorPerformance(long time, Object detailInfo, int condition, int state);
}
