package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One part of a content summary: its title and count.
 */
public class ContentSection implements Serializable {

    @Expose
    @SerializedName("title")
    String title;

    @Expose
    @SerializedName("count")
    int count;

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }
}
