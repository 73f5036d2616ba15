package com.application.zomato.app.listeners;

/**
 * The city-data listener under the name some screens give it.
 */
public interface AppDataListener extends AppLifecycleListener {
}
