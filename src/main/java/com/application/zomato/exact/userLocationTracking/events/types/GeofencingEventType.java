/*
 * An event whose type string is "GeofencingEventType", built from a name and optional data that
 * defaults to an empty string.
 */
package com.application.zomato.exact.userLocationTracking.events.types;

public class GeofencingEventType extends BaseEvent {
    public GeofencingEventType(String name, String data) {
        super(name, data);
    }

    public GeofencingEventType(String name) {
        super(name);
    }

    @Override
    public String getEventType() {
        return "GeofencingEventType";
    }
}
