/*
 * Describes a past booking that still awaits a rating, as Gson reads it: identifiers, provider,
 * status, time, the restaurant and three nested feedback models. The nested models are the
 * pre-rating details, a RatingParentModel for the visited outcome and a single RatingDetails for
 * the not-visited one. Two integer flags become booleans in their getters, which return true only
 * for the value 1.
 */
package com.zomato.android.book.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UnratedBookingDetails implements Serializable {

    @SerializedName("is_booking_confirmed")
    @Expose
    private int bookingConfirmed;

    @SerializedName("order_id")
    @Expose
    private String orderId;

    @SerializedName("booking_from")
    @Expose
    private String providerName;

    @SerializedName("booking_status")
    @Expose
    private int bookingStatusId;

    @SerializedName("res_id")
    @Expose
    private int resId;

    @SerializedName("booking_time")
    @Expose
    private String bookingTime;

    @SerializedName("user_id")
    @Expose
    private int userId;

    @SerializedName("pre_rating")
    @Expose
    private PreRatingPopDetails preRatingPopDetails;

    @SerializedName("rating_visited")
    @Expose
    private RatingParentModel visitedRatingDetails;

    /**
     * A single RatingDetails here, whereas the visited case wraps a list of them in
     * RatingParentModel.
     */
    @SerializedName("rating_not_visited")
    @Expose
    private RatingDetails notVisitedRatingDetails;

    @SerializedName("is_blocker")
    @Expose
    private int blocker;

    @SerializedName("restaurant")
    @Expose
    private Restaurant restaurant;

    /**
     * String concatenation always gives a String, so a missing order_id returns the four-character
     * text "null", never a null reference.
     */
    public String getOrderId() {
        return "" + orderId;
    }

    public String getProviderName() {
        return providerName;
    }

    public int getBookingStatusId() {
        return bookingStatusId;
    }

    public int getResId() {
        return resId;
    }

    public String getBookingTime() {
        return bookingTime;
    }

    public int getUserId() {
        return userId;
    }

    public PreRatingPopDetails getPreRatingPopDetails() {
        return preRatingPopDetails;
    }

    public RatingParentModel getVisitedRatingDetails() {
        return visitedRatingDetails;
    }

    public RatingDetails getNotVisitedRatingDetails() {
        return notVisitedRatingDetails;
    }

    /**
     * A missing key leaves 0, which reads as false, as does any value other than 1.
     */
    public boolean isBookingConfirmed() {
        return bookingConfirmed == 1;
    }

    public boolean isBlocker() {
        return blocker == 1;
    }

    public Restaurant getRestaurant() {
        return restaurant;
    }
}
