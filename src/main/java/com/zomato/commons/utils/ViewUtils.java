package com.zomato.commons.utils;

import android.view.View;

/**
 * Small view helpers that tolerate a missing view.
 */
public class ViewUtils {

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setViewVisibility(View view, int visibility) {
        setVisibility(view, visibility);
    }
}
