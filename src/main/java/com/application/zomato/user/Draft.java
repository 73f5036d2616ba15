package com.application.zomato.user;

import com.application.zomato.model.ReviewPhoto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A review kept on the device before it is posted: one per restaurant, so a draft's id is its
 * restaurant's id. The text is also its summary in My drafts; the time is kept in seconds.
 */
public class Draft implements Serializable {

    private long restaurantId;
    private String restaurantName;
    private int cityId;
    private int reviewId;
    private String uuid;
    private String text;
    private float rating;
    private String ratingText;
    private double ratingValue;
    private String ratingColor;
    private long timestamp;
    private String displayTime;
    private String reviewComment;
    private ArrayList<ReviewPhoto> photos;
    private HashMap<Integer, String> userMap;
    private HashMap<Integer, String> taggedReviewMap;
    private HashMap<Integer, String> taggedUserMap;
    private ArrayList tags;

    public long getId() {
        return restaurantId;
    }

    public long getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(long restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getReviewId() {
        return reviewId;
    }

    public void setReviewId(int reviewId) {
        this.reviewId = reviewId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setReviewText(String text) {
        this.text = text;
    }

    public String getSummary() {
        return text == null ? "" : text;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getRatingText() {
        return ratingText;
    }

    public void setRatingText(String ratingText) {
        this.ratingText = ratingText;
    }

    public void setRatingValue(double ratingValue) {
        this.ratingValue = ratingValue;
    }

    public void setRatingColor(String ratingColor) {
        this.ratingColor = ratingColor;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTimeMillis(long timeMillis) {
        this.timestamp = timeMillis / 1000L;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public String getReviewComment() {
        return reviewComment;
    }

    public void setReviewComment(String reviewComment) {
        this.reviewComment = reviewComment;
    }

    public ArrayList<ReviewPhoto> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<ReviewPhoto> photos) {
        this.photos = photos;
    }

    public HashMap<Integer, String> getUserMap() {
        return userMap;
    }

    public void setUserMap(HashMap<Integer, String> userMap) {
        this.userMap = userMap;
    }

    public void setTaggedReviewMap(HashMap<Integer, String> taggedReviewMap) {
        this.taggedReviewMap = taggedReviewMap;
    }

    public void setTaggedUserMap(HashMap<Integer, String> taggedUserMap) {
        this.taggedUserMap = taggedUserMap;
    }

    public ArrayList getTags() {
        return tags;
    }

    public void setTags(ArrayList tags) {
        this.tags = tags;
    }

    public ArrayList getImages() {
        return tags;
    }
}
