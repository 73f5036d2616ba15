package com.zomato.ui.android.CollectionViews;

import com.zomato.model.Photo;

/**
 * One item of an image grid: its photo.
 */
public class ImageGridItem {

    private final Photo photo;

    public ImageGridItem(Photo photo) {
        this.photo = photo;
    }

    public Photo getPhoto() {
        return photo;
    }
}
