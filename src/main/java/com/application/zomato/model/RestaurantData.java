package com.application.zomato.model;

/**
 * A restaurant's page data, as the restaurant page declares it; the page reads none of its members.
 */
public class RestaurantData {
}
