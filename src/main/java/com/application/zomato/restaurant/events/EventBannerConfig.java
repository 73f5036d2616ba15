/*
 * Holds banner settings read from JSON through Gson, each field mapped to the snake_case key in
 * its annotation. Every field starts at false or an empty string, so a key missing from the
 * payload keeps that default. Only show has a getter.
 */
package com.application.zomato.restaurant.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EventBannerConfig implements Serializable {

    @Expose
    @SerializedName("show")
    private boolean show=false;

    @Expose
    @SerializedName("navigation")
    private boolean navigation=false;

    @Expose
    @SerializedName("navigation_url")
    private String navigationUrl="";

    @Expose
    @SerializedName("title_text_color")
    private String titleTextColor="";

    @Expose
    @SerializedName("background_color")
    private String backgroundColor="";

    @Expose
    @SerializedName("tag_text_color")
    private String tagTextColor="";

    @Expose
    @SerializedName("tag_background_color")
    private String tagBackgroundColor="";

    @Expose
    @SerializedName("tag_text")
    private String tagText="";

    @Expose
    @SerializedName("title_text")
    private String titleText="";

    @Expose
    @SerializedName("image_url")
    private String imageUrl="";

    public boolean getShow() {
        return this.show;
    }
}
