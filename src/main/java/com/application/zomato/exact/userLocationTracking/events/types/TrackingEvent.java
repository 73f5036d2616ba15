/*
 * An event reporting type "TrackingEvent", built from a name and optional data that defaults to
 * empty.
 */
package com.application.zomato.exact.userLocationTracking.events.types;

public class TrackingEvent extends BaseEvent {
    public TrackingEvent(String name, String data) {
        super(name, data);
    }

    public TrackingEvent(String name) {
        super(name);
    }

    @Override
    public String getEventType() {
        return "TrackingEvent";
    }
}
