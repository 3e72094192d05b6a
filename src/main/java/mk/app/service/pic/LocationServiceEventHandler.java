/*
 * Receives geo-information maps tagged with a layout ID, and updates of the current location
 * together with a direction.
 */
package mk.app.service.pic;

import android.location.Location;

import java.util.HashMap;

public interface LocationServiceEventHandler
{
	abstract public void onGeoInfoUpdated(HashMap<String, Object> objectData, int layoutID);

	abstract public void onCurrentLocationChanged(Location geo, float direction);
}
