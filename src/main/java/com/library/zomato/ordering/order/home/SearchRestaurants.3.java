package com.library.zomato.ordering.order.home;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.Cuisine;
import com.library.zomato.ordering.data.RestaurantSuggestionResponse;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.data.ZBanner;
import com.library.zomato.ordering.firstRunOverlay.ShowcaseView;
import com.library.zomato.ordering.firstRunOverlay.ViewTarget;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.utils.ZTracker;
import com.library.zomato.ordering.utils.ZUtil;
import com.library.zomato.ordering.views.StickyHeaderExpandableListView;
import com.library.zomato.ordering.views.StickyHeaderWrapperExpandableListAdapter;
import com.zomato.logging.CrashReporter;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Lists restaurants for online ordering. Suggestions are shown when there is no search query and
 * search results otherwise, with paging, filters, delivery or pickup mode, and pull-to-refresh.
 */
public class SearchRestaurants extends ZomatoSupportFragment implements SwipeRefreshLayout.OnRefreshListener
{

    private HashMap<String, String> filterMap;
    private HashMap<String, String> extraFilterMapParams;
    private boolean showListHeaders;
    private String appendUrlParams;
    private Bundle bundleLocation;
    View footerView;
    int searchResultCount;
    int suggestedResultCount;
    private boolean isPullToRefresh;
    ArrayList<RestaurantSuggestionResponse.RestaurantCategory> suggestedRestaurants;
    ArrayList<RestaurantSuggestionResponse.RestaurantCategory> searchedRestaurants;
    StickyHeaderExpandableListView mRestaurantList;
    RestaurantCategoryAdapter mRestaurantAdapter;
    StickyHeaderWrapperExpandableListAdapter mRestaurantWrapperAdapter;
    View searchTabLayout;

    private SharedPreferences prefs;

    RestaurantSuggestionResponse suggestedRestaurantResponse;
    RestaurantSuggestionResponse searchedRestaurantResponse;

    UserAddress mUserSelectedAddress;
    int mExcludedResId;
    int mDeliverySubzoneId;
    boolean isDelivery;
    boolean isPickup;
    int mMultipleModeAvail;//1 when more than one ordering mode is available

    String mSuggestionUrl;
    String currentUrl;
    int LOAD_MORE_TYPE_SUGGESTION;
    int LOAD_MORE_TYPE_SEARCH;

    private Activity mActivity;
    private NoContentView noContentView;
    private ShowcaseView showcaseView;

    private boolean cancelSearch;
    private String mSearchQuery;
    boolean loadingMoreRestaurants;
    private int mPreOrderEventId;
    private String mPreferredMode;
    private String mDeafultMode;
    private View mGetView;
    private OrderSDK zapp;


    public void passFilterData(HashMap<String, String> filterMap)
    {
        //only replace the filter map when one is passed
        if (filterMap != null)
        {
            this.filterMap = filterMap;
        }

        //Update the list headers flag according to filters
        setListHeaderFlag(filterMap);

        // This is not a pull-to-refresh, so the full progress container is shown.
        refreshRestaurants(false);
    }

    private void setListHeaderFlag(HashMap<String, String> filterMap)
    {
        // Headers are adjusted only when hosted by ZomatoOrderingHome. They are shown only when no
        // filter beyond the default sort is applied.
        if (mActivity != null && mActivity instanceof ZomatoOrderingHome)
        {
            //Update the list headers flag according to filters
            if (filterMap != null && (filterMap.size() > 1 || (filterMap.size() == 1 && !filterMap.get("sort").equals("popular"))))
            {
                showListHeaders = false;
            }
            else
            {
                showListHeaders = true;
            }
        }
    }

    public void appendFilterData(HashMap<String, String> filterMap)
    {
        //extra filter params, merged into the filter map on the next refresh that clears filters
        this.extraFilterMapParams = filterMap;
    }

