/*
 * Shows one collection as a paged list with a collapsing header, sort and filter controls, share
 * and delete actions and native ads. onCreate reads the launch extras, then either shows a
 * response cached on the app object or fetches the first page through loadCollection; later pages
 * load when the list scrolls to its end. Sort and filter choices reset offset to zero and refetch.
 * Every fetch sends the shared offset, page size and filter key plus sort order; onSuccess
 * replaces adapter data when offset is zero, appends otherwise, and moves offset to the adapter
 * count when the response lists ads. Upload events arriving between onCreate and onDestroy drive
 * item updates, reloads and closing, and ad impressions gathered while visible are sent on each
 * pause.
 */
package com.application.zomato.collections.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.activities.brandpage.ui.callbacks.BrandListView;
import com.application.zomato.activities.brandpage.ui.callbacks.FilterListener;
import com.application.zomato.activities.brandpage.viewholders.BrandFiltersViewHolder;
import com.application.zomato.activities.listicles.items.SectionedItemList;
import com.application.zomato.ads.AdTrackingService;
import com.application.zomato.ads.nativeads.NativeAdLoader;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.collections.CollectionEventsListWebViewActivity;
import com.application.zomato.databinding.CollectionDetailsBinding;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.main.Home;
import com.application.zomato.model.AdItem;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.InlineItem;
import com.application.zomato.model.ResponseUpdate;
import com.application.zomato.restaurant.RestaurantPage;
import com.application.zomato.search.SearchResultsActivity;
import com.application.zomato.tracking.EventTracker;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadManager2;
import com.application.zomato.user.UserPage;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ServiceFactory;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.data.user.FollowableUser;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.baseClasses.AeroBarActivity;
import com.zomato.ui.android.dialog.CustomDialog;
import com.zomato.ui.android.util.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as the adapter's click listener for chains, restaurants, users and shown ads, and as an
 * upload listener so events for this collection reach the screen.
 */
public class CollectionDetailsActivity extends AeroBarActivity implements CollectionClickListener, UploadListener {

    /**
     * Data binding for the activity layout, set in onCreate; it gives access to the toolbar,
     * collapsing toolbar, bottom sheet, content frame and list progress view.
     */
    private CollectionDetailsBinding binding;
    private ZomatoApp app;
    /**
     * Built after readIntentExtras so it receives the city id taken from the launch extras.
     */
    private CollectionAdapter adapter;
    /**
     * Built after setContentView, since its field initialisers call findViewById when the object
     * is created.
     */
    private CollectionViews views;
    // UI Stuff.
    private ResponseUpdate collection;
    private CollectionHeaderHelper headerHelper;
    /**
     * Header text block whose measured height sets its own top margin and the expanded title
     * margin after each fetch.
     */
    private LinearLayout textLayout;
    // Request Stuff.
    private int collectionId;
    private int bannerId;
    private int slotId;
    /**
     * Count of items already in the adapter; zero means the next fetch replaces the list instead
     * of appending to it.
     */
    private int offset;
    /**
     * Overwritten only by a positive "city_id" extra, so it stays zero otherwise.
     */
    private int cityId;
    /**
     * Total result count reported by the server; paging on scroll stops once the adapter count
     * reaches it.
     */
    private int resCount;
    /**
     * Number of items requested per fetch.
     */
    public final int pageSize = 10;
    private final int pageLimit = 10;
    private String title;
    private String gaTitle;
    /**
     * Cleared when an upload event for this collection finishes, whether or not it succeeded.
     */
    private boolean responsePending;
    /**
     * A non-empty value makes onCreate fetch from the network right away, skipping any cached
     * response.
     */
    private String ucHash;

    /**
     * Launch source; back navigation and onSuccess compare it with fixed strings, and trackEvent
     * sends it with every event.
     */
    private String source = "";

    private boolean fromNotification;

    /**
     * Set by onActivityResult for request 3002: 11 on RESULT_OK, 10 otherwise; 11 makes back press
     * return the collection to the caller.
     */
    private int resultCode;

    // JAD Tracking.
    private ArrayList<Map<String, String>> impressions = new ArrayList<>();
    /**
     * Stays false when no city info exists for the app's current city; passed into every ad
     * tracking call.
     */
    private boolean isMemberUser = false;

    // Search Response related.
    private boolean fromSearch;
    private String entityString;

    private String deeplinkQuery = "";

