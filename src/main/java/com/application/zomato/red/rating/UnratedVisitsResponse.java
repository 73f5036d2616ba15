/*
 * Gson model of the unrated-visit reply. getRatingUrl unwraps the nested response: it returns an
 * empty string when the response object is absent, and the raw value, possibly null, when only
 * rating_url is missing.
 */
package com.application.zomato.red.rating;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UnratedVisitsResponse implements Serializable {

    @Expose
    @SerializedName("response")
    private RatingData response;

    public String getRatingUrl() {
        return response != null ? response.getRatingUrl() : "";
    }

    public static class RatingData implements Serializable {
        @Expose
        @SerializedName("rating_url")
        private String ratingUrl;

        public String getRatingUrl() {
            return ratingUrl;
        }
    }
}
