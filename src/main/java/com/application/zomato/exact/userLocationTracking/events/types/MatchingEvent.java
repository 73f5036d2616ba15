/*
 * An event reporting type "MatchingEvent", built from a name and optional data that defaults to
 * empty.
 */
package com.application.zomato.exact.userLocationTracking.events.types;

public class MatchingEvent extends BaseEvent {
    public MatchingEvent(String name, String data) {
        super(name, data);
    }

    public MatchingEvent(String name) {
        super(name);
    }

    @Override
    public String getEventType() {
        return "MatchingEvent";
    }
}
