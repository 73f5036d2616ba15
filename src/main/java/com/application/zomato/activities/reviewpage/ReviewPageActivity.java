/*
 * Shows a restaurant's reviews as a paged list with a filter row, a sort sheet and a header that
 * follows scrolling. loadPage builds a ReviewFetchTask, and its callbacks push results into the
 * ReviewPageController, which owns the views and the adapter. listManager marks a fetch in flight,
 * and startOffset and totalCount drive paging. listingFilter plus sortFilter form the key of the
 * current query. Scrolling, filter and sort choices, retry and upload notifications all feed back
 * into loadPage or into the header state.
 */
package com.application.zomato.activities.reviewpage;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.activities.brandpage.ui.callbacks.FilterListener;
import com.application.zomato.activities.brandpage.viewholders.BrandFiltersViewHolder;
import com.application.zomato.activities.reviewpage.adapter.ReviewPageAdapter;
import com.application.zomato.activities.reviewpage.callback.ReviewPageCallback;
import com.application.zomato.activities.reviewpage.controller.ReviewPageController;
import com.application.zomato.activities.reviewpage.model.ReviewResponse;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadManager2;
import com.zomato.logging.CrashReporter;
import com.zomato.util.CollectionUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.model.Photo;
import com.zomato.model.Review2;
import com.zomato.data.user.FollowableUser;
import com.zomato.ui.android.baseClasses.ZToolBarActivityWithAeroBar;
import com.zomato.ui.android.util.UiUtils;

import java.util.List;

