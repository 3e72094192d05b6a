/*
 * Holds constants for a client of a network server: the server address and port, an HTTP
 * user-agent header, JSON field names and a success code for reading responses, integer ids for
 * server API calls, status codes, preference keys, HTTP parameter names, an update period and
 * function ids. The class has no state and no methods. Every member is a public static final
 * compile-time constant, so callers copy the values in when they compile, and changing a value
 * here needs those callers to be recompiled too.
 */
package mk.app.service.config;

public class CloudAppDefine {
    /**
     * definitions for application
     */
    public static final int VIEW_TYPE_DEFAULT = 0;
    /**
     * communication settings
     */
    //
    // Network server related definitions
    //
    public static final String ServerHost = "http://www.server.example:8080/";
    /**
     * The same port number is already written into ServerHost, but the two constants are separate,
     * so changing one leaves the other unchanged.
     */
    public static final int ServerPort = 8080;
    // HTTP header definition
    public static final String HTTP_HEADER_USER_AGENT = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0; iOpus-I-M; .NET CLR 1.0.3705; .NET CLR 1.1.4322)";
    // JSON filed definition of http response
    public static final String JSON_FIELD_RESULT = "result";
    /**
     * This is a String code, while CODE_OK and the other status values below are ints, so the two
     * kinds can't be compared directly.
     */
    public static final String JSON_RESULT_NOERROR = "E000";
    public static final String JSON_FIELD_MESSAGE = "message";
    public static final String JSON_FIELD_STORELIST = "storeList";
    public static final String JSON_FIELD_ADDRESS = "address";
    public static final String JSON_FIELD_TEL = "tel";
    public static final String JSON_FIELD_STOREID = "storeId";
    public static final String JSON_FIELD_STORENAME = "storeName";
    public static final String JSON_FIELD_LONGITUDE = "longitude";
    public static final String JSON_FIELD_LATITUDE = "latitude";
    public static final String JSON_FIELD_CHECKINID = "checkInId";

    // JSON filed definition of http response, which specifies the Lucky draw information
    public static class JSON_field_LuckyDraw {
        /**
         * The nested class keeps the lucky-draw field names apart from the top-level ones; refer
         * to them as CloudAppDefine.JSON_field_LuckyDraw.LOTID and so on.
         */
        public static final String LOTID = "lotId";
        public static final String LOTTITLE = "lotTitle";
        public static final String SERIALNO = "serialNo";
        public static final String LOTTYPE = "lotType";
        public static final String EXPIREDATE = "expireDate";
        public static final String PRODUCTNAME = "productName";
        public static final String DISCOUNT = "discount";
    }
    //
    // Server API definition
    //
    // Account related API definitions
    public static final int API_User_Authentication = 0;
    public static final int API_Account_Registration = 1;
    public static final int API_Request_Account_Activation = 2;
    public static final int API_Confirm_Account_Activation = 3;
    public static final int API_Get_Account_Information = 4;
    public static final int API_Update_Account_Information = 5;
    public static final int API_Account_Registration_Short = 6;
    public static final int API_Account_Check_In = 7;
    // Application related API definitions
    public static final int API_Get_LuckyDraw = 8;
    /**
     * Ids 0 to 7 run in order, then 8, 16 and 19 leave gaps. A new id must differ from all of
     * them, because a switch over these constants will not compile with two case labels of the
     * same value.
     */
    public static final int API_Get_StoreList = 16;
    // Other definition for event checking
    public static final int API_Server_Ping = 19;

    /* Server response status code mapping */
    public static final int CODE_OK = 0;
    // Inner communication states
    public static final int CODE_CONNECT_FAIL = -1;
    /**
     * The inner failure codes run from -1 down to -5, so none of them equals CODE_OK (0).
     * CODE_INVAlID must be spelled exactly as written.
     */
    public static final int CODE_INVAlID = -2;
    public static final int CODE_NO_HANDLER = -3;
    public static final int CODE_DUPLICATED = -4;
    public static final int CODE_PARSE_FAIL = -5;

    /** Common preferences definition */
    public static final String PREF_DEVICE_UID = "deviceuid";
    public static final String PREF_CHECKIN_ID = "checkinid";
    public static final String PREF_ACCOUNT = "account";
    public static final String PREF_PASSWORD = "password";
    /**
     * HTTP_PARAM_STOREID is "storeid" in lower case, while JSON_FIELD_STOREID is "storeId". The
     * strings differ, so one can't stand in for the other.
     */
    public static final String HTTP_PARAM_DEVICEID = "deviceId";
    public static final String HTTP_PARAM_DEVICETYPE = "deviceType";
    public static final String HTTP_PARAM_STOREID = "storeid";

    /** The items list update period */
    public static final int ITEMLIST_UPDATE_INTERVAL = 300;

    /** Definition for application function list */
    public static final int FUNCTION_ACCOUNT = 0;
    /**
     * Function ids are not in one run (0, 1, 2, 5, then 7 to 13), so a new id must be checked
     * against every existing value.
     */
    public static final int FUNCTION_REGISTRATION = 1;
    public static final int FUNCTION_SEARCH = 2;
    public static final int FUNCTION_DETAILINFO = 5;
    public static final int FUNCTION_GREETING = 7;
    public static final int FUNCTION_LUCKYDRAW = 8;
    public static final int FUNCTION_LUCKYDRAW_PRIZE = 9;
    public static final int FUNCTION_PRIZE_OPEN = 10;
    public static final int FUNCTION_PRIZE_ALBUM = 11;
    public static final int FUNCTION_SHOP_MAP = 12;
    public static final int FUNCTION_SHOP_LIST = 13;
}
