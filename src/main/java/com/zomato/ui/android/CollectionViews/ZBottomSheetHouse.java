/*
 * Lays one sheet at a time along its bottom edge over a half-black dimming layer. showSheet
 * removes any earlier sheet first. The house takes taps only while a sheet shows, and such a tap
 * closes the sheet only when setActive(true) was called.
 */
package com.zomato.ui.android.CollectionViews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a sheet that slides up from the bottom over the screen (dimming it); a tap outside the
 * sheet closes it while the house is active.
 */
public class ZBottomSheetHouse extends FrameLayout {

    /**
     * Null when no sheet shows; isSheetShowing reads it.
     */
    private View sheet;
    private boolean active;

    public ZBottomSheetHouse(Context context) {
        this(context, null);
    }

    public ZBottomSheetHouse(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (active) {
                    hideSheet();
                }
            }
        });
        // Starts not clickable so touches pass to views beneath while no sheet shows. Setting the
        // click listener above makes the view clickable, so this line must come after it.
        setClickable(false);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void showSheet(View sheet) {
        // Removes any previous sheet, so only one is ever attached.
        hideSheet();
        this.sheet = sheet;
        addView(sheet, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Alpha 128 of 255 dims the screen to about half.
        setBackgroundColor(Color.argb(128, 0, 0, 0));
        setClickable(true);
        setVisibility(VISIBLE);
    }

    public void hideSheet() {
        if (sheet != null) {
            removeView(sheet);
            sheet = null;
        }
        setBackgroundColor(Color.TRANSPARENT);
        // No longer clickable, so touches fall through again.
        setClickable(false);
    }

    public boolean isSheetShowing() {
        return sheet != null;
    }
}
