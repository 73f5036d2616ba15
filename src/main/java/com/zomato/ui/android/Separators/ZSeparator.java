package com.zomato.ui.android.Separators;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin grey line between sections.
 */
public class ZSeparator extends View {

    public ZSeparator(Context context) {
        this(context, null);
    }

    public ZSeparator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE0E0E0);
    }
}
