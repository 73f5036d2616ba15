/*
 * Gathers the brand page's root views, looked up once by id in the constructor, so the screen can
 * reach the list, toolbar pieces, sticky views and overlays through public fields. It also builds
 * the ZDialog from the context, the root view and the list callback.
 */
package com.application.zomato.activities.brandpage.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.ui.callbacks.BrandListView;
import com.application.zomato.red.screens.banner.ProgressNoContentView;
import com.zomato.ui.android.EmptyStates.NoContentView;

public class BrandPageLayout {
    public View rootView;
    public ProgressNoContentView overlayHolder;
    public RecyclerView recyclerView;
    public ZDialog headerController;
    public View toolbarDummy;
    public View dummyContainer;
    public View toolbarSpacer;
    public Toolbar toolbar;
    public View statusBarGradient;
    public View stickyFilters;
    public View stickyLocation;
    public NoContentView noContentView;

    public BrandPageLayout(View rootView, Context context,  BrandListView listener) {
        this.rootView = rootView;
        // Hides only the overlay's inner no-content view; the noContentView field below is a
        // separate view found by its own id.
        overlayHolder = new ProgressNoContentView(rootView.findViewById(R.id.overlay));
        overlayHolder.noContentView.setVisibility(View.GONE);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.parent_rv);
        toolbarDummy = rootView.findViewById(R.id.view_toolbar_dummy);
        statusBarGradient = rootView.findViewById(R.id.view_toolbar_gradient_status_bar);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        dummyContainer = rootView.findViewById(R.id.dummy_container);
        // toolbarSpacer and toolbarDummy are looked up by the same id, so both fields refer to one
        // view.
        toolbarSpacer = rootView.findViewById(R.id.view_toolbar_dummy);

        headerController = new ZDialog(context, rootView, listener);
        stickyFilters = rootView.findViewById(R.id.sticky_filters);
        stickyLocation = rootView.findViewById(R.id.sticky_location_view);
        noContentView = (NoContentView) rootView.findViewById(R.id.no_content_view);
    }
}
