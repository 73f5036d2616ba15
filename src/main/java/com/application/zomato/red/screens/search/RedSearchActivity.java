/*
 * Shows a searchable, filterable and paged list of Red restaurants for the selected city.
 * SearchResultsTask fetches full pages and SuggestionSearchTask fetches matches for typed text;
 * both report back through callbacks on the main thread. onCreate reads the "page" extra, which
 * becomes the adapter's mode, sets the default sort, wires the toolbar, search bar and list, then
 * loads page 0. Filters come back from the filter fragment through passFilterData, and the scroll
 * listener fetches further pages from the current restaurant count. The cached searchResult lets a
 * cleared search box restore the full list without a new request.
 */
package com.application.zomato.red.screens.search;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.application.zomato.R;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.app.listeners.AppLifecycleListener;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.EntityInfo;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.red.screens.banner.ProgressNoContentView;
import com.application.zomato.red.screens.banner.RedBannerBaseAdapter;
import com.application.zomato.red.screens.search.filter.RedSearchFilterFragment;
import com.application.zomato.red.support.RedSupportChat;
import com.application.zomato.restaurant.RestaurantPage;
import com.application.zomato.search.quicksearch.SearchSuggestionsFragment;
import com.application.zomato.selectCity.SelectCity;
import com.application.zomato.tracking.EventTracker;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadManager2;
import com.freshdesk.hotline.Hotline;
import com.library.zomato.ordering.listeners.PassFilterData;
import com.zomato.logging.CrashReporter;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.CollectionUtils;
import com.zomato.ui.android.util.UiUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.library.payments.common.ZomatoFragment;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.resources.utils.DeviceUtils;
import com.library.zomato.ordering.views.EditTextStandardBackPress;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.Helpers.LinearLayoutManager;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.baseClasses.ZToolBarActivityWithAeroBar;
import com.zomato.ui.android.e.ChatConfigCallback;
import com.zomato.ui.android.e.ChatConfigLoader;
import com.zomato.ui.android.e.ChatType;
import com.zomato.ui.android.toolbar.ZToolBar;

import java.util.HashMap;

/**
 * Implements AppLifecycleListener and UploadListener to react to city changes and finished
 * uploads, PassFilterData to receive filter choices, and ChatConfigCallback to open support chat
 * once its config has loaded.
 */
public class RedSearchActivity extends ZToolBarActivityWithAeroBar implements AppLifecycleListener, UploadListener, PassFilterData, ChatConfigCallback{

