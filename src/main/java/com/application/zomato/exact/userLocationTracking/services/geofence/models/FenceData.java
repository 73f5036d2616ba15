/*
 * Gson-mapped description of one fence from the server: its ID, centre coordinates, radius,
 * minimum dwell time and a tracking data string. Only getters are exposed, so values come solely
 * from deserialization, and toString joins all six into one line. A field missing from the JSON
 * keeps its Java default, so a missing ID or tracking string reads as null and a missing number
 * reads as 0.
 */
package com.application.zomato.exact.userLocationTracking.services.geofence.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FenceData {

    @Expose
    @SerializedName("unique_id")
    private String uniqueId;

    @Expose
    @SerializedName("latitude")
    private double latitude;

    @Expose
    @SerializedName("longitude")
    private double longitude;

    @Expose
    @SerializedName("radius")
    private int radius;

    @Expose
    @SerializedName("min_dwell_time")
    private int minDwellTime;

    @Expose
    @SerializedName("tracking_data")
    private String trackingData;

    public String getUniqueId() {
        return uniqueId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getRadius() {
        return radius;
    }

    public int getMinDwellTime() {
        return minDwellTime;
    }

    public String getTrackingData() {
        return trackingData;
    }

    @Override
    public String toString() {
        // Builds the line field by field in declaration order; a null ID or tracking string prints
        // as null.
        return "ID = " + uniqueId
                +  " lat =" + latitude
                + " lon =" + longitude
                + " radius =" + radius
                + " dwell_time =" + minDwellTime
                + " tracking_data" + trackingData;
    }
}
