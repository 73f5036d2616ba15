// Stand-in for the fused location availability (com.google.android.gms.location.LocationAvailability):
// reads the provider on/off state that the platform's LocationManager puts in the PendingIntent
// (LocationManager.KEY_PROVIDER_ENABLED).
package com.google.android.gms.location;

import android.content.Intent;
import android.location.LocationManager;

public class LocationAvailability {

    private final boolean available;

    private LocationAvailability(boolean available) {
        this.available = available;
    }

    public static boolean hasLocationAvailability(Intent intent) {
        return intent != null && intent.hasExtra(LocationManager.KEY_PROVIDER_ENABLED);
    }

    public static LocationAvailability extractLocationAvailability(Intent intent) {
        return hasLocationAvailability(intent)
                ? new LocationAvailability(intent.getBooleanExtra(LocationManager.KEY_PROVIDER_ENABLED, false)) : null;
    }

    @Override
    public String toString() {
        return "LocationAvailability[isLocationAvailable: " + available + "]";
    }
}
