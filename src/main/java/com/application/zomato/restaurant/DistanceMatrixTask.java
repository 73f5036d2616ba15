package com.application.zomato.restaurant;

import android.content.Context;

import com.application.zomato.model.Directions;
import com.application.zomato.model.DirectionsLeg;
import com.application.zomato.model.DistanceElement;
import com.application.zomato.model.DistanceResponse;
import com.google.android.gms.maps.model.LatLng;

/**
 * The distance from one place to another by each means of travel, in metres, read from the ways
 * that directions.json gives (see DirectionsTask; metric asks them in km, otherwise in miles).
 * onResult gets them, or onError runs when they could not be had.
 */
public abstract class DistanceMatrixTask extends DirectionsTask {

    public DistanceMatrixTask(Context context, LatLng from, LatLng to, boolean metric) {
        super(context, from, to, !metric);
    }

    protected abstract void onError();

    protected abstract void onResult(DistanceResponse distanceResponse);

    public void start() {
        fetch();
    }

    @Override
    protected void onTaskStarted() {
    }

    @Override
    protected void onDirectionsLoaded(Directions directions) {
        if (directions == null) {
            onError();
            return;
        }
        DistanceResponse response = new DistanceResponse();
        for (DirectionsLeg leg : directions.getItems()) {
            Integer metres = metres(leg.getDistance());
            if (leg.getMode() != null && metres != null) {
                response.getElements().add(new DistanceElement(leg.getMode(), metres));
            }
        }
        onResult(response);
    }

    /** "4.2 km", "850 m" or "2.6 mi" in metres; null when the text holds no number. */
    private static Integer metres(String distance) {
        if (distance == null) {
            return null;
        }
        try {
            double value = Double.parseDouble(distance.replaceAll("[^0-9.]", ""));
            return (int) Math.round(value * (distance.trim().endsWith("mi") ? 1609.344 : distance.trim().matches(".*[0-9.]\\s*m") ? 1 : 1000));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
