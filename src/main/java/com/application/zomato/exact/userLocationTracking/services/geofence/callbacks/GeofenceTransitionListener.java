/*
 * Callbacks for the three geofence transitions, each given the triggering fences;
 * GeofenceEventHandler implements them and also routes transition events to them.
 */
package com.application.zomato.exact.userLocationTracking.services.geofence.callbacks;

import com.google.android.gms.location.Geofence;

import java.util.List;

public interface GeofenceTransitionListener {
    public void onEnter(List<Geofence>  geofenceIDs);

    public void onDwell(List<Geofence> trackedGeofenceIDs);

    public void onExit(List<Geofence> trackedGeofenceIDs);
}
