/*
 * Fills the rating header: a rating view sized from the screen width, plus two text lines chosen
 * from the user rating's status, its vote count, an opening-soon flag and a rating factor. bind
 * stores the two flags in fields before bindRating reads them. The header starts hidden and is
 * shown only when the response has a user rating.
 */
package com.application.zomato.activities.reviewpage.controller;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.application.zomato.R;
import com.application.zomato.activities.reviewpage.model.ReviewResponse;
import com.application.zomato.app.ZomatoApp;
import com.zomato.util.ResourceUtils;
import com.zomato.data.user.Rate;
import com.zomato.ui.android.CustomViews.ZRatingView;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.util.UiUtils;

class RatingHeaderHolder {

    View itemView;
    ZTextView basedOnText;
    ZTextView extraInfoText;
    ZRatingView ratingView;
    /**
     * Kept from the last bind call for bindRating to read.
     */
    private boolean openingSoon;
    private double ratingFactor;

    public RatingHeaderHolder(View view) {
        itemView = view;
        ratingView = (ZRatingView) view.findViewById(R.id.rating_view);
        basedOnText = (ZTextView) view.findViewById(R.id.based_on_rating_text);
        extraInfoText = (ZTextView) view.findViewById(R.id.rating_extra_info_text);
        setVisibility(View.GONE);
    }

    public void setVisibility(int visibility) {
        itemView.setVisibility(visibility);
    }

    public void bind(ReviewResponse response, boolean openingSoon, double ratingFactor) {
        this.openingSoon = openingSoon;
        this.ratingFactor = ratingFactor;
        bindText(response);
    }

    /**
     * The extra info line is first reset to the generic subtext; bindRating may then replace or
     * hide it.
     */
    private void bindText(ReviewResponse response) {
        extraInfoText.setText(ResourceUtils.getString(R.string.rating_subtext));
        bindRating(response);
        applyPadding();
    }

    private void applyPadding() {
        itemView.setPadding(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side),
                ResourceUtils.getDimensionPixelOffset(R.dimen.padding_medium),
                ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side),
                ResourceUtils.getDimensionPixelOffset(R.dimen.padding_medium));

    }

    /**
     * The branches are tried in order and the first match wins: a non-empty rating status; a
     * nonzero aggregate with votes, not opening soon and a factor of exactly 1; opening soon; an
     * aggregate of "0". If none match, both texts keep what they had. E.g. aggregate "3.9" with
     * 120 votes, not opening soon and factor 1 takes the second branch.
     */
    private void bindRating(ReviewResponse response) {
        if (response.getUserRating() == null) {
            setVisibility(View.GONE);
        } else {
            Rate rate = response.getUserRating();
            setVisibility(View.VISIBLE);
            ratingView.setRating(rate);
            int width = UiUtils.getScreenWidth(ZomatoApp.getInstance().getApplicationContext());
            // Width is one eighth and height one tenth of the screen width; a 1080 pixel wide
            // screen gives 135 by 108 pixels.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width / 8, width / 10);
            ratingView.setLayoutParams(lp);
            ratingView.setPadding(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_very_small), 0,
                    ResourceUtils.getDimensionPixelOffset(R.dimen.padding_very_small), 0);
            if (!TextUtils.isEmpty(rate.getRatingStatus())) {
                extraInfoText.setText(rate.getRatingStatusText());
                basedOnText.setVisibility(View.GONE);
            } else if (!rate.getAggregateRating().equals("0") && rate.getVotes() > 0 && !openingSoon && ratingFactor == 1) {
                basedOnText.setText(ResourceUtils.getFormattedString(R.string.based_on_count_rating, rate.getVotes()));
                extraInfoText.setVisibility(View.VISIBLE);
            } else if (openingSoon) {
                basedOnText.setText(R.string.restaurant_opening_soon);
                basedOnText.append(". " + ResourceUtils.getString(R.string.watch_this_space));
                extraInfoText.setVisibility(View.GONE);
            } else if (rate.getAggregateRating().equals("0")) {
                basedOnText.setText(R.string.not_enough_votes_text);
                extraInfoText.setText(ResourceUtils.getString(R.string.rate_this_place_text));
            }
        }
    }
}
