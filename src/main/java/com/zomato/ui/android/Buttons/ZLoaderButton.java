/*
 * Builds a tappable frame that stacks a centred label over a hidden spinner at the same spot.
 * showLoader and hideLoader swap which of the two shows. The colour setters restyle the frame's
 * background and the label, and both views are created once in the constructor.
 */
package com.zomato.ui.android.Buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A button that can show a spinner in place of its text while its work runs.
 */
public class ZLoaderButton extends FrameLayout {

    private final TextView text;
    private final ProgressBar loader;

    public ZLoaderButton(Context context) {
        this(context, null);
    }

    public ZLoaderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setPadding(padding, padding, padding, padding);
        // Reads android:text from the layout attributes. When the layout gives none, getText
        // returns null and the label starts empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        text.setText(a.getText(0));
        a.recycle();
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loader = new ProgressBar(context);
        loader.setVisibility(View.GONE);
        addView(loader, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Makes the frame itself take taps, since it is a FrameLayout and not a button.
        setClickable(true);
    }

    public void showLoader() {
        // INVISIBLE, not GONE, keeps the label's space (its text plus 12dp padding on every side),
        // so the frame's wrap-content height does not shrink to the spinner while loading.
        text.setVisibility(View.INVISIBLE);
        loader.setVisibility(View.VISIBLE);
    }

    public void hideLoader() {
        loader.setVisibility(View.GONE);
        text.setVisibility(View.VISIBLE);
    }

    public void setButtonCustomColor(int color) {
        GradientDrawable background = new GradientDrawable();
        // A 4dp corner radius, e.g. 8px at density 2, matching the rounded buttons elsewhere.
        background.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        background.setColor(color);
        setBackgroundDrawable(background);
    }

    public void setButtonTextColor(int color) {
        text.setTextColor(color);
    }
}
