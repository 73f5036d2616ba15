/*
 * Routes location broadcasts from Play Services. A location fix is handed to GeoLocationService
 * through its Consumer view, and an availability change is only recorded as an event.
 */
package com.application.zomato.exact.userLocationTracking.services.geoLocation.receivers;

import android.content.Context;
import android.content.Intent;

import com.application.zomato.exact.userLocationTracking.events.EventLogger;
import com.application.zomato.exact.userLocationTracking.events.types.GeolocationTypeEvent;
import com.application.zomato.exact.userLocationTracking.services.geoLocation.GeoLocationService;
import com.application.zomato.exact.userLocationTracking.structure.HandlerBroadcastReceiver;
import com.application.zomato.exact.userLocationTracking.structure.interfaces.Consumer;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

public class LocationRequestBroadcastReceiver extends HandlerBroadcastReceiver
{
    @Override
    public void handleIntent(Intent intent, Context context)
    {
        // The two checks are independent, so one intent can both deliver a fix and log
        // availability.
        if (LocationResult.hasResult(intent)) {
            LocationResult locationResult = LocationResult.extractResult(intent);
            // If the service exposes no Consumer view, castTo gives null and the fix is dropped
            // without any event being logged.
            Consumer<LocationResult> consumer = GeoLocationService.getInstance().castTo(Consumer.class);
            if (consumer != null) {
                consumer.accept(locationResult);
            }
        }
        if (LocationAvailability.hasLocationAvailability(intent)) {
            LocationAvailability locationAvailability = LocationAvailability.extractLocationAvailability(intent);
            // Availability changes are only logged
            EventLogger.logEvent(new GeolocationTypeEvent("LocationAvailability", locationAvailability.toString()));
        }
    }
}
