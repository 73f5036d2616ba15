/*
 * Carries a featured partner's title, text, logo URL and deeplink as parsed from JSON. It only
 * exposes these values, and callers load the image and handle the link.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The partner featured in a restaurant's menu section: its title, text, logo and link.
 */
public class FeaturedPartner implements Serializable {

    @Expose
    @SerializedName("title")
    String title;

    @Expose
    @SerializedName("text")
    String text;

    @Expose
    @SerializedName("image_url")
    String imageUrl;

    /**
     * Kept as a raw string; nothing here checks its format or whether it is null.
     */
    @Expose
    @SerializedName("deeplink")
    String deeplink;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDeeplink() {
        return deeplink;
    }
}
