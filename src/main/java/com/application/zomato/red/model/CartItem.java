/*
 * Holds one cart line read by Gson from JSON: its title and subtitle text, a numeric amount and a
 * separate value string. The getters only return the fields as they were read.
 */
package com.application.zomato.red.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A line of the membership cart.
 */
public class CartItem implements Serializable {

    @Expose
    @SerializedName("title")
    String title;

    @Expose
    @SerializedName("subtitle")
    String subtitle;

    /**
     * Parsed as a double, unlike Plan's amount, which stays a string.
     */
    @Expose
    @SerializedName("amount")
    double amount;

    @Expose
    @SerializedName("value")
    String value;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public double getAmount() {
        return amount;
    }

    public String getValue() {
        return value;
    }
}
