package com.application.zomato.app.listeners;

import com.application.zomato.model.CityInfo;

/**
 * Told when the app's city data loads or the chosen city changes (ZomatoApp.addDataListener).
 */
public interface AppLifecycleListener {

    void onCityChanged(CityInfo cityInfo);

    /**
     * The city list is being fetched (screens that only wait for the data ignore it).
     */
    default void onCityFetchStarted() {
    }

    /**
     * The city list could not be fetched.
     */
    default void onCityFetchFailed() {
    }
}
