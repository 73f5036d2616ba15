package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * How distances are shown: in miles ("mi") or in kilometres.
 */
public class DistanceConfig implements Serializable {

    @Expose
    @SerializedName("distance_unit")
    private String distanceUnit;

    public boolean usesMiles() {
        return "mi".equals(distanceUnit);
    }
}
