/*
 * Holds a user's review, photo and follower counts as read by Gson from the JSON keys below; each
 * getter returns its field unchanged, or zero when the key was absent.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The user's activity counts.
 */
public class UserStats implements Serializable {

    @Expose
    @SerializedName("reviews_count")
    int reviews;

    @Expose
    @SerializedName("photos_count")
    int photos;

    @Expose
    @SerializedName("followers_count")
    int followers;

    public int getReviewsCount() {
        return reviews;
    }

    public int getPhotosCount() {
        return photos;
    }

    public int getFollowersCount() {
        return followers;
    }
}
