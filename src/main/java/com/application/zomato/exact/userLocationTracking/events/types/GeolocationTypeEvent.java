/*
 * An event whose type string is "GeolocationTypeEvent", built from a name and optional data that
 * defaults to an empty string.
 */
package com.application.zomato.exact.userLocationTracking.events.types;

public class GeolocationTypeEvent extends BaseEvent {
    public GeolocationTypeEvent(String name, String data) {
        super(name, data);
    }

    public GeolocationTypeEvent(String name) {
        super(name);
    }

    @Override
    public String getEventType() {
        return "GeolocationTypeEvent";
    }
}
