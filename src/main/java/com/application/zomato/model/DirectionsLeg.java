package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The way to a restaurant by one means of travel: the distance ("4.2 km") and the time it takes
 * ("15 mins").
 */
public class DirectionsLeg implements Serializable {

    /** How the leg is travelled. */
    public enum TravelMode {
        DRIVING, WALKING, TRANSIT
    }

    @Expose
    @SerializedName("mode")
    TravelMode mode;

    @Expose
    @SerializedName("distance")
    String distance;

    @Expose
    @SerializedName("duration")
    String duration;

    public TravelMode getMode() {
        return mode;
    }

    public String getDistance() {
        return distance;
    }

    public String getDuration() {
        return duration;
    }
}
