package com.zomato.android.book.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model for the availability answer for a restaurant, party size and date: the free slots.
 */
public class CheckAvailabilityResponse implements Serializable {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("slots")
    @Expose
    private ArrayList<Slot> slots;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Slot> getSlots() {
        return slots;
    }

    /**
     * One free time; its display text is what the list shows.
     */
    public static class Slot implements Serializable {

        @SerializedName("time")
        @Expose
        private String time;

        @SerializedName("display_time")
        @Expose
        private String displayTime;

        public String getTime() {
            return time;
        }

        @Override
        public String toString() {
            return displayTime;
        }
    }
}
