/*
 * Sends each geolocation callback on to every listener registered with this shared dispatcher.
 * GeoLocationService calls it like a single listener, and it relays location fixes, mode changes
 * and security errors in the order getListeners() yields the listeners.
 */
package com.application.zomato.exact.userLocationTracking.services.geoLocation.dispatcher;

import android.location.Location;

import com.application.zomato.exact.userLocationTracking.services.geoLocation.LocationMode;
import com.application.zomato.exact.userLocationTracking.services.geoLocation.listeners.GeoLocationModeListener;
import com.application.zomato.exact.userLocationTracking.structure.ServiceType;
import com.application.zomato.exact.userLocationTracking.structure.TypedDispatcher;

public class GeoLocationNotifier extends TypedDispatcher<GeoLocationModeListener> implements GeoLocationModeListener {

    /**
     * GeoLocationService's getDispatcher returns this same instance, so registrations made there
     * and the calls made here use one listener set.
     */
    private static GeoLocationNotifier instance = new GeoLocationNotifier();

    public static GeoLocationNotifier getInstance() {
        return instance;
    }

    private GeoLocationNotifier() {
        // Hide constructor
    }


    @Override
    public void onLocationChanged(Location location) {
        // Each callback loops the same way, and a listener that throws stops delivery to the
        // listeners after it.
        for (GeoLocationModeListener listener : getListeners()) {
            listener.onLocationChanged(location);
        }
    }

    @Override
    public void onModeSet(LocationMode mode) {
        for (GeoLocationModeListener listener : getListeners()) {
            listener.onModeSet(mode);
        }
    }

    @Override
    public void onModeCleared(LocationMode mode) {
        for (GeoLocationModeListener listener : getListeners()) {
            listener.onModeCleared(mode);
        }
    }

    @Override
    public void onSecurityError(SecurityException se) {
        for (GeoLocationModeListener listener : getListeners()) {
            listener.onSecurityError(se);
        }
    }

    @Override
    public ServiceType getServiceType() {
        // Tags this dispatcher as the geolocation service.
        return ServiceType.GEOLOCATION;
    }
}
