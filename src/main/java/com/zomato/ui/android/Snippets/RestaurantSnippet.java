package com.zomato.ui.android.Snippets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.zomato.model.Restaurant2;

/**
 * A compact restaurant card: its name and the area it is in.
 */
public class RestaurantSnippet extends LinearLayout {

    private final TextView name;
    private final TextView locality;

    public RestaurantSnippet(Context context) {
        this(context, null);
    }

    public RestaurantSnippet(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        name = new TextView(context);
        name.setTypeface(Typeface.DEFAULT_BOLD);
        name.setTextSize(16);
        locality = new TextView(context);
        addView(name);
        addView(locality);
    }

    public void setRestaurant(Restaurant2 restaurant) {
        if (restaurant == null) {
            return;
        }
        name.setText(restaurant.getName());
        locality.setText(restaurant.getLocality() != null ? restaurant.getLocality() : restaurant.getAddress());
    }
}
