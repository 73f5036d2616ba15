/*
 * An event reporting type "CollectionEvent", built from a name and optional data that defaults to
 * empty.
 */
package com.application.zomato.exact.userLocationTracking.events.types;

public class CollectionEvent extends BaseEvent {
    public CollectionEvent(String name, String data) {
        super(name, data);
    }

    public CollectionEvent(String name) {
        super(name);
    }

    @Override
    public String getEventType() {
        return "CollectionEvent";
    }

}
