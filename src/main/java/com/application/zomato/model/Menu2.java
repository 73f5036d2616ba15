/*
 * Holds a special menu with its name, its start and end dates as text, and its photos, as Gson
 * reads them.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.model.Photo;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A special menu a restaurant posts (feed "menu" objects).
 */
public class Menu2 implements Serializable {

    @Expose
    @SerializedName("name")
    String name;

    /**
     * Kept as text exactly as the JSON sends it; nothing here parses or checks the dates.
     */
    @Expose
    @SerializedName("start_date")
    String startDate;

    @Expose
    @SerializedName("end_date")
    String endDate;

    /**
     * Starts empty, so a menu with no photos key gives an empty list.
     */
    @Expose
    @SerializedName("photos")
    ArrayList<Photo> photos = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public ArrayList<Photo> getPhotos() {
        return photos;
    }
}
