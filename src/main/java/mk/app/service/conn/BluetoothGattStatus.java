package mk.app.service.conn;

/**
 * Status codes of GATT operations.
 */
public interface BluetoothGattStatus
{
	/** 0x0000 SUCCESS */
	public static final int GATT_SUCCESS = 0x0000;

	// Attribute error code
	/** 0x0001 invalid attribute handle */
	public static final int GATT_INVALID_HANDLE = 0x0001;

	/** 0x0002 Attribute can't be read */
	public static final int GATT_READ_NOT_PERMIT = 0x0002;

	/** 0x0003 Attribute can't be written */
	public static final int GATT_WRITE_NOT_PERMIT = 0x0003;

	/** 0x0004 Attribute PDU is invalid */
	public static final int GATT_INVALID_PDU = 0x0004;

	/** 0x0005 Authentication error */
	public static final int GATT_INSUF_AUTHENTICATION = 0x0005;

	/** 0x0006 requested service is not supported */
	public static final int GATT_REQ_NOT_SUPPORTED = 0x0006;

	/** 0x0007 Attribute  offset value exceed attribute size  */
	public static final int GATT_INVALID_OFFSET = 0x0007;

	/** 0x0008 insufficient authorization to perform the request */
	public static final int GATT_INSUF_AUTHORIZATION = 0x0008;

	/** 0x0009 attribute queue full */
	public static final int GATT_PREPARE_Q_FULL = 0x0009;

	/**
	 *  0x000a, Attribute value not found within the attribute handle range;
	 * fail to find attribute using UUID;
	 */
	public static final int GATT_NOT_FOUND = 0x000a;

	/** 0x000b ATTR not suppored for type */
	public static final int GATT_NOT_LONG = 0x000b;

	/** 0x000c encryption key size */
	public static final int GATT_INSUF_KEY_SIZE = 0x000c;

	/** 0x000d Attribute value length invalid for the operation */
	public static final int GATT_INVALID_ATTR_LEN = 0x000d;

	/** 0x000e unlikely error */
	public static final int GATT_ERR_UNLIKELY = 0x000e;

	/** 0x000f encryption required before read/write */
	public static final int GATT_INSUF_ENCRYPTION = 0x000f;

	/** 0x0010 attribute  type not a suppored grouping attribute */
	public static final int GATT_UNSUPPORT_GRP_TYPE = 0x0010;

	/** 0x0011 */
	public static final int GATT_INSUF_RESOURCE = 0x0011;

	/**
	 * Sits apart from the 0x80 framework block by value; it is 0x87, between GATT_CMD_STARTED
	 * (0x86) and GATT_PENDING (0x88).
	 */
	public static final int GATT_ILLEGAL_PARAMETER = 0x0087; /* Not defined in the GATT Specification */

	// Framework Error Codes
	/** 0x80 no resource to start the operation */
	public static final int GATT_NO_RESOURCES = 0x0080;

	/** 0x81 internal error in the stack */
	public static final int GATT_INTERNAL_ERROR = 0x0081;

	/** 0x82 wrong state of the device  */
	public static final int GATT_WRONG_STATE = 0x0082;

	/** 0x83 db is out of memory  */
	public static final int GATT_DB_FULL = 0x0083;

	/** 0x84 the operation  is busy  */
	public static final int GATT_BUSY = 0x0084;

	/** 0x85 error status */
	public static final int GATT_ERROR = 0x0085;

	/** 0x86 the command is  started OK. */
	public static final int GATT_CMD_STARTED = 0x0086;

	/** 0x88 operation pending */
	public static final int GATT_PENDING = 0x0088;

	/** 0x89 authentication failed */
	public static final int GATT_AUTH_FAIL = 0x0089;

	/** 0x8a more to come is set */
	public static final int GATT_MORE = 0x008a;

	/** 0x8b illegal cfg */
	public static final int GATT_INVALID_CFG = 0x008b;

	/** 0x8c service started  */
	public static final int GATT_SERVICE_STARTED = 0x008c;

	/** 0x8d the link is encrypted with no man in the middle protection */
	public static final int GATT_ENCRYPED_NO_MITM = 0x008d;

	/** 0x8e the link is not encrypted  */
	public static final int GATT_NOT_ENCRYPTED = 0x008e;

	/** 0x8f congested  */
	public static final int GATT_CONGESTED = 0x008f;

	/**
	 * Aliases GATT_SUCCESS, so a status of 0 cannot tell an encrypted MITM link from plain
	 * success; callers must not switch on both.
	 */
	public static final int GATT_ENCRYPED_MITM = GATT_SUCCESS;

	/**
	 * Shares its range with the attribute error codes above (0x16 lies past GATT_INSUF_RESOURCE),
	 * so the value alone does not say which group a status came from.
	 */
	public static final int GATT_CONN_TERMINATE_LOCAL_HOST = 0x16;

	/**
	 * The 0xFD to 0xFF codes sit above the framework block; code that treats every status of 0x80
	 * or more as a framework error will include these three too.
	 */
	public static final int GATT_CCC_CFG_ERR     =   0xFD;                /* Descriptor Improperly Configured             */
	public static final int GATT_PRC_IN_PROGRESS =   0xFE;                /* Procedure Already in Progress                */
	public static final int GATT_OUT_OF_RANGE    =   0xFF;                /* Attribute Value Out of Range                 */
}
