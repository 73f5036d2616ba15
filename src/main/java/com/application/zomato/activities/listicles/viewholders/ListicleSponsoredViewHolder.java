/*
 * Binds a sponsored restaurant card: a wide image, a rating and text fields that are hidden when
 * blank. bind loads the image at screen width by card height and fills each text view. It then
 * sets a click listener on the card, which the provider builds from the restaurant and the
 * position.
 */
package com.application.zomato.activities.listicles.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.application.zomato.R;
import com.application.zomato.activities.listicles.items.SponsoredRestaurantItem;
import com.application.zomato.activities.listicles.listeners.RestaurantClickProvider;
import com.application.zomato.app.ZomatoApp;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.CustomViews.ZRatingView;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.util.UiUtils;

public class ListicleSponsoredViewHolder extends RecyclerView.ViewHolder {
    /**
     * Height of the card image in pixels, read once per holder from a dimension resource.
     */
    private int cardHeight = ResourceUtils.getDimensionPixelOffset2(R.dimen.height85);
    /**
     * Read from the application context when the holder is created. Every image is therefore
     * requested as wide as the screen, whatever the card's measured width.
     */
    private int screenWidth = UiUtils.getScreenWidth(ZomatoApp.getInstance().getApplicationContext());

    private RelativeLayout snippetContainer;
    private RoundedImageView imageView;
    private ZRatingView ratingView;
    private ZTextView nameText;
    private ZTextView addressText;
    private ZTextView distanceText;
    private ZTextView cuisinesText;
    private ZTextView costText;

    private RestaurantClickProvider listener;

    public ListicleSponsoredViewHolder(View v, RestaurantClickProvider listener) {
        super(v);
        this.listener = listener;
        snippetContainer = (RelativeLayout) v.findViewById(R.id.snippet_container);
        imageView = (RoundedImageView) v.findViewById(R.id.sponsored_image_view);
        ratingView = (ZRatingView) v.findViewById(R.id.rest_rating_view);
        nameText = (ZTextView) v.findViewById(R.id.tv_rest_name);
        addressText = (ZTextView) v.findViewById(R.id.tv_rest_address);
        distanceText = (ZTextView) v.findViewById(R.id.tv_rest_friendly_distance);
        cuisinesText = (ZTextView) v.findViewById(R.id.tv_rest_cuisines);
        costText = (ZTextView) v.findViewById(R.id.tv_rest_cft);
    }

    public void bind(final SponsoredRestaurantItem item, int position) {
        // The target size is screenWidth by cardHeight. For example, a 1080-pixel screen and a
        // 255-pixel card height request a 1080 × 255 image.
        ImageLoader.loadImage(imageView, item.getThumbUrl(), screenWidth, cardHeight);
        ratingView.setRating(item.getUserRating());

        setTextOrHide(nameText, item.getName());
        setTextOrHide(addressText, item.getLocality());
        setTextOrHide(cuisinesText, item.getCuisines());
        setTextOrHide(costText, item.getCostForTwo());
        setTextOrHide(distanceText, item.getEstablishmentType());

        // The RestaurantClickProvider decides what a tap does; this holder only passes the
        // restaurant model and the adapter position.
        snippetContainer.setOnClickListener(listener.createClickListener(item.getRestaurant(), position));
    }

    /**
     * A blank value hides the view. A non-blank value sets the text and makes the view visible.
     */
    private void setTextOrHide(ZTextView view, String text) {
        if (!StringUtils.isBlank(text)) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }else{
            view.setVisibility(View.GONE);
        }
    }
}
