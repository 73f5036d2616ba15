/*
 * Shows search results in an expandable list with sticky group headers. It also keeps a second
 * list that slides over the map in map mode. The host activity hands results to showSearchResults,
 * which mixes restaurants with served sections, inline native ads, hero tags and one reveal ad,
 * and wraps them in a new SearchResultsAdapter2. Scrolling near the end asks the activity for the
 * next page, and the renderer appends that page through updateAdapterItems. Bank-offer impressions
 * seen between two result sets are gathered from the scrolled range and sent when results are
 * replaced or the fragment is destroyed. onAttach must set the activity and callbacks before
 * onActivityCreated uses them.
 */
package com.application.zomato.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.application.zomato.R;
import com.application.zomato.activities.AddPlaceActivity;
import com.application.zomato.activities.fragments.BaseFragment;
import com.application.zomato.ads.nativeads.NativeAdLoader;
import com.application.zomato.ads.reveal.RevealAdController;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.model.AdSource;
import com.application.zomato.model.BankOffer;
import com.application.zomato.model.InlineItem;
import com.application.zomato.model.PromoBanner;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.ServedAd;
import com.application.zomato.model.spotlight.SpotlightAd;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.main.ads.AdClickHelper;
import com.application.zomato.search.tags.model.HeaderTagsData;
import com.application.zomato.search2.CardActionListener;
import com.application.zomato.search2.SearchResultsAdapter;
import com.application.zomato.search2.SearchResultsAdapter2;
import com.application.zomato.search2.VisualGroup;
import com.application.zomato.tracking.EventTracker;
import com.application.zomato.utils.EmptyStateIcons;
import com.application.zomato.views.listview.ScrollCallbacks;
import com.application.zomato.views.listview.ScrollState;
import com.application.zomato.views.listview.StickyHeaderObservableListView;
import com.google.android.gms.ads.AdSize;
import com.library.zomato.ordering.views.StickyHeaderWrapperExpandableListAdapter;
import com.google.android.gms.ads.NativeExpressAdView;
import com.zomato.android.book.activities.CheckAvailabilityActivity;
import com.zomato.android.book.models.TableFinderData;
import com.zomato.android.book.utils.DateUtils;
import com.zomato.android.book.utils.TrackingUtils;
import com.zomato.android.book.rating.RequestCodes;
import com.zomato.logging.CrashReporter;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.CollectionUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.commons.utils.ViewUtils;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.model.ResultsPage;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.util.ErrorStrings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host must be a SearchResultsActivity, which is cast in onAttach and also serves as the
 * ResultsCallbacks; most view work assumes rootView has been set by onCreateView or onViewCreated.
 */
public class RestaurantListFragment extends BaseFragment {

    /**
     * Saved under "type" and restored in onCreate, where "map" turns list mode off; animateSlideIn
     * also checks it for "list". setViewMode does not write it.
     */
    public String viewType = "";
    /**
     * Static, so the value written by readArguments in one instance is seen by every instance and
     * outlives the fragment.
     */
    public static boolean isTableFinderFlow = false;
    protected SharedPreferences preferences;
    LayoutInflater layoutInflater;
    ProgressBar progressBar;
    SearchResultsActivity activity;
    StickyHeaderObservableListView restaurantList;
    View listHeader, footerView;
    private View imageHeader;
    StickyHeaderWrapperExpandableListAdapter stickyAdapter;
    ArrayList<NativeExpressAdView> adViews;
    ArrayList<InlineItem> adItems;
    /**
     * Keyed by restaurant id with one list of built events per restaurant, so each restaurant's
     * offers are collected at most once between two resetState calls.
     */
    Map<Integer, ArrayList<AnalyticsEventBuilder>> bankOffers = new HashMap<>();
    /**
     * Farthest last visible list position reached since the last reset; -1 means nothing has been
     * scrolled yet.
     */
    int lastVisiblePosition = -1;
    /**
     * Smallest first visible position seen since the last reset; -1 marks that no scroll callback
     * has arrived yet.
     */
    int firstVisiblePosition = -1;
    private ZomatoApp app;
    private ArrayList<Restaurant2> restaurants;
    private ArrayList<ServedAd> sections;
    private int totalCount, cityId;
    private String cityName = "", searchQuery = "", headerUrl = "", searchId = "", source;
    private double latitude, longitude;
    /**
     * canLoadMore goes back to true whenever a page renders and to false when the renderer's
     * clear() runs; tableFinderMode comes from the arguments or from setFromTableFinder.
     */
    private boolean canLoadMore = true, tableFinderMode;
    private SearchResultsAdapter2 listAdapter;
    private View rootView;
    private int screenWidth, screenHeight;
    private String filterQuery = "";
    private String flowName = "";
    private boolean bookingFlowActive = false;
    private ListView mapListView;
    private ResultsCallbacks callbacks;
    private PromoBanner headerAd = null;
    private AdSource responseMeta;
    /**
     * The previous scroll callback's first visible item; paging is only checked when the new first
     * item is larger, that is, when scrolling down.
     */
    private int prevFirstVisible = 0;
    private int visibleCount = 0;

    private TableFinderData tableFinderData;

    /**
     * Tag groups that showSearchResults appends after any leading section and banner in the
     * adapter's header items.
     */
    private ArrayList<VisualGroup> headerItems;

    /**
     * Read by trackBankOffers: a hero render event is only sent while this is non-null.
     */
    private HeaderTagsData heroItem;

    private RevealAdController revealAds;

    /**
     * Only the first entry is used, both for the reveal controller and for the reveal card
     * inserted into the list.
     */
    private List<SpotlightAd> revealAdItems;

    /**
     * Only listMode changes here; any value other than "map", null included, selects list mode.
     */
    public void setViewMode(String type){
        listMode = !"map".equals(type);
    }

    public void setFlowName(String flowName) {
        this.flowName = flowName;
    }

    public void setBookingFlowActive(boolean bookingFlowActive) {
        this.bookingFlowActive = bookingFlowActive;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the mode after recreation; on a first creation the defaults of viewType "" and
        // listMode true stay.
        if(savedInstanceState != null){
            viewType = savedInstanceState.getString("type");

            if("map".equals(viewType))
                listMode = false;
            else
                listMode = true;

        }
    }

