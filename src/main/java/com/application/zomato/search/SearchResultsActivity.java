package com.application.zomato.search;

import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.application.zomato.R;
import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.app.listeners.AppLocationListener;
import com.application.zomato.model.EntityInfo;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.Suggestion;
import com.application.zomato.search2.SearchParams;
import com.application.zomato.search2.SearchResults;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.network.ApiClient;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;
import com.zomato.util.StringUtils;

import java.util.ArrayList;

/**
 * The search results screen: builds the search (a typed query, a picked suggestion, filters and
 * sort in a SearchParams, or the query of a deep link), loads its pages (search.json, from an
 * offset) and hands them to the RestaurantListFragment it hosts.
 */
public class SearchResultsActivity extends ZToolBarActivity implements RestaurantListFragment.ResultsCallbacks {

    /** What opened the current search, for the cards' tracking. */
    public static String triggerIdentifier = "";

    private static final String FRAGMENT_TAG = "RESTAURANT_LIST";
    private static final int PAGE_SIZE = 20;

    /** True while the list slides in or out. */
    public boolean animating;

    private RestaurantListFragment listFragment;
    private SearchParams searchParams;
    private String searchQuery = "";
    private Suggestion suggestion;
    private final ArrayList<Restaurant2> results = new ArrayList<>();
    private boolean noResults;
    private boolean locationRefresh;
    private boolean filterApplied;
    /** The place a search link names (DeepLinkRouter's entity_id and entity_type), searched in place of the chosen one. */
    private int linkEntityId;
    private String linkEntityType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        triggerIdentifier = extras.getString("trigger_identifier", "");
        searchQuery = extras.getString("mSearchQuery", "");
        linkEntityId = extras.getInt("entity_id");
        linkEntityType = extras.getString("entity_type");
        suggestion = (Suggestion) extras.getSerializable("BUNDLE_KEY_SEARCH_SUGGESTION ");
        searchParams = (SearchParams) extras.getSerializable("BUNDLE_KEY_FILTER_DATA");
        filterApplied = searchParams != null;
        if (searchParams == null) {
            searchParams = new SearchParams();
        }
        if (extras.containsKey("EXTRA_SEARCH_PARAMS")) {
            String query = extras.getString("EXTRA_SEARCH_PARAMS");
            searchParams.parseQuery(query, null);
            // the parts parseQuery does not take (a link's keyword, sort, order, ...): q is the
            // search query, the others go on as custom params
            String taken = searchParams.buildQueryString(ZomatoApp.getInstance()) + "&";
            Uri link = Uri.parse("?" + query);
            for (String key : link.getQueryParameterNames()) {
                if (key.equals("q")) {
                    searchQuery = link.getQueryParameter(key);
                } else if (!taken.contains("&" + key + "=")) {
                    searchParams.putCustomParam(key, Uri.encode(link.getQueryParameter(key)));
                }
            }
            filterApplied = true;
        }
        String title = extras.getString("search_title");
        if (StringUtils.isBlank(title)) {
            title = !StringUtils.isBlank(searchQuery) ? searchQuery
                    : suggestion != null ? suggestion.getName() : getString(R.string.search_header);
        }
        setUpActionBar(title);

