/*
 * Carries one card offer as Gson maps it from JSON. The id, title, description, message and image
 * URL each come from the key named on the field, and the getters only read them back.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A bank's card offer at a restaurant.
 */
public class BankOffer implements Serializable {

    /**
     * When "id" is absent the int stays at 0, so a 0 cannot tell a missing id from a real one.
     */
    @Expose
    @SerializedName("id")
    int id;

    @Expose
    @SerializedName("title")
    String title;

    @Expose
    @SerializedName("description")
    String description;

    @Expose
    @SerializedName("message")
    String message;

    @Expose
    @SerializedName("image_url")
    String imageUrl;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getMessage() {
        return message;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
