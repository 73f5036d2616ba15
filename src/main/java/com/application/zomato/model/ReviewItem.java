/*
 * Wraps the one Review2 that Gson reads from a list entry's "review" key; getReview returns it, or
 * null when that key is missing.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.model.Review2;
import java.io.Serializable;

/**
 * One row of a user's review list.
 */
public class ReviewItem implements Serializable {

    @Expose
    @SerializedName("review")
    Review2 review;

    public Review2 getReview() {
        return review;
    }
}
