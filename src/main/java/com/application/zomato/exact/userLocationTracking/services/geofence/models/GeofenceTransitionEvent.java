/*
 * Wraps a Play Services GeofencingEvent so it can travel the same GeofenceEvent path as device
 * broadcasts. The wrapped event may be null, and isValid in GeofenceEventHandler rejects that
 * case.
 */
package com.application.zomato.exact.userLocationTracking.services.geofence.models;

import com.application.zomato.exact.userLocationTracking.services.geofence.callbacks.GeofenceEvent;
import com.google.android.gms.location.GeofencingEvent;

public class GeofenceTransitionEvent implements GeofenceEvent {
    private GeofenceTransitionEvent() {

    }

    public GeofenceTransitionEvent(GeofencingEvent event) {
        geofencingEvent = event;
    }

    private GeofencingEvent geofencingEvent;

    public GeofencingEvent getGeofencingEvent() {
        return geofencingEvent;
    }

}
