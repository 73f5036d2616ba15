/*
 * Receives the left, top, right and bottom values that a layout pass assigns to a view.
 */
package com.zomato.ui.android.customViewGroups;

public interface LayoutBoundsListener {
    public void getLayoutBounds(int left, int top, int right, int bottom);
}
