package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One price of a restaurant's buffet: the cost and what it covers.
 */
public class PriceItem implements Serializable {

    @Expose
    @SerializedName("cost")
    double cost;

    @Expose
    @SerializedName("description")
    String description;

    public double getCost() {
        return cost;
    }

    public String getDescription() {
        return description;
    }

    @Expose
    @SerializedName("plus_tax")
    boolean plusTax;

    /** Taxes come on top of the cost. */
    public boolean isPlusTax() {
        return plusTax;
    }
}
