package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The answer to a suggested listing: the new restaurant's id and how its page announces it.
 */
public class SuggestResponse implements Serializable {

    @Expose
    @SerializedName("status")
    String status;

    @Expose
    @SerializedName("message")
    String message;

    @Expose
    @SerializedName("res_id")
    int resId;

    @Expose
    @SerializedName("status_text")
    String statusText;

    @Expose
    @SerializedName("banner_text")
    String bannerText;

    @Expose
    @SerializedName("color_code")
    String colorCode;

    public static class SuggestResponseWrapper implements Serializable {

        @Expose
        @SerializedName("response")
        SuggestResponse response;

        /**
         * {status, message, res_id, status text, banner text, colour}.
         */
        public Object[] getResponse() {
            return new Object[]{response.status, response.message, response.resId, response.statusText, response.bannerText, response.colorCode};
        }
    }
}
