/*
 * Drives the overlay that sits over a web view. It finds a progress view and a no-content view
 * inside the given root, then switches the root and each child between VISIBLE and GONE. Showing
 * the no-content view also hides the progress view and picks the no-content type from current
 * network availability, so that path leaves only the no-content view on screen.
 */
package com.library.zomato.ordering.webview;

import android.view.View;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.ProgressView.ZProgressView;

public class OverlayViewHolder implements OverlayViewHolderInterface {

    public View root;
    public ZProgressView progressView;
    public NoContentView noContentView;

    public OverlayViewHolder(View root) {
        this.root = root;
        progressView = (ZProgressView) root.findViewById(R.id.progress_view);
        noContentView = (NoContentView) root.findViewById(R.id.no_content_view);
    }

    @Override
    public void setUpRefreshClickListener(RefreshClickListener listener) {
        noContentView.setOnRefreshClickListener(listener);
    }

    @Override
    public void setOverlayVisibility(boolean isVisible) {
        root.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProgressView(boolean isVisible) {
        progressView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showNoContentView(boolean isVisible) {
        if (isVisible) {
            progressView.setVisibility(View.GONE);
            noContentView.setVisibility(View.VISIBLE);
            // Type 1 is set when a network is available and type 0 when it is not. The check runs
            // each time the view is shown, not once.
            if (ApiParams.isNetworkAvailable(OrderSDK.getInstance().getMainApplicationContext())) {
                noContentView.setNoContentViewType(1);
            } else {
                noContentView.setNoContentViewType(0);
            }
        } else {
            noContentView.setVisibility(View.GONE);
        }
    }
}