        listFragment = (RestaurantListFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (listFragment == null) {
            listFragment = new RestaurantListFragment();
            listFragment.setArguments(extras);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.search_results_list_container, listFragment, FRAGMENT_TAG).commit();
        } else {
            // a list restored with the screen (rotation) attached in super.onCreate, before the search above was read
            onAttached();
        }
        listFragment.setViewMode("list");
    }

    // ------------------------------------------------------------ loading

    @Override
    public void onAttached() {
        if (listFragment == null) {
            return;
        }
        ZomatoApp app = ZomatoApp.getInstance();
        listFragment.setCityId(app.cityId);
        listFragment.setCityName(app.getCityName(app.cityId));
        listFragment.setFilterQuery(searchParams.buildQueryString(app));
    }

    /** Loads the search again from its first page. */
    @Override
    public void onReload() {
        listFragment.showLoader();
        new PageTask(0, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Loads the page of results after the given number of results. */
    public void loadPage(int offset, SearchResultsRenderer renderer) {
        renderer.clear();
        new PageTask(offset, renderer).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onHeaderClicked(String headerUrl) {
        if (!StringUtils.isBlank(headerUrl)) {
            com.zomato.resources.utils.DeviceUtils.openLink(this, headerUrl);
        }
    }

    private String buildUrl(int offset) {
        ZomatoApp app = ZomatoApp.getInstance();
        StringBuilder url = new StringBuilder(ApiClient.getBaseUrl()).append("search.json?");
        EntityInfo entity = app.getSelectedEntity();
        if (!StringUtils.isBlank(linkEntityType)) {
            url.append("entity_id=").append(linkEntityId).append("&entity_type=").append(linkEntityType).append('&');
        } else if (entity != null) {
            url.append("entity_id=").append(entity.getEntityId()).append("&entity_type=").append(entity.getEntityType()).append('&');
        }
        url.append("city_id=").append(app.cityId).append("&start=").append(offset).append("&count=").append(PAGE_SIZE);
        String query = searchQuery;
        if (suggestion != null) {
            query = suggestion.getName();
            if (!StringUtils.isBlank(suggestion.getQueryType()) && !StringUtils.isBlank(suggestion.getQueryId())) {
                url.append('&').append(suggestion.getQueryType()).append('=').append(Uri.encode(suggestion.getQueryId()));
            }
        }
        if (!StringUtils.isBlank(query)) {
            url.append("&q=").append(Uri.encode(query));
        }
        url.append(searchParams.buildQueryString(app));
        url.append("&lat=").append(app.latitude).append("&lon=").append(app.longitude);
        return url.append(ApiParams.getCommonParams()).toString();
    }

    /** One page of results, shown by the fragment (the first page) or by the renderer (later pages). */
    private class PageTask extends AsyncTask<Void, Void, SearchResults> {

        private final int offset;
        private final SearchResultsRenderer renderer;

        PageTask(int offset, SearchResultsRenderer renderer) {
            this.offset = offset;
            this.renderer = renderer;
        }

        @Override
        protected SearchResults doInBackground(Void... voids) {
            return (SearchResults) RequestCache.fetchFromNetwork(buildUrl(offset), "QueryArrayList", 0);
        }

        @Override
        protected void onPostExecute(SearchResults page) {
            if (isFinishing() || listFragment == null) {
                return;
            }
            if (page == null) {
                if (renderer != null) {
                    renderer.render(null, null, null, null, 0, null, null, null, null, null, null, null, null, null);
                } else {
                    listFragment.showEmptyState(false, null);
                }
                return;
            }
            ArrayList<Restaurant2> restaurants = page.getRestaurantItems();
            if (renderer == null) {
                results.clear();
                results.addAll(restaurants);
                listFragment.showSearchResults(results, page.getMobileAds().getServedAds(), page.getCcpImage(),
                        page.getSearchId(), page.getMobileAds(), page.getResultsFound(), page.getSpotlightAds(),
                        page.getAdMobs(), page.getCcpDeeplink(), page.getTitle(), page.getVisualGroups(),
                        page.getMagicCellData(), page.getHeroPagesData(), false);
            } else {
                // the fragment holds the results list itself: the next page starts after it
                results.addAll(restaurants);
                renderer.render(restaurants, page.getMobileAds(), page.getCcpImage(), page.getSearchId(),
                        page.getResultsFound(), page.getInterstitialObject(), page.getSpotlightAds(), page.getAdMobs(),
                        page.getCcpDeeplink(), page.getTitle(), page.getVisualGroups(), page.getMagicCellData(),
                        page.getHeroPagesData(), page.getSearchId());
            }
        }
    }

    // ------------------------------------------------------------ what the list and cards ask

    public ArrayList<Restaurant2> getResults() {
        return results;
    }

    public boolean hasFilterData() {
        return filterApplied;
    }

    public FilterData getFilterData() {
        return new FilterData();
    }

    public void setNoResults(boolean noResults) {
        this.noResults = noResults;
    }

    /** Asks for the search again once the device's position is known. */
    public void setLocationRefresh(boolean locationRefresh) {
        this.locationRefresh = locationRefresh;
        if (locationRefresh) {
            ZomatoApp.getInstance().locationListener.addListener(positionListener);
            ZomatoApp.getInstance().locationListener.userRequested = true;
            ZomatoApp.getInstance().startLocationCheck(this);
        }
    }

    /** The location permission that the check asked for (request code 3): once granted, the check starts again. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3 && locationRefresh && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ZomatoApp.getInstance().startLocationCheck(this);
        }
    }

    /** The "turn on location" prompt that the check opened (request code 1): location turned on there, the check starts again. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && locationRefresh) {
            ZomatoApp.getInstance().startLocationCheck(this);
        }
    }

    @Override
    protected void onDestroy() {
        ZomatoApp.getInstance().locationListener.removeListener(positionListener);
        super.onDestroy();
    }

    /** The position found for a location refresh: the search loads again with it. */
    private final AppLocationListener positionListener = new AppLocationListener() {
        public void onLocationReceived(Location location) {
            if (locationRefresh && !isFinishing()) {
                locationRefresh = false;
                onReload();
            }
        }
        public void onLocationAvailable() {
        }
        public void onLocationNotFound() {
        }
        public void onLocationDisabled() {
        }
        public void onLocationRequestFailed() {
        }
        public void onLocationServiceError() {
        }
    };

    /** This screen has no map behind the list: the list stays the screen's content. */
    public void hideListContainer() {
    }

    public void showMapFragment() {
    }

    /** An opening time picked for the search: the table finder's time in hours and minutes. */
    public void onOpenAtTimeSet(int hour, int minute) {
        searchParams.putCustomParam("open_at", String.format(java.util.Locale.US, "%02d:%02d", hour, minute));
        filterApplied = true;
        onReload();
    }

    /** What the current search filters by, as the result cards ask. */
    public class FilterData {

        /** The search is around a chosen place (not only the city). */
        public boolean isLocationSet() {
            EntityInfo entity = ZomatoApp.getInstance().getSelectedEntity();
            return entity != null && !"city".equals(entity.getEntityType());
        }

        public boolean isMapSearch() {
            return false;
        }

        public boolean isFilterApplied() {
            return filterApplied;
        }

        /** No filter differs from an unfiltered search. */
        public boolean isDefaultFilter() {
            return !searchParams.hasAnyFilter() && searchParams.getRatingSort() == 0 && searchParams.getCostSort() == 0
                    && !searchParams.isDistanceSort() && searchParams.getCustomParams().isEmpty();
        }
    }
}
