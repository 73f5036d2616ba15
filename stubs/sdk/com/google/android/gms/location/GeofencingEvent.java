// Stand-in for a geofence transition delivery (com.google.android.gms.location.GeofencingEvent):
// reads what GeofencingClient put in the PendingIntent it sent.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

    static final String EXTRA_TRANSITION = "com.google.android.gms.location.geofence.transition";
    static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.geofence.request_ids";

    private final int transition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int transition, List<Geofence> triggeringGeofences) {
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
    }

    /** Null for an intent that carries no geofence transition. */
    public static GeofencingEvent fromIntent(Intent intent) {
        // Reads only the transition and request ids; unlike the Play services event, this one has
        // no error code and no triggering location.
        if (intent == null || !intent.hasExtra(EXTRA_TRANSITION)) {
            return null;
        }
        List<Geofence> fences = new ArrayList<>();
        String[] ids = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
        if (ids != null) {
            for (String id : ids) {
                fences.add(Geofence.ofRequestId(id));
            }
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1), fences);
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
