/*
 * Event naming which device broadcast arrived, such as PROVIDER_CHANGED or DEVICE_REBOOT; Gson
 * maps the type as broadcast_type.
 */
package com.application.zomato.exact.userLocationTracking.services.geofence.models;

import com.application.zomato.exact.userLocationTracking.services.geofence.callbacks.GeofenceEvent;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BroadcastEvent implements GeofenceEvent {
    /**
     * Private, so code outside the class must supply a type.
     */
    private BroadcastEvent() {

    }

    public BroadcastEvent(String type) {
        broadcastType = type;
    }

    @Expose
    @SerializedName("broadcast_type")
    String broadcastType;

    public String getBroadcastType() {
        return broadcastType;
    }
}
