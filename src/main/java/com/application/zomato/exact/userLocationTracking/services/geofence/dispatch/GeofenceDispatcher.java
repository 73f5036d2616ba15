/*
 * Fans geofence state callbacks out to every listener held by the TypedDispatcher base. Because it
 * is itself a GeofenceStateListener, producers such as GeofenceEventHandler call the one shared
 * instance as if it were a single listener, and each registered listener then receives the same
 * call. Registration is handled by the base class, so a listener must be added there before a
 * start, stop or security error is reported to reach it.
 */
package com.application.zomato.exact.userLocationTracking.services.geofence.dispatch;

import com.application.zomato.exact.userLocationTracking.services.geofence.callbacks.GeofenceStateListener;
import com.application.zomato.exact.userLocationTracking.structure.ServiceType;
import com.application.zomato.exact.userLocationTracking.structure.TypedDispatcher;

public class GeofenceDispatcher
        extends TypedDispatcher<GeofenceStateListener>
        implements GeofenceStateListener {
    /**
     * Eager singleton. The private constructor keeps this the only instance, which is reached
     * through getInstance.
     */
    private static GeofenceDispatcher instance = new GeofenceDispatcher();

    public static GeofenceDispatcher getInstance() {
        return instance;
    }

    /**
     * Private, so the eagerly built instance above stays the only one.
     */
    private GeofenceDispatcher() {
        super();
    }

    @Override
    public void onTrackingStarted() {
        // Listeners are called one after another on the caller's thread, in whatever order
        // getListeners returns them.
        for (GeofenceStateListener listener : getListeners()) {
            listener.onTrackingStarted();
        }
    }

    @Override
    public void onTrackingStopped() {
        for (GeofenceStateListener listener : getListeners()) {
            listener.onTrackingStopped();
        }
    }

    @Override
    public void onSecurityError(SecurityException e) {
        for (GeofenceStateListener listener : getListeners()) {
            listener.onSecurityError(e);
        }
    }

    @Override
    public ServiceType getServiceType() {
        // Identifies this dispatcher as the geofence service to code that works with ServiceType.
        return ServiceType.GEOFENCE;
    }
}
