/*
 * An event reporting type "ConfigurationEvent", built from a name and optional data that defaults
 * to empty.
 */
package com.application.zomato.exact.userLocationTracking.events.types;

public class ConfigurationEvent extends BaseEvent {
    public ConfigurationEvent(String name, String data) {
        super(name, data);
    }

    public ConfigurationEvent(String name) {
        super(name);
    }

    @Override
    public String getEventType() {
        return "ConfigurationEvent";
    }
}
