/*
 * Holds the prompt shown once a user is seated: a description, an emoji string and a list of
 * FeedbackButton entries, filled by Gson or set through the constructors and setters.
 */
package com.zomato.android.book.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SeatedPrompt implements Serializable {

    @SerializedName("feedback_description")
    @Expose
    private String feedbackDescription;
    @SerializedName("feedback_emoji")
    @Expose
    private String feedbackEmoji;
    /**
     * Null until it is set or read from a feedback_buttons key. The getter returns this same list,
     * not a copy.
     */
    @SerializedName("feedback_buttons")
    @Expose
    private List<FeedbackButton> feedbackButtons = null;

    /**
     * Leaves all three fields null, and keys missing from the payload leave them that way.
     */
    public SeatedPrompt() {
    }

    /**
     * Stores the arguments as given, with no null checks.
     */
    public SeatedPrompt(String feedbackDescription, String feedbackEmoji, List<FeedbackButton> feedbackButtons) {
        this.feedbackDescription = feedbackDescription;
        this.feedbackEmoji = feedbackEmoji;
        this.feedbackButtons = feedbackButtons;
    }

    public String getFeedbackDescription() {
        return feedbackDescription;
    }

    public void setFeedbackDescription(String feedbackDescription) {
        this.feedbackDescription = feedbackDescription;
    }

    public String getFeedbackEmoji() {
        return feedbackEmoji;
    }

    public void setFeedbackEmoji(String feedbackEmoji) {
        this.feedbackEmoji = feedbackEmoji;
    }

    public List<FeedbackButton> getFeedbackButtons() {
        return feedbackButtons;
    }

    public void setFeedbackButtons(List<FeedbackButton> feedbackButtons) {
        this.feedbackButtons = feedbackButtons;
    }
}
