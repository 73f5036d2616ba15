package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The ways from the user to a restaurant, one leg per means of travel.
 */
public class Directions implements Serializable {

    @Expose
    @SerializedName("legs")
    ArrayList<DirectionsLeg> items = new ArrayList<>();

    public ArrayList<DirectionsLeg> getItems() {
        return items;
    }
}
