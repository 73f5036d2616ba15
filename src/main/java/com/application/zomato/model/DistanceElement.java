package com.application.zomato.model;

/**
 * The distance to a place by one means of travel, in metres.
 */
public class DistanceElement {

    private final DirectionsLeg.TravelMode mode;
    private final Integer distance;

    public DistanceElement(DirectionsLeg.TravelMode mode, Integer distance) {
        this.mode = mode;
        this.distance = distance;
    }

    public DirectionsLeg.TravelMode getMode() {
        return mode;
    }

    public Integer getDistance() {
        return distance;
    }
}
