/*
 * Holds a user's expertise story about a subzone, as Gson reads it from JSON. Setters let code
 * update the like, comment and follower counts and the liked and followed flags after parsing.
 * likeCount and liked are boxed types, so they stay null when nothing sets them; the other counts
 * default to 0 and the flags to false. ExpertiseWrapper unwraps a story that is sent under the
 * "expertise" key.
 */
package com.zomato.data.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.model.Photo;
import com.zomato.model.ReviewComment;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user's expertise in a subzone, as a feed story: its stats, likes, comments and photos.
 */
public class Expertise implements Serializable {

    @Expose
    @SerializedName("id")
    int id;

    @Expose
    @SerializedName("name")
    String name;

    @Expose
    @SerializedName("type")
    String type;

    @Expose
    @SerializedName("hash")
    String hash;

    @Expose
    @SerializedName("subzone_id")
    int subzoneId;

    @Expose
    @SerializedName("subzone_name")
    String subzoneName;

    @Expose
    @SerializedName("stats_string")
    String statsString;

    @Expose
    @SerializedName("share_url")
    String shareUrl;

    /**
     * Boxed, unlike commentCount and followerCount, so callers that unbox it or compare it as an
     * int must first check for null.
     */
    @Expose
    @SerializedName("likes_count")
    Integer likeCount;

    /**
     * Boxed as well, so isLiked can return null as well as true or false.
     */
    @Expose
    @SerializedName("is_liked")
    Boolean liked;

    @Expose
    @SerializedName("comments_count")
    int commentCount;

    @Expose
    @SerializedName("like_comment_text")
    String likeCommentText;

    /**
     * Starts as an empty list, so a story built in code returns a list rather than null from
     * getComments and getRecentComments.
     */
    @Expose
    @SerializedName("comments")
    ArrayList<ReviewComment> comments = new ArrayList<>();

    /**
     * Also starts empty; photoCount is a separate number and does not follow the size of this
     * list.
     */
    @Expose
    @SerializedName("photos")
    ArrayList<Photo> photos = new ArrayList<>();

    @Expose
    @SerializedName("photos_count")
    int photoCount;

    @Expose
    @SerializedName("subzone_reviews")
    int subzoneReviews;

    @Expose
    @SerializedName("followers_count")
    int followerCount;

    @Expose
    @SerializedName("is_following")
    boolean followed;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getHash() {
        return hash;
    }

    public int getSubzoneId() {
        return subzoneId;
    }

    public String getSubzoneName() {
        return subzoneName;
    }

    public String getStatsString() {
        return statsString;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    public Boolean isLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getLikeCommentText() {
        return likeCommentText;
    }

    public ArrayList<ReviewComment> getComments() {
        return comments;
    }

    /**
     * Returns the same list object as getComments, not a trimmed copy, so a change made through
     * either result shows up in both.
     */
    public ArrayList<ReviewComment> getRecentComments() {
        return comments;
    }

    public void setComments(ArrayList<ReviewComment> comments) {
        this.comments = comments;
    }

    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public int getSubzoneReviews() {
        return subzoneReviews;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    /**
     * Writes followed, just as setFollowed does; either name can be used.
     */
    public void setFollowing(boolean followed) {
        this.followed = followed;
    }

    public static class ExpertiseWrapper implements Serializable {

        @Expose
        @SerializedName("expertise")
        Expertise expertise;

        /**
         * Returns the wrapped story, which is null when the JSON had no "expertise" key, since
         * that field has no default.
         */
        public Expertise toExpertise() {
            return expertise;
        }
    }

    /**
     * Nothing recomputes commentCount from the comments list, so code that adds or removes
     * comments must set this count itself.
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
}
