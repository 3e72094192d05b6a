package mk.app.service.conn;

import android.util.Log;

/**
 * Parses one raw advertisement record into type, discovery flags, company id, user data and a UUID
 * string; every field stays at its default unless the buffer was long enough to parse.
 */
public class BluetoothLowEnergyAdvertise
{
    public final String TAG = BluetoothLowEnergyAdvertise.class.getSimpleName();

    /**
     * BYTE_DISCOVERY_MODE and BYTE_COMPANY_ID_LOW share index 2; which one applies depends on the
     * AD type in byte 1.
     */
    public static final int BYTE_AD_TYPE = 1;
    public static final int BYTE_DISCOVERY_MODE = 2;
    public static final int BYTE_LENGTH = 0;
    public static final int BYTE_COMPANY_ID_LOW = 2;
    public static final int BYTE_COMPANY_ID_HIGH = 3;
    public static final int BYTE_USER_DEFINED_DATA = 4;


    // Advertisement Data Max Length
    public static final int MAX_DATA_LENGTH_ADV_NONCONN_IND = 28;
    /**
     * Also the minimum buffer length the constructor accepts.
     */
    public static final int MAX_DATA_LENGTH_ADV_CONN_SCAN_IND = 25;

    // Flags :
    public static final byte AD_TYPE_FLAG = (byte) 0x01;
     public static final byte LE_LIMITED_DISCOVERABLE = (byte) 0x01;
     public static final byte LE_GENERAL_DISCOVERABLE = (byte) 0x02;
     public static final byte BREDR_NOT_SUPPORT = (byte) 0x04;
     public static final byte SIM_LE_BREDR_CONTROLLER = (byte) 0x08;
     /**
      * 0x0F covers all four bits above, so its test in resolveAdvertiseData passes only when every
      * one of those bits is set.
      */
     public static final byte SIM_LE_BREDR_HOST = (byte) 0x0F;

    // Service UUID :
    public static final byte AD_TYPE_SERVICE_UUID = (byte) 0x07;
    // Complete Local Name :
    public static final byte AD_TYPE_LOCAL_NAME = (byte) 0x09;
    // TX Power Level :
    public static final byte AD_TYPE_TX_POWER = (byte) 0x0A;

     // Manufacturer Specific Data :
     public static final byte AD_TYPE_MANUFACTURER_DATA = (byte) 0xFF;

    // iBeacon advertisement prefix
    public static final byte[] iBeaconPrefix = new byte[]
            {
                (byte) 0x02, (byte) 0x01, (byte) 0x06, (byte)0x1A, (byte) 0xFF, (byte) 0x4C, (byte) 0x00, (byte) 0x02, (byte) 0x15
            };

    private byte mData[] = null;  
    private byte AdDataType;
    private String DiscoveryMode;
    private int DataLength;
    private short CompanyId;
    private String UserDefinedData;
    private boolean IsiBeacon = false;
    private String BleUUID;

    public int getDataLength() { return DataLength; }
    public byte getAdDataType() { return AdDataType; }
    public short getCompanyId() { return CompanyId; }
    public String getUserDefinedData() { return UserDefinedData; }
    public boolean isIBeacon() { return IsiBeacon; }
    public boolean isManufacturerSpecificData() { return AD_TYPE_MANUFACTURER_DATA == AdDataType; }
    public String getBleUUID() { return BleUUID; }


    /**
     * Buffers that are null or shorter than 25 bytes are ignored, leaving every getter at its
     * default (null strings, zero, false).
     */
    public BluetoothLowEnergyAdvertise( byte buffer[] )
    {
        if( buffer != null && buffer.length >= MAX_DATA_LENGTH_ADV_CONN_SCAN_IND )
        {
            resolveAdvertiseData( buffer );
            mData = buffer;
        }
    }

