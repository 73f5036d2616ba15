/*
 * Holds the review count for a filter and the matching list of Review2.ReviewItem entries from
 * JSON.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.model.Review2;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reviews of a restaurant under a filter.
 */
public class FilteredReviewsResponse implements Serializable {

    /**
     * Only the count has a getter here. It is read as sent and is not derived from the reviews
     * list.
     */
    @Expose
    @SerializedName("reviews_count")
    int count;

    @Expose
    @SerializedName("reviews")
    ArrayList<Review2.ReviewItem> reviews = new ArrayList<>();

    public int getCount() {
        return count;
    }
}
