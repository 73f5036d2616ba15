/*
 * Builds a vertical card from a bold name, a locality line and a hidden bookmark text, and fills
 * them from a Restaurant2 in setRestaurant. An optional picture is inserted above the name on the
 * first setImage call. The bookmark appears only once a right-icon listener is set, and
 * setWishList switches its glyph and colour between the two states.
 */
package com.zomato.ui.android.Snippets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.zomato.model.Restaurant2;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.ui.android.R;

/**
 * A compact restaurant card: its name and the area it is in.
 */
public class RestaurantSnippet extends LinearLayout {

    private final TextView name;
    private final TextView locality;
    private final TextView bookmark;
    /**
     * Null until setImage first runs, so cards without a picture carry no image view.
     */
    private ImageView image;

    public RestaurantSnippet(Context context) {
        this(context, null);
    }

    public RestaurantSnippet(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 12dp in pixels; at density 2.0 this is 24 pixels on every side, the same value
        // setDefaultPadding restores.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        name = new TextView(context);
        name.setTypeface(Typeface.DEFAULT_BOLD);
        name.setTextSize(16);
        locality = new TextView(context);
        addView(name);
        addView(locality);
        bookmark = new TextView(context);
        bookmark.setVisibility(GONE);
        addView(bookmark);
    }

    public void setRestaurant(Restaurant2 restaurant) {
        if (restaurant == null) {
            // A null restaurant leaves the card showing its previous content.
            return;
        }
        name.setText(restaurant.getName());
        // Falls back to the address only when the locality is null, not when it is empty.
        locality.setText(restaurant.getLocality() != null ? restaurant.getLocality() : restaurant.getAddress());
        setWishList(restaurant.isUserWishlist());
    }

    /**
     * Shows a picture above the name (an image url, or "drawable://<id>" for a bundled one).
     */
    public void setImage(String url) {
        if (image == null) {
            image = new ImageView(getContext());
            image.setAdjustViewBounds(true);
            // Index 0 places the picture above the name and locality.
            addView(image, 0);
        }
        com.zomato.ui.android.images.ImageLoader.loadImage(image, null, url);
    }

    /** The padding the snippet is built with. */
    public void setDefaultPadding() {
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }

    public int getTopBottomPadding() {
        return getPaddingTop();
    }

    /**
     * True if either horizontal padding is positive; vertical padding is ignored.
     */
    public boolean hasSidePadding() {
        return getPaddingLeft() > 0 || getPaddingRight() > 0;
    }

    public void setOnSnippetClickListener(final RefreshClickListener listener) {
        // A null listener clears the click handler instead of installing a wrapper that would call
        // through null.
        setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    /** The bookmark control at the end of the snippet. */
    public void setOnClickListenerOnRightIcon(final RefreshClickListener listener) {
        bookmark.setVisibility(listener == null ? GONE : VISIBLE);
        bookmark.setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    public void setWishList(boolean wishlisted) {
        bookmark.setSelected(wishlisted);
        // Selected state, glyph and colour are all driven by the same flag, so they change
        // together.
        bookmark.setText(getContext().getString(wishlisted ? R.string.iconfont_heart_filled : R.string.iconfont_heart_empty));
        // coloured as UiUtils.setWishlistIcon colours a bookmark
        bookmark.setTextColor(getResources().getColor(wishlisted ? R.color.color_red : R.color.color_text_grey));
    }
}
