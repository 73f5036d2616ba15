/*
 * Adds only the two constructors to the platform toggle button, so it behaves and styles as a
 * plain ToggleButton.
 */
package com.zomato.ui.android.Buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * An on/off switch of the settings lists.
 */
public class ZToggleButtonIcon extends ToggleButton {

    public ZToggleButtonIcon(Context context) {
        super(context);
    }

    public ZToggleButtonIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
