package mk.app.service.geography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderBackend.class)
public class LocationServiceTest {
    private final List<String> events = new ArrayList<String>();

    static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // Both the wall time and the elapsed-realtime time are set, because a Location lacking
        // either is treated as incomplete.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    static long km(double meters) {
        // Rounds meters to whole km, for example 4,990 m gives 5. A negative distance, which means
        // none was found, maps to -1.
        return meters < 0 ? -1 : Math.round(meters / 1000);
    }

    static void at(ShadowLocationManager locations, double lat, double lon) {
        // Advances the clock one second past UPDATE_INTERVAL, which is in milliseconds, so
        // consecutive fixes are spaced further apart than the update interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(LocationService.UPDATE_INTERVAL / 1000 + 1));
        locations.simulateLocation(fix(lat, lon));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static HashMap<String, Object> dest(int index, String name, double lat, double lon) {
        HashMap<String, Object> d = new HashMap<String, Object>();
        d.put(GeoInfoProvider.GEO_ADDRESS_INDEX, index);
        d.put(GeoInfoProvider.GEO_ADDRESS_REF, name);
        d.put(GeoInfoProvider.GEO_LATITUDE, lat);
        d.put(GeoInfoProvider.GEO_LONGITUDE, lon);
        return d;
    }

    private final LocationServiceEventHandler recorder = new LocationServiceEventHandler() {
        public void onCurrentLocationChanged(Location currentLoc, float distDiff) {
            // The distance between Taipei 101 and Main Station rounds to 5 km, as asserted below.
            events.add("moved " + km(distDiff));
        }
        public void onGeoInfoUpdated(HashMap<String, Object> geoInfo, int index) {
            // Each event records the destination index, GEO_DISTANCE in km and the first
            // GEO_DISTANCE_VALUES entry in km.
            events.add(index + " " + km((Double) geoInfo.get(GeoInfoProvider.GEO_DISTANCE))
                    + " " + km(((float[]) geoInfo.get(GeoInfoProvider.GEO_DISTANCE_VALUES))[0]));
        }
    };

    @Test
    public void fixesAreReverseGeocodedAndDistancesReported() throws Exception {
        LocationService service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();
        ShadowLocationManager locations = shadowOf((LocationManager) service.getSystemService(Context.LOCATION_SERVICE));
        service.setGeoEventHandler(recorder);
        service.setDetection(true, false);
        // The fix lies a few meters from a gazetteer place, well inside the 1000 m
        // reverse-geocoding radius.
        at(locations, 25.0341, 121.5646);
        assertEquals("Taipei 101, Xinyi District, Taipei", LocationService.getCurrentAddress());
        at(locations, 25.0477, 121.5171);
        assertEquals("Taipei Main Station, Zhongzheng District, Taipei", LocationService.getCurrentAddress());
        assertTrue(events.toString(), events.contains("moved 5"));

        GeoInfoProvider provider = new GeoInfoProvider(service);
        provider.setCallBackTaskHandler(service);
        ArrayList<HashMap<String, Object>> places = new ArrayList<HashMap<String, Object>>();
        places.add(dest(0, "Taipei 101", 25.0340, 121.5645));
        places.add(dest(1, "Kaohsiung Arena", 22.6697, 120.3025));
        provider.setDestLocationRef(places, "TW");
        events.clear();
        // get() waits for the background work. The idle below then runs the callbacks posted to
        // the main looper.
        provider.execute(fix(25.0478, 121.5170)).get();
        shadowOf(Looper.getMainLooper()).idle();
        // Distances from Main Station: Taipei 101 is about 5 km away and Kaohsiung Arena about 291
        // km.
        assertEquals("[0 5 5, 1 291 291, 0 5 5]", events.toString());

        // Once destroyed, the service must ignore new fixes, so the address stays at Main Station.
        service.onDestroy();
        at(locations, 22.6697, 120.3025);
        assertEquals("Taipei Main Station, Zhongzheng District, Taipei", LocationService.getCurrentAddress());
    }

    @Test
    public void addressDistancesGoToTheHandlerAndAnEmptyBatchEndsQuietly() throws Exception {
        final List<String> reports = new ArrayList<String>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                reports.add(msg.what + " " + msg.getData().getInt(GeoInfoProvider.GEO_PROGRESS_STATUS) + " "
                        + km(msg.getData().getFloat(GeoInfoProvider.GEO_DISTANCE)));
            }
        };
        GeoInfoProvider provider = new GeoInfoProvider(Robolectric.setupService(LocationService.class));
        provider.setCallBackMsgHandler(handler);
        // "Nowhere" matches no gazetteer name, so its distance is negative and km turns it into
        // -1.
        provider.setAddressRef(new String[] {"Taipei Main Station", "Nowhere"}, "TW");
        provider.execute(fix(25.0340, 121.5645)).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The middle value is progress in percent over the two addresses: 0, 50, then 100 on the
        // final report.
        assertEquals("[40 0 5, 40 50 -1, 40 100 5]", reports.toString());

        GeoInfoProvider empty = new GeoInfoProvider(Robolectric.setupService(LocationService.class));
        empty.setCallBackMsgHandler(handler);
        empty.setAddressRef(new String[0], "TW");
        // An empty batch returns 0 and posts no message, so the report count stays at 3.
        assertEquals(0, (int) empty.execute(fix(25.0340, 121.5645)).get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, reports.size());
    }
}
