package com.zomato.resources.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A button of a push notification: its title, icon name and the link it opens.
 */
public class NotificationAction implements Serializable {

    @Expose
    @SerializedName("title")
    String title;

    @Expose
    @SerializedName("icon")
    String icon;

    @Expose
    @SerializedName("deeplink")
    String deepLink;

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getDeepLink() {
        return deepLink;
    }
}
