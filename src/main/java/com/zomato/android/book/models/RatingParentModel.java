/*
 * Groups the rating choices for a visited booking: a list of RatingDetails plus a shared
 * description, placeholder, submitted message and image URL. Gson fills every field from JSON, and
 * the class exposes them read-only.
 */
package com.zomato.android.book.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class RatingParentModel implements Serializable {

    @SerializedName("feedback_description")
    @Expose
    private String feedbackDescription;

    @SerializedName("rating_details")
    @Expose
    private ArrayList<RatingDetails> ratingDetailsArrayList;

    @SerializedName("feedback_placeholder_text")
    @Expose
    private String feedbackPlaceholder;

    @SerializedName("feedback_submitted_message")
    @Expose
    private String feedbackSubmittedText;

    /**
     * Unlike the snake_case keys around it, this key is camelCase, so the payload must spell it
     * exactly feedbackImage or the URL stays null.
     */
    @SerializedName("feedbackImage")
    @Expose
    private String feedbackImageUrl;

    public ArrayList<RatingDetails> getRatingDetailsArrayList() {
        return ratingDetailsArrayList;
    }

    public String getFeedbackDescription() {
        return feedbackDescription;
    }

    public String getFeedbackImageUrl() {
        return feedbackImageUrl;
    }

    public String getFeedbackPlaceholder() {
        return feedbackPlaceholder;
    }

    public String getFeedbackSubmittedText() {
        return feedbackSubmittedText;
    }
}
