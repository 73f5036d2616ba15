// Stand-in for the fused location request (com.google.android.gms.location.LocationRequest): how
// often and how precisely the app wants fixes.
package com.google.android.gms.location;

import android.location.LocationManager;

public class LocationRequest {

    private static final int PRIORITY_HIGH_ACCURACY = 100;
    private static final int PRIORITY_NO_POWER = 105;

    private long interval = 60 * 60 * 1000L;
    private int priority = 102;
    private long maxWaitTime;

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setMaxWaitTime(long millis) {
        this.maxWaitTime = millis;
        return this;
    }

    public long getMaxWaitTime() {
        return maxWaitTime;
    }

    long getInterval() {
        return interval;
    }

    /**
     * The platform source that this priority powers: satellites for high accuracy, the network for
     * balanced and low power, and no source of its own (fixes that others asked for) for no power.
     */
    String getPlatformProvider() {
        if (priority == PRIORITY_HIGH_ACCURACY) {
            return LocationManager.GPS_PROVIDER;
        } else if (priority == PRIORITY_NO_POWER) {
            return LocationManager.PASSIVE_PROVIDER;
        }
        return LocationManager.NETWORK_PROVIDER;
    }
}
