/*
 * Callbacks telling whether device location is now enabled or disabled.
 */
package com.application.zomato.exact.userLocationTracking.services.geofence.callbacks;

public interface ProviderStateListener {
    void onProviderEnabled();

    void onProviderDisabled();
}
