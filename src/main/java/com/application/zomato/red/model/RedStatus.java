/*
 * Gson model of the user's Red status and a showcase results page, plus a wrapper for its
 * "response" envelope.
 */
package com.application.zomato.red.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.model.ResultsPage;

import java.io.Serializable;

public class RedStatus implements Serializable {

    @Expose
    @SerializedName("is_user_red")
    int userRed;
    @Expose
    @SerializedName("showcase")
    ResultsPage showcase;

    public ResultsPage getShowcase() {
        return showcase;
    }

    /**
     * The flag arrives as an int and only 1 counts as Red, so a missing field (0) reads as false.
     */
    public boolean isUserRed() {
        return userRed == 1;
    }

    public static class RedStatusWrapper {
        @Expose
        @SerializedName("response")
        RedStatus response;

        public RedStatus getResponse() {
            return response;
        }
    }
}
