package standin;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the phone's geocoder (android.location.Geocoder, whose Robolectric shadow names no
 * address): it names the country a point lies in, from the rough bounding boxes of a few countries,
 * first match first; a point in none of them (at sea, elsewhere) gets no address. Its address lines
 * are a place of its own list within NEAR metres, then the country, nearest place first (the country
 * alone where none is near). A Robolectric shadow for the tests and the start
 * (src/test/resources/robolectric.properties).
 */
@Implements(Geocoder.class)
public class PhoneGeocoder {

    /** Country code, south, west, north, east; smaller countries before the larger ones around them. */
    private static final Object[][] COUNTRIES = {
            {"JP", 24.0, 122.9, 45.6, 146.0}, {"KR", 33.1, 124.6, 38.7, 131.9}, {"TW", 21.9, 119.3, 25.4, 122.1},
            {"GB", 49.9, -8.7, 60.9, 1.8}, {"FR", 42.3, -4.8, 51.1, 8.2}, {"DE", 47.3, 5.9, 55.1, 15.0},
            {"CN", 18.2, 73.5, 53.6, 134.8}, {"US", 24.5, -124.8, 49.0, -66.9}, {"US", 51.2, -179.2, 71.4, -130.0},
            {"MX", 14.5, -118.4, 32.7, -86.7}, {"CA", 41.7, -141.0, 83.1, -52.6}, {"AU", -43.7, 113.3, -10.7, 153.6},
    };

    /** Place, latitude, longitude: the areas of the seeded threats (stubs/server-data.json). */
    private static final Object[][] PLACES = {
            {"Downtown, Columbus, OH", 39.9612, -82.9988}, {"Short North, Columbus, OH", 39.9790, -83.0036},
            {"German Village, Columbus, OH", 39.9490, -82.9940}, {"Westerville, OH", 40.1262, -82.9291},
            {"Lancaster, OH", 39.7137, -82.5993},
    };
    private static final float NEAR = 20000;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> answer = new ArrayList<>();
        for (Object[] c : COUNTRIES) {
            if (latitude >= (double) c[1] && longitude >= (double) c[2] && latitude <= (double) c[3] && longitude <= (double) c[4]) {
                String country = new Locale("", (String) c[0]).getDisplayCountry(Locale.US);
                List<Object[]> places = new ArrayList<>(Arrays.asList(PLACES));
                places.removeIf(p -> metres(latitude, longitude, p) > NEAR);
                places.sort(Comparator.comparingDouble(p -> metres(latitude, longitude, p)));
                if (places.isEmpty()) places.add(new Object[]{country});
                for (Object[] p : places.subList(0, Math.min(places.size(), Math.max(1, maxResults)))) {
                    Address address = new Address(Locale.US);
                    address.setLatitude(latitude);
                    address.setLongitude(longitude);
                    address.setCountryCode((String) c[0]);
                    address.setCountryName(country);
                    address.setAddressLine(0, (String) p[0]);
                    if (p.length > 1) address.setAddressLine(1, country);
                    answer.add(address);
                }
                break;
            }
        }
        return answer;
    }

    private static float metres(double latitude, double longitude, Object[] place) {
        float[] distance = new float[1];
        Location.distanceBetween(latitude, longitude, (double) place[1], (double) place[2], distance);
        return distance[0];
    }
}
