/*
 * Drives the review list screen. The constructor finds the toolbar, bottom sheet, overlay and list
 * under a root view, wires a header controller and the list adapter, and leaves the progress
 * overlay showing. showReviews replaces the whole list and rebinds the header. showLoadingFooter,
 * hideLoadingFooter, updateReviews and appendReviews grow the list in place for paging, sharing
 * the loadingMore flag so that at most one loading row exists. The hosting activity must implement
 * Callbacks.
 */
package com.application.zomato.activities.reviewpage.controller;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.activities.reviewpage.adapter.ReviewPageAdapter;
import com.application.zomato.activities.reviewpage.callback.ReviewPageCallback;
import com.application.zomato.activities.reviewpage.model.ReviewResponse;
import com.application.zomato.activities.reviewpage.model.item.FooterItem;
import com.application.zomato.activities.reviewpage.model.item.ReviewItem;
import com.application.zomato.activities.reviewpage.model.item.ReviewTextItem;
import com.application.zomato.red.screens.banner.ProgressNoContentView;
import com.zomato.util.CollectionUtils;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.model.Review2;
import com.zomato.ui.android.CollectionViews.ZBottomSheetHouse;
import com.zomato.ui.android.Helpers.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ReviewPageController {

    private final Context context;
    private ReviewPageAdapter reviewAdapter;
    private RecyclerView recyclerView;
    private ReviewHeaderController headerController;
    /**
     * Set when a loading row is added. It is cleared only when that row is removed or resetLoading
     * runs, and while it is true showLoadingFooter adds nothing.
     */
    private boolean loadingMore = false;
    private Callbacks callbacks;
    private AppCompatActivity activity;

    public ZBottomSheetHouse bottomSheet;

    public Toolbar toolbar;

    /**
     * Replaces every item with a leading FooterItem plus one ReviewItem per entry, then rebinds
     * the header. After a filter change, a null or empty list puts the header in its no-content
     * state. Otherwise a non-empty list scrolls to the top and notifies the activity. Example: a
     * filter change returning zero reviews leaves one item and binds with showNoContentView true.
     */
    public void showReviews(ReviewResponse reviewResponse, boolean showLoadingView, double ratingValue, boolean isFilterChanged) {

        boolean showNoContentView = false;
        List<Review2.ReviewEntry> reviewEntries = reviewResponse.getReviews();

        if (isFilterChanged) {
            if (CollectionUtils.isNullOrEmpty(reviewEntries)) {
                showNoContentView = true;
            }
        } else {
            if (!CollectionUtils.isNullOrEmpty(reviewEntries)) {
                recyclerView.scrollToPosition(0);
                callbacks.onNewReviewsShown();
            }
        }

        List<BrandPageItem> items = buildItemsWithHeader(reviewResponse);
        reviewAdapter.setItems(items);

        headerController.bind(reviewResponse, showLoadingView, ratingValue, showNoContentView);
    }

    View rootView;

    /**
     * FooterItem goes in at index 0 ahead of the reviews, so three reviews give four items.
     */
    private List<BrandPageItem> buildItemsWithHeader(ReviewResponse reviewResponse) {

        List<BrandPageItem> items = new ArrayList<>(10);

        items.add(0, new FooterItem());

        items.addAll(buildReviewItems(reviewResponse));

        return items;
    }

    /**
     * A null review list yields an empty list instead of failing.
     */
    private ArrayList<BrandPageItem> buildReviewItems(ReviewResponse reviewResponse) {
        ArrayList<BrandPageItem> items = new ArrayList<>();
        if (reviewResponse.getReviews() != null) {
            for (Review2.ReviewEntry reviewEntry : reviewResponse.getReviews()) {
                items.add(new ReviewItem(reviewEntry.getReview()));
            }
        }
        return items;
    }

    public void showLoadingFooter() {
        if (reviewAdapter != null && !loadingMore) {
            loadingMore = true;
            // 3 is the view type of the loading footer
            reviewAdapter.addItem(new BrandPageItem(3));
        }
    }

    /**
     * Removes the last item only when its view type is 3, and only then clears loadingMore. If
     * something was appended after the loading row, that row and the flag both stay.
     */
    public void hideLoadingFooter() {

        if (reviewAdapter != null && reviewAdapter.getItemCount() > 0) {
            if (reviewAdapter.getItemViewType(reviewAdapter.getItemCount() - 1) == 3) {
                reviewAdapter.removeItem(reviewAdapter.getItem(reviewAdapter.getItemCount() - 1));
                loadingMore = false;
            }
        }
    }

    /**
     * Appends review items without the leading FooterItem that showReviews adds.
     */
    public void updateReviews(ReviewResponse reviewResponse) {
        if (reviewAdapter != null) {
            reviewAdapter.addItems(buildReviewItems(reviewResponse));
        }
    }

    /**
     * The loading row comes off first, so the text item lands at the very end rather than before
     * it.
     */
    public void appendReviews(ReviewResponse reviewResponse) {
        hideLoadingFooter();
        reviewAdapter.addItem(createFooterItem(reviewResponse));
    }

    private BrandPageItem createFooterItem(ReviewResponse reviewResponse) {
        return new ReviewTextItem(reviewResponse);
    }

    /**
     * The activity is cast to Callbacks, so an activity that doesn't implement it fails here with
     * ClassCastException. The overlay must exist before setOverlayVisible(true), which shows
     * progress and hides the list until reversed.
     */
    public ReviewPageController(AppCompatActivity activity, Context context, View rootView, ReviewPageCallback reviewPageCallback, RecyclerView.OnScrollListener scrollListener) {
        this.context = context;
        this.activity = activity;
        this.rootView = rootView;

        this.callbacks = (Callbacks) activity;
        this.headerController = new ReviewHeaderController(context, rootView.findViewById(R.id.header_container), reviewPageCallback);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.reviews_recyclerview);
        bottomSheet = (ZBottomSheetHouse) rootView.findViewById(R.id.bottom_sheet);
        overlay = new ProgressNoContentView(rootView.findViewById(R.id.all_reviews_overlay));
        overlay.noContentView.setVisibility(View.GONE);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        setOverlayVisible(true);
        setupRecyclerView(scrollListener);
    }

    private void setupRecyclerView(RecyclerView.OnScrollListener scrollListener) {
        // 1 = vertical orientation
        recyclerView.setLayoutManager(new LinearLayoutManager(context, 1, false));
        reviewAdapter = new ReviewPageAdapter(context, activity);
        // The adapter gets an empty list, so the list has a data source before showReviews
        // supplies items.
        reviewAdapter.setItems(new ArrayList<BrandPageItem>());
        recyclerView.setAdapter(reviewAdapter);
        recyclerView.addOnScrollListener(scrollListener);
    }


    public RecyclerView.Adapter getAdapter() {
        return reviewAdapter;
    }

    public int getHeaderHeight() {
        return headerController.getFiltersHeight();
    }

    public void setHeaderHeight(int height) {
        headerController.setContainerOffset(height);
    }

    public void showHeader() {
        headerController.elevate();
    }

    public void hideHeader() {
        headerController.resetElevation();
    }

    public RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    public void setReviewsVisible(boolean show) {
        if (show) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    public interface Callbacks {
        void onRetry();

        void onNewReviewsShown();
    }

    public ProgressNoContentView overlay;

    /**
     * Hiding turns off the overlay and the progress view but leaves the no-content view's
     * visibility as it was. The list is always set opposite to show.
     */
    public void setOverlayVisible(boolean show) {
        if (show) {
            overlay.view.setVisibility(View.VISIBLE);
            overlay.progressView.setVisibility(View.VISIBLE);
            overlay.noContentView.setVisibility(View.GONE);
        } else {
            overlay.view.setVisibility(View.GONE);
            overlay.progressView.setVisibility(View.GONE);
        }
        setReviewsVisible(!show);
    }

    /**
     * Clearing loadingMore lets the next showLoadingFooter add a row again.
     */
    public void resetLoading() {
        reviewAdapter.clearReviews();
        loadingMore = false;
    }

    public void setupOverlayRetry() {
        overlay.noContentView.setOnRefreshClickListener(new RefreshClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh taps on the no-content view reach the activity's onRetry.
                callbacks.onRetry();
            }
        });
    }

    /**
     * Showing hides progress and sets the no-content type. Hiding only hides the no-content view
     * and leaves the overlay container as it is.
     */
    public void showEmptyState(boolean show, int type) {

        if (show) {
            overlay.view.setVisibility(View.VISIBLE);
            overlay.noContentView.setVisibility(View.VISIBLE);
            overlay.noContentView.setNoContentViewType(type);
            overlay.progressView.setVisibility(View.GONE);
        } else {
            overlay.noContentView.setVisibility(View.GONE);
        }
        setReviewsVisible(!show);
    }
}
