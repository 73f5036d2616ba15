package com.zomato.android.book.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One bookable time slot of a restaurant: its time ("18:30:00"), the text shown for it ("6:30 PM")
 * and its status.
 */
public class DealSlot implements Serializable {

    @Expose
    @SerializedName("time")
    String time;

    @Expose
    @SerializedName("display_time")
    String displayTime;

    @Expose
    @SerializedName("status")
    int status;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The wrapper a slot comes in from the server ({"deal_slot": {...}}).
     */
    public static class Container implements Serializable {

        @Expose
        @SerializedName("deal_slot")
        DealSlot dealSlot;

        public DealSlot getDealSlot() {
            return dealSlot;
        }

        public void setDealSlot(DealSlot dealSlot) {
            this.dealSlot = dealSlot;
        }
    }
}
