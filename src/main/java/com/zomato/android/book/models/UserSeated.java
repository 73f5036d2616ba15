/*
 * Holds what the app receives once a user is marked seated: order id, provider, the restaurant
 * from res_object, a SeatedPrompt, a message and a ReasonPopUp. Gson fills it, or code builds it
 * with the full constructor and changes it through the setters.
 */
package com.zomato.android.book.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserSeated implements Serializable {

    /**
     * An Integer here, while UnratedBookingDetails keeps order_id as a String, so the two models
     * read the same key with different types.
     */
    @SerializedName("order_id")
    @Expose
    private Integer orderId;
    @SerializedName("provider")
    @Expose
    private String provider;
    /**
     * Read from the res_object key, not from restaurant as in UnratedBookingDetails.
     */
    @SerializedName("res_object")
    @Expose
    private Restaurant restaurant;

    @SerializedName("seated_prompt")
    @Expose
    private SeatedPrompt seatedPrompt;

    @SerializedName("seated_message")
    @Expose
    private String seatedMessage;

    @SerializedName("reason_pop_up")
    @Expose
    private ReasonPopUp reasonPopUp;

    /**
     * Leaves every field null, and keys absent from the payload stay null.
     */
    public UserSeated() {
    }

    /**
     * Stores each argument as given with no checks, so any of them may be null.
     */
    public UserSeated(Integer orderId, String provider, Restaurant restaurant, SeatedPrompt seatedPrompt, String seatedMessage, ReasonPopUp reasonPopUp) {
        this.orderId = orderId;
        this.provider = provider;
        this.restaurant = restaurant;
        this.seatedPrompt = seatedPrompt;
        this.seatedMessage = seatedMessage;
        this.reasonPopUp = reasonPopUp;
    }

    public SeatedPrompt getSeatedPrompt() {
        return seatedPrompt;
    }

    public void setSeatedPrompt(SeatedPrompt seatedPrompt) {
        this.seatedPrompt = seatedPrompt;
    }

    public String getSeatedMessage() {
        return seatedMessage;
    }

    public void setSeatedMessage(String seatedMessage) {
        this.seatedMessage = seatedMessage;
    }

    public ReasonPopUp getReasonPopUp() {
        return reasonPopUp;
    }

    public void setReasonPopUp(ReasonPopUp reasonPopUp) {
        this.reasonPopUp = reasonPopUp;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public Restaurant getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(Restaurant restaurant) {
        this.restaurant = restaurant;
    }
}
