/*
 * Lays out a fixed-size logo beside a stack of a bold title and a description. bind fills all
 * three parts, with the logo loaded from a URI through the app's image loader. setListener makes
 * the whole row forward taps.
 */
package com.zomato.ui.android.CustomViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.ui.android.images.ImageLoader;

/**
 * The membership panel: a logo beside a title and a description; tapping it tells the listener.
 */
public class ZRedView extends LinearLayout {

    private final ImageView logo;
    private final TextView title;
    private final TextView description;

    public ZRedView(Context context) {
        this(context, null);
    }

    public ZRedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        logo = new ImageView(context);
        // The logo is a 40dp square, e.g. 120px at density 3.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        addView(logo, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        // Left padding only, separating the texts from the logo by the same 12dp as the outer
        // padding.
        texts.setPadding(padding, 0, 0, 0);
        title = new TextView(context);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        description = new TextView(context);
        texts.addView(title);
        texts.addView(description);
        // Width 0 with weight 1 gives the texts all the width left after the logo and padding.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setListener(final RefreshClickListener listener) {
        // The whole row is the tap target, and each tap is passed to the given listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    public void bind(String titleText, String descriptionText, String imageUri) {
        title.setText(titleText);
        description.setText(descriptionText);
        // Fills the logo through the app's image loader.
        ImageLoader.load(logo, null, imageUri);
    }
}
