/*
 * An event reporting type "ExactEvent", built from a name and optional data that defaults to
 * empty.
 */
package com.application.zomato.exact.userLocationTracking.events.types;

public class ExactEvent extends BaseEvent {
    public ExactEvent(String name, String data) {
        super(name, data);
    }

    public ExactEvent(String name) {
        super(name);
    }

    @Override
    public String getEventType() {
        return "ExactEvent";
    }
}
