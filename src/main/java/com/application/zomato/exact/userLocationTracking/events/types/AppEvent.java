/*
 * A name-only event reporting type "AppEvent", so its data is always the empty string.
 */
package com.application.zomato.exact.userLocationTracking.events.types;

public class AppEvent extends BaseEvent {
    public AppEvent(String name) {
        super(name);
    }

    @Override
    public String getEventType() {
        return "AppEvent";
    }
}
