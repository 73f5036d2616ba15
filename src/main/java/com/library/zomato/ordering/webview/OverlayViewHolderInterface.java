/*
 * Lists the overlay operations a web view holder calls: refresh handling, whole-overlay
 * visibility, and the progress and no-content toggles.
 */
package com.library.zomato.ordering.webview;

import com.zomato.resources.listeners.RefreshClickListener;

public interface OverlayViewHolderInterface {
    void setUpRefreshClickListener(RefreshClickListener listener);
    void setOverlayVisibility(boolean isVisible);
    void showProgressView(boolean isVisible);
    void showNoContentView(boolean isVisible);
}
