/*
 * Subclasses the support library's LinearLayoutManager with no added behaviour; both constructors
 * pass their arguments straight to the superclass.
 */
package com.zomato.ui.android.Helpers;

import android.content.Context;

/**
 * A vertical list layout for RecyclerViews.
 */
public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context) {
        super(context);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
