/*
 * Runs the header above the review list: a rating header, a rating histogram, a hidden-reviewers
 * row and a filters bar, all inside one MeasurableLinearLayout. Each layout pass of that container
 * reports its height to the callback through onHeightChanged. bind fills every part from one
 * ReviewResponse and shows the filters only outside rating-only mode. setContainerOffset, elevate
 * and resetElevation move the container and change its shadow.
 */
package com.application.zomato.activities.reviewpage.controller;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.activities.brandpage.viewholders.BrandFiltersViewHolder;
import com.application.zomato.activities.listicles.items.SectionedItemList;
import com.application.zomato.activities.reviewpage.callback.ReviewPageCallback;
import com.application.zomato.activities.reviewpage.model.ReviewResponse;
import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.customViewGroups.LayoutBoundsListener;
import com.zomato.ui.android.customViewGroups.MeasurableLinearLayout;

class ReviewHeaderController {

    Context context;
    RatingHeaderHolder ratingHeader;
    HistogramHolder histogram;
    MeasurableLinearLayout container;
    BrandFiltersViewHolder filterController;
    View filters;
    private ReviewersHolder ratingOnlyHolder;

    /**
     * Height is the absolute difference of bottom and top; e.g. top 0 and bottom 420 report 420.
     */
    public ReviewHeaderController(Context context, View container, final ReviewPageCallback callback) {
        this.context = context;
        this.container = (MeasurableLinearLayout) container;
        this.container.setMeasurableLayoutCallBack(new LayoutBoundsListener() {
            @Override
            public void getLayoutBounds(int l, int t, int r, int b) {
                int height = Math.abs(b - t);
                callback.onHeightChanged(height);
            }
        });
        bindViews(callback);
    }

    /**
     * Filters start hidden until bind decides on them; the same callback is also handed to the
     * filters holder.
     */
    private void bindViews(ReviewPageCallback callback) {
        ratingHeader = new RatingHeaderHolder(container.findViewById(R.id.rating_header));
        histogram = new HistogramHolder(container.findViewById(R.id.histogram_container));
        filters = container.findViewById(R.id.review_filters);
        filterController = new BrandFiltersViewHolder(context, filters, callback);
        filters.setVisibility(View.GONE);
        ratingOnlyHolder = new ReviewersHolder(container.findViewById(R.id.rating_only_container));
    }

    public void bind(ReviewResponse response, boolean openingSoon, double ratingFactor, boolean ratingOnly) {
        ratingHeader.bind(response, openingSoon, ratingFactor);
        histogram.bind(response);
        // getUserRating() is dereferenced here, so the response must carry a rating. Its vote
        // count is what ReviewersHolder uses as the reviewer count.
        ratingOnlyHolder.bind(response.getHiddenReviewers(), response.getUserRating().getVotes(), ratingOnly);
        bindFilters(createFilterItem(response));
        if (ratingOnly) {
            filters.setVisibility(View.GONE);
        } else {
            filters.setVisibility(View.VISIBLE);
        }
    }

    private void bindFilters(BrandPageItem item) {
        SectionedItemList sectionedItemList = (SectionedItemList) item;
        filterController.bindListicleFilters(sectionedItemList);
    }

    /**
     * The filter item is built from the whole response, whose class extends AvailableFilters.
     */
    private BrandPageItem createFilterItem(ReviewResponse response) {
        return new SectionedItemList(response);
    }

    /**
     * Returns 0 when there is no filters view or it has not been laid out yet.
     */
    public int getFiltersHeight() {
        if (filters != null && filters.getHeight() != 0) {
            return filters.getHeight();
        }
        return 0;
    }

    /**
     * Sets an absolute position, not a shift: offset 120 puts the container at Y = -120, moving it
     * up by 120 pixels.
     */
    public void setContainerOffset(int offset) {
        container.setY(-offset);
    }

    /**
     * Elevation exists only from API 21 on, so older versions get no shadow; the padding_small
     * dimension sets the elevation amount.
     */
    public void elevate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            container.setElevation(ResourceUtils.getDimension(R.dimen.padding_small));
        }
    }

    public void resetElevation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            container.setElevation(0);
        }
    }
}
