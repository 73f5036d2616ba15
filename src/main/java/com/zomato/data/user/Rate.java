package com.zomato.data.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A rating as the server sends it: the aggregate value with its colour, an optional text rating
 * (shown instead of the number, in its own colour), a status label with its explanation, the
 * description and votes; for a user's own rating also its type and time.
 */
public class Rate implements Serializable {

    @Expose @SerializedName("aggregate_rating") public String ratingValue = "0";
    @Expose @SerializedName("rating_color") String ratingColor = "";
    @Expose @SerializedName("rating_text") String ratingText = "";
    @Expose @SerializedName("text_rating_color") String textRatingColor = "";
    @Expose @SerializedName("rating_status") String ratingStatus = "";
    @Expose @SerializedName("rating_status_text") String ratingStatusText = "";
    @Expose @SerializedName("description") String description = "";
    @Expose @SerializedName("votes") int votes = 0;
    @Expose @SerializedName("rating_type") int ratingType = 0;
    @Expose @SerializedName("timestamp") long timestamp = 0;

    public String getAggregateRating() {
        return ratingValue;
    }

    public String getValue() {
        return ratingValue;
    }

    public String getRatingColor() {
        return ratingColor;
    }

    public String getRatingText() {
        return ratingText;
    }

    public String getTextRatingColor() {
        return textRatingColor;
    }

    public String getRatingStatus() {
        return ratingStatus;
    }

    public String getLabel() {
        return ratingStatus;
    }

    public String getRatingStatusText() {
        return ratingStatusText;
    }

    public String getText() {
        return ratingStatusText;
    }

    public String getDescription() {
        return description;
    }

    public int getVotes() {
        return votes;
    }

    public int getRatingType() {
        return ratingType;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
