/*
 * Models the reply that reports unrated bookings. Container matches the outer object, whose
 * response key holds this class. This class in turn carries a first-popup flag, a blocker value, a
 * UserSeated entry and an UnratedBookingDetails entry.
 */
package com.zomato.android.book.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UnratedBookingsResponse {

    public static class Container implements Serializable {
        @SerializedName("response")
        @Expose
        UnratedBookingsResponse unratedBookings;

        public UnratedBookingsResponse getUnratedBookings() {
            return unratedBookings;
        }
    }

    /**
     * A primitive boolean, so a missing key reads as false.
     */
    @SerializedName("show_feedback_first_popup")
    @Expose
    private boolean showFirstPopup;

    public boolean showFirstPopup() {
        return showFirstPopup;
    }

    /**
     * Boxed and returned as it is, so it is null when the key is absent; callers must check it
     * before unboxing.
     */
    @SerializedName("show_blocker")
    @Expose
    private Integer showBlocker;

    @SerializedName("user_seated")
    @Expose
    private UserSeated userSeated;

    @SerializedName("unrated_booking")
    @Expose
    private UnratedBookingDetails unratedBooking;

    public Integer getShowBlocker() {
        return showBlocker;
    }

    public void setShowBlocker(Integer showBlocker) {
        this.showBlocker = showBlocker;
    }

    public UnratedBookingDetails getUnratedBooking() {
        return unratedBooking;
    }

    public void setUnratedBooking(UnratedBookingDetails unratedBooking) {
        this.unratedBooking = unratedBooking;
    }

    public UserSeated getUserSeated() {
        return userSeated;
    }

    public void setUserSeated(UserSeated userSeated) {
        this.userSeated = userSeated;
    }

}
