/*
 * One cell reached through DistanceMatrix rows and DistanceRow elements. It pairs a distance and a
 * duration, each carrying display text and a number; both are null when their keys are absent.
 */
package com.application.zomato.model.distance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DistanceElement {
    @Expose
    @SerializedName("distance")
    private DistanceValue distance;

    @Expose
    @SerializedName("duration")
    private DurationValue duration;

    public DistanceValue getDistance() {
        return distance;
    }

    public DurationValue getDuration() {
        return duration;
    }
}
