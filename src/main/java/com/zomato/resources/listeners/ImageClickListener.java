package com.zomato.resources.listeners;

import android.view.View;

/**
 * Taps on one picture of a row of pictures (its index) and on its like control.
 */
public interface ImageClickListener {

    void onImageClick(int index, View view);

    void onLikeClick(int index, View view);
}
