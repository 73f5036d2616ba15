package com.zomato.android.book.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model for the answer to a cancellation; it carries the booking as it now stands.
 */
public class CancelBookingResponse implements Serializable {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("booking_details")
    @Expose
    private BookingDetails bookingDetails;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public BookingDetails getBookingDetails() {
        return bookingDetails;
    }

    /**
     * Maps the outer "response" key onto the answer.
     */
    public static class Container implements Serializable {
        @SerializedName("response")
        @Expose
        CancelBookingResponse cancelBookingResponse;

        public CancelBookingResponse getCancelBookingResponse() {
            return cancelBookingResponse;
        }
    }
}
