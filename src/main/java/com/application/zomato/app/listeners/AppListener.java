package com.application.zomato.app.listeners;

/**
 * Told when the app announces a change with ZomatoApp.notifyCityChanged (the id it names).
 */
public interface AppListener {

    void onCityChanged(int id);
}
