/*
 * Computes, on a background thread, how far one current Location is from each destination in a
 * batch, and reports each result as it goes. The caller sets either a plain address array or a
 * list of destination maps, plus an optional Handler and TaskResultCallBack, and then runs
 * execute() with the current location. The address array wins if both are set. Address mode
 * geocodes each string and reports through the Handler, while map mode writes distances back into
 * each map and passes the map to the callback.
 */
package mk.app.service.geography;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mk.app.service.pic.TaskResultCallBack;

public class GeoInfoProvider extends AsyncTask<Location, Integer, Integer> {
    
    private final String   TAG = GeoInfoProvider.class.getSimpleName();
    
    public static    final String GEO_AREA_CODE            = "geo_area_code";
    public static    final String GEO_ADDRESS_INDEX        = "geo_addr_idx";
    public static    final String GEO_PROGRESS_STATUS      = "geo_progress";
    public static    final String GEO_ADDRESS_REF          = "geo_addr_ref";
    public static    final String GEO_LATITUDE             = "geo_latitude";
    public static    final String GEO_LONGITUDE            = "geo_lontitude";
    public static    final String GEO_DISTANCE             = "geo_distance";
    public static    final String GEO_DISTANCE_VALUES      = "geo_distance_values";
    
    /**
     * Static, so each new instance replaces it, but the shared Geocoder keeps whichever context it
     * was first built with.
     */
    private static Context mAppContext;
    private static Geocoder mGeoCoder = null;
    
    private TaskResultCallBack mTaskCallBack;
    private Handler            mMsgHandler;
    
    private String[]  mAddressList;
    private float[]   mDistanceList;
    private String    mAreaCode;
    
    /**
     * Each map must hold GEO_ADDRESS_REF, plus GEO_LATITUDE and GEO_LONGITUDE values whose string
     * forms parse as doubles. The task adds GEO_DISTANCE and GEO_DISTANCE_VALUES to the same maps.
     */
    private ArrayList<HashMap<String,Object>> mDestDataList;
    
    public GeoInfoProvider(Context ctx) {
        mAppContext = ctx;
    }
    
    public void setCallBackMsgHandler(Handler callback)  {
        mMsgHandler = callback;
    }
    
    public void setCallBackTaskHandler(TaskResultCallBack callback)  {
        mTaskCallBack = callback;
    }
    
    public void setDestLocationRef(ArrayList<HashMap<String,Object>> addr, String areaCode) {
        
        mAreaCode = areaCode;
        
        mDestDataList = addr;
        
        Log.d(TAG, "In " + mAreaCode + ", destination list len " + mDestDataList.size());
    }
    
    public void setAddressRef(String[] address, String areaCode) {
        
        mAreaCode = areaCode;
        
        mAddressList  = null;
        mDistanceList = null;
        mAddressList  = address;
        // Index-aligned with the address array; notifyProcessResult reads it by that same index,
        // so it is resized whenever the addresses change.
        mDistanceList = new float[mAddressList.length];
        
        Log.d(TAG, "In " + mAreaCode + ", set address list len " + mAddressList.length);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Location... params) {
        
        // Only the first location passed to execute() is used.
        Location curLoc = params[0];
        
        final int amount;
        
        if (mAddressList != null) { 
            
            amount = mAddressList.length;
            
            for( int i = 0; i < amount; i++ ) {
                mDistanceList[i] = getDistToDest(curLoc, mAddressList[i]);
                // Progress is the share of entries finished before this one, so with 4 entries it
                // reads 0, 25, 50, 75; completion is signalled separately in onPostExecute.
                notifyProcessResult(i, (int) ((i/(float)amount)* 100));
            }
            
        } else if (mDestDataList != null ) {
            
            amount = mDestDataList.size();
            
            for( int i = 0; i < amount; i++ ) {
                
                final HashMap<String,Object> destData = mDestDataList.get(i);
            
                final String address  = (String) destData.get(GEO_ADDRESS_REF);
                final double latitude   = Double.parseDouble(destData.get(GEO_LATITUDE).toString());
                final double longtitude = Double.parseDouble(destData.get(GEO_LONGITUDE).toString());
                
                // Geocoded distance in meters, boxed as Double, or -1 when geocoding fails.
                destData.put(GEO_DISTANCE, (double)getDistToDest(curLoc, address));
                
                Location dest = new Location(address);
                dest.setLatitude(latitude);
                dest.setLongitude(longtitude);
                
                // Unlike the line above, this uses the coordinates stored in the map instead of
                // geocoding the address text.
                float[] distArrys = getDistBetween(curLoc, dest);
                
                destData.put(GEO_DISTANCE_VALUES, distArrys);
                
                notifyProcessResult(i, (int) ((i / (float) amount) * 100));
            }
            
        } else {
            Log.w(TAG, "No Address List or DestData List is avaible, skip");
            amount = 0;
        }
        
        // Handed to onPostExecute, where it decides whether a final report is sent.
        return amount;
    }

