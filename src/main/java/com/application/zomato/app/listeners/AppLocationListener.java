package com.application.zomato.app.listeners;

import android.location.Location;

/**
 * Told by the app's location check (ZomatoApp.startLocationCheck) how finding the user goes.
 */
public interface AppLocationListener {

    /**
     * A position was found; the app's coordinates hold it now.
     */
    void onLocationReceived(Location location);

    /**
     * The city (and place) at the position is known: ZomatoApp.currentCityId and the current
     * entity are set.
     */
    void onLocationAvailable();

    /**
     * No position came before the check timed out.
     */
    void onLocationNotFound();

    /**
     * The device's location providers are switched off.
     */
    void onLocationDisabled();

    /**
     * The position could not be asked for (no permission).
     */
    void onLocationRequestFailed();

    /**
     * The server could not tell the place at the position.
     */
    void onLocationServiceError();
}
