/*
 * Gson fills these fields from the answer's "id", "title" and "restaurants" keys, and the getters
 * hand them back as stored.
 */
package com.application.zomato.bosch.data;

import com.application.zomato.model.Restaurant2;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A collection's restaurants as the car display shows them.
 */
public class BoschCollectionDetails implements Serializable {

    @Expose
    @SerializedName("id")
    int id;

    @Expose
    @SerializedName("title")
    String title;

    /**
     * Starts empty, so the list stays empty rather than null when the answer has no "restaurants"
     * key.
     */
    @Expose
    @SerializedName("restaurants")
    ArrayList<Restaurant2> restaurants = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Restaurant2> getRestaurants() {
        return restaurants;
    }
}
