package com.application.zomato.activities.brandpage.viewholders;

import android.content.Context;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.ui.callbacks.BrandListView;

/**
 * The brand page header's controller: it holds the sticky filter strip, whose picks go to the
 * page's list listener.
 */
public class ZDialog {

    public final BrandFiltersViewHolder filters;

    public ZDialog(Context context, View rootView, BrandListView listener) {
        filters = new BrandFiltersViewHolder(context, rootView.findViewById(R.id.sticky_filters), listener);
    }
}
