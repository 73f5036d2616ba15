package com.zomato.resources.listeners;

import android.view.View;

/**
 * Taps on a photo and on its like control.
 */
public interface ActionListener {

    void onPhotoClick(View view);

    void onLikeClick(View view);
}
