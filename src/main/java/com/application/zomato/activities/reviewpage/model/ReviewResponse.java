/*
 * Gson model of a review page response. To the filters it inherits, it adds a total count, the
 * user rating, a rating histogram, review entries, hidden reviewers and a hidden-review message,
 * each read from the JSON key named on it.
 */
package com.application.zomato.activities.reviewpage.model;

import com.application.zomato.activities.model.AvailableFilters;
import com.application.zomato.model.UserList;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.model.Review2;
import com.zomato.data.user.Rate;

import java.util.List;

public class ReviewResponse extends AvailableFilters {
    /**
     * These initial values stay when the key is missing from the JSON; in that case the reviews
     * list and the hidden message stay null.
     */
    @SerializedName("total_count")
    @Expose
    private Integer totalCount = 0;

    @SerializedName("user_rating")
    @Expose
    private Rate userRating = new Rate();

    @SerializedName("rating_histogram")
    @Expose
    private ReviewSummary ratingHistogram = new ReviewSummary();

    @SerializedName("reviews")
    @Expose
    private List<Review2.ReviewEntry> reviews = null;

    @SerializedName("hidden_reviewers")
    @Expose
    private UserList hiddenReviewers = new UserList();

    @SerializedName("hidden_review_message")
    @Expose
    private String hiddenReviewMessage;


    public Integer getTotalCount() {
        return totalCount;
    }

    public Rate getUserRating() {
        return userRating;
    }

    public ReviewSummary getRatingHistogram() {
        return ratingHistogram;
    }

    public List<Review2.ReviewEntry> getReviews() {
        return reviews;
    }

    public UserList getHiddenReviewers() {
        return hiddenReviewers;
    }

    public String getHiddenReviewMessage() {
        return hiddenReviewMessage;
    }

    /**
     * The only setter; it lets the reviews list be replaced after parsing.
     */
    public void setReviews(List<Review2.ReviewEntry> reviews) {
        this.reviews = reviews;
    }
}
