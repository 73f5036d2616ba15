/*
 * Builds a bold title with 8dp of vertical padding, taking its first text from the layout's
 * android:text attribute, and can add a one-pixel grey line under it. The line is created on the
 * first setZSectionHeaderSeparatorType call. That call also switches the default horizontal layout
 * to vertical, so the line sits below the title rather than beside it.
 */
package com.zomato.ui.android.SectionHeader;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The title line above a section of a screen.
 */
public class ZSectionHeader extends LinearLayout {

    /** Where the header draws its separator line. */
    public enum SeparatorType {
        /**
         * BOTTOM is the only value, and the setter adds the same line whatever value it receives.
         */
        BOTTOM
    }

    private final TextView title;
    private android.view.View separator;

    public ZSectionHeader(Context context) {
        this(context, null);
    }

    public ZSectionHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        title = new TextView(context);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setPadding(0, padding, 0, padding);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // the title a layout gives (android:text), which setZSectionHeaderTitleText replaces
        android.content.res.TypedArray given = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        title.setText(given.getText(0));
        given.recycle();
    }

    public void setZSectionHeaderTitleText(String text) {
        title.setText(text);
    }

    public void setZSectionHeaderSeparatorType(SeparatorType type) {
        // The null check means repeated calls add the line only once.
        if (separator == null) {
            setOrientation(VERTICAL);
            separator = new android.view.View(getContext());
            separator.setBackgroundColor(0xFFE0E0E0);
            addView(separator, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        }
    }
}
