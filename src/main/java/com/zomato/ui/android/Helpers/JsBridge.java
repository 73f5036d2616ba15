package com.zomato.ui.android.Helpers;

/**
 * The object web pages reach as "Android" in the app's web views.
 */
public interface JsBridge {

    /** Tracks an analytics event sent by the page. */
    void track(String event);
}
