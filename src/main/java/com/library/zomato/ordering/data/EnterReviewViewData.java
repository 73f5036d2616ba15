/*
 * Data for a review-entry prompt. It holds the heading, the two button labels and a rating mapped
 * from JSON, plus the typed review text and the restaurant, which are set locally. isReady tells
 * whether all three texts are present, and the restaurant id and name are read from
 * restaurantCompact.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.application.zomato.model.Restaurant2;
import com.zomato.util.StringUtils;

import java.io.Serializable;

public class EnterReviewViewData implements Serializable {
    @Expose
    @SerializedName("heading")
    String copyHelpString;

    @Expose
    @SerializedName("review_rating")
    double rating;

    @Expose
    @SerializedName("positive_text")
    String positiveButtonText;

    @Expose
    @SerializedName("negative_text")
    String negativeButtonText;

    /**
     * Starts empty only when the object is built through the constructor. Gson finds no no-arg
     * constructor, so it creates instances without running initializers, and the field is null on
     * parsed objects.
     */
    String reviewText = "";
    int restaurantId;
    String restaurantName;
    @Expose
    @SerializedName("during_order_flow")
    boolean duringOrderFlow;

    Restaurant2 restaurantCompact;

    /**
     * duringOrderFlow is not a parameter and stays false here.
     */
    public EnterReviewViewData(String copyHelpString, String positiveButtonText, String negativeButtonText, double rating) {
        this.copyHelpString = copyHelpString;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
        this.rating = rating;
    }

    public boolean isDuringOrderFlow() {
        return duringOrderFlow;
    }

    /**
     * Returns true only when the heading and both labels are non-blank according to
     * StringUtils.isBlank. For example, heading "Rate", positive "Submit" and negative "" give
     * false.
     */
    public boolean isReady() {
        return !StringUtils.isBlank((CharSequence) copyHelpString) && !StringUtils.isBlank((CharSequence) positiveButtonText) && !StringUtils.isBlank((CharSequence) negativeButtonText);
    }

    /*
     *  getters setters
     */
    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public String getCopyHelpString() {
        return copyHelpString;
    }

    public void setCopyHelpString(String copyHelpString) {
        this.copyHelpString = copyHelpString;
    }

    public String getReviewText() {
        return reviewText;
    }

    public void setReviewText(String reviewText) {
        this.reviewText = reviewText;
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public void setPositiveButtonText(String positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }

    public void setNegativeButtonText(String negativeButtonText) {
        this.negativeButtonText = negativeButtonText;
    }

    /**
     * Reads the id from restaurantCompact and returns 0 when none is set; the restaurantId field
     * is not consulted.
     */
    public int getRestaurantId() {
        return restaurantCompact != null ? restaurantCompact.getId() : 0;
    }

    public void setRestaurantId(int restaurantId) {
        this.restaurantId = restaurantId;
    }

    /**
     * Returns an empty string when restaurantCompact is unset, whatever restaurantName holds.
     */
    public String getRestaurantName() {
        return restaurantCompact != null ? restaurantCompact.getName(): "";
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public Restaurant2 getRestaurantCompact() {
        return restaurantCompact;
    }

    public void setRestaurantCompact(Restaurant2 restaurantCompact) {
        this.restaurantCompact = restaurantCompact;
    }
}
