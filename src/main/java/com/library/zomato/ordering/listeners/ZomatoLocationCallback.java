package com.library.zomato.ordering.listeners;

import android.location.Location;

import com.library.zomato.ordering.data.ZGeo;

/**
 * The outcome of a location lookup started through OrderSDK.startLocationCheck, as
 * ZomatoLocationListener reports it to the screens that registered.
 */
public interface ZomatoLocationCallback {

    void onCoordinatesIdentified(Location location);

    void onLocationIdentified();

    void onLocationIdentified(ZGeo zGeo);

    void onLocationNotIdentified();

    void onDifferentCityIdentified();

    void locationNotEnabled();

    void onLocationTimedOut();

    void onNetworkError();
}
