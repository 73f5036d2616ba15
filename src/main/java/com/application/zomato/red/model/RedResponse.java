package com.application.zomato.red.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The answer of a membership action.
 */
public class RedResponse implements Serializable {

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

    public static class RedResponseWrapper implements Serializable {

        @Expose
        @SerializedName("response")
        RedResponse response;

        public RedResponse toRedResponse() {
            return response;
        }
    }
}
