/*
 * Describes a user that others can follow, as Gson reads it from JSON. Every serialized field has
 * a default (0, an empty string or false), so a user built in code or parsed from JSON with
 * missing keys still reads sensibly. followedByBrowser holds the server's answer, while
 * followStatus is kept only in memory.
 */
package com.zomato.data.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user that others can follow: who they are, their counts, and whether the browsing user
 * follows them.
 */
public class FollowableUser implements Serializable {

    @Expose @SerializedName("id") int id = 0;
    @Expose @SerializedName("name") String name = "";
    @Expose @SerializedName("thumb_image") String thumbImage = "";
    @Expose @SerializedName("is_verified_user") boolean verifiedUser = false;
    @Expose @SerializedName("followers_count") int followersCount = 0;
    @Expose @SerializedName("reviews_count") int reviewsCount = 0;
    @Expose @SerializedName("blogs_count") int blogsCount = 0;
    @Expose @SerializedName("followed_by_browser") boolean followedByBrowser = false;
    /**
     * Marked transient, so neither Gson nor Java serialization writes it, and a restored copy
     * starts with false.
     */
    transient boolean followStatus = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The getters for the name and thumbnail use underscore names, unlike the setters setName and
     * setThumbImage.
     */
    public String get_name() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String get_thumb_image() {
        return thumbImage;
    }

    public boolean isVerifiedUser() {
        return verifiedUser;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public int getReviewsCount() {
        return reviewsCount;
    }

    public int getBlogsCount() {
        return blogsCount;
    }

    /**
     * The server's view of the follow relation; code can change it with setFollowedByBrowser once
     * a follow or unfollow completes.
     */
    public boolean getFollowedByBrowser() {
        return followedByBrowser;
    }

    /** Whether a follow or unfollow of this user is on its way to the server. */
    public boolean getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(boolean followStatus) {
        this.followStatus = followStatus;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public void setVerifiedUser(boolean verifiedUser) {
        this.verifiedUser = verifiedUser;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public void setReviewsCount(int reviewsCount) {
        this.reviewsCount = reviewsCount;
    }

    public void setFollowedByBrowser(boolean followedByBrowser) {
        this.followedByBrowser = followedByBrowser;
    }
}
