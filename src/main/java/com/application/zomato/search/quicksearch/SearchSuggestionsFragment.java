/*
 * Runs a full-screen search overlay: onCreateView inflates the layout and a header view for the
 * recent-searches list, groups their widgets in SearchViews and adds a trending-search child
 * fragment, and onActivityCreated then plays the reveal animation, wires the text watcher, click
 * and editor listeners, and loads recent searches. Typing two or more characters sends the query
 * to SuggestionsLoader, whose SuggestionListener fills a LocationSuggestionAdapter; while a load
 * is running, new text goes through SuggestionTask, which waits half a second and reloads only if
 * the text is unchanged. Picking a suggestion, pressing search or tapping the search-all row first
 * runs SearchBarAnimator.hide, then opens the next screen and removes this fragment through
 * closeSearch(false). User actions are stored as keyed maps in analyticsLog, which onPause sends
 * as one log, and the selected entity held by ZomatoApp decides the location label and whose
 * recent searches are shown.
 */
package com.application.zomato.search.quicksearch;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.Explode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.application.zomato.R;
import com.application.zomato.activities.Navigator;
import com.application.zomato.activities.fragments.BaseFragment;
import com.application.zomato.app.AppEvents;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.RecentSearchesLoader;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.app.listeners.AppLifecycleListener;
import com.application.zomato.app.listeners.SuggestionsCallback;
import com.application.zomato.cache.SearchCache;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.EntityInfo;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.Suggestion;
import com.application.zomato.restaurant.RestaurantPage;
import com.application.zomato.search.SearchResultsActivity;
import com.application.zomato.search.trending.ui.TrendingSearchFragment;
import com.application.zomato.search2.SearchParams;
import com.library.zomato.ordering.views.StickyHeaderExpandableListView;
import com.library.zomato.ordering.views.StickyHeaderWrapperExpandableListAdapter;
import com.application.zomato.selectCity.SelectCity;
import com.zomato.logging.CrashReporter;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.resources.SearchResultItem;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.ui.android.RecyclerView.ZTouchInterceptRecyclerView;
import com.zomato.ui.android.Separators.ZSeparator;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.Analytics;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

/**
 * Fragment laid over a host activity; if that activity implements SearchHost it is told when
 * searching starts and stops. As a SuggestionsCallback it forwards result lists to the
 * quick-search row inside the list header.
 */
public class SearchSuggestionsFragment extends BaseFragment implements SuggestionsCallback {

    /**
     * Built in setSuggestionCallback and handed to the recent-searches adapter and to every new
     * suggestions adapter; onActivityCreated builds it before fetchRecentSearches runs, so the
     * adapters never get an unset listener from that path.
     */
    private LocationSuggestionAdapter.ItemSelectListener itemClickListener;

    private ZomatoApp app;

    /**
     * Drives the reveal and hide animations of the search bar; every navigation in this fragment
     * runs inside a hide callback, and its isHiding() check stops a second keyboard search while a
     * hide is under way.
     */
    private SearchBarAnimator suggestionsController;

    /**
     * True from SuggestionsLoader's onLoadStart until the load finishes or fails; while true,
     * typed text goes through a delayed SuggestionTask instead of starting another load at once.
     */
    private boolean isLoading;
    /**
     * Horizontal origin of the reveal and hide animations: onActivityCreated sets it to the screen
     * width, and readArguments then replaces it with BUNDLE_KEY_REVEAL_X_POSITION when that
     * argument is present.
     */
    int revealX = 0;
    /**
     * Replaced by a new adapter on each non-empty load; trackSuggestionSearch reads its item count
     * and a city change empties it.
     */
    private LocationSuggestionAdapter suggestionsAdapter;

    /**
     * Delayed query checks, at most two at a time: each new task goes into slot taskIndex, which
     * alternates between 0 and 1, and any task already in that slot is cancelled and removed
     * first.
     */
    private ArrayList<SuggestionTask> pendingTasks = new ArrayList<>();
    /**
     * Created in createSearchCallback and passed to every SuggestionsLoader, including the ones
     * SuggestionTask starts, so all loads report into the same state.
     */
    private SuggestionsLoader.SuggestionListener searchListener;
    private int taskIndex;

    private Activity mActivity;

    /**
     * Only the "uid" key is read here, defaulting to 0; it scopes the cached recent searches and
     * goes into the search-opened event.
     */
    private SharedPreferences preferences;
    /**
     * Latest full text of the search field, set in afterTextChanged; SuggestionTask compares its
     * snapshot against it and the analytics maps use it as the keyword.
     */
    private String query;

    /**
     * Read from SearchCache for the selected entity and uid each time populateSuggestions runs.
     */
    private ArrayList<Suggestion> recentSearches;
    /**
     * Set by RecentSearchesLoader; a null result keeps the previous list, so it only ever changes
     * to a non-null list.
     */
    private ArrayList<Restaurant2> recentRestaurants;

    /**
     * Rebuilt in populateSuggestions; the expand loop there treats group 0 as recent searches and
     * group 1 as recent restaurants.
     */
    private GroupedSearchAdapter recentSearchesAdapter;
    // for analytics
    private ArrayList<Map<String,String>> analyticsLog;
    /**
     * Taken from the trigger_identifier argument; it is appended to "search_suggestion_" for the
     * tracking screen and for the trigger_page extra of each search-results launch.
     */
    private String triggerIdentifier;

