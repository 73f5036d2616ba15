/*
 * Extends BaseRestaurant with a red_data membership object that Gson reads alongside the inherited
 * fields.
 */
package com.zomato.android.book.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.commons.models.BaseRestaurant;
import com.zomato.model.RedMembership;

import java.io.Serializable;

public class Restaurant extends BaseRestaurant implements Serializable {
    /**
     * Starts as an empty RedMembership, so when red_data is absent the field is not null;
     * setRedData may still store null.
     */
    @Expose
    @SerializedName("red_data")
    RedMembership redData = new RedMembership();

    public RedMembership getRedData() {
        return redData;
    }

    public void setRedData(RedMembership redData) {
        this.redData = redData;
    }
}
