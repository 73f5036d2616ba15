package com.library.zomato.ordering.order.home;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RelativeLayout;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.RestaurantSuggestionResponse;
import com.library.zomato.ordering.data.ZBanner;
import com.library.zomato.ordering.data.ZPopup;
import com.library.zomato.ordering.order.RestaurantListActivity;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.utils.OrderEmptyStateDrawables;
import com.library.zomato.ordering.utils.ZUtil;
import com.library.zomato.ordering.views.SwipeRefreshHeaderLayout;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.core.listeners.RefreshClickListener;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.images.ImageLoader;
import java.util.ArrayList;

/**
 * Fragment that lists suggested restaurants for the selected order mode and reloads them on
 * pull-to-refresh.
 */
public class SearchRestaurants extends ZomatoSupportFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set on teardown so late task results are dropped.
     */
    private boolean destroyed;
    View footerView;
    boolean isDelivery;
    boolean isPickup;
    private boolean isPullToRefresh;
    private Activity mActivity;
    private SwipeRefreshHeaderLayout mAllPullToRefreshLayout;
    private View mGetView;
    private NoContentView noContentView;
    private SharedPreferences prefs;
    View searchTabLayout;
    /**
     * Sent as the count of the home-loaded event; -1 and -2 stand for the offline and empty states
     * instead.
     */
    int suggestedResultCount;
    int mDeliverySubzoneId;
    String mDeliverySubzoneName;
    int mMultipleModeAvail;
    boolean fetchingFreshSuggestions;
    private String mDeafultMode;
    private String restaurantsHeaderText;
    private String resListString;
    private boolean isSearchBarHidden;
    private boolean isHomeViewed;
    private ZBanner mSeeAllDealsInfo;

    /**
     * Loads restaurant suggestions off the main thread and applies them in onPostExecute, which
     * also decides between the list and the empty-state view.
     */
    private class GetOrderingSuggestions extends
            AsyncTask<Object, Void, ArrayList<RestaurantSuggestionResponse.RestaurantCategory>> {

        RestaurantSuggestionResponse restaurantSuggestionResponse = new RestaurantSuggestionResponse();
        String addressAlias = "";
        String mMode = "";

        @Override
        protected void onPostExecute(ArrayList<RestaurantSuggestionResponse.RestaurantCategory> result) {

            // A task can finish after the fragment is detached or torn down; both checks stop it
            // from touching views that no longer belong to a live screen.
            if (!isAdded()) return;
            if (destroyed) return;
            // With neither delivery nor pickup selected this is "", so a task started with mode ""
            // is still accepted while no mode is chosen.
            String presentMode = isDelivery ? "delivery" : (isPickup ? "pickup" : "");
            ZUtil.ZLog("mode", " mMode" + mMode + " presentMode " + presentMode);
            // Results for a mode other than the one currently selected are ignored
            if (mMode.equals(presentMode)) {

                // These resets run only for a matching mode, so the spinner and progress stay up
                // for the request that serves the current mode.
                isPullToRefresh = false;
                if (mAllPullToRefreshLayout != null) {
                    mAllPullToRefreshLayout.setRefreshing(false);
                }
                fetchingFreshSuggestions = false;
                searchTabLayout.findViewById(R.id.progress_container).setVisibility(View.GONE);

                if (restaurantSuggestionResponse != null) {
                    if (prefs == null) {
                        prefs = mActivity
                                .getSharedPreferences("application_settings", 0);
                    }

                    if (restaurantSuggestionResponse.hasMore()) {
                        footerView.setVisibility(View.VISIBLE);
                    } else {
                        footerView.setVisibility(View.GONE);
                    }

                    // A positive subzone id marks a resolved locality. Only ZomatoOrderingHome and
                    // RestaurantListActivity hosts get it pushed to them; with any other host the
                    // stored subzone id and name keep their old values.
                    if (restaurantSuggestionResponse.getGeo().getDeliverySubzoneId() > 0) {
                        if (mActivity != null && mActivity instanceof ZomatoOrderingHome) {
                            ((ZomatoOrderingHome) mActivity).showLocality();
                            mDeliverySubzoneId = restaurantSuggestionResponse.getGeo().getDeliverySubzoneId();
                            mDeliverySubzoneName = restaurantSuggestionResponse.getGeo().getDeliverySubzoneName();
                            ((ZomatoOrderingHome) mActivity).displayLocalityFromResponse(
                                    mDeliverySubzoneName, restaurantSuggestionResponse.getGeo().getCityName(),
                                    mDeliverySubzoneId, addressAlias, restaurantSuggestionResponse.getGeo().getCityId());
                        } else if (mActivity != null && mActivity instanceof RestaurantListActivity) {
                            ((RestaurantListActivity) mActivity).showLocality();
                            mDeliverySubzoneId = restaurantSuggestionResponse.getGeo().getDeliverySubzoneId();
                            mDeliverySubzoneName = restaurantSuggestionResponse.getGeo().getDeliverySubzoneName();
                            ((RestaurantListActivity) mActivity).displayLocalityFromResponse(
                                    mDeliverySubzoneName, restaurantSuggestionResponse.getGeo().getCityName(),
                                    mDeliverySubzoneId, addressAlias, restaurantSuggestionResponse.getGeo().getCityId());
                        }
                        // The deals title is set only for a positive count, and the subtitle only
                        // for a non-blank subzone name; otherwise the earlier values remain.
                        if (restaurantSuggestionResponse.getTotalSaltResCount() > 0) {
                            mSeeAllDealsInfo.setTitle(ResourceUtils
                                    .getString(R.string.view_all_deals,
                                            restaurantSuggestionResponse.getTotalSaltResCount()));
                            if (!StringUtils.isBlank(mDeliverySubzoneName)) {
                                mSeeAllDealsInfo.setSubTitle(ResourceUtils
                                        .getString(R.string.in_dsz, mDeliverySubzoneName));
                            }
                        }
                    }
                    // The mode selector appears only when the flag equals 1. The server default
                    // mode is applied only while the user has picked neither delivery nor pickup,
                    // so an explicit choice is never overwritten.
                    resetFilter();
                    mMultipleModeAvail = restaurantSuggestionResponse.isMultipleModeAvailable();
                    mDeafultMode = restaurantSuggestionResponse.getDefaultMode();
                    if (restaurantSuggestionResponse.isMultipleModeAvailable() == 1) {
                        mGetView.findViewById(R.id.modeSelectionLayout).setVisibility(View.VISIBLE);
                        if (!isDelivery && !isPickup) {
                            setSelectionModeBackground(mDeafultMode);
                        }
                    }
                }

                // A null or empty result switches to the empty state: search bar, mode selector
                // and list are hidden before one of the branches below fills in the no-content
                // view.
                if (result == null || result.isEmpty()) {
                    footerView.setVisibility(View.GONE);
                    RelativeLayout editLayout = (RelativeLayout) searchTabLayout
                            .findViewById(R.id.search_edit_text_container);
                    searchTabLayout.findViewById(R.id.search_edit_text_container)
                            .setVisibility(View.GONE);
                    searchTabLayout.findViewById(R.id.modeSelectionLayout).setVisibility(View.GONE);
                    searchTabLayout.findViewById(R.id.restaurant_list_layout).setVisibility(View.GONE);
                    noContentView.setVisibility(View.VISIBLE);
                    noContentView.reset();
                    String messageReturned = "";
                    // Offline gives loaded-event count -1 and view type 0, with a retry action
                    // instead of a message.
                    if (!ApiParams.isNetworkConnected(mActivity.getApplicationContext())) {
                        sendToJumboHomePageLoadedEvent(-1, "");
                        editLayout.setVisibility(View.GONE);
                        noContentView.setNoContentViewType(0);
                        noContentView.setOnRefreshClickListener(new RefreshClickListener() {
                            @Override
                            public void onClick(@Nullable View v) {
                                retry();
                            }
                        });
                    } else {
                        // A known geo with subzone id 0 means the location has no subzone, so the
                        // user is offered another location instead of a search.
                        if (restaurantSuggestionResponse != null && restaurantSuggestionResponse.getGeo() != null
                                && restaurantSuggestionResponse.getGeo().getDeliverySubzoneId() == 0) {
                            noContentView.setVisibility(View.VISIBLE);
                            editLayout.setVisibility(View.GONE);

                            noContentView.setButton(ResourceUtils.getString(
                                    R.string.select_another_location), ResourceUtils.getColor(R.color
                                    .color_green), new RefreshClickListener() {
                                @Override
                                public void onClick(@Nullable View v) {
                                    if (mActivity != null && mActivity instanceof ZomatoOrderingHome) {
                                        ((ZomatoOrderingHome) mActivity).startLocationSelectionFragment
                                                ("O2SelectAnotherLocation",
                                                "OrderSelectAnotherLocation");
                                    } else if (mActivity != null && mActivity instanceof RestaurantListActivity) {
                                        ((RestaurantListActivity) mActivity).startLocationSelectionFragment("OrderSelectAnotherLocation");
                                    }

                                }
                            });

                            // Decoding the empty-state image can run out of memory; the icon font
                            // is the lighter fallback. Connectivity is checked again here because
                            // it can change after the outer check.
                            try {
                                if (!ApiParams.isNetworkConnected(mActivity.getApplicationContext())) {
                                    noContentView.setNoContentViewType(0);
                                } else {
                                    noContentView.setDefaultContentType();
                                }
                                noContentView.setImageDrawable(
                                        OrderEmptyStateDrawables.NOT_HERE_YET);
                            } catch (OutOfMemoryError e) {
                                CrashReporter.logException(e);
                                noContentView.setIconFont(
                                        ResourceUtils.getString(R.string.zicon_no_results));
                            }
                            // A non-blank server message replaces the default empty-state text;
                            // whitespace-only messages are ignored.
                            if (restaurantSuggestionResponse != null && restaurantSuggestionResponse.getMessage() != null &&
                                    restaurantSuggestionResponse.getMessage().trim().length() > 0) {
                                messageReturned = restaurantSuggestionResponse.getMessage();
                                noContentView.setMessage(messageReturned);
                            }
                        } else {
                            if (editLayout != null) {
                                editLayout.setVisibility(View.VISIBLE);
                            }
                            // With a non-blank server message, or a positive subzone id, the
                            // search bar and mode selector are shown again so the user can still
                            // search. Otherwise only the generic no-results text appears.
                            noContentView.setNoContentViewType(2);
                            noContentView
                                    .setIconFont(ResourceUtils.getString(R.string.zicon_no_results));
                            if (restaurantSuggestionResponse != null && restaurantSuggestionResponse.getMessage() != null &&
                                    restaurantSuggestionResponse.getMessage().trim().length() > 0) {
                                searchTabLayout.findViewById(R.id.search_edit_text_container)
                                        .setVisibility(View.VISIBLE);
                                if (restaurantSuggestionResponse.isMultipleModeAvailable() == 1)
                                    mGetView.findViewById(R.id.modeSelectionLayout)
                                            .setVisibility(View.VISIBLE);
                                messageReturned = restaurantSuggestionResponse.getMessage();
                                noContentView
                                        .setMessage(messageReturned);
                            } else if (restaurantSuggestionResponse != null && restaurantSuggestionResponse.getGeo().getDeliverySubzoneId() > 0) {
                                searchTabLayout.findViewById(R.id.search_edit_text_container)
                                        .setVisibility(View.VISIBLE);
                                if (restaurantSuggestionResponse.isMultipleModeAvailable() == 1)
                                    mGetView.findViewById(R.id.modeSelectionLayout)
                                            .setVisibility(View.VISIBLE);
                                noContentView.setMessage(
                                        mActivity.getResources().getString(R.string.no_results));
                            } else {
                                noContentView.setMessage(
                                        mActivity.getResources().getString(R.string.no_results));
                            }
                        }
                        // Count -2 marks an empty but online result; the message is "" when the
                        // server sent none.
                        sendToJumboHomePageLoadedEvent(-2, messageReturned);
                    }
                } else {
                    // The home-viewed event fires at most once per fragment instance, and only
                    // under ZomatoOrderingHome.
                    if (!isHomeViewed && mActivity != null &&
                            mActivity instanceof ZomatoOrderingHome) {
                        // clever-tap: home:viewed event
                        logCleverTapO2HomeViewedEvent();
                        isHomeViewed = true;
                    }
                    sendToJumboHomePageLoadedEvent
                            (suggestedResultCount, "");

                    if (restaurantSuggestionResponse != null && restaurantSuggestionResponse.getCategories() != null) {
                        // Only the restaurants of the first category are reported, so this relies
                        // on categories holding at least one entry whenever the list is non-null.
                        sendDataToJumbo(null, restaurantSuggestionResponse.getCategories().get(0).getRestaurants(), null, "serve");
                    }

                    setAdapter(result);
                    searchTabLayout.findViewById(R.id.search_edit_text_container).setVisibility(View.VISIBLE);
                    searchTabLayout.findViewById(R.id.restaurant_list_layout).setVisibility(View.VISIBLE);
                    noContentView.setVisibility(View.GONE);

                    // A popup is shown only for an id isNewPopup accepts. With an image URL it
                    // waits for the image: a failed or cancelled load shows nothing, and errors
                    // from displayPopup there are logged, not thrown.
                    if (restaurantSuggestionResponse.getPopup() != null) {
                        final ZPopup popup = restaurantSuggestionResponse.getPopup();
                        if (popup != null && isNewPopup(popup.getId())) {
                            if (!StringUtils.isBlank(popup.getImgUrl())) {
                                ImageLoader.loadImage(popup.getImgUrl(), new ImageLoader.ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(View view, FailReason failReason) {

                                    }

                                    @Override
                                    public void onLoadingComplete(View view, Bitmap bitmap) {
                                        try {
                                            displayPopup(popup, bitmap);
                                        } catch (Exception e) {
                                            CrashReporter.logException(e);
                                        }
                                    }

                                    @Override
                                    public void onLoadingCancelled(View view) {

                                    }
                                });
                            } else {
                                displayPopup(popup, null);
                            }
                        }
                    }
                    searchTabLayout.findViewById(R.id.search_text_playcard).setVisibility(View.GONE);
                }
            }

            // This block runs even for a result from another mode, so header and search-bar state
            // always follow the latest finished task.
            if (resListString != null && resListString.trim().length() > 0
                    && searchTabLayout != null) {
                searchTabLayout.findViewById(R.id.search_edit_text_container).setVisibility(View.GONE);
            }
            // The old header is removed first so that addHeader never stacks a second one.
            removeHeader();
            if (restaurantSuggestionResponse.getShouldShowBanners()) {
                restaurantsHeaderText = restaurantSuggestionResponse.getRestaurantsHeaderText();
                addHeader();
            } else {
                // Clearing the text keeps a stale header title from reappearing on a later
                // addHeader.
                restaurantsHeaderText = "";
            }
            // Applied last so a hidden search bar overrides every earlier branch that made it
            // visible.
            if (isSearchBarHidden) {
                searchTabLayout.findViewById(R.id.search_edit_text_container).setVisibility(View.GONE);
            }
        }

    }
}
