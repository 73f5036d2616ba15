/*
 * Holds a popup's id, title, message, button label, deeplink and image URL, read by Gson.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ZPopup implements Serializable {
    /**
     * Every field defaults to "", so each getter is non-null when its key is absent. msg is read
     * from "message" and imgUrl from "image_url".
     */
    @Expose
    @SerializedName("id")
    String id = "";

    @Expose
    @SerializedName("title")
    String title = "";

    @Expose
    @SerializedName("message")
    String msg = "";

    @Expose
    @SerializedName("button_label")
    String buttonLabel = "";

    @Expose
    @SerializedName("deeplink")
    String deeplink = "";

    @Expose
    @SerializedName("image_url")
    String imgUrl = "";

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public String getButtonLabel() {
        return buttonLabel;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
