package com.zomato.ui.android.CollectionViews;

import android.view.View;
import android.widget.ImageView;

/**
 * A grid of images. Its listener hears a tap on an image or on another part of an item.
 */
public class ZImageGrid {

    public interface ImageGridListener {

        void onImageClicked(int position, View view, ImageView imageView);

        void onItemClicked(int position, View view);
    }
}
