/*
 * Shows the app's name as one centred text line inside a padded frame built in code;
 * updateBranding sets that same string resource on the text again.
 */
package com.application.zomato.views.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.zomato.R;

/**
 * The app's name, centred, at the end of a long list.
 */
public class ZBrandingView extends FrameLayout {

    private final TextView name;

    public ZBrandingView(Context context) {
        this(context, null);
    }

    public ZBrandingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The same side padding on all four edges, converted to whole pixels.
        int padding = getResources().getDimensionPixelOffset(R.dimen.padding_side);
        setPadding(padding, padding, padding, padding);
        name = new TextView(context);
        name.setText(R.string.app_name);
        name.setGravity(Gravity.CENTER);
        // The text matches the frame's width, so its own centre gravity centres the name across
        // the row.
        addView(name, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Shows the brand again (after the user's membership changed).
     */
    public void updateBranding() {
        name.setText(R.string.app_name);
    }
}
