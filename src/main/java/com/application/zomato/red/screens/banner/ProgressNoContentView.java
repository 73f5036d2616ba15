/*
 * Wraps a layout holding a progress view and a no-content view, and switches between them for
 * loading, empty and offline states. showNoContent picks the no-content variant from network
 * availability at the moment it is called, while setProgressVisible and setVisible each act on one
 * view on its own.
 */
package com.application.zomato.red.screens.banner;

import android.view.View;

import com.application.zomato.R;
import com.application.zomato.app.ZomatoApp;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.ProgressView.ZProgressView;

public class ProgressNoContentView {

    public NoContentView noContentView;
    public ZProgressView progressView;
    public ZProgressView overlayContent;
    public View view;

    public ProgressNoContentView(View view) {
        this.view = view;
        progressView = (ZProgressView) view.findViewById(R.id.progress_view);
        // overlayContent is the same object as progressView, so changing the visibility of one
        // changes the other.
        overlayContent = progressView;
        noContentView = (NoContentView) view.findViewById(R.id.no_content_view);
    }

    public void setRefreshListener(RefreshClickListener listener) {
        noContentView.setOnRefreshClickListener(listener);
    }

    public void setVisible(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setProgressVisible(boolean visible) {
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showNoContent(boolean visible) {
        // Showing no content always hides the progress view first; hiding it leaves progress
        // visibility as it was, so a caller that wants the spinner back must call
        // setProgressVisible itself.
        if (visible) {
            progressView.setVisibility(View.GONE);
            noContentView.setVisibility(View.VISIBLE);
            // view type 0 when the network is unavailable, 1 otherwise
            if (!ApiParams.isNetworkAvailable(ZomatoApp.getInstance().getApplicationContext())) {
                noContentView.setNoContentViewType(0);
            } else {
                noContentView.setNoContentViewType(1);
            }
        } else {
            noContentView.setVisibility(View.GONE);
        }
    }
}
