/*
 * Holds one Ramadan offer of a restaurant: a title, its timing lines, a cost and a description, as
 * Gson reads them for the restaurant page.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A Ramadan (iftar/sehri) offer of a restaurant: title, timings, cost and description.
 */
public class RamadanTiming implements Serializable {

    @Expose
    @SerializedName("title")
    String title;

    /**
     * Left null when the key is absent, since no initializer is given.
     */
    @Expose
    @SerializedName("subtitle_infos")
    ArrayList<SubtitleInfo> subtitleInfos;

    /**
     * Text, shown as sent; nothing here parses it as a number.
     */
    @Expose
    @SerializedName("cost")
    String cost;

    @Expose
    @SerializedName("description")
    String description;

    public String getTitle() {
        return title;
    }

    public ArrayList<SubtitleInfo> getSubtitleInfos() {
        return subtitleInfos;
    }

    public String getCost() {
        return cost;
    }

    public String getDescription() {
        return description;
    }
}
