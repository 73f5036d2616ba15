/*
 * Holds what the first rating question shows: a description, an emoji, an image URL and the
 * FeedbackButton list whose actions decide what a tap does.
 */
package com.zomato.android.book.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model for the visited/not-visited question that comes before the rating.
 */
public class PreRatingPopDetails implements Serializable {

    @SerializedName("feedback_description")
    @Expose
    private String feedbackDescription;

    @SerializedName("feedback_emoji")
    @Expose
    private String feedbackEmoji;

    @SerializedName("feedback_image")
    @Expose
    private String feedbackImageUrl;

    /**
     * Gson leaves this null when "feedback_buttons" is missing, because the field has no
     * initializer, so callers of getFeedbackButtons may get null.
     */
    @SerializedName("feedback_buttons")
    @Expose
    private ArrayList<FeedbackButton> feedbackButtons;

    public String getFeedbackDescription() {
        return feedbackDescription;
    }

    public String getFeedbackEmoji() {
        return feedbackEmoji;
    }

    public String getFeedbackImageUrl() {
        return feedbackImageUrl;
    }

    public ArrayList<FeedbackButton> getFeedbackButtons() {
        return feedbackButtons;
    }
}
