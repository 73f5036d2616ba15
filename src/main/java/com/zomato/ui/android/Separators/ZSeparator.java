package com.zomato.ui.android.Separators;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin grey line between sections.
 */
public class ZSeparator extends View {

    /** How far the line reaches: across the whole width, or indented from the left. */
    public enum IndentType {
        END_TO_END, LEFT_INDENT
    }

    public ZSeparator(Context context) {
        this(context, null);
    }

    public ZSeparator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE0E0E0);
    }

    public void setIndentType(IndentType indentType) {
        int indent = indentType == IndentType.END_TO_END ? 0 : (int) (16 * getResources().getDisplayMetrics().density);
        if (getLayoutParams() instanceof android.view.ViewGroup.MarginLayoutParams) {
            ((android.view.ViewGroup.MarginLayoutParams) getLayoutParams()).leftMargin = indent;
            requestLayout();
        }
    }
}
