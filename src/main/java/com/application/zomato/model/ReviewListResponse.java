/*
 * Gson reads one page of wrapped review entries plus a count; toReviewList unwraps each entry into
 * the Review2 list that callers use.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.model.Review2;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of reviews ({"reviews": [{"review": {...}}], "reviews_count": n}).
 */
public class ReviewListResponse implements Serializable {

    /**
     * Comes apart from the entries and is never checked against how many of them this page holds.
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

    /**
     * Builds a new list on each call, calling toReview2 on every entry in order; a null reviews
     * list gives an empty result, not null.
     */
    public ArrayList<Review2> toReviewList() {
        ArrayList<Review2> list = new ArrayList<>();
        if (reviews != null) {
            for (Review2.ReviewItem item : reviews) {
                list.add(item.toReview2());
            }
        }
        return list;
    }
}
