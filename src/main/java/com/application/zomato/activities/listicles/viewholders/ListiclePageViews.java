/*
 * Holds the views of a listicle screen, found once by id under a given root so other code can
 * reach them through public fields. The constructor looks up each view, wraps the overlay in a
 * progress/no-content holder, colours the toolbar and builds the filter row holder with the given
 * listener. It binds no data.
 */
package com.application.zomato.activities.listicles.viewholders;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.ui.callbacks.BrandListView;
import com.application.zomato.activities.brandpage.viewholders.BrandFiltersViewHolder;
import com.application.zomato.red.screens.banner.ProgressNoContentView;
import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.CollectionViews.ZBottomSheetHouse;
import com.zomato.ui.android.TextViews.ZTextView;

public class ListiclePageViews {
    public ProgressNoContentView overlayHolder;
    public RecyclerView parentRecyclerView;
    public Toolbar toolbar;
    public BrandFiltersViewHolder sortHelper;
    public View stickyFilters;
    public ImageView headerImage;
    public ZTextView descriptionText;
    public ZTextView expandedTitleText;
    public ZBottomSheetHouse bottomSheet;
    public CollapsingToolbarLayout collapsingToolbar;
    public AppBarLayout appBarLayout;

    public View rootView;

    public ListiclePageViews(View root, Context context, BrandListView listener) {
        rootView = root;
        // The overlay is wrapped so the progress and no-content states share one holder. Its
        // no-content part starts hidden, so only the loading state can show until other code
        // changes it.
        overlayHolder = new ProgressNoContentView(root.findViewById(R.id.listicles_overlay));
        overlayHolder.noContentView.setVisibility(View.GONE);
        parentRecyclerView = (RecyclerView) root.findViewById(R.id.parent_rv);
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ResourceUtils.getColor2(R.color.color_primary));
        // The filter holder is built from the same root and receives the listener, so filter taps
        // are reported to whoever passed the listener to this constructor.
        sortHelper = new BrandFiltersViewHolder(context, root, listener);
        stickyFilters = root.findViewById(R.id.sticky_filters);
        headerImage = (ImageView) root.findViewById(R.id.header_image);
        descriptionText = (ZTextView)root.findViewById(R.id.listicle_description);
        expandedTitleText = (ZTextView) root.findViewById(R.id.expanded_title_text);
        bottomSheet = (ZBottomSheetHouse) root.findViewById(R.id.bottom_sheet);
        collapsingToolbar = (CollapsingToolbarLayout) root.findViewById(R.id.collapsing_toolbar_layout);
        appBarLayout = (AppBarLayout) root.findViewById(R.id.app_bar_layout);
    }
}