    private RedSearchViews views ;
    private RedBannerBaseAdapter adapter;
    /**
     * Holds the response across every loaded page. A page-0 load replaces it, and each later page
     * merges its restaurants, total flag and cuisine ids into it.
     */
    private SearchResponse searchResult;
    /**
     * Set in a page task's onStart and cleared in onEmpty or onResults, so the scroll listener
     * does not start another page while one is in flight.
     */
    private boolean loading = false;
    /**
     * Query filters for the search. A map that holds only sort=distance counts as "no filters
     * applied"; see hasAppliedFilters.
     */
    private HashMap<String, String> filters = new HashMap<>();
    /**
     * Value of the "page" intent extra, handed to RedSearchAdapter as its mode; "subscription"
     * selects the alternate row layout there.
     */
    private String page = "";
    /**
     * True while the chat config request runs, so taps on the chat button during that time are
     * ignored.
     */
    private boolean apiBusy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_search);

        // Must run before every setup step below, because each of them reads views.
        views = new RedSearchViews(findViewById(R.id.activity_red_search));

        // Has to come before setupRecyclerView, since createAdapter passes page to the adapter.
        readIntentExtras();
        initFilters();
        setupToolbar();
        setupRefresh();
        // The adapter must exist before any load or filter tap: results are pushed into it, and
        // showFilterFragment reads its header text.
        setupRecyclerView();
        setupSearchBar();

        // Registers for city callbacks. onDestroy removes it.
        ZomatoApp.getInstance().addDataListener(this);

        // With only the default sort set, getSearchQuery returns "", so this first request carries
        // no extra filter text.
        loadFirstPage();
        // Registers for onUploadFinished. onDestroy removes it.
        UploadManager2.addObserver(this);

        setupChatFab();
    }

    private void setupChatFab() {
        findViewById(R.id.chat_fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the tap while a config request is pending. onAPICallFinished clears the
                // flag and opens the conversation.
                if(!apiBusy) {
                    ChatConfigLoader.fetchChatConfig(getApplicationContext(), RedSearchActivity.this, ChatType.RED);
                }
            }
        });
    }

    /**
     * Leaves page as "" when there is no intent, no extras or no "page" key, which gives the
     * adapter its default row layout.
     */
    private void readIntentExtras(){
        Intent intent = getIntent();
        if(null != intent){
            Bundle bundle = intent.getExtras();
            if(null != bundle && bundle.containsKey("page")){
                page = bundle.getString("page");
            }
        }
    }

    private void initFilters() {
        ensureFilters();
    }

    /**
     * Both branches leave filters holding only sort=distance. Existing custom filters are cleared
     * in place; a null or empty map is first replaced by a new one.
     */
    private void ensureFilters() {
        if(hasAppliedFilters()){
            setDefaultSort();
        }else{
            filters = new HashMap<>();
            setDefaultSort();
        }
    }

    /**
     * Clears every other key, so calling this throws away any filters the user chose.
     */
    private void setDefaultSort(){
        filters.clear();
        filters.put("sort", "distance");
    }

    private void setupSearchBar() {
        views.searchBar.filterContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterFragment();
            }
        });
        views.searchBar.editText.setHint(ResourceUtils.getString(R.string.red_search_restaurants_hint_text));
        views.searchBar.editText.addTextChangedListener(createSearchTextWatcher());

        views.searchBar.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchText();
            }
        });

        // Keeps the soft keyboard closed when the screen opens, until the user taps the box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Sets the button's starting look from the filters that initFilters already established.
        updateFilterButton();
    }

    /**
     * Uses the filled green style with the applied-filter icon when hasAppliedFilters is true, and
     * grey on white otherwise.
     */
    private void updateFilterButton() {
        if(hasAppliedFilters()){
            views.searchBar.filterIcon.setText(ResourceUtils.getString(R.string.ordersdk_zicon_filter_applied));
            views.searchBar.filterIcon.setTextColor(ResourceUtils.getColor(R.color.color_white));
            views.searchBar.filterText.setTextColor(ResourceUtils.getColor(R.color.color_white));
            views.searchBar.filterContainer.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.ordersdk_green_radius4_rounded));
        }else{
            views.searchBar.filterIcon.setText(ResourceUtils.getString(R.string.ordersdk_zicon_filter));
            views.searchBar.filterIcon.setTextColor(ResourceUtils.getColor(R.color.color_text_grey));
            views.searchBar.filterText.setTextColor(ResourceUtils.getColor(R.color.color_text_grey));
            views.searchBar.filterContainer.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.ordersdk_white_radius4_rounded_ripple));
        }
    }

    /**
     * Examples: null or {} gives false; {sort=distance} gives false; {sort=rating} gives true;
     * {cuisine=1} gives true because there is no sort key; {sort=distance, cuisine=1} gives true
     * because the size is 2.
     */
    private boolean hasAppliedFilters(){
        // check if filters were applied
        return filters != null
                && !filters.isEmpty()
                && ( !filters.containsKey("sort") || !filters.get("sort").equals("distance") || filters.size() != 1 );
    }

    @NonNull
    private TextWatcher createSearchTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Two or more characters start a suggestion search carrying the current filter
                // query. A single non-blank character matches neither branch, so the list stays as
                // it was.
                if (!StringUtils.isBlank(s) && s.toString().length() > 1) {
                    startSuggestionSearch(s, getSearchQuery());
                } else if(StringUtils.isBlank(s) || (!StringUtils.isBlank(s) && s.toString().length() == 0)){
                    AppUtils.hideKeyboard(RedSearchActivity.this, views.searchBar.editTextContainer);
                    if(null != searchResult && !CollectionUtils.isNullOrEmpty(searchResult.getRestaurants())) {
                        showSearchResults(searchResult);
                    }else{
                        loadFirstPage();
                    }
                }

                // The clear button shows for any non-blank text, including a single character.
                if (!StringUtils.isBlank(s) && s.toString().length() > 0) {
                    views.searchBar.clearButton.setVisibility(View.VISIBLE);
                } else {
                    views.searchBar.clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    String getSearchQuery() {
        // Returns "" when only the default sort is set; otherwise DeviceUtils.buildQueryParams
        // turns the filters into text that the tasks append to their URL.
        return hasAppliedFilters() ? DeviceUtils.buildQueryParams(filters) : "";
    }

    /**
     * The task starts itself in its constructor, so creating it is enough. onStart shows the
     * search bar spinner before the request runs.
     */
    void startSuggestionSearch(CharSequence s, String query) {
        new SuggestionSearchTask(s.toString(), query) {
            @Override
            protected void onStart() {
                setProgressVisible(true);
            }

            @Override
            protected void onResults(SearchResponse searchResponse, String query) {
                if(!DeviceUtils.isActivityFinishing(RedSearchActivity.this)) {
                    setProgressVisible(false);

                    // Drops replies for text the user has since changed, so a slow reply for "piz"
                    // cannot overwrite the results for "pizza".
                    if (isQueryCurrent(query)) {
                        showSearchResults(searchResponse);
                    }
                }
            }

            @Override
            protected void onFailed() {
                if(!DeviceUtils.isActivityFinishing(RedSearchActivity.this)) {
                    setProgressVisible(false);
                }
            }
        };
    }

    /**
     * Compares the box's current text without regard to case. A blank box never matches, so
     * suggestions that arrive after clearing are ignored.
     */
    private boolean isQueryCurrent(String query) {
        return null != views
                && null != views.searchBar.editText
                && !StringUtils.isBlank(views.searchBar.editText.getText())
                && views.searchBar.editText.getText().toString().equalsIgnoreCase(query);
    }

    /**
     * Used for page 0 and for suggestion results alike: it replaces the adapter's contents and
     * jumps back to the top.
     */
    private void showSearchResults(SearchResponse searchResponse) {
        ensureAdapter();
        adapter.refreshResults(searchResponse);
        views.recyclerView.scrollToPosition(0);
    }

    @NonNull
    private RedBannerBaseAdapter.OnBannerClickListener createRestaurantClickListener() {
        return new RedBannerBaseAdapter.OnBannerClickListener() {
            @Override
            public void onItemClick(View view, int position, Restaurant2 restaurant) {
                openRestaurant(position, restaurant);
            }
        };
    }

    /**
     * Puts the tapped list position under "res_id" and the converted restaurant under
     * "Restaurant", then passes both inside the "Init" bundle to RestaurantPage.
     */
    void openRestaurant(int position, Restaurant2 restaurant) {
        Bundle args = new Bundle();
        args.putInt("res_id", position);
        args.putSerializable("Restaurant", Restaurant2.toRestaurant(restaurant));

        Intent intent = new Intent(getApplicationContext(), RestaurantPage.class);
        intent.putExtra("Init", args);
        startActivity(intent);
        EventTracker.trackAppEvent("RedSearchRestaurantTapped", position);
    }

    private void setProgressVisible(boolean visible) {
        views.searchBar.progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setupToolbar() {
        // A NoClassDefFoundError during toolbar setup is reported and swallowed, so the screen
        // still opens and the string menu below is still set up.
        try {
            setSupportActionBar(views.toolbar);

            if(DeviceUtils.isLollipopOrAbove()) {
                views.toolbar.setElevation(getResources().getDimension(R.dimen.toolbar_elevation));
            }
        } catch (NoClassDefFoundError e) {
            CrashReporter.logException(e);
        }

        // The second listener calls onBackPressed, so toolbar back goes through the same fragment
        // and search-text handling as the device back key. The third listener opens city
        // selection.
        setUpActionBarWithStringMenu(getCityName(), ResourceUtils.getString(R.string.zomato_gold), "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        }, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCitySelector();
            }
        });
    }

    /**
     * Returns "" when no entity is selected, which leaves the toolbar title blank.
     */
    private String getCityName() {
        EntityInfo selectedEntity = ZomatoApp.getInstance().getSelectedEntity();
        if (selectedEntity != null) {
            return selectedEntity.getName();
        }
        return "";
    }

    void openCitySelector() {
        Intent intent = new Intent(RedSearchActivity.this, SelectCity.class);
        startActivity(intent);
    }

    /**
     * Shows the container first and hides it again if the add transaction throws. If the fragment
     * is already added, a tap calls filterPageUpOrDown instead of adding a second instance.
     */
    void showFilterFragment() {
        views.fragmentContainer.setVisibility(View.VISIBLE);
        FragmentManager fragmentManager = getFragmentManager();
        if (null != fragmentManager) {
            UiUtils.hideKeyboard(RedSearchActivity.this);
            RedSearchFilterFragment frgFilters = (RedSearchFilterFragment) fragmentManager.findFragmentByTag("RED_FILTER_FRAGMENT");
            if (null == frgFilters || !frgFilters.isAdded()) {
                // Starts the fragment with the adapter's header text and the current filters.
                frgFilters = (RedSearchFilterFragment) RedSearchFilterFragment.newInstance(adapter.getHeaderText(), filters);
            } else {
                frgFilters.filterPageUpOrDown();
                return;
            }

            try {
                fragmentManager.beginTransaction().add(R.id.red_search_fragment_container, frgFilters, "RED_FILTER_FRAGMENT").commit();
                // Runs the add at once, so the fragment can be found by its tag on the next tap or
                // back press.
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
                views.fragmentContainer.setVisibility(View.GONE);
            }
        }
    }

    private void setupRecyclerView() {
        adapter = createAdapter();
        views.recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        views.recyclerView.setAdapter(adapter);
        views.recyclerView.setOnScrollListener(createScrollListener());
    }

    @NonNull
    private RedSearchAdapter createAdapter() {
        return new RedSearchAdapter(this, createRestaurantClickListener(), this.page);
    }

    @NonNull
    private RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads more only when the list can no longer scroll down and no page load is in
                // flight.
                if(null == adapter || views.recyclerView.canScrollVertically(1) || loading){
                    return;
                }
                // Example: with 20 of 45 restaurants shown, the next request uses start=20; once
                // the count reaches the total, scrolling stops fetching.
                if(adapter.getRestaurantCount() < adapter.getTotalCount()){
                    loadSearchPage(adapter.getRestaurantCount(), getSearchQuery());
                }
            }
        };
    }

    private void setupRefresh() {
        views.noContentView.setOnRefreshClickListener(new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View invokingView) {
                loadFirstPage();
            }
        });
    }

    private void loadFirstPage() {
        loadSearchPage(0, getSearchQuery());
    }

    /**
     * Offset 0 replaces the list and the cached response. Any other offset appends to both.
     */
    private void loadSearchPage(int start, String query) {
        new SearchResultsTask(start, query) {
            @Override
            protected void onStart(boolean firstPage) {
                // Only the first page hides the list behind the progress overlay; later pages keep
                // the existing rows visible while they load.
                if(firstPage) {
                    showResultsView(true);
                    views.recyclerView.setVisibility(View.GONE);
                }
                loading = true;
            }

            @Override
            protected void onEmpty(SearchResponse result) {
                loading = false;
                if(!DeviceUtils.isActivityFinishing(RedSearchActivity.this)) {
                    // A null result means the fetch returned no response. The network check then
                    // picks empty-state type 1 when online and 0 when offline; a response with no
                    // restaurants uses type 2.
                    if (result == null) {
                        if (ApiParams.isNetworkAvailable(RedSearchActivity.this)) {
                            showNoContent(1);
                        } else {
                            showNoContent(0);
                        }
                    } else if (CollectionUtils.isNullOrEmpty(result.getRestaurants())) {
                        showNoContent(2);
                    }
                    views.recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onResults(SearchResponse result, int start) {
                loading = false;
                // Skips view updates once the activity is finishing, because the task can outlive
                // it.
                if(!DeviceUtils.isActivityFinishing(RedSearchActivity.this)) {
                    views.overlay.view.setVisibility(View.GONE);
                    views.recyclerView.setVisibility(View.VISIBLE);
                    if (start == 0) {
                        searchResult = result;
                        showSearchResults(searchResult);
                    } else {
                        // Later pages are merged into the cached response so that a cleared search
                        // can restore every loaded page, while appendResults hands only this page
                        // to the adapter.
                        searchResult.addRestaurants(result.getRestaurants());
                        searchResult.setHasTotal(result.getHasTotal());
                        searchResult.setCuisineIds(result.getCuisineIds());
                        appendResults(result);
                    }
                }
            }
        };
    }

    private void appendResults(SearchResponse result) {
        ensureAdapter();
        adapter.setResults(result);
    }

    private void ensureAdapter() {
        if(null == adapter) {
            adapter = createAdapter();
        }
    }

    /**
     * Hides the overlay and its spinner, then shows the standalone empty-state view with the type
     * chosen in onEmpty.
     */
    private void showNoContent(final int type) {
        views.overlay.view.setVisibility(View.GONE);
        views.overlay.progressView.setVisibility(View.GONE);
        views.noContentView.setVisibility(View.VISIBLE);
        views.noContentView.setNoContentViewType(type);
    }

    /**
     * Shows the progress overlay and hides the empty state. It is called before the first page
     * loads.
     */
    private void showResultsView(boolean visible) {
        views.overlay.view.setVisibility(View.VISIBLE);
        views.noContentView.setVisibility(View.GONE);
        views.overlay.progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void passFilterData(HashMap<String, String> filters, int who) {
        this.filters = filters;
        if(null == this.filters || this.filters.size() < 1){
            ensureFilters();
        }
        EventTracker.trackAppEventDefault("RedSearchFilterUsed");
        updateFilterButton();
        loadSearchPage(0, getSearchQuery());
    }

    @Override
    public void onCityChanged(CityInfo cityInfo) {
        refreshToolbarTitle();
        loadFirstPage();
    }

    void refreshToolbarTitle() {
        ZToolBar currentToolbar = getCurrentToolBar();
        if(null != currentToolbar) {
            currentToolbar.setTitleString(getCityName());
        }
    }

    @Override
    public void onCityFetchStarted() {

    }

    @Override
    public void onCityFetchFailed() {

    }

    @Override
    public void onUploadFinished(int type, int request, int clientData, Object result, int notifCount, boolean success, String message) {
        if(type == 10) {
            if (success == true) {
                loadFirstPage();
            }
        }
    }

    @Override
    public void onUploadStarted(int type, int request, String message, Object client) {

    }

    @Override
    public void onAPICallStarted(ChatType type) {
        this.apiBusy = true;
    }

    @Override
    public void onAPICallFinished(ChatType type) {
        this.apiBusy = false;
        try {
            if(type == ChatType.RED) {
                Hotline.showConversations(getApplicationContext(), RedSupportChat.getConversationOptions());
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes layers in this order: the suggestions fragment, then the filter fragment
        // (through its own onBackPressed), then the search text, and only then leaves the screen.
        if(isSuggestionsVisible()){
            ((SearchSuggestionsFragment)getSupportFragmentManager().findFragmentByTag("SEARCH_SUGG_FRAGMENT_TAG")).closeSearch(true);
            views.fragmentContainer.setVisibility(View.GONE);
        }else if(isFilterFragmentVisible()){
            ((ZomatoFragment) getFragmentManager().findFragmentByTag("RED_FILTER_FRAGMENT")).onBackPressed();
        } else if(views.searchBar.editText.length() > 0) {
            // Clearing the text fires the TextWatcher, which restores the full list.
            clearSearchText();
        } else {
            super.onBackPressed();
        }
    }

    void clearSearchText() {
        // Setting empty text fires onTextChanged, which hides the keyboard and shows the cached or
        // freshly loaded results.
        views.searchBar.editText.setText("");
    }

    /**
     * True only when the tagged filter fragment exists, is visible and added, and its
     * mFilterPageState equals 10. It is looked up in the framework fragment manager, the same one
     * showFilterFragment adds it to.
     */
    boolean isFilterFragmentVisible(){
        return getFragmentManager().findFragmentByTag("RED_FILTER_FRAGMENT") != null
                && getFragmentManager().findFragmentByTag("RED_FILTER_FRAGMENT").isVisible()
                && getFragmentManager().findFragmentByTag("RED_FILTER_FRAGMENT").isAdded()
                && ((RedSearchFilterFragment)getFragmentManager().findFragmentByTag("RED_FILTER_FRAGMENT")).mFilterPageState == 10;
    }

    /**
     * The suggestions fragment is looked up in the support fragment manager, unlike the filter
     * fragment.
     */
    boolean isSuggestionsVisible(){
        return getSupportFragmentManager().findFragmentByTag("SEARCH_SUGG_FRAGMENT_TAG") != null
                && getSupportFragmentManager().findFragmentByTag("SEARCH_SUGG_FRAGMENT_TAG").isVisible()
                && getSupportFragmentManager().findFragmentByTag("SEARCH_SUGG_FRAGMENT_TAG").isAdded();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes both listeners added in onCreate, so their callbacks stop reaching this activity
        // once it is destroyed.
        UploadManager2.removeObserver(this);
        ZomatoApp.getInstance().removeDataListener(this);
    }

    /**
     * Holds the search bar's child views, looked up once from the bar's own root.
     */
    public static class SearchBarViews {

        View rootView;
        IconFont clearButton;
        RelativeLayout editTextContainer;
        EditTextStandardBackPress editText;
        LinearLayout filterContainer;
        IconFont filterIcon;
        ZTextView filterText;
        RelativeLayout progressBarContainer;
        ProgressBar progressBar;

        public SearchBarViews(View rootView) {
            this.rootView = rootView;
            editTextContainer = (RelativeLayout) rootView.findViewById(R.id.search_edit_text_container);
            editText = (EditTextStandardBackPress) rootView.findViewById(R.id.search_edit_text);

            progressBarContainer = (RelativeLayout) rootView.findViewById(R.id.search_progress_bar_container);
            progressBar = (ProgressBar) rootView.findViewById(R.id.search_progress_bar);

            clearButton = (IconFont) rootView.findViewById(R.id.clear_button);
            filterContainer = (LinearLayout) rootView.findViewById(R.id.filter_container);
            filterIcon = (IconFont) rootView.findViewById(R.id.filter_icon);
            filterText = (ZTextView) rootView.findViewById(R.id.filter_text);
        }
    }

    public static class RedSearchViews {

        View rootView;
        ProgressNoContentView overlay;
        Toolbar toolbar;
        NoContentView noContentView;
        SearchBarViews searchBar;
        RecyclerView recyclerView;
        View fragmentContainer;

        public RedSearchViews(View rootView) {
            this.rootView = rootView;
            this.toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

            this.overlay = new ProgressNoContentView(rootView.findViewById(R.id.red_search_overlay));
            // Hides the overlay's built-in empty view; showNoContent uses the standalone
            // noContentView instead.
            this.overlay.noContentView.setVisibility(View.GONE);

            this.recyclerView = (RecyclerView) rootView.findViewById(R.id.red_search_rv);
            this.fragmentContainer = rootView.findViewById(R.id.red_search_fragment_container);

            this.searchBar = new SearchBarViews(rootView.findViewById(R.id.red_search_filter_container));
            this.noContentView = (NoContentView) rootView.findViewById(R.id.red_search_no_content_view);
        }
    }
}
