package com.zomato.commons.models;

import com.application.zomato.model.Restaurant2;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The restaurant as the booking answers carry it: the app's restaurant plus the booking
 * provider flags and the position as text.
 */
public class BaseRestaurant extends Restaurant2 implements Serializable {

    @Expose
    @SerializedName("is_book_res")
    boolean bookRes;

    @Expose
    @SerializedName("is_dimmi_res")
    boolean dimmiRes;

    @Expose
    @SerializedName("location")
    Location location;

    public void setZomatoBookRes(boolean bookRes) {
        this.bookRes = bookRes;
    }

    public boolean isDimmiRes() {
        return dimmiRes;
    }

    public void setDimmiRes(boolean dimmiRes) {
        this.dimmiRes = dimmiRes;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * The restaurant's position, as decimal degrees in text.
     */
    public static class Location implements Serializable {

        @Expose
        @SerializedName("latitude")
        String latitude;

        @Expose
        @SerializedName("longitude")
        String longitude;

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }
}
