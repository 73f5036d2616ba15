/*
 * The reply to placing an order: status, message and code, the updated ZTab, the checkout,
 * response and tracking strings, and any pre-order slots. It also holds one flag that is set
 * locally after payment.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

public class MakeOnlineOrderResponse implements Serializable {
    @Expose
    @SerializedName("status")
    String status;

    @Expose
    @SerializedName("message")
    String message;

    @Expose
    @SerializedName("code")
    int code;

    @Expose
    @SerializedName("tab")
    ZTab tab;

    @Expose
    @SerializedName("checkout_url")
    String checkoutUrl;

    @Expose
    @SerializedName("response_url")
    String responseUrl;

    @Expose
    @SerializedName("track_id")
    String trackId;

    /**
     * Unlike the list fields elsewhere in these classes, this one has no default, so it is null,
     * not empty, when the reply has no "preorder_slots".
     */
    @Expose
    @SerializedName("preorder_slots")
    ArrayList<PreOrderSlot> preOrderSlots;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public ZTab getTab() {
        return tab;
    }

    public String getCheckoutUrl() {
        return checkoutUrl;
    }

    public String getResponseUrl() {
        return responseUrl;
    }

    public String getTrackId() {
        return trackId;
    }

    public ArrayList<PreOrderSlot> getPreOrderSlots() {
        return preOrderSlots;
    }

    /** Set by the payment screen once the payment step reports success; not read from the server. */
    private boolean wasPaymentSuccessful;

    /**
     * The flag is not transient, so Java serialization of this object carries it along with the
     * parsed fields.
     */
    public void setWasPaymentSuccessful(boolean wasPaymentSuccessful) {
        this.wasPaymentSuccessful = wasPaymentSuccessful;
    }
}
