/*
 * An immutable pair of a long timestamp and a string value, set once by the constructor and only
 * read afterwards.
 */
package com.application.zomato.exact.userLocationTracking.events;

public class TimestampedValue {
    private long timestamp;
    private String value;

    public TimestampedValue(long ts, String val) {
        timestamp = ts;
        value = val;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getValue() {
        return value;
    }
}