    // Surge Ads
    private String surgeAdsSource = "";

    private boolean isAd;

    /**
     * Filter bar in the main layout; a filter picked there sets filterKey, while the bottom
     * sheet's choices set sortOrder.
     */
    public BrandFiltersViewHolder brandPageController;
    /**
     * Both start empty and are joined as filterKey + sortOrder into one fetch argument.
     */
    private String sortOrder = "";
    private String filterKey = "";

    /**
     * Set to false when the share chooser is launched.
     */
    private boolean shareInProgress = true;


    /**
     * Same object as this, used for finishing and liveness checks inside fetch callbacks.
     */
    private Activity activity;

    /**
     * Looks up its views when an instance is created, so it must only be built after the content
     * view is set.
     */
    private class CollectionViews {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.collection_details_recyclerview);
        NoContentView emptyView = (NoContentView) findViewById(R.id.no_content_view);
        NoContentView emptyListView = (NoContentView) findViewById(R.id.no_content_view_list);
        View progressView = findViewById(R.id.progress_view);
        View progressViewList = findViewById(R.id.progress_view_list);
    }

    private NativeExpressAdView adView;
    /**
     * Every native ad view created so far; onPause, onResume and onDestroy walk this list.
     */
    private final List<NativeExpressAdView> adViews = new ArrayList<>();

    /**
     * Running sum of vertical scroll deltas; reset to zero before the reload triggered by upload
     * event 3002.
     */
    private int scrollOffset = 0;
    private int titleAlpha = 255;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // On Lollipop and later the window draws its own transparent status bar and enters
        // immersive mode before the content is set.
        if (DeviceUtils.isLollipop()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            UiUtils.setStatusBarColor(this, R.color.color_transparent);
            UiUtils.enableImmersiveMode(getWindow(), this);
        }

        // Must come before headerHelper, the view lookups and CollectionViews, which all need the
        // inflated layout.
        binding = (CollectionDetailsBinding) android.databinding.DataBindingUtil.setContentView(this, R.layout.activity_collection_details);
        headerHelper = new CollectionHeaderHelper(binding.contentFrame, this);
        final LinearLayout includeLayout = (LinearLayout) binding.contentFrame.findViewById(R.id.included_layout);
        textLayout = (LinearLayout) includeLayout.findViewById(R.id.text_layout);

        // A filter choice resets offset to zero so the next fetch replaces the list, and fetches
        // without the full-screen spinner; showItems opens the sort bottom sheet.
        brandPageController = new BrandFiltersViewHolder(this, binding.getRoot(), new BrandListView() {
            @Override
            public void showItems(List<BrandPageItem> list) {
                showBottomSheet(list);
            }

            @Override
            public void onFilterSelected(String id, String value, String source, boolean isReset) {
                offset = 0;
                filterKey = id;
                loadCollection(false);
            }
        });


        // Listens for collection upload events until onDestroy. Per-item events are matched to
        // this screen by collection id in onUploadFinished.
        UploadManager2.addListener(this);

        activity = this;
        app = ZomatoApp.getInstance();
        // When no city info exists, isMemberUser keeps its false default.
        final CityInfo cityInfo = app.getCityDetails(app.cityId);
        if (cityInfo != null) {
            isMemberUser = cityInfo.isMemberUser();
        }

        this.views = new CollectionViews();

        // Extras must be read before the adapter is built and before choosing how to load, since
        // both depend on them.
        readIntentExtras();

        this.adapter = new CollectionAdapter(this, this.cityId, this);

        setupRecyclerView();

        // A non-empty hash always fetches; otherwise a positive id first tries the response cached
        // on the app, and with neither nothing is loaded.
        if (ucHash != null && !ucHash.isEmpty()) {
            loadCollection(true);
        } else if (collectionId > 0) {
            final ResponseUpdate data = app.getCartData();
            if (data != null) {
                // Wraps the cached response in a new ResponseUpdate, then clears the app's slot so
                // it is used only once.
                collection = new ResponseUpdate(data);
                app.setCartData(null);
                if (collection != null) {
                    setupToolbar();
                    adapter.setData(collection);
                    loadAds(collection);
                    // Next page starts after the cached items; with 10 cached items the next
                    // scroll fetch asks for offset 10.
                    offset = adapter.getCount();
                    resCount = collection.getTotalResults();
                    adapter.setLoadingVisible(false);
                    adapter.notifyDataSetChanged();
                    views.recyclerView.setVisibility(View.VISIBLE);
                    views.emptyView.setVisibility(View.GONE);
                    views.emptyListView.setVisibility(View.GONE);
                } else {
                    loadCollection(true);
                }
            } else {
                loadCollection(true);
            }
        }
    }

    /**
     * Opens the sort bottom sheet; tapping the shaded blank area closes it, and the header gets a
     * listener that does nothing, so taps on it are taken by the header itself.
     */
    private void showBottomSheet(List<BrandPageItem> data) {
        binding.bottomSheet.setActive(true);

        final View contentView = LayoutInflater.from(this).inflate(R.layout.listicle_bottom_sheet, null);
        View shadowView = contentView.findViewById(R.id.blank_view);
        View headerView = contentView.findViewById(R.id.sort_by_label);
        if (contentView != null) {
            shadowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideBottomSheet();
                }
            });
        }

        if (headerView != null) {
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing.
                }
            });
        }
        binding.bottomSheet.showSheet(contentView);
        // This sheet's controller uses the sort listener, so its choice sets sortOrder rather than
        // filterKey.
        final BrandFiltersViewHolder brandSheetController =
                new BrandFiltersViewHolder(this, contentView, buildSortListener());
        brandSheetController.bindFilters(data);
    }

    /**
     * A sort choice stores the id, closes the sheet, resets offset to zero and refetches with the
     * list progress view instead of the full-screen one.
     */
    private FilterListener buildSortListener() {
        return new FilterListener() {
            @Override
            public void onFilterSelected(String id, String value, String source, boolean isReset) {
                sortOrder = id;
                hideBottomSheet();
                offset = 0;
                loadCollection(false);
            }
        };
    }

    /**
     * Hides the sheet only when it is showing.
     */
    private void hideBottomSheet() {
        if (binding.bottomSheet.isSheetShowing()) {
            binding.bottomSheet.hideSheet();
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is the default; the event-collection branch below may replace it.
        setResult(RESULT_OK);
        // When opened from push or the deep link router, and not flagged as from a notification,
        // Home is started first: with a rebuilt parent stack if up navigation needs a new task,
        // otherwise brought to front with clear top and single top before finishing.
        // super.onBackPressed still runs afterwards.
        if (!fromNotification && source != null && (source.equals("zpush") || source.equals("DeepLinkRouter"))) {
            Intent intent = new Intent(getApplicationContext(), Home.class);
            if (NavUtils.shouldUpRecreateTask(CollectionDetailsActivity.this, intent)) {
                TaskStackBuilder.create(this).addNextIntentWithParentStack(intent)
                        .startActivities();
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        } else if (resultCode == 11) {
            Intent intent = new Intent();
            intent.putExtra("collection_respone", collection);
            setResult(11, intent);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_collection_details, menu);
        setupMenu(menu);
        return true;
    }

    /**
     * Edit and share icons live in one action view; edit shows only when the user can edit and
     * opens the delete dialog.
     */
    private void setupMenu(final Menu menu) {
        final IconFont edit = (IconFont) menu.findItem(R.id.action_share_edit).getActionView().findViewById(R.id.edit);
        final IconFont share = (IconFont) menu.findItem(R.id.action_share_edit).getActionView().findViewById(R.id.share);
        edit.setVisibility(canEditCollection() ? View.VISIBLE : View.GONE);
        share.setVisibility(View.VISIBLE);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCollection();
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
    }

    /**
     * Expects collection to be set; true only when the collection's user id equals the stored
     * "uid" preference (default 0) and an access token exists.
     */
    private boolean canEditCollection() {
        return (collection.getUser() != null
                && collection.getUser().getId() == AppPreferences.getInt("uid", 0)
                && AppUtils.hasAccessToken());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        switch (menuitem.getItemId()) {
            // The Up arrow goes through onBackPressed so the same result and task handling apply.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
        }
        return super.onOptionsItemSelected(menuitem);
    }

    private void shareCollection() {
        String uri = "";
        // Shares only once a collection is loaded and a title is known; the default link built
        // from the collection id is replaced by the server share URL when that is non-empty.
        if (collection != null && title != null && title.length() > 0) {
            uri = "http://short.example/c/" + collectionId;
            if (!TextUtils.isEmpty(collection.getShareUrl()) && collection.getShareUrl().length() > 0) {
                uri = collection.getShareUrl();
            }
            try {
                final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                final String shareText = ResourceUtils.getFormattedString(R.string.share_collections, collection.getTitle(), uri);
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                shareInProgress = false;
                // Launches the chooser with request code 10 and logs share events to analytics and
                // trackEvent.
                startActivityForResult(Intent.createChooser(shareIntent,
                        ResourceUtils.getString(R.string.toast_share_longpress)), 10);
                AnalyticsTracker.trackEvent(AnalyticsEventBuilder.buildEvent("share", "collection"), collection.getShareUrl(), "");
                trackEvent("share_collection", "");
            } catch (Exception e) {
                // Any failure while building or launching the share is logged and nothing is shown
                // to the user.
                CrashReporter.logException(e);
            }
        }
    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Collapsing title is left blank and the toolbar transparent so the header content shows
        // through.
        binding.collapsingToolbar.setTitle("");
        binding.collapsingToolbar.setExpandedTitleGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        binding.collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedText);
        binding.collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedText);
        binding.collapsingToolbar.setExpandedTitleTypeface(Typeface.DEFAULT_BOLD);
        binding.toolbar.setBackgroundColor(ResourceUtils.getColor(R.color.color_transparent));

        // Rebuilds the options menu so setupMenu runs again with the loaded collection and hides
        // edit for users who can't edit.
        if (!canEditCollection()) {
            invalidateOptionsMenu();
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the addListener call in onCreate, then destroys every native ad view created.
        UploadManager2.removeListener(this);

        for (NativeExpressAdView v : adViews) {
            v.destroy();
        }
        super.onDestroy();
    }

    private void setupRecyclerView() {
        if (DeviceUtils.isLollipop()) {
            UiUtils.getStatusBarHeight(this);
        }

        // Vertical list whose scroll listener drives paging.
        views.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        views.recyclerView.setAdapter(adapter);
        views.recyclerView.setOnScrollListener(scrollListener);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // With 25 total results and 20 loaded, reaching the bottom triggers one more fetch at
            // offset 20; the loading flag stops a second request while one is pending.
            scrollOffset += dy;
            // Load the next page once the list reaches its end.
            if (!views.recyclerView.canScrollVertically(1) && !loading
                    && adapter.getCount() < resCount) {
                loadCollection(false);
            }
        }
    };

    /**
     * Sends one "serve" event per ad, numbered from offset + 1; it runs before offset moves, so a
     * second page at offset 10 with three ads reports positions 11, 12 and 13.
     */
    private void trackServedAds() {
        int j = offset;
        for (AdItem item : collection.getAds()) {
            j++;
            final Map<String, String> extras = item.getTrackingParams(collectionId, j, "serve", isMemberUser);
            AnalyticsTracker.trackEventWithParams("jadtracking", extras, "", "");
        }
    }

    /**
     * True from onLoading until onSuccess or onFailure.
     */
    private boolean loading;

    private void loadCollection(final boolean fullScreen) {
        // Each call builds a new fetcher from the field values at call time, so offset, filterKey
        // and sortOrder must be set before calling; fullScreen selects which progress view
        // onLoading shows.
        new CollectionFetcher(this.collectionId, this.ucHash, this, this.fromSearch, this.isAd, this.entityString,
                this.bannerId, this.slotId, this.cityId, this.offset, this.pageSize, this.deeplinkQuery,
                this.surgeAdsSource, filterKey + sortOrder) {
            @Override
            protected void onSuccess(ResponseUpdate data) {
                // A null response takes the failure path.
                if (data == null) {
                    onFailure();
                    return;
                }
                loading = false;
                collection = data;
                resCount = data.getTotalResults();

                // Offset zero replaces the adapter data; any other offset appends the new page.
                if (offset == 0) {
                    adapter.setData(data);
                } else {
                    adapter.appendData(data);
                }

                headerHelper.setHeader(data);
                try {
                    // Posted to the UI thread and skipped when the activity is finishing; errors
                    // are logged.
                    if (activity != null && !activity.isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textLayout.getLayoutParams();
                                final int h = textLayout.getHeight();
                                // Top margin is one eighth of the text height and the expanded
                                // title bottom margin three quarters; a height of 240 px gives 30
                                // and 180.
                                final int p = h / 8;

                                params.setMargins(0, p, 0, 0);
                                binding.collapsingToolbar.setExpandedTitleMarginBottom(h - h / 4);
                                textLayout.setLayoutParams(params);
                            }
                        });
                    }
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }

                binding.toolbar.setTitle(data.getTitle());
                // A collection sent without sort/filter options keeps the bar as it was.
                if (data.getAvailableFilters() != null && data.getAvailableFilters().getFilters() != null) {
                    // Server filters are wrapped in a SectionedItemList before binding to the bar.
                    brandPageController.bindListicleFilters((SectionedItemList) toListicleItem(data));
                }

                loadAds(data);

                // For these four sources the title and analytics title are replaced by the
                // response title.
                if (source.equals("URLRouter")
                        || source.equals("DeepLinkRouter")
                        || source.equals("SearchAds")
                        || source.equals("search_suggestion")) {
                    gaTitle = data.getTitle();
                    title = data.getTitle();
                }

                setupToolbar();
                trackServedAds();

                // The list counts as having results when the response's ad list is non-empty; only
                // then does offset move to the adapter count.
                final boolean hasResults = (data.getAds() != null && !data.getAds().isEmpty());

                if (hasResults) {
                    offset = adapter.getCount();
                    views.recyclerView.setVisibility(View.VISIBLE);
                    views.emptyView.setVisibility(View.GONE);
                    views.emptyListView.setVisibility(View.GONE);
                    views.progressView.setVisibility(View.GONE);
                    binding.progressViewList.setVisibility(View.GONE);
                } else if (isEventCollection(data)) {
                    if (!DeviceUtils.isActivityAlive(activity)) {
                        final Intent intent = new Intent(activity, CollectionEventsListWebViewActivity.class);
                        intent.putExtra("id", data.getId());
                        intent.putExtra("city_id", app.cityId);
                        intent.putExtra("url", data.getUrl());
                        intent.putExtra("title", data.getTitle());
                        intent.putExtra("ga_title", data.getTitle());
                        intent.putExtra("share_url", data.getShareUrl());
                        intent.putExtra("source", source);
                        AnalyticsTracker.trackEventFive("WebviewFromCollectionOpened",
                                "collection_page", "", "", "button_tap");
                        startActivity(intent);
                        activity.finish();
                    }
                } else {
                    // Otherwise the list area shows the type 2 empty state.
                    views.progressView.setVisibility(View.GONE);
                    showNoContent(2);
                }

                // For non-event collections the loading row is hidden only when the adapter holds
                // items and the server total is positive; otherwise the empty state shows.
                if (!isEventCollection(data)) {
                    if (adapter.getCount() > 0 && resCount > 0) {
                        views.progressView.setVisibility(View.GONE);
                        adapter.setLoadingVisible(false);
                    } else {
                        showNoContent(2);
                        views.progressView.setVisibility(View.GONE);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            // Expects the response type to be non-null.
            private boolean isEventCollection(ResponseUpdate data) {
                return data.getType().equalsIgnoreCase("EVENT");
            }

            @Override
            protected void onFailure() {
                // Offline failures get view type 0 and a retry that shows the spinner and repeats
                // the fetch in the same full-screen mode; online failures get type 1.
                loading = false;
                views.progressView.setVisibility(View.GONE);
                if (!ApiParams.isNetworkAvailable(CollectionDetailsActivity.this)) {
                    views.emptyView.setNoContentViewType(0);
                    views.emptyView.setOnRefreshClickListener(new RefreshClickListener() {
                        @Override
                        public void onClick(@Nullable View v) {
                            views.progressView.setVisibility(View.VISIBLE);
                            loadCollection(fullScreen);
                        }
                    });
                } else {
                    views.emptyView.setNoContentViewType(1);
                    views.emptyView.hideActionButton(); // no retry is wired for a failure with the phone online
                }
                views.emptyView.setVisibility(View.VISIBLE);
                views.recyclerView.setVisibility(View.GONE);
            }

            @Override
            protected void onLoading() {
                // Only the first page shows a progress view; later pages leave the progress views
                // as they are.
                loading = true;
                views.emptyView.setVisibility(View.GONE);
                views.emptyListView.setVisibility(View.GONE);
                if (offset == 0) {
                    if (fullScreen) {
                        views.progressView.setVisibility(View.VISIBLE);
                    } else {
                        binding.progressViewList.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
    }

    private BrandPageItem toListicleItem(ResponseUpdate data) {
        // Wraps the response's available filters so the filter bar can bind them.
        return new SectionedItemList(data.getAvailableFilters());
    }

    private void showNoContent(int type) {
        // Hides the list progress view, then shows the list empty state of the given type and
        // refreshes it.
        views.progressViewList.setVisibility(View.GONE);
        views.emptyListView.setNoContentViewType(type);
        views.emptyListView.setVisibility(View.VISIBLE);
        views.emptyListView.updateView();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // With no extras every field keeps its default and, with no id or hash, onCreate loads
        // nothing.
        if (intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();

            if (bundle.containsKey("id")) {
                collectionId = bundle.getInt("id", 0);
            }

            if (bundle.containsKey("title")) {
                title = bundle.getString("title");
            }

            if (bundle.containsKey("ga_title")) {
                gaTitle = bundle.getString("ga_title");
            }

            if (bundle.containsKey("res_count")) {
                resCount = bundle.getInt("res_count", 0);
            }

            if (bundle.containsKey("city_id")) {
                int cid = bundle.getInt("city_id", 0);
                // A zero or negative city id is ignored.
                if (cid > 0) {
                    cityId = cid;
                }
            }

            if (bundle.containsKey("source")) {
                source = bundle.getString("source");
            }

            if (bundle.containsKey("fromShowNotification")) {
                fromNotification = bundle.getBoolean("fromShowNotification");
            }

            // A null value keeps the empty default.
            if (bundle.containsKey("SURGE_ADS_SOURCE") && bundle.getString("SURGE_ADS_SOURCE") != null) {
                surgeAdsSource = bundle.getString("SURGE_ADS_SOURCE");
            }

            // Both flags are false unless the key is present and true.
            isAd = (bundle.containsKey("is_ad") && bundle.getBoolean("is_ad"));
            fromSearch = bundle.containsKey("from_search") && bundle.getBoolean("from_search");

            // If a read fails it is logged and the remaining reads in this block are skipped,
            // leaving those fields at their defaults.
            try {
                entityString = bundle.containsKey("entity_string") ? bundle.getString("entity_string") : "";
                bannerId = (bundle.containsKey("banner_id")) ? bundle.getInt("banner_id") : 0;
                slotId = (bundle.containsKey("slot_id")) ? bundle.getInt("slot_id") : 0;
            } catch (Exception ex) {
                CrashReporter.logException(ex);
            }

            if (bundle.containsKey("UC_HASH")) {
                ucHash = bundle.getString("UC_HASH");
            }

            if (bundle.containsKey("COLLECTION_DEEPLINK_QUERY")) {
                deeplinkQuery = bundle.getString("COLLECTION_DEEPLINK_QUERY");
            }

        }
    }

    @Override
    public void onUploadStarted(int type, int id, String message, Object data) {

    }

    @Override
    public void onUploadFinished(int eventId, int response, int id, Object data, int code, boolean isSuccess, String message) {
        // Events 2301 and 2302 apply only to this collection id; 2304 and 2303 are handled without
        // an id check.
        switch (eventId) {
            case 2301:
            case 2302:
                if (collectionId > 0 && collectionId == id) {
                    if (isSuccess) {
                        // Success passes true for 2301 and false for 2302; the list is refreshed
                        // and the pending flag cleared even on failure.
                        adapter.updateItemState(eventId == 2301);
                    }
                    adapter.notifyDataSetChanged();
                    responsePending = false;
                }
                break;
            case 2304:
                // Copies a non-blank title plus the total and offset from the returned data into
                // the current collection, which must be set, then clears the items, reloads ads
                // and rebuilds the toolbar.
                if (isSuccess) {
                    if (data != null) {
                        if (!StringUtils.isBlank(((ResponseUpdate) data).getTitle())) {
                            collection.setTitle(((ResponseUpdate) data).getTitle());
                        }
                        collection.setTotalResults(((ResponseUpdate) data).getResultCount());
                        collection.setOffset(((ResponseUpdate) data).getOffset());
                    }
                    adapter.clearItems();
                    loadAds(collection);
                    adapter.notifyDataSetChanged();
                    setupToolbar();
                }
                break;
            // 2303 is the event code showDeleteDialog passes when requesting deletion; success
            // closes the screen.
            case 2303:
                if (isSuccess) {
                    finish();
                }
                break;
            case 3002:
                // A successful 3002 resets the scroll sum and reloads the collection from the
                // first page.
                if (isSuccess) {
                    scrollOffset = 0;
                    retry();
                }
            default:
        }
    }

    private void retry() {
        // Clearing collection and offset makes the next fetch replace the list; the adapter is
        // reset and the full-screen spinner shown while it loads.
        collection = null;
        offset = 0;

        views.recyclerView.setVisibility(View.GONE);
        views.progressView.setVisibility(View.VISIBLE);

        if (adapter != null) {
            adapter.reset();
        }

        loadCollection(true);
    }

    @Override
    public void onChainClicked(AdItem item, int position) {

        Intent sintent = new Intent(this, SearchResultsActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("type", "Search");

        // Title defaults to the search header string unless the restaurant has a non-blank name.
        String title = ResourceUtils.getString(R.string.search_header);
        if (item.getRestaurant() != null &&
                !StringUtils.isBlank(item.getRestaurant().getName())) {
            title = item.getRestaurant().getName();
        }

        if (item.isSurgeAd()) {
            bundle.putString("SURGE_ADS_SOURCE", "ads_source_collection");
        }
        bundle.putString("search_title", title);
        bundle.putString("trigger_identifier", "chain_page");
        bundle.putString("trigger_page", "collection_page");

        // Key chain_id with value 42 in collection 7 gives "chain_id=42&featured_collection_id=7";
        // other keys get no collection id.
        String extraSearchParams =  item.getParamKey() + "=" + item.getParamValue();
        if("chain_id".equals(item.getParamKey())) {
            extraSearchParams += "&featured_collection_id=" + String.valueOf(this.collectionId);
        }
        bundle.putString("EXTRA_SEARCH_PARAMS", extraSearchParams);

        sintent.putExtras(bundle);
        startActivity(sintent);

        // Tracking runs after navigation starts; its exceptions are swallowed and the label
        // position is one-based.
        try {
            trackEvent("opened_chain_page", (position + 1) + "");
            trackJadClick(item, position);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request 3002 is handled: the list is shown again and resultCode set to 11 on
            // RESULT_OK or 10 otherwise, which onBackPressed reads.
            case 3002:
                views.recyclerView.setVisibility(View.VISIBLE);
                views.progressView.setVisibility(View.GONE);
                if (resultCode == RESULT_OK) {
                    this.resultCode = 11;
                } else {
                    this.resultCode = 10;
                }
                break;
        }
    }


    @Override
    public void onRestaurantClicked(AdItem item, int position) {

        Bundle sdata = new Bundle();
        sdata.putString("Source", "COLLECTIONS_PAGE");
        sdata.putInt("res_id", item.getRestaurant().getId());
        if (item.isSurgeAd()) {
            sdata.putString("SURGE_ADS_SOURCE", "ads_source_collection");
        }
        // The restaurant page reads its arguments from the "Init" bundle; collection_source joins
        // city and collection id, so city 1 and collection 7 give "1-7".
        sdata.putString("collection_source", cityId + "-" + this.collectionId);
        sdata.putString("trigger_identifier", this.source);
        Intent intent = new Intent(this, RestaurantPage.class);
        intent.putExtra("Init", sdata);
        startActivity(intent);

        // Exceptions from tracking are swallowed so they can't affect the navigation already
        // started.
        try {
            EventTracker.trackEvent(this, "collections", "collectionview_to_restaurantview", gaTitle + "_" + item.getRestaurant().getId());
            trackJadClick(item, position);
            fireVisitPixels(item);
            trackEvent("visited_restaurant_page", (position + 1) + "");
        } catch (Exception ex) {
        }
    }

    private void fireVisitPixels(AdItem item) {
        // Requests each non-blank pixel URL asynchronously through a plain service; responses and
        // failures are ignored.
        if(item.getPixels() != null) {
            for(String url: item.getPixels()) {
                if(!StringUtils.isBlank(url)) {
                    AdTrackingService trakingService = ServiceFactory.createPlainService(AdTrackingService.class);
                    trakingService.trackPixel(url).enqueue(new retrofit2.Callback() {
                        @Override
                        public void onResponse(retrofit2.Call call, retrofit2.Response response) {
                        }

                        @Override
                        public void onFailure(retrofit2.Call call, Throwable t) {
                        }
                    });
                }
            }
        }
    }

    /*
     * JAD Tracking.
     */
    private void trackJadClick(AdItem adItem, int position) {
        // The click event gets the position as passed, while trackEvent labels use position + 1.
        final Map<String, String> extras = adItem.getTrackingParams(this.collectionId, position, "click", isMemberUser);
        AnalyticsTracker.trackEventWithParams("jadtracking", extras, "", "");
    }

    @Override
    public void onUserClicked(FollowableUser user) {

        final int uid = user.getId();
        // Only positive user ids open a profile.
        if (uid > 0) {
            Intent intent = new Intent(this, UserPage.class);
            intent.putExtra("USERID", uid);
            startActivity(intent);
            trackEvent("visited_user_profile", "");
        }

    }

    @Override
    public void onAdsShown(ArrayList<AdItem> items, int firstPosition) {
        // Ads get consecutive positions from firstPosition, so two ads at 4 are queued as 4 and 5;
        // params wait for the next pause while pixels fire at once.
        int i = 0;
        for (AdItem item : items) {
            final Map<String, String> map = item.getTrackingParams(this.collectionId,
                    firstPosition + i, "impression", isMemberUser);
            impressions.add(map);

            fireImpressionPixels(item);
            i++;
        }
    }

    private void fireImpressionPixels(AdItem item) {
        // Same pixel handling as fireVisitPixels, called for impressions.
        if(item.getPixels() != null) {
            for(String url: item.getPixels()) {
                if(!StringUtils.isBlank(url)) {
                    AdTrackingService trakingService = ServiceFactory.createPlainService(AdTrackingService.class);
                    trakingService.trackPixel(url).enqueue(new retrofit2.Callback() {
                        @Override
                        public void onResponse(retrofit2.Call call, retrofit2.Response response) {
                        }

                        @Override
                        public void onFailure(retrofit2.Call call, Throwable t) {
                        }
                    });
                }
            }
        }
    }

    private void showDeleteDialog() {
        // On confirm, deletion is requested with event code 2303 using collectionId when positive,
        // else the collection's own id, and the screen finishes at once with RESULT_OK.
        new CustomDialog.Builder(CollectionDetailsActivity.this)
                .setTitle(ResourceUtils.getString(R.string.delete_collection_title))
                .setMessage(ResourceUtils.getString(R.string.delete_collection_desc))
                .setPositiveButtonText(ResourceUtils.getString(R.string.delete_text))
                .setNegativeButtonText(ResourceUtils.getString(R.string.dialog_cancel))
                .setDialogClickListener(new CustomDialog.DialogClickListener() {
                    @Override
                    public void onPositiveButtonClicked(CustomDialog dialog) {
                        dialog.dismiss();
                        UploadManager2.deleteCollection(collectionId > 0 ? collectionId : collection.getId(), 2303);
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onNegativeButtonClicked(CustomDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void trackEvent(String action, String label) {
        // Every event uses the "collection_page" category, the launch source and the "button_tap"
        // type.
        AnalyticsTracker.trackEventFive(action, "collection_page", this.source, label, "button_tap");
    }

    private void sendJadImpressions() {
        // Sends all queued impressions in one call, then starts a new list so each is sent once.
        AnalyticsTracker.trackEventList("jadtracking", impressions, "");
        impressions = new ArrayList<>();
    }

    @Override
    protected void onPause() {
        // Ad views pause before super.onPause; queued impressions are flushed afterwards.
        for (NativeExpressAdView v : adViews) {
            v.pause();
        }
        super.onPause();
        sendJadImpressions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ad views resume only after super.onResume.
        for (NativeExpressAdView v : adViews) {
            v.resume();
        }
    }

    /**
     * A native ad is requested only when the response has an ad slot, at full width and 100 dp
     * tall. adView holds the latest view; adViews keeps every view, which the lifecycle methods
     * pause, resume and destroy.
     */
    private void loadAds(ResponseUpdate data) {
        if (data != null && data.hasAdSlot()) {
            adView = NativeAdLoader.load(new NativeAdLoader.NativeAdListener() {
                        @Override
                        public void onAdLoaded(NativeExpressAdView view, boolean success, InlineItem item) {
                            // Each loaded view goes to the adapter with its success flag and the
                            // list is refreshed.
                            adapter.addAdView(view, success);
                            adapter.notifyDataSetChanged();
                        }
                    }, this, ResourceUtils.getString(R.string.ad_unit_id_collection_details),
                    new AdSize(AdSize.FULL_WIDTH, 100));
            // A null view from the loader is not kept.
            if (adView != null) {
                adViews.add(adView);
            }
        }
    }

}
