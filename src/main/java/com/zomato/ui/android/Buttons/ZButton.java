package com.zomato.ui.android.Buttons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The app's button: a rounded solid or outlined background in a colour the screen picks.
 */
public class ZButton extends AppCompatButton {

    public ZButton(Context context) {
        super(context);
    }

    public ZButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A filled button gets the colour as its background and white text; an outlined one gets a
     * border and text in the colour.
     */
    public void setButtonColor(int color, boolean filled) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        if (filled) {
            background.setColor(color);
            setTextColor(Color.WHITE);
        } else {
            background.setColor(Color.TRANSPARENT);
            background.setStroke(Math.max(1, (int) getResources().getDisplayMetrics().density), color);
            setTextColor(color);
        }
        setBackgroundDrawable(background);
    }

    public void setButtonCustomColor(int color) {
        setButtonColor(color, true);
    }

    public void setCustomBackgroundDrawable(Drawable drawable) {
        setBackgroundDrawable(drawable);
    }
}
