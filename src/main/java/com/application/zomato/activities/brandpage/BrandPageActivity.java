/*
 * Shows one brand's restaurants in a paged list below an animated header. The intent supplies the
 * brand id, colours and location. reloadBrandPage and fetchPage create a BrandPageRestaurantsTask,
 * whose callbacks either rebuild the list from offset 0 or append the next page. The scroll
 * listener asks for more rows when the list reaches its bottom. A scroll offset summed from each
 * scroll event is compared with maxScroll, which comes from the header height, to drive the header
 * fade, toolbar alpha, shadows and elevation. Choosing a location in SelectCity, choosing a filter
 * or tapping retry reloads from the start. isLoading, currentScroll and reachedBottom are shared
 * between the scroll and task callbacks.
 */
package com.application.zomato.activities.brandpage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.adapters.BrandPageAdapter;
import com.application.zomato.activities.brandpage.ui.callbacks.BrandListView;
import com.application.zomato.activities.brandpage.ui.callbacks.FilterListener;
import com.application.zomato.activities.brandpage.ui.callbacks.HeaderActions;
import com.application.zomato.activities.brandpage.ui.callbacks.RestaurantListener;
import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.activities.brandpage.model.DummyItem;
import com.application.zomato.activities.brandpage.model.TitleItem;
import com.application.zomato.activities.brandpage.model.header.HeaderViewData;
import com.application.zomato.activities.brandpage.model.response.BrandPageResponse;
import com.application.zomato.activities.brandpage.viewholders.BrandHeaderViewHolder;
import com.application.zomato.activities.brandpage.viewholders.BrandPageLayout;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.selectCity.SelectCity;
import com.application.zomato.tracking.EventTracker;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadManager2;
import com.bosch.myspin.serversdk.maps.f;
import com.library.zomato.ordering.listeners.PassFilterData;
import com.zomato.logging.CrashReporter;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.ui.android.Helpers.LinearLayoutManager;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.baseClasses.ZToolBarActivityWithAeroBar;
import com.zomato.ui.android.toolbar.ZToolBar;
import com.zomato.ui.android.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BrandPageActivity extends ZToolBarActivityWithAeroBar implements UploadListener, PassFilterData {

    /**
     * Created in setupRecyclerView, after the first request has started, so the callbacks that can
     * run earlier check it for null.
     */
    private BrandPageAdapter adapter;
    /**
     * Set when a page request starts and cleared when it returns or fails. The scroll listener
     * starts no further page request while it is true.
     */
    private boolean isLoading = false;
    /**
     * Title of the last selected filter. It is sent as the extra query text on every request,
     * later pages included.
     */
    private String filterText = "";
    private String brandId;
    /**
     * Becomes true once a response carries a non-blank ccp image and a TitleItem is inserted. The
     * adapter receives the value at creation and later through setHeaderEnabled.
     */
    private boolean hasLocationHeader = false;
    private BrandPageLayout brandPageViews;
    private int brandColor;
    private int darkColor;
    private BrandHeaderViewHolder headerAnimator;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Scroll distance at which the header is fully collapsed. It is set from the header height in
     * onHeaderHeightChanged and saved across recreation.
     */
    private int maxScroll;
    private int toolbarHeight;
    private int statusBarHeight;
    /**
     * Copied from the response's isShowObp. When true, the toolbar colours turn transparent and
     * the header swaps between its cached and loaded images while scrolling.
     */
    private boolean transparentToolbar;
    /**
     * Summed from each onScrolled dy rather than read from the view, so it must be reset to 0
     * whenever the list is moved to the top in code.
     */
    private int currentScroll;
    private String headerColorHex;
    /**
     * Set once the adapter holds as many rows as numFound reports and the end item has been added.
     */
    private boolean reachedBottom;
    /**
     * When true, the next scroll event sends the list to the top, resets currentScroll and clears
     * this flag.
     */
    private boolean scrollToTop;

    private String brandColorHex;
    private String brandDarkColorHex;
    private String brandName;
    private int cityId;
    private String entityName;
    private double latitude;
    private double longitude;
    private int entityId;
    private String entityType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_page);

        // The layout holder must exist before loadArguments, because setupToolbar, called inside
        // it, writes to brandPageViews.
        View containerView = findViewById(R.id.activity_brand_page);
        brandPageViews = new BrandPageLayout(containerView, this, createFilterListener());
        headerAnimator = new BrandHeaderViewHolder(containerView, createHeaderListener(), this);


        Bundle bundle = getIntent().getExtras();
        loadArguments(bundle);

        // The adapter is still null here, so onPageStart shows the overlay with its spinner. The result
        // arrives on the main thread after onCreate returns, when the adapter exists and showList
        // hides the overlay again.
        reloadBrandPage();
        setupRetry();
        // Runs after the first request has started. The adapter it creates takes the brandId
        // stored by loadArguments.
        setupRecyclerView();

        try {
            // Failures while enabling immersive mode or the transparent status bar are logged and
            // ignored, so the page still opens.
            UiUtils.enableImmersiveMode(getWindow(), f.a());
            UiUtils.setStatusBarColor(this, R.color.color_transparent);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        // Registered here and removed again in onDestroy.
        UploadManager2.addObserver(this);

        // Fills the sticky location bar with the entity name from the intent. The description
        // colour is applied only after a response sets headerColorHex.
        updateLocationHeader();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Tracking is sent after the superclass has handled the back press.
        EventTracker.trackEventWithLabels("brand_page_back_tap", "", "", "");
        AnalyticsTracker.trackEvent
                ("brand_title_pack", "brand_" + (brandId==null? "" : brandId), "", "", "button_tap");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the summed scroll offset, the end-reached flag and maxScroll so the scroll effects
        // can resume after recreation.
        outState.putInt("CURRENT_SCROLL", currentScroll);
        outState.putBoolean("ROCK_BOTTOM", reachedBottom);
        outState.putInt("max_scroll", maxScroll);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Each key is read only if present, so a field keeps its current value when the bundle
        // lacks it.
        if (savedInstanceState.containsKey("CURRENT_SCROLL")) {
            currentScroll = savedInstanceState.getInt("CURRENT_SCROLL", 0);
        }
        if (savedInstanceState.containsKey("max_scroll")) {
            maxScroll = savedInstanceState.getInt("max_scroll");
        }
        if (savedInstanceState.containsKey("ROCK_BOTTOM")) {
            // The saved end-reached flag is restored into scrollToTop. When it was true, the first
            // scroll after recreation returns the list to the top instead of paging.
            scrollToTop = savedInstanceState.getBoolean("ROCK_BOTTOM");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void loadArguments(Bundle bundle) {
        // Held in a local and stored in the field only after setupToolbar, which does not read it.
        String brandId = bundle.getString("id");

        brandName = bundle.getString("brand_name");
        brandColorHex = bundle.getString("brand_color");
        brandDarkColorHex = bundle.getString("brand_dark_color");
        // Colours are parsed before setupToolbar, which paints the toolbar spacer with brandColor.
        brandColor = parseColor(brandColorHex);
        darkColor = parseColor(brandDarkColorHex);
        // getInt and getDouble return 0 for missing keys, so an intent without location extras
        // requests city 0 at coordinates 0,0.
        cityId = bundle.getInt("city_id");
        entityName = bundle.getString("entity_name");
        latitude = bundle.getDouble("lat");
        longitude = bundle.getDouble("lon");
        entityId = bundle.getInt("entity_id");
        entityType = bundle.getString("entity_type");

        setupToolbar();

        this.brandId = brandId;
    }

    private int parseColor(String color) {
        int parsedColor;
        try {
            // A value without '#' gets one prefixed, e.g. "12ab34" becomes "#12ab34". A null value
            // throws inside the try and, like any string Color.parseColor rejects, falls back to
            // the red colour resource.
            String colorHexadecimal = color.contains("#") ? color : "#" + color;
            parsedColor = Color.parseColor(colorHexadecimal);
        } catch (Exception e) {
            parsedColor = ResourceUtils.getColor2(R.color.color_red);
        }
        return parsedColor;
    }

    private void setupRecyclerView() {
        // The adapter gets hasLocationHeader and brandId at creation; later header changes reach
        // it through setHeaderEnabled.
        adapter = new BrandPageAdapter(this, createRestaurantListener(),
                hasLocationHeader,
                brandId);

        // orientation 1: vertical
        brandPageViews.recyclerView.setLayoutManager(new LinearLayoutManager(this,
                1,
                false));
        brandPageViews.recyclerView.setAdapter(adapter);

        // This listener drives both the header effects and paging. onPageStart replaces it when a
        // fresh load resets the list.
        brandPageViews.recyclerView.addOnScrollListener(createScrollListener());
    }

    private HeaderActions createHeaderListener() {
        return new HeaderActions() {
            @Override
            public void onSearchClicked() {
                openCitySelector();

                EventTracker.trackEventWithLabels("brand_page_location_button_clicked", brandId == null ? "" : brandId, "", "");
            }

            @Override
            public void onCoverLoaded() {

            }

            @Override
            public void onHeaderHeightChanged(int height) {
                // The header can measure itself before the adapter exists; in that case only
                // maxScroll is updated.
                if (adapter != null) {
                    adapter.setHeaderValue(height);
                }
                if (DeviceUtils.isLollipopOrAbove()) {
                    // maxScroll is the header height minus the space the pinned bars cover. E.g. a
                    // height of 800, status bar 60, toolbar 150 and sticky bar 100 give 490.
                    // toolbarHeight and statusBarHeight come from setupToolbar, and
                    // statusBarHeight is 0 below Lollipop.
                    maxScroll = height - statusBarHeight - toolbarHeight - brandPageViews.stickyLocation.getHeight();
                } else {
                    maxScroll = height - toolbarHeight - brandPageViews.stickyLocation.getHeight();
                }
            }
        };
    }

    private void openCitySelector() {
        Intent intent = new Intent(this, SelectCity.class);
        intent.putExtra("REQUEST_CODE", SelectCity.REQUEST_CODE);
        // Passes the current city to the selector. Its result comes back to onActivityResult under
        // the same request code.
        intent.putExtra("FILTER", cityId);
        startActivityForResult(intent, SelectCity.REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SelectCity.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                // location picked in SelectCity
                Bundle b = data.getExtras();
                // The result uses entity_lat and entity_lon rather than the lat and lon keys of
                // the launching intent. Missing numbers default to 0.
                cityId = b.getInt("city_id", 0);
                entityName = b.getString("entity_name");
                latitude = b.getDouble("entity_lat");
                longitude = b.getDouble("entity_lon");
                entityId = b.getInt("entity_id");
                entityType = b.getString("entity_type");

                // The header is relabelled first, so the new entity name shows while the reload
                // runs from offset 0.
                updateLocationHeader();
                reloadBrandPage();

                EventTracker.trackEventWithLabels("brand_page_location_selected", brandId == null ? "" : brandId, "", "");
                AnalyticsTracker.trackEvent("brand_location_search", "brand_" + (brandId==null? "" : brandId), "", "", "button_tap");
            }
        }
    }

    @Override
    public void onUploadStarted(int eventType, int requestId, String taskId, Object object) {

    }

    @Override
    public void onUploadFinished(int resId, int errorReason, int httpCode, Object arg, int postId, boolean isEdit, String res_name) {

    }


    private BrandListView createFilterListener() {
        return new BrandListView() {
            @Override
            public void onFilterSelected(String title, String urlModifier, String selectionType, boolean selected) {
                // The filter title becomes the extra request text, and the list reloads from
                // offset 0, replacing the shown results.
                filterText = title;
                reloadBrandPage();
            }

            @Override
            public void showItems(List<BrandPageItem> filterItems) {

            }
        };
    }

    private RestaurantListener createRestaurantListener() {
        return new RestaurantListener() {
            @Override
            public void onRestaurantClicked(Restaurant2 restaurant2, int position) {
                EventTracker.trackEventWithLabels("brand_page_res_tap", brandId == null ? "" : brandId, restaurant2 != null ? "" + restaurant2.getId() : "", "" + position);
                AnalyticsTracker.trackEvent("visited_restaurant_page", "brand_" + brandId, "resturant_view_" + position, "" + restaurant2.getId(), "button_tap");
            }
        };
    }


    private void reloadBrandPage() {
        // brandId must hold a decimal integer; Integer.parseInt throws for a null or non-numeric
        // id. A reload always starts at offset 0 with the current filter text.
        fetchPage(Integer.parseInt(brandId), 0, getFilterText());
    }

    private String getFilterText() {
        return filterText;
    }

    private void fetchPage(final int chainId, final int start, String extraParams) {
        // Constructing the task starts it, so onPageStart runs right here on the main thread
        // before the request moves to the thread pool.
        new BrandPageRestaurantsTask(chainId, start, extraParams, cityId, latitude, longitude, entityId, entityType) {

            @Override
            protected void onPageStart() {
                // Only a fresh load at offset 0 resets the list; later pages just set isLoading.
                if (start == 0) {
                    if (adapter != null) {
                        // With results already shown, the list goes to the top and the summed
                        // offset is reset. A fresh scroll listener is installed, then the
                        // restaurant rows, trailing loader and end marker are removed and a loader
                        // is added in their place.
                        if (adapter.getContentCount() > 0) {
                            currentScroll = 0;
                            RecyclerView recyclerView = brandPageViews.recyclerView;
                            recyclerView.scrollToPosition(0);
                            // Dropping the old listener stops it from adding the jump's scroll
                            // distance to the reset offset.
                            recyclerView.clearOnScrollListeners();
                            recyclerView.addOnScrollListener(createScrollListener());

                            adapter.removeRestaurantItems();
                            // The loader is removed before the end marker because each removal
                            // inspects only the current last row.
                            removeFooterLoader();
                            removeEndLoader();
                            adapter.addLoader();
                        }
                    } else {
                        // Before the adapter exists, the list is hidden and the overlay shown
                        // until showList runs.
                        showErrorState(true);
                    }
                }
                isLoading = true;
            }

            @Override
            protected void onPageItems(BrandPageResponse page, int start) {
                // Cleared before the finishing check, so the flag does not stay set when the
                // result is dropped.
                isLoading = false;

                if (DeviceUtils.isFinishingOrDestroyed(BrandPageActivity.this))
                    return;

                showList();

                // Text colour and toolbar mode are taken from every response, not only the first
                // page.
                headerColorHex = page.getTextColor();
                updateLocationHeader();
                transparentToolbar = page.isShowObp();

                if (start == 0) {
                    // The loader added by onPageStart is removed before setItems replaces the
                    // rows.
                    if (adapter.loaderShown) {
                        adapter.removeLoader();
                    }
                    adapter.setItems(buildItemsWithHeader(page));
                    // numFound is the total result count. The scroll listener keeps paging until
                    // the content count reaches it.
                    adapter.setPage(page.getNumFound());

                    brandColor = parseColor(page.getBrandColor());
                    // The sticky bar keeps the opaque brand colour even when the toolbar colours
                    // are made transparent just below.
                    brandPageViews.stickyLocation.setBackgroundColor(brandColor);
                    darkColor = parseColor(page.getBrandDarkColor());

                    getCurrentToolBar().setTitleString(page.getBrandPageRestaurant().getName());
                    if(transparentToolbar){
                        brandColor = ResourceUtils.getColor2(R.color.color_transparent);
                        darkColor = ResourceUtils.getColor2(R.color.color_transparent);
                    }
                    applyToolbarColors();

                    EventTracker.trackEventWithLabels("brand_page_loaded", brandId == null ? "" : brandId, "", "");
                } else {

                    // For a later page, the trailing loader is swapped for the new rows, and a
                    // fresh loader goes at the end.
                    removeFooterLoader();
                    adapter.addItems(getResponseItems(page));
                    adapter.addItem(createLoaderItem());
                    adapter.setPage(page.getNumFound());
                }

                // Only exact equality ends paging. E.g. numFound 45 with 20-row pages ends after
                // the third page; the loader is then replaced by the end item and reachedBottom is
                // set.
                if (adapter.getContentCount() == page.getNumFound()) {
                    removeFooterLoader();
                    adapter.addItem(createEndItem());
                    reachedBottom = true;
                }

            }

            @Override
            protected void onPageFailed() {
                // As on success, isLoading is cleared first. A failed or empty response on any
                // page shows the retry overlay.
                isLoading = false;
                if (DeviceUtils.isFinishingOrDestroyed(BrandPageActivity.this))
                    return;

                showRetry();
            }
        };
    }

    private void showRetry() {
        // Shows the overlay's no-content state. Its refresh listener, set in setupRetry, reloads
        // from offset 0.
        brandPageViews.overlayHolder.showNoContent(true);
    }

    private void updateLocationHeader() {
        View stickyHeader = brandPageViews.stickyLocation;

        ZTextView locationText = (ZTextView) stickyHeader.findViewById(R.id.location_text);
        ZTextView locationDescription = (ZTextView) stickyHeader.findViewById(R.id.location_description_sticky);

        // A blank or unset colour leaves the description colour as it is. Any other value goes
        // through parseColor, so an unparsable one shows as red.
        if (!StringUtils.isBlank((CharSequence) headerColorHex)) {
            locationDescription.setTextColor(parseColor(headerColorHex));
        }
        View locationHeader = stickyHeader.findViewById(R.id.brand_location_header);

        locationText.setText(entityName);
        // Each call replaces the previous click listener, so repeated calls do not stack handlers.
        locationHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCitySelector();
            }
        });
    }

    // view type 7: end-of-list item
    private void removeEndLoader() {
        // Only the last row is inspected. The adapter must not be empty, or the position asked for
        // would be -1.
        if (adapter.getItemViewType(adapter.getItemCount() - 1) == 7) {
            adapter.removeItem(adapter.getItem(adapter.getItemCount() - 1));
        }
    }

    private void applyToolbarColors() {
        // The text colour comes from the response's text colour, with red as the fallback when it
        // is missing or invalid. The spacer takes the dark shade and the toolbar the main shade.
        getCurrentToolBar().setToolbarTextColor(parseColor(headerColorHex));
        brandPageViews.toolbarSpacer.setBackgroundColor(darkColor);
        getCurrentToolBar().setCustomBackgroundColor(brandColor);
    }

    private List<BrandPageItem> getResponseItems(BrandPageResponse page) {
        // Copies the page rows into a new list, so the adapter is handed its own list rather than
        // the response's.
        List<BrandPageItem> items = new ArrayList<>();
        items.addAll(page.getItems());
        return items;
    }

    private List<BrandPageItem> buildItemsWithHeader(BrandPageResponse page) {
        List<BrandPageItem> items = new ArrayList<>();
        // The header data is bound to the animated header holder, not added as a row; the list's
        // row 0 is a DummyItem.
        HeaderViewData headerItem = (HeaderViewData) createHeaderItem(page);
        bindHeader(headerItem);

        items.add(0, new DummyItem());

        // With a ccp image, a TitleItem goes at position 1 and the adapter is switched to header
        // mode. Nothing here turns the flag back off if a later response has no image.
        if (!StringUtils.isBlank((CharSequence) page.getCcpImage())) {
            items.add(1, new TitleItem(page.getCcpImage()));
            hasLocationHeader = true;
            adapter.setHeaderEnabled(hasLocationHeader);
        }

        items.addAll(page.getItems());
        // Every first page ends with a loader row of view type 6. onPageItems replaces it with the
        // end item once all results are shown.
        items.add(createLoaderItem());
        return items;
    }

    private void bindHeader(HeaderViewData headerItem) {
        headerAnimator.bind(headerItem);
    }


    private void updateScrollEffects(int scrolled) {

        // Three ranges, e.g. with maxScroll 490. At 490 or more, the header is pinned at 490 with
        // raised elevation and full fade. At 245, the offset is 245 and the fade 0.5. At 0 or
        // less, the offset resets and the fade gets -1. The middle branch needs 0 < scrolled <
        // maxScroll, so its division never has a zero divisor.
        if (scrolled >= maxScroll) {
            headerAnimator.setHeaderOffset(maxScroll);
            headerAnimator.raiseElevation();

            // The cached and loaded images are swapped only in transparent-toolbar mode.
            if (transparentToolbar) {
                headerAnimator.applyCachedImage();
            }
            headerAnimator.fadeHeader(1);
        } else if (scrolled < maxScroll && scrolled > 0) {
            headerAnimator.resetElevation();
            if (transparentToolbar) {
                headerAnimator.applyLoadedImage();
            }
            headerAnimator.setHeaderOffset(scrolled);
            headerAnimator.fadeHeader((float) scrolled / (float) maxScroll);
        } else if (scrolled <= 0) {
            headerAnimator.resetElevation();
            if (transparentToolbar) {
                headerAnimator.applyLoadedImage();
            }
            headerAnimator.setHeaderOffset(0);
            headerAnimator.fadeHeader(-1);
        }

    }

    // view type 6: footer loader item
    private void removeFooterLoader() {
        // Same last-row check as removeEndLoader; the adapter must hold at least one row.
        if (adapter.getItemViewType(adapter.getItemCount() - 1) == 6) {
            adapter.removeItem(adapter.getItem(adapter.getItemCount() - 1));
        }
    }

    private BrandPageItem createLoaderItem() {
        return new BrandPageItem(6);
    }

    private BrandPageItem createEndItem() {
        return new BrandPageItem(7);
    }

    private BrandPageItem createHeaderItem(BrandPageResponse page) {
        return new HeaderViewData(page, entityName);
    }

    private void showList() {
        // Hides the loading or error overlay and shows the list.
        brandPageViews.overlayHolder.view.setVisibility(View.GONE);
        brandPageViews.recyclerView.setVisibility(View.VISIBLE);
    }

    private void showErrorState(boolean emptyAland) {
        // Hides the list and shows the overlay with its content, which covers the page until
        // showList runs.
        brandPageViews.recyclerView.setVisibility(View.GONE);
        brandPageViews.overlayHolder.view.setVisibility(View.VISIBLE);
        brandPageViews.overlayHolder.overlayContent.setVisibility(View.VISIBLE);
    }

    @NonNull
    private RecyclerView.OnScrollListener createScrollListener() {
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (adapter != null) {
                    // Offsets are summed from dy, so the value is only correct if this listener
                    // has seen every scroll since the last reset.
                    currentScroll = currentScroll + dy;
                    updateScrollEffects(currentScroll);
                    updateScrollUi(currentScroll);

                    if (!scrollToTop) {
                        // The next page is requested only when the list cannot scroll further
                        // down, no request is in flight and fewer rows than numFound are shown.
                        // The next offset is the current content count, e.g. 20 after the first
                        // page.
                        if (!brandPageViews.recyclerView.canScrollVertically(1)
                                && !isLoading
                                && adapter.getContentCount() < adapter.getPage()) {
                            fetchPage(Integer.parseInt(brandId), adapter.getContentCount(), getFilterText());
                        }
                    } else {
                        // A restored scrollToTop sends the list to the top once, resets the offset
                        // and toolbar state, then clears the flag.
                        brandPageViews.recyclerView.scrollToPosition(0);
                        onScrolledToTop();
                        currentScroll = 0;
                        updateScrollUi(currentScroll);
                        scrollToTop = false;
                    }

                }
            }
        };
        // Also kept in the scrollListener field, which always holds the most recently created
        // listener.
        return scrollListener;
    }

    private void setupRetry() {
        brandPageViews.overlayHolder.setRefreshListener(new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View view) {
                // Retry restarts the load at offset 0.
                reloadBrandPage();
            }
        });
    }

    @Override
    public void passFilterData(HashMap<String, String> filters, int i) {

    }

    private void setupToolbar() {
        if (hasActivityContext()) {
            // Sets up the layout's toolbar with an empty title and the share icon-font string as
            // its action.
            setUpActionBarFromXml(brandPageViews.toolbar,
                    "",
                    ResourceUtils.getString3(R.string.iconfont_actionbar_share),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }

        // brandColor still holds the intent's colour here; the first response repaints it through
        // applyToolbarColors.
        brandPageViews.toolbarSpacer.setBackgroundColor(brandColor);

        setupToolbarDefaults();
        // The toolbar starts collapsed: icon shadows on, no elevation.
        setToolbarCollapsed(true);

        // toolbarHeight and statusBarHeight feed the maxScroll formula in onHeaderHeightChanged.
        toolbarHeight = getResources().getDimensionPixelOffset(R.dimen.toolbar_height_restaurant);
        statusBarHeight = 0;
        if (DeviceUtils.isLollipopOrAbove()) {
            statusBarHeight = UiUtils.getStatusBarHeight((Context) this);
        }
        // The status bar gradient and toolbar dummy match the status bar height, which is 0 below
        // Lollipop, so there they take no space.
        brandPageViews.statusBarGradient.getLayoutParams().height = statusBarHeight;
        brandPageViews.toolbarDummy.getLayoutParams().height = statusBarHeight;
    }

    private void setupToolbarDefaults() {
        // The page starts with the titles hidden and the icons fully visible. The titles fade in
        // through setToolbarAlphaFade as the list scrolls.
        setToolbarUpAlpha(0);

        ZToolBar toolbar;
        toolbar = getCurrentToolBar();

        if (toolbar != null) {
            toolbar.setTitleAlpha(0);
            toolbar.setDualTitleAlpha(0);
            toolbar.setLeftIconAlpha(1);
            toolbar.setSecondActionAlpha(1);
            toolbar.setToolBarType(ZToolBar.ToolBarType.SINGLE_TITLE_NO_ACTION);
            toolbar.setTitleLeftIndent(false);

            // Tapping the dual title opens the city selector, like the sticky bar and the header
            // search.
            toolbar.setOnDualTitleContainerClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCitySelector();
                }
            });
        }
    }

    private void setToolbarUpAlpha(float alpha) {
        ZToolBar toolbar = getCurrentToolBar();
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setUpForRestaurantPage(alpha);
            toolbar.setCustomBackgroundColor(brandColor);
        }
    }


    private void updateScrollUi(int scrolled) {
        float alpha = 1;
        // Inside the header range, the window draws system bar backgrounds on Lollipop and above,
        // and the toolbar alpha follows the scroll.
        if (scrolled <= maxScroll) {
            if (DeviceUtils.isLollipopOrAbove()) {
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }

            // maxScroll / 2 is integer division, so the toolbar is fully shown at half the
            // collapse distance. E.g. with maxScroll 490 the divisor is 245: scrolled 122 gives
            // alpha about 0.5 and keeps the toolbar collapsed, while 245 or more gives alpha 1 and
            // expands it.
            float ratio = (float) scrolled / (maxScroll / 2);
            if (ratio >= 1) {
                if (isToolbarOpaque()) {
                    setToolbarCollapsed(false);
                }
            } else {
                if (!isToolbarOpaque()) {
                    setToolbarCollapsed(true);
                }
                alpha = ratio;
            }
            setToolbarAlphaFade(alpha);
        } else {
            // Past the header, the toolbar stays fully opaque and expanded.
            setToolbarAlphaFade(alpha);
            if (isToolbarOpaque()) {
                setToolbarCollapsed(false);
            }
        }

        if (scrolled > maxScroll) {
            onScrolledPastHeader();
        } else {
            onScrolledToTop();
        }
    }

    private void onScrolledToTop() {
    }

    private void onScrolledPastHeader() {
    }

    private boolean isToolbarOpaque() {
        // Reads the toolbar's shadow state; returns false when there is no toolbar.
        return getCurrentToolBar() != null && getCurrentToolBar().isAllShadowEnabled();
    }

    private void setToolbarCollapsed(boolean collapsed) {
        ZToolBar toolbar = getCurrentToolBar();

        if (toolbar != null) {

            // Collapsed puts shadows on the icons and removes elevation; expanded reverses both.
            toolbar.setLeftIconShadow(collapsed);
            toolbar.setSecondActionShadow(collapsed);

            if (hasActivityContext()) {
                boolean showElevation = !collapsed;
                try {
                    // Elevation failures are logged and ignored.
                    setToolbarElevation(showElevation);
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }
        }

    }

    private void setToolbarAlphaFade(float alphaFactor) {
        ZToolBar toolbar = getCurrentToolBar();
        if (toolbar != null) {

            // Below full opacity, the toolbar background is transparent with its dummy view shown
            // and the alpha applied. At exactly 1 it is painted solid brandColor with the dummy
            // hidden, and on Lollipop and above the container is raised by the action bar offset.
            if (alphaFactor != 1) {
                toolbar.setVisibility(View.VISIBLE);

                toolbar.setBackgroundAlpha(alphaFactor);
                toolbar.setDummyViewVisibility(View.VISIBLE);
                toolbar.setBackgroundColor(ResourceUtils.getColor2(R.color.color_transparent));
            } else {
                toolbar.setBackgroundColor(brandColor);
                toolbar.setBackgroundAlpha(alphaFactor);
                toolbar.setDummyViewVisibility(View.GONE);
                if (DeviceUtils.isLollipopOrAbove()) {
                    brandPageViews.dummyContainer.setElevation(ResourceUtils.getDimensionPixelOffset2(R.dimen.action_bar_offset));
                }
            }
            toolbar.setTitleAlpha(alphaFactor);
            toolbar.setDualTitleAlpha(alphaFactor);

            // The gradient and toolbar dummy cross-fade: at a factor of 0.3 the gradient gets 0.3
            // and the dummy 0.7.
            brandPageViews.statusBarGradient.setAlpha(alphaFactor);
            brandPageViews.toolbarDummy.setAlpha(1 - alphaFactor);
        }

    }

    private boolean hasActivityContext() {
        return this != null;
    }

    @Override
    protected void onDestroy() {
        // Releases the header images and removes the upload observer added in onCreate before the
        // superclass tears down.
        headerAnimator.clearImages();
        UploadManager2.removeObserver(this);
        super.onDestroy();
    }
}
