package com.application.zomato.loader;

import com.application.zomato.restaurant.RestaurantFragment;

/**
 * The restaurant page's loader: bound to the page fragment while its view lives.
 */
public class RestaurantLoader {

    private final RestaurantFragment fragment;

    public RestaurantLoader(RestaurantFragment fragment) {
        this.fragment = fragment;
    }
}
