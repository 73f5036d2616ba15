/*
 * Holds one quick-search result as Gson reads it from the keys on each field; there are getters
 * only, and type is kept as the server's string without any check of its value.
 */
package com.zomato.resources;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One result of a quick search (a restaurant, place or dish) with its picture.
 */
public class SearchResultItem implements Serializable {

    @Expose
    @SerializedName("id")
    int id;

    @Expose
    @SerializedName("type")
    String type;

    @Expose
    @SerializedName("title")
    String title;

    @Expose
    @SerializedName("subtitle")
    String subtitle;

    @Expose
    @SerializedName("image_url")
    String imageUrl;

    /**
     * Kept as a string; nothing here parses or opens it.
     */
    @Expose
    @SerializedName("deeplink")
    String deeplink;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDeeplink() {
        return deeplink;
    }
}
