/*
 * A vertical LinearLayout that inflates its own layout once, then keeps two views from it: a
 * container for rows and the "see all" view. setRecommendations empties the container and adds one
 * inflated row per review, stopping at maxShown, with the review's name and template text. Row
 * taps read the itemClickListener field when the tap happens, so a listener set after the rows
 * exist still receives them. The see-all handler is bound straight to its view.
 */
package com.application.zomato.restaurant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.zomato.R;
import com.zomato.model.Review;

import java.util.List;

/**
 * The restaurant page's "recommended by" section: a title with an optional "See all", then up to
 * a given number of users who recommended the place, each with what they said. Taps go to the
 * listeners.
 */
public class ZRestaurantUserRecommendationView extends LinearLayout {

    public interface SeeAllClickListener {
        void onSeeAllClicked();
    }

    public interface ItemClickListener {
        void onItemClicked(Review review);
    }

    /**
     * Holds only the recommendation rows; each setRecommendations call empties and refills it.
     */
    private final LinearLayout itemsContainer;
    private final View seeAll;
    private ItemClickListener itemClickListener;

    public ZRestaurantUserRecommendationView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.restaurant_user_recommendation_view, this, true);
        itemsContainer = (LinearLayout) findViewById(R.id.recommendation_items);
        seeAll = findViewById(R.id.recommendation_see_all);
    }

    public void setSeeAllVisible(boolean visible) {
        seeAll.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Replaces any earlier handler on the see-all view; each tap calls the given listener.
     */
    public void setOnZRestaurantUserRecommendationViewSeeAllClickListener(final SeeAllClickListener listener) {
        seeAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSeeAllClicked();
            }
        });
    }

    /**
     * Only stored, not bound to rows: rows read the field on click, so this also covers rows
     * already built.
     */
    public void setOnZRestaurantUserRecommendationViewItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Shows min(size, maxShown) rows: 5 reviews with maxShown 3 gives rows for indexes 0 to 2, and
     * a maxShown of 0 or less leaves the container empty.
     */
    public void setRecommendations(List<Review> recommendations, int maxShown) {
        // Clearing first makes each call replace the rows instead of appending to them.
        itemsContainer.removeAllViews();
        for (int i = 0; i < recommendations.size() && i < maxShown; i++) {
            final Review review = recommendations.get(i);
            // attachToRoot false applies the container's layout params without adding the row;
            // addView below adds it after its text and listener are set.
            View item = LayoutInflater.from(getContext()).inflate(R.layout.restaurant_user_recommendation_item, itemsContainer, false);
            ((TextView) item.findViewById(R.id.recommendation_user_name)).setText(review.getName());
            ((TextView) item.findViewById(R.id.recommendation_text)).setText(review.getTemplateText());
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, a tap does nothing.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClicked(review);
                    }
                }
            });
            itemsContainer.addView(item);
        }
    }
}
