package com.application.zomato.views.listview;

/**
 * Scroll events of an observable list: the scroll offset in pixels and the touch's start and end.
 */
public interface ScrollCallbacks {

    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
