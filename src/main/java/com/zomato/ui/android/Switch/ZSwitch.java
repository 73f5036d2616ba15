package com.zomato.ui.android.Switch;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * The app's on/off switch with its label (e.g. the menu's "veg only" filter).
 */
public class ZSwitch extends SwitchCompat {

    public ZSwitch(Context context) {
        super(context);
    }

    public ZSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
