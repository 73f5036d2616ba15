/*
 * Models a review with its text, rating, author, restaurant, comments, likers and photos as Gson
 * reads them from the keys on each field, plus fields that only local code sets. Several accessors
 * are aliases over one field: the like count has three setters and two getters, the comment list
 * two getters, the post URL three getters. Transient flags track a like in flight and selection on
 * screen; the draft fields images and reviewComment carry no @Expose. ReviewItem and ReviewEntry
 * both unwrap {"review": {...}} and differ only in accessor name.
 */
package com.zomato.model;

import com.application.zomato.model.ReviewPhoto;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.UserData;
import com.application.zomato.model.UserProfile;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A review as the API sends it ("review" objects); also built by the feed parser and for uploads.
 */
public class Review2 implements Serializable {

    @Expose
    @SerializedName("id")
    int id;

    @Expose
    @SerializedName("review_text")
    String reviewText;

    @Expose
    @SerializedName("review_type")
    String reviewType;

    /**
     * Stored as sent; ratingColor and ratingText come as separate keys and are not derived from it
     * here, so setRating leaves them unchanged.
     */
    @Expose
    @SerializedName("rating")
    double rating;

    @Expose
    @SerializedName("rating_color")
    String ratingColor;

    @Expose
    @SerializedName("rating_text")
    String ratingText;

    /**
     * Filled from the "likes" key; getLikeCount and getLikes read it, and setLikeCount,
     * setLikesCount and setLikes all write it.
     */
    @Expose
    @SerializedName("likes")
    int likeCount;

    @Expose
    @SerializedName("comments_count")
    int commentCount;

    @Expose
    @SerializedName("is_liked")
    boolean liked;

    @Expose
    @SerializedName("like_comment_text")
    String likeCommentText;

    /**
     * getComments and getRecentComments return this same list; setComments replaces the reference,
     * so a list fetched earlier no longer reflects the review.
     */
    @Expose
    @SerializedName("comments")
    ArrayList<ReviewComment> comments = new ArrayList<>();

    /**
     * Users from "likers"; despite the accessor name, getLikes returns likeCount, not this list.
     */
    @Expose
    @SerializedName("likers")
    ArrayList<UserData> likes = new ArrayList<>();

    @Expose
    @SerializedName("photos")
    ArrayList<Photo> photos = new ArrayList<>();

    /**
     * Sent apart from photos, and setPhotos does not touch it, so after replacing the photos the
     * count must be set through setPhotosCount, e.g. setting 3 photos means setPhotosCount(3).
     */
    @Expose
    @SerializedName("photos_count")
    int photoCount;

    @Expose
    @SerializedName("user")
    UserData user;

    @Expose
    @SerializedName("user_profile")
    UserProfile userProfile;

    @Expose
    @SerializedName("restaurant")
    Restaurant2 restaurant;

    /**
     * The three time strings and timestamp come as separate keys; none is computed from another
     * here.
     */
    @Expose
    @SerializedName("review_time")
    String reviewTime;

    @Expose
    @SerializedName("review_time_friendly")
    String reviewTimeFriendly;

    @Expose
    @SerializedName("last_updated_time_friendly")
    String lastUpdatedTimeFriendly;

    @Expose
    @SerializedName("timestamp")
    long timestamp;

    @Expose
    @SerializedName("full_post_url")
    String fullPostUrl;

    @Expose
    @SerializedName("expertise_subzone_id")
    int expertiseSubzoneId;

    /**
     * The subzone id, name and update flag come from separate keys; hasExpertiseUpdate and
     * hasNewExpertise both read the flag.
     */
    @Expose
    @SerializedName("expertise_subzone_name")
    String expertiseSubzoneName;

    @Expose
    @SerializedName("has_expertise_update")
    boolean expertiseUpdate;

    /**
     * Transient: Gson and Java serialization skip it, so a parsed or restored review starts with
     * false; setLikeInProgress, setLikeRunning, setLikePending, setActionRunning and setRunning
     * all write it.
     */
    transient boolean likeInProgress;

    /**
     * Transient selection state, false after parsing or restoring.
     */
    transient boolean selected;

    public int getId() {
        return id;
    }

    public int getReviewId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReviewText() {
        return reviewText;
    }

    public void setReviewText(String reviewText) {
        this.reviewText = reviewText;
    }

    public String getReviewType() {
        return reviewType;
    }

    public String getType() {
        return reviewType;
    }

    public double getRating() {
        return rating;
    }

    public String getRatingColor() {
        return ratingColor;
    }

