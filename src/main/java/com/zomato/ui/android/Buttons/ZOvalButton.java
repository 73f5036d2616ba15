/*
 * Offers a button whose colour call paints a pill-shaped background and sets white text.
 */
package com.zomato.ui.android.Buttons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A pill-shaped button with white text on a colour the screen picks.
 */
public class ZOvalButton extends AppCompatButton {

    public ZOvalButton(Context context) {
        super(context);
    }

    public ZOvalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOvalButtonText(String text) {
        setText(text);
    }

    public void setOvalButtonCustomColor(int color) {
        GradientDrawable background = new GradientDrawable();
        // The 100dp radius is 200px at density 2, above half the height of a normal button, so
        // both ends come out fully rounded.
        background.setCornerRadius(100 * getResources().getDisplayMetrics().density);
        background.setColor(color);
        setBackgroundDrawable(background);
        // Set on every colour call, this replaces any text colour the layout gave.
        setTextColor(Color.WHITE);
    }
}
