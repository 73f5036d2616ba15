/*
 * An event whose type string is "ActivityRecognitionEvent"; its name and optional data come from
 * BaseEvent, with data empty when omitted.
 */
package com.application.zomato.exact.userLocationTracking.events.types;

public class ActivityRecognitionEvent extends BaseEvent {
    public ActivityRecognitionEvent(String name, String data) {
        super(name, data);
    }

    public ActivityRecognitionEvent(String name) {
        super(name);
    }

    @Override
    public String getEventType() {
        return "ActivityRecognitionEvent";
    }
}
