/*
 * Subclasses AppCompatImageView with no added behaviour; both constructors only forward their
 * arguments to the superclass.
 */
package com.zomato.ui.android.ImageViews;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The app's image view.
 */
public class ZImageView extends AppCompatImageView {

    public ZImageView(Context context) {
        super(context);
    }

    public ZImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
