/*
 * An event of type "ApproximationTypeEvent" that must be built with both a name and a data string.
 */
package com.application.zomato.exact.userLocationTracking.events.types;

public class ApproximationTypeEvent extends BaseEvent {
    public ApproximationTypeEvent(String name, String data) {
        super(name, data);
    }

    @Override
    public String getEventType() {
        return "ApproximationTypeEvent";
    }
}
