/*
 * Binds a restaurant into a recycled snippet row: it sets the snippet and rating, sends taps on
 * the whole row to the adapter's item listener with the restaurant's id, and styles the row by Red
 * membership. Non-members get dimmed children, a visible not-on-gold label and recomputed padding;
 * members get full opacity, a hidden label and the snippet's default padding.
 */
package com.application.zomato.red.screens.partners;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.application.zomato.R;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.red.screens.banner.RedBannerBaseAdapter;
import com.zomato.model.RedMembership;
import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.CustomViews.ZRatingView;
import com.zomato.ui.android.Separators.ZSeparator;
import com.zomato.ui.android.Snippets.RestaurantSnippet;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.util.UiUtils;

public class RestaurantViewHolder extends RecyclerView.ViewHolder {
    private ViewGroup container;
    private RestaurantSnippet snippet;

    private ZTextView notOnGoldText;
    private ZRatingView ratingView;
    private ZSeparator separator;

    /**
     * Forwards a row tap as the clicked view, the restaurant's id and the restaurant itself; the
     * listener must be non-null when the row is tapped.
     */
    class RestaurantClickListener implements View.OnClickListener {
        final Restaurant2 restaurant;
        final RedBannerBaseAdapter.OnBannerClickListener resClickListener;

        RestaurantClickListener(RedBannerBaseAdapter.OnBannerClickListener onBannerClickListener, Restaurant2 restaurant2) {
            this.resClickListener = onBannerClickListener;
            this.restaurant = restaurant2;
        }

        @Override
        public void onClick(View view) {
            this.resClickListener.onItemClick(view, this.restaurant.getId(), this.restaurant);
        }
    }

    public RestaurantViewHolder(View view) {
        super(view);
        // The item's root view is itself the container, so it must be a ViewGroup for both this
        // cast and the alpha pass over its children.
        this.container = (ViewGroup) view;
        this.snippet = (RestaurantSnippet) view.findViewById(R.id.restaurant_snippet);
        this.separator = (ZSeparator) view.findViewById(R.id.restaurant_separator);
        this.ratingView = (ZRatingView) view.findViewById(R.id.restaurant_snippet_rating_view);
        this.notOnGoldText = (ZTextView) view.findViewById(R.id.tv_not_on_gold_text);
    }

    public void bind(Restaurant2 data, RedBannerBaseAdapter.OnBannerClickListener resClickListener) {
        this.snippet.setRestaurant(data);
        this.container.setOnClickListener(new RestaurantClickListener(resClickListener, data));
        this.ratingView.setRating(data.getUserRating());
        RedMembership redMembership = data.getRedMembership();
        // A null membership counts as a non-member.
        if (redMembership == null || !redMembership.isRedMember()) {
            // Dim non-member restaurants while keeping the label fully visible
            UiUtils.setChildrenAlphaExcept(this.container, 0.3f, this.notOnGoldText);
            this.notOnGoldText.setVisibility(View.VISIBLE);
            // Top and bottom padding keep the snippet's own value; left and right become
            // padding_side when the snippet has side padding, and zero otherwise.
            if (this.snippet.hasSidePadding()) {
                this.snippet.setPadding(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), this.snippet.getTopBottomPadding(), ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), this.snippet.getTopBottomPadding());
                return;
            } else {
                this.snippet.setPadding(0, this.snippet.getTopBottomPadding(), 0, this.snippet.getTopBottomPadding());
                return;
            }
        }
        // Members reset the label, alpha and padding explicitly because a recycled holder may
        // still carry the dimmed state of a previous non-member row.
        this.notOnGoldText.setVisibility(View.GONE);
        UiUtils.setChildrenAlphaExcept(this.container, 1.0f, this.notOnGoldText);
        this.snippet.setDefaultPadding();
    }
}
