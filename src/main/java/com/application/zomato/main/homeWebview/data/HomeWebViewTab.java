package com.application.zomato.main.homeWebview.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One tab of the home screen (get_parent_categories.json): a page shown in a web view.
 */
public class HomeWebViewTab implements Serializable {

    @Expose
    @SerializedName("id")
    int id;

    @Expose
    @SerializedName("title")
    String title;

    @Expose
    @SerializedName("url")
    String url;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
