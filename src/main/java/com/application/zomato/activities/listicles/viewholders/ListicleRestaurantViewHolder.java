/*
 * Binds one restaurant row of a listicle: a thumbnail, a rating, text fields, an optional event
 * strip and an optional row for other outlets. bind fills the views from the item and hides each
 * text view whose value is blank. It sends taps to the listener given at construction. The text
 * views and the outlets row get their visibility set on every bind, so a recycled holder does not
 * keep them from an earlier item.
 */
package com.application.zomato.activities.listicles.viewholders;

import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.zomato.R;
import com.application.zomato.activities.listicles.items.ListicleRestaurantItem;
import com.application.zomato.activities.listicles.listeners.ListicleListener;
import com.application.zomato.app.AppUtils;
import com.application.zomato.model.Restaurant2;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.CustomViews.ZRatingView;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.images.ImageLoader;

public class ListicleRestaurantViewHolder extends RecyclerView.ViewHolder {
    /**
     * Side length of the square thumbnail, in pixels, read once per holder from a dimension
     * resource.
     */
    private int imageSize = ResourceUtils.getDimensionPixelOffset2(R.dimen.height75);
    private LinearLayout snippetContainer;
    private RoundedImageView restaurantImage;
    private ZRatingView ratingView;
    private ZTextView nameText;
    private ZTextView locationText;
    private ZTextView distanceText;
    private ZTextView cuisinesText;
    private ZTextView costText;
    private ZTextView seeAllText;
    private RelativeLayout outletsContainer;
    ListicleListener listener;
    private IconFont seeAllIcon;

    /**
     * Restaurant of the item last bound. The event click reads it at tap time, so it opens the URL
     * of whatever row this holder shows now.
     */
    private Restaurant2 currentItem;
    private RelativeLayout eventContainer;
    private IconFont eventIcon;
    private ZTextView eventText;
    /**
     * Captured from the layout in the constructor, before any bind changes it. A row without its
     * own colour can then return to the original one after this recycled holder showed a coloured
     * event.
     */
    private ColorStateList defaultEventTextColor;

    public ListicleRestaurantViewHolder(View v, ListicleListener listener) {
        super(v);
        this.listener = listener;
        snippetContainer = (LinearLayout) v.findViewById(R.id.snippet_container);
        restaurantImage = (RoundedImageView) v.findViewById(R.id.restaurant_imageview);
        ratingView = (ZRatingView) v.findViewById(R.id.rating_view);
        nameText = (ZTextView) v.findViewById(R.id.tv_restaurant_name);
        locationText = (ZTextView) v.findViewById(R.id.tv_restaurant_location);
        distanceText = (ZTextView) v.findViewById(R.id.distance_friendly);
        cuisinesText = (ZTextView) v.findViewById(R.id.tv_rest_cuisines);
        costText = (ZTextView) v.findViewById(R.id.tv_cft);
        seeAllText = (ZTextView) v.findViewById(R.id.res_see_all_text);
        seeAllIcon = (IconFont) v.findViewById(R.id.see_all_icon);
        outletsContainer = (RelativeLayout) v.findViewById(R.id.see_other_outlets_container);

        eventContainer = (RelativeLayout)v.findViewById(R.id.event_container);
        eventIcon = (IconFont)v.findViewById(R.id.event_icon);
        eventText = (ZTextView)v.findViewById(R.id.event_text);
        defaultEventTextColor = eventText.getTextColors();
    }

    public void bind(final ListicleRestaurantItem item, int position) {
        // Width and height both use imageSize, so the thumbnail is requested as a square.
        ImageLoader.loadImage(restaurantImage, item.getThumbUrl(), imageSize, imageSize);
        ratingView.setRating(item.getUserRating());

        setTextOrHide(nameText, item.getName());
        setTextOrHide(locationText, item.getLocality());
        setTextOrHide(cuisinesText, item.getCuisines());
        setTextOrHide(costText, item.getCostForTwo());
        setTextOrHide(distanceText, item.getEstablishmentType());

        currentItem = item.getRestaurant();

        // With no restaurant model, the event strip's visibility and colour are left as they are
        // and no event click listener is set.
        if(currentItem != null) {
            if (!StringUtils.isBlank(currentItem.getEventText())) {
                eventText.setText(currentItem.getEventText());
                eventContainer.setVisibility(View.VISIBLE);
            } else {
                eventContainer.setVisibility(View.GONE);
            }

            // A text colour is applied only when a hex value is present. Otherwise the layout's
            // default colour is restored.
            if (!StringUtils.isBlank(currentItem.getEventTextColor())) {
                eventText.setTextColor(AppUtils.colorFromHex(currentItem.getEventTextColor()));
            } else {
                eventText.setTextColor(defaultEventTextColor);
            }

            if (!StringUtils.isBlank(currentItem.getEventUrl())) {
                eventContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUrl(currentItem.getEventUrl());
                    }
                });
            }
        }

        // show the "see other outlets" row only when the item asks for it
        if(item.hasOffers()) {
            setOutletsVisible(true);

            seeAllText.setText(item.getOfferText());
            outletsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRestaurantClicked(item);
                }
            });
            // Taps on the label and on the icon are replayed on the container with performClick.
            // All three therefore lead to the same onRestaurantClicked call for this item.
            seeAllText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    outletsContainer.performClick();
                }
            });
            seeAllIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    outletsContainer.performClick();
                }
            });
        } else {
            setOutletsVisible(false);
        }

        // The listener builds the click listener from the restaurant and the adapter position, so
        // what a tap on the main snippet does is decided there.
        snippetContainer.setOnClickListener(listener.createClickListener(item.getRestaurant(), position));
    }

    /**
     * Passes the event URL on unchanged. A null listener makes the tap do nothing.
     */
    private void openUrl(String url) {
        if(listener != null) {
            listener.onSeeAllClicked(url);
        }
    }

    /**
     * A blank value hides the view. A non-blank value sets the text and shows the view.
     */
    private void setTextOrHide(ZTextView view, String text) {
        if (!StringUtils.isBlank(text)) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }else{
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the outlets row and sets the snippet padding to match. Side and top padding
     * stay fixed. The bottom padding is 0 when the row is shown, so the snippet sits flush against
     * it, and padding_medium when the row is hidden.
     */
    private void setOutletsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        outletsContainer.setVisibility(visibility);

        int paddingSide = ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side);
        int paddingMedium = ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_medium);
        snippetContainer.setPadding(paddingSide, paddingMedium, paddingSide, visible ? 0 : paddingMedium);
    }
}
