/*
 * Holds one row of a titled list, read by Gson; ListResponse receives each row inside a
 * ListItemWrapper, and toListItem unwraps it.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One row of a generic titled list.
 */
public class ListItem implements Serializable {

    @Expose
    @SerializedName("id")
    int id;

    @Expose
    @SerializedName("title")
    String title;

    @Expose
    @SerializedName("subtitle")
    String subtitle;

    @Expose
    @SerializedName("image_url")
    String imageUrl;

    public int getId() {
        return id;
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

    /**
     * Matches the {"item": {...}} shape of each entry in a list response; the row sits one level
     * down under the item key.
     */
    public static class ListItemWrapper implements Serializable {

        @Expose
        @SerializedName("item")
        ListItem item;

        /**
         * Returns the inner row itself; a wrapper whose item key is missing gives null.
         */
        public ListItem toListItem() {
            return item;
        }
    }
}
