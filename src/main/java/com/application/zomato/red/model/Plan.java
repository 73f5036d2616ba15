/*
 * Holds one membership plan read by Gson from JSON: its id, title, subtitle, amount and display
 * price, each kept as the string the JSON gave. The getters return them unchanged.
 */
package com.application.zomato.red.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A membership plan offered in the cart (red/user_and_plan_info.json).
 */
public class Plan implements Serializable {

    @Expose
    @SerializedName("plan_id")
    String planId;

    @Expose
    @SerializedName("title")
    String title;

    @Expose
    @SerializedName("subtitle")
    String subtitle;

    /**
     * Kept as text, so a caller must parse it before doing any arithmetic with it.
     */
    @Expose
    @SerializedName("amount")
    String amount;

    /**
     * Read from the display_price key, while the field and getter are named price.
     */
    @Expose
    @SerializedName("display_price")
    String price;

    public String getPlanId() {
        return planId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getAmount() {
        return amount;
    }

    public String getPrice() {
        return price;
    }
}
