package com.zomato.android.book.uber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model for one ride product near the user, with the seconds a car needs to reach them (its
 * time estimate).
 */
public class UberProduct extends UberTimeEstimate implements Serializable {

    public int getEtaSeconds() {
        return getEstimateSeconds();
    }

    @SerializedName("product_id")
    @Expose
    private String productId;

    @SerializedName("display_name")
    @Expose
    private String displayName;

    /** The fare estimate text ("₹120-150"), once price estimates are asked for. */
    @SerializedName("price_estimate")
    @Expose
    private String priceEstimate;

    public String getProductId() {
        return productId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPriceEstimate() {
        return priceEstimate;
    }

    public void setPriceEstimate(String priceEstimate) {
        this.priceEstimate = priceEstimate;
    }
}
