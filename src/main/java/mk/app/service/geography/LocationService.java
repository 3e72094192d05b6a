/*
 * Runs as a sticky started service that tracks the device position and turns each fix into a
 * reverse-geocoded address. setDetection registers one shared LocationListener with the passive
 * and network providers, plus GPS in aggressive mode, and onDestroy removes it. Each fix updates
 * the static current location and address, readable through getCurrentAddress, and is passed with
 * the distance moved to the LocationServiceEventHandler, which is the service itself unless
 * replaced. GeoInfoProvider results arrive through taskFinishedForId and go to the same handler.
 * Subclasses can change thresholds, listener and handler through the protected hooks.
 */
package mk.app.service.geography;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import mk.app.service.pic.TaskResultCallBack;

public class LocationService extends Service implements TaskResultCallBack, 
                                                        LocationServiceEventHandler {
    
    private final String TAG = LocationService.class.getSimpleName();
    
    public final static String EXTRA_MODE_AGGRESSIVE = "extra_mode_aggressive";
    public final static String EXTRA_RELOAD_MONITOR_LIST = "extra_reload_monitor_list";
    public final static String EXTRA_CHANG_BROADCAST = "extra_change_broadcast";
    public final static String EXTRA_LAUNCH_REASON = "extra_launch_reason";
    public final static String REASON_SYSTEM_BOOT = "reason_system_boot";
    public final static String REASON_APP_BACKGROUND = "reason_app_background";
    public final static String REASON_APP_RUN = "reason_app_run";
    public final static String REASON_APP_LEAVE = "reason_app_leave";

    /**
     * Minimum time between updates in milliseconds and minimum movement in meters; every
     * requestLocationUpdates call reads them through the overridable getters below.
     */
    public final static int UPDATE_INTERVAL      = 60000;
    public final static int UPDATE_MIN_DIST_DIFF = 300;
    public final int MIN_INTERVAL_RECALCULATION  = 30000;

    /**
     * Static, so the last fix and address outlive any one service instance and back the static
     * getCurrentAddress accessor.
     */
    protected static Location mCurrentLocation = null;
    protected static String   mCurrentAddress  = "";

    protected Location mLastLocation;
    /**
     * Starts at 0, so the first gap logged by onCurrentLocationChanged is measured from the epoch.
     */
    protected long     mLastUpdateTime;
    protected boolean  mIsAggressiveMode;
    
    /**
     * Receives location changes and geo info updates; onCreate points it at the service itself.
     */
    protected LocationServiceEventHandler mGeoEventHandler;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        Log.i(TAG, "onCreate()");
        
        // Until something replaces it, location events loop back into this service's own handler
        // methods.
        setGeoEventHandler(this);
        
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand()");
        
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // detect false unregisters the listener so no fixes arrive after the service is gone.
        setDetection(false, false);
    }
    
    public void setGeoEventHandler(LocationServiceEventHandler l) {
        mGeoEventHandler = l;
    }

    public static String getCurrentAddress() {
        return mCurrentAddress;
    }

    /**
     * detect false only unregisters. detect true with forceReset unregisters first and then
     * registers again. detect true alone registers without removing anything.
     */
    protected void setDetection(boolean detect, boolean forceReset) {
        Log.i(TAG, "setDetection() detect:" + detect + ", forceReset:"
                + forceReset);
        Log.i(TAG, "Aggressive\u3000Mode:" + mIsAggressiveMode);

        LocationManager localManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!detect || forceReset) {
            localManager.removeUpdates(geoChangeListener);
        }

        if (detect) {
            // Seeds the shared current location with the network provider's cached fix, which may
            // be null, so the first update can measure movement from it.
            mLastLocation = localManager.getLastKnownLocation("network");
            mCurrentLocation = mLastLocation;

            List<String> locationProviders = localManager.getAllProviders();
            for (int i = 0; i < locationProviders.size(); i++) {
                Log.d(TAG, i + " location Provider:" + locationProviders.get(i)); }
            localManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
                    getUpdateInterval(), getUpdateMinDistDiff(), getGeoChangeListener());
            localManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    getUpdateInterval(), getUpdateMinDistDiff(), getGeoChangeListener());
            // GPS is requested only in aggressive mode.
            if (mIsAggressiveMode) {
                localManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        getUpdateInterval(), getUpdateMinDistDiff(), getGeoChangeListener());
            }
        }
    }

    protected int getUpdateInterval() {
        return UPDATE_INTERVAL;
    }

    protected int getUpdateMinDistDiff() {
        return UPDATE_MIN_DIST_DIFF;
    }

    /******************** Geography Service Event Handler ********************/

    @Override
    public void onCurrentLocationChanged(Location currentLoc, float distDiff) {

        Log.i(TAG, "onCurrentLocationChanged()");

        long now = System.currentTimeMillis();
        // Whole minutes since the previous fix, truncated by integer division, so a gap of 150000
        // ms logs as 2.
        long timeDiff = now - mLastUpdateTime;
        mLastUpdateTime = now;
        
        Log.d(TAG, "Last location changed was "
                + (timeDiff / 60000L) + " minutes ago");
        
        Log.i(TAG, " Distance Diff:" + distDiff + ", " +
                    currentLoc.toString() +
                    ", Accuracy: " + currentLoc.getAccuracy() +
                    ", Provider: " + currentLoc.getProvider() +
                    ", Speed:" + currentLoc.getSpeed());
    }

    @Override
    public void onGeoInfoUpdated(HashMap<String, Object> geoInfo, int count) {
        
    }

    /**
     * One listener serves every provider registration, so a single removeUpdates call detaches
     * them all.
     */
    LocationListener geoChangeListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {

            Log.d(TAG, String.format("new Location: (%f,%f) T:%d",
                    location.getLatitude(), location.getLongitude(), location.getTime()));

            Geocoder coder = new Geocoder(getApplicationContext());

            // Stays 0 on the first fix when no previous location exists.
            float distDiff = 0;

            if (mCurrentLocation != null) {

                distDiff = mCurrentLocation.distanceTo(location);
            }

            // The fix is stored before geocoding, so it is kept even if the address lookup throws.
            mCurrentLocation = location;

            try {

                List<Address> addressList = coder.getFromLocation(
                        location.getLatitude(), location.getLongitude(), 5);
                // On any exception the previous address stays in place.
                mCurrentAddress = getAddressLine(addressList);

                Log.d(TAG, "new current address " + mCurrentAddress);

                Log.d(TAG, "distance to last location " + distDiff);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Called even when geocoding failed, so the handler gets the new location either way.
            if (mGeoEventHandler != null) {

                mGeoEventHandler.onCurrentLocationChanged(mCurrentLocation,
                        distDiff);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    protected LocationListener getGeoChangeListener() {
        return geoChangeListener;
    }

    /**
     * Joins every non-blank line of every address, trimmed, with no separator, so " 1 Main St "
     * and "Springfield" become "1 Main StSpringfield". A null list yields an empty string, and
     * each address stops at its first null line.
     */
    protected String getAddressLine(List<Address> addressList) {

        String addressLine = "";

        if (addressList != null) {

            Log.d(TAG, "address information set amount:" + addressList.size());
            StringBuilder addrTemp = new StringBuilder();

            for (int i = 0; i < addressList.size(); i++) {

                Address item = addressList.get(i);

                for (int x = 0; x <= item.getMaxAddressLineIndex()
                        && item.getAddressLine(x) != null; x++) {

                    String addr = item.getAddressLine(x);

                    if (addr != null && addr.trim().length() > 0) {
                        addrTemp.append(addr.trim());
                    }
                }
            }
            addressLine = addrTemp.toString();
        }

        return addressLine;
    }

    /**
     * All five keys must be present, since toString is called on each value.
     */
    protected void dumpGeoInfo(HashMap<String, Object> geoInfo) {
        final String geoMsg = String.format("GeoInfo[%s] \n" +
                "  Addr%s \n" +
                "  Latitude:%s \n" +
                "  Longitude:%s \n" +
                "  Distance(meter):%s",
                geoInfo.get(GeoInfoProvider.GEO_ADDRESS_INDEX).toString(),
                geoInfo.get(GeoInfoProvider.GEO_ADDRESS_REF).toString(),
                geoInfo.get(GeoInfoProvider.GEO_LATITUDE).toString(),
                geoInfo.get(GeoInfoProvider.GEO_LONGITUDE).toString(),
                geoInfo.get(GeoInfoProvider.GEO_DISTANCE).toString());
        Log.d(TAG, geoMsg);
    }

    /**
     * Logs each address with its lines joined untrimmed and without separators.
     */
    protected void dumpAddressSet(List<Address> addresses) {
        for (int i = 0; i < addresses.size(); i++) {
            Address item = addresses.get(i);
            String addr = "";
            for (int x = 0; x <= item.getMaxAddressLineIndex()
                    && item.getAddressLine(x) != null; x++) {
                addr += item.getAddressLine(x);
            }
            Log.i(TAG, i + " set address: " + addr);
        }
    }

    /******************** Task Result Call Back Handler ********************/
    
    @Override
    public void taskFinishedForId(String taskIdentity, int requestType,
            Object taskResult) {
        
        Log.v(TAG, taskIdentity + " finish");
        
        if (taskResult == null) {
            Log.w(TAG, "no task result, skip process");
        } else {
            
            switch (requestType) {
       
              // Type 40 is the code GeoInfoProvider sends with each destination map. The map must
              // carry GEO_ADDRESS_INDEX, whose string form is parsed as the index.
              case 40:
                  final HashMap<String, Object> data = (HashMap<String, Object>) taskResult;
                  
                  if (mGeoEventHandler != null) {
                      mGeoEventHandler.onGeoInfoUpdated(data, 
                              Integer.parseInt(data.get(GeoInfoProvider.GEO_ADDRESS_INDEX).toString()));
                  }
                  break;
                  
              default: break;
            }
        }
    }

    @Override
    public void taskFinishedForId(String taskIdentity, Object taskResult) {
        // NOT in use
    }

    @Override
    public void taskFinished(Object task) {
        // NOT in use
    }

}
