package com.library.zomato.ordering.firstRunOverlay;

import android.graphics.Point;
import android.view.View;

/**
 * The view a first-run hint points at.
 */
public class ViewTarget {

    private final View view;

    public ViewTarget(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    /** The centre of the view on the screen. */
    public Point getPoint() {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Point(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
    }
}
