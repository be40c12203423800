/*
 * Robolectric shadow that takes the place of android.location.Geocoder in tests, answering
 * look-ups from a static table of named coordinates. Tests fill the table with place, the app's
 * forward and reverse look-ups read it, and Robolectric's reset hook clears both the table and the
 * count of UI-thread look-ups between tests.
 */
package host;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Host configuration: the device's geocoder, answering from the places the host knows (see {@link #place}). */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    /**
     * Insertion-ordered, so forward matches come back in the order places were added; adding a
     * name again updates its coordinates and keeps its position.
     */
    private static final Map<String, double[]> places = new LinkedHashMap<>();
    /** Address look-ups made on the UI thread, where a device's network look-up would freeze the screen. */
    public static int onUiThread;

    public static void place(String address, double latitude, double longitude) {
        places.put(address, new double[]{latitude, longitude});
    }

    @Resetter
    public static void reset() {
        places.clear();
        onUiThread = 0;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        onUiThread += Looper.myLooper() == Looper.getMainLooper() ? 1 : 0;
        ArrayList<Address> found = new ArrayList<>();
        for (Map.Entry<String, double[]> e : places.entrySet()) {
            // Case-insensitive substring match on the trimmed query, capped at max; the query "
            // hall" finds "North Hall".
            if (found.size() < max && e.getKey().toLowerCase(Locale.US).contains(name.trim().toLowerCase(Locale.US))) {
                found.add(address(e.getKey(), e.getValue()));
            }
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int max) {
        ArrayList<Address> found = new ArrayList<>();
        Map.Entry<String, double[]> nearest = null;
        for (Map.Entry<String, double[]> e : places.entrySet()) {
            double[] p = e.getValue();
            // Nearest by straight-line distance in degrees, and the first-added place wins a tie;
            // from (1, 1), a place at (0, 0) lies 1.41 away and beats one at (3, 4) at 3.61. At
            // most one address is returned.
            if (nearest == null || Math.hypot(p[0] - latitude, p[1] - longitude)
                    < Math.hypot(nearest.getValue()[0] - latitude, nearest.getValue()[1] - longitude)) {
                nearest = e;
            }
        }
        if (nearest != null && max > 0) {
            found.add(address(nearest.getKey(), nearest.getValue()));
        }
        return found;
    }

    private static Address address(String line, double[] p) {
        Address a = new Address(Locale.US);
        // One address line at index 0, so PlacesAutoCompleteAdapter turns each result into just
        // that name.
        a.setAddressLine(0, line);
        a.setLatitude(p[0]);
        a.setLongitude(p[1]);
        return a;
    }
}
