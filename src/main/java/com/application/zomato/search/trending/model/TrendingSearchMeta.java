package com.application.zomato.search.trending.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * What a popular-searches response says about the whole list: its title and subtitle (sent with
 * the tracking events) and the header text shown above it.
 */
public class TrendingSearchMeta {

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("subtitle")
    @Expose
    private String subtitle;

    @SerializedName("header_text")
    @Expose
    private String headerText;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getHeaderText() {
        return headerText;
    }
}
