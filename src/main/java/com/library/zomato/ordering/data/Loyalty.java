package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Loyalty counts and texts parsed from the server, read through getters only.
 */
public class Loyalty implements Serializable {
    /**
     * Both counts stay 0 when their keys are missing.
     */
    @Expose
    @SerializedName("loyalty_count")
    int loyaltyCount;

    @Expose
    @SerializedName("max_loyalty_count")
    int maxLoyaltyCount;

    /**
     * The four texts default to empty strings, so a reply that omits them yields "" rather than
     * null; an explicit JSON null still overrides the default.
     */
    @Expose
    @SerializedName("loyalty_text")
    String loyaltyText = "";

    @Expose
    @SerializedName("loyalty_discount_text")
    String loyaltyDiscountText = "";

    @Expose
    @SerializedName("loyalty_header")
    String loyaltyHeader = "";

    @Expose
    @SerializedName("loyalty_subtext")
    String loyaltySubtext = "";

    public int getLoyaltyCount() {
        return loyaltyCount;
    }

    public int getMaxLoyaltyCount() {
        return maxLoyaltyCount;
    }

    public String getLoyaltyText() {
        return loyaltyText;
    }

    public String getLoyaltyDiscountText() {
        return loyaltyDiscountText;
    }

    public String getLoyaltyHeader() {
        return loyaltyHeader;
    }

    public String getLoyalty_subtext() {
        return loyaltySubtext;
    }
}
