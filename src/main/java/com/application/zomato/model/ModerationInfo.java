package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The moderation alert of a restaurant page: whether it shows and the page it links to.
 */
public class ModerationInfo implements Serializable {

    @Expose
    @SerializedName("show")
    boolean shown;

    @Expose
    @SerializedName("url")
    String url;

    public boolean isShown() {
        return shown;
    }

    public String getUrl() {
        return url;
    }
}
