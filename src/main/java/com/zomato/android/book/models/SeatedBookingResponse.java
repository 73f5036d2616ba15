package com.zomato.android.book.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model for the answer to a booking change, such as the "are you seated?" reply.
 */
public class SeatedBookingResponse implements Serializable {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("message")
    @Expose
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Maps the outer "response" key onto the answer.
     */
    public static class Container implements Serializable {
        @SerializedName("response")
        @Expose
        SeatedBookingResponse seatedBookingResponse;

        public SeatedBookingResponse getSeatedBookingResponse() {
            return seatedBookingResponse;
        }
    }
}
