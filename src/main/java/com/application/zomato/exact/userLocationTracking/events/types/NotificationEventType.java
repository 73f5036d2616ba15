/*
 * A name-only event reporting type "NotificationEventType", so its data is always the empty
 * string.
 */
package com.application.zomato.exact.userLocationTracking.events.types;

public class NotificationEventType extends BaseEvent {
    public NotificationEventType(String name) {
        super(name);
    }

    @Override
    public String getEventType() {
        return "NotificationEventType";
    }
}
