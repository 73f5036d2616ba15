/*
 * Shows the rating row of a review snippet in one of two modes. One mode draws a numeric rating
 * with NewRatingView plus its value as text. The other shows a positive or negative label for
 * rates that carry only a rating type. setRating picks the mode, sets the review time from the
 * Rate and shows or hides the whole row; the constructor starts the row hidden.
 */
package com.application.zomato.views.review;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.application.zomato.R;
import com.application.zomato.app.AppUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.data.user.Rate;
import com.zomato.ui.android.CustomViews.NewRatingView;
import com.zomato.ui.android.TextViews.ZTextView;

public class RatingReviewView {
    private View ratingLayout;
    private ZTextView reviewTimeText;
    private NewRatingView normalRatingView;
    private ZTextView copyRatedText;
    private ZTextView urbanSpoonRating;

    public RatingReviewView(View root) {
        ratingLayout = root.findViewById(R.id.rating_layout);
        reviewTimeText = (ZTextView) root.findViewById(R.id.review_snippet_review_time);
        normalRatingView = (NewRatingView) root.findViewById(R.id.normal_rating_view);
        copyRatedText = (ZTextView) root.findViewById(R.id.copy_rated_text);
        urbanSpoonRating = (ZTextView) root.findViewById(R.id.urban_spoon_rating);
        hide();
    }

    public void hide() {
        ratingLayout.setVisibility(View.GONE);
    }
    public void show() {
        ratingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A null rate leaves the time text untouched. A non-positive timestamp, or any failure while
     * formatting, clears it.
     */
    private void setReviewTime(Rate rate) {
        if(rate == null) {
            return;
        }
        try {
            if (rate.getTimestamp() > 0) {
                reviewTimeText.setText(AppUtils.timeAgo(rate.getTimestamp()));
            } else {
                reviewTimeText.setText("");
            }
        } catch (Exception e) {
            reviewTimeText.setText("");
        }
    }

    private void alignUrbanSpoonLeft() {
        // Adds the rule to the existing params, so the alignment stays for later binds.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) urbanSpoonRating.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        urbanSpoonRating.setLayoutParams(layoutParams);
    }

    /**
     * There are three cases in order: a non-blank colour with a non-zero rating, then a rate whose
     * type is above 0, and otherwise nothing, which hides the row.
     */
    public void setRating(double rating, String ratingColor, Rate rate) {
        setReviewTime(rate);

        // For rating 4.5 with a colour, the numeric view and the text "4.5" are shown and the type
        // label is hidden.
        if(!StringUtils.isBlank(ratingColor) && rating != 0.0) {
            if(normalRatingView.getVisibility() != View.VISIBLE) {
                normalRatingView.setVisibility(View.VISIBLE);
            }

            if(copyRatedText.getVisibility() != View.VISIBLE) {
                copyRatedText.setVisibility(View.VISIBLE);
            }

            if (urbanSpoonRating.getVisibility() == View.VISIBLE) {
                urbanSpoonRating.setVisibility(View.GONE);
            }

            normalRatingView.showRating((float)rating, ratingColor);

            // A negative rating still enters this branch but hides the text copy.
            if(rating > 0) {
                copyRatedText.setText(String.valueOf(rating));
                copyRatedText.setColorType(ZTextView.ColorType.CUSTOM);
                copyRatedText.setTextColor(AppUtils.colorFromHex(ratingColor));
                copyRatedText.setVisibility(View.VISIBLE);
            } else {
                copyRatedText.setVisibility(View.GONE);
            }
            show();
        } else if(rate != null && rate.getRatingType() > 0) {
            if (urbanSpoonRating.getVisibility() != View.VISIBLE) {
                urbanSpoonRating.setVisibility(View.VISIBLE);
            }

            if(normalRatingView.getVisibility() == View.VISIBLE) {
                normalRatingView.setVisibility(View.GONE);
            }

            if(copyRatedText.getVisibility() == View.VISIBLE) {
                copyRatedText.setVisibility(View.GONE);
            }

            // Type 1 shows the positive string and type 2 the negative one. Any other type keeps
            // the previous text and alignment.
            switch (rate.getRatingType()) {
                case 1: {
                    urbanSpoonRating.setText(ResourceUtils.getString(R.string.positive));
                    alignUrbanSpoonLeft();
                    break;
                }
                case 2: {
                    urbanSpoonRating.setText(ResourceUtils.getString(R.string.negative));
                    alignUrbanSpoonLeft();
                    break;
                }
            }
            if (!StringUtils.isBlank(ratingColor)) {
                // The colour is expected without a leading '#'. Color.parseColor throws
                // IllegalArgumentException on a string it cannot parse.
                urbanSpoonRating.setTextColor(Color.parseColor("#" + ratingColor));
            }
            show();
        } else {
            hide();
        }
    }
}