    private void resolveAdvertiseData( byte buffer[] )
    {
        Log.d(TAG, "resolveAdvertiseData() buffer.len:"+buffer.length);
        byte DataLength = buffer[BYTE_LENGTH];
        byte AdDataType = buffer[BYTE_AD_TYPE];
        byte mode = 0x00;
        String DiscoveryMode = "";
        short CompanyId = 0x00;
        String UserDefinedData = "";

        int offset = 0; //iBeacon 偏移量

        // The signed byte 0xFF reads as -1, so this branch is the manufacturer-specific AD type.
        if( -1 == AdDataType )
        {
            Log.d(TAG, String.format("LEN:%02x, AD_TYPE:%02x, MODE:%02x", DataLength, AdDataType, mode));
            Log.d(TAG, "is AD_TYPE_MANUFACTURER_DATA");
            // Little-endian: low byte at index 2, high at 3; the mask on the low byte stops sign
            // extension from clearing the high bits, e.g. 0x4C,0x00 gives 0x004C.
            CompanyId = (short) (buffer[BYTE_COMPANY_ID_HIGH] << 8 | (buffer[BYTE_COMPANY_ID_LOW] & 0xFF));

            Log.d(TAG, String.format("Company Id:%04x", CompanyId)); //小端

            // The length byte counts the type byte too, so the data ends at index DataLength; stops
            // there or at the buffer end, whichever comes first; a negative length byte gives "".
            for (int i = BYTE_USER_DEFINED_DATA; i <= DataLength && i < buffer.length; i++)
            {
                UserDefinedData += String.format("%02x", buffer[i]);
            }

            Log.d(TAG, "UserDefinedData:"+UserDefinedData);
        }
        else
        {
            mode = buffer[BYTE_DISCOVERY_MODE];

            Log.d(TAG, String.format("LEN:%02x, AD_TYPE:%02x, MODE:%02x", DataLength, AdDataType, mode));
            DiscoveryMode += ((mode & LE_LIMITED_DISCOVERABLE) == LE_LIMITED_DISCOVERABLE) ? "LE_LIMITED_DISCOVERABLE." : "";
            DiscoveryMode += ((mode & LE_GENERAL_DISCOVERABLE) == LE_GENERAL_DISCOVERABLE) ? "LE_GENERAL_DISCOVERABLE." : "";
            DiscoveryMode += ((mode & BREDR_NOT_SUPPORT) == BREDR_NOT_SUPPORT) ? "BREDR_NOT_SUPPORT." : "";
            DiscoveryMode += ((mode & SIM_LE_BREDR_CONTROLLER) == SIM_LE_BREDR_CONTROLLER) ? "SIM_LE_BREDR_CONTROLLER." : "";
            DiscoveryMode += ((mode & SIM_LE_BREDR_HOST) == SIM_LE_BREDR_HOST) ? "SIM_LE_BREDR_HOST." : "";

            Log.d(TAG, "DiscoveryMode:"+DiscoveryMode);
        }

        // First tries the prefix at the buffer start, then with the three leading flag bytes of
        // the prefix skipped.
        IsiBeacon = isPatternFound( iBeaconPrefix, buffer, 0, 0 );
        if(!IsiBeacon)
        {
            // When the buffer has no flags element, the prefix is matched from its fourth byte, so
            // UUID indices move back by 3.
            offset = 3;// pass 0.0.0

            IsiBeacon = isPatternFound( iBeaconPrefix, buffer, offset, 0 );
        }

        Log.d(TAG, "is iBeacon -> "+IsiBeacon);

        // Store to mpember var.
        this.DataLength = DataLength;
        this.AdDataType = AdDataType;
        this.DiscoveryMode = DiscoveryMode;
        this.CompanyId = CompanyId;
        this.UserDefinedData = UserDefinedData;
        this.IsiBeacon = IsiBeacon;

        // Get BLE UUID
        this.BleUUID = IsiBeacon == false ? getBleUUID(buffer) : getIBeaconUUID(buffer, offset);
        Log.d(TAG, "BleUUID:"+BleUUID);
    }

    /**
     * General, check is SubBuffer in Buffer
     *
     * @param SubBuffer pattern to look for
     * @param Buffer data to search in
     * @param SubBufferOffset first pattern index to compare
     * @param BufferOffset first data index to compare
     * @return true if the pattern matches
     */
    private boolean
    isPatternFound( byte SubBuffer[], byte Buffer[], int SubBufferOffset, int BufferOffset )
    {
        boolean patternFound = false;

        // Make sure that SubBuffer length <= Buffer length
        int pattern_size = SubBuffer.length - SubBufferOffset;
        // Guards only on total length; the caller's offsets must keep every index inside both
        // arrays, or an ArrayIndexOutOfBoundsException results.
        if( pattern_size <= Buffer.length )
        {
            int pos = SubBufferOffset;
            while( pos < SubBuffer.length )
            {
                if( SubBuffer[pos] != Buffer[pos-SubBufferOffset+BufferOffset] )
                    break;
                pos ++;
            }
            if( pos == SubBuffer.length )
            {
                patternFound = true;
            }
        }
        return patternFound;
    }

    /**
     * General BLE UUID
     */
    private String getBleUUID(byte Buffer[])
    {
        String ret = "";
        // Needs at least 21 bytes; the constructor's 25-byte minimum covers that.
        for(int i=9; i<=20; i++)
            ret += String.format("%02x", Buffer[i]);
        return ret;
    }

    /**
     * iBeacon's UUID
     */
    private String getIBeaconUUID(byte Buffer[], int offset) // offset: absolute address - physical address, e.g. 0.0.0 -> 3
    {
        String ret = "";
        // The 16 UUID bytes: with offset 3 this reads indices 6..21, and with offset 0 it reads
        // 9..24; both stay inside the 25-byte minimum.
        for(int i=9-offset; i<25-offset; i++)
            ret += String.format("%02x", Buffer[i]);
        return ret;
    }
}
