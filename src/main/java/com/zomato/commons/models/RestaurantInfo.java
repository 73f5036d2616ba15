package com.zomato.commons.models;

import com.zomato.data.user.Rate;

import java.io.Serializable;

/**
 * The short form of a restaurant that a caller may already hold when it opens the restaurant
 * page: name (h), locality (i, verbose; j, short), opening soon (k), temporarily (l) and
 * permanently (m) closed, the user's rating (n) and the city.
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

    public String h() {
        return name;
    }

    public String i() {
        return localityVerbose;
    }

    public String j() {
        return locality;
    }

    public boolean k() {
        return openingSoon;
    }

    public boolean l() {
        return tempClosed;
    }

    public boolean m() {
        return permanentlyClosed;
    }

    public Rate n() {
        return rating;
    }

    public int getCityId() {
        return cityId;
    }
}
