/*
 * Holds an offer's text, sub-text and auto-apply text as Gson reads them. Each is null when its
 * key is absent.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ZOffer implements Serializable {
    @Expose
    @SerializedName("text")
    String offerText;

    @Expose
    @SerializedName("sub_text")
    String subText;

    @Expose
    @SerializedName("auto_apply_text")
    String autoApplyText;

    public String getOfferText() {
        return offerText;
    }

    public String getSubText() {
        return subText;
    }

    public String getAutoApplyText() {
        return autoApplyText;
    }
}