    protected void onProgressUpdate(Integer progress) {
    }

    @Override
    protected void onPostExecute(Integer amount) {
        // The final report always uses index 0, so it repeats the first entry's data with progress
        // 100. An empty batch has no entry to report.
        if (amount > 0) notifyProcessResult(0, 100);
    }    
    
    /**
     * Each path needs its own data: the Handler path needs the address-mode distance array, and
     * the callback path needs the destination map list. So normally only one path fires per mode.
     */
    private void notifyProcessResult(int index, int progress) {
        
        /* Notify by MsgHandler */
        if (mMsgHandler != null && mDistanceList != null) {
            
            Bundle geoInfoData = new Bundle();
            geoInfoData.putInt(GEO_ADDRESS_INDEX, index);
            geoInfoData.putString(GEO_AREA_CODE, mAreaCode);
            geoInfoData.putInt(GEO_PROGRESS_STATUS, progress);
            geoInfoData.putFloat(GEO_DISTANCE, mDistanceList[index]);
            
            // Code 40 is the same request type that LocationService handles in taskFinishedForId.
            Message msg = Message.obtain(mMsgHandler, 40);
            msg.setData(geoInfoData);
            mMsgHandler.sendMessage(msg);
            
            Log.v(TAG, "Notify result by MessengerHandler");
        }
        
        /* Notify by TaskCallBack */
        if (mTaskCallBack != null && mDestDataList != null) {
            // Reads the destination map list, so it is skipped when no destination list is set.
            mTaskCallBack.taskFinishedForId(TAG, 40, mDestDataList.get(index));
            Log.v(TAG, "Notify result by TaskResultCallBack");
        }
    }

    /**
     * Fills the Location.distanceBetween array with the distance in meters, then the initial and
     * final bearings in degrees. All three entries are -1 if either point is null.
     */
    private float[] getDistBetween(Location current, Location dest) {
        
        float[] results = new float[3];
        
        if( current != null && dest != null ) {
          Location.distanceBetween(
                  current.getLatitude(), 
                  current.getLongitude(), 
                  dest.getLatitude(), 
                  dest.getLongitude() ,
                  results);
        } else {
            results[0] = -1;
            results[1] = -1;
            results[2] = -1;
            Log.w(TAG, "getDistBetween(), current or dest is NULL");
        }
        
        return results;
    }
    
    /**
     * Asks the geocoder for up to five matches and measures straight-line meters to the first one.
     * It returns -1 when current is null, the lookup returns null, or any exception is thrown,
     * such as for an empty match list.
     */
    private float getDistToDest(Location current, String destination ) {
        
        float distance = -1; 
        
        if (current!= null) {
            
            // Built on first use with the static context, then reused by every instance.
            if (mGeoCoder == null) {
                mGeoCoder = new Geocoder(mAppContext);
            }
                
            try {
                List<Address> tempAddress = mGeoCoder.getFromLocationName(
                        destination, 5);
                
                if (tempAddress != null) {
                    Address destAddress = tempAddress.get(0);
                    
                    destAddress.getLatitude();
                    destAddress.getLongitude();
                    
                    Location dest = new Location(destination);
                    dest.setLatitude(destAddress.getLatitude());
                    dest.setLongitude(destAddress.getLongitude());
                    
                    current.bearingTo(dest);
                    
                    distance = current.distanceTo(dest);
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
        
        return distance;
    }
    
}
