/*
 * Lays out a 40dp square thumbnail beside a vertical column holding a bold name and a locality,
 * and fills them from a Restaurant2 in setRestaurant. The text column is indented from the
 * thumbnail by a quarter of its side.
 */
package com.zomato.ui.android.Snippets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.zomato.model.Restaurant2;
import com.zomato.ui.android.images.ImageLoader;

/**
 * A restaurant in one line (the map's info window): its picture, name and locality.
 */
public class RestaurantSnippetSmall extends LinearLayout {

    private final ImageView thumb;
    private final TextView name;
    private final TextView locality;

    public RestaurantSnippetSmall(Context context) {
        this(context, null);
    }

    public RestaurantSnippetSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // 40dp in pixels; at density 3.0 the thumbnail is 120 pixels square, and the text column
        // starts 30 pixels after it.
        int side = (int) (40 * getResources().getDisplayMetrics().density);
        thumb = new ImageView(context);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumb, new LayoutParams(side, side));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(side / 4, 0, 0, 0);
        name = new TextView(context);
        name.setTypeface(Typeface.DEFAULT_BOLD);
        locality = new TextView(context);
        texts.addView(name);
        texts.addView(locality);
        addView(texts);
    }

    public void setRestaurant(Restaurant2 restaurant) {
        if (restaurant == null) {
            // Null input leaves the previous content in place.
            return;
        }
        name.setText(restaurant.getName());
        // The verbose locality is preferred; if it is null or empty, the plain locality is shown.
        locality.setText(!TextUtils.isEmpty(restaurant.getLocalityVerbose()) ? restaurant.getLocalityVerbose() : restaurant.getLocality());
        if (!TextUtils.isEmpty(restaurant.getThumbimage())) {
            ImageLoader.load(restaurant.getThumbimage(), thumb, ImageLoader.defaultOptions);
        } else {
            // Clearing the drawable keeps a picture from a restaurant shown earlier in this view
            // from staying.
            thumb.setImageDrawable(null);
        }
    }
}
