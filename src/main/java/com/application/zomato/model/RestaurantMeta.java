package com.application.zomato.model;

/**
 * A restaurant's meta data, as the restaurant page declares it; the page reads none of its members.
 */
public class RestaurantMeta {
}
