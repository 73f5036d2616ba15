package com.library.zomato.ordering.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.zomato.ui.android.util.FontLoader;

/**
 * Both constructors apply FontLoader's Bold style after super, so instances made in code and from
 * XML look the same.
 */
public class ToggleButtonSemiBold extends ToggleButton {
    /**
     * Constructor for Java.
     * @param c The context.
     */
    public ToggleButtonSemiBold(Context c) {
        super(c);
        setTypeface(FontLoader.loadTypeface(c, FontLoader.FontStyle.Bold));
    }

    /**
     * Constructor for XML inflation.
     * @param c The context.
     * @param attr Attributes from the XML.
     */
    public ToggleButtonSemiBold(Context c, AttributeSet attr) {
        super(c, attr);
        setTypeface(FontLoader.loadTypeface(c, FontLoader.FontStyle.Bold));
    }
}
