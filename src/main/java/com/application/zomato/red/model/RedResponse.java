package com.application.zomato.red.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The answer of a membership action; a purchase's answer also carries where the payment goes on
 * (track id, checkout and response URLs) and where the page goes after it.
 */
public class RedResponse implements Serializable {

    @Expose
    @SerializedName("status")
    String status;

    @Expose
    @SerializedName("message")
    String message;

    @Expose
    @SerializedName("track_id")
    String trackId;

    @Expose
    @SerializedName("checkout_url")
    String checkoutUrl;

    @Expose
    @SerializedName("response_url")
    String responseUrl;

    @Expose
    @SerializedName("redirect_url")
    String redirectUrl;

    @Expose
    @SerializedName("error_message")
    String errorMessage;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getTrackId() {
        return trackId;
    }

    public String getCheckoutUrl() {
        return checkoutUrl;
    }

    public String getResponseUrl() {
        return responseUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public static class RedResponseWrapper implements Serializable {

        @Expose
        @SerializedName("response")
        RedResponse response;

        public RedResponse toRedResponse() {
            return response;
        }
    }
}
