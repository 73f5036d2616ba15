package com.zomato.android.book.uber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A ride's time estimate: the seconds a car needs to reach the user (the "estimate" of each entry
 * of ride/time_estimates.json, which {@link UberProduct} extends with the product).
 */
public class UberTimeEstimate implements Serializable {

    @SerializedName("estimate")
    @Expose
    private int estimateSeconds;

    public int getEstimateSeconds() {
        return estimateSeconds;
    }
}
