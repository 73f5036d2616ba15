/*
 * Marker type for the broadcast and transition events that the event handler accepts.
 */
package com.application.zomato.exact.userLocationTracking.services.geofence.callbacks;

public  interface GeofenceEvent {

}
