/*
 * Shows up to five rating histogram rows in fixed containers, filling them from the response's
 * histogram sections. The constructor finds the five containers and hides them. bind hides them
 * again, then gives each section index its container, fills it with a RatingHistogramRowHolder,
 * pads it and shows it. Sections map in order: the first to five_rating_container and the fifth to
 * one_rating_container; any section past the fifth has no container and is skipped.
 */
package com.application.zomato.activities.reviewpage.controller;

import android.view.View;
import android.widget.LinearLayout;

import com.application.zomato.R;
import com.application.zomato.activities.reviewpage.model.ReviewResponse;
import com.zomato.util.CollectionUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.data.model.RatingHistogramEntry;

import java.util.List;

class HistogramHolder {

    private LinearLayout fiveRatingContainer;
    private LinearLayout fourRatingContainer;
    private LinearLayout threeRatingContainer;
    private LinearLayout twoRatingContainer;
    private LinearLayout oneRatingContainer;

    public HistogramHolder(View view) {
        fiveRatingContainer = ((LinearLayout) view.findViewById(R.id.five_rating_container));
        fourRatingContainer = ((LinearLayout) view.findViewById(R.id.four_rating_container));
        threeRatingContainer = ((LinearLayout) view.findViewById(R.id.three_rating_container));
        twoRatingContainer = ((LinearLayout) view.findViewById(R.id.two_rating_container));
        oneRatingContainer = ((LinearLayout) view.findViewById(R.id.one_rating_container));
        setVisibility(View.GONE);
    }

    /**
     * Hiding all rows before filling means a response with fewer sections than the last one leaves
     * the extra rows hidden; e.g. three sections show only the first three containers.
     */
    public void bind(ReviewResponse response) {
        if (hasRatings(response)) {
            List<RatingHistogramEntry> histogramEntries = response.getRatingHistogram().getSections();
            setVisibility(View.GONE);
            for (int i = 0; i < histogramEntries.size(); i++) {
                View view = getRowContainer(histogramEntries, i);
                if (view != null) {
                    new RatingHistogramRowHolder(view).bind(histogramEntries.get(i));
                    applyPadding(view);
                    view.setVisibility(View.VISIBLE);
                }
            }
        } else {
            setVisibility(View.GONE);
        }

    }

    private void setVisibility(int visibility) {
        fiveRatingContainer.setVisibility(visibility);
        fourRatingContainer.setVisibility(visibility);
        threeRatingContainer.setVisibility(visibility);
        twoRatingContainer.setVisibility(visibility);
        oneRatingContainer.setVisibility(visibility);
    }

    private void applyPadding(View view) {
        view.setPadding(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0,
                ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side),
                ResourceUtils.getDimensionPixelOffset(R.dimen.padding_small));

    }

    /**
     * Maps indexes 0 to 4 onto the containers; any other index gives null, which bind skips.
     */
    private View getRowContainer(List<RatingHistogramEntry> histogramEntries, int i) {
        View view = null;
        switch (i) {
            case 0:
                view = fiveRatingContainer;
                break;
            case 1:
                view = fourRatingContainer;
                break;
            case 2:
                view = threeRatingContainer;
                break;
            case 3:
                view = twoRatingContainer;
                break;
            case 4:
                view = oneRatingContainer;
                break;
        }
        return view;
    }

    /**
     * True only when a histogram exists and its sections list is neither null nor empty; the
     * response itself must not be null.
     */
    private boolean hasRatings(ReviewResponse response) {
        return response.getRatingHistogram() != null && !CollectionUtils.isNullOrEmpty(response.getRatingHistogram().getSections());
    }
}
