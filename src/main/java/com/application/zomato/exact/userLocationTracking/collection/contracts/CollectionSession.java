package com.application.zomato.exact.userLocationTracking.collection.contracts;

import com.application.zomato.exact.userLocationTracking.collection.restaurantSearch.Restaurant2;

/**
 * Methods that should be implemented by the host
 */
public interface CollectionSession
{
    /**
     * Stored as res_id in each collection payload.
     */
    int getRestaurantId();

    /**
     * Used by CollectionActivity when its intent carries no restaurant.
     */
    Restaurant2 getRestaurant();
}
