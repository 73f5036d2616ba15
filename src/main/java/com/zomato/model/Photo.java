/*
 * Models a photo with its uploader, restaurant, like and comment counts and expertise flags, as
 * Gson reads them from the keys named on each field. Many getters and setters are aliases that
 * read or write one shared field, so a value set under one name is seen under all of them. Two
 * transient flags hold screen state that neither Gson nor Java serialization keeps. The nested
 * wrappers read two list shapes: entries wrapped under "photo", and bare photo objects.
 */
package com.zomato.model;

import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.UserData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A photo of a restaurant, as the API sends it ("photo" objects); also built by the feed parser.
 */
public class Photo implements Serializable {

    @Expose
    @SerializedName("id")
    String id;

    @Expose
    @SerializedName("url")
    String url;

    @Expose
    @SerializedName("thumb_url")
    String thumbUrl;

    @Expose
    @SerializedName("caption")
    String caption;

    @Expose
    @SerializedName("tags")
    String tags;

    /**
     * getLikeCount and getLikesCount read this field, and setLikeCount and setLikesCount both
     * write it.
     */
    @Expose
    @SerializedName("likes_count")
    int likeCount;

    /**
     * Read by getCommentCount and getCommentsCount; setCommentsCount is its one setter.
     */
    @Expose
    @SerializedName("comments_count")
    int commentCount;

    /**
     * setLiked changes only this flag; likeCount is not adjusted, so a caller toggling a like must
     * update the count itself, e.g. 4 likes become 5.
     */
    @Expose
    @SerializedName("is_liked")
    boolean liked;

    @Expose
    @SerializedName("like_comment_text")
    String likeCommentText;

    /**
     * Starts empty, so getRecentComments is not null when the key is absent.
     */
    @Expose
    @SerializedName("recent_comments")
    ArrayList<ReviewComment> recentComments = new ArrayList<>();

    @Expose
    @SerializedName("user")
    UserData user;

    @Expose
    @SerializedName("restaurant")
    Restaurant2 restaurant;

    @Expose
    @SerializedName("timestamp")
    long timestamp;

    /**
     * Sent separately from timestamp; nothing here derives one from the other.
     */
    @Expose
    @SerializedName("friendly_time")
    String friendlyTime;

    /**
     * Width and height stay 0 when the server omits them.
     */
    @Expose
    @SerializedName("width")
    int width;

    @Expose
    @SerializedName("height")
    int height;

    @Expose
    @SerializedName("is_zomato_photo")
    boolean zomatoPhoto;

    @Expose
    @SerializedName("expertise_subzone_id")
    int expertiseSubzoneId;

    @Expose
    @SerializedName("expertise_subzone_name")
    String expertiseSubzoneName;

    /**
     * Read by both hasExpertiseUpdate and hasNewExpertise.
     */
    @Expose
    @SerializedName("has_expertise_update")
    boolean expertiseUpdate;

    /**
     * Transient, so Gson and Java serialization skip it and a parsed or restored photo starts with
     * false; setLikeInProgress, setLikeRunning, setActionRunning and setRunning all write it.
     */
    transient boolean likeInProgress;

    /**
     * Transient like likeInProgress: false after parsing or deserialization.
     */
    transient boolean pending;

    public String getId() {
        return id;
    }

    public String getPhotoId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getThumbnail() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getLikesCount() {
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

    public int getCommentsCount() {
        return commentCount;
    }

    public void setCommentsCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public String getLikeCommentText() {
        return likeCommentText;
    }

    public ArrayList<ReviewComment> getRecentComments() {
        return recentComments;
    }

    public UserData getUser() {
        return user;
    }

    public void setUser(UserData user) {
        this.user = user;
    }

    public Restaurant2 getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(Restaurant2 restaurant) {
        this.restaurant = restaurant;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getFriendlyTime() {
        return friendlyTime;
    }

    public void setFriendlyTime(String friendlyTime) {
        this.friendlyTime = friendlyTime;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isZomatoPhoto() {
        return zomatoPhoto;
    }

    public void setZomatoPhoto(boolean zomatoPhoto) {
        this.zomatoPhoto = zomatoPhoto;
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

    public boolean isLikeRunning() {
        return likeInProgress;
    }

    public void setLikeInProgress(boolean likeInProgress) {
        this.likeInProgress = likeInProgress;
    }

    public void setLikeRunning(boolean likeInProgress) {
        this.likeInProgress = likeInProgress;
    }

    public void setActionRunning(boolean likeInProgress) {
        this.likeInProgress = likeInProgress;
    }

    public void setRunning(boolean likeInProgress) {
        this.likeInProgress = likeInProgress;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * Reads {"photos":[{"photo":{...}}]}; its list starts empty.
     */
    public static class PhotoWrapper implements Serializable {

        @Expose
        @SerializedName("photos")
        ArrayList<PhotoHolder> photos = new ArrayList<>();

        /**
         * Copies each holder's photo into a new list, in order; a null "photos" gives an empty
         * list, and a holder without "photo" adds null.
         */
        public ArrayList<Photo> toPhotos() {
            ArrayList<Photo> list = new ArrayList<>();
            if (photos != null) {
                for (PhotoHolder holder : photos) {
                    list.add(holder.photo);
                }
            }
            return list;
        }
    }

    public static class PhotoHolder implements Serializable {

        @Expose
        @SerializedName("photo")
        Photo photo;
    }

    /**
     * Reads {"photos":[{...}]}, with no holder layer.
     */
    public static class PhotoListWrapper implements Serializable {

        @Expose
        @SerializedName("photos")
        ArrayList<Photo> photos = new ArrayList<>();

        public ArrayList<Photo> toPhotoList() {
            // Returns the wrapper's own list, not a copy, so changes to the result change the
            // wrapper.
            return photos;
        }
    }

    /**
     * Declared after the nested classes but still a field of Photo itself; only a getter reads it.
     */
    @Expose
    @SerializedName("shares_count")
    int sharesCount;

    public int getSharesCount() {
        return sharesCount;
    }

    /** The photo's number among the uploader's photos of its restaurant (1 for the first), 0 when not sent. */
    @Expose
    @SerializedName("index")
    int index;

    public int getIndex() {
        return index;
    }
}
