/*
 * Holds the name of a day's menu and its list of Dish entries from JSON.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A restaurant's menu of the day: its dishes.
 */
public class DailyMenu implements Serializable {

    @Expose
    @SerializedName("name")
    String name;

    /**
     * Starts empty, so getDishes is not null when the key is missing. It hands back the live list
     * and not a copy.
     */
    @Expose
    @SerializedName("dishes")
    ArrayList<Dish> dishes = new ArrayList<>();

    public String getName() {
        return name;
    }

    public ArrayList<Dish> getDishes() {
        return dishes;
    }
}
