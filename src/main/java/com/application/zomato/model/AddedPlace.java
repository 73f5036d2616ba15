package com.application.zomato.model;

import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A place the user added: the listing, when it was added and its moderation status (text and
 * colour, "RRGGBB"); a row of the added places list.
 */
public class AddedPlace extends BrandPageItem implements Serializable {

    @Expose
    @SerializedName("restaurant")
    Restaurant2 restaurant;

    @Expose
    @SerializedName("name")
    String name;

    @Expose
    @SerializedName("added_on")
    String addedOn;

    @Expose
    @SerializedName("status")
    String status;

    @Expose
    @SerializedName("color")
    String color;

    public Restaurant2 getRestaurant() {
        return restaurant;
    }

    public String getName() {
        return name;
    }

    public String getAddedOn() {
        return addedOn;
    }

    public String getStatus() {
        return status;
    }

    public String getColor() {
        return color;
    }
}
