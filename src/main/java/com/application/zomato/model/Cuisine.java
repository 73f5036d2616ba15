/*
 * Maps a cuisine's id and name from the "cuisine_id" and "cuisine_name" keys. The nested wrapper
 * matches JSON in which each cuisine sits inside a "cuisine" object.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A cuisine of the city's restaurants.
 */
public class Cuisine implements Serializable {

    @Expose
    @SerializedName("cuisine_id")
    int id;

    @Expose
    @SerializedName("cuisine_name")
    String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static class CuisineWrapper implements Serializable {

        @Expose
        @SerializedName("cuisine")
        Cuisine cuisine;

        /**
         * Null when the wrapper's JSON had no "cuisine" object.
         */
        public Cuisine getCuisine() {
            return cuisine;
        }
    }
}
