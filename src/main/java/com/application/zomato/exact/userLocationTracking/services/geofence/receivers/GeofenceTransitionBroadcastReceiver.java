/*
 * Turns each geofence transition broadcast into a GeofenceTransitionEvent and passes it to the
 * Consumer obtained from GeofenceManager, so validation and routing happen in one place.
 */
package com.application.zomato.exact.userLocationTracking.services.geofence.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.application.zomato.exact.userLocationTracking.services.geofence.GeofenceManager;
import com.application.zomato.exact.userLocationTracking.services.geofence.models.GeofenceTransitionEvent;
import com.application.zomato.exact.userLocationTracking.structure.interfaces.Consumer;
import com.google.android.gms.location.GeofencingEvent;

/**
 * Receives Fence related broadcasts,
 * Enter/Exit/Dwell
 */
public class GeofenceTransitionBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Wrapped with no checks here; a null or unusable event is left for the consumer to
        // reject.
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        GeofenceTransitionEvent transitionEvent = new GeofenceTransitionEvent(event);

        // Raw Consumer type, so accept takes the event with no compile-time type check; if castTo
        // gives null, the broadcast is dropped.
        Consumer consumer = GeofenceManager.getInstance()
                .castTo(Consumer.class);
        if (consumer != null) {
            consumer.accept(transitionEvent);
        }

    }
}
