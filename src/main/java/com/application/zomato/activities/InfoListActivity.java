package com.application.zomato.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zomato.ui.android.baseClasses.ZToolBarActivity;

/**
 * The base of the restaurant page's small list screens (text menu, menu of the day, buffet,
 * brunch): a titled, scrolling column of headings and lines.
 */
public abstract class InfoListActivity extends ZToolBarActivity {

    private LinearLayout column;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scroll = new ScrollView(this);
        column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        column.setPadding(padding, padding, padding, padding);
        scroll.addView(column);
        setContentView(scroll);
    }

    /** Clears the column (a screen refilled after a fetch starts again). */
    protected void clearLines() {
        column.removeAllViews();
    }

    /** A bold heading line. */
    protected TextView addHeading(String text) {
        TextView view = addLine(text);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setPadding(0, column.getChildCount() > 1 ? view.getPaddingBottom() * 2 + 24 : 0, 0, 8);
        return view;
    }

    /** A plain line; "name" and "value" join as "name  value" when there is a value. */
    protected TextView addLine(String name, String value) {
        return addLine(TextUtils.isEmpty(value) ? name : name + "  " + value);
    }

    protected TextView addLine(String text) {
        TextView view = new TextView(this);
        view.setText(text == null ? "" : text);
        column.addView(view);
        return view;
    }

    protected int lineCount() {
        return column.getChildCount();
    }
}
