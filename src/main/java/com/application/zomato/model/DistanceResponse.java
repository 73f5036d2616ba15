package com.application.zomato.model;

import java.util.ArrayList;

/**
 * The distances to a place, one element per means of travel.
 */
public class DistanceResponse {

    private final ArrayList<DistanceElement> elements = new ArrayList<>();

    public ArrayList<DistanceElement> getElements() {
        return elements;
    }
}