public class ReviewPageActivity extends ZToolBarActivityWithAeroBar implements ReviewPageController.Callbacks, UploadListener
{
    /**
     * While listingFilter and sortFilter still hold these start values, their concatenation equals
     * defaultKey. A load from offset 0 then counts as the first page and shows the full overlay.
     */
    private String listingFilter = "current";
    private String sortFilter = "sort";
    private String defaultKey = listingFilter + sortFilter;
    /**
     * True while a fetch is in flight. loadPage returns at once while it is set, so scrolling
     * cannot start a second request for the same page.
     */
    private boolean listManager;
    private ReviewPageController controller;
    private int startOffset, resId;
    private int statusId;
    private boolean openingSoon;
    private int totalCount;
    /**
     * Sum of vertical scroll deltas since the last reset. It drives the header height and the
     * toolbar elevation.
     */
    private int scrollY;
    /**
     * Set by upload notifications. The next onResume then reloads from the first page.
     */
    private boolean needsRefresh;
    /**
     * Scroll distance at which the header is fully shown, computed in updateToolbarOffset. It
     * stays 0 until the filter view reports a height.
     */
    private int scrollThreshold;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_page);
        View bottomSheet = findViewById(R.id.bottom_sheet);
        // The controller must exist before initViews and loadFirstPage, because both use it. The
        // filter and scroll listeners it receives call back into this activity.
        controller = new ReviewPageController(this, this, bottomSheet, createFilterListener(), createScrollListener());
        initViews();
        loadFirstPage();
    }

    @NonNull
    private RecyclerView.OnScrollListener createScrollListener()
    {
        return new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                if (controller.getAdapter() != null)
                {
                    scrollY += dy;
                    updateToolbarElevation(scrollY);
                    // A new page is requested only when the list cannot scroll further down, no
                    // fetch is running and fewer reviews are loaded than the server's total. For
                    // example, with 40 of 45 loaded and the list at its bottom, the next load
                    // starts at offset 40.
                    if (controller.getRecyclerView().canScrollVertically(1) ||
                            listManager ||
                            ((ReviewPageAdapter) controller.getAdapter()).getReviewCount() >= totalCount)
                    {
                        return;
                    }

                    startOffset = ((ReviewPageAdapter) controller.getAdapter()).getReviewCount();
                    loadPage(startOffset, listingFilter + sortFilter);
                }
            }
        };
    }

    /**
     * Maps the scroll position to the header state. At or past scrollThreshold, the header is
     * shown at the threshold height and setToolbarElevation gets false. Between 0 and the
     * threshold, the header is hidden, elevation is set and the header height follows the scroll,
     * for example 120 with a threshold of 300. At 0 or below, the height is 0.
     */
    private void updateToolbarElevation(int sampleRangeY)
    {
        if (sampleRangeY >= scrollThreshold)
        {
            controller.setHeaderHeight(scrollThreshold);
            controller.showHeader();
            setToolbarElevation(false);
        } else if(sampleRangeY < scrollThreshold
                && sampleRangeY > 0)
        {
            controller.hideHeader();
            setToolbarElevation(true);
            controller.setHeaderHeight(sampleRangeY);
        } else if(sampleRangeY <= 0)
        {
            controller.hideHeader();
            setToolbarElevation(true);
            controller.setHeaderHeight(0);
        }
    }

    private void initViews()
    {
        // Arguments are read before the first load, so resId is set when loadFirstPage builds the
        // request URL.
        readArguments(getIntent().getExtras());
        resetAdapter();
        if (controller != null)
        {
            controller.setOverlayVisible(true);
        }
        setUpActionBarFromXml(controller.toolbar, ResourceUtils.getString3(R.string.all_reviews));
        // The observer is registered here and removed in onDestroy, so upload results reach
        // onUploadFinished only during the activity's lifetime.
        UploadManager2.addObserver(this);
    }

    private void resetAdapter()
    {
        controller.setupOverlayRetry();
    }

    private void setAdapterScroll(int offset)
    {
        ReviewPageAdapter reviewPageAdapter = (ReviewPageAdapter) controller.getAdapter();
        if(reviewPageAdapter != null)
        {
            reviewPageAdapter.setHeaderHeight(offset);
        }
    }

    private void loadFirstPage()
    {
        // An empty sort key requests the default order. In onCreate the filters still hold their
        // start values, so this load takes the first-page path.
        loadPage(0, "");
    }

    private void readArguments(Bundle bundle)
    {
        if(bundle != null)
        {
            // A deep-link source overrides the extras: openingSoon is forced to false and statusId
            // to 1. Missing keys leave the defaults of false and 0.
            if (bundle.containsKey("Source") && !StringUtils.isBlank((String) bundle.get("Source")) && bundle.get("Source").equals("DeepLink Router")) {
                openingSoon = false;
                statusId = 1;
            } else {
                if (bundle.containsKey( "isOpeningSoon" ))
                {
                    openingSoon = bundle.getBoolean( "isOpeningSoon" );
                }
                if(bundle.containsKey("statusId")) {
                    statusId = bundle.getInt("statusId");
                }
            }

            if (bundle.containsKey("res_id"))
            {
                resId = bundle.getInt("res_id");
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        UploadManager2.removeObserver(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        // The reload runs before super.onResume and restores the start filter values, so it goes
        // through the first-page path and shows the overlay again.
        if(needsRefresh) {
            needsRefresh = false;
            startOffset = 0;
            listingFilter = "current";
            sortFilter = "sort";
            loadFirstPage();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void loadPage(final int position, final String sortKey)
    {
        if(listManager)
            return;

        // Captured before onLoadStart clears the filters, so onLoaded still knows whether this
        // load was the initial one.
        final boolean isFirstPage = (this.startOffset == 0 && defaultKey.equalsIgnoreCase(listingFilter + sortFilter));
        // Constructing the task starts it, and onLoadStart runs synchronously before the
        // constructor returns.
        new ReviewFetchTask(position, sortKey, resId, this)
        {
            @Override
            protected void onLoadStart()
            {
                listManager = true;
                controller.showEmptyState(false, 0);
                if (startOffset == 0 )
                {
                    if(defaultKey.equalsIgnoreCase(listingFilter + sortFilter))
                    {
                        controller.setOverlayVisible(true);
                        // Clearing both filters stops later offset-0 loads, such as filter
                        // changes, from matching defaultKey. Those loads then show the loading
                        // footer instead of the overlay.
                        sortFilter = "";
                        listingFilter = "";
                    }
                    else
                    {
                        if (!StringUtils.isBlank(sortKey))
                        {
                            controller.resetLoading();
                            controller.showLoadingFooter();
                        } else
                        {
                            controller.resetLoading();
                            controller.showLoadingFooter();
                        }
                    }
                }
            }

            @Override
            protected void onLoaded(ReviewResponse loadedResponse)
            {
                listManager = false;
                controller.setOverlayVisible(false);
                totalCount = loadedResponse.getTotalCount();
                // When more than one page remains past startOffset, the page is shown or added and
                // the loading footer stays. Otherwise this is the last page and appendReviews
                // finishes the list. For example, with 45 reviews, offsets 0 and 20 take the first
                // path and offset 40, with 5 left, takes the second.
                if(totalCount - startOffset > 20)
                {
                    if(startOffset == 0)
                    {
                        if(!isFirstPage)
                            controller.hideLoadingFooter();
                        controller.showReviews(loadedResponse, openingSoon, statusId, isFirstPage);
                    } else {
                        controller.hideLoadingFooter();
                        controller.updateReviews(loadedResponse);
                    }
                    controller.showLoadingFooter();
                }else{
                    if(startOffset == 0)
                    {
                        controller.showReviews(loadedResponse, openingSoon, statusId, isFirstPage);
                    } else {
                        controller.hideLoadingFooter();
                        controller.updateReviews(loadedResponse);
                    }
                    controller.appendReviews(loadedResponse);
                }
                // Advances by the page size used in the request URL. The scroll listener later
                // sets startOffset to the adapter's review count before the next load.
                startOffset+=20;
            }

            @Override
            protected void onError(int errorCode)
            {
                listManager = false;
                // Clears the in-flight flag so a retry or a scroll can load again, and passes the
                // error code to the empty state.
                controller.showEmptyState(true, errorCode);
            }
        };
    }

    @Override
    public void onUploadStarted(int actionId, int response, String mode, Object o)
    {

    }

    @Override
    public void onUploadFinished(int updateType, int position, int id, Object data, int relationStatus, boolean handled, String message)
    {
        // These update types only mark the list for a reload on the next onResume. The cases below
        // patch single adapter items in place instead.
        if(updateType == 202
                || updateType == 100
                || updateType == 102)
        {
            needsRefresh = true;
        }
        switch (updateType)
        {
            // Each case acts only when the upload was handled. data is cast to the expected model,
            // and any exception, a failed cast included, is logged to the crash reporter instead
            // of propagating.
            case 103:
                if(handled)
                {
                    try
                    {
                        handleSectionData((Review2) data, id);
                    }catch(Exception e)
                    {
                        CrashReporter.logException(e);
                    }
                }
                break;

            case 104:
                if(handled)
                {
                    try
                    {
                        handleSectionData((Review2) data, id);
                    }catch(Exception e)
                    {
                        CrashReporter.logException(e);
                    }
                }
                break;

            case 203:
                if(handled)
                {
                    try
                    {
                        handleReviewData((Photo)data, message);
                    }catch(Exception e)
                    {
                        CrashReporter.logException(e);
                    }
                }
                break;

            case 204:
                if(handled)
                {
                    try
                    {
                        handleReviewData((Photo)data, message);
                    }catch(Exception e)
                    {
                        CrashReporter.logException(e);
                    }
                }
                break;

            case 300:
                if(handled) {
                    try {
                        handleHeaderData((FollowableUser)data, id);
                    } catch(Exception e) {
                        CrashReporter.logException( e );
                    }
                }
                break;

            case 301:
                if(handled) {
                    try {
                        handleHeaderData((FollowableUser)data, id);
                    } catch(Exception e) {
                        CrashReporter.logException( e );
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Does nothing when the user or the adapter is null. Otherwise the adapter updates the follow
     * state at the given position.
     */
    private void handleHeaderData(FollowableUser user, int position) {
        if(user != null) {
            ReviewPageAdapter adapter = (ReviewPageAdapter) controller.getAdapter();

            if(adapter != null) {
                adapter.updateFollowStatus(user, position);
            }
        }
    }

    private void handleSectionData(Review2 review, int index)
    {
        if(review != null)
        {
            ReviewPageAdapter adapter = (ReviewPageAdapter) controller.getAdapter();

            if(adapter != null)
            {
                adapter.updateReview(review, index);
            }
        }
    }

    /**
     * The mode string from the upload message selects what the adapter updates, using the photo's
     * like flag and like count.
     */
    private void handleReviewData(Photo photo, String mode)
    {
        if(photo != null)
        {
            ReviewPageAdapter adapter = ((ReviewPageAdapter) controller.getAdapter());

            if(adapter != null)
            {
                adapter.updateVoteStatus(mode, photo.isLiked(), photo.getLikeCount());
            }
        }
    }

    private ReviewPageCallback createFilterListener()
    {
        return new ReviewPageCallback()
        {
            @Override
            public void onFilterSelected( String id, String key, String title, boolean isNewFilter)
            {
                // A new listing filter restarts from offset 0 with the current sort.
                // onNewReviewsShown then resets the scroll-driven header.
                startOffset = 0;
                listingFilter = id;
                loadPage(startOffset, listingFilter + sortFilter);
                onNewReviewsShown();
            }

            @Override
            public void onHeightChanged( int height )
            {
                setAdapterScroll(height);
                updateToolbarOffset(height);
            }

            @Override
            public void showItems(List<BrandPageItem> sortFilters)
            {
                showSortSheet(sortFilters);
            }
        };
    }

    private void updateToolbarOffset(int height)
    {
        if(DeviceUtils.isNewerApiLevel())
        {
            // For example, a height of 600, a header of 100 and an action bar of 56 give a
            // threshold of 444.
            scrollThreshold = height - controller.getHeaderHeight() - ResourceUtils.getDimensionPixelOffset2(R.dimen.actionbar_primary_height);
        } else {
            scrollThreshold = height - controller.getHeaderHeight() - ResourceUtils.getDimensionPixelOffset2(R.dimen.actionbar_primary_height);
        }
    }

    private void showSortSheet(List<BrandPageItem> items)
    {
        if(CollectionUtils.isNullOrEmpty(items))
            return;
        // The status bar turns black while the sheet is shown, and hideSortSheet restores the
        // primary colour.
        UiUtils.setStatusBarColor(this, R.color.color_absolute_black);
        controller.bottomSheet.setActive(true);
        View view = LayoutInflater.from(this).inflate(R.layout.listicle_bottom_sheet, null);
        View blankView = view.findViewById(R.id.blank_view);
        View sortByView = view.findViewById(R.id.sort_by_label);

        if(view != null)
            blankView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    hideSortSheet();
                }
            });

        // An empty listener makes the label clickable, so taps on it do not fall through to the
        // view beneath.
        if(sortByView != null)
            sortByView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {}
            });

        controller.bottomSheet.showSheet(view);

        // Binding happens after the sheet is shown, on the newly inflated view, with a listener
        // that applies the chosen sort.
        new BrandFiltersViewHolder(this, view, createSortListener()).bindFilters(items);
    }

    private FilterListener createSortListener()
    {
        return new FilterListener()
        {
            @Override
            public void onFilterSelected( String id, String key, String title, boolean isNewFilter)
            {
                sortFilter = id;
                hideSortSheet();
                startOffset = 0;
                loadPage(startOffset, listingFilter + sortFilter);
                onNewReviewsShown();
            }
        };
    }

    private void hideSortSheet()
    {
        // The sheet is hidden and the status bar colour restored only while the sheet is showing,
        // so repeated calls change nothing.
        if(controller.bottomSheet.isSheetShowing())
        {
            controller.bottomSheet.hideSheet();
            UiUtils.setStatusBarColor(this, R.color.color_primary);
        }
    }

    @Override
    public void onRetry()
    {
        controller.setOverlayVisible(true);
        startOffset = 0;
        loadPage(startOffset, listingFilter + sortFilter);
    }

    @Override
    public void onNewReviewsShown()
    {
        // Resets the accumulated scroll so the header and toolbar return to their state for zero
        // scroll.
        scrollY = 0;
        updateToolbarElevation(scrollY);
    }
}
