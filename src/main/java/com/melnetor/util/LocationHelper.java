/*
 * Holds the most recent network-provider location. It is filled at once from the last known fix,
 * or later when a single update arrives on the main thread, and getLocation returns null until one
 * of these comes.
 */
package com.melnetor.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Keeps the last location that the network provider reports.
 */
public class LocationHelper implements LocationListener {
    private final LocationManager manager;
    private Location location = null;

    public LocationHelper(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Asks for one fix; with useLast the last known one is taken at once. */
    public void requestLocation(boolean useLast) {
        // Any exception, such as a missing location permission or an absent provider, is printed
        // and leaves the stored location untouched.
        try {
            if (useLast) {
                Location last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                // A null last fix keeps whatever location was held before.
                if (last != null) {
                    location = last;
                }
            }
            // The update is asked for even when a last fix was taken, so a newer fix can replace
            // it.
            manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, Looper.getMainLooper());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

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
