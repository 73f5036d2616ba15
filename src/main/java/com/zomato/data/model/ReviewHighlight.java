package com.zomato.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One highlight of a restaurant's reviews: what it rates ("Food"), the rating and its colour, a
 * line describing it, and the section it is drawn in ("full_width" or a small tile).
 */
public class ReviewHighlight implements Serializable {

    @Expose
    @SerializedName("type_text")
    String typeText;

    @Expose
    @SerializedName("rating")
    float rating;

    @Expose
    @SerializedName("rating_color")
    String ratingColor;

    @Expose
    @SerializedName("description")
    String highlightDescription;

    @Expose
    @SerializedName("section")
    String section;

    public String getTypeText() {
        return typeText;
    }

    public float getRating() {
        return rating;
    }

    public String getRatingColor() {
        return ratingColor;
    }

    public String getHighlightDescription() {
        return highlightDescription;
    }

    public String getSection() {
        return section;
    }
}
