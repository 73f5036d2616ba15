/*
 * Holds the ordering and booking switches for one city, keyed by city id and filled from the JSON
 * keys named on the fields.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Per-city switches.
 */
public class CitySettings implements Serializable {

    @Expose
    @SerializedName("city_id")
    int cityId;

    /**
     * Both switches start as false, so a setting whose key is absent reads as disabled.
     */
    @Expose
    @SerializedName("ordering_enabled")
    boolean orderingEnabled;

    @Expose
    @SerializedName("booking_enabled")
    boolean bookingEnabled;

    public int getCityId() {
        return cityId;
    }

    public boolean isOrderingEnabled() {
        return orderingEnabled;
    }

    public boolean isBookingEnabled() {
        return bookingEnabled;
    }
}
