/*
 * An event reporting type "WifiScanningEvent", built from a name and optional data that defaults
 * to empty.
 */
package com.application.zomato.exact.userLocationTracking.events.types;

public class WifiScanningEvent extends BaseEvent {
    public WifiScanningEvent(String name, String data) {
        super(name, data);
    }

    public WifiScanningEvent(String name) {
        super(name);
    }

    @Override
    public String getEventType() {
        return "WifiScanningEvent";
    }
}
