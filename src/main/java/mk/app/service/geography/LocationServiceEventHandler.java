/*
 * Callbacks for a device position change and for one destination's computed distance data.
 */
package mk.app.service.geography;

import android.location.Location;

import java.util.HashMap;

public interface LocationServiceEventHandler {
    
    public void onCurrentLocationChanged(Location curLoc, float distDiff);
    public void onGeoInfoUpdated(HashMap<String,Object> geoInfo, int index);
    
}
