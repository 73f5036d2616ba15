/*
 * Serializable holder for a review draft, with several accessors that alias one field. getText,
 * getSummary and getReviewText all read text; getPhotos and getImages return the same list.
 * getTaggedReviewMap and getTags return the same map, which setTags, setTaggedReviewMap and
 * setUserMap all replace. isEmpty tells whether the draft has any text, photos or rating.
 */
package com.application.zomato.user;

import com.application.zomato.model.ReviewPhoto;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A review the user started and kept on the device: its restaurant, rating, text, photos and tags.
 * There is one per restaurant, so a draft's id is its restaurant's id.
 */
public class Draft implements Serializable {

    long restaurantId;

    String restaurantName;

    int cityId;

    int reviewId;

    float rating;

    double ratingValue;

    String ratingText;

    String ratingColor;

    String text;

    String reviewComment;

    /**
     * Starts as an empty list, so a new draft's getPhotos is not null; setPhotos can still store
     * null, which isEmpty allows for.
     */
    ArrayList<ReviewPhoto> photos = new ArrayList<>();

    HashMap<Integer,String> taggedReviewMap = new HashMap<>();

    Map<Integer,String> userMap;

    /**
     * Separate from taggedReviewMap: setUserMap fills the tags, not this map.
     */
    HashMap<Integer,String> taggedUserMap = new HashMap<>();

    String uuid;

    /**
     * Seconds, as setTimeMillis stores it; setTimestamp stores its argument unchanged.
     */
    long timestamp;

    String displayTime;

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

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public double getRatingValue() {
        return ratingValue;
    }

    public void setRatingValue(double ratingValue) {
        this.ratingValue = ratingValue;
    }

    public String getRatingText() {
        return ratingText;
    }

    public void setRatingText(String ratingText) {
        this.ratingText = ratingText;
    }

    public String getRatingColor() {
        return ratingColor;
    }

    public void setRatingColor(String ratingColor) {
        this.ratingColor = ratingColor;
    }

    public String getText() {
        return text;
    }

    public String getSummary() {
        return text;
    }

    public String getReviewText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setReviewText(String text) {
        this.text = text;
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

    public ArrayList<ReviewPhoto> getImages() {
        // The same list object as getPhotos, so a change made through either one shows in both.
        return photos;
    }

    public void setPhotos(ArrayList<ReviewPhoto> photos) {
        this.photos = photos;
    }

    public void setImages(ArrayList<ReviewPhoto> photos) {
        this.photos = photos;
    }

    public HashMap<Integer,String> getTaggedReviewMap() {
        return taggedReviewMap;
    }

    public HashMap<Integer,String> getTags() {
        return taggedReviewMap;
    }

    public void setTaggedReviewMap(HashMap<Integer,String> taggedReviewMap) {
        this.taggedReviewMap = taggedReviewMap;
    }

    public Map<Integer,String> getUserMap() {
        return userMap;
    }

    public void setUserMap(Map<Integer,String> userMap) {
        this.userMap = userMap;
        // the review's tagged users are its tags, which the review screen reads back with getTags()
        if (userMap != null) {
            this.taggedReviewMap = new HashMap<>(userMap);
        }
    }

    public HashMap<Integer,String> getTaggedUserMap() {
        return taggedUserMap;
    }

    public void setTaggedUserMap(HashMap<Integer,String> taggedUserMap) {
        this.taggedUserMap = taggedUserMap;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRestaurantId(int restaurantId) {
        // The int overload widens into the same long field as setRestaurantId(long).
        this.restaurantId = restaurantId;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public void setTags(HashMap<Integer,String> tags) {
        this.taggedReviewMap = tags;
    }

    public void setTimeMillis(long millis) {
        // Integer division drops the milliseconds: 5999 ms is stored as 5.
        this.timestamp = millis / 1000;
    }

    public boolean isEmpty() {
        // Empty only when all three hold: no non-blank text, no photos and a rating of 0. A draft
        // with only a 3.5 rating, or with text of only spaces plus one photo, is not empty. The
        // review comment, tags and users are not checked.
        return (text == null || text.trim().isEmpty()) && (photos == null || photos.isEmpty()) && rating == 0;
    }
}
