/*
 * Mirrors the search response JSON for Gson: a restaurants array whose entries each wrap a single
 * restaurant object, which RestaurantSearcher reads through getRestaurant.
 */
package com.application.zomato.exact.userLocationTracking.collection.restaurantSearch;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchResponse {

    public class SearchResultItem {
        @Expose
        @SerializedName("restaurant")
        private Restaurant2 restaurant;

        public Restaurant2 getRestaurant() {
            return restaurant;
        }
    }

    @Expose @SerializedName("restaurants")
    private List<SearchResultItem> restaurants;

    public List<SearchResultItem> getRestaurants() {
        return restaurants;
    }
}
