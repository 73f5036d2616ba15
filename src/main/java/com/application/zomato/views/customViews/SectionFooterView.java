package com.application.zomato.views.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.zomato.ui.android.TextViews.ZTextView;

/**
 * The "see more" line at the foot of a section; the whole view is the tap target.
 */
public class SectionFooterView extends ZTextView {

    public SectionFooterView(Context context) {
        this(context, null);
    }

    public SectionFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setFooterText(String text) {
        setText(text);
    }
}
