package com.application.zomato.views.listview;

/**
 * Which way the list was last scrolled when a touch ended.
 */
public enum ScrollState {
    STOP,
    UP,
    DOWN
}
