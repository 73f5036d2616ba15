/*
 * Adds mode-set and mode-cleared callbacks to the location and security-error ones, so one
 * listener follows all geolocation events.
 */
package com.application.zomato.exact.userLocationTracking.services.geoLocation.listeners;

import com.application.zomato.exact.userLocationTracking.services.geoLocation.LocationMode;
import com.application.zomato.exact.userLocationTracking.structure.interfaces.ServiceListener;

public interface GeoLocationModeListener extends LocationListener2, ServiceListener {

    void onModeSet(LocationMode mode);

    void onModeCleared(LocationMode mode);
}
