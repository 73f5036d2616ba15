/*
 * Groups three ContentSection values read from the "reviews", "photos" and "blogs" keys of one
 * JSON object. There are no setters, and a key missing from the JSON leaves its getter returning
 * null.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContentSummary implements Serializable {

    @Expose
    @SerializedName("reviews")
    ContentSection reviews;
    @Expose
    @SerializedName("photos")
    ContentSection photos;
    @Expose
    @SerializedName("blogs")
    ContentSection blogs;

    public ContentSection getReviews() {
        return reviews;
    }

    public ContentSection getPhotos() {
        return photos;
    }

    public ContentSection getBlogs() {
        return blogs;
    }
}
