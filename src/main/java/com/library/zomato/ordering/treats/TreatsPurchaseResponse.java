/*
 * Gson model for the treats purchase result, with each field tied to a snake_case JSON key by
 * @SerializedName and marked @Expose. Container matches an outer object whose "response" key holds
 * this one. TreatsPurchaseAsync reads only getStatus to decide success; the other fields are
 * carried to the caller. Serializable lets the object travel in a Bundle or Intent extra.
 */
package com.library.zomato.ordering.treats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TreatsPurchaseResponse implements Serializable {
    /**
     * code is a primitive, so a response without a "code" key leaves it at 0.
     */
    @Expose
    @SerializedName("code")
    int code;
    /**
     * String fields start as "", so a key absent from the JSON leaves an empty string rather than
     * null when the no-argument constructor runs.
     */
    @Expose
    @SerializedName("checkout_url")
    String checkoutURL = "";
    @Expose
    @SerializedName("landing_page")
    String landingPage = "";
    @Expose
    @SerializedName("message")
    String message = "";
    @Expose
    @SerializedName("response_url")
    String responseURL = "";
    /**
     * An empty or missing status makes TreatsPurchaseAsync report an error even when the other
     * fields are filled.
     */
    @Expose
    @SerializedName("status")
    String status = "";
    @Expose
    @SerializedName("track_id")
    String trackID = "";
    @Expose
    @SerializedName("transaction_id")
    String transactionId = "";

    /**
     * getTreatsPurchaseResponse returns null when the outer object has no "response" key.
     */
    public static class Container implements Serializable {
        @Expose
        @SerializedName("response")
        TreatsPurchaseResponse treatsPurchaseResponse;

        public TreatsPurchaseResponse getTreatsPurchaseResponse() {
            return this.treatsPurchaseResponse;
        }
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCheckoutURL() {
        return this.checkoutURL;
    }

    public void setCheckoutURL(String checkoutURL) {
        this.checkoutURL = checkoutURL;
    }

    public String getResponseURL() {
        return this.responseURL;
    }

    public void setResponseURL(String responseURL) {
        this.responseURL = responseURL;
    }

    public String getTrackID() {
        return this.trackID;
    }

    public void setTrackID(String trackID) {
        this.trackID = trackID;
    }

    public String getTransactionID() {
        return this.transactionId;
    }

    public void setTransactionID(String transactionId) {
        this.transactionId = transactionId;
    }

    public int getCode() {
        return this.code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getLandingPage() {
        return this.landingPage;
    }

    public void setLandingPage(String landingPage) {
        this.landingPage = landingPage;
    }
}
