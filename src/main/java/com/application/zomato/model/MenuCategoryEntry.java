/*
 * Holds one dish of a menu category: its name, its price as text and an optional image link.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One dish of a menu category.
 */
public class MenuCategoryEntry implements Serializable {

    @Expose
    @SerializedName("name")
    String name;

    /**
     * Text, not a number, so it is shown as sent and never added up here.
     */
    @Expose
    @SerializedName("price")
    String price;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    @Expose
    @SerializedName("image_url")
    String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
