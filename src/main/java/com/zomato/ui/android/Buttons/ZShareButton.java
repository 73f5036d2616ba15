/*
 * Builds a horizontal row with a label and a hidden spinner that swap places while a share change
 * is pending. Selection dims or restores the label. The loading flag set by setLoading is also
 * read by the click wrapper, so taps are dropped until the caller clears it.
 */
package com.zomato.ui.android.Buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zomato.resources.listeners.RefreshClickListener;

/**
 * A share-to toggle (Facebook or Twitter): its label, drawn selected while sharing is on, and a
 * spinner in place of the label while a change is on its way (taps are ignored then).
 */
public class ZShareButton extends LinearLayout {

    private final TextView label;
    private final ProgressBar progress;
    /**
     * Shared with the click wrapper and read on each tap.
     */
    private boolean loading;

    public ZShareButton(Context context) {
        this(context, null);
    }

    public ZShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        label = new TextView(context);
        // Attributes are null when the view is built in code, and the label then starts empty.
        if (attrs != null) {
            // A string resource reference is preferred. getAttributeResourceValue gives 0 for a
            // literal or a missing attribute, and the raw string value, possibly null, is used
            // instead.
            int textRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
            CharSequence text = textRes != 0 ? context.getText(textRes)
                    : attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
            label.setText(text);
        }
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        addView(label);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text) {
        label.setText(text);
    }

    public void setButtonSelected(boolean selected) {
        setSelected(selected);
        label.setSelected(selected);
        // An unselected label is drawn at half opacity.
        label.setAlpha(selected ? 1f : 0.5f);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        progress.setVisibility(loading ? VISIBLE : GONE);
        // GONE, so while loading the row shrinks to the spinner's width.
        label.setVisibility(loading ? GONE : VISIBLE);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setFBShareButtonClickListener(RefreshClickListener listener) {
        setShareClickListener(listener);
    }

    public void setTwitterButtonClickListener(RefreshClickListener listener) {
        setShareClickListener(listener);
    }

    /**
     * Both public setters end here, so the last listener set replaces the earlier one. A null
     * listener clears the click handling.
     */
    private void setShareClickListener(final RefreshClickListener listener) {
        setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap during a pending change is dropped, so repeated taps cannot start a second
                // change.
                if (!loading) {
                    listener.onClick(v);
                }
            }
        });
    }
}
