package mk.app.service.geography;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Plays the platform's geocoding backend in tests: a tiny gazetteer, searched by name or by the nearest place. */
@Implements(Geocoder.class)
public class GeocoderBackend {
    /**
     * Each entry holds an address line, a latitude and a longitude. The coordinates are boxed
     * Doubles, cast back when read.
     */
    static final Object[][] PLACES = {
        {"Taipei 101, Xinyi District, Taipei", 25.0340, 121.5645},
        {"Taipei Main Station, Zhongzheng District, Taipei", 25.0478, 121.5170},
        {"Kaohsiung Arena, Zuoying District, Kaohsiung", 22.6697, 120.3025},
    };

    static Address address(Object[] place) {
        Address a = new Address(Locale.US);
        a.setAddressLine(0, (String) place[0]);
        a.setLatitude((Double) place[1]);
        a.setLongitude((Double) place[2]);
        return a;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Scans every place and keeps the one nearest to the given point.
        Object[] nearest = null;
        float best = Float.MAX_VALUE;
        float[] d = new float[1];
        for (Object[] place : PLACES) {
            Location.distanceBetween(latitude, longitude, (Double) place[1], (Double) place[2], d);
            if (d[0] < best) { best = d[0]; nearest = place; }
        }
        List<Address> found = new ArrayList<Address>();
        // Answers only within 1000 m of a place, and then with at most one address whatever
        // maxResults is. Otherwise the list is empty.
        if (best < 1000) found.add(address(nearest));
        return found;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<Address>();
        for (Object[] place : PLACES)
            if (((String) place[0]).toLowerCase(Locale.US).contains(name.toLowerCase(Locale.US)) && found.size() < maxResults)
                found.add(address(place));
        return found;
    }
}