    public void setRatingColor(String ratingColor) {
        this.ratingColor = ratingColor;
    }

    public String getRatingText() {
        return ratingText;
    }

    public void setRatingText(String ratingText) {
        this.ratingText = ratingText;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setLikesCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentsCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * setLiked and setLikedByUser set only the flag; the like count and the likers list are left
     * as they were.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setLikedByUser(boolean liked) {
        this.liked = liked;
    }

    public String getLikeCommentText() {
        return likeCommentText;
    }

    public ArrayList<ReviewComment> getComments() {
        return comments;
    }

    public ArrayList<ReviewComment> getRecentComments() {
        return comments;
    }

    public void setComments(ArrayList<ReviewComment> comments) {
        this.comments = comments;
    }

    /** Its "likes", the count: the review list copies it from a like's answer (ReviewPageAdapter.updateReview). */
    public int getLikes() {
        return likeCount;
    }

    public void setLikes(int likes) {
        this.likeCount = likes;
    }

    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<Photo> photos) {
        this.photos = photos;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotosCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public UserData getUser() {
        return user;
    }

    public void setUser(UserData user) {
        this.user = user;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public Restaurant2 getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(Restaurant2 restaurant) {
        this.restaurant = restaurant;
    }

    public String getReviewTime() {
        return reviewTime;
    }

    public void setReviewTime(String reviewTime) {
        this.reviewTime = reviewTime;
    }

    public String getReviewTimeFriendly() {
        return reviewTimeFriendly;
    }

    public void setReviewTimeFriendly(String reviewTimeFriendly) {
        this.reviewTimeFriendly = reviewTimeFriendly;
    }

    public String getLastUpdatedTimeFriendly() {
        return lastUpdatedTimeFriendly;
    }

    public void setLastUpdatedTimeFriendly(String lastUpdatedTimeFriendly) {
        this.lastUpdatedTimeFriendly = lastUpdatedTimeFriendly;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getFullPostUrl() {
        return fullPostUrl;
    }

    public String getFullPostLink() {
        return fullPostUrl;
    }

    public String getBlogPostUrl() {
        return fullPostUrl;
    }

    public int getExpertiseSubzoneId() {
        return expertiseSubzoneId;
    }

    public String getExpertiseSubzoneName() {
        return expertiseSubzoneName;
    }

    public boolean hasExpertiseUpdate() {
        return expertiseUpdate;
    }

    public boolean hasNewExpertise() {
        return expertiseUpdate;
    }

    public boolean isLikeInProgress() {
        return likeInProgress;
    }

    public void setLikeInProgress(boolean likeInProgress) {
        this.likeInProgress = likeInProgress;
    }

    public void setLikeRunning(boolean likeInProgress) {
        this.likeInProgress = likeInProgress;
    }

    public void setLikePending(boolean likeInProgress) {
        this.likeInProgress = likeInProgress;
    }

    public void setActionRunning(boolean likeInProgress) {
        this.likeInProgress = likeInProgress;
    }

    public void setRunning(boolean likeInProgress) {
        this.likeInProgress = likeInProgress;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public static class ReviewItem implements Serializable {

        @Expose
        @SerializedName("review")
        Review2 review;

        /**
         * Null when the wrapping object has no "review" key.
         */
        public Review2 toReview2() {
            return review;
        }
    }

    public static class ReviewEntry implements Serializable {

        @Expose
        @SerializedName("review")
        Review2 review;

        public Review2 getReview() {
            return review;
        }
    }

    /** The photos of a review kept as a draft, before they are uploaded. */
    ArrayList<ReviewPhoto> images;

    /** The comment the user left on the review while it was a draft. */
    String reviewComment;

    public void setImages(ArrayList<ReviewPhoto> images) {
        this.images = images;
    }

    public void setReviewComment(String reviewComment) {
        this.reviewComment = reviewComment;
    }

    /** The users tagged in the text ("{{id}}"): id to name. */
    @Expose
    @SerializedName("user_map")
    java.util.HashMap<Integer, String> userMap;

    /**
     * Null when "user_map" is absent, since the field has no starting value, unlike comments and
     * photos; e.g. text holding "{{42}}" pairs with getUserMap().get(42) for the name.
     */
    public java.util.HashMap<Integer, String> getUserMap() {
        return userMap;
    }

    /** The id of the reviewed restaurant, 0 when the review carries none. */
    public int getRestaurantId() {
        // Guards a null restaurant, as for a review sent without a "restaurant" key; otherwise
        // asks Restaurant2 for its id.
        return restaurant == null ? 0 : restaurant.getId();
    }
}
