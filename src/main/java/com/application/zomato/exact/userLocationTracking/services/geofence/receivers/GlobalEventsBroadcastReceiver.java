/*
 * Maps device-wide broadcasts to BroadcastEvent types: location provider changes become
 * PROVIDER_CHANGED and boot completion becomes DEVICE_REBOOT. Recognised broadcasts go to the
 * Consumer obtained from GeofenceManager, where GeofenceEventHandler expects exactly these two
 * strings, and anything else is dropped here.
 */
package com.application.zomato.exact.userLocationTracking.services.geofence.receivers;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.application.zomato.exact.userLocationTracking.services.geofence.GeofenceManager;
import com.application.zomato.exact.userLocationTracking.services.geofence.models.BroadcastEvent;
import com.application.zomato.exact.userLocationTracking.structure.HandlerBroadcastReceiver;
import com.application.zomato.exact.userLocationTracking.structure.interfaces.Consumer;
import com.zomato.util.StringUtils;

/**
 * Receiver for receiving device level broadcasts which are not specifically tied to Exact SDK
 * These include boot complete, location provider status changed etc.
 */
public class GlobalEventsBroadcastReceiver extends HandlerBroadcastReceiver {
    @Override
    public void handleIntent(Intent intent, Context context) {

        // Stays blank for an unmatched action, which the check below then drops.
        String broadcastType = "";

        // Matching ignores case; the resulting type string is upper case to match the handler's
        // exact comparison.
        if (intent.getAction().equalsIgnoreCase(LocationManager.PROVIDERS_CHANGED_ACTION)) {
            broadcastType = "PROVIDER_CHANGED";
        }

        // The two actions differ, so at most one of these assignments applies.
        if (intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
            broadcastType = "DEVICE_REBOOT";
        }

        // Only a recognised action builds an event; other broadcasts end here without reaching the
        // consumer.
        if (!StringUtils.isBlank((CharSequence) broadcastType)) {

            BroadcastEvent event = new BroadcastEvent(broadcastType);

            // A null Consumer from castTo means the event is discarded without notice.
            Consumer consumer = GeofenceManager.getInstance()
                    .castTo(Consumer.class);
            if (consumer != null) {
                consumer.accept(event);
            }

        }

    }
}
