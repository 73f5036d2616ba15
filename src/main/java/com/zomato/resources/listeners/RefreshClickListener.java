package com.zomato.resources.listeners;

import android.view.View;

/**
 * Told of a tap on a retry or action control (the view may be null when none is at hand).
 */
public interface RefreshClickListener {

    void onClick(View view);
}
