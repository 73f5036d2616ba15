package com.zomato.data.models;


/**
 * What any restaurant model offers to code that only needs to name it (analytics, tracking).
 */
public interface RestaurantSummary {

    int getId();

    String getName();
}
