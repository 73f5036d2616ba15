package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Pairs an image URL with its caption. Both are null when their keys are absent from the JSON.
 */
public class ImageText implements Serializable {
    @Expose
    @SerializedName("image_url")
    String imageUrl;

    @Expose
    @SerializedName("text")
    String text;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getText() {
        return text;
    }
}
