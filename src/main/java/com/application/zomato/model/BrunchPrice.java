package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One brunch price: the amount, what it includes, and whether taxes come on top.
 */
public class BrunchPrice implements Serializable {

    @Expose
    @SerializedName("price")
    String price;

    @Expose
    @SerializedName("description")
    String description;

    @Expose
    @SerializedName("is_tax_applicable")
    boolean taxApplicable;

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public boolean isTaxApplicable() {
        return taxApplicable;
    }
}
