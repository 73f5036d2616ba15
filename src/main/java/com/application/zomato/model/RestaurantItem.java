package com.application.zomato.model;

/**
 * A restaurant list item, as the restaurant page declares a list of them; the page reads none of their members.
 */
public class RestaurantItem {
}
