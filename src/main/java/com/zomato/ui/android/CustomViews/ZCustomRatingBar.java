package com.zomato.ui.android.CustomViews;

import android.content.Context;
import android.support.v7.widget.AppCompatRatingBar;
import android.util.AttributeSet;

/**
 * The star bar of the rating prompts.
 */
public class ZCustomRatingBar extends AppCompatRatingBar {

    public ZCustomRatingBar(Context context) {
        super(context);
    }

    public ZCustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
