package com.application.zomato.attrs;

import com.application.zomato.R;

/**
 * The custom attributes of the app's own views, in the order their readers index them.
 */
public class StyleableAttrs {

    /** 0: the icon font name, 1: the action text. */
    public static final int[] RestaurantActionView = R.styleable.RestaurantActionView;
}
