/*
 * Forwards each scroll change of a ScrollView to a single callback, passing the new horizontal and
 * vertical offsets; setting another callback replaces it, and null stops the reports.
 */
package com.zomato.ui.android.ScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its callback each new scroll position.
 */
public class ObservableScrollView extends ScrollView {

    private OnScrollChangedCallback callback;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        // The superclass runs first, so its own scroll handling is done before the callback sees
        // the position; old offsets are dropped.
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if (callback != null) {
            callback.onScroll(left, top);
        }
    }
}
