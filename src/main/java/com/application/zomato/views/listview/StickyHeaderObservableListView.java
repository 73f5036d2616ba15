/*
 * Lets a registered ScrollCallbacks follow a sticky-header expandable list in pixels. On each
 * scroll change it rebuilds an offset from cached row heights and reports it only when that offset
 * differs from the last. A touch-down seen while intercepting starts a drag, and a later up or
 * cancel reports the last direction and ends it. Without callbacks set, none of this runs.
 */
package com.application.zomato.views.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import com.library.zomato.ordering.views.StickyHeaderExpandableListView;

/**
 * The sticky-header expandable list that also reports its scroll offset (the rows above the first
 * visible one, as far as they were seen, plus how far that row is scrolled out) and the touches
 * that start and end a scroll.
 */
public class StickyHeaderObservableListView extends StickyHeaderExpandableListView {

    private ScrollCallbacks callbacks;
    /**
     * Height of each adapter position as last seen on screen; positions never laid out stay absent
     * and count as zero.
     */
    private final SparseIntArray rowHeights = new SparseIntArray();
    private int scrollY;
    private int previousScrollY;
    private boolean firstScroll;
    private boolean dragging;
    /**
     * Set by each reported offset change, then handed over and reset to STOP when the touch ends.
     */
    private ScrollState direction = ScrollState.STOP;

    public StickyHeaderObservableListView(Context context) {
        super(context);
    }

    public StickyHeaderObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyHeaderObservableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewCallbacks(ScrollCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public int getCurrentScrollY() {
        return scrollY;
    }

    /** AbsListView calls this after every item scroll notification. */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (callbacks == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            rowHeights.put(first + i, child.getHeight());
        }
        int above = 0;
        for (int position = 0; position < first; position++) {
            above += rowHeights.get(position, 0);
        }
        // Example: positions 0 and 1 were seen at 100 and 120 px, and position 2 is first with its
        // top at -30, so scrollY is 220 + 30 = 250.
        scrollY = above - getChildAt(0).getTop();
        if (scrollY != previousScrollY) {
            // A larger offset means the content moved up, so UP; equal offsets never reach here.
            direction = scrollY > previousScrollY ? ScrollState.UP : ScrollState.DOWN;
            callbacks.onScrollChanged(scrollY, firstScroll, dragging);
            firstScroll = false;
            previousScrollY = scrollY;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (callbacks != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Only here does firstScroll become true, so only the first offset change after a
            // touch-down carries it.
            firstScroll = dragging = true;
            callbacks.onDownMotionEvent();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (callbacks != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                dragging = false;
                firstScroll = false;
                callbacks.onUpOrCancelMotionEvent(direction);
                direction = ScrollState.STOP;
            }
        }
        return super.onTouchEvent(ev);
    }
}
