/*
 * A vendor's offer as sent by the server: vendor id, template and offer texts, a voucher code and
 * a disclaimer, readable through getters only. Container unwraps it from an "offer" key.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class VendorOffer implements Serializable {
    @Expose
    @SerializedName("vendor_id")
    int vendorId;

    @Expose
    @SerializedName("template_text")
    String templateText;

    @Expose
    @SerializedName("offer_text")
    String offerText;

    @Expose
    @SerializedName("voucher_code")
    String voucherCode;

    @Expose
    @SerializedName("disclaimer_text")
    String disclaimerText;

    public int getVendorId() {
        return vendorId;
    }

    public String getTemplateText() {
        return templateText;
    }

    public String getOfferText() {
        return offerText;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public String getDisclaimerText() {
        return disclaimerText;
    }

    /**
     * Gson fills a pre-built VendorOffer, so getOffer is non-null unless the reply sets "offer" to
     * null; a missing vendor_id leaves 0.
     */
    public static class Container implements Serializable {
        @Expose
        @SerializedName("offer")
        VendorOffer offer = new VendorOffer();

        public VendorOffer getOffer() {
            return offer;
        }
    }
}
