/*
 * Holds one rating option's feedback content as Gson reads it from JSON: the rating value, the
 * texts and image shown for it, the list of selectable reasons, and three integer flags. The flags
 * are kept as the integers the payload carries and become booleans only in the getters, which
 * treat exactly 1 as true.
 */
package com.zomato.android.book.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class RatingDetails implements Serializable {

    @SerializedName("rating")
    @Expose
    private int rating;

    @SerializedName("feedback_description")
    @Expose
    private String ratingFeedbackDescription;

    @SerializedName("feedback_image")
    @Expose
    private String ratingFeedbackImage;

    @SerializedName("feedback_question")
    @Expose
    private String ratingFeedbackQuestion;

    @SerializedName("feedback_notice")
    @Expose
    private String ratingFeedbackNotice;

    @SerializedName("feedback_placeholder_text")
    @Expose
    private String feedbackPlaceholder;

    /**
     * Read through isReasonMandatory. Like the other int flags, a missing key leaves 0, which
     * reads as false.
     */
    @SerializedName("is_reason_mandatory")
    @Expose
    private int reasonMandatory;

    /**
     * The getter returns this same list instance, so a caller that edits it edits this object; it
     * is null when the key is absent.
     */
    @SerializedName("feedback_reasons")
    @Expose
    private ArrayList<FeedbackReasons> feedbackReasons;

    @SerializedName("is_multiple_selection")
    @Expose
    private int multipleSelection;

    @SerializedName("show_reasons")
    @Expose
    private int showReasons;

    @SerializedName("feedback_submitted_message")
    @Expose
    private String feedbackSubmittedMessage;

    public int getRating() {
        return rating;
    }

    public String getRatingFeedbackImage() {
        return ratingFeedbackImage;
    }

    public String getRatingFeedbackDescription() {
        return ratingFeedbackDescription;
    }

    public String getRatingFeedbackQuestion() {
        return ratingFeedbackQuestion;
    }

    public String getRatingFeedbackNotice() {
        return ratingFeedbackNotice;
    }

    public ArrayList<FeedbackReasons> getFeedbackReasons() {
        return feedbackReasons;
    }

    /**
     * Only the value 1 counts as true, so 0, 2 or -1 all give false.
     */
    public boolean getMultipleSelection() {
        return this.multipleSelection == 1;
    }

    public boolean isReasonMandatory() {
        return this.reasonMandatory == 1;
    }

    public boolean getShowReasons() {
        return this.showReasons == 1;
    }

    public String getFeedbackPlaceholder() {
        return feedbackPlaceholder;
    }

    public String getFeedbackSubmittedMessage() {
        return feedbackSubmittedMessage;
    }
}
