/*
 * Holds a review's id, name, type, thumbnail, template text, verification flag, rating and review
 * id, mapped from JSON. Setters store raw values, while getName and getTemplateText convert markup
 * to plain text on each read, so a value set and then read back can differ. ReviewActivity and
 * ReviewObject wrap a Review under the "activity" and "object" keys.
 */
package com.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.util.StringUtils;

import java.io.Serializable;

public class Review implements Serializable {
    @Expose
    @SerializedName("id")
    String id = "";
    @Expose
    @SerializedName("name")
    String name = "";
    @Expose
    @SerializedName("type")
    String type = "";
    @Expose
    @SerializedName("thumb")
    String thumb = "";
    @Expose
    @SerializedName("template_text")
    String templateText = "";
    /**
     * Has no initializer, so if it is never set it stays 0 and isVerified returns false.
     */
    @Expose
    @SerializedName("is_verified")
    int verified;
    @Expose
    @SerializedName("rating")
    double rating = 0;
    @Expose
    @SerializedName("rating_color")
    String ratingColor = "";
    @Expose
    @SerializedName("review_id")
    int reviewId = 0;

    public String getRatingColor() {
        return ratingColor;
    }

    public void setRatingColor(String ratingColor) {
        this.ratingColor = ratingColor;
    }

    public int getReviewId() {
        return reviewId;
    }

    public void setReviewId(int reviewId) {
        this.reviewId = reviewId;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }


    public double getRating() {
        return rating;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Converts the stored name on each call; setName keeps the raw string, while getId, getType
     * and getThumb return their fields unchanged.
     */
    public String getName() {
        return StringUtils.htmlToPlainText(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTemplateText() {
        return StringUtils.htmlToPlainText(templateText);
    }

    public void setTemplateText(String templateText) {
        this.templateText = templateText;
    }

    /**
     * Only the value 1 counts as verified; any other number, such as 2, reads as false.
     */
    public boolean isVerified() {
        return verified == 1;
    }

    public static class ReviewActivity implements Serializable {
        @Expose
        @SerializedName("activity")
        Review activity;

        public Review getActivity() {
            return activity;
        }

        public void setActivity(Review activity) {
            this.activity = activity;
        }
    }

    /**
     * Has a getter but no setter, so the wrapped review is set only by deserialization.
     */
    public static class ReviewObject implements Serializable {
        @Expose
        @SerializedName("object")
        Review object;

        public Review getObject() {
            return object;
        }
    }


}
