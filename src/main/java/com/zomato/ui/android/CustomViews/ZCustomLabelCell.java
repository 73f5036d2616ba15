package com.zomato.ui.android.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tappable row with a title and an optional line of subtext below it.
 */
public class ZCustomLabelCell extends LinearLayout {

    private final TextView title;
    private final TextView subtext;

    public ZCustomLabelCell(Context context) {
        this(context, null);
    }

    public ZCustomLabelCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        title = new TextView(context);
        subtext = new TextView(context);
        subtext.setVisibility(View.GONE);
        addView(title);
        addView(subtext);
        setClickable(true);
    }

    public TextView getTitleTextView() {
        return title;
    }

    public void setSubtextString(String text) {
        subtext.setText(text);
    }

    public void setSubTextVisibility(int visibility) {
        subtext.setVisibility(visibility);
    }
}