    /**
     * The booking summary bar is shown only when table finder mode is on and booking data exists;
     * otherwise it is hidden. Both tap targets behave the same way.
     */
    private void setupBookingViews() {
        if (tableFinderMode && tableFinderData != null) {
            ViewUtils.setViewVisibility(rootView.findViewById(R.id.tr_info_restaurant_list_root),
                    View.VISIBLE);
            bindBookingInfo();

            rootView.findViewById(R.id.tr_modify).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With the booking flow active, the availability screen opens; otherwise the
                    // whole search activity is finished. The change is tracked either way.
                    if (bookingFlowActive)
                        openBookingFlow();
                    else
                        activity.finish();
                    TrackingUtils.trackTableResDetail(activity, null, "changeBookingFromSearchResult",
                            "", "", flowName, "RestaurantListFragment");
                }
            });

            rootView.findViewById(R.id.tr_info_container)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (bookingFlowActive)
                                openBookingFlow();
                            else
                                activity.finish();
                            TrackingUtils.trackTableResDetail(activity, null,
                                    "changeBookingFromSearchResult", "", "", flowName,
                                    "RestaurantListFragment");
                        }
                    });

            // Only below API level 21 is the separator made visible; on later levels it keeps the
            // visibility its layout gives it.
            if (Build.VERSION.SDK_INT < 21)
                rootView.findViewById(R.id.tr_info_separator_rest_list)
                        .setVisibility(View.VISIBLE);
        } else {
            ViewUtils.setViewVisibility(rootView.findViewById(R.id.tr_info_restaurant_list_root),
                    View.GONE);
        }
    }

    /**
     * Starts CheckAvailabilityActivity for a result with a new Restaurant2 of id 0 under "res".
     * The finder data, the "tr_change" source and the flow name are added only when finder data
     * exists.
     */
    private void openBookingFlow() {
        Bundle bundle = new Bundle();
        Restaurant2 restaurant = new Restaurant2();
        restaurant.setId(0);
        bundle.putSerializable("res", restaurant);
        if (tableFinderData != null) {
            bundle.putSerializable("table_finder_data", tableFinderData);
            bundle.putString("source", "tr_change");
            bundle.putString("flowName", flowName);
        }
        Intent i = new Intent(activity, CheckAvailabilityActivity.class);
        i.putExtras(bundle);
        i.putExtra("triggerIntent", "Home");
        startActivityForResult(i,
                RequestCodes.CHECK_AVAILABILITY);
    }

    /**
     * The availability result is only passed to the superclass; nothing here reacts to
     * RequestCodes.CHECK_AVAILABILITY.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Builds a "date, guests, time" line. tableFinderData and its party size must be non-null,
     * since equals is called on the size.
     */
    private void bindBookingInfo() {


        ZTextView resDateTime = (ZTextView) rootView.findViewById(R.id.table_finder_booking_date_time);
        String guests = "";
        // Party size "1" picks the singular guest string and any other value, such as "4", the
        // plural one. The size is passed as the format argument either way.
        if (tableFinderData.getPartySize().equals("1"))
            guests = getResources().getString(R.string.guest, tableFinderData.getPartySize());
        else
            guests = getResources().getString(R.string.guests, tableFinderData.getPartySize());

        // The selected date must be in dd/MM/yyyy form; it is shown as short weekday, day of month
        // and short month name.
        String formattedDate = DateUtils.formatDate("EEE d MMM",
                DateUtils.parseDate("dd/MM/yyyy", tableFinderData.getSelectedDate()));

        String finalInfo = formattedDate + ", " + guests + ", " + tableFinderData.getSelectedDisplayTime();

        resDateTime.setText(finalInfo);
    }

    /**
     * Runs only when the arguments hold BUNDLE_KEY_SOURCE. Without it, tableFinderMode, the static
     * flag and tableFinderData keep whatever values they had.
     */
    private void readArguments() {
        if (getArguments() != null && getArguments().containsKey("BUNDLE_KEY_SOURCE")) {
            source = getArguments().getString("BUNDLE_KEY_SOURCE");
            // Only the source "from_tr_flow" turns table finder mode on; any other source turns
            // both the instance flag and the static flag off.
            if (source.equals("from_tr_flow")) {
                tableFinderMode = true;
                isTableFinderFlow = true;
            } else {
                tableFinderMode = false;
                isTableFinderFlow = false;
            }
            // A missing TABLE_FINDER_DATA key leaves earlier data, such as data given through
            // setTableFinderData, in place.
            if (getArguments().containsKey("TABLE_FINDER_DATA")) {
                tableFinderData = (TableFinderData) getArguments().getSerializable("TABLE_FINDER_DATA");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("type", viewType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The arguments are read before any results arrive, so tableFinderMode is settled before
        // showSearchResults and setupBookingViews consult it.
        readArguments();
        rootView = inflater.inflate(R.layout.fragment_restaurant_list, container, false);
        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onViewCreated normally sets rootView already; getView is the fallback.
        if(rootView == null)
            rootView = getView();

        // A failed lookup or cast is reported to CrashReporter rather than thrown here.
        try {
            restaurantList = (StickyHeaderObservableListView) rootView.findViewById(R.id.rest_list);
            mapListView = (ListView) rootView.findViewById(R.id.map_rest_list);
        } catch (Exception e){
            CrashReporter.logException(e);
        }

        // Both calls need restaurantList. At this point reveal items exist only if an earlier
        // result set or page stored them; otherwise revealAds is cleared.
        setupRevealAds();
        setupStickyScroll();

        listHeader = rootView.findViewById(R.id.res_list_header);
        ZTextView closeListButton = (ZTextView) rootView.findViewById(R.id.map_close_list);
        closeListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateSlideOut();
            }
        });

        rootView.findViewById(R.id.map_overlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateSlideOut();
            }
        });

        preferences = AppPreferences.getPreferences();
        app = ZomatoApp.getInstance();
        latitude = app.latitude;
        longitude = app.longitude;
        // Display size in pixels. The width goes to every adapter built here, and the height sets
        // the slide-in header margin.
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        layoutInflater = LayoutInflater.from(activity);

        setupListListeners();
        // The header starts hidden. Paging in the scroll listener only runs while it stays GONE,
        // so showing it in map mode pauses loading more.
        listHeader.setVisibility(View.GONE);

        // Asks the host to load results; they come back through showSearchResults.
        callbacks.onReload();


    }


    /**
     * The context is cast to SearchResultsActivity, so any other host fails here. Both fields are
     * assigned only when null, so they survive a re-attach. The host is told of every attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (activity == null)
            activity = (SearchResultsActivity) context;

        if (callbacks == null)
            callbacks = activity;

        callbacks.onAttached();
    }

    /**
     * A controller is made only when the first spotlight ad exists and has a non-negative
     * position. If the list is non-empty but that ad fails the check, any previous controller is
     * kept.
     */
    private void setupRevealAds(){
        if(!CollectionUtils.isNullOrEmpty(revealAdItems)){
            SpotlightAd ad = revealAdItems.get(0);

            if(ad != null && ad.getAdPosition() >= 0)
                revealAds = new RevealAdController(restaurantList, ad, createRevealListener());
        } else {
            revealAds = null;
        }
    }

    /**
     * Forwards the list's vertical scroll offset to the reveal controller; down and up/cancel
     * motion events are ignored.
     */
    private void setupStickyScroll(){
        restaurantList.setScrollViewCallbacks(new ScrollCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                onStickyScroll(scrollY);
            }

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {

            }
        });
    }

    /**
     * Every handler tracks against the selected entity's id and type, falling back to "city" with
     * the app's city id. A fresh listener is made here and another one is passed to each new
     * adapter.
     */
    private CardActionListener createRevealListener(){
        return new CardActionListener(){

            @Override
            public void onItemAdded(SpotlightAd item) {

                // Adding a valid ad collapses the reveal card and records a click on its collapsed
                // state.
                if(item != null && item.getAdPosition() >= 0 && revealAds != null) {
                    revealAds.collapse();

                    String entityType = "city";
                    int entityId = app.cityId;
                    if(app.getSelectedEntity()!=null){
                        entityId = app.getSelectedEntity().getId();
                        entityType = app.getSelectedEntity().getType();
                    }

                    AnalyticsTracker.sendEvent("jadtracking",
                            item.buildTrackingParams("click","collapsed",entityType,entityId),"","");
                }
            }

            @Override
            public void onItemRemoved(SpotlightAd ad) {

                // Removing an ad opens its deep link with the source "reveal_ads_source_search"
                // and records a click on the expanded state.
                if(ad != null){
                    AdClickHelper.openDeepLink(getContext(), ad, "reveal_ads_source_search");

                    String entityType = "city";
                    int entityId = app.cityId;
                    if(app.getSelectedEntity()!=null){
                        entityId = app.getSelectedEntity().getId();
                        entityType = app.getSelectedEntity().getType();
                    }

                    AnalyticsTracker.sendEvent("jadtracking",
                            ad.buildTrackingParams("click","expanded",entityType,entityId),"","");
                }
            }

            // Records an impression on the expanded state; unlike the other handlers it does not
            // check the ad for null.
            @Override
            public void onItemUpdated(SpotlightAd ad) {

                String entityType = "city";
                int entityId = app.cityId;
                if(app.getSelectedEntity()!=null){
                    entityId = app.getSelectedEntity().getId();
                    entityType = app.getSelectedEntity().getType();
                }

                AnalyticsTracker.sendEvent("jadtracking",
                        ad.buildTrackingParams("impression","expanded",entityType,entityId),"","");
            }

            @Override
            public void onItemSelected(SpotlightAd ad) {
                // Selection only reveals the ad; nothing is tracked here.
                if(revealAds!=null)
                    revealAds.reveal(ad);
            }
        };
    }

    private void onStickyScroll(int scroll){
        if(revealAds != null)
            revealAds.onStickyScroll(scroll);
    }

    /**
     * Paging and reveal updates go through the scroll listener, while the touch listener handles
     * the map-mode close gesture.
     */
    private void setupListListeners() {
        restaurantList.setOnScrollListener(createScrollListener());

        restaurantList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                boolean handled = false;
                // In map mode, lifting a finger while the first row sits exactly at the top edge
                // slides the list away. Returning false lets the list still handle the touch
                // normally.
                if (!listMode) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP && restaurantList != null
                            && restaurantList.getFirstVisiblePosition() == 0) {
                        View v = restaurantList.getChildAt(0);
                        if (v != null) {
                            if (v.getTop() == 0) {
                                animateSlideOut();
                            }
                        }
                    }
                } else {
                    //Let the ListView handle the events itself
                    restaurantList.onTouchEvent(motionEvent);
                    handled = true;
                }

                return handled;
            }
        });


    }

    @NonNull
    private AbsListView.OnScrollListener createScrollListener() {
        return new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {


                    // The reveal controller sees every scroll callback, before and regardless of
                    // any paging check.
                    if(revealAds != null){
                        revealAds.onListScroll(firstVisibleItem, visibleItemCount, totalItemCount);
                    }

                    // Paging is only checked when the first visible item grows, so scrolling up
                    // never triggers a load.
                    if (firstVisibleItem > prevFirstVisible) {
                        // Example: 30 rows, first visible 12, 13 visible gives 25 = 30 - 5, so the
                        // footer is shown and the next page requested. This needs more than 5
                        // rows, paging allowed, fewer restaurants than totalCount and the map
                        // header hidden.
                        if (firstVisibleItem + visibleItemCount == (totalItemCount - 5)) {
                            if((totalItemCount - 5) > 0 && canLoadMore && restaurants.size() < totalCount && listHeader.getVisibility() == View.GONE) {
                                showFooter();
                                loadMoreResults();
                            }
                        } else if ((firstVisibleItem + visibleItemCount == totalItemCount) && (restaurantList.getFooterViewsCount() == 0)) {
                            showFooter();
                        }
                        // A scroll can pass that row between two callbacks (a row comes in at the bottom
                        // before one leaves the top, as 140 px steps do over the cuisine search's cards
                        // on a 360 x 640 dp phone): the exact test above is then never met and the list
                        // stops at its first page. Past that row, the next page is asked for all the same.
                        if (firstVisibleItem + visibleItemCount > (totalItemCount - 5) && (totalItemCount - 5) > 0 && canLoadMore
                                && restaurants.size() < totalCount && listHeader.getVisibility() == View.GONE) {
                            showFooter();
                            loadMoreResults();
                        }
                    }

                    // Keeps the farthest row reached; trackBankOffers later scans from
                    // firstVisiblePosition up to this.
                    if (lastVisiblePosition < restaurantList.getLastVisiblePosition()) {
                        lastVisiblePosition = restaurantList.getLastVisiblePosition();
                    }

                    // -1 takes the first reported value; after that only smaller values replace
                    // it, so scrolling back up widens the tracked range.
                    if (firstVisiblePosition == -1 || firstVisiblePosition > firstVisibleItem) {

                        firstVisiblePosition = firstVisibleItem;
                    }

                    prevFirstVisible = firstVisibleItem;
                    visibleCount = visibleItemCount;

                }
            };
    }

    /**
     * Used only by trackBankOffers. Example: with 20 visible items, a last position of 21 passes
     * (20 <= 20) and 22 fails, so a range reaching past the adapter's items is skipped.
     */
    private boolean shouldLoadMore() {
        return listAdapter != null
                && !CollectionUtils.isNullOrEmpty(listAdapter.visibleItems)
                && firstVisiblePosition > -1
                && (lastVisiblePosition - 1) <= listAdapter.visibleItems.size();
    }

    /**
     * Requests the page that starts at restaurants.size(). The renderer either appends the page
     * through updateAdapterItems or, by clear(), stops further paging.
     */
    private void loadMoreResults() {
        if (restaurants != null) {
            SearchResultsRenderer renderer = new SearchResultsRenderer() {

                @Override
                public void render(ArrayList<Restaurant2> restaurants, AdSource meta, String query, String searchId, int totalCount, ResultsPage sections, List<SpotlightAd> revealAds, ArrayList<InlineItem> inlines, String headerUrl, String message, ArrayList<VisualGroup> items, PromoBanner promoBanner, HeaderTagsData heroTagsData, String sessionId) {

                    // Paging is re-enabled on every render, even one that is then dropped because
                    // the fragment is hidden.
                    canLoadMore = true;

                    // Results that arrive after the fragment is detached or hidden are discarded.
                    if(!isAdded() || !isVisible())
                        return;

                    // A null page only hides the progress bar; the footer and the adapter stay as
                    // they are.
                    if(restaurants == null) {
                        if(progressBar != null)
                            progressBar.setVisibility(View.INVISIBLE);
                    } else {
                        if (listAdapter != null){
                        }

                        // meta must be non-null whenever a page has restaurants. A positive
                        // totalCount makes buildListItems offset section positions by the
                        // adapter's current item count, so positions count across pages.
                        updateAdapterItems(buildListItems(meta.getServedAds(), restaurants, totalCount),searchId);

                        // Stored for later: the reveal controller is not rebuilt here, so new
                        // reveal items only take effect at the next setupRevealAds call.
                        responseMeta = meta;
                        RestaurantListFragment.this.revealAdItems = revealAds;
                        heroItem = heroTagsData;
                    }
                }

                @Override
                public void clear() {
                    // Stops paging until the next successful render sets the flag again.
                    canLoadMore = false;
                }
            };

            activity.loadPage(restaurants.size(), renderer);
        }
    }

    /**
     * Example with totalCount 50: 30 loaded gives 30 < 49, so the footer is removed; 49 loaded
     * fails the test, so the footer stays and switches to its end state.
     */
    private void removeFooterIfFull() {
        try {
            // The footer is touched only while one is attached and this fragment still holds it;
            // failures are logged, not thrown.
            if(restaurantList != null && restaurantList.getFooterViewsCount() > 0 && footerView != null) {
                if (restaurants.size() < totalCount -1) {
                    restaurantList.removeFooterView(footerView);
                    footerView = null;
                } else {
                    updateFooterState();
                }
            }
        } catch (Exception e){
            CrashReporter.logException(e);
        }
    }

    /**
     * Inflated once and reused. It is removed before being added so it appears a single time at
     * the end, which assumes it is the list's only footer.
     */
    private void showFooter() {

        if (restaurantList != null) {

            try {
                if(footerView == null)
                    footerView =
                            activity.getLayoutInflater().inflate(R.layout.list_footer_separator, null);

                updateFooterState();

                if(restaurantList.getFooterViewsCount() > 0)
                    restaurantList.removeFooterView(footerView);

                restaurantList.addFooterView(footerView);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }

        }
    }

    /**
     * footerView must be non-null. It uses the same threshold as removeFooterIfFull: a spinner
     * while more than one restaurant remains unloaded, and the no-content view afterwards.
     */
    private void updateFooterState(){
        NoContentView no = (NoContentView) footerView.findViewById(R.id.list_nocontentview);
        View loading = footerView.findViewById(R.id.progress_footer_bar);

        if (no != null) {
            if(restaurants.size() < totalCount -1) {
                loading.setVisibility(View.VISIBLE);
                no.setVisibility(View.GONE);
            } else {
                // In a table booking flow the end message explains that no tables are available
                // and offers no action; otherwise a "suggest a restaurant" button opens the
                // add-place screen.
                if ((tableFinderMode && bookingFlowActive)) {
                    no.setImageDrawable(EmptyStateIcons.NO_TABLE_FINDER_RESULT);
                    no.setMessage(ResourceUtils.getString(R.string.no_table_booking_title) +
                            "\n" + activity.getResources().getString(R.string.no_table_booking_message));
                    no.hideActionButton();
                } else {
                    no.setTitle(ResourceUtils.getString(R.string.search_no_content));
                    no.setImageDrawable(ErrorStrings.NO_TABLE_FINDER_RESULT);
                    no.setMessage(activity.getResources().getString(R.string.are_we_missing));
                    no.showActionButton(activity.getResources().getString(R.string.suggest_new_restaurant),
                            ResourceUtils.getColor(R.color.color_green),
                            new RefreshClickListener() {
                                @Override
                                public void onClick(@Nullable View view) {
                                    openAddPlace();
                                }
                            });
                }
                loading.setVisibility(View.GONE);
                no.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Merges details into shown restaurants that lack them, taking the first entry of resList with
     * the same id. The map list is then built from resList itself, not from the merged list.
     */
    public void refreshRestaurantList(ArrayList<Restaurant2> resList, AdSource mates, int totalCount){
        if (restaurants !=null && resList != null) {
            //Replace details for restaurants already showing
            for(int i=0; i<restaurants.size(); i++) {
                if(!restaurants.get(i).hasDetails()){
                    for(int k=0; k<resList.size(); k++) {
                        if(restaurants.get(i).getId() == resList.get(k).getId()){
                            restaurants.get(i).merge(resList.get(k));
                            break;
                        }
                    }
                }
            }

            // The first call creates the map list adapter with served sections mixed in; later
            // calls replace its items only when mates is non-null.
            ListAdapter adapter = mapListView.getAdapter();
            if (adapter == null) {
                SearchResultsAdapter adapter1 = new SearchResultsAdapter(R.layout.restaurant_details_2,
                        buildListItems(mates != null ? mates.getServedAds() : null, resList, totalCount), layoutInflater,
                        this, app.getCityDetails(cityId),
                        screenWidth, latitude, longitude, preferences, searchId, responseMeta,
                        filterQuery, cityName,
                        this);
                mapListView.setAdapter(adapter1);
            } else {
                if(mates!=null)
                    ((SearchResultsAdapter) adapter).setItems(buildListItems(mates.getServedAds(), resList, totalCount));
            }
        }
    }

    /**
     * True for the plain list view, false for map mode where the list slides up over the map.
     */
    private boolean listMode = true;

    /**
     * 400 ms slide-in. activity.animating is true from start to end. listHeader's layout params
     * must be LinearLayout params, since they are cast here.
     */
    public void animateSlideIn(final ArrayList<Restaurant2> items) {
        Animation a = AnimationUtils.loadAnimation(activity.getApplicationContext(),
                R.anim.slide_in_bottom);
        a.setDuration(400);
        a.setAnimationListener(new Animation.AnimationListener() {
                                   @Override
                                   public void onAnimationStart(Animation animation) {
                                       activity.animating = true;

                                       // Map mode hides the main list and shows the header with a
                                       // count: 1 uses one_restaurant, 7 formats n_restaurants
                                       // with 7.
                                       if (!listMode) {
                                           restaurantList.setVisibility(View.GONE);
                                           listHeader.setVisibility(View.VISIBLE);
                                           LinearLayout.LayoutParams layoutParams =
                                                   (LinearLayout.LayoutParams) listHeader.getLayoutParams();
                                           // Pushes the header a quarter of the screen down; a
                                           // 1920 px tall screen gives a 480 px top margin.
                                           layoutParams.setMargins(0, screenHeight / 4, 0, 0);
                                           listHeader.setLayoutParams(layoutParams);

                                           String n = items.size() == 1 ?
                                           ResourceUtils.getString(R.string.one_restaurant) :
                                           ResourceUtils.getFormattedString(R.string.n_restaurants, items.size());

                                           ZTextView counter =
                                                (ZTextView) rootView.findViewById(R.id.map_list_count);
                                            counter.setText(n);

                                       } else {
                                           // In list mode the map list is hidden at the start only
                                           // when viewType is "list".
                                           if ("list".equals(viewType)) {
                                               mapListView.setVisibility(View.GONE);
                                           }
                                       }
                                   }
                                   @Override
                                   public void onAnimationEnd(Animation animation) {
                                       activity.animating = false;
                                       // At the end of a map-mode slide-in, the map list appears
                                       // and the overlay becomes clickable and fades to 70%
                                       // opacity over 100 ms.
                                       if (!listMode) {
                                           mapListView.setVisibility(View.VISIBLE);

                                           rootView.findViewById(R.id.map_overlay)
                                                .setVisibility(View.VISIBLE);
                                           rootView.findViewById(R.id.map_overlay).setClickable(true);
                                           //Start the overlay animation.
                                           rootView.findViewById(R.id.map_overlay)
                                                .animate().alpha(0.7f).setDuration(100L).start();
                                       } else {
                                           // In list mode the end of the animation asks the
                                           // activity to hide its list container, then hides the
                                           // header and shows the main list.
                                           activity.hideListContainer();
                                           listHeader.setVisibility(View.GONE);
                                           restaurantList.setVisibility(View.VISIBLE);
                                       }
                                   }
                                   @Override
                                   public void onAnimationRepeat(Animation animation) { }
                               });

        rootView.startAnimation(a);
    }

    /**
     * 200 ms slide-out. The activity always switches back to its map fragment when the animation
     * ends.
     */
    public void animateSlideOut(){
        Animation a = AnimationUtils.loadAnimation(activity.getApplicationContext(),
                R.anim.slide_out_bottom);
        a.setDuration(200);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                activity.animating = true;

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                activity.animating = false;
                activity.showMapFragment();
                // Map-mode cleanup resets the overlay alpha to 0 so the next slide-in fades it
                // again from transparent.
                if (!listMode) {
                    listHeader.setVisibility(View.GONE);
                    rootView.findViewById(R.id.map_overlay).setAlpha(0);
                    rootView.findViewById(R.id.map_overlay).setVisibility(View.GONE);
                    mapListView.setVisibility(View.GONE);
                } //Else nothing needs to be done
                // When the result container is hidden, the header, count, close button and main
                // list are all made visible again.
                if (rootView.findViewById(R.id.res_list_container).getVisibility() == View.GONE) {
                    setHeaderVisible(true);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        rootView.startAnimation(a);
    }

    /**
     * The search id is recorded even when the page is empty. Non-empty pages go to the current
     * adapter and are dropped if no adapter exists yet.
     */
    public void updateAdapterItems(ArrayList<Object> items, String searchId) {
        this.searchId = searchId;
        SearchResultsAdapter2 adapter = listAdapter;

        if(CollectionUtils.isNullOrEmpty(items)){
            if(progressBar != null)
                progressBar.setVisibility(View.INVISIBLE);
        } else {
            // The footer is updated before the adapter receives the new items.
            removeFooterIfFull();
            if(adapter!=null){
                adapter.setSearchId(searchId);
                adapter.setResults(items);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Stored before super so the fields are ready even if onCreateView's reference differs.
        this.rootView = view;


        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * A null argument is ignored, so earlier data is kept.
     */
    public void setTableFinderData(TableFinderData tableFinderData) {
        if (tableFinderData != null)
            this.tableFinderData = tableFinderData;
    }

    public void setFromTableFinder(boolean fromTableFinder) {
        this.tableFinderMode = fromTableFinder;
    }

    /**
     * Loads one native ad per inline item in a full-width, 135 dp high slot. The callback also
     * runs for failed loads, so each item is added to the adapter marked loaded or not.
     */
    private void loadNativeAds(){

        adViews = NativeAdLoader.loadAds(new NativeAdLoader.AdLoadListener() {
            @Override
            public void onAdLoaded(NativeExpressAdView view, boolean success, InlineItem item) {
                Object tag = view.getTag();
                // The ad view's tag, when it is a View, is the container that is revealed after a
                // successful load.
                if(success && tag instanceof View){
                    View v = (View) tag;
                    v.setVisibility(View.VISIBLE);
                }
                item.setLoaded(success);
                item.setAdView(view);

                // listAdapter must exist when the callback runs.
                listAdapter.addItem(item);
                listAdapter.notifyDataSetChanged();
            }
        },adItems,getContext(), ResourceUtils.getString(R.string.ad_unit_id_search), new AdSize(AdSize.FULL_WIDTH, 135));

    }

    /**
     * Main entry for a new result set. If the view is not ready or the fragment is not added, only
     * the restaurant list is kept and every other argument is dropped.
     */
    public void showSearchResults(ArrayList<Restaurant2> results, ArrayList<ServedAd> items, String query,
                                  String searchId, AdSource mates, int totalCount, List<SpotlightAd> revealAds,
                                  ArrayList<InlineItem> inlineItems, String headerUrl, String headerText,
                                  ArrayList<VisualGroup> tagItems, PromoBanner banner, HeaderTagsData heroTagsData, boolean isBackButtonSearch) {

        if (rootView == null || !isAdded()) {
            restaurants = results;
            return;
        }
        // Must run before the fields are overwritten: it reports bank offers using the old adapter
        // and scroll range, then resets both.
        resetState();

        setupBookingViews();

        this.restaurants = results;
        this.sections = items;
        this.searchQuery = query;
        this.headerUrl = headerUrl;
        this.searchId = searchId;
        this.responseMeta = mates;
        this.totalCount = totalCount;
        this.revealAdItems = revealAds;
        this.headerItems = tagItems;
        this.heroItem = heroTagsData;
        this.headerAd = banner;
        this.adItems = inlineItems;


        setupRevealAds();

        ArrayList<Restaurant2> newRests = new ArrayList<>();

        // An empty or null result list shows the no-results state with headerText as its message.
        if (!CollectionUtils.isNullOrEmpty(results)) {
            hideLoader();
            newRests.addAll(results);
        } else {
            showEmptyState(true, headerText);
        }

        ArrayList<Object> groupedItems = new ArrayList();
        List<Object> headerItems0 = null;

        // A leading section at position 0 goes into the list header instead
        if (items != null) {
            if(!items.isEmpty()) {
                if(items.get(0).getPosition()==0 && !CollectionUtils.isNullOrEmpty(items.get(0).getItems())) {
                    if(headerItems0 == null)
                        headerItems0 = new ArrayList<>();
                    headerItems0.add(items.get(0));
                    // Removes the section from the caller's list, which this.sections also refers
                    // to.
                    items.remove(0);
                }
            }
        }

        // The promo banner follows any leading section in the header items.
        if(banner!=null) {
            if(headerItems0 == null)
                headerItems0 = new ArrayList<>();
            headerItems0 .add(banner);
        }

        // Passing 0 as totalCount makes the section offset 0, so positions count from the start of
        // this first page. Without sections the restaurants go in unnumbered.
        if (items != null && !items.isEmpty()) {
            groupedItems = buildListItems(items, results ,0);
        } else {
            groupedItems = new ArrayList<>();
            if(results != null)
                groupedItems .addAll(results);
        }

        if(headerItems0 == null)
            headerItems0 = new ArrayList<>();
        // tagItems must be non-null here, since addAll is called on it directly.
        headerItems0 .addAll(headerItems);

        // Inline ads go in one by one at their own positions, each shifting later entries.
        // Example: with 10 items, an ad at 3 becomes index 3 and the old third item moves to 4. A
        // position past the current size throws.
        if (adItems != null && adItems.size() > 0) {
            loadNativeAds();

            for (InlineItem item : adItems) {
                if(groupedItems == null)
                    groupedItems = new ArrayList<>();

                groupedItems.add(item.getPosition(), item);
            }
        }

        if (heroTagsData != null && !CollectionUtils.isNullOrEmpty(heroTagsData.getResults())) {
            if(groupedItems == null)
                groupedItems = new ArrayList<>();

            // The hero block is inserted after the ads, so its position counts the ads already
            // placed.
            groupedItems.add(heroTagsData.getPosition(), heroTagsData);


        }

        // The reveal card goes in last. Example: with 10 items, position 10 appends it and 11
        // skips it.
        if(!CollectionUtils.isNullOrEmpty(groupedItems)
                && !CollectionUtils.isNullOrEmpty(revealAds)){
            SpotlightAd revealAd = revealAds.get(0);

            if(revealAd != null
                    && revealAd.getAdPosition() >= 0
                    && groupedItems.size() >= revealAd.getAdPosition()){
                groupedItems.add(revealAd.getAdPosition(), revealAd);
            }
        }

        if(results!=null) {

            // A new adapter replaces the old one on every call, with the header items, back-search
            // flag and a fresh reveal listener.
            listAdapter = new SearchResultsAdapter2(
                    R.layout.restaurant_details_2, groupedItems, layoutInflater, this,
                    app.getCityDetails(cityId),
                    screenWidth, latitude, longitude, preferences, this.searchId,
                    this.responseMeta,
                    filterQuery, cityName, createRevealListener(),headerItems0,isBackButtonSearch);
            stickyAdapter = new StickyHeaderWrapperExpandableListAdapter(listAdapter); //for sticky headers
            if(stickyAdapter != null) {
                restaurantList.setAdapter(stickyAdapter);
                restaurantList.setGroupIndicator(null);
                // Consuming group clicks keeps groups from collapsing; every group is then
                // expanded so all rows show under their sticky headers.
                restaurantList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() { //Disables on click collapse/expand
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        return true;
                    }
                });
                //All headers should always be expanded
                for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                    restaurantList.expandGroup(i);
                }
            }

            // Finder data reaches the adapter only when table finder mode is on and data exists.
            if (tableFinderMode && tableFinderData != null) {
                listAdapter.setTableFinder(true);
                listAdapter.setTableFinderData(tableFinderData);
            } else {
                listAdapter.setTableFinder(false);
            }

            listAdapter.setListener(new SearchResultsAdapter2.ResultsListener() {
            });

            if (restaurantList != null) {

                // Inflated on each call but added only when the list has no header yet. A
                // non-blank query loads the header image by query text.
                View header = layoutInflater.inflate(R.layout.imageview, null);
                if (!StringUtils.isBlank((CharSequence) query)) {
                    if(restaurantList.getHeaderViewsCount() == 0) {
                        restaurantList.addHeaderView(header);
                        imageHeader = header;

                        ImageLoader.loadImage((ImageView) header.findViewById(R.id.cpg_imageView), null, query);

                        // The header is clickable only when a header URL exists; taps pass the URL
                        // to the host.
                        if (!StringUtils.isBlank((CharSequence) this.headerUrl)) {
                            //Enable clickListener
                            header.setClickable(true);
                            header.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (callbacks != null)
                                        callbacks.onHeaderClicked(RestaurantListFragment.this.headerUrl);
                                }
                            });
                        }
                    }
                } else {
                    // A blank query removes the previously added image header.
                    if (restaurantList.getHeaderViewsCount() > 0)
                        restaurantList.removeHeaderView(imageHeader);
                }
            }
            // Hides the map-mode header that animateSlideIn may have shown.
            if(listHeader.getVisibility() == View.VISIBLE)
                listHeader.setVisibility(View.GONE);
        } // End if( results != null )

    }

    /**
     * Flushes the bank offers gathered for the current results, then resets the scroll range and
     * the collected map so the next results are tracked from scratch.
     */
    private void resetState(){
        reportBankOffers();

        lastVisiblePosition = -1;
        firstVisiblePosition = -1;
        if(bankOffers  != null){
            bankOffers.clear();
        }
    }

    // Interleaves the restaurants with the sections at their positions and numbers each restaurant
    private ArrayList<Object> buildListItems(ArrayList<ServedAd> meta, ArrayList<Restaurant2> restaurants,
                                             int totalCount) {
        ArrayList<Object> items = new ArrayList<>();
        SearchResultsAdapter2 adapter = listAdapter;
        // Example: with 25 items in the adapter and a positive totalCount, a section at position
        // 30 lands after 5 new rows. Without an adapter the offset is totalCount itself.
        int indexOffset = totalCount > 0 && adapter != null ? adapter.getItemCount() : totalCount;

        if (CollectionUtils.isNullOrEmpty(meta) || restaurants == null){
            if (restaurants != null) {
                // Continue numbering after the last restaurant already in the adapter
                int position = 1;
                if(adapter!=null && adapter.getItemCount() > 0){
                    int endPos = adapter.getItemCount()-1;
                    // Walks back to the last Restaurant2. A failing getItem is logged and leaves a
                    // plain Object, which is skipped. Example: a last restaurant at position 20
                    // makes this page start at 21; an empty adapter starts at 1.
                    for(int i = endPos ; i>=0;i--){
                        Object obj = new Object();
                        try{
                            obj = adapter.getItem(i);
                        }catch(Exception | Error ex){
                            CrashReporter.logException(ex);
                        }
                        if(obj instanceof Restaurant2){
                            position = ((Restaurant2)obj).getPosition()+1;
                            break;
                        }
                    }
                }
                for(Restaurant2 res : restaurants) {
                    res.setPosition(position);
                    position++;
                    items.add(res);
                }
            }
            return items;
        }
        // Counts restaurants placed so far, so each section resumes where the previous one
        // stopped.
        int used = 0;

        for (int i = 0; i < meta.size(); i++) {
            int to = meta.get(i).getPosition() - indexOffset;

            // Subtracting i allows for the sections already placed. Example with offset 0 and
            // sections at 3 and 7: restaurants 0–2, section at index 3, restaurants 3–5, section
            // at index 7.
            for (int j = used; j < to - i; j++) {
                try {
                    Restaurant2 r = restaurants.get(j);
                    r.setPosition(j + 1);
                    items.add(r);
                    used++;
                } catch (Throwable e) {
                    CrashReporter.logException(e);
                    break;
                }
            }

            // Sections that are null or have no items are left out.
            if (meta.get(i) != null && meta.get(i).getItems() != null && !meta.get(i).getItems().isEmpty()) {
                items.add(meta.get(i));
            }
        }

        // If still we have some old restaurant left, add to end
        if (used < restaurants.size()) {
            // Trailing restaurants are numbered by their index in this page, continuing from the
            // last section.
            for (int j = used+0; j < restaurants.size(); j++) {
                Restaurant2 r = restaurants.get(j);
                r.setPosition(j + 1);
                items.add(r);
            }
        }

        return items;
    }

    /**
     * Shows the loader and hides the no-content view, header and list. It does nothing when
     * detached, and failures are logged.
     */
    public void showLoader() {
        try {
            if (isAdded()) {
                rootView.findViewById(R.id.search_loader_container).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.search_no_content_view).setVisibility(View.GONE);
                setHeaderVisible(false);
            }

        } catch (Exception e){
            CrashReporter.logException(e);
        }
    }

    /**
     * Mirror of showLoader: hides both the loader and the no-content view, then shows the header
     * and the list.
     */
    public void hideLoader() {
        try {
            if (isAdded()) {
                rootView.findViewById(R.id.search_loader_container).setVisibility(View.GONE);
                rootView.findViewById(R.id.search_no_content_view).setVisibility(View.GONE);
                setHeaderVisible(true);
            }
        } catch (Exception e){
            CrashReporter.logException(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Sends a final bank-offer report before references are dropped, then destroys each native ad
     * view and detaches it from its item.
     */
    @Override
    public void onDestroy() {
        reportBankOffers();

        restaurants = null;
        preferences = null;
        activity = null;
        rootView = null;
        callbacks = null;
        listHeader = null;
        restaurantList = null;
        revealAds = null;

        if(adViews != null){
            for(NativeExpressAdView adView : adViews)
                adView.destroy();
        }

        if(adItems != null) {
            for (InlineItem item : adItems)
                item.setAdView(null);
        }
        adViews = null;
        adItems = null;

        super.onDestroy();
    }

    /**
     * Scans adapter items from firstVisiblePosition through lastVisiblePosition minus two, and
     * only when shouldLoadMore passes. Example: first 0 and last 6 scan items 0 to 4.
     */
    private void trackBankOffers(){
        if(shouldLoadMore()) {

            for (int i = firstVisiblePosition; i < (lastVisiblePosition-1); i++) {
                Object obj = listAdapter.getVisibleItem(i);

                // The hero render event fires once per adapter session flag, so later scans of the
                // same adapter skip it.
                if (obj instanceof HeaderTagsData && heroItem != null && !listAdapter.isSessionFlagSet()) {
                    HeaderTagsData tagsData = (HeaderTagsData) obj;
                    EventTracker.trackEventWithLabels("hero-searches-render", searchId, tagsData.getQueryType(), String.valueOf(tagsData.getQueryId()));
                    listAdapter.setSessionFlag();
                }

                if (obj instanceof Restaurant2 && !CollectionUtils.isNullOrEmpty(((Restaurant2) obj).getBankOffers())) {

                    Restaurant2 restaurant = (Restaurant2) obj;
                    // A restaurant already in the map is not collected again; one event is built
                    // per non-null offer, and an empty result is not stored.
                    if (!bankOffers.containsKey(restaurant.getId())) {

                        ArrayList<AnalyticsEventBuilder> restaurantOffersMaps = new ArrayList<>();

                        for (BankOffer offer : restaurant.getBankOffers()) {

                            if (offer != null)

                                restaurantOffersMaps.add(AnalyticsEventBuilder.newBuilder()
                                        .setEventName("SearchResultsBankOffersShown")
                                        .setOfferId(offer.getId())
                                        .setRestaurantId(String.valueOf(restaurant.getId()))
                                        .build());
                        }

                        if (!CollectionUtils.isNullOrEmpty(restaurantOffersMaps)) {
                            bankOffers.put(restaurant.getId(), restaurantOffersMaps);
                        }
                    }
                }

            }
        }
    }

    /**
     * Sends every stored list without clearing the map. resetState clears it afterwards, while
     * onDestroy reports without clearing.
     */
    private void reportBankOffers(){
        trackBankOffers();

        for (ArrayList<AnalyticsEventBuilder> restaurantTracking :
        bankOffers.values()) {
            EventTracker.trackEvents(restaurantTracking);
        }
    }

    /**
     * Native ad views pause before the superclass and resume after it.
     */
    @Override
    public void onPause() {

        if(adViews != null){
            for(NativeExpressAdView adView : adViews)
                adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(adViews != null){
            for(NativeExpressAdView adView : adViews)
                adView.resume();
        }
    }

    /**
     * noResults true means the search found nothing, false means location is needed. The
     * activity's no-results flag is cleared first and set again only in the no-results branch
     * while online.
     */
    public void showEmptyState(final boolean noResults, String message) {

        if(!isAdded()) {
            return;
        }

        setHeaderVisible(false);
        
        activity.setNoResults(false);
        rootView.findViewById(R.id.search_loader_container).setVisibility(View.GONE);
        final NoContentView noContent = (NoContentView) rootView.findViewById(R.id.search_no_content_view);
        noContent.setVisibility(View.VISIBLE);

        // Offline, the view switches to type 0 with no image and no action button.
        if (ApiParams.isNetworkAvailable(activity)) {
            RefreshClickListener refreshListener = new RefreshClickListener() {
                @Override
                public void onClick(@Nullable View view) {
                    // The action button opens the add-place screen for no results; otherwise it
                    // requests a location refresh and switches the view to type 3.
                    if (noResults) {
                        openAddPlace();
                    } else {
                        activity.setLocationRefresh(true);
                        noContent.setNoContentViewType(3);
                    }
                }
            };

            if (noResults) {

                noContent.setNoContentViewType(2);
                if (tableFinderMode && bookingFlowActive) {
                    noContent.setImageDrawable(EmptyStateIcons.NO_TABLE_FINDER_RESULT);
                    noContent.setMessage(ResourceUtils.getString(R.string.no_table_booking_title) +
                            "\n" + activity.getResources().getString(R.string.no_table_booking_message));
                    noContent.hideActionButton();
                } else {
                    noContent.setTitle(activity.getResources().getString(R.string.no_results));

                    noContent.setMessage(activity.getResources().getString(R.string.are_we_missing));
                    noContent.showActionButton(activity.getResources().getString(R.string.suggest_new_restaurant),
                            activity.getResources().getColor(R.color.color_green),
                            refreshListener);
                }
                activity.setNoResults(true);
            } else {
                noContent.setNoContentViewType(3);
                noContent.setMessage(activity.getResources().getString(R.string.enable_location_service));
                noContent.showActionButton(activity.getResources().getString(R.string.grant_location),
                        activity.getResources().getColor(R.color.color_green),
                        refreshListener);
            }
            noContent.setImageVisible(true);
        } else {
            noContent.setActionButtonVisible(false);
            noContent.setImageVisible(false);
            noContent.setNoContentViewType(0);
        }

        // The refresh control reloads through the host in every branch, online or not.
        noContent.setOnRefreshClickListener(new RefreshClickListener() {
            @Override
            public void onClick(View clickedView) {
                callbacks.onReload();
            }
        });

    }

    /**
     * Signed-in users go straight to AddPlaceActivity; otherwise AppUtils is handed false and the
     * host activity instead.
     */
    private void openAddPlace() {

        if (AppUtils.hasAccessToken()) {
            startActivity(new Intent(getActivity(), AddPlaceActivity.class));
        } else {
            AppUtils.openZomatoActivity(false, getActivity());
        }
    }

    /**
     * The count, header, close button and main list are shown or hidden together; rootView and
     * restaurantList must be set.
     */
    public void setHeaderVisible(boolean visible){
        rootView.findViewById(R.id.map_list_count).setVisibility(visible ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.res_list_header).setVisibility(visible ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.map_close_list).setVisibility(visible ? View.VISIBLE : View.GONE);

        restaurantList.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCityId(int cityId){
        this.cityId = cityId;
    }

    public  void setCityName(String name){
        this.cityName = name;
    }

    public void setFilterQuery(String query){
        this.filterQuery = query;
    }

    @Override
    public boolean hasContent() {
        // Reports no content in every case.
        return false;
    }

    /**
     * Like the adapter part of refreshRestaurantList, but without sections. Numbering continues
     * after the last restaurant in the main list adapter, not the map adapter.
     */
    public void updateMapList(ArrayList<Restaurant2> resList, AdSource mates, int totalCount){
        ListAdapter adapter = mapListView.getAdapter();
               if (adapter == null) {
                   SearchResultsAdapter adapter1 = new SearchResultsAdapter(R.layout.restaurant_details_2,
                           buildListItems(null, resList, totalCount),layoutInflater, this,  app.getCityDetails(cityId),
                           screenWidth, latitude, longitude, preferences, searchId, responseMeta,
                           filterQuery, cityName,
                           this);
                           mapListView.setAdapter(adapter1);
               } else {
                   if (mates != null)
                       ((SearchResultsAdapter) adapter).setItems(buildListItems(null, resList, totalCount));
               }
    }

    /**
     * Implemented by the host activity. onReload runs when the view is ready and on empty-state
     * refresh, onHeaderClicked receives the header URL, and onAttached runs on each attach.
     */
    public interface ResultsCallbacks {
        public void onReload();
        public void onHeaderClicked(String headerUrl);
        void onAttached();
    }
}
