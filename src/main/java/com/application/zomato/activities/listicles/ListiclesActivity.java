/*
 * Shows a listicle, with a header image, title and description above a paged list of restaurants,
 * for the listicle and city ids from the intent extras. loadPage runs a ListicleLoader with the
 * query quickFilter + sortKey, the current offset and a page size of 20. A first page, at offset
 * 0, fills the header and replaces the list. Later pages drop the loading footer and append their
 * items, and after the last page a see-all note and an end item are added. The adapter's selected
 * position holds the response's total count, which the scroll listener compares with the loaded
 * count to decide when to fetch more. Quick filter, sort and retry each reset offset to 0 and
 * reload. The overlay switches between progress, no-content and list, and events are tracked with
 * the key cityId_listicleId.
 */
package com.application.zomato.activities.listicles;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.application.zomato.R;
import com.application.zomato.activities.DeepLinkRouter;
import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.activities.brandpage.ui.callbacks.BrandListView;
import com.application.zomato.activities.brandpage.ui.callbacks.FilterListener;
import com.application.zomato.activities.brandpage.viewholders.BrandFiltersViewHolder;
import com.application.zomato.activities.listicles.adapters.ListicleAdapter;
import com.application.zomato.activities.listicles.data.ListicleLoader;
import com.application.zomato.activities.listicles.data.ListicleResponse;
import com.application.zomato.activities.listicles.items.ListicleRestaurantItem;
import com.application.zomato.activities.listicles.items.ListicleSeeAllItem;
import com.application.zomato.activities.listicles.items.SectionedItemList;
import com.application.zomato.activities.listicles.listeners.ListicleListener;
import com.application.zomato.activities.listicles.listeners.RestaurantClickProvider;
import com.application.zomato.activities.listicles.viewholders.ListiclePageViews;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.restaurant.RestaurantPage;
import com.application.zomato.tracking.EventTracker;
import com.zomato.logging.CrashReporter;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.CollectionUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.ui.android.Helpers.LinearLayoutManager;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.baseClasses.AeroBarActivity;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class ListiclesActivity extends AeroBarActivity {
    // Data objects
    private String quickFilter      = "";
    /**
     * Appended after quickFilter to form the query string sent to the loader.
     */
    private String sortKey          = "";
    private String listicleId       = "";
    private String cityId           = "";
    /**
     * Number of data items already in the adapter and the start index of the next request. It is
     * reset to 0 whenever the list must be rebuilt from the top.
     */
    private int offset              = 0;
    int pageCount                   = 0;

    // State info
    private boolean isLoading;

    // UI
    private ListicleAdapter adapter;
    private ListiclePageViews views;

    /**
     * Sent as the last argument of every EventTracker call in this activity.
     */
    public String trackingId = "";

    private final String placeholder = "";

    /**
     * views must exist before setupViews runs, because every setup step reads it. loadPage comes
     * last so the ids read from the intent are in place.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listicles);

        views = new ListiclePageViews(findViewById(R.id.bottom_sheet), this, createQuickFilterCallbacks());

        setupViews();

        loadPage(quickFilter + sortKey);
    }

    /**
     * Centered mode removes the scrolling behavior from the overlay and centers the progress view
     * at size 0 with no margins. The other mode restores ScrollingViewBehavior and places the
     * progress view at the top centre with a padding_side top margin. requestLayout makes the new
     * params take effect. Empty or error states use centered mode, and the first loaded page
     * switches it off.
     */
    private void setHeaderCentered(boolean centered) {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) views.overlayHolder.view.getLayoutParams();
        if (centered) {
            params.setBehavior(null);
            ((FrameLayout.LayoutParams) views.overlayHolder.progressView.getLayoutParams()).gravity = Gravity.CENTER;
            views.overlayHolder.progressView.setSize(0);
            ((FrameLayout.LayoutParams) views.overlayHolder.progressView.getLayoutParams()).setMargins(0, 0, 0, 0);
        } else {
            params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
            ((FrameLayout.LayoutParams) views.overlayHolder.progressView.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            views.overlayHolder.progressView.setSize(1);
            int ptr = ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side);
            ((FrameLayout.LayoutParams) views.overlayHolder.progressView.getLayoutParams()).setMargins(0, ptr, 0, 0);
        }

        views.overlayHolder.view.requestLayout();
    }

    /**
     * Extras are read before the first load, and setContentState(true) shows the progress overlay
     * and hides the list before the recycler is attached.
     */
    private void setupViews() {
        setupRetry();
        setupWindow();

        readIntentExtras(getIntent().getExtras());
        setupToolbar((CharSequence) "");

        setContentState(true);
        setupRecycler();
    }

    /**
     * A failure while styling the window is reported to CrashReporter instead of ending onCreate.
     */
    private void setupWindow() {
        try {
            UiUtils.enableImmersiveMode(getWindow(), this);
            UiUtils.setStatusBarColor(this, R.color.color_transparent);
            makeStatusBarTransparent(getWindow());
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * With no extras, both ids keep their initial values and loadPage makes no request. A missing
     * key gives null, which getTrackingKey and onBackPressed map to an empty string.
     */
    private void readIntentExtras(Bundle extras) {
        if (extras != null) {
            listicleId = extras.getString("listicle_id");
            cityId = extras.getString("city_id");
        }
    }

    /**
     * Starts with an empty title; the first loaded page replaces it with the response name in both
     * the collapsing toolbar and the expanded title text.
     */
    private void setupToolbar(CharSequence title) {
        views.toolbar.setOverflowIcon(ResourceUtils.getDrawable(R.drawable.ic_arrow_back));

        // Set the toolbar as the action bar
        setSupportActionBar(views.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(ResourceUtils.getDrawable(R.drawable.ic_arrow_back));
        }

        // Initializing collapsing toolbar
        views.collapsingToolbar.setTitle(title);

        views.expandedTitleText.setText(title);

        views.collapsingToolbar.setExpandedTitleColor(ResourceUtils.getColor(R.color.color_white));
        views.collapsingToolbar.setCollapsedTitleTextColor(ResourceUtils.getColor(R.color.color_white));
        views.collapsingToolbar.setExpandedTitleGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        views.toolbar.setBackgroundColor(ResourceUtils.getColor(R.color.color_transparent));

        views.collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedText);
        views.collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedText);

        views.collapsingToolbar.setExpandedTitleTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * The back event is tracked after super runs, and the Up button reaches this same path through
     * onOptionsItemSelected.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EventTracker.trackEventFull("listicle_back_tap", (listicleId == null ? "" : listicleId), "", "", "", trackingId);
        AnalyticsTracker.trackAnalyticsEvent("listicle_back", getTrackingKey(), placeholder, placeholder, "button_tap");
    }

    /**
     * The cast assumes the recycler's item animator is a SimpleItemAnimator. With change
     * animations turned off, updated rows are redrawn without a cross-fade.
     */
    private void setupRecycler() {
        adapter = new ListicleAdapter(this, createItemCallbacks(), createResCallbacks());

        views.parentRecyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        views.parentRecyclerView.setAdapter(adapter);
        views.parentRecyclerView.setOnScrollListener(createScrollListener());
        ((SimpleItemAnimator) views.parentRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        views.parentRecyclerView.setHasFixedSize(true);
    }

    /**
     * A null window is ignored. Lollipop and later set a transparent status bar colour, KitKat
     * adds the translucent status flag, and older versions are left unchanged.
     */
    public static void makeStatusBarTransparent(Window window) {
        if (window != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                applyLollipopStatusBar(window);
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                applyKitKatTranslucency(window);
            }
        }
    }

    /**
     * Reached only through the Lollipop version check in makeStatusBarTransparent.
     */
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    private static void applyLollipopStatusBar(Window window) {
        window.setStatusBarColor(ResourceUtils.getColor(R.color.color_transparent));
    }

    /**
     * Reached only through the KitKat branch, which runs below Lollipop.
     */
    @TargetApi(android.os.Build.VERSION_CODES.KITKAT)
    private static void applyKitKatTranslucency(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * Drives paging: each scroll checks whether the bottom has been reached and another page is
     * due.
     */
    private RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (adapter != null) {
                    // If the list can't scroll further down, nothing is loading and more items remain - get more data
                    if (!views.parentRecyclerView.canScrollVertically(1) && !isLoading && adapter.getDataItemCount() < adapter.getSelectedPosition()) {
                        offset = adapter.getDataItemCount();
                        loadPage(quickFilter + sortKey);
                    }
                }
            }
        };
    }

    /**
     * For example, city "4" and listicle "12" give "4_12", and a null cityId gives "_12".
     */
    private String getTrackingKey() {
        String value = "" + (cityId == null ? "" : cityId) + "_";
        return value + (listicleId == null ? "" : listicleId);
    }

    /**
     * Row callbacks for the adapter. Unlike the plain restaurant callbacks, restaurant taps here
     * are also tracked with the row position and restaurant id.
     */
    private ListicleListener createItemCallbacks() {
        return new ListicleListener() {
            @Override
            public View.OnClickListener createClickListener(final Restaurant2 restaurant, final int position) {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openRestaurant(restaurant);
                        EventTracker.trackEventFull("listicle_res_tap", getTrackingKey(), "", "", "", trackingId);
                        AnalyticsTracker.trackAnalyticsEvent("visited_restaurant_page", "listicle_"+getTrackingKey(), ""+position, ""+restaurant.getId(), "button_tap");
                    }
                };
            }

            @Override
            public void onRestaurantClicked(ListicleRestaurantItem restaurant) {
                // The promo text is opened as a URL. The tracked value is the restaurant id, or
                // empty when the item has no restaurant.
                DeviceUtils.openUrl(ListiclesActivity.this, restaurant.getPromoText());
                String value = "";
                value = (restaurant.getRestaurant() != null ? restaurant.getRestaurant().getId() + "" : "");
                EventTracker.trackEventFull("listicle_chain_page_tap", getTrackingKey(), value, "", "", trackingId);
            }

            // The app link is passed to DeepLinkRouter with isSourceInApp set, instead of being
            // resolved here.
            @Override
            public void onSeeAllClicked(String appLink) {
                Intent deeplink = new Intent(ListiclesActivity.this, DeepLinkRouter.class);
                deeplink.putExtra("isSourceInApp", true);
                deeplink.putExtra("uri", appLink);
                startActivity(deeplink);
            }
        };
    }

    /**
     * Opens the restaurant page with no tracking and ignores the position.
     */
    private RestaurantClickProvider createResCallbacks() {
        return new RestaurantClickProvider() {
            @Override
            public View.OnClickListener createClickListener(final Restaurant2 restaurant, int position) {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openRestaurant(restaurant);
                    }
                };
            }
        };
    }

    /**
     * The restaurant page receives a Bundle under "Init" holding the id and a serialized converted
     * restaurant. A null restaurant does nothing.
     */
    private void openRestaurant(Restaurant2 restaurant) {
        if (restaurant != null) {
            Intent intent = new Intent(this, RestaurantPage.class);
            Bundle init = new Bundle();
            init.putInt("res_id", restaurant.getId());
            init.putSerializable("Restaurant", restaurant.toRestaurant(restaurant));
            intent.putExtra("Init", init);
            startActivity(intent);
        }
    }

    /**
     * A quick filter replaces quickFilter with the tapped key, keeps the current sortKey and
     * reloads from offset 0. showItems opens the sort sheet with the options it is given.
     */
    private BrandListView createQuickFilterCallbacks() {
        return new BrandListView() {
            @Override
            public void onFilterSelected(String key, String value, String productKey, boolean applied) {
                offset = 0;
                quickFilter = key;
                loadPage(quickFilter + sortKey);
                EventTracker.trackEventFull("listicle_quick_filter_tap", (listicleId != null ? listicleId : ""), "", value, productKey, trackingId);
                trackFilterUsed(applied, value);
            }

            @Override
            public void showItems(List<BrandPageItem> items) {
                showSortSheet(items);
            }
        };
    }

    private void trackFilterUsed(boolean applied, String value) {
        AnalyticsTracker.trackAnalyticsEvent("listicle_quick_filter_used", "listicle_"+getTrackingKey(), value, (applied ? "filter_on" : "filter_off"), "button_tap");
    }

    private void trackSortUsed(String value){
        AnalyticsTracker.trackAnalyticsEvent("listicle_sort_used", "listicle_"+getTrackingKey(), value, placeholder, "button_tap");
    }

    /**
     * A sort choice replaces sortKey and closes the sheet before reloading from offset 0 with the
     * current quick filter.
     */
    private FilterListener createSortCallbacks() {
        return new FilterListener() {
            @Override
            public void onFilterSelected(String key, String value, String productKey, boolean applied) {
                sortKey = key;
                hideSortSheet();
                offset = 0;
                loadPage(quickFilter + sortKey);
                EventTracker.trackEventFull("listicle_quick_filter_tap", getTrackingKey(), "", value, productKey, trackingId);
                trackSortUsed(value);
            }
        };
    }

    /**
     * The layout is inflated without a parent and handed to the bottom sheet. Tapping the blank
     * area closes the sheet. The sort-by label gets an empty listener, which makes it clickable,
     * so taps on it are taken by the label. The options are bound after the sheet is shown, using
     * the sort callbacks.
     */
    private void showSortSheet(List<BrandPageItem> options) {
        views.bottomSheet.setActive(true);

        View layout = LayoutInflater.from(this).inflate(R.layout.listicle_bottom_sheet, null);
        View blankView = layout.findViewById(R.id.blank_view);
        View sortByLabel = layout.findViewById(R.id.sort_by_label);

        if (layout != null) {
            blankView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideSortSheet();
                        }
                    }
            );
        }

        if (sortByLabel != null) {
            sortByLabel.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    }
            );
        }

        views.bottomSheet.showSheet(layout);

        BrandFiltersViewHolder sortLoader = new BrandFiltersViewHolder(this, layout, createSortCallbacks());

        sortLoader.bindFilters(options);
    }

    /**
     * Checks isSheetShowing first, so a call while the sheet is closed does nothing.
     */
    private void hideSortSheet() {
        if (views.bottomSheet.isSheetShowing())
            views.bottomSheet.hideSheet();
    }

    /**
     * Retry keeps the current filter and sort and rebuilds the list from offset 0.
     */
    private void setupRetry() {
        //No Content View
        views.overlayHolder.noContentView.setOnRefreshClickListener(new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View refreshButton) {
                offset = 0;
                loadPage(quickFilter + sortKey);
            }
        });
    }

    /**
     * Both ids must be non-blank and numeric; Integer.parseInt throws NumberFormatException on
     * anything else. The page size of 20 matches the 20 used in onLoadSuccess to detect the last
     * page.
     */
    private void loadPage(final String queryParams) {
        if(!StringUtils.isBlank(listicleId) && !StringUtils.isBlank(cityId)) {
            new ListicleLoader(queryParams, offset, Integer.parseInt(listicleId), Integer.parseInt(cityId), 20) {

                @Override
                protected void onLoadStarted() {
                    // Only a first-page load clears the list and shows the full-screen progress;
                    // later pages keep the current rows visible. isLoading blocks the scroll
                    // listener from starting a second request.
                    if (adapter != null && offset == 0) {
                        setEmptyState(false);
                        setContentState(true);

                        if (adapter != null)
                            adapter.clearItems();
                    }

                    isLoading = true;
                }

                @Override
                protected void onLoadSuccess(ListicleResponse response) {
                    setEmptyState(false);
                    isLoading = false;

                    if (response != null) {

                        // Header content is set only on the first page, so later pages leave it as
                        // it is.
                        if (offset == 0) {
                            ImageLoader.loadImage(views.headerImage, response.getImage(), ResourceUtils.getDimensionPixelOffset(R.dimen.listicle_page_photo_height), ResourceUtils.getDimensionPixelOffset(R.dimen.listicle_page_photo_height));

                            if (!StringUtils.isBlank(response.getDescription())) {
                                views.descriptionText.setText(response.getDescription());
                                views.descriptionText.setVisibility(View.VISIBLE);
                            } else
                                views.descriptionText.setVisibility(View.GONE);

                            views.collapsingToolbar.setTitle(response.getName());
                            views.expandedTitleText.setText(response.getName());

                            // The overlay goes back to scrolling with the app bar, in case an
                            // earlier empty or error state centered it.
                            setHeaderCentered(false);

                            EventTracker.trackEventFull("listicle_page_loaded", getTrackingKey(), "", "", "", trackingId);
                        }

                        setContentState(false);

                        // A total of 0 shows no-content type 2, but the code below still runs and
                        // sets the first-page items.
                        if (response.getTotalCount() == 0) {
                            setEmptyState(true);
                            showEmptyState(2);
                        }

                        if (adapter != null) {
                            // The total count is kept as the adapter's selected position; the
                            // scroll listener and the last-page test read it back.
                            adapter.setSelectedPosition(response.getTotalCount());
                            pageCount++;

                            // If this is the first page
                            if (offset == 0) {
                                // Example: a total of 45 gets a loading footer, while a total of
                                // 15 fits in one page and ends with the note and end item.
                                if (adapter.getSelectedPosition() > 20)
                                    adapter.setItems(buildFirstPageItemsWithFooter(response));
                                else
                                    adapter.setItems(buildFirstPageItems(response));
                            } else if (adapter.getSelectedPosition() - 20 <= offset) {
                                // If this is the last page, don't add footer
                                removeFooter();

                                adapter.addItems(buildNextPageItems(response));

                                if (!StringUtils.isBlank(response.getSeeAllText()))
                                    adapter.addItem(createNoteItem(response));

                                adapter.addItem(createEndItem());
                            } else {
                                // Remove existing footer and append new data items if we are still in the middle of going
                                // through pages
                                removeFooter();
                                adapter.addItems(buildNextPageItems(response));
                                adapter.addItem(createLoadingItem());
                            }

                            // The next request starts after everything now in the adapter.
                            offset = adapter.getDataItemCount();
                        }
                    }
                }

                @Override
                protected void onLoadFailed() {
                    isLoading = false;
                    setContentState(false);

                    if (!ApiParams.isNetworkAvailable(ListiclesActivity.this)) {
                        showEmptyState(0);
                        setEmptyState(true);
                    } else {
                        showEmptyState(1);
                        setEmptyState(true);
                    }

                    if (DeviceUtils.isDialerAvailable(ListiclesActivity.this)) {
                    }
                }
            };
        }
    }

    /**
     * The paid items get a divider above and below only when there are some. The item list is
     * built after it binds the header to sortHelper.
     */
    private List<BrandPageItem> buildFirstPageItems(ListicleResponse response){
        List<BrandPageItem> items = new ArrayList<>();
        if(!CollectionUtils.isNullOrEmpty(response.getPaidRestaurantItems())) {
            items.add(createTopDividerItem());
            items.addAll(response.getPaidRestaurantItems());
            items.add(createBottomDividerItem());
        }
        items.addAll(response.getRestaurantItems());
        if(!StringUtils.isBlank(response.getSeeAllText()))
            items.add(createNoteItem(response));

        items.add(createEndItem());
        addToSection(createHeaderItem(response));
        return items;
    }

    private BrandPageItem createNoteItem(ListicleResponse response) {
        return new ListicleSeeAllItem(response);
    }

    /**
     * Called before appending a page so the loading footer ends up only at the bottom.
     */
    private void removeFooter() {
        // Item view type 3 is the loading footer
        if (adapter.getItemViewType(adapter.getItemCount() - 1) == 3)
            adapter.removeItem(adapter.getItem(adapter.getItemCount() - 1));
    }

    /**
     * Added after the last page and after a first page that holds every item.
     */
    private BrandPageItem createEndItem() {
        return new BrandPageItem(4);
    }

    private BrandPageItem createTopDividerItem() {
        return new BrandPageItem(6);
    }

    private BrandPageItem createBottomDividerItem() {
        return new BrandPageItem(7);
    }

    /**
     * Later pages carry only the regular restaurant items; paid items, dividers and the header
     * come only from the first page.
     */
    private List<BrandPageItem> buildNextPageItems(ListicleResponse response) {
        List<BrandPageItem> items = new ArrayList<>();
        items.addAll(response.getRestaurantItems());
        return items;
    }

    /**
     * Same as buildFirstPageItems, except that more pages remain, so a loading footer takes the
     * place of the note and end item.
     */
    private List<BrandPageItem> buildFirstPageItemsWithFooter(ListicleResponse response){
        List<BrandPageItem> items = new ArrayList<>();
        if(!CollectionUtils.isNullOrEmpty(response.getPaidRestaurantItems())) {
            items.add(createTopDividerItem());
            items.addAll(response.getPaidRestaurantItems());
            items.add(createBottomDividerItem());
        }
        items.addAll(response.getRestaurantItems());
        items.add(createLoadingItem());
        addToSection(createHeaderItem(response));
        return items;
    }

    /**
     * The cast holds because createHeaderItem returns a SectionedItemList.
     */
    private void addToSection(BrandPageItem header) {
        views.sortHelper.bindListicleFilters((SectionedItemList) header);
    }

    private BrandPageItem createHeaderItem(ListicleResponse response) {
        return new SectionedItemList(response);
    }

    private void setListVisible(boolean state) {
        if (state)
            views.parentRecyclerView.setVisibility(View.VISIBLE);
        else
            views.parentRecyclerView.setVisibility(View.GONE);
    }

    private BrandPageItem createLoadingItem() {
        return new BrandPageItem(3);
    }

    /**
     * Type 0 is used for no network, 1 for other failures and 2 for an empty result.
     */
    private void showEmptyState(int state) {
        views.overlayHolder.noContentView.setNoContentViewType(state);
    }

    /**
     * The list is shown only when the empty state is off. Turning it off leaves the progress view
     * alone, so it does not undo setContentState.
     */
    private void setEmptyState(boolean state) {
        if (state) {
            views.overlayHolder.view.setVisibility(View.VISIBLE);
            views.overlayHolder.noContentView.setVisibility(View.VISIBLE);
            views.overlayHolder.progressView.setVisibility(View.GONE);

            setHeaderCentered(true);
        } else {
            views.overlayHolder.view.setVisibility(View.GONE);
            views.overlayHolder.noContentView.setVisibility(View.GONE);
        }

        setListVisible(!state);
    }

    /**
     * The list is shown only when the progress overlay is off. Turning it off leaves the
     * no-content view alone, so whichever of these two methods runs last decides what is visible.
     */
    private void setContentState(boolean state) {
        if (state) {
            views.overlayHolder.view.setVisibility(View.VISIBLE);
            views.overlayHolder.progressView.setVisibility(View.VISIBLE);
            views.overlayHolder.noContentView.setVisibility(View.GONE);
        } else {
            views.overlayHolder.view.setVisibility(View.GONE);
            views.overlayHolder.progressView.setVisibility(View.GONE);
        }

        setListVisible(!state);
    }

    /**
     * Home goes through onBackPressed so the Up button is tracked like back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
