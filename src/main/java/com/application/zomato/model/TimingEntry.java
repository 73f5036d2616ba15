package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One line of opening or happy hours: an optional title ("Lunch") and its hours.
 */
public class TimingEntry implements Serializable {

    @Expose
    @SerializedName("title")
    String title;

    @Expose
    @SerializedName("timing")
    String timing;

    public String getTitle() {
        return title;
    }

    public String getTiming() {
        return timing;
    }
}
