/*
 * Callbacks that BrandHeaderViewHolder fires for search taps, header height measurements and brand
 * logo load completion.
 */
package com.application.zomato.activities.brandpage.ui.callbacks;

public interface HeaderActions {
    void onSearchClicked();
    void onHeaderHeightChanged(int height);
    void onCoverLoaded();
}
