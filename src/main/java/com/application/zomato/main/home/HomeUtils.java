package com.application.zomato.main.home;

import android.content.Context;

import com.zomato.ui.android.util.UiUtils;

/**
 * Sizes of the home page's parts.
 */
public class HomeUtils {

    /** The picture of a banner card, half the screen wide, in the 960:513 banner proportion. */
    public static int getBannerImageHeight(Context context) {
        return (int) (UiUtils.getScreenWidth(context) / 2 * 513f / 960f);
    }
}
