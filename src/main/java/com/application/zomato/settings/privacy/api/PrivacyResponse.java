/*
 * Gson model of the privacy update reply: a status, which the activity checks for "success", and a
 * message shown otherwise.
 */
package com.application.zomato.settings.privacy.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PrivacyResponse {

    @Expose
    @SerializedName("status")
    String status;

    @Expose
    @SerializedName("message")
    String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
