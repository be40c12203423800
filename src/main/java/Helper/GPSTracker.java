/*
 * Reads the device's location through LocationManager and keeps it in fields that callers poll.
 * getLocation, run once by the constructor, registers this object for updates on the GPS provider
 * and, if GPS gave no last fix, on the network provider, then copies the last known fix into
 * latitude, longitude and latLng. onLocationChanged later overwrites the same fields, so the
 * getters return the newest fix seen so far.
 */
package Helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

/**
 * Last known device location, from the GPS provider first and the network provider second.
 * The constructor reads it once; latitude and longitude stay 0.0 while no location is known.
 */
public class GPSTracker implements LocationListener {
    /**
     * Updates are asked for no more often than every 60000 ms and only after a move of at least 10
     * metres.
     */
    private static final long MIN_TIME_UPDATES = 60000;
    private static final float MIN_DISTANCE_UPDATES = 10;

    private Context context;
    private boolean canGetLocation = false;
    private double latitude;
    private double longitude;
    public Location location;
    public LatLng latLng;

    public GPSTracker(Context context) {
        this.context = context;
        getLocation();
    }

    public Location getLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // True when either provider is switched on, even if neither has a fix yet.
            canGetLocation = isGPSEnabled || isNetworkEnabled;
            try {
                Location last = null;
                if (isGPSEnabled) {
                    // Updates reach onLocationChanged on the looper of the thread that calls
                    // getLocation.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_UPDATES, MIN_DISTANCE_UPDATES, this);
                    last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
                if (last == null && isNetworkEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_UPDATES, MIN_DISTANCE_UPDATES, this);
                    last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (last != null) {
                    location = last;
                }
            } catch (SecurityException e) {
                // No location permission: keep what is known so far.
                e.printStackTrace();
            }
        }
        // With no fix at all, latitude and longitude keep their previous values, so on a first
        // call latLng becomes (0.0, 0.0).
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        latLng = new LatLng(latitude, longitude);
        return location;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Keeps location, the coordinates and latLng in step with each fix delivered.
        this.location = location;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        latLng = new LatLng(latitude, longitude);
    }

    // Devices before API 30 call these without a default body.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
