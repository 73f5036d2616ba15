// Stand-in for the fused location service (com.google.android.gms.location.FusedLocationProviderApi).
// It hands the request on to the platform's LocationManager, which sends each fix to the app's
// PendingIntent (under LocationManager.KEY_LOCATION_CHANGED, read by LocationResult).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, PendingIntent callbackIntent) {
        locationManager(client).requestLocationUpdates(request.getPlatformProvider(), request.getInterval(), 0f, callbackIntent);
    }

    public void removeLocationUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        locationManager(client).removeUpdates(callbackIntent);
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
