package com.zomato.ui.android.ScrollView;

/**
 * Told the new scroll position of a scrolling view.
 */
public interface OnScrollChangedCallback {

    void onScroll(int left, int top);
}
