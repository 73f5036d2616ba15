package com.zomato.library.payments.referral;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A referral offer shown after an order: a title, a description, the promo code to share and the
 * text that goes with it.
 */
public class Referral implements Serializable {

    @Expose
    @SerializedName("title")
    String title = "";

    @Expose
    @SerializedName("description")
    String description = "";

    @Expose
    @SerializedName("promo_code")
    String promoCode = "";

    @Expose
    @SerializedName("share_text")
    String shareText = "";

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public String getShareText() {
        return shareText;
    }
}
