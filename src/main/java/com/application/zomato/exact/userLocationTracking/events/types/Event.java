/*
 * The minimal contract every logged event meets: a type label, a name and a data string.
 */
package com.application.zomato.exact.userLocationTracking.events.types;

public interface Event {
    public String getEventType();
    public String getName();
    public String getData();
}
