/*
 * Holds one menu page, an image with a smaller thumbnail, as Gson reads it.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A page of a restaurant's menu (an image).
 */
public class MenuItem2 implements Serializable {

    @Expose
    @SerializedName("url")
    String url;

    @Expose
    @SerializedName("thumb_url")
    String thumbUrl;

    public String getUrl() {
        return url;
    }

    /**
     * Returns the same url field as getUrl; both names give the full-size page.
     */
    public String getImageUrl() {
        return url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
