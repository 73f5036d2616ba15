/*
 * Callbacks that report a screen view or an event by name.
 */
package com.application.zomato.main.drawer;

public interface TrackingListener {
    void onTrackScreen(String screenName);
    void onTrackEvent(String event);
}
