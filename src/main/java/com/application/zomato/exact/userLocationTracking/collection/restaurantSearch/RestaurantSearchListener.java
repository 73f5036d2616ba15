/*
 * Callbacks through which RestaurantSearcher delivers a search's restaurants or its failure.
 */
package com.application.zomato.exact.userLocationTracking.collection.restaurantSearch;

import java.util.List;

public interface RestaurantSearchListener {

    void onResults(List<Restaurant2> results);

    void onNoResults();

}
