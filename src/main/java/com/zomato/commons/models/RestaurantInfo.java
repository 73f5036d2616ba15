package com.zomato.commons.models;

import com.zomato.data.user.Rate;

import java.io.Serializable;

/**
 * The short form of a restaurant that a caller may already hold when it opens the restaurant
 * page: name, locality (verbose and short), opening soon, temporarily and permanently closed,
 * the user's rating and the city.
 */
public class RestaurantInfo implements Serializable {

    private String name;
    private String localityVerbose;
    private String locality;
    private boolean openingSoon;
    private boolean tempClosed;
    private boolean permanentlyClosed;
    private Rate rating;
    private int cityId;

    public String getName() {
        return name;
    }

    public String getLocalityVerbose() {
        return localityVerbose;
    }

    public String getLocality() {
        return locality;
    }

    public boolean isOpeningSoon() {
        return openingSoon;
    }

    public boolean isTempClosed() {
        return tempClosed;
    }

    public boolean isPermanentlyClosed() {
        return permanentlyClosed;
    }

    public Rate getRating() {
        return rating;
    }

    public int getCityId() {
        return cityId;
    }
}
