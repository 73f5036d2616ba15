package com.application.zomato.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list under a header that scrolls away: adjustScroll lines its first row up with the part of
 * the header still shown.
 */
public class AdjustableListView extends ListView {

    public AdjustableListView(Context context) {
        super(context);
    }

    public AdjustableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Puts the first row (after the list's spacer header) at the given distance from the top, unless
     * the list is already scrolled past the header and the header is gone (0).
     */
    public void adjustScroll(int top) {
        if (top <= 0 && getFirstVisiblePosition() >= 1) {
            return;
        }
        setSelectionFromTop(1, top);
    }
}
