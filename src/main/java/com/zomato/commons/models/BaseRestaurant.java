package com.zomato.commons.models;

import com.application.zomato.model.Restaurant2;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The restaurant as the booking answers carry it: the app's restaurant plus the booking
 * provider flags (its position is Restaurant2's location).
 */
public class BaseRestaurant extends Restaurant2 implements Serializable {

    @Expose
    @SerializedName("is_book_res")
    boolean bookRes;

    @Expose
    @SerializedName("is_dimmi_res")
    boolean dimmiRes;

    public void setZomatoBookRes(boolean bookRes) {
        this.bookRes = bookRes;
    }

    public boolean isDimmiRes() {
        return dimmiRes;
    }

    public void setDimmiRes(boolean dimmiRes) {
        this.dimmiRes = dimmiRes;
    }
}
