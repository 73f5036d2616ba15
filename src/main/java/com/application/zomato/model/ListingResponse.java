/*
 * Holds a user's listings with their total, built by ListingWrapper.toListings from the JSON shape
 * in which each restaurant sits under a restaurant key. The wrapper is what Gson reads; toListings
 * copies the total and unwraps each entry into this flat list.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user's own listings (the places they added) with their total.
 */
public class ListingResponse implements Serializable {

    @Expose
    @SerializedName("total")
    int total;

    ArrayList<Restaurant2> listings = new ArrayList<>();

    public int getTotal() {
        return total;
    }

    public ArrayList<Restaurant2> getListings() {
        return listings;
    }

    public static class ListingWrapper implements Serializable {

        @Expose
        @SerializedName("total")
        int total;

        @Expose
        @SerializedName("listings")
        ArrayList<Restaurant2.RestaurantWrapper> listings = new ArrayList<>();

        /**
         * Builds a new response on each call, so changes to one result leave the wrapper and other
         * results as they are.
         */
        public ListingResponse toListings() {
            ListingResponse response = new ListingResponse();
            response.total = total;
            // A null listings array adds nothing and leaves the result's list empty, with the
            // total still copied.
            if (listings != null) {
                for (Restaurant2.RestaurantWrapper wrapper : listings) {
                    // Keeps the order of the JSON array; a wrapper with no restaurant key adds a
                    // null entry.
                    response.listings.add(wrapper.toRestaurant());
                }
            }
            return response;
        }
    }
}
