/*
 * Carries a home-screen title and the recommended restaurants. Each restaurant arrives inside a
 * RestaurantWrapper, and getRestaurants unwraps them.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Restaurants recommended on the home screen.
 */
public class HomeRecommendationsContainer implements Serializable {

    @Expose
    @SerializedName("title")
    String title;

    @Expose
    @SerializedName("restaurants")
    ArrayList<Restaurant2.RestaurantWrapper> restaurants = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public ArrayList<Restaurant2> getRestaurants() {
        // Builds a new list on each call, so changes to the result do not reach the stored
        // wrappers, and a null wrapper list gives an empty result. Each element is whatever
        // toRestaurant returns, in the same order.
        ArrayList<Restaurant2> list = new ArrayList<>();
        if (restaurants != null) {
            for (Restaurant2.RestaurantWrapper wrapper : restaurants) {
                list.add(wrapper.toRestaurant());
            }
        }
        return list;
    }
}
