package com.library.zomato.ordering.order.home;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.Filter;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.api.RequestWrapper;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.Restaurant;
import com.library.zomato.ordering.data.RestaurantSuggestionResponse;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.utils.ZUtil;
import com.library.zomato.ordering.views.EditTextStandardBackPress;
import com.library.zomato.ordering.views.StickyHeaderExpandableListView;
import com.library.zomato.ordering.views.StickyHeaderWrapperExpandableListAdapter;
import com.library.zomato.ordering.views.SwipeRefreshHeaderLayout;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.CollectionUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.TextViews.ZTextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class SearchRestaurants extends ZomatoSupportFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    private boolean cancelSearch;
    private boolean isPullToRefresh;
    private SwipeRefreshHeaderLayout mAllPullToRefreshLayout;
    StickyHeaderExpandableListView mRestaurantList;
    private HashMap<String, String> filterMap;
    EditTextStandardBackPress searchText;

    boolean fetchingFreshSuggestions;
    ArrayList<RestaurantSuggestionResponse.RestaurantCategory> searchedRestaurants;
    ArrayList<RestaurantSuggestionResponse.RestaurantCategory> suggestedRestaurants;
    public boolean isSearchActive;
    View footerView;
    TextWatcher restaurantSearchTextWatcher;
    int searchResultCount;
    RestaurantSuggestionResponse searchedRestaurantResponse;
    String currentUrl;
    private String resListString;
    private View mGetView;
    private Activity mActivity;
    private String cuisineIDs;
    boolean isPickup;
    boolean isDelivery;
    int mDeliverySubzoneId;
    private SharedPreferences prefs;
    private OrderSDK zapp;
    private NoContentView noContentView;
    private int searchListLastViewedPosition;
    View searchTabLayout;
    private int searchTimeGapMills;
    private String mSearchQuery; // the query used for search
    private boolean mSearchSuggestionAsyncRunning;
    int mMultipleModeAvail;
    UserAddress mUserSelectedAddress;
    private int mPreOrderEventId;

    private class GetRestaurants extends AsyncTask<String, Void, Boolean> {
        String queryString = "";
        ArrayList<RestaurantSuggestionResponse.RestaurantCategory> restaurantCategoryList;
        String emptyMessage = "";

        @Override
        protected void onPreExecute() {
            // show the search progress bar
            super.onPreExecute();
            searchTabLayout.findViewById(R.id.searchProgressBar).setVisibility(View.VISIBLE);
            isSearchActive = true;
            // Each new search starts the list position from the top.
            searchListLastViewedPosition = 0;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            mSearchSuggestionAsyncRunning = true;
            boolean success = false;
            String url = "";

            String userId = "";
            // user_id is added only for a positive stored uid.
            if (prefs.getInt("uid", 0) > 0) {
                userId = "&user_id=" + prefs.getInt("uid", 0);
            }

            String promoValue = prefs.getString("promo_param", "");

            try {
                if (!params[0].equals("")) {
                    String imageSizeInformation =
                            getImageSizeInformationStringForUrl(); // get the parameter to be
                    // included in the api call to get the image deatils as well.
                    queryString = params[0];

                    // delivery_subzone_id is sent only for a positive subzone id. Otherwise the
                    // request relies on lat/lon alone.
                    if (mDeliverySubzoneId > 0) {
                        url = ApiClient.getDeviceId() + "order/suggestions.json?delivery_subzone_id="
                                + mDeliverySubzoneId + "" + "&q=" + URLEncoder.encode(params[0], "UTF-8")
                                + "&lat=" + zapp.lat + "&lon=" + zapp.lon + "&uuid=" + prefs.getString("app_id", "")
                                + userId + imageSizeInformation;
                    } else {
                        url = ApiClient.getDeviceId() + "order/suggestions.json?q="
                                + URLEncoder.encode(params[0], "UTF-8") + "&lat=" + zapp.lat + "&lon=" + zapp.lon +
                                "&uuid=" + prefs.getString("app_id", "") + userId + imageSizeInformation;
                    }

                    // The mode is sent only when more than one mode is available, taken from the
                    // current delivery/pickup choice.
                    if (mMultipleModeAvail == 1) {
                        url += "&mode=" + (isDelivery ? "delivery" : "pickup");
                    }

                    // event_id is sent only for a positive pre-order event id.
                    if (mPreOrderEventId > 0) {
                        url += "&event_id=" + mPreOrderEventId;
                    }

                    if (filterMap != null) {
                        Iterator<Map.Entry<String, String>> iterator = filterMap.entrySet().iterator();

                        // This local shadows the field queryString. The field must keep the raw
                        // search text, because onPostExecute compares it with the current search
                        // box text. Filter entries are appended as given, in map iteration order.
                        String queryString = "";
                        while (iterator.hasNext()) {
                            Map.Entry<String, String> entry = iterator.next();
                            queryString += "&" + entry.getKey() + "=" + entry.getValue();
                        }

                        url += queryString;

                    }

                    url = getAddressIdAddedURL(url, true);

                    // The stored promo parameter is appended as a ready-made "key=value" pair.
                    if (!promoValue.equalsIgnoreCase("")) {
                        url += "&" + promoValue;
                    }

                    ZUtil.ZLog("url", url);
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            }

            if (resListString != null && resListString.trim().length() > 0) {
                url += "&res_ids=" + resListString;
            }

            // Saved before the common API parameters are appended.
            currentUrl = url;

            String cacheId = "ORDERING_SUGGESTIONS";

            url += ApiParams.getUrlParams();
            ZUtil.ZLog("url", url);
            // Every query is stored under the same cache id.
            RestaurantSuggestionResponse restaurantSuggestionResponses =
                    (RestaurantSuggestionResponse) RequestWrapper.requestHttpThenCache(url,
                                                                                       cacheId,
                                                                                       86400);

            restaurantCategoryList = null;
            if (restaurantSuggestionResponses != null) {
                searchedRestaurantResponse = restaurantSuggestionResponses;
                restaurantCategoryList = restaurantSuggestionResponses.getCategories();
                cuisineIDs = searchedRestaurantResponse.getCuisinesID();
                emptyMessage = searchedRestaurantResponse.getMessage();
            }

            // Success needs both a parsed response and a live network connection. With no network,
            // a non-null response is still handled as a failure.
            if (restaurantCategoryList != null &&
                   ApiParams.isNetworkConnected(mActivity.getApplicationContext())) {

                success = true;

                // Refilled on the background thread, and only on success. After a failure the
                // previous results stay in the list.
                searchedRestaurants.clear();
                for (int i = 0; i < restaurantCategoryList.size(); i++) {
                    searchedRestaurants.add(restaurantCategoryList.get(i));
                }
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Returns before touching any views when the search was cancelled by a suggestions
            // refresh or the fragment is detached. In that case mSearchSuggestionAsyncRunning
            // keeps its value.
            if (cancelSearch || !isAdded()) {
                return;
            }

            mSearchSuggestionAsyncRunning = false;
            searchTabLayout.findViewById(R.id.search_text_playcard).setVisibility(View.GONE);

            // The server message replaces the "no results" text whatever the outcome, including on
            // failure.
            if (!StringUtils.isBlank(emptyMessage)) {
                ZTextView noResultFoundTextView =
                        (ZTextView) searchTabLayout.findViewById(R.id.no_results_found_textview);
                noResultFoundTextView.setText(emptyMessage);
            }

            if (success && isAdded()) {

                //removing play card if present.
                searchTabLayout.findViewById(R.id.search_text_playcard).setVisibility(View.GONE);

                removeHeader();
                resetFilter();

                if (searchedRestaurants == null || searchedRestaurants.isEmpty()) {

                    searchResultCount = 0;

                    searchTabLayout.findViewById(R.id.restaurant_list_layout).setVisibility(View
                                                                                                    .GONE);
                    searchTabLayout.findViewById(R.id.no_results_found).setVisibility(View
                                                                                              .VISIBLE);
                } else {

                    // no pending search query
                    if (queryString.equalsIgnoreCase(searchText.getText().toString())) {

                        if (searchedRestaurantResponse.hasMore()) {
                            footerView.setVisibility(View.VISIBLE);
                        } else {
                            footerView.setVisibility(View.GONE);
                        }

                        if (searchedRestaurants.size() > 0 && searchedRestaurants.get(0) != null &&
                                searchedRestaurants.get(0).getRestaurants() != null) {
                            // Counts only the restaurants of the first category. When the query
                            // text has changed, the previous count is kept and reported below.
                            searchResultCount = searchedRestaurants.get(0).getRestaurants().size();
                        }

                        setAdapter(restaurantCategoryList);

                        searchTabLayout.findViewById(R.id.restaurant_list_layout).setVisibility(View
                                                                                                        .VISIBLE);
                        searchTabLayout.findViewById(R.id.no_results_found).setVisibility(View.GONE);
                        noContentView.setVisibility(View.GONE);

                        if (!CollectionUtils.isNullOrEmpty(searchedRestaurants)) {
                            sendDataToJumbo(searchedRestaurants.get(0).getRestaurants(), null, null, "serve");
                        }
                    }
                }

                // Reports the count from the last shown result set. On a failed query, -2 is
                // reported instead.
                sendToJumboHomeSearchResultsShownEvent(searchResultCount);

            } else { // query failed
                sendToJumboHomeSearchResultsShownEvent(-2);
                searchTabLayout.findViewById(R.id.no_results_found).setVisibility(View.VISIBLE);
                searchTabLayout.findViewById(R.id.restaurant_list_layout).setVisibility(View
                                                                                                .GONE);
                sendToJumboHomeSearchResultsShownEvent(-2);
            }

            if (mAllPullToRefreshLayout != null) {
                mAllPullToRefreshLayout.setRefreshing(false);
            }

            searchTabLayout.findViewById(R.id.progress_container).setVisibility(View.GONE);
            searchTabLayout.findViewById(R.id.searchProgressBar).setVisibility(View.GONE);
        }
    }

    private class GetOrderingSuggestions
            extends AsyncTask<Object, Void, ArrayList<RestaurantSuggestionResponse.RestaurantCategory>> {

        RestaurantSuggestionResponse restaurantSuggestionResponse =
                new RestaurantSuggestionResponse();
        ArrayList<RestaurantSuggestionResponse.RestaurantCategory> suggestedRestaurants;
        ArrayList<RestaurantSuggestionResponse.RestaurantCategory> finalRestaurantCategories =
                new ArrayList<RestaurantSuggestionResponse.RestaurantCategory>();

        String addressAlias = "";
        String mMode = "";

        public GetOrderingSuggestions() {
            // Replaces the selected address with a blank UserAddress, and the alias stays empty.
            mUserSelectedAddress = new UserAddress();
            addressAlias = "";
        }

        public GetOrderingSuggestions(UserAddress userAddress) {
            // userAddress must not be null, since its alias is read here.
            mUserSelectedAddress = userAddress;
            addressAlias = userAddress.getAlias();
        }

        @Override
        protected void onPreExecute() {
            if (isAdded()) {
                // A pull-to-refresh keeps the current list on screen. Only a normal load swaps in
                // the progress container.
                if (!isPullToRefresh) {
                    searchTabLayout.findViewById(R.id.reslist_layout).setVisibility(View.VISIBLE);
                    searchTabLayout.findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
                    searchTabLayout.findViewById(R.id.restaurant_list_layout).setVisibility(View.GONE);
                    // hide search and mode selection when no mode is selected
                    if (!isPickup && !isDelivery) {
                        mGetView.findViewById(R.id.search_edit_text_container).setVisibility(
                                                                                                    View.GONE);
                        mGetView.findViewById(R.id.modeSelectionLayout).setVisibility(View.GONE);
                    }
                }

                noContentView.setVisibility(View.GONE);
                searchTabLayout.findViewById(R.id.no_results_found).setVisibility(View.GONE);
                searchTabLayout.findViewById(R.id.no_location_container).setVisibility(View.GONE);
                fetchingFreshSuggestions = true;
                mSearchQuery = "";
                // Makes any GetRestaurants still in flight drop its result in onPostExecute, so
                // old search results never cover the refreshed suggestions.
                cancelSearch = true;

                // clear the search text without triggering the watcher
                searchText.removeTextChangedListener(restaurantSearchTextWatcher);
                ((EditText) searchTabLayout.findViewById(R.id.restaurant_selection_edit_text))
                        .setText("");
                // The watcher is re-attached only after the text is cleared, so clearing starts no
                // search.
                searchText.addTextChangedListener(restaurantSearchTextWatcher);
                searchTabLayout.findViewById(R.id.clear_button).setVisibility(View.GONE);
            }

            super.onPreExecute();
        }

    }

    private class RestaurantCategoryAdapter extends BaseExpandableListAdapter {
        public ArrayList<Restaurant> objects; // all restaurants to filter from
        public ArrayList<Restaurant> filtered; // filtered results
        private Filter filter;

        public RestaurantCategoryAdapter() {
            this.objects = new ArrayList<Restaurant>();
            this.filtered = new ArrayList<Restaurant>();
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return false;
        }

        public Filter getFilter() {
            if (filter == null) {
                filter = new FilterResults();
            }
            return filter;
        }

        private class FilterResults extends Filter {
            /*
             * Notify about filtered list to ui thread
             *
             * @params constraint : text
             * @params results : filtered list
             */
            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                try {
                    // With an empty constraint this becomes the same list object as objects, not a
                    // copy.
                    filtered = (ArrayList<Restaurant>) results.values;
                    if (results.count > 0) {
                        ((StickyHeaderWrapperExpandableListAdapter)mRestaurantList
                                .getExpandableListAdapter()).notifyDataSetChanged();
                    } else {
                        ((StickyHeaderWrapperExpandableListAdapter)mRestaurantList
                                .getExpandableListAdapter()).notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }

            /*
             * Filter content
             */
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                // The constraint is lowercased with the default locale, matching how the names are
                // lowercased below.
                constraint = constraint.toString().toLowerCase(Locale.getDefault());
                Filter.FilterResults results = new Filter.FilterResults();
                if (constraint != null && constraint.toString().length() > 0) {
                    ArrayList<Restaurant> filt = new ArrayList<Restaurant>();
                    ArrayList<Restaurant> lItems = new ArrayList<Restaurant>();
                    // filter only from original objects
                    synchronized (this) {
                        for (Restaurant restaurantCategory : objects) {
                            lItems.add(restaurantCategory);
                        }
                    }

                    int count = 0;

                    // query with spaces: match against the whole name
                    if (constraint.toString().contains(" ")) {
                        for (int j = 0; j < lItems.size(); j++) {
                            Restaurant restaurant = lItems.get(j);

                            if (restaurant.getName().toLowerCase(Locale.getDefault()).startsWith(
                                    (String) constraint)) {
                                filt.add(restaurant);
                            }
                        }
                    } else {
                        // single word query: match against each word of the name,
                        // names starting with it are placed first
                        for (int j = 0; j < lItems.size(); j++) {
                            Restaurant restaurant = lItems.get(j);
                            String entityName = restaurant.getName();

                            // Names are split on single spaces only. Each word is tested as a
                            // prefix of the query.
                            String[] wordArray = entityName.split(" ");

                            if (wordArray != null && wordArray.length > 0) {
                                for (int i = 0; i < wordArray.length; i++) {
                                    if (wordArray[i].toLowerCase(Locale.getDefault())
                                            .startsWith((String) constraint)) {
                                        if (i == 0) {
                                            // count holds how many names matched on their first
                                            // word. These go to the front in the order found, and
                                            // later-word matches are appended. "bur" over Big
                                            // Burger, Burger King, Burrito Bar gives Burger King,
                                            // Burrito Bar, Big Burger.
                                            filt.add(count++, restaurant);
                                        } else {
                                            filt.add(restaurant);
                                        }
                                        // Stops at the first matching word, so each restaurant is
                                        // added at most once.
                                        break;
                                    }
                                }
                            } else if (entityName.toLowerCase(Locale.getDefault())
                                    .startsWith((String) constraint)) {
                                filt.add(count++, restaurant);
                            }
                        }

                    }

                    // Results go into a fresh list, never into objects itself.
                    ArrayList<Restaurant> listItems = new ArrayList<Restaurant>();

                    for (int k = 0; k < filt.size(); k++) {
                        listItems.add(filt.get(k));
                    }

                    results.count = listItems.size();
                    results.values = listItems;
                } else {
                    synchronized (this) {
                        results.values = objects;
                        results.count = objects.size();
                    }
                }
                return results;
            }

        }
    }

    private class SearchSuggestionsTimings extends AsyncTask<Void, Void, Boolean> {
        int timeStart;
        int position;
        String query;

        public SearchSuggestionsTimings(String query, int position) {
            super();
            this.query = query;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            // The millisecond clock is truncated to int here and again in the loop. The difference
            // still comes out right through int wrap-around, as long as the gap stays below 2^31
            // ms.
            timeStart = (int) System.currentTimeMillis();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // busy-wait until the search gap has passed
            while ((int) System.currentTimeMillis() - timeStart < searchTimeGapMills) {
                continue;
            }
            return query.equals(mSearchQuery);
        }

        @Override
        protected void onPostExecute(Boolean isRecent) {

            if (isRecent) {
                // Queries shorter than two characters never start a fetch.
                if (query.length() >= 2) {
                    // Clears the flag set by GetOrderingSuggestions, so the results of this new
                    // search are shown again.
                    cancelSearch = false;
                    // Runs on the thread pool instead of the default serial executor, so it does
                    // not queue behind other AsyncTasks.
                    new GetRestaurants().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                           new String[] { query, "true" });
                }
            }
        }
    }
}