    /**
     * Set only when the host activity implements SearchHost; it gets onSearchStart once the
     * activity is created and onSearchStop on pause and before a query search opens.
     */
    private SearchHost mHost;

    /**
     * Created in onCreateView; every listener and helper reads widgets through it, so none of them
     * may run before the view exists.
     */
    private SearchViews views;

    /**
     * Registered in onActivityCreated and removed in onDestroy, so city changes reach this
     * fragment only while it exists.
     */
    private AppLifecycleListener appListener;

    /**
     * Chooses the entity for the trending fragment and for every SuggestionsLoader: true uses the
     * selected entity, false the current one. showResultsFragment reads it in onCreateView, so
     * setUseCurrentLocation must come before the view is created to affect trending results.
     */
    private boolean useCurrentLocation = true;

    /**
     * Kept so the scroll listeners can find root_layout when they hide the keyboard.
     */
    View rootView = null;

    /**
     * Always reports no content.
     */
    @Override
    public boolean hasContent() {
        return false;
    }

    /**
     * Both result callbacks take the same route and replace the quick-search items.
     */
    @Override
    public void onResultsChanged(ArrayList<SearchResultItem> items) {
        updateAdapter(items);
    }

    @Override
    public void onResultsUpdated(ArrayList<SearchResultItem> items) {
        updateAdapter(items);
    }

    /**
     * Pushes items into the quick-search recycler in the list header; nothing happens until some
     * adapter has been attached to that recycler.
     */
    private void updateAdapter(ArrayList<SearchResultItem> items) {
        QuickSearchAdapter adapter = (QuickSearchAdapter) views.quickSearchRecycler.getAdapter();
        if (adapter != null) {
            adapter.setItems(items);
        }
    }

    /**
     * Lets the host activity react when the overlay opens and closes.
     */
    public static interface SearchHost {
        void onSearchStart();
        void onSearchStop();
    }

    /**
     * Looks up every widget once. Most come from the fragment layout, but allPlacesText,
     * directSearchLayout, quickSearchRecycler and trendingContainer live in the header view, which
     * is added to recentSearchesList here, so they scroll with that list and disappear with it
     * when suggestions are shown.
     */
    static class SearchViews {
        EditText searchEditText;
        View closeButton;
        View editContainer;
        View searchIcon;
        View suggestionsSeparator;
        View listSeparator;
        View revealChild;
        View searchingInContainer;
        View backButton;
        TextView locationText;
        View downArrow;
        ListView suggestionsList;
        View dimBackground;
        StickyHeaderExpandableListView recentSearchesList;
        RelativeLayout directSearchLayout;
        ZTextView allPlacesText;
        ZTouchInterceptRecyclerView quickSearchRecycler;
        FrameLayout trendingContainer;

