package com.application.zomato.app.listeners;

import com.application.zomato.model.CityInfo;

/**
 * Told when the app's city data loads or the chosen city changes (ZomatoApp.addDataListener).
 */
public interface AppLifecycleListener {

    void onCityChanged(CityInfo cityInfo);

    void onCityFetchStarted();

    void onCityFetchFailed();
}