    private void refreshRestaurants(boolean isPullToRefresh)
    {
        this.isPullToRefresh = isPullToRefresh;
        // A pull-to-refresh already shows the swipe layout's own spinner, so the full-screen
        // progress container stays hidden for it.
        if (isPullToRefresh)
        {
            searchTabLayout.findViewById(R.id.progress_container).setVisibility(View.GONE);
        }
        else
        {
            searchTabLayout.findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
        }

        // A query of one character or fewer is treated as no query, so typing a single letter
        // still shows suggestions.
        if (mSearchQuery == null || mSearchQuery.length() <= 1)
        {
            //fetch suggested only if no searchQuery exists
            refresh(null, false, mMultipleModeAvail == 1 ? false : true);
        }
        else
        {
            //call search api with existing query and filters
            cancelSearch = false;
            // This runs on the thread pool rather than AsyncTask's default serial executor, so the
            // search does not wait behind other tasks.
            new GetRestaurants().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{mSearchQuery});
        }
    }

    private void clearSearch(boolean isPullToRefresh)
    {
        if (mSuggestionUrl != null)
        {
            // Paging after the search is cleared starts again from the suggestion URL, or from an
            // empty base when none is set.
            currentUrl = mSuggestionUrl;
        }
        else
        {
            currentUrl = "";
        }

        searchedRestaurants.clear();
        addHeader();

        // With a filter applied, the cleared search is fetched again with that filter. Otherwise
        // the cached suggestions are shown without a request. With no cached suggestions, the list
        // is left as it is.
        if (filterMap != null && (filterMap.size() > 1 || (filterMap.size() == 1 && !filterMap.get("sort").equals("popular"))))
        {
            //a filter has been applied: fetch again with it.
            //otherwise just show the cached suggestedRestaurants
            refreshRestaurants(isPullToRefresh);
        }
        else if (suggestedRestaurants != null && !suggestedRestaurants.isEmpty())
        {
            cancelSearch = true;
            setAdapter(suggestedRestaurants);
            searchTabLayout.findViewById(R.id.restaurant_list_layout).setVisibility(View.VISIBLE);
            searchTabLayout.findViewById(R.id.progress_container).setVisibility(View.GONE);
            noContentView.setVisibility(View.GONE);
            searchTabLayout.findViewById(R.id.no_results_found).setVisibility(View.GONE);
            searchTabLayout.findViewById(R.id.searchProgressBar).setVisibility(View.GONE);
        }
    }

    private void loadMore()
    {
        if (!loadingMoreRestaurants)
        {
            try
            {
                if (mSearchQuery != null && mSearchQuery.trim().length() > 0)
                {
                    // The && chain binds before ||, so a visible retry footer alone is enough to
                    // send the request, even when the last response reported no more results. When
                    // the list is empty, get(0) throws, the catch below logs it, and no request
                    // goes out.
                    if ((searchedRestaurantResponse != null && searchedRestaurantResponse.hasMore()) && searchedRestaurants != null && searchedRestaurants.get(0) != null || footerView.findViewById(R.id.footer_retry_text).getVisibility() == View.VISIBLE)
                    {
                        //Ask for more only if no other pending request
                        new LoadMoreRestaurants(LOAD_MORE_TYPE_SEARCH, currentUrl + "&start=" + searchResultCount + "&count=20").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                else
                {
                    if ((suggestedRestaurantResponse != null && suggestedRestaurantResponse.hasMore()) && suggestedRestaurants != null && suggestedRestaurants.get(0) != null || footerView.findViewById(R.id.footer_retry_text).getVisibility() == View.VISIBLE)
                    {
                        //Ask for more only if no other pending request
                        new LoadMoreRestaurants(LOAD_MORE_TYPE_SUGGESTION, currentUrl + "&start=" + suggestedResultCount + "&count=20").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
            catch (Exception e)
            {
                CrashReporter.logException(e);
            }
        }
    }

    @Override
    public boolean onBackPressed()
    {
        //Hide the search playcard or the showcase view on back if either is showing
        boolean backPressUsedByFragment = false;
        // Only one overlay is hidden per back press, and the playcard is checked first. Returning
        // true tells the host the press was consumed.
        if (((ZTextView) searchTabLayout.findViewById(R.id.search_text_playcard)).getVisibility() == View.VISIBLE)
        {
            searchTabLayout.findViewById(R.id.search_text_playcard).setVisibility(View.GONE);
            backPressUsedByFragment = true;
        }
        else if (showcaseView != null && showcaseView.isShowing())
        {
            showcaseView.hide();
            backPressUsedByFragment = true;
        }
        return backPressUsedByFragment;
    }

    @Override
    public boolean onFragmentResult(Bundle bundle)
    {
        return false;
    }

    private void setSelectionModeBackground(String modePicked)
    {
        mPreferredMode = modePicked;
        // The picked mode always goes on the left button with a filled background. The other mode
        // goes on the right with an outline.
        if ("pickup".equalsIgnoreCase(modePicked))
        {
            isDelivery = true;
            isPickup = false;
            ((TextView) mGetView.findViewById(R.id.mode_left)).setText(getString(R.string.pickup));
            ((TextView) mGetView.findViewById(R.id.mode_right)).setText(getString(R.string.delivery));
            ((TextView) mGetView.findViewById(R.id.mode_left)).setTextColor(mActivity.getResources().getColor(R.color.color_white));
            ((TextView) mGetView.findViewById(R.id.mode_right)).setTextColor(mActivity.getResources().getColorStateList(R.color.z_red_feedback));
            mGetView.findViewById(R.id.mode_left).setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ordersdk_red_fill_round_cornered_left));
            mGetView.findViewById(R.id.mode_right).setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ordersdk_red_border_round_cornered_right));
        }
        else if ("delivery".equalsIgnoreCase(modePicked))
        {
            isDelivery = false;
            isPickup = true;
            ((TextView) mGetView.findViewById(R.id.mode_left)).setText(getString(R.string.delivery));
            ((TextView) mGetView.findViewById(R.id.mode_right)).setText(getString(R.string.pickup));
            ((TextView) mGetView.findViewById(R.id.mode_left)).setTextColor(mActivity.getResources().getColor(R.color.color_white));
            ((TextView) mGetView.findViewById(R.id.mode_right)).setTextColor(mActivity.getResources().getColorStateList(R.color.z_red_feedback));
            mGetView.findViewById(R.id.mode_left).setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ordersdk_red_fill_round_cornered_left));
            mGetView.findViewById(R.id.mode_right).setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ordersdk_red_border_round_cornered_right));
        }
    }

    private void sendStartTypingJumboEvent()
    {
        AnalyticsTracker.track(AnalyticsEventBuilder.create()
                .setAction("O2HomeSearchStartedTyping")
                .build());
    }

    private void sendClearSearchJumboEvent()
    {
        String searchText = "";
        if (searchTabLayout != null)
        {
            // The search text is left empty when the layout has not been created yet.
            searchText = ((EditText) searchTabLayout.findViewById(R.id.restaurant_selection_edit_text)).getText().toString();
        }
        AnalyticsTracker.track(AnalyticsEventBuilder.create()
                .setAction("O2HomeSearchCancel")
                .setSearchText(searchText)
                .build());
    }
    
    private void resetFilter()
    {
        // A filter counts as applied when the map has more than one entry, or when its single
        // entry is a sort other than "popular". The default map {sort=popular} counts as no
        // filter, and this same test is repeated in setListHeaderFlag and clearSearch.
        if (filterMap != null && (filterMap.size() > 1 || (filterMap.size() == 1 && !filterMap.get("sort").equals("popular"))))
        {
            //filter is applied
            ((IconFont) searchTabLayout.findViewById(R.id.filter_icon)).setText(mActivity.getResources().getString(R.string.ordersdk_zicon_filter_applied));
            ((IconFont) searchTabLayout.findViewById(R.id.filter_icon)).setTextColor(mActivity.getResources().getColor(R.color.color_white));
            ((TextView) searchTabLayout.findViewById(R.id.filter_text)).setTextColor(mActivity.getResources().getColor(R.color.color_white));
            searchTabLayout.findViewById(R.id.filters).setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ordersdk_green_radius4_rounded));
        }
        else
        {
            //filter is not applied
            ((IconFont) searchTabLayout.findViewById(R.id.filter_icon)).setText(mActivity.getResources().getString(R.string.ordersdk_zicon_filter));
            ((IconFont) searchTabLayout.findViewById(R.id.filter_icon)).setTextColor(mActivity.getResources().getColor(R.color.color_text_grey));
            ((TextView) searchTabLayout.findViewById(R.id.filter_text)).setTextColor(mActivity.getResources().getColor(R.color.color_text_grey));
            searchTabLayout.findViewById(R.id.filters).setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ordersdk_white_radius4_rounded_ripple));
        }
    }

    private void setAdapter(ArrayList<RestaurantSuggestionResponse.RestaurantCategory> restaurantCategories)
    {
        mRestaurantAdapter = new RestaurantCategoryAdapter(restaurantCategories, mRestaurantList);
        mRestaurantWrapperAdapter = new StickyHeaderWrapperExpandableListAdapter(mRestaurantAdapter);
        mRestaurantList.setAdapter(mRestaurantWrapperAdapter);
        // Returning true consumes group clicks, so tapping a header never collapses its group.
        mRestaurantList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l)
            {
                return true;
            }
        });

        // Groups are expanded only after the adapter is set, because expandGroup works on the
        // adapter's groups. A new adapter is built on every call, so expansion is redone each
        // time.
        for (int groupCount = 0; groupCount < mRestaurantWrapperAdapter.getGroupCount(); groupCount++)
        {
            mRestaurantList.expandGroup(groupCount);
        }

    }

    private void navigateToRestaurantMenu(int resId, int cartCount, int eventId, Bundle bundle, String contextString)
    {
        ZTracker.logGAEvent(mActivity, "O2_INTENT", "ViewMenu", "SearchPage_resid=" + resId);
        if (bundle == null)
        {
            bundle = new Bundle();
        }
        bundle.putInt("res_id", resId);

        // An address with a positive id takes precedence. The subzone id is passed only when no
        // such address exists.
        if (mUserSelectedAddress != null && mUserSelectedAddress.getId() > 0)
        {
            bundle.putSerializable("selectedAddress", mUserSelectedAddress);
        }
        else if (mDeliverySubzoneId > 0)
        {
            bundle.putSerializable("deliverySubzoneId", mDeliverySubzoneId);
        }

        // The user's picked mode is used only when several modes are available. Otherwise the
        // default mode is sent under the same "preferred_mode" key.
        if (mMultipleModeAvail == 1 && mPreferredMode != null && mPreferredMode.trim().length() > 0)
        {
            bundle.putSerializable("preferred_mode", mPreferredMode);
        }
        else if (mDeafultMode != null && mDeafultMode.trim().length() > 0)
        {
            bundle.putString("preferred_mode", mDeafultMode);
        }

        bundle.putInt("REQUEST_CODE", 1901);
        bundle.putString("Source", "fromHome");
        if (!StringUtils.isBlank(contextString))
        {
            bundle.putString(ZUtil.QUERY_PARAMS, contextString);
        }

        bundle.putString("Flow", "OrderHome");

        OrderSDK.startOnlineOrdering(resId, cartCount, mActivity, bundle);
    }

    public void refresh(Bundle bundleLocation, boolean clearFilter, boolean resetMode)
    {
        this.bundleLocation = bundleLocation;

        // Each value is overwritten only when its key is present. Values from earlier calls
        // persist when a later bundle omits them.
        if (bundleLocation != null && bundleLocation.containsKey("BUNDLE_KEY_EXCLUDED_RESID"))
        {
            mExcludedResId = bundleLocation.getInt("BUNDLE_KEY_EXCLUDED_RESID", 0);
        }
        if (bundleLocation != null && bundleLocation.containsKey("BUNDLE_KEY_LOCALITY_ID"))
        {
            mDeliverySubzoneId = bundleLocation.getInt("BUNDLE_KEY_LOCALITY_ID", 0);

        }
        if (bundleLocation != null && bundleLocation.containsKey("BUNDLE_KEY_SELECTED_ADDRESS"))
        {
            mUserSelectedAddress = (UserAddress) bundleLocation.getSerializable("BUNDLE_KEY_SELECTED_ADDRESS");
        }
        if (bundleLocation != null && bundleLocation.containsKey("BUNDLE_KEY_EVENT_ID"))
        {
            mPreOrderEventId = bundleLocation.getInt("BUNDLE_KEY_EVENT_ID");
        }

        if(zapp==null)
        {
            // The OrderSDK instance is fetched once and reused on later refreshes.
            zapp = OrderSDK.getInstance();
        }
        // A latitude and longitude of both 0 are treated as no location. Without a delivery
        // subzone as well, the list is replaced by the no-location screen and nothing is fetched.
        if (zapp.lat == 0 && zapp.lon == 0 && mDeliverySubzoneId < 1)
        {
            displayNoLocationScreen();
        }
        else
        {
            if (clearFilter)
            {
                if (filterMap != null)
                {
                    filterMap.clear();
                }
                else
                {
                    filterMap = new HashMap<String, String>();
                }

                // The default sort goes in first, so an extra parameter with the "sort" key
                // overrides it.
                filterMap.put("sort", "popular");
                if (extraFilterMapParams != null && extraFilterMapParams.size() > 0)
                {
                    //extra params for filter present. add them to filterMap
                    filterMap.putAll(extraFilterMapParams);
                    // This clears the very map handed to appendFilterData, since only its
                    // reference was kept. Extra parameters therefore apply to a single filter
                    // reset.
                    extraFilterMapParams.clear();
                }
                //Update the list headers flag according to filters
                setListHeaderFlag(filterMap);
            }

            String mode = "";
            // Resetting sends an empty mode and drops the mode header. Otherwise the mode is
            // derived from isDelivery alone, so anything that is not delivery is sent as "pickup".
            if (resetMode)
            {
                mMultipleModeAvail = 0;
                isDelivery = false;
                isPickup = false;
                removeHeader();
            }
            else
            {
                if (isDelivery)
                {
                    mode = "delivery";
                }
                else
                {
                    mode = "pickup";
                }
            }
            fetchOrderingSuggestions(mode);
        }
    }

    private void fetchOrderingSuggestions(String mode)
    {
        try
        {
            if (mUserSelectedAddress != null && mUserSelectedAddress.getId() > 0)
            {
                //Suggestions based on selected address
                new GetOrderingSuggestions(mUserSelectedAddress).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mDeliverySubzoneId > 0 ? 1 : 0, mode);
            }
            else
            {
                //Suggestions without a selected address
                new GetOrderingSuggestions().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mDeliverySubzoneId > 0 ? 1 : 0, mode);
            }
        }
        catch (RejectedExecutionException exception)
        {
            CrashReporter.logException(exception);
        }
    }

    @Override
    public void onRefresh()
    {
        //pull to refresh
        refreshRestaurants(true);
    }

    public void showFilterFirstRun()
    {
        //the filter first-run overlay is shown only once
        if (prefs.getInt("firstRunShown", 0) == 0)
        {
            HashMap firstRunTargets = new HashMap<>();
            int[] targetInfo = {R.string.filters, R.string.first_run_filter, 3};
            firstRunTargets.put(new ViewTarget(searchTabLayout.findViewById(R.id.filters)), targetInfo);
            Iterator iterator = firstRunTargets.entrySet().iterator();
            // The shown flag is committed before the overlay is built, so the overlay is never
            // offered again even if showing it fails.
            prefs.edit().putInt("firstRunShown", 1).commit();
            showcaseView = ZUtil.showFirstRun(firstRunTargets, iterator, mActivity);
        }
    }

    private boolean isNewPopup(String popupId)
    {
        //popups already shown are stored comma separated
        for (String shownPopupId : prefs.getString("popup_ids", "").split(","))
        {
            if (popupId.trim().equals(shownPopupId.trim()))
            {
                return false;
            }
        }
        return true;
    }

    private void sendToJumboForCuisineHomeItemClick(Cuisine cuisine)
    {
        AnalyticsTracker.track(AnalyticsEventBuilder.create()
                .setAction("O2_CUISINE_HOME_ITEM")
                .setSearchText("O2_CUISINE_HOME_ITEM_CLICKED")
                .setThirdValue(String.valueOf(cuisine.getId()))
                .setFourthValue(cuisine.getName())
                .build());
    }

    private void sendToJumboForBannerClick(ZBanner banner, boolean isEmealsBanner, int position)
    {
        if (isEmealsBanner)
        {
            AnalyticsTracker.track(AnalyticsEventBuilder.create()
                    .setAction("o2adclick_emeals")
                    .setSearchText(String.valueOf(banner.getBannerId()))
                    .setThirdValue(String.valueOf(banner.getResId()))
                    .setSeventhValue(String.valueOf(position))
                    .build());
        }
        else
        {
            String[] infoFromDeepLink = getInfoFromDeepLink(banner.getDeeplink());
            AnalyticsTracker.track(AnalyticsEventBuilder.create()
                    .setAction("o2adclick_home")
                    .setSearchText(String.valueOf(banner.getBannerId()))
                    .setThirdValue(infoFromDeepLink[0])
                    .setFifthValue(infoFromDeepLink[0])
                    .setSixthValue(infoFromDeepLink[1])
                    .setSeventhValue(String.valueOf(position))
                    .build());
        }
    }

    private String[] getInfoFromDeepLink(String deepLink)
    {
        //[0] holds the deep-link type, [1] the id or ids it carries
        String[] info = new String[2];
        try
        {
            try
            {
                Uri uri = Uri.parse(deepLink);
                // Host matching is exact and case-sensitive.
                if (uri.getHost() != null && uri.getHost().equals("order"))
                {
                    info[0] = "restaurant";
                    List<String> pathSegments = uri.getPathSegments();
                    if (pathSegments != null && pathSegments.size() > 0)
                    {
                        String resId = pathSegments.get(0);
                        if (resId != null && resId.trim().length() > 0)
                        {
                            try
                            {
                                info[1] = resId;
                            }
                            catch (NumberFormatException e)
                            {
                                info[1] = "";
                                return info;
                            }
                        }
                    }
                }
                else if (uri.getHost() != null && uri.getHost().equals("reslist"))
                {
                    info[0] = "reslist";
                    if (uri.getQuery() != null && uri.getQuery().trim().length() > 0)
                    {
                        if (uri.getQueryParameter("ids") != null && uri.getQueryParameter("ids").trim().length() > 0)
                        {
                            info[1] = uri.getQueryParameter("ids");
                        }
                        else
                        {
                            info[1] = "";
                        }
                    }
                    else
                    {
                        info[1] = "";
                    }
                }
                else if (uri.getHost() != null && uri.getHost().equals("refer"))
                {
                    info[0] = "refer";
                    info[1] = "";
                }
            }
            catch (Exception | Error e)
            {
                CrashReporter.logException(e);
            }
        }
        catch (Throwable ignored)
        {
            //failures while logging are ignored
        }
        return info;
    }

    private String appendDeepLink(String deepLink)
    {
        try
        {
            try
            {
                Uri uri = Uri.parse(deepLink);
                if (uri.getHost() != null && uri.getHost().equals("order"))
                {
                    // The separator depends on whether the link already carries a query. For
                    // example, an "order" link with no query and subzone 5 becomes link +
                    // "?delivery_subzone_id=5&page_source=Banner".
                    if (uri.getQuery() != null && uri.getQuery().trim().length() >= 1)
                    {
                        deepLink = deepLink + "&";
                    }
                    else
                    {
                        deepLink = deepLink + "?";
                    }
                    if (mUserSelectedAddress != null && mUserSelectedAddress.getId() > 0)
                    {
                        deepLink = getAddressIdAddedURL(deepLink, false);
                    }
                    else if (mDeliverySubzoneId > 0)
                    {
                        deepLink = deepLink + "delivery_subzone_id=" + mDeliverySubzoneId;
                    }
                    deepLink = deepLink + "&page_source=Banner";
                }
                else if (uri.getHost() != null && uri.getHost().equals("reslist"))
                {
                    if (uri.getQuery() != null && uri.getQuery().trim().length() >= 1)
                    {
                        deepLink = deepLink + "&";
                    }
                    else
                    {
                        deepLink = deepLink + "?";
                    }
                    if (mDeliverySubzoneId > 0)
                    {
                        deepLink = deepLink + "delivery_subzone_id=" + mDeliverySubzoneId;
                    }
                }
                else if (uri.getHost() != null && uri.getHost().equals("ordermenu"))
                {
                    if (uri.getQuery() != null && uri.getQuery().trim().length() >= 1)
                    {
                        deepLink = deepLink + "&";
                    }
                    else
                    {
                        deepLink = deepLink + "?";
                    }
                    deepLink = deepLink + "page_source=DeeplinkBanner";
                }
            }
            catch (Exception | Error e)
            {
                // On failure the link is returned as built up to that point, possibly with some
                // parameters already appended.
                CrashReporter.logException(e);
            }
        }
        catch (Throwable ignored)
        {
            //failures while logging are ignored
        }
        return deepLink;
    }

    public void setAdditionalUrlParams(String appendUrlParams)
    {
        this.appendUrlParams = appendUrlParams;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            if (searchTabLayout != null)
            {
                // The search playcard is hidden again every time the fragment resumes.
                searchTabLayout.findViewById(R.id.search_text_playcard).setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            CrashReporter.logException(e);
        }
    }
}