        private SearchViews(View rootView, View headerView) {
            this.searchEditText = (EditText) rootView.findViewById(R.id.search_edit_text);
            this.closeButton = rootView.findViewById(R.id.search_close);
            this.editContainer = rootView.findViewById(R.id.search_edit_text_container);
            this.searchIcon = rootView.findViewById(R.id.search_icon);
            this.suggestionsSeparator = rootView.findViewById(R.id.search_suggestions_separator);
            this.listSeparator = (ZSeparator) rootView.findViewById(R.id.search_suggestions_list_separator);
            this.revealChild = rootView.findViewById(R.id.top_bar_reveal_child);
            this.searchingInContainer = rootView.findViewById(R.id.currently_searching_in_container);
            this.backButton = rootView.findViewById(R.id.back_iconfont);
            this.locationText = (TextView) rootView.findViewById(R.id.currently_searching_in);
            this.downArrow = rootView.findViewById(R.id.down_arrow_search_suggestion);
            this.dimBackground = rootView.findViewById(R.id.search_suggestions_dim_background);
            this.suggestionsList = (ListView) rootView.findViewById(R.id.search_suggestions_listview);
            this.recentSearchesList = (StickyHeaderExpandableListView) rootView.findViewById(R.id.recent_searches_listview);
            // The header is added here, before populateSuggestions sets an adapter, which older
            // ListView versions require for header views.
            this.recentSearchesList.addHeaderView(headerView);
            this.allPlacesText = (ZTextView) headerView.findViewById(R.id.all_places_textview);
            this.directSearchLayout = (RelativeLayout) headerView.findViewById(R.id.direct_search_layout);
            this.quickSearchRecycler = (ZTouchInterceptRecyclerView) headerView.findViewById(R.id.rv_search_suggestion_fragment_quick_search);
            this.trendingContainer = (FrameLayout) headerView.findViewById(R.id.trending_search_container);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Inflates the overlay, builds SearchViews and adds the trending fragment; app must be set
     * before showResultsFragment runs, since that method reads the entity from it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_search_suggestions, container, false);
        if (rootView != null) {
            this.rootView = rootView;
        }
        // Inflated without a parent because the list that receives it as a header supplies the
        // layout parameters.
        LinearLayout suggestedView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_recent_search_header, null);
        this.views = new SearchViews(rootView, suggestedView);
        app = ZomatoApp.getInstance();
        showResultsFragment();
        return rootView;
    }

    /**
     * Step order matters here: mActivity is needed by SearchBarAnimator, readArguments must follow
     * the screen-width default so an argument can override it, analyticsLog must exist before any
     * listener adds to it, and the item listener must exist before recent searches are loaded into
     * an adapter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity=getActivity();
        if (mActivity instanceof SearchHost) {
            mHost = (SearchHost) mActivity;
            mHost.onSearchStart();
        }
        // Resize mode shrinks the window above the keyboard, so the suggestion lists stay visible
        // while typing.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Balanced by the unregister call in onDestroy.
        AppEvents.getInstance().register(this, true);

        suggestionsController = new SearchBarAnimator(views,mActivity);

        // The default reveal origin is the right edge of the screen.
        revealX = UiUtils.getScreenWidth(mActivity);
        preferences = AppPreferences.getPreferences();

        readArguments();

        updateLocationText();

        analyticsLog = new ArrayList<>();

        // Skipped when the fragment is no longer attached, and any exception from the animation
        // setup is logged instead of ending the setup.
        if (isAdded()) {
            try {
                suggestionsController.show(revealX, null);

                views.searchEditText.addTextChangedListener(createTextWatcher());

                // The dim background starts fully transparent and fades to opaque alongside the
                // reveal.
                views.dimBackground.setAlpha(0.0f);
                views.dimBackground.animate().alpha(1f);
            } catch(Exception e) {
                CrashReporter.logException(e);
            }
        }
        setSuggestionCallback();
        createSearchCallback();
        registerLocationListener();
        setEditorActionListener();
        setClickListeners();

        if (mActivity != null) {
            // Shows the selected entity's name on the search-all row; updateLocationText writes
            // the same text again after a city change.
            views.allPlacesText.setText(mActivity.getString(R.string.all_places_in, app.getSelectedEntity().getEntityName()));
        }

        // Reports the open with the city id, the stored uid (0 when none) and the shared API
        // parameters.
        AppEvents.getInstance().onSearchOpened(app.cityId, preferences.getInt("uid", 0), ApiParams.getParams());

        fetchRecentSearches();
    }

    /**
     * Adds the trending-search fragment for the entity chosen by useCurrentLocation, with the city
     * id. It goes through the child fragment manager, so it is removed along with this fragment.
     */
    private void showResultsFragment() {
        EntityInfo entity;
        if (useCurrentLocation) {
            entity = app.getSelectedEntity();
        } else {
            entity = app.getCurrentEntity();
        }
        TrendingSearchFragment fragment = TrendingSearchFragment.newInstance(entity.getEntityId(), entity.getEntityType(), app.cityId);
        // Explode only exists from Lollipop on, so older devices get the fragment without an enter
        // transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fragment.setEnterTransition(new Explode());
        }
        getChildFragmentManager().beginTransaction().add(views.trendingContainer.getId(), fragment, TrendingSearchFragment.TAG).commit();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Undoes the listener and event registrations made in onActivityCreated, so neither keeps a
     * reference to this fragment afterwards.
     */
    @Override
    public void onDestroy() {
        app.removeDataListener(appListener);
        AppEvents.getInstance().unregister(this,true);
        super.onDestroy();
    }

    /**
     * Both arguments are optional; a missing key leaves the screen-width reveal origin or a null
     * trigger identifier in place.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args!=null) {
            if (args.containsKey("BUNDLE_KEY_REVEAL_X_POSITION")) {
                revealX = args.getInt("BUNDLE_KEY_REVEAL_X_POSITION");
            }
            if (args.containsKey("trigger_identifier")) {
                triggerIdentifier = args.getString("trigger_identifier");
            }
        }
    }

    public void setUseCurrentLocation(boolean useCurrentLocation) {
        this.useCurrentLocation = useCurrentLocation;
    }

    /**
     * Only onCityChanged does anything: it refreshes the location label, empties the suggestions
     * from the previous place and reloads recent searches.
     */
    private void registerLocationListener() {
        appListener = new AppLifecycleListener() {

            @Override
            public void onCityFetchFailed() {

            }

            @Override
            public void onCityFetchStarted() {

            }

            @Override
            public void onCityChanged(CityInfo mCurrentCityInfo) {
                updateLocationText();
                if (suggestionsAdapter != null) {
                    suggestionsAdapter.clearItems();
                    suggestionsAdapter.notifyDataSetChanged();
                }
                // the recent searches are the chosen place's (read at the overlay's start): they follow the place picked since
                fetchRecentSearches();
            }
        };
        app.addDataListener(appListener);
    }

    /**
     * Wires the clear, dim-background, location, back and search-all views; each logging handler
     * records its action in analyticsLog before acting.
     */
    private void setClickListeners() {
        views.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // buildAnalyticsMap returns an empty map for a blank keyword, so clearing an empty
                // field records nothing; the following setText("") also fires the text watcher,
                // which hides the suggestions and shows recent searches again.
                Map<String, String> map = SearchSuggestionsFragment.this.buildAnalyticsMap(SearchSuggestionsFragment.this.views.searchEditText.getText().toString(), "clear", 0, "", "", SearchSuggestionsFragment.this.app.getSelectedEntity().getEntityId(), SearchSuggestionsFragment.this.app.getSelectedEntity().getEntityType());
                if(map != null && map.size() > 0){
                    SearchSuggestionsFragment.this.analyticsLog.add(map);
                }
                SearchSuggestionsFragment.this.views.searchEditText.setText("");
                SearchSuggestionsFragment.this.views.closeButton.setVisibility(View.GONE);
            }
        });
        // A tap on the dimmed area outside the panel closes the overlay with the hide animation.
        views.dimBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch(true);
            }
        });

        views.searchingInContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records a "locationsearch" action with the current query, then opens the city
                // picker for a result and tracks the tap.
                Map<String, String> map = SearchSuggestionsFragment.this.buildAnalyticsMap(SearchSuggestionsFragment.this.query, "locationsearch", 0, "", "", SearchSuggestionsFragment.this.app.getSelectedEntity().getEntityId(), SearchSuggestionsFragment.this.app.getSelectedEntity().getEntityType());
                if(map != null && map.size() > 0) {
                    SearchSuggestionsFragment.this.analyticsLog.add(map);
                }
                Intent intent = new Intent(SearchSuggestionsFragment.this.mActivity, SelectCity.class);
                SearchSuggestionsFragment.this.startActivityForResult(intent, 787);
                SearchSuggestionsFragment.this.trackEvent("opened_location_search", "navigation_bar", "");
            }
        });

        views.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged before the animated close, so the entry is still in analyticsLog when
                // onPause sends it.
                Map<String, String> map = SearchSuggestionsFragment.this.buildAnalyticsMap(SearchSuggestionsFragment.this.query, "back", 0, "", "", SearchSuggestionsFragment.this.app.getSelectedEntity().getEntityId(), SearchSuggestionsFragment.this.app.getSelectedEntity().getEntityType());
                if(map != null && map.size() > 0) {
                    SearchSuggestionsFragment.this.analyticsLog.add(map);
                }
                closeSearch(true);
            }
        });

        // The search-all row waits for the hide animation, then opens results with an empty
        // SearchParams and the typed text as the query.
        views.directSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                suggestionsController.hide(revealX, new SearchBarAnimator.AnimationCallback() {
                    @Override
                    public void onDone() {
                        try {
                            Intent intent = new Intent(mActivity, SearchResultsActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "Search");
                            SearchParams searchParams = new SearchParams();
                            bundle.putSerializable("BUNDLE_KEY_FILTER_DATA", searchParams);
                            bundle.putString("search_title", mActivity.getString(R.string.search_all));
                            bundle.putString("trigger_identifier", "search_all");
                            bundle.putString("trigger_page", "search_suggestion_" + triggerIdentifier);
                            intent.putExtras(bundle);
                            trackEvent("search", "search_all", "");
                            // putExtras copies the bundle's entries at the moment it is called, so
                            // the query added after the first call needs the second putExtras to
                            // reach the intent.
                            bundle.putString("mSearchQuery", String.valueOf(views.searchEditText.getText()));
                            intent.putExtras(bundle);
                            startActivity(intent);
                            // With online ordering enabled, a separate click event carries the
                            // city id as its label.
                            if (AppUtils.isOnlineOrderingEnabled()) {
                                AnalyticsTracker.track(AnalyticsEventBuilder.newBuilder().setName("AllPlacesSearchSuggestionClick").setLabel(String.valueOf(app.cityId)).build());
                            }

                            // The hide animation has already run, so the fragment is removed
                            // without animating again.
                            closeSearch(false);
                        } catch (Throwable e) {
                            CrashReporter.logException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * With animate true it runs the hide animation and then calls itself with false; the
     * non-animated path removes this fragment and hides the keyboard. Both paths check isAdded, so
     * a call after the fragment is detached does nothing, and commitAllowingStateLoss lets the
     * removal go through even after the activity has saved its state.
     */
    public void closeSearch(boolean animate) {
        try {
            if (animate) {
                if (isAdded()) {
                    suggestionsController.hide(revealX, new SearchBarAnimator.AnimationCallback() {
                        @Override
                        public void onDone() {
                            closeSearch(false);
                        }
                    });
                }
            } else {
                if (isAdded()) {
                    UiUtils.setSoftInputModeAdjustResize(mActivity);
                    getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                    UiUtils.hideKeyboard(mActivity);
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Runs the caller's callback once the hide animation ends and then removes the fragment;
     * callback must not be null, and nothing runs if the fragment is detached.
     */
    public void showSuggestionsAfterReady(final SearchBarAnimator.AnimationCallback callback) {
        try {
            if (isAdded()) {
                suggestionsController.hide(revealX, new SearchBarAnimator.AnimationCallback() {
                    @Override
                    public void onDone() {
                        callback.onDone();
                        closeSearch(false);
                    }
                });
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Handles only the keyboard's search action and returns false for any other action, so the
     * editor's default handling still applies to those.
     */
    private void setEditorActionListener() {
        views.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean isDone = false;

                // isHiding() keeps a second press during the hide animation from launching results
                // twice.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !suggestionsController.isHiding()) {
                    Map<String, String> map = SearchSuggestionsFragment.this.buildAnalyticsMap(SearchSuggestionsFragment.this.query, "search", 0, "", "", SearchSuggestionsFragment.this.app.getSelectedEntity().getEntityId(), SearchSuggestionsFragment.this.app.getSelectedEntity().getEntityType());
                    if(map != null && map.size() > 0) {
                        SearchSuggestionsFragment.this.analyticsLog.add(map);
                    }
                    suggestionsController.hide(revealX, new SearchBarAnimator.AnimationCallback() {
                        @Override
                        public void onDone() {
                            if(isAdded()) {
                                Intent intent = new Intent(mActivity, SearchResultsActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                Bundle bundle = new Bundle();
                                bundle.putString("type", "Search");

                                //track search
                                bundle.putString("trigger_identifier","keyboard_search");
                                bundle.putString("trigger_page", "search_suggestion_" + triggerIdentifier);
                                // The query is read when the animation ends, so it holds the
                                // field's text at that moment.
                                bundle.putString("mSearchQuery", String.valueOf(views.searchEditText.getText()));

                                intent.putExtras(bundle);

                                startActivity(intent);
                                closeSearch(false);
                                trackEvent("search", "keyboard_search","");
                                // A null suggestion and position -1 make trackSuggestionSearch
                                // report a "Keyword" search.
                                trackSuggestionSearch(null, -1);
                            }
                        }
                    });

                    isDone = true;
                }

                return isDone;
            }

        });
    }

    /**
     * Every tracked tap goes out under the current tracking screen with the "button_tap" category.
     */
    private void trackEvent(String event, String action, String value) {
        AnalyticsTracker.trackEvent(event, getTrackingScreen(), action, value, "button_tap");
    }

    /**
     * A blank trigger identifier gives "search_suggestion"; an identifier "abc" gives
     * "search_suggestion_abc".
     */
    private String getTrackingScreen() {
        return StringUtils.isBlank(triggerIdentifier)?"search_suggestion":"search_suggestion_"+triggerIdentifier;
    }

    /**
     * Loads recently viewed restaurants asynchronously and rebuilds the recent-searches list when
     * they arrive; it runs once at start and again after each city change.
     */
    private void fetchRecentSearches() {
        RecentSearchesLoader recentSearchesLoader = new RecentSearchesLoader() {
            @Override
            protected void onLoaded(ArrayList<Restaurant2> result) {
                if (result != null) {
                    recentRestaurants = result;
                }
                populateSuggestions();
            }
        };
        recentSearchesLoader.load(mActivity.getApplicationContext());
    }
    /**
     * Rebuilds the grouped recent-searches list for the selected entity and the current query,
     * combining cached searches with the recent restaurants.
     */
    private void populateSuggestions() {
        recentSearches = SearchCache.getRecentSearches(app.getSelectedEntity().getEntityId(), app.getSelectedEntity().getEntityType(), preferences.getInt("uid", 0));
        if (recentSearches != null) {
            this.recentSearchesAdapter = new GroupedSearchAdapter(mActivity,itemClickListener, recentSearches, query,recentRestaurants);

            StickyHeaderWrapperExpandableListAdapter wrapperAdapter = new StickyHeaderWrapperExpandableListAdapter(recentSearchesAdapter);
            views.recentSearchesList.setAdapter(wrapperAdapter);
            views.recentSearchesList.setGroupIndicator(null);
            // Returning true consumes group clicks, so the user cannot collapse or expand groups
            // and the state set below stays.
            views.recentSearchesList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
            // Each group is expanded only when its own list has items: with three recent searches
            // and no recent restaurants, group 0 is expanded and group 1 collapsed.
            for (int i = 0; i < recentSearchesAdapter.getGroupCount(); i++) {
                if ((i == 0 && recentSearches.size() > 0) || (i == 1 && recentRestaurants.size() > 0)) {
                    views.recentSearchesList.expandGroup(i);
                } else {
                    views.recentSearchesList.collapseGroup(i);
                }
            }
        }
        // Set even when no cached searches exist, so dragging the list always hides the keyboard.
        views.recentSearchesList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    AppUtils.hideKeyboard(mActivity, rootView.findViewById(R.id.root_layout));
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Returns an empty map when the keyword is blank, which callers treat as nothing to log;
     * otherwise optional entries are added only when non-blank or positive. Example: keyword
     * "piz", action "back", rank 0, location_id 5 and type "city" give keyword, action,
     * location_id and location_type, in that insertion order.
     */
    public Map<String,String> buildAnalyticsMap(String keyword, String action, int rank, String suggestionId, String type, int location_id, String location_type) {
        Map<String, String> map = new LinkedHashMap<>(7);

        if(!StringUtils.isBlank(keyword)) {
            map.put("keyword", keyword);
            if(!StringUtils.isBlank(action)) {
                map.put("action", action);
            }
            if(rank > 0) {
                map.put("rank", String.valueOf(rank));
            }
            if(!StringUtils.isBlank(suggestionId)) {
                map.put("suggestion_id", suggestionId);
            }
            if(!StringUtils.isBlank(type)) {
                map.put("query_type", type);
            }
            if(location_id > 0) {
                map.put("location_id", String.valueOf(location_id));
            }
            if(!StringUtils.isBlank(location_type)) {
                map.put("location_type", location_type);
            }
        }

        return map;
    }

    /**
     * Same rules as buildAnalyticsMap, with an extra query_id entry added after query_type when it
     * is not blank.
     */
    public Map<String,String> buildAnalyticsMapWithQuery(String keyword, String action, int rank, String suggestionId, String type, String queryId, int location_id, String location_type) {
        Map<String, String> map = new LinkedHashMap<>(7);

        if(!StringUtils.isBlank(keyword)) {
            map.put("keyword", keyword);
            if(!StringUtils.isBlank(action)) {
                map.put("action", action);
            }
            if(rank > 0) {
                map.put("rank", String.valueOf(rank));
            }
            if(!StringUtils.isBlank(suggestionId)) {
                map.put("suggestion_id", suggestionId);
            }
            if(!StringUtils.isBlank(type)) {
                map.put("query_type", type);
            }
            if(!StringUtils.isBlank(queryId)) {
                map.put("query_id", queryId);
            }
            if(location_id > 0) {
                map.put("location_id", String.valueOf(location_id));
            }
            if(!StringUtils.isBlank(location_type)) {
                map.put("location_type", location_type);
            }
        }

        return map;
    }

    /**
     * Restaurant taps open the restaurant page at once, while suggestion taps first run the hide
     * animation and then branch on the suggestion type.
     */
    private void setSuggestionCallback() {

        itemClickListener = new LocationSuggestionAdapter.ItemSelectListener() {
            @Override
            public void onRestaurantClick(Restaurant2 restaurant, int position) {
                openRestaurantPage(restaurant, position);
            }

            @Override
            public void onLocationClick(final Suggestion suggestionDisplayData, final int position) {
                suggestionsController.hide(revealX, new SearchBarAnimator.AnimationCallback() {
                    @Override
                    public void onDone() {
                        //store in recent searches
                        SearchCache.saveRecentSearch(suggestionDisplayData, app.getSelectedEntity().getEntityId(),  app.getSelectedEntity().getEntityType(), preferences.getInt("uid", 0), System.currentTimeMillis() / 1000);

                        if (getActivity() != null && !getActivity().isFinishing()) {
                            String event = "", label = "";

                                String type = suggestionDisplayData.getType();

                                // RESTAURANT and COLLECTION open their pages, CHAIN opens its link
                                // only when one is set, GROUP, SUBZONE and LOCATION switch the
                                // location only with a place and coordinates, and every other
                                // case, including a chain without a link or a place without
                                // coordinates, opens query results.
                                if (type.equalsIgnoreCase("RESTAURANT")) {
                                    Navigator.openRestaurant(suggestionDisplayData, mActivity);
                                    event = "visited_restaurant_page";
                                    label = triggerIdentifier;
                                } else if (type.equalsIgnoreCase("COLLECTION")) {
                                    Navigator.openCollection(suggestionDisplayData, mActivity, app.cityId);
                                    event = "opened_collection";
                                    label = triggerIdentifier;
                                } else if (type.equalsIgnoreCase("CHAIN") && !StringUtils.isBlank(suggestionDisplayData.getLink())) {
                                    DeviceUtils.openLink(mActivity, suggestionDisplayData.getLink());
                                } else if ((type.equalsIgnoreCase("GROUP") || type.equalsIgnoreCase("SUBZONE") || type.equalsIgnoreCase("LOCATION")) && hasValidCoordinates(suggestionDisplayData)) {

                                    // Switches the app to the suggestion's entity within the
                                    // current city, confirms with a toast and updates the city;
                                    // results are opened only when the host is not already
                                    // SearchResultsActivity.
                                    if (app != null) {
                                        CityInfo cityInfo = app.getCityDetails(app.cityId);
                                        app.setCityAndEntity(suggestionDisplayData.getEntity(), cityInfo);
                                        Toast.makeText(app, ResourceUtils.getString(R.string.location_changed_to, suggestionDisplayData.getPlaceName()), Toast.LENGTH_SHORT).show();
                                        ZomatoApp.getInstance().updateCity(cityInfo, true);
                                        AppUtils.hideKeyboard(mActivity, mActivity.findViewById(R.id.root));
                                        if (!(mActivity instanceof SearchResultsActivity)) {
                                            openSearchResults("");
                                        }
                                    }
                                } else {
                                    event = "search";
                                    label = "query_search";
                                    // The host is told searching stopped before results open over
                                    // it.
                                    if (mHost != null) {
                                        mHost.onSearchStop();
                                    }
                                    openSearchResults(label);
                                }

                                // The rank is 1-based; for the chain and location branches event
                                // and label are still empty strings when this runs.
                                trackEvent(event, label, String.valueOf(position + 1));

                            closeSearch(false);
                            // closeSearch only schedules the removal, so this entry is still in
                            // the log when onPause sends it.
                            Map<String, String> map = SearchSuggestionsFragment.this.buildAnalyticsMapWithQuery(SearchSuggestionsFragment.this.query, "click", position + 1, String.valueOf(suggestionDisplayData.getSuggestionId()), suggestionDisplayData.getQueryType(), suggestionDisplayData.getQueryId(), app.getSelectedEntity().getEntityId(), app.getSelectedEntity().getEntityType());
                            if (map != null && map.size() > 0) {
                                SearchSuggestionsFragment.this.analyticsLog.add(map);
                            }
                        }

                        // Runs even when the activity is finishing, so every tap is reported.
                        trackSuggestionSearch(suggestionDisplayData, position);
                    }

                    // Passes the chosen suggestion to the results screen together with the label
                    // as its trigger identifier.
                    private void openSearchResults(String label) {
                        Intent intent = new Intent(mActivity, SearchResultsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        Bundle bundle = new Bundle();
                        bundle.putString("type", "Search");
                        bundle.putSerializable("BUNDLE_KEY_SEARCH_SUGGESTION ", suggestionDisplayData);
                        bundle.putString("trigger_identifier", label);
                        bundle.putString("trigger_page", "search_suggestion_" + triggerIdentifier);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }

                    // A place counts as valid only with a non-blank type and name and non-null,
                    // non-zero latitude and longitude; a latitude of 0.0 fails the check.
                    private boolean hasValidCoordinates(Suggestion suggestionDisplayData) {
                        return !(StringUtils.isBlank(suggestionDisplayData.getPlaceType()) || StringUtils.isBlank(suggestionDisplayData.getPlaceName()) || suggestionDisplayData.getLatitude() == null || suggestionDisplayData.getLatitude() == 0.0d || suggestionDisplayData.getLongitude() == null || suggestionDisplayData.getLongitude() == 0.0d);
                    }
                });
            }
        };
    }

    /**
     * Reports a search screen event: with a suggestion it adds its title, type and position and
     * marks an auto-suggest search, otherwise a keyword search; ResultCount appears only once a
     * suggestions adapter exists.
     */
    private void trackSuggestionSearch(Suggestion mSuggestionDisplayData, int position) {
        Map<String, Object> params = new HashMap<>();
        params.put("UserInput", query);
        if (mSuggestionDisplayData != null) {
            params.put("Autosuggestoutput", mSuggestionDisplayData.getTitle());
            params.put("Autosuggesttypeclicked", mSuggestionDisplayData.getType());
            params.put("AutoSuggestposition", position);
            params.put("SearchType", "auto suggest ");
        } else {
            params.put("SearchType", "Keyword");
        }

        if (suggestionsAdapter != null) {
            params.put("ResultCount", suggestionsAdapter.getCount());
        }
        params.put("Location", app.getSelectedEntity().getEntityName());
        params.put("LocationType", app.getSelectedEntity().getEntityType());
        Analytics.logScreen("Searched", params);
    }

    /**
     * Builds the listener only while attached. Because onLoadStart clears analyticsLog, onPause
     * sends only the actions recorded since the most recent load began.
     */
    private void createSearchCallback() {
        if (!isAdded()) return;
        searchListener = new SuggestionsLoader.SuggestionListener() {
            @Override
            public void onLoadStart() {
                isLoading = true;
                //clear the analytics log
                SearchSuggestionsFragment.this.analyticsLog.clear();
            }

            @Override
            public void onSuggestionsLoaded(final ArrayList<Suggestion> suggestions) {
                isLoading = false;
                // Results that arrive after the fragment is detached are dropped, though isLoading
                // is still reset first.
                if (!isAdded()) {
                    return;
                }

                // An empty or missing result hides the suggestions list rather than showing an
                // empty one.
                if (suggestions == null || suggestions.isEmpty()) {
                    views.suggestionsList.setVisibility(View.GONE);
                    views.listSeparator.setVisibility(View.GONE);
                } else {

                    // A new adapter is built for each result set, using the current query and
                    // recent restaurants.
                    suggestionsAdapter = new LocationSuggestionAdapter(mActivity.getBaseContext(), itemClickListener, R.layout.home_category_list, suggestions, query,recentRestaurants);
                    views.suggestionsList.setAdapter(suggestionsAdapter);
                    views.suggestionsList.setItemsCanFocus(true);
                    views.suggestionsList.setVisibility(View.VISIBLE);
                    views.listSeparator.setVisibility(View.VISIBLE);

                    views.suggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Row taps take the same path as the adapter's own listener, with the
                            // list position as the rank.
                            itemClickListener.onLocationClick(suggestions.get(position), position);
                        }
                    });

                    views.suggestionsList.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                                // Starting a drag hides the keyboard so more suggestions fit on
                                // screen.
                                AppUtils.hideKeyboard(mActivity, rootView.findViewById(R.id.root_layout));
                            }
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                        }
                    });
                }
            }

            @Override
            public void onLoadFailed() {
                // Resetting the flag lets the next keystroke start a load directly instead of
                // going through a delayed task.
                isLoading = false;
            }
        };
    }

    /**
     * Opens the restaurant page directly, without the hide animation, passing its data inside a
     * bundle under the "Init" extra, and leaves the overlay in place.
     */
    private void openRestaurantPage(Restaurant2 RestaurantResultData2, int position) {
        Intent intent = new Intent(mActivity, RestaurantPage.class);
        Bundle bundle = new Bundle();
        bundle.putString("Source","activity");
        bundle.putInt("res_id", RestaurantResultData2.getId());
        bundle.putSerializable("Restaurant", RestaurantResultData2.toRestaurant(RestaurantResultData2));
        bundle.putString("trigger_identifier", "search_suggestion");
        intent.putExtra("Init",bundle);
        startActivity(intent);

        trackEvent("visited_restaurant_page", "recently_viewed", "");
    }

    /**
     * With a non-empty selected name, it shows that name, the down arrow and the search-all text;
     * with a null or empty name it shows the detecting-location text and hides the arrow.
     */
    private void updateLocationText() {
        String selectedLocation = app.getSelectedEntity().getEntityName();
        if (selectedLocation != null && !selectedLocation.isEmpty()) {
            views.locationText.setText(selectedLocation);
            views.downArrow.setVisibility(View.VISIBLE);
            if (mActivity != null) {
                views.allPlacesText.setText(mActivity.getString(R.string.all_places_in, app.getSelectedEntity().getEntityName()));
            }
        } else {
            if (mActivity != null) {
                views.locationText.setText(mActivity.getString(R.string.detecting_location));
            }
            views.downArrow.setVisibility(View.GONE);
        }
    }

    /**
     * The watcher shows the clear button for any non-blank text, decides which list is visible and
     * starts or delays suggestion loads.
     */
    @NonNull
    TextWatcher createTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text such as "   " counts as empty, so the clear button stays
                // hidden.
                if(!s.toString().trim().equals("")){
                    views.closeButton.setVisibility(View.VISIBLE);
                } else {
                    views.closeButton.setVisibility(View.GONE);
                }
            }

            // Length 0 shows recent searches, length 2 or more shows suggestions and loads them,
            // and a single character changes no visibility: typing "p" leaves the current list
            // shown, while "pi" starts a load.
            @Override
            public void afterTextChanged(Editable s) {
                final String str = s.toString();
                query = str;
                if (str.length() == 0){
                    views.suggestionsList.setVisibility(View.GONE);
                    views.listSeparator.setVisibility(View.GONE);
                    views.recentSearchesList.setVisibility(View.VISIBLE);
                }
                if (str.length() >= 2) {
                    views.suggestionsList.setVisibility(View.VISIBLE);
                    views.listSeparator.setVisibility(View.VISIBLE);
                    views.recentSearchesList.setVisibility(View.GONE);

                    // With no load running the query is sent at once; an executor that rejects the
                    // work leaves the keystroke without a load.
                    if (!isLoading) {
                        try {
                            new SuggestionsLoader(searchListener, mActivity, app, useCurrentLocation).startSearch(query);
                        } catch (RejectedExecutionException e) {
                        }
                    }
                    else {
                        // a request is running: debounce the new query through one of two delay slots
                        if(taskIndex < pendingTasks.size() && pendingTasks.get(taskIndex) != null){
                            // A task cancelled here never gets onPostExecute, so it cannot start a
                            // load; the new task replaces it in the same slot.
                            if(pendingTasks.get(taskIndex).getStatus() != AsyncTask.Status.FINISHED){
                                pendingTasks.get(taskIndex).cancel(true);
                            }
                            pendingTasks.remove(taskIndex);
                        } else if(taskIndex > pendingTasks.size()) {
                            taskIndex = pendingTasks.size();
                        }

                        SuggestionTask task = new SuggestionTask(str, taskIndex);
                        pendingTasks.add(taskIndex, task);
                        try {
                            // The thread pool lets both delayed checks wait in parallel rather
                            // than one after the other.
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } catch (RejectedExecutionException e) {
                        }

                        // Alternates between slots 0 and 1, so a new task replaces the one queued
                        // two delayed keystrokes earlier.
                        taskIndex = ((taskIndex + 1) % 2);
                    }
                }
            }
        };
    }

    /**
     * Sends the collected analytics log on each pause and tells the host that searching stopped.
     */
    @Override
    public void onPause() {
        super.onPause();

        //track search event
        AnalyticsTracker.trackLog("autosuggestion_log", analyticsLog, "");

        if(mHost != null) {
            mHost.onSearchStop();
        }
    }

    /**
     * Delayed check for one query: it waits in the background, then reports whether the query
     * typed since is still the same.
     */
    private class SuggestionTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Snapshot of the text when the task was created, compared later with the fragment's
         * current query.
         */
        String query;
        /**
         * The pendingTasks slot this task fills.
         */
        int index;

        /**
         * Milliseconds truncated to int; the difference taken in doInBackground wraps the same
         * way, so it stays correct across truncation.
         */
        int startTime;

        public SuggestionTask(String query, int index) {
            this.query = query;
            this.index = index;
        }

        @Override
        protected void onPreExecute() {
            AppUtils.logDebug("url", "in task: " + this.index + ", size: " + pendingTasks.size());
            // Recorded on the main thread before the background wait starts.
            startTime = (int) System.currentTimeMillis();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            // wait 500 ms, then check whether the query is still the current one
            while((int)System.currentTimeMillis() - startTime < 500) {

            }

            // If "pi" is followed by "piz" within the wait, the task for "pi" returns false and
            // loads nothing.
            return query.equals(SearchSuggestionsFragment.this.query);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onDelayedCheck(aBoolean);
        }

        /**
         * Loads only when the query did not change during the wait and has at least two
         * characters; it does not check isLoading, so it can start while another load is running.
         */
        protected void onDelayedCheck(Boolean isCurrentQuery) {
            if (isCurrentQuery && query.length() >= 2) {
                try {
                    new SuggestionsLoader(searchListener, mActivity, app, useCurrentLocation).startSearch(SearchSuggestionsFragment.this.query);
                } catch(RejectedExecutionException e) {}
            }
        }

    }
}
