package com.application.zomato.exact.userLocationTracking.tracking.exact.model;

/**
 * The last accepted location fix, stored as JSON in ExactPreferences. Accuracy is in whole metres.
 */
public class LastLocation {
    private double latitude;
    private double longitude;
    private int accuracy;

    public LastLocation(double latitude, double longitude, int accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getAccuracy() {
        return accuracy;
    }
}
