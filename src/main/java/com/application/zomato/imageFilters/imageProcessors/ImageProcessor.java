package com.application.zomato.imageFilters.imageProcessors;

import android.graphics.Bitmap;

/**
 * A photo filter: gives the filtered copy of an image.
 */
public interface ImageProcessor {

    Bitmap applyFilter(Bitmap image);

    /**
     * What the filter reports about itself (its name).
     */
    Object getResult();
}
