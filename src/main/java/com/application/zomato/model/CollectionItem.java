/*
 * Describes one restaurant collection as sent in JSON, and its setters also let code build or edit
 * one. Some accessors share a field: getName and getTitle both read the "title" value, and
 * getRestaurantCount and getResCount both read "res_count". setTitle and setName both write the
 * name, and setThumbnail writes the image URL.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A user's collection of restaurants.
 */
public class CollectionItem implements Serializable {

    /**
     * Being a boxed Integer, the id is null for an item built in code or a JSON answer without
     * "id", and unboxing a null id into an int throws.
     */
    @Expose
    @SerializedName("id")
    Integer id;

    /**
     * The JSON key "title" fills a field called name.
     */
    @Expose
    @SerializedName("title")
    String name;

    @Expose
    @SerializedName("description")
    String description;

    @Expose
    @SerializedName("image_url")
    String imageUrl;

    @Expose
    @SerializedName("res_count")
    int restaurantCount;

    @Expose
    @SerializedName("bookmark_count")
    int bookmarkCount;

    @Expose
    @SerializedName("is_bookmarked")
    boolean bookmarked;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public void setThumbnail(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCount(int restaurantCount) {
        this.restaurantCount = restaurantCount;
    }

    public int getRestaurantCount() {
        return restaurantCount;
    }

    public int getResCount() {
        return restaurantCount;
    }

    public int getBookmarkCount() {
        return bookmarkCount;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    /**
     * Sets only the bookmarked state. bookmarkCount is left unchanged, so a caller that toggles
     * this must update any count it shows itself.
     */
    public void setFlag(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }
}
