/*
 * Shows a restaurant list for the current location and ordering mode, and narrows it by typed
 * search or by filters. GetOrderingSuggestions loads the default list along with its banners,
 * cuisines and header texts. GetRestaurants runs a typed search, and SearchSuggestionsTimings
 * delays new searches while one is already running. LoadMoreRestaurants appends further pages when
 * the list is scrolled to its end. These tasks share fragment fields: currentUrl is the base URL
 * for paging, mSearchQuery and cancelSearch decide whether search or suggestion results are shown,
 * and filterMap is added to every request URL. RestaurantCategoryAdapter draws the rows, and
 * addHeader builds the list header from the last suggestions response.
 */
package com.library.zomato.ordering.order.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.api.RequestWrapper;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.Cuisine;
import com.library.zomato.ordering.data.JSONObject;
import com.library.zomato.ordering.data.Restaurant;
import com.library.zomato.ordering.data.RestaurantSuggestionResponse;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.data.ZBanner;
import com.library.zomato.ordering.data.ZFeatureInfo;
import com.library.zomato.ordering.data.ZInstruction;
import com.library.zomato.ordering.data.ZOffer;
import com.library.zomato.ordering.data.ZPopup;
import com.library.zomato.ordering.firstRunOverlay.ShowcaseView;
import com.library.zomato.ordering.firstRunOverlay.ViewTarget;
import com.library.zomato.ordering.order.RestaurantListActivity;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.utils.OrderEmptyStateDrawables;
import com.library.zomato.ordering.utils.ZTracker;
import com.library.zomato.ordering.utils.ZUtil;
import com.library.zomato.ordering.views.EditTextStandardBackPress;
import com.library.zomato.ordering.views.StickyHeaderExpandableListView;
import com.library.zomato.ordering.views.StickyHeaderWrapperExpandableListAdapter;
import com.library.zomato.ordering.views.SwipeRefreshHeaderLayout;
import com.library.zomato.ordering.views.ZSeeAllDealsView;
import com.library.zomato.ordering.views.ZTreatsPlanView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.zomato.bridge.BridgeMessage;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.ui.android.CustomViews.ZRatingView;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.ImageViews.ZImageView;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.Analytics;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.util.UiUtils;
import com.zomato.util.CollectionUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;

/**
 * Implements OnRefreshListener so that a pull on the layout wired in fixSizes calls onRefresh.
 * onRefresh reloads while keeping the current list on screen instead of showing the full progress
 * view.
 */
public class SearchRestaurants extends ZomatoSupportFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String PRESENTLAT = "presentlat";
    private static final String PRESENTLON = "presentlon" ;
    public static final int MIN_WIDTH = 120;

    public static final String PAGE_SOURCE = "page_source";

    private static final String LAT = "lat";
    private static final String LON = "lon" ;
    private static final String REQUIRED_HEIGHT = "required_height";
    private static final String REQUIRED_WIDTH = "required_width";
    private static final String EXCLUDED_RES_ID = "excluded_res_id";

    private static final String REQUIRED_HEIGHT_BANNER = "required_height_banner";
    private static final String REQUIRED_WIDTH_BANNER = "required_width_banner";


    /**
     * Read from the app_id preference in onActivityCreated. The request URLs read that preference
     * again themselves when they are built.
     */
    String APPLICATION_ID;
    /**
     * Sent as excluded_res_id on every suggestions request. It comes from the
     * BUNDLE_KEY_EXCLUDED_RESID key of the fragment arguments or of a refresh bundle, and stays 0
     * otherwise.
     */
    int mExcludedResId = 0;
    /**
     * Delivery subzone used in requests; a value below 1 means none. When it is below 1 and lat
     * and lon are both zero, refresh and retry show the no-location screen. A suggestions response
     * with a positive subzone overwrites it.
     */
    int mDeliverySubzoneId = 0;
    String mDeliverySubzoneName = "";
    int mMultipleModeAvail = 0;//1 when more than one ordering mode is available

    /**
     * True from the start of a suggestions request until its results for the selected mode are
     * shown.
     */
    boolean fetchingFreshSuggestions = false;

    /**
     * At most one of these is true once a mode is picked. Both false means no mode is chosen yet,
     * which hides the search bar and the mode tabs during the next suggestions load.
     */
    boolean isPickup, isDelivery;

    /**
     * Categories of the last successful typed search. GetRestaurants clears and refills it in the
     * background, and clearSearch empties it when the query is cleared.
     */
    ArrayList<RestaurantSuggestionResponse.RestaurantCategory> searchedRestaurants = new ArrayList<>();
    /*
     * Variables for saving and restoring search restaurants
     */
    ArrayList<RestaurantSuggestionResponse.RestaurantCategory> suggestedRestaurants = new ArrayList<>();

    /**
     * Holds every page of suggestions loaded so far. Each fresh suggestions response replaces it
     * and each LoadMoreRestaurants page extends it. Its hasMore result decides whether loadMore
     * asks for another page.
     */
    RestaurantSuggestionResponse suggestedRestaurantResponse = new RestaurantSuggestionResponse();
    RestaurantSuggestionResponse searchedRestaurantResponse = new RestaurantSuggestionResponse();
    /**
     * Number of restaurants loaded so far in the first category of the suggestions or of the
     * search. It is the start offset of the next page, so 20 loaded rows mean the next request
     * asks for start=20.
     */
    int suggestedResultCount, searchResultCount;

    /**
     * Stops page loads from overlapping. It is set in LoadMoreRestaurants.onPreExecute and cleared
     * in its onPostExecute, and both loadMore and the scroll listener check it.
     */
    boolean loadingMoreRestaurants = false;
    /**
     * Base URL for paging: the last suggestions or search URL, without the common params, start or
     * count. An empty value stops the scroll listener from loading more.
     */
    String currentUrl = "";
    /**
     * The last suggestions URL. clearSearch copies it back into currentUrl, so paging continues
     * the suggestion list after a search is cleared.
     */
    String mSuggestionUrl = "";

    /**
     * Passed to LoadMoreRestaurants to say whether a fetched page extends the suggestions or the
     * search results.
     */
    int LOAD_MORE_TYPE_SUGGESTION = 1;
    int LOAD_MORE_TYPE_SEARCH = 2;

    private SwipeRefreshHeaderLayout mAllPullToRefreshLayout;

    int mLastFirstVisibleItem;
    int mImageSize;
    private Activity mActivity;
    private Fragment mFragment;
    private View mGetView;
    private LayoutInflater inflater;

    private OrderSDK zapp;

    private NoContentView noContentView;
    private View autoDetectLocationButton;
    private View manuallySelectLocationButton;

    /**
     * setAdapter rebuilds these for every new list. The list holds the wrapper adapter, and
     * notifyDataSetChanged is called on the wrapper.
     */
    RestaurantCategoryAdapter mRestaurantAdapter;
    StickyHeaderExpandableListView mRestaurantList;
    StickyHeaderWrapperExpandableListAdapter mRestaurantWrapperAdapter;

    private BannersRecyclerViewAdapter infoBannersRecyclerViewAdapter;
    private BannersRecyclerViewAdapter recommendationsRecyclerViewAdapter;
    private DealsBannersRecyclerViewAdapter dealsRecyclerViewAdapter;

    /**
     * Restaurants of the first suggestion category, keyed by id. It is refilled on each fresh
     * suggestions load and handed to appendResponse when a later suggestion page is merged.
     */
    ConcurrentHashMap<Integer, Restaurant> mSuggestedRestaurantsHashMap = new ConcurrentHashMap<Integer, Restaurant>();
    /*
     * My views and Variables
     */
    View footerView;
    /**
     * When true, a GetRestaurants that finishes leaves the list alone. It is set when the query is
     * emptied or a suggestions load starts, and cleared just before any new search is started.
     */
    private boolean cancelSearch = false;
    private String mSearchQuery = ""; // the query used for search
    private String mPreferredMode = "";
    private String mDeafultMode = "";
    /**
     * Slot in searchTasks for the next delayed search; it alternates between 0 and 1.
     */
    private int mSearchTaskCount = 0;
    /**
     * Milliseconds that SearchSuggestionsTimings waits before checking whether its query is still
     * the latest one.
     */
    private int searchTimeGapMills = 50;
    /**
     * True while a GetRestaurants is running. During that time new keystrokes take the delayed
     * SearchSuggestionsTimings path instead of starting a search at once.
     */
    private boolean mSearchSuggestionAsyncRunning = false;
    private final int SEARCH_TASKS_MAXIMUM_CAPACITY = 2;

    private int width;
    private int height;

    /**
     * Delayed searches, one per slot index. A new keystroke cancels the task in its slot and puts
     * a new one there.
     */
    private ArrayList<SearchSuggestionsTimings> searchTasks = new ArrayList<>();

    /**
     * Tab selection flags. A click on the tab that is already selected does nothing.
     */
    private boolean isLeftTabSelected = true;
    public boolean isSearchActive;
    /**
     * Zero-saturation colour filter, set in onActivityCreated. It greys out the images of
     * restaurants that are not delivering now.
     */
    ColorMatrixColorFilter mGreyscaleFilter;
    private int onscroll = -1;
    private ArrayList<ZBanner> mTopInfoBanners = new ArrayList<>();
    private ArrayList<ZBanner> mDealsBanners = new ArrayList<>();
    private ArrayList<ZBanner> mRecommendedBanners = new ArrayList<>();
    private ArrayList<Cuisine> mDeliveryCuisinesFilters = new ArrayList<>();
    private String topBannersHeaderText = "";
    private String dealsBannersHeaderText = "";
    private String recommendationsBannersHeaderText = "";
    private String restaurantsHeaderText = "";

    private Bundle bundleLocation;
    private SharedPreferences prefs;
    /**
     * Filter and sort params added to every request as &key=value. The default content is
     * sort=popular. Any extra key, or any other sort, counts as an applied filter: the filter
     * button is recoloured, the cuisine strip is hidden, and clearing a search triggers a new
     * fetch.
     */
    private HashMap<String, String> filterMap;
    /**
     * Controls whether addHeader builds the cuisine strip. It is cleared inside
     * RestaurantListActivity, and on the home activity it is set by setListHeaderFlag.
     */
    private boolean showListHeaders = true;
    /**
     * Set by refreshRestaurants. When true, the suggestions load keeps the current list visible
     * instead of replacing it with the progress view, and onPostExecute resets it.
     */
    private boolean isPullToRefresh;
    /**
     * Extra filter params queued by appendFilterData. They are added to filterMap only the next
     * time refresh clears the filters.
     */
    private HashMap<String, String> extraFilterMapParams;
    private boolean mIsAppliedFilter = false;
    /**
     * Set in onDestroy. Tasks that finish afterwards check it before touching any views.
     */
    private boolean destroyed;

    /**
     * Restaurant ids from the res_ids argument. When set, every request carries &res_ids=, and the
     * search bar is hidden after suggestions load.
     */
    private String resListString = "";

    /**
     * Raw query text added to suggestions URLs after an '&'.
     */
    private String appendUrlParams = "";

    /**
     * Makes the start-typing event fire only once per search session. It is reset when the search
     * is cleared, submitted, dismissed by back, or when filters are opened.
     */
    private boolean isStartTypingJumboEventSent = false;
    /**
     * Feature info from the last suggestions response. When it is not null, addHeader also adds
     * the pre-order header above the main header.
     */
    private ZFeatureInfo newZFeatureInfo = null;
    /**
     * Cuisine ids from the last response; they are handed to the host's filter screen.
     */
    private String cuisineIDs;
    private boolean showExpressMealsOnTop;

    /**
     * Event id for pre-order lists. When positive, it is sent as event_id, the filter button is
     * hidden, and info snippets leave out the delivery time.
     */
    private int mPreOrderEventId = 0;

    private String mDeeplinkSearchQuery = "";

    /**
     * The next suggestions load uses the address constructor of GetOrderingSuggestions when this
     * address has a positive id, and the URLs then carry address_id.
     */
    public void setUserSelectedAddress(UserAddress mUserSelectedAddress) {
        this.mUserSelectedAddress = mUserSelectedAddress;
    }
    /**
     * Image width in dp for rows on platforms before L; it becomes pixels through
     * ZUtil.dipToPixels.
     */
    private static int preLRestaurantImageWidth = 85;
    UserAddress mUserSelectedAddress;
    /**
     * Measured once by setRestaurantSnippetImageSizes and sent as required_height and
     * required_width so images arrive at row size. A value of 0 means unknown, and then no size is
     * sent.
     */
    int mOldRestaurantSnippetImageHeight = 0;
    int mOldRestaurantSnippetImageWidth = 0;
    String placeHolderImage = "drawable://" + R.drawable.icon_ads_place_holder;


    View searchTabLayout;
    EditTextStandardBackPress searchText;

    private final String PRE_ORDER_HEADER_VIEW_TAG = "preOrderHeaderView";
    /**
     * Makes the home viewed event fire only once per fragment instance.
     */
    private boolean isHomeViewed = false;
    private boolean isRightTabSelected;
    private ZBanner mTreatsPlanInfo = new ZBanner();
    private ZBanner mSeeAllDealsInfo = new ZBanner();
    /**
     * One more than the highest search row that has sent an impression. It is reset to 0 when a
     * new search starts or the clear button is tapped.
     */
    private int searchListLastViewedPosition = 0;
    /**
     * Copied from each suggestions response. When true, the search container is hidden at the end
     * of onPostExecute.
     */
    private boolean isSearchBarHidden = false;

    private ShowcaseView showcaseView;

    /**
     * Filled by getFilterString and sent as the data field of ad tracking records.
     */
    JSONObject filterMapJsonObject = new JSONObject();

    /**
     * Drives typed search from the search box. A trimmed query of two or more characters starts a
     * search, a single character only updates the clear button, and an empty box restores the
     * suggestions.
     */
    TextWatcher restaurantSearchTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();
            mSearchQuery = editable.toString();

            // Shows the clear button once the box has visible text. The start-typing event fires
            // only for the first such change.
            if (text.trim().length() > 0) {
                if (!isStartTypingJumboEventSent) {
                    sendStartTypingJumboEvent();
                    isStartTypingJumboEventSent = true;
                }
                searchTabLayout.findViewById(R.id.clear_button).setVisibility(View.VISIBLE);
            } else {
                searchTabLayout.findViewById(R.id.clear_button).setVisibility(View.GONE);
                searchTabLayout.findViewById(R.id.search_text_playcard).setVisibility(View.VISIBLE);
            }

            if (text.trim().length() > 0) {
                // Inside this branch the trimmed length is already positive, so only queries of
                // two or more characters search. For example, "p" starts nothing and "pi" starts a
                // search.
                if (text.trim().length() <= 0 || text.trim().length() >= 2) {
                    // With no search running, the query goes out at once; otherwise it is delayed
                    // through a slot in searchTasks.
                    if (!mSearchSuggestionAsyncRunning) {
                        cancelSearch = false;
                        new GetRestaurants().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{editable.toString(), "false"});
                    } else {
                        // Throttle typing: replace the pending delayed search in the current slot
                        if (mSearchTaskCount < searchTasks.size() && searchTasks.get(mSearchTaskCount) != null) {
                            // Cancels a delayed task that is still waiting in this slot, so only
                            // the newest keystroke for the slot can start a search.
                            if (searchTasks.get(mSearchTaskCount).getStatus() != AsyncTask.Status.FINISHED) {
                                searchTasks.get(mSearchTaskCount).cancel(true);
                            }
                            searchTasks.remove(mSearchTaskCount);
                        } else if (mSearchTaskCount > searchTasks.size()) {
                            mSearchTaskCount = searchTasks.size();
                        }
                        SearchSuggestionsTimings timings = new SearchSuggestionsTimings(editable.toString(), mSearchTaskCount);
                        // Worked example while a search is running: "piz" goes into slot 0, "pizz"
                        // into slot 1, and "pizza" cancels and replaces the task in slot 0. So at
                        // most two delayed tasks wait at a time.
                        searchTasks.add(mSearchTaskCount, timings);
                        timings.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        // The modulo makes the slot alternate between 0 and 1.
                        mSearchTaskCount = (mSearchTaskCount + 1) % 2;
                    }
                }
            } else {
                // The flag passed to clearSearch is worked out before clearSearch empties the
                // list. It is true when the last search had results, so a refetch with filters
                // keeps the list on screen instead of showing the progress view.
                cancelSearch = true;
                clearSearch(searchedRestaurants == null || searchedRestaurants.size() != 0);
                isStartTypingJumboEventSent = false;
                UiUtils.hideKeyboard(mActivity);
                searchTabLayout.findViewById(R.id.search_text_playcard).setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The views are wired later in onActivityCreated, which is
        // where mGetView is read.
        return inflater.inflate(R.layout.ordering_search_restaurant, null);
    }

    /**
     * Builds the banner size params for suggestion URLs: the height is a quarter of the screen
     * width, and the width is the screen width minus six small paddings. For a 1080 px screen with
     * an 8 px small padding this gives &required_height_banner=270&required_width_banner=1032.
     */
    public static String getBannerImageSizeInfo(int screenWidth){
        return new StringBuilder().append("&").append(REQUIRED_HEIGHT_BANNER).append("=").append(screenWidth/4).append("&").append(REQUIRED_WIDTH_BANNER).append("=").append(screenWidth - 6 * ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_small)).toString();
    }

    /**
     * Any exception from the list is logged rather than thrown, so callers can call this at any
     * time.
     */
    public void scrollToTop (){
        try {
            if (mRestaurantList != null) {
                mRestaurantList.smoothScrollToPositionFromTop(0, 0);
            }
        }catch (Exception e){
            CrashReporter.logException(e);
        }
    }
    /**
     * The map starts with the default sort, so setListHeaderFlag and resetFilter see no applied
     * filter until the user picks one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filterMap = new HashMap<String, String>();
        filterMap.put("sort", "popular");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * destroyed lets tasks that finish after this point skip their view updates.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        isPullToRefresh = false;
        super.onDestroy();
    }

    // Waits a short gap and then searches only if the query is still the latest one
    private class SearchSuggestionsTimings extends AsyncTask<Void, Void, Boolean> {

        String query;
        int position;
        int timeStart;

        /**
         * position is the slot in searchTasks that this task occupies.
         */
        public SearchSuggestionsTimings (String query, int position){
            this.query = query;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            // The start time is taken on the UI thread when the task is executed, so the gap is
            // counted from the keystroke.
            timeStart = (int) System.currentTimeMillis();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Polls the clock until the gap has passed. Both readings are truncated to int in the
            // same way, so their difference stays correct for short gaps.
            while ((int) System.currentTimeMillis() - timeStart < searchTimeGapMills){
            }
            // The watcher updates mSearchQuery on every change, so any newer keystroke makes this
            // false and this search is dropped.
            return query.equals(mSearchQuery);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Checks the two-character minimum again before starting the real search.
            if (result && query.length()>=2) {
                cancelSearch = false;
                new GetRestaurants().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{query, "true"});
            }
        }
    }

	/**
	 * Wires all views and listeners. It starts the first load only inside RestaurantListActivity
	 * and only when there are arguments; in other cases loading starts when refresh or
	 * passFilterData is called.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		mFragment = this;
		mGetView = getView();

		// The same preferences also hold uid, promo_param, popup_ids and firstRunShown, which
		// other methods in this class read.
		prefs = mActivity.getSharedPreferences("application_settings", 0);

		zapp = OrderSDK.getInstance();

		APPLICATION_ID = prefs.getString("app_id", "");

		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);

		mGreyscaleFilter = new ColorMatrixColorFilter(matrix);

		inflater = LayoutInflater.from(mActivity);

		// Starts from the stored subzone. Arguments or refresh bundles can replace it later.
		mDeliverySubzoneId = prefs.getInt("PREF_KEY_SUBZONE_ID", 0);

		Bundle restaurantArguments = getArguments();

		if (restaurantArguments != null) {

			if (restaurantArguments.containsKey("BUNDLE_KEY_EXCLUDED_RESID")) {
				mExcludedResId = restaurantArguments.getInt("BUNDLE_KEY_EXCLUDED_RESID", 0);
			}

		}
		int mDeliveryCityId = 0;
		if (zapp.currentCity < 1) {
			mDeliveryCityId = zapp.city_id;
		}

		// Screen size in pixels from the default display. width is used for snippet measurement,
		// banner sizes, popup width and cuisine tile width.
		width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
		height = mActivity.getWindowManager().getDefaultDisplay().getHeight();
		// For example, 135 px on a 1080 px wide screen.
		mImageSize = width / 8;
		
		// The fragment root also serves as the search tab layout, so both names find the same
		// views.
		searchTabLayout = mGetView;
		
		// fixSizes must run first: it assigns mRestaurantList, which the footer setup below uses.
		fixSizes();

		// Closes the first-run overlay if it is showing, then opens the host's filter screen with
		// the current cuisine ids and filter map.
		searchTabLayout.findViewById(R.id.filters).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (showcaseView != null && showcaseView.isShowing()) {
					showcaseView.hide();
				}

				AnalyticsTracker.track(AnalyticsEventBuilder.create().setEventName("O2HomeFilterClicked").build());

				isStartTypingJumboEventSent = false;
				UiUtils.hideKeyboard(mActivity);
				searchTabLayout.findViewById(R.id.search_text_playcard).setVisibility(View.GONE);

				if (mActivity instanceof ZomatoOrderingHome) {
					((ZomatoOrderingHome) mActivity).showFilterFragment(cuisineIDs, filterMap);

				} else if (mActivity instanceof RestaurantListActivity) {
					((RestaurantListActivity) mActivity).showFilterFragment(cuisineIDs, filterMap);

				}

			}
		});

		// Footer row that shows a small progress bar while a page loads, and a retry text after a
		// page fails while offline.
		footerView = inflater.inflate(R.layout.ordering_footer, null);
		footerView.findViewById(R.id.footer_retry_text).setVisibility(View.GONE);

		// Tapping the retry text calls loadMore, which treats a visible retry text as enough
		// reason to ask for the page again.
		footerView.findViewById(R.id.footer_retry_text).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMore();
			}
		});



		// The tab's label, not its position, decides the mode, because setSelectionModeBackground
		// puts the default mode on the left tab.
		mGetView.findViewById(R.id.mode_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isLeftTabSelected) {

					isLeftTabSelected = true;
					isRightTabSelected = false;

                    if("delivery".equalsIgnoreCase(((TextView) mGetView.findViewById(R.id.mode_left)).getText().toString())) {
                        mPreferredMode = "delivery";
                        isDelivery = true;
                        isPickup = false;
                    } else {
                        mPreferredMode = "pickup";
                        isDelivery = false;
                        isPickup = true;
                    }

					((TextView) mGetView.findViewById(R.id.mode_left)).setTextColor(mActivity.getResources().getColor(R.color.color_white));
					((TextView) mGetView.findViewById(R.id.mode_right)).setTextColor(mActivity.getResources().getColorStateList(R.color.z_red_feedback));

					mGetView.findViewById(R.id.mode_left).setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ordersdk_red_fill_round_cornered_left));
					mGetView.findViewById(R.id.mode_right).setBackgroundDrawable(
							mActivity.getResources().getDrawable(R.drawable.ordersdk_red_border_round_cornered_right));

					// Reloads suggestions for the new mode, with filters cleared and the mode
					// kept.
					refresh(null, true, false);

				}
			}
		});

		mGetView.findViewById(R.id.mode_right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isRightTabSelected) {

					isLeftTabSelected = false;
					isRightTabSelected = true;

                    if("delivery".equalsIgnoreCase(((TextView) mGetView.findViewById(R.id.mode_right)).getText().toString())) {
                        mPreferredMode = "delivery";
                        isDelivery = true;
                        isPickup = false;
                    }else {
                        mPreferredMode = "pickup";
                        isDelivery = false;
                        isPickup = true;
                    }


					((TextView) mGetView.findViewById(R.id.mode_right)).setTextColor(mActivity.getResources().getColor(R.color.color_white));
					((TextView) mGetView.findViewById(R.id.mode_left)).setTextColor(mActivity.getResources().getColorStateList(
							R.color.z_red_feedback));

					mGetView.findViewById(R.id.mode_right).setBackgroundDrawable(
							mActivity.getResources().getDrawable(R.drawable.ordersdk_red_fill_round_cornered_right));

					mGetView.findViewById(R.id.mode_left).setBackgroundDrawable(
							mActivity.getResources().getDrawable(R.drawable.ordersdk_red_border_round_cornered_left));

					refresh(null, true, false);

				}
			}
		});

		// Tapping anywhere on the footer also calls loadMore.
		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMore();
			}
		});

		// Adds the footer only when no footer is attached yet.
		if (mRestaurantList.getFooterViewsCount() == 0) {
			mRestaurantList.addFooterView(footerView);

		}
		// The footer stays hidden until a response reports more pages.
		footerView.setVisibility(View.GONE);
		// Measures the row image size before any request, so the first URL can already carry
		// required_height and required_width.
		setRestaurantSnippetImageSizes();

		// Inside RestaurantListActivity the list has no cuisine strip and loads at once. Its
		// arguments choose the subzone, and then either a fixed list of ids, a pre-order event, a
		// filter query, or a plain load.
		if (mActivity instanceof RestaurantListActivity && restaurantArguments != null) {
			showListHeaders = false;
			if (restaurantArguments.containsKey("BUNDLE_KEY_LOCALITY_ID")) {
				mDeliverySubzoneId = restaurantArguments.getInt("BUNDLE_KEY_LOCALITY_ID");
			} else if (restaurantArguments.containsKey("deliverySubzoneId")) {
				mDeliverySubzoneId = restaurantArguments.getInt("deliverySubzoneId");
			}
			if (restaurantArguments.containsKey("res_ids")) {
				resListString = restaurantArguments.getString("res_ids");
				refreshRestaurants(false);
			} else if (restaurantArguments.containsKey("event_id")) {
				mPreOrderEventId = restaurantArguments.getInt("event_id");
				refreshRestaurants(false);
			} else if(restaurantArguments.containsKey("o2_deeplink_search_query")) {
				// The query is parsed into a filter map, and passFilterData then loads with it.
				passFilterData(createFilterMapFromQuery(restaurantArguments.getString("o2_deeplink_search_query")));
			} else {
				refreshRestaurants(false);
			}

		}

	}

	// Turns a "key=value&key=value" query into a filter map, sorted by popularity by default
	private HashMap<String, String> createFilterMapFromQuery(String query) {
		HashMap<String, String> filterMap = new HashMap<>();
		filterMap.put("sort", "popular");
		if(!StringUtils.isBlank(query)) {
			List<String> qsList = new ArrayList<>();
			if(!StringUtils.isBlank(query)) {
				if (query.contains("&")) {
					qsList = Arrays.asList(query.split("\\s*&\\s*"));
				} else {
					qsList.add(query);
				}
			}
			for (int i = 0; i < qsList.size(); i++) {
				String entry[] = qsList.get(i).split("=");
				if (entry != null && entry.length == 2) {
					filterMap.put(entry[0], entry[1]);
				}

			}
		}
		return filterMap;
	}

	/**
	 * Inflates a throwaway row, measures it at full screen width, and stores the image size to
	 * send to the server. Before L the width is a fixed 85 dp (170 px at density 2) and the height
	 * is the row height minus two medium paddings. On L and later both values come from the
	 * measured layouts.
	 */
	private void setRestaurantSnippetImageSizes() {
		LayoutInflater helperInflater = inflater;
		View view = helperInflater.inflate(R.layout.ordering_restaurant_snippet, null);

		try {
			View mImageLayout = view.findViewById(R.id.layout_res_image);

			view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED));

			if (!ZUtil.isAndroidL()) {
				int finalPreLRestaurantImageWidth = ZUtil.dipToPixels(preLRestaurantImageWidth);
				int finalHeight = view.getMeasuredHeight() - 2 * ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_medium);
				mOldRestaurantSnippetImageHeight = finalHeight;
				mOldRestaurantSnippetImageWidth = finalPreLRestaurantImageWidth;
			} else {
				mImageLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED));

				mOldRestaurantSnippetImageHeight = view.getMeasuredHeight();
				mOldRestaurantSnippetImageWidth = mImageLayout.getMeasuredWidth();
			}
		} catch (NullPointerException npe) {
			CrashReporter.logException(npe);
		}
	}

	/**
	 * True once the box holds two or more characters, counted without trimming; that is the same
	 * length at which typing starts a search.
	 */
	public boolean areSuggestionsDismissable() {
		int searchQueryLength = ((EditText) searchTabLayout.findViewById(R.id.restaurant_selection_edit_text)).getText().toString()
				.length();
		return searchQueryLength > 1;
	}

	/**
	 * Setting empty text runs the watcher, which brings back the suggestion list.
	 */
	public void dismissSuggestions() {
		((EditText) searchTabLayout.findViewById(R.id.restaurant_selection_edit_text)).setText("");
		searchTabLayout.findViewById(R.id.search_text_playcard).setVisibility(View.GONE);
	}

	public void updateDeliverySubZone(int subZoneId) {
		mDeliverySubzoneId = subZoneId;
	}

	/**
	 * Replaces the list area with the location prompt. GetOrderingSuggestions.onPreExecute hides
	 * the prompt again.
	 */
	private void displayNoLocationScreen()
	{
		searchTabLayout.findViewById(R.id.no_location_container).setVisibility(View.VISIBLE);
		searchTabLayout.findViewById(R.id.reslist_layout).setVisibility(View.GONE);
		AnalyticsTracker.track(AnalyticsEventBuilder.create().setEventName("O2HomeNoLocationScreenShown").build());
	}

	/**
	 * Repeats what failed: with no location it shows the prompt, with a query it reruns the
	 * search, and otherwise it reloads suggestions. Only the subzone flag is passed to the
	 * suggestions task, so its mode stays empty.
	 */
	private void retry() {
		if((zapp.lat == 0f && zapp.lon == 0f) && mDeliverySubzoneId < 1)
			displayNoLocationScreen();
		else if (mSearchQuery != null && mSearchQuery.length() > 0) {
			new GetRestaurants().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mSearchQuery);
		} else {
			(mUserSelectedAddress != null && mUserSelectedAddress.getId() > 0 ? new GetOrderingSuggestions(mUserSelectedAddress) : new GetOrderingSuggestions()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (mDeliverySubzoneId <= 0 ? 0 : 1));
		}
	}
	/**
	 * Finds and wires most views: the location buttons, the clear button, the list with its paging
	 * scroll listener, pull-to-refresh, the search box and the empty-state view. It also assigns
	 * mRestaurantList, so it must run before anything that touches the list.
	 */
	private void fixSizes() {
		// The search container gets the standard action bar height.
		searchTabLayout.findViewById(R.id.search_edit_text_container).getLayoutParams().height = (int) mActivity.getResources()
				.getDimension(R.dimen.actionbar_standard_height);

		autoDetectLocationButton = searchTabLayout.findViewById(R.id.location_auto_detect);
		manuallySelectLocationButton = searchTabLayout.findViewById(R.id.location_manual_select);

		autoDetectLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks on the host activity that the location request came from here, then asks
				// the SDK to check the location.
				if (mActivity != null && mActivity instanceof ZomatoOrderingHome) {
				    ((ZomatoOrderingHome) mActivity).mCurrentLocationClicked = true;
				} else if (mActivity != null && mActivity instanceof RestaurantListActivity) {
					((RestaurantListActivity) mActivity).mCurrentLocationClicked = true;
				}
				if(zapp!=null)
					zapp.startLocationCheck(mActivity);
				AnalyticsTracker.track(AnalyticsEventBuilder.create().setEventName("O2HomeNoLocationScreenAutoDetectLocationButtonClicked").build());
			}
		});

		manuallySelectLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    if (mActivity != null && mActivity instanceof ZomatoOrderingHome)
					((ZomatoOrderingHome) mActivity).startLocationSelectionFragment("O2ManuallySelectLocation", "OrderAppManuallyDetect");
			    else if (mActivity != null && mActivity instanceof RestaurantListActivity)
					((RestaurantListActivity) mActivity).startLocationSelectionFragment("OrderAppManuallyDetect");
				AnalyticsTracker.track(AnalyticsEventBuilder.create().setEventName("O2HomeNoLocationScreenManuallySelectLocationButtonClicked").build());
			}
		});

		
		// Ends the search session. Setting empty text runs the watcher, which restores the
		// suggestions.
		searchTabLayout.findViewById(R.id.clear_button).setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isSearchActive = false;
				searchListLastViewedPosition = 0;
				((EditText) searchTabLayout.findViewById(R.id.restaurant_selection_edit_text)).setText("");
				
				isStartTypingJumboEventSent = false;
				UiUtils.hideKeyboard(mActivity);
				searchTabLayout.findViewById(R.id.search_text_playcard).setVisibility(View.GONE);
				
			}
		});
		// The groups in this list are only placeholders, so the group indicator and child dividers
		// are turned off.
		mRestaurantList = (StickyHeaderExpandableListView) searchTabLayout.findViewById(R.id.restaurant_list);
		mRestaurantList.setGroupIndicator(null);
		mRestaurantList.setChildDivider(new ColorDrawable(mActivity.getResources().getColor(R.color.color_transparent)));
		mRestaurantList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				onscroll = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Load the next page once the end of a list of more than 5 items is reached
				if (currentUrl != null && currentUrl.trim().length() > 0
						&& ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount - 5 > 0)) {

					// Worked example: first visible row 15 plus 10 visible rows equals a total of
					// 25, and 25 - 5 > 0, so the next page is requested. Lists of 5 rows or fewer
					// never page, and the total includes header and footer rows.
					if (!loadingMoreRestaurants) {
						loadMore();
					}

				}

			}
		});

        // Pull-to-refresh starts disabled and uses the red colour scheme.
        mAllPullToRefreshLayout = (SwipeRefreshHeaderLayout) searchTabLayout.findViewById(R.id.restaurant_list_layout);
        mAllPullToRefreshLayout.setRootView(mAllPullToRefreshLayout);
        mAllPullToRefreshLayout.setEnabled(false);
        // A pull calls onRefresh on this fragment.
        mAllPullToRefreshLayout.setOnRefreshListener(this);
        mAllPullToRefreshLayout.setColorSchemeColors(mActivity.getResources().getColor(R.color.color_red));
		searchText = (EditTextStandardBackPress) searchTabLayout .findViewById(R.id.restaurant_selection_edit_text);

		// The keyboard search action sends the whole text at once, even a single character, so it
		// does not apply the two-character rule of the watcher.
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					isStartTypingJumboEventSent = false;
					UiUtils.hideKeyboard(mActivity);
					searchTabLayout.findViewById(R.id.search_text_playcard).setVisibility(View.GONE);

					mSearchQuery = v.getText().toString();
					if (mSearchQuery.length() > 0) {
						cancelSearch = false;
						new GetRestaurants().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{mSearchQuery});
					}

					return true;
				}

				return false;
			}
		});

		// The back key in the box only hides the hint card and the keyboard; the text and results
		// stay.
		searchText.setOnBackActionListener(new EditTextStandardBackPress.OnBackActionListener() {

			@Override
			public void onBackAction() {
				searchTabLayout.findViewById(R.id.search_text_playcard).setVisibility(View.GONE);
				isStartTypingJumboEventSent = false;
				UiUtils.hideKeyboard(mActivity);
				
			}
		});
		// GetOrderingSuggestions removes and re-adds this same field instance to clear the box
		// without triggering a search.
		searchText.addTextChangedListener(restaurantSearchTextWatcher);

		// The hint card shows on focus only while the box is empty.
		searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					AnalyticsTracker.track(AnalyticsEventBuilder.create().setEventName("O2HomeSearchBarClicked").build());
					if (mSearchQuery.length() < 1)
						searchTabLayout.findViewById(R.id.search_text_playcard).setVisibility(View.VISIBLE);

				} else {
					searchTabLayout.findViewById(R.id.search_text_playcard).setVisibility(View.GONE);

				}
			}
		});

		searchText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				ZTracker.logGAEvent(mActivity, "O2_SEARCH", "Dish", "SearchPage");

				if (mSearchQuery.length() < 1)
					searchTabLayout.findViewById(R.id.search_text_playcard).setVisibility(View.VISIBLE);
			}
		});

		// An empty click listener makes the hint card take taps, so they do not reach the views
		// beneath it.
		searchTabLayout.findViewById(R.id.search_text_playcard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

        // The refresh button repeats the last failed load. GetOrderingSuggestions sets the same
        // listener again when the device is offline.
        noContentView = (NoContentView) searchTabLayout.findViewById(R.id.ordersdk_no_content_layout);
        noContentView.setOnRefreshClickListener(new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View v) {
                retry();
            }
        });
        noContentView.setIconFont(ResourceUtils.getString3(R.string.zicon_no_results));

	}


    /**
     * Reloads with filters chosen elsewhere. When null is passed, setListHeaderFlag receives null
     * and shows the cuisine strip on the home activity, while the stored filters are kept.
     */
    public void passFilterData(HashMap<String, String> filterMap)
    {
        //only replace the filter map when one is passed
        if (filterMap != null)
        {
            this.filterMap = filterMap;
        }

        //Update the list headers flag according to filters
        setListHeaderFlag(filterMap);

        // Reruns the current query if there is one, so new filters apply to search results as
        // well.
        refreshRestaurants(false);
    }

    /**
     * Applies only on the home activity. The cuisine strip shows when the map holds just
     * sort=popular, and hides for any other sort or any extra key; for example, {sort=rating} and
     * {sort=popular, cuisine=5} both hide it.
     */
    private void setListHeaderFlag(HashMap<String, String> filterMap)
    {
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

    /**
     * Replaces any extras queued earlier. Passing null leaves refresh nothing to merge.
     */
    public void appendFilterData(HashMap<String, String> filterMap)
    {
        //extra filter params, merged into the filter map on the next refresh that clears filters
        this.extraFilterMapParams = filterMap;
    }

    /**
     * Chooses between reloading suggestions and rerunning the search, based on the query length. A
     * pull shows only the pull spinner; any other reload shows the full progress view.
     */
    private void refreshRestaurants(boolean isPullToRefresh)
    {
        this.isPullToRefresh = isPullToRefresh;
        if (isPullToRefresh)
        {
            searchTabLayout.findViewById(R.id.progress_container).setVisibility(View.GONE);
        }
        else
        {
            searchTabLayout.findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
        }

        // A query of 0 or 1 characters loads suggestions and keeps the filters. The mode is reset
        // unless more than one mode is available.
        if (mSearchQuery == null || mSearchQuery.length() <= 1)
        {
            //fetch suggested only if no searchQuery exists
            refresh(null, false, mMultipleModeAvail == 1 ? false : true);
        }
        else
        {
            //call search api with existing query and filters
            cancelSearch = false;
            new GetRestaurants().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{mSearchQuery});
        }
    }

    /**
     * Switches back from search to suggestions: paging returns to the suggestions URL and the
     * search results are dropped. With an applied filter it fetches again through
     * refreshRestaurants. Otherwise it shows the cached suggestion categories without a request,
     * and when that cache is empty the list is left as it is.
     */
    private void clearSearch(boolean isPullToRefresh)
    {
        if (mSuggestionUrl != null)
        {
            currentUrl = mSuggestionUrl;
        }
        else
        {
            currentUrl = "";
        }

        searchedRestaurants.clear();
        // The search view removed the header, so it is added again before the suggestions show.
        // addHeader does nothing while a header is still attached.
        addHeader();

        if (filterMap != null && (filterMap.size() > 1 || (filterMap.size() == 1 && !filterMap.get("sort").equals("popular"))))
        {
            //a filter has been applied: fetch again with it.
            //otherwise just show the cached suggestedRestaurants
            refreshRestaurants(isPullToRefresh);
        }
        else if (suggestedRestaurants != null && !suggestedRestaurants.isEmpty())
        {
            // Keeps a search that is still running from replacing the suggestions when it
            // finishes.
            cancelSearch = true;
            setAdapter(suggestedRestaurants);
            searchTabLayout.findViewById(R.id.restaurant_list_layout).setVisibility(View.VISIBLE);
            searchTabLayout.findViewById(R.id.progress_container).setVisibility(View.GONE);
            noContentView.setVisibility(View.GONE);
            searchTabLayout.findViewById(R.id.no_results_found).setVisibility(View.GONE);
            searchTabLayout.findViewById(R.id.searchProgressBar).setVisibility(View.GONE);
        }
    }

    /**
     * Asks for the next page of the list on screen: search results when a query is set,
     * suggestions otherwise. Each page URL is currentUrl plus start (the results so far) and
     * count=20; for example, after 20 suggestions it asks for &start=20&count=20.
     */
    private void loadMore()
    {
        if (!loadingMoreRestaurants)
        {
            try
            {
                if (mSearchQuery != null && mSearchQuery.trim().length() > 0)
                {
                    // && binds tighter than ||, so a visible retry text alone is enough to ask
                    // again. On an empty list, get(0) throws; the catch below logs it and no page
                    // is requested.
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

    /**
     * Takes the back press only to close the hint card or the first-run overlay. Returning false
     * lets the host handle it.
     */
    @Override
    public boolean onBackPressed()
    {
        //Hide the search playcard or the showcase view on back if either is showing
        boolean backPressUsedByFragment = false;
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

    /**
     * Returns false, so this fragment does not handle the result.
     */
    @Override
    public boolean onFragmentResult(Bundle bundle)
    {
        return false;
    }

    /**
     * Puts the given mode on the left tab and highlights that tab, so after this call the left tab
     * is the selected one. Any value other than pickup or delivery only sets mPreferredMode and
     * leaves the tabs and flags as they are.
     */
    private void setSelectionModeBackground(String modePicked)
    {
        mPreferredMode = modePicked;
        if ("pickup".equalsIgnoreCase(modePicked))
        {
            isDelivery = false;
            isPickup = true;
            ((TextView) mGetView.findViewById(R.id.mode_left)).setText(getString(R.string.pickup));
            ((TextView) mGetView.findViewById(R.id.mode_right)).setText(getString(R.string.delivery));
            ((TextView) mGetView.findViewById(R.id.mode_left)).setTextColor(mActivity.getResources().getColor(R.color.color_white));
            ((TextView) mGetView.findViewById(R.id.mode_right)).setTextColor(mActivity.getResources().getColorStateList(R.color.z_red_feedback));
            mGetView.findViewById(R.id.mode_left).setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ordersdk_red_fill_round_cornered_left));
            mGetView.findViewById(R.id.mode_right).setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ordersdk_red_border_round_cornered_right));
        }
        else if ("delivery".equalsIgnoreCase(modePicked))
        {
            isDelivery = true;
            isPickup = false;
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

    /**
     * Reports the text in the box at the moment it is cleared, or an empty text if the layout does
     * not exist yet.
     */
    private void sendClearSearchJumboEvent()
    {
        String searchText = "";
        if (searchTabLayout != null)
        {
            searchText = ((EditText) searchTabLayout.findViewById(R.id.restaurant_selection_edit_text)).getText().toString();
        }
        AnalyticsTracker.track(AnalyticsEventBuilder.create()
                .setAction("O2HomeSearchCancel")
                .setSearchText(searchText)
                .build());
    }
    
    /**
     * Only recolours the filter button to show whether a filter is applied, using the same test as
     * setListHeaderFlag. The filter map itself is not changed.
     */
    private void resetFilter()
    {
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

    /**
     * Makes a new adapter for every list shown and expands every group. Group views are empty
     * placeholders, and a collapsed group would hide its rows; group clicks are consumed so groups
     * cannot be collapsed.
     */
    private void setAdapter(ArrayList<RestaurantSuggestionResponse.RestaurantCategory> restaurantCategories)
    {
        mRestaurantAdapter = new RestaurantCategoryAdapter(restaurantCategories, mRestaurantList);
        mRestaurantWrapperAdapter = new StickyHeaderWrapperExpandableListAdapter(mRestaurantAdapter);
        mRestaurantList.setAdapter(mRestaurantWrapperAdapter);
        mRestaurantList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l)
            {
                return true;
            }
        });

        for (int groupCount = 0; groupCount < mRestaurantWrapperAdapter.getGroupCount(); groupCount++)
        {
            mRestaurantList.expandGroup(groupCount);
        }

    }

    /**
     * Builds the bundle for the menu screen. A selected address takes precedence over a subzone,
     * and the preferred mode is sent only when several modes exist; otherwise the server's default
     * mode is sent.
     */
    private void navigateToRestaurantMenu(int resId, int cartCount, int eventId, Bundle bundle, String contextString)
    {
        ZTracker.logGAEvent(mActivity, "O2_INTENT", "ViewMenu", "SearchPage_resid=" + resId);
        if (bundle == null)
        {
            bundle = new Bundle();
        }
        bundle.putInt("res_id", resId);

        if (mUserSelectedAddress != null && mUserSelectedAddress.getId() > 0)
        {
            bundle.putSerializable("selectedAddress", mUserSelectedAddress);
        }
        else if (mDeliverySubzoneId > 0)
        {
            bundle.putSerializable("deliverySubzoneId", mDeliverySubzoneId);
        }

        // The same test picks the mode that the rows display, so the menu opens in the mode shown
        // in the list.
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

    /**
     * Entry point for location and mode changes. Values present in the bundle replace the stored
     * excluded id, subzone, address and event id. Then suggestions are fetched, unless no location
     * is known at all. clearFilter resets the filters to sort=popular plus any queued extras;
     * resetMode clears the chosen mode and removes the list headers.
     */
    public void refresh(Bundle bundleLocation, boolean clearFilter, boolean resetMode)
    {
        this.bundleLocation = bundleLocation;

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
            zapp = OrderSDK.getInstance();
        }
        // Zero lat, zero lon and no subzone mean that no location is known.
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

                // sort=popular is the baseline: with nothing else in the map, the list counts as
                // unfiltered.
                filterMap.put("sort", "popular");
                if (extraFilterMapParams != null && extraFilterMapParams.size() > 0)
                {
                    //extra params for filter present. add them to filterMap
                    filterMap.putAll(extraFilterMapParams);
                    // Extras apply once; clearing them stops the next filter reset from adding
                    // them again.
                    extraFilterMapParams.clear();
                }
                //Update the list headers flag according to filters
                setListHeaderFlag(filterMap);
            }

            // When results arrive, the mode sent here is compared with the current selection. An
            // empty mode matches only when no mode is selected, and a non-reset call sends pickup
            // whenever delivery is not selected.
            String mode = "";
            if (resetMode)
            {
                mMultipleModeAvail = 0;
                isDelivery = false;
                isPickup = false;
                // The headers are built again after the response arrives.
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

    /**
     * Passes 1 when a subzone is known, which makes the task use the subzone URL, and passes the
     * mode that is checked when results arrive. If the executor rejects the task, the exception is
     * logged and no load starts.
     */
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

    /**
     * The flag is written before the overlay is built, so the overlay counts as shown even if
     * showing it fails.
     */
    public void showFilterFirstRun()
    {
        //the filter first-run overlay is shown only once
        if (prefs.getInt("firstRunShown", 0) == 0)
        {
            HashMap firstRunTargets = new HashMap<>();
            int[] targetInfo = {R.string.filters, R.string.first_run_filter, 3};
            firstRunTargets.put(new ViewTarget(searchTabLayout.findViewById(R.id.filters)), targetInfo);
            Iterator iterator = firstRunTargets.entrySet().iterator();
            prefs.edit().putInt("firstRunShown", 1).commit();
            showcaseView = ZUtil.showFirstRun(firstRunTargets, iterator, mActivity);
        }
    }

    /**
     * For example, after popups 12 and 15 were shown, an id of " 15 " matches an entry and returns
     * false, because both sides are trimmed.
     */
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

    /**
     * Recommended banners are reported with their restaurant id. Other banners are reported with
     * the link type and id that getInfoFromDeepLink reads.
     */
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

    /**
     * Reads the link's host. order gives restaurant plus the first path segment; reslist gives
     * reslist plus the ids query param or an empty string; refer gives refer. Any other host, or a
     * parse failure, leaves both entries null. For example, a link with host order and path /123
     * gives restaurant and 123.
     */
    private String[] getInfoFromDeepLink(String deepLink)
    {
        //[0] holds the deep-link type, [1] the id or ids it carries
        String[] info = new String[2];
        try
        {
            try
            {
                Uri uri = Uri.parse(deepLink);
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

    /**
     * Adds location context before a banner link is opened. order links get the address id or the
     * subzone, plus page_source=Banner; reslist links get the subzone; ordermenu links get
     * page_source=DeeplinkBanner. For example, an order link with no query, subzone 7 and no
     * address becomes link?delivery_subzone_id=7&page_source=Banner. Links with any other host
     * come back unchanged.
     */
    private String appendDeepLink(String deepLink)
    {
        try
        {
            try
            {
                Uri uri = Uri.parse(deepLink);
                if (uri.getHost() != null && uri.getHost().equals("order"))
                {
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
                        // Passing false makes getAddressIdAddedURL append address_id directly,
                        // because the separator was already added above.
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
                CrashReporter.logException(e);
            }
        }
        catch (Throwable ignored)
        {
            //failures while logging are ignored
        }
        return deepLink;
    }

    /**
     * Stored as given; the next suggestions URL adds it after an '&' when it is not blank.
     */
    public void setAdditionalUrlParams(String appendUrlParams)
    {
        this.appendUrlParams = appendUrlParams;
    }

    /**
     * The hint card is hidden on every resume, so it does not cover the list when the user
     * returns.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            if (searchTabLayout != null)
            {
                searchTabLayout.findViewById(R.id.search_text_playcard).setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            CrashReporter.logException(e);
        }
    }


    /**
     * Function to display popup
     *
     * @param popup popup to be shown
     */
    private void displayPopup(final ZPopup popup, Bitmap imageBitmap) {

        // Any failure while building or showing the dialog is logged, and no popup is shown.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            final View popupView = inflater.inflate(
                    R.layout.ordering_popup_layout, null);
            builder.setView(popupView);
            final AlertDialog alertDialog = builder.create();
            builder.setCancelable(false);
            // Back presses and outside touches do not close the dialog; the button closes it.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);

            // 90 percent of the screen width, for example 972 px on a 1080 px screen. Both the
            // image and the dialog window use this width.
            final int popupWidth = width * 9 / 10;
            final int popupHeight = mActivity.getResources().getDimensionPixelOffset(R.dimen.ordersdk_height150);

            RoundedImageView iconImageView = (RoundedImageView) popupView.findViewById(R.id.popup_image);
            iconImageView.getLayoutParams().width = popupWidth;
            iconImageView.getLayoutParams().height = popupHeight;

            if (imageBitmap != null) {
                iconImageView.setVisibility(View.VISIBLE);
                iconImageView.setImageBitmap(imageBitmap);
            } else {
                iconImageView.setVisibility(View.GONE);
            }

            // Setting label
            TextView labelTextView = (TextView) popupView.findViewById(R.id.popup_header);
            if (popup.getTitle() != null && popup.getTitle().trim().length() > 0) {
                labelTextView.setVisibility(View.VISIBLE);
                labelTextView.setText(popup.getTitle());
            } else {
                labelTextView.setVisibility(View.GONE);
            }

            // Setting msg
            TextView msgTextView = (TextView) popupView.findViewById(R.id.popup_text);
            if (popup.getMsg() != null && popup.getMsg().trim().length() > 0) {
                msgTextView.setVisibility(View.VISIBLE);
                msgTextView.setText(popup.getMsg());
            } else {
                msgTextView.setVisibility(View.GONE);
            }

            // Setting popup button text
            TextView popupButton = (TextView) popupView.findViewById(R.id.popup_button);
            if (popup.getButtonLabel() != null && popup.getButtonLabel().trim().length() > 0) {
                popupButton.setVisibility(View.VISIBLE);
                popupButton.setText(popup.getButtonLabel());
                popupButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.track(
                                AnalyticsEventBuilder.newBuilder()
                                        .setEventName("O2PopupButtonClicked")
                                        .build());
                        if (alertDialog != null && alertDialog.isShowing())
                            alertDialog.dismiss();
                        if (popup.getDeeplink() != null && popup.getDeeplink().trim().length() > 0)
                            DeviceUtils.openDeeplink(mActivity, popup.getDeeplink());
                    }
                });
            } else {
                popupButton.setVisibility(View.GONE);
            }
            // The id is stored before the dialog shows, so from now on isNewPopup treats this
            // popup as already seen.
            if (prefs != null)
                prefs.edit().putString("popup_ids", prefs.getString("popup_ids", "") + "," + popup.getId().trim()).commit();
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.show();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(alertDialog.getWindow().getAttributes());
            lp.width = popupWidth;
            // The width is applied after show, on attributes copied from the window of the dialog
            // that is now showing.
            alertDialog.getWindow().setAttributes(lp);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Removes the main header and the pre-order header, found by their tags, so that addHeader can
     * build them again from new data.
     */
    private void removeHeader() {
        if (mRestaurantList != null && mRestaurantList.getHeaderViewsCount() > 0) {
            View headerView = mRestaurantList.findViewWithTag("headerView");
            if (headerView != null)
                mRestaurantList.removeHeaderView(headerView);

            headerView = mRestaurantList.findViewWithTag("preOrderHeaderView");
            if (headerView != null)
                mRestaurantList.removeHeaderView(headerView);
        }
    }

    /**
     * Builds the list header from the last suggestions response: pre-order header, info banners,
     * deal banners with a see-all card, recommended banners, the plan card, the cuisine strip and
     * the restaurants title. Each section hides when it has no data. It does nothing while any
     * header is attached, so callers remove the header first to rebuild it.
     */
    private void addHeader() {
        if (mRestaurantList.getHeaderViewsCount() == 0) {
            // The pre-order header is added before the main header, so it sits above it in the
            // list.
            setUpPreOrderHeader(newZFeatureInfo);

            View headerview = inflater.inflate(R.layout.ordering_search_header, mRestaurantList, false);
            RecyclerView rvInfoBanners = (RecyclerView) headerview.findViewById(R.id.rv_info_banners);
            RecyclerView rvDealsBanners = (RecyclerView) headerview.findViewById(R.id.banners_recycler_view_1);
            RecyclerView rvRecommendedBanners = (RecyclerView) headerview.findViewById(R.id.banners_recycler_view_2);

            ZTextView tvInfoBannersHeader = (ZTextView) headerview.findViewById(R.id.tv_info_banners_header);
            ZTextView tvDealsBannersHeader = (ZTextView) headerview.findViewById(R.id.header_text_1);
            ZTextView tvRecommendationsBannersHeader = (ZTextView) headerview.findViewById(R.id.header_text_2);

            headerview.setTag("headerView");

            if (mTopInfoBanners != null && !mTopInfoBanners.isEmpty()) {
                if (!StringUtils.isBlank((CharSequence) topBannersHeaderText)) {
                    tvInfoBannersHeader.setText(topBannersHeaderText);
                    tvInfoBannersHeader.setVisibility(View.VISIBLE);
                } else {
                    tvInfoBannersHeader.setVisibility(View.GONE);
                }

                rvInfoBanners.setVisibility(View.VISIBLE);


                // Side padding is the medium padding minus the small padding, for example 16 - 8 =
                // 8 px. The top padding drops to 0 when the section title is visible, so the title
                // sits right above the banners.
                int horizontalPadding = ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_medium)
                        - ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_small);
                int padTop = ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_medium);
                int padBottom = ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_tiny);
                if (tvInfoBannersHeader.getVisibility() == View.VISIBLE) {
                    padTop = 0;
                }

                rvInfoBanners.setPadding(horizontalPadding, padTop, horizontalPadding, padBottom);
                rvInfoBanners.setClipToPadding(false);


                // A click on an info banner is logged, then the link opens with location context
                // from appendDeepLink.
                infoBannersRecyclerViewAdapter =
                        new BannersRecyclerViewAdapter(mActivity, new BannersRecyclerViewAdapter.Listener() {
                            @Override
                            public void onBannerClick(ZBanner banner, int bannerPosition) {
                                logCleverTapO2HomeBannerClickedEvent(banner, bannerPosition);
                                sendToJumboForBannerClick(banner, false, bannerPosition);
                                DeviceUtils.openDeeplink(mActivity,
                                        appendDeepLink(banner.getDeeplink()));
                            }
                        }, mTopInfoBanners, width);

                rvInfoBanners.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
                rvInfoBanners.setAdapter(infoBannersRecyclerViewAdapter);
            } else {
                rvInfoBanners.setVisibility(View.GONE);
                tvInfoBannersHeader.setVisibility(View.GONE);
            }


            ZSeeAllDealsView seeAllDealsView =
                    (ZSeeAllDealsView) headerview.findViewById(R.id.see_all_deals_containers);

            if (mDealsBanners != null && !mDealsBanners.isEmpty()) {

                // The see-all card shows only when it has a title. GetOrderingSuggestions sets the
                // title when the response has a positive subzone and a positive count of
                // restaurants with deals.
                if (mSeeAllDealsInfo != null && !StringUtils.isBlank((CharSequence) mSeeAllDealsInfo.getTitle())) {

                    seeAllDealsView.setData(mSeeAllDealsInfo.getTitle(), mSeeAllDealsInfo.getSubTitle());

                    seeAllDealsView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens a new list filtered to restaurants that have delivery offers.
                            navigateToSearch("has_delivery_offers=1");
                        }
                    });

                    seeAllDealsView.setVisibility(View.VISIBLE);
                    headerview.findViewById(R.id.see_all_deals_containers_wrapper).setVisibility(View.VISIBLE);
                } else {
                    seeAllDealsView.setVisibility(View.GONE);
                    headerview.findViewById(R.id.see_all_deals_containers_wrapper).setVisibility(View.GONE);
                }

                if (dealsBannersHeaderText != null && !dealsBannersHeaderText.isEmpty()) {
                    tvDealsBannersHeader.setText(dealsBannersHeaderText);
                    tvDealsBannersHeader.setVisibility(View.VISIBLE);
                } else {
                    tvDealsBannersHeader.setVisibility(View.GONE);
                }

                rvDealsBanners.setVisibility(View.VISIBLE);

                int horizontalPadding = ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_medium)
                        - ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_small);
                int padTop = ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_medium);
                int padBottom = ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_tiny);
                if (tvDealsBannersHeader.getVisibility() == View.VISIBLE) {
                    padTop = 0;
                }

                rvDealsBanners.setPadding(horizontalPadding, padTop, horizontalPadding, padBottom);
                rvDealsBanners.setClipToPadding(false);

                dealsRecyclerViewAdapter =
                        new DealsBannersRecyclerViewAdapter(mActivity, new DealsBannersRecyclerViewAdapter.Listener() {
                            @Override
                            public void onBannerClick(ZBanner banner, int bannerPosition) {
                                logCleverTapO2HomeBannerClickedEvent(banner, bannerPosition);
                                sendToJumboForBannerClick(banner, false, bannerPosition);
                                DeviceUtils.openDeeplink(mActivity, appendDeepLink(banner.getDeeplink()));
                            }
                        }, mDealsBanners, width);

                rvDealsBanners.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
                rvDealsBanners.setAdapter(dealsRecyclerViewAdapter);
            } else {
                headerview.findViewById(R.id.see_all_deals_containers_wrapper).setVisibility(View.GONE);
                seeAllDealsView.setVisibility(View.GONE);
                rvDealsBanners.setVisibility(View.GONE);
                tvDealsBannersHeader.setVisibility(View.GONE);
            }


            if (mRecommendedBanners != null && !mRecommendedBanners.isEmpty()) {

                if (recommendationsBannersHeaderText != null && !recommendationsBannersHeaderText.isEmpty()) {
                    tvRecommendationsBannersHeader.setText(recommendationsBannersHeaderText);
                    tvRecommendationsBannersHeader.setVisibility(View.VISIBLE);
                } else {
                    tvRecommendationsBannersHeader.setVisibility(View.GONE);
                }

                rvRecommendedBanners.setVisibility(View.VISIBLE);

                int horizontalPadding = ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_medium)
                        - ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_small);
                int padTop = ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_small);
                int padBottom = ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_tiny);
                if (tvRecommendationsBannersHeader.getVisibility() == View.VISIBLE) {
                    padTop = 0;
                }
                rvRecommendedBanners.setPadding(horizontalPadding, padTop, horizontalPadding, padBottom);
                rvRecommendedBanners.setClipToPadding(false);

                // Recommended banners skip the banner-clicked event and are reported with their
                // restaurant id.
                recommendationsRecyclerViewAdapter =
                        new BannersRecyclerViewAdapter(mActivity, new BannersRecyclerViewAdapter.Listener() {
                            @Override
                            public void onBannerClick(ZBanner banner, int bannerPosition) {
                                sendToJumboForBannerClick(banner, true, bannerPosition);
                                DeviceUtils.openDeeplink(mActivity,
                                        appendDeepLink(banner.getDeeplink()));
                            }
                        }, mRecommendedBanners, width);

                rvRecommendedBanners.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
                rvRecommendedBanners.setAdapter(recommendationsRecyclerViewAdapter);
            } else {
                rvRecommendedBanners.setVisibility(View.GONE);
                tvRecommendationsBannersHeader.setVisibility(View.GONE);
            }

            //Treats
            View treatsHeaderContainer = headerview.findViewById(R.id.treats_search_header_container);

            // The plan card shows only when it has a title, and it is clickable only when it also
            // has a link.
            if (mTreatsPlanInfo != null && !StringUtils.isBlank((CharSequence) mTreatsPlanInfo.getTitle())) {

                ZTreatsPlanView treatsPlanView = (ZTreatsPlanView) headerview.findViewById(R.id.treats_search_header);

                treatsPlanView.setPlanData(mTreatsPlanInfo.getTitle(), mTreatsPlanInfo.getSubTitle(),
                        "drawable://" + R.drawable.treats_banner_home, mTreatsPlanInfo.getSubSubTitle());

                if (!StringUtils.isBlank((CharSequence) mTreatsPlanInfo.getDeeplink())) {
                    treatsPlanView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DeviceUtils.openDeeplink(mActivity, mTreatsPlanInfo.getDeeplink());
                            AnalyticsTracker.track(AnalyticsEventBuilder
                                    .newBuilder()
                                    .setEventName("O2TreatsBannerClick")
                                    .setLabel(mTreatsPlanInfo.getDeeplink())
                                    .build());
                        }
                    });
                }

                treatsPlanView.setVisibility(View.VISIBLE);
                treatsHeaderContainer.setVisibility(View.VISIBLE);

            } else {

                treatsHeaderContainer.setVisibility(View.GONE);
            }

            // The cuisine strip is built only when showListHeaders is set and the response
            // contained cuisines; otherwise the strip and its title are hidden.
            if ((showListHeaders) && (mDeliveryCuisinesFilters != null) && (!mDeliveryCuisinesFilters.isEmpty())) {
                // Each tile is the content width divided by 1.8, but at least 120 dp. For example,
                // 1080 px minus two 8 px paddings and one 16 px padding is 1048, which gives 582
                // px tiles.
                int minWidth = ZUtil.dipToPixels(120.0F);
                int cuisineBoxWidth = width - (int) (mActivity.getResources().getDimension(
                        R.dimen.padding_small))
                        * 2 - (int) (mActivity.getResources().getDimension(R.dimen.padding_medium));
                cuisineBoxWidth = (int) (cuisineBoxWidth / 1.8)
                        < minWidth ? minWidth : (int) (cuisineBoxWidth / 1.8);
                LinearLayout layout = (LinearLayout) headerview.findViewById(R.id.layout_cuisines);
                layout.removeAllViews();
                // Render cuisines
                for (int i = 0; i < mDeliveryCuisinesFilters.size(); i++) {
                    final View view = LayoutInflater.from(getActivity()).inflate(R.layout.cuisine_rv_list_item, null, false);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cuisineBoxWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Margins: the first tile has a medium left edge, the last tile a medium right
                    // edge, and the others small gaps on both sides. A single tile takes the
                    // last-tile margins.
                    if (i == mDeliveryCuisinesFilters.size() - 1) {
                        params.leftMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_small);
                        params.rightMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_medium);
                    } else if (i > 0) {
                        params.rightMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_small);
                        params.leftMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_small);
                    } else {
                        params.rightMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_small);
                        params.leftMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_medium);
                    }
                    params.bottomMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_very_small);
                    view.setLayoutParams(params);
                    // Setting cuisine image
                    ImageView imageView = (ImageView) view.findViewById(R.id.iv_cuisine);
                    try {
                        ImageLoader.loadImage(imageView, null, mDeliveryCuisinesFilters.get(i).getImageUrl(), 6);
                    } catch (IndexOutOfBoundsException e) {
                        CrashReporter.logException(e);
                    }
                    final int position = i;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                sendToJumboForCuisineHomeItemClick(mDeliveryCuisinesFilters.get(position));
                                // Builds a key=id filter and sends it under
                                // o2_deeplink_search_query, the argument that onActivityCreated
                                // turns into a filter map.
                                String cuisineFilter = mDeliveryCuisinesFilters.get(position).getKey() + "=" + mDeliveryCuisinesFilters.get(position).getId();
                                navigateToSearch(cuisineFilter);
                            } catch (ArrayIndexOutOfBoundsException e) {
                                CrashReporter.logException(e);
                            }
                        }
                    });
                    layout.addView(view);
                }
            } else {
                headerview.findViewById(R.id.hsv_cuisine).setVisibility(View.GONE);
                headerview.findViewById(R.id.cusines_header).setVisibility(View.GONE);
            }

           // The restaurants title shows only when its text is not blank.
           if (restaurantsHeaderText != null && !"".equals(restaurantsHeaderText.trim())) {
               TextView recommendation_title = (TextView) headerview.findViewById(R.id.restaurants_header);
               recommendation_title.setText(restaurantsHeaderText);
               recommendation_title.setVisibility(View.VISIBLE);
           } else {
               ((TextView) headerview.findViewById(R.id.restaurants_header)).setVisibility(View.GONE);
           }


            mRestaurantList.addHeaderView(headerview);
        }
    }



    /**
     * Opens RestaurantListActivity with the filter query under the same key that onActivityCreated
     * reads from the fragment arguments.
     */
    private void navigateToSearch(String searchUrl){
        Intent intent = new Intent(mActivity, RestaurantListActivity.class);
        intent.putExtra("Source","Router");
        if(searchUrl != null && !searchUrl.isEmpty())
            intent.putExtra("o2_deeplink_search_query",searchUrl);
        startActivity(intent);
    }

    /**
     * Returns the measured row image size, for example &required_height=200&required_width=240, or
     * an empty string when either size is 0.
     */
    public String getImageSizeInformationStringForUrl() {
        if (mOldRestaurantSnippetImageWidth > 0 & mOldRestaurantSnippetImageHeight > 0) {
            return "&required_height=" + mOldRestaurantSnippetImageHeight +
                    "&" + "required_width=" + mOldRestaurantSnippetImageWidth;
        }
        return "";
    }

    /**
     * Returns each filter as &key=value, for example &sort=popular&cuisine=5, in HashMap order. As
     * a side effect it copies each pair into filterMapJsonObject.
     */
    public String getFilterString() {

        String strFilter = "";
        if (filterMap != null) {
            for (Map.Entry<String, String> entry : filterMap.entrySet()) {
                strFilter += "&" + entry.getKey() + "=" + entry.getValue();
                try {
                    filterMapJsonObject.put(entry.getKey(), entry.getValue());
                } catch (Exception ex) {
                }
            }
        }
        return strFilter;
    }

    /**
     * Calls getFilterString first so that the JSON holds the current filters.
     */
    public JSONObject getFilterJsonObject() {
        getFilterString();
        return filterMapJsonObject;
    }

    /**
     * Adds the selected address id when there is one. For search URLs it first adds '?' or '&';
     * for example, .../search.json?lat=1 becomes .../search.json?lat=1&address_id=7. With
     * isSearchUrl false the caller must already have added the separator. A blank url or no
     * address returns the url unchanged.
     */
    private String getAddressIdAddedURL(String url, boolean isSearchUrl) {
        int address_id = 0;
        if (null != mUserSelectedAddress && mUserSelectedAddress.getId() > 0   && !TextUtils.isEmpty(url)) {
            String separator = "&";
            address_id = mUserSelectedAddress.getId();
            StringBuilder urlBuilder = new StringBuilder();
            if(isSearchUrl) {
                urlBuilder.append(!url.contains("?") ? "?" : separator);
            }
            urlBuilder.append("address_id=").append(address_id);
            url = url + urlBuilder.toString();
        }
        return url;
    }


    /**
     * With feature info present, it hides the filter button for event lists and adds a header with
     * an image and how-it-works steps. Without feature info nothing is added.
     */
    private void setUpPreOrderHeader(ZFeatureInfo o2TabDefaultModel) {

        if(o2TabDefaultModel != null) {

            if (mPreOrderEventId > 0) {
                mGetView.findViewById(R.id.filters).setVisibility(View.GONE);
            } else {
                mGetView.findViewById(R.id.filters).setVisibility(View.VISIBLE);
            }

            View view = inflater.inflate(R.layout.ordering_pre_order_header, null);

            ImageView headerImageView = (ImageView) view.findViewById(R.id.pre_order_header_image);
            CardView instructionsSection = (CardView) view.findViewById(R.id.how_it_works_section);

            displayPreOrderHeaderImage(o2TabDefaultModel, headerImageView);
            displayInstructionsSection(o2TabDefaultModel, instructionsSection);
            if (mRestaurantList != null) {
                view.setTag("preOrderHeaderView");
                mRestaurantList.addHeaderView(view);
            }
        }
    }

    /**
     * Uses the feature's header image, or a fixed default when there is none. Cached images load
     * with flag 0 and others with 5, as in the other image loads in this class.
     */
    private void displayPreOrderHeaderImage(ZFeatureInfo o2TabDefaultModel, ImageView headerImageView) {

        headerImageView.setVisibility(View.VISIBLE);
        String url = "https://images.example/data/res_imagery/18233593_RESTAURANT_0bdc932df2cc8e1fdd4191689e587ee1.jpg";
        if (!StringUtils.isBlank((CharSequence) o2TabDefaultModel.getHeaderImage()))
            url = o2TabDefaultModel.getHeaderImage();

        boolean isImageCached = ImageLoader.isCached(url);

        ImageLoader.loadImage(headerImageView, null,
                url, !isImageCached ? 5 : 0,
                ZUtil.getImageLoadingListener(headerImageView,
                        isImageCached, placeHolderImage));
    }

    /**
     * Runs only when there is at least one step. The card's top margin is two thirds of the header
     * image height, for example 120 px for a 180 px image.
     */
    private void displayInstructionsSection(ZFeatureInfo o2TabDefaultModel, CardView instructionsSection) {
        if (!o2TabDefaultModel.getInstructionSet().isEmpty()) {
            if (!StringUtils.isBlank((CharSequence) o2TabDefaultModel.getHeaderText())) {
                ZTextView howItWorksLabel = (ZTextView) instructionsSection.findViewById(R.id.how_it_works_label);
                howItWorksLabel.setText(o2TabDefaultModel.getHeaderText());
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) instructionsSection.getLayoutParams();
            params.topMargin = (ResourceUtils.getDimensionPixelOffset2(R.dimen.header_image_height) * 2) / 3;
            instructionsSection.setVisibility(View.VISIBLE);
            LinearLayout instructionContainer = (LinearLayout) instructionsSection.findViewById(R.id.how_it_works_items_container);
            for (ZInstruction instruction : o2TabDefaultModel.getInstructionSet()) {
                View instructionView = bindInstructionDataToInstructionItemView(instruction);
                instructionContainer.addView(instructionView);
            }
        }
    }

	/**
	 * Loads one more page for the given list type and merges it into the accumulated response on
	 * the UI thread. loadMore builds the URL, and this constructor adds the common params to it.
	 */
	private class LoadMoreRestaurants extends AsyncTask<Void, Void, ArrayList<RestaurantSuggestionResponse.RestaurantCategory>> {

		RestaurantSuggestionResponse restaurantSuggestionResponse = new RestaurantSuggestionResponse();
		String url = "";
		boolean fetched = false;
		int type = LOAD_MORE_TYPE_SUGGESTION;

		public LoadMoreRestaurants(int type, String url) {
			super();
			this.type = type;
			this.url = url + ApiParams.getCommonParams();
		}

		@Override
		protected void onPreExecute() {
			// Marks a load as in progress and switches the footer to its spinner, but only while
			// the fragment is attached.
			if (isAdded()) {
				loadingMoreRestaurants = true;
				footerView.setVisibility(View.VISIBLE);
				footerView.findViewById(R.id.footer_retry_text).setVisibility(View.GONE);
				footerView.findViewById(R.id.footer_progress_bar_small).setVisibility(View.VISIBLE);
			}
			super.onPreExecute();
		}

		@Override
		protected ArrayList<RestaurantSuggestionResponse.RestaurantCategory> doInBackground(Void... arg0) {
			try {
				ZUtil.ZLog("url", url);
				// A null result skips the merge in onPostExecute and leaves the accumulated data
				// untouched.
				restaurantSuggestionResponse = (RestaurantSuggestionResponse) (RequestWrapper.RequestHttp(url, "ORDERING_SUGGESTIONS", 86400));
				fetched = true;
			} catch (Exception e) {
				CrashReporter.logException(e);
			}
			// The page is merged in onPostExecute, on the UI thread that reads the list.
			return null;
		}

		/**
		 * A search page extends searchedRestaurantResponse and returns its categories. A
		 * suggestion page extends suggestedRestaurantResponse, refreshes the shared list and the
		 * cuisine ids, and returns the list. After a failed fetch the existing suggestions are
		 * returned unchanged.
		 */
		private ArrayList<RestaurantSuggestionResponse.RestaurantCategory> mergePage() {
			try {
				// A typed search's next page goes into the search results the list shows
				if (fetched && restaurantSuggestionResponse != null && type == LOAD_MORE_TYPE_SEARCH) {
					searchedRestaurantResponse.appendResponse(restaurantSuggestionResponse, null);
					return searchedRestaurantResponse.getCategories();
				}
				if (fetched && restaurantSuggestionResponse != null) {
					// The new page is merged into the accumulated response, and the shared list is
					// then re-read from it. The merge runs on the UI thread.
					suggestedRestaurantResponse.appendResponse(restaurantSuggestionResponse, mSuggestedRestaurantsHashMap);
					suggestedRestaurants = suggestedRestaurantResponse.getCategories();
					cuisineIDs = restaurantSuggestionResponse.getCuisinesID();
				}
			} catch (Exception e) {
				CrashReporter.logException(e);
			}
			return suggestedRestaurants;
		}

		@Override
		protected void onPostExecute(ArrayList<RestaurantSuggestionResponse.RestaurantCategory> categories) {

			try {
				// doInBackground always returns null, so the merged list replaces that value here.
				categories = mergePage();
				if (isAdded() && !destroyed) {
					loadingMoreRestaurants = false;
					searchTabLayout.findViewById(R.id.search_text_playcard).setVisibility(View.GONE);

					// The counts and the footer update only when the new page itself had
					// restaurants in its first category.
					if ((restaurantSuggestionResponse != null) && ((categories != null) && !categories.isEmpty()) && (restaurantSuggestionResponse.getCategories() != null) && (restaurantSuggestionResponse.getCategories().size() > 0) && (restaurantSuggestionResponse.getCategories().get(0).getRestaurants() != null)) {


						if (type == LOAD_MORE_TYPE_SEARCH) {

							// For example, 20 search results plus a page of 20 rows makes 40,
							// which becomes the next start offset.
							searchResultCount = searchResultCount
									+ restaurantSuggestionResponse.getCategories().get(0).getRestaurants().size();
							AnalyticsTracker.track(AnalyticsEventBuilder.create()
									.name("O2HomePageLoaded").value(String.valueOf(searchResultCount))
									.build());
						} else {

							suggestedResultCount = suggestedResultCount
									+ restaurantSuggestionResponse.getCategories().get(0).getRestaurants().size();
							AnalyticsTracker.track(AnalyticsEventBuilder.create()
									.name("O2HomePageLoaded").value(String.valueOf(suggestedResultCount))
									.build());

                            //send data to jumbo
                            if (suggestedRestaurantResponse != null && suggestedRestaurantResponse.getCategories() != null && restaurantSuggestionResponse != null && restaurantSuggestionResponse.getCategories() != null) {
                                // Reports the new page's restaurants with their 1-based positions
                                // in the whole accumulated first category. Only ads and boosted
                                // restaurants produce records.
                                sendDataToJumbo(suggestedRestaurantResponse.getCategories().get(0).getRestaurants(), restaurantSuggestionResponse.getCategories().get(0).getRestaurants(), null, "serve");
                            }
						}




						if (restaurantSuggestionResponse.hasMore()) {
							footerView.setVisibility(View.VISIBLE);
						} else {
							footerView.setVisibility(View.GONE);
						}
                        mRestaurantWrapperAdapter.notifyDataSetChanged();
					} else {
                        // An empty or failed page while offline shows the retry text; while online
                        // it just hides the footer.
                        if (!ApiParams.isConnected(mActivity.getApplicationContext())) {

                            if (footerView.getVisibility() != View.VISIBLE) {
                                footerView.setVisibility(View.VISIBLE);
                            }
                            footerView.findViewById(R.id.footer_retry_text).setVisibility(View.VISIBLE);
                            footerView.findViewById(R.id.footer_progress_bar_small).setVisibility(View.GONE);

                        } else {
                            footerView.setVisibility(View.GONE);
                        }
					}
				}
			} catch (Exception e) {
				CrashReporter.logException(e);
			}
		}
	}

	/**
	 * A null instruction gives an empty view, so the loop in displayInstructionsSection can add it
	 * without checks.
	 */
	private View bindInstructionDataToInstructionItemView(ZInstruction suggestedInstruction) {
		View instructionView;
		if (suggestedInstruction == null) {
			instructionView= new View(getContext());
		} else {
			instructionView = inflater.inflate(R.layout.ordering_instructions_item, null);
			ZImageView image = (ZImageView) instructionView.findViewById(R.id.instruction_image);
			ZTextView text = (ZTextView)  instructionView.findViewById(R.id.instruction_item_label);
			ZTextView desc = (ZTextView)  instructionView.findViewById(R.id.instruction_item_text);
			text.setText(suggestedInstruction.getTitle());
			desc.setText(suggestedInstruction.getSubtitle());
			ImageLoader.loadImage(image, null, suggestedInstruction.getImageUrl(), 0, ZUtil.getImageLoadingListener(image, false, placeHolderImage));
		}
		return instructionView;
	}

	/**
	 * The count is -2 when the search failed.
	 */
	private void sendToJumboHomeSearchResultsShownEvent(int searchResultCount) {
        AnalyticsTracker.track(AnalyticsEventBuilder.create()
                .name("O2HomeSearchResultsShown").value(String.valueOf(searchResultCount))
                .build());
	}
    /**
     * The count is -1 when offline and -2 for an empty list; in the empty-list case the label is
     * any server message.
     */
    private void sendToJumboHomePageLoadedEvent(int suggestedResultCount, String deepLinkUrl) {
        AnalyticsTracker.track(AnalyticsEventBuilder.create()
                .name("O2HomePageLoaded")
                .value(String.valueOf(suggestedResultCount))
                .label(deepLinkUrl)
                .build());
    }
    /**
     * Attributes are added only when they are present. A subzone of 0 is still sent, because only
     * values below 0 are left out.
     */
    private void logCleverTapO2HomeBannerClickedEvent(ZBanner banner, int position){
        HashMap<String, Object> eventAttributes = new HashMap<>();
        if (!StringUtils.isBlank(banner.getTagline())) {
            eventAttributes.put("BannerLabel", banner.getTagline());
        }
        if (!StringUtils.isBlank(banner.getTitle())) {
            eventAttributes.put("Title", banner.getTitle());
        }
        if (!StringUtils.isBlank(banner.getSubTitle())) {
            eventAttributes.put("Description", banner.getSubTitle());
        }
        if (position > -1)
            eventAttributes.put("Position", position);
        if (mDeliverySubzoneId > -1)
            eventAttributes.put("DeliverySubzoneID", mDeliverySubzoneId);
        if (!StringUtils.isBlank(mDeliverySubzoneName)) {
            eventAttributes.put("DeliverySubzone", mDeliverySubzoneName);
        }
        Analytics.sendEvent(BridgeMessage.builder().name("O2HomeBannerClicked").extras(eventAttributes).async(true).persistent(true).silent(true).build());
    }

    /**
     * @param restaurants sent all restaurants
     * @param adCarouselClicked clicked restaurant
     * @return the 1-based position of the clicked restaurant, or -1 if it is not in the list
     */
    public int indexOfRestaurant(List<Restaurant> restaurants, Restaurant adCarouselClicked) {
        for (int i = 0; i < restaurants.size(); i++) {
            // Matches by id, so a different object for the same restaurant is still found.
            if (restaurants.get(i).getId() == adCarouselClicked.getId()) {
                return i + 1;
            }
        }
        return -1;
    }

    private void logCleverTapO2HomeViewedEvent(){
        HashMap<String, Object> eventAttributes = new HashMap<>();
        if (mDeliverySubzoneId > -1)
            eventAttributes.put("DeliverySubzoneID", mDeliverySubzoneId);
        if (!StringUtils.isBlank(mDeliverySubzoneName)) {
            eventAttributes.put("DeliverySubzone", mDeliverySubzoneName);
        }
        Analytics.sendEvent(BridgeMessage.builder().name("O2HomeViewed").extras(eventAttributes).async(true).persistent(true).silent(true).build());
    }

    private void logCleverTapO2SearchResultClicked(Restaurant restaurant, int searchResultPosition){
        HashMap<String, Object> eventAttributes = new HashMap<>();
        if (restaurant!=null){
            eventAttributes.putAll(Analytics.getBaseRestaurantParams(restaurant));
            eventAttributes.putAll(OrderSDK.getO2RestaurantDataSearchClick(restaurant));
        }
        // Only positions above 0 are sent, so a click on the first row (position 0) is reported
        // without ResultPosition.
        if (searchResultPosition > 0)
            eventAttributes.put("ResultPosition", searchResultPosition);
        if (mDeliverySubzoneId > -1)
            eventAttributes.put("DeliverySubzoneID", mDeliverySubzoneId);
        if (!StringUtils.isBlank(mDeliverySubzoneName)) {
            eventAttributes.put("DeliverySubzone", mDeliverySubzoneName);
        }
        if (!StringUtils.isBlank(mSearchQuery)) {
            eventAttributes.put("SearchQuery", mSearchQuery);
        }
        Analytics.sendEvent(BridgeMessage.builder().name("O2SearchResultClicked").extras(eventAttributes).async(true).persistent(true).silent(true).build());
    }

    /**
     * Three call shapes. With searched restaurants, each is reported, with its position taken from
     * suggestedRestaurants when given and otherwise from the searched list itself. With only a
     * clicked restaurant, that one is reported. With only suggestions, each is reported. When
     * several lists are passed, the searched list is used.
     */
    public void sendDataToJumbo(List<Restaurant> suggestedRestaurants, List<Restaurant> searchedRestaurants, Restaurant adCarouselClicked, String action){
        if (searchedRestaurants != null) {
            for (Restaurant searchRestaurant : searchedRestaurants) {
                if (suggestedRestaurants != null) {
                    sendRestaurantDataToJumbo(suggestedRestaurants, searchRestaurant, action);
                } else {
                    sendRestaurantDataToJumbo(searchedRestaurants, searchRestaurant, action);
                }
            }
        }else if (adCarouselClicked != null){
            sendRestaurantDataToJumbo(suggestedRestaurants, adCarouselClicked, action);
        } else if (suggestedRestaurants != null) {
            for (Restaurant suggestedRestaurant : suggestedRestaurants) {
                sendRestaurantDataToJumbo(suggestedRestaurants, suggestedRestaurant, action);
            }
        }
    }

    /**
     * Only restaurants tracked as ads get a jadtracking record, and only boosted ones go to
     * trackBoostedAd; all others are ignored. ad_position is the 1-based index, or a single space
     * when the restaurant is not in the list.
     */
    public void sendRestaurantDataToJumbo(List<Restaurant> suggestedRestaurants, Restaurant restaurant, String action){
        if ((restaurant!=null) && restaurant.isShouldTrackAsAd()){
            Map dataMap = new HashMap<>();
            dataMap.put("action", action);
            dataMap.put("isNewAd", restaurant.getAdType());
            if (suggestedRestaurants != null){
                dataMap.put("ad_position", indexOfRestaurant(suggestedRestaurants, restaurant)!=-1?indexOfRestaurant(suggestedRestaurants, restaurant)+"":" ");
            }
            dataMap.put("banner_id", restaurant.getIsO2Ad()+"");
            dataMap.put("entity_type","restaurant");
            dataMap.put("entity_id", restaurant.getId()+"");
            dataMap.put("slider_sequence", restaurant.getAdPosition()+"");
            dataMap.put("display_page", "o2_search");
            dataMap.put("location_id", mDeliverySubzoneId+"");
            dataMap.put("location_type", "dsz");
            dataMap.put("version","2");
            // Sends the current filters as JSON, refreshed by getFilterJsonObject.
            dataMap.put("data", getFilterJsonObject().toString());
            AnalyticsTracker.trackData("jadtracking", dataMap,"","");
        }
        if ((restaurant!=null)&&restaurant.isBoostedAd()){
            ZTracker.trackBoostedAd(restaurant, action);
        }

    }

    /**
     * Expandable adapter whose groups are the response categories and whose children are their
     * restaurants. Groups draw as empty views and setAdapter expands them all, so the list looks
     * flat. objects and filtered are flat lists used only by the name filter.
     */
    private class RestaurantCategoryAdapter extends BaseExpandableListAdapter {
        public ArrayList<Restaurant> objects = new ArrayList<>();
        public ArrayList<Restaurant> filtered = new ArrayList<>();
        ArrayList<RestaurantSuggestionResponse.RestaurantCategory> categories = new ArrayList<>();
        int colorName;
        int colorLocality;
        StickyHeaderExpandableListView categoryListView;
        private Filter filter;

        public RestaurantCategoryAdapter(ArrayList<RestaurantSuggestionResponse.RestaurantCategory> categories, StickyHeaderExpandableListView categoryListView) {
            this.categories = categories;
            this.categoryListView = categoryListView;
            for (RestaurantSuggestionResponse.RestaurantCategory category:this.categories) {
                objects.addAll(category.getRestaurants());
            }
            // filtered starts as a shallow copy of all restaurants.
            filtered = (ArrayList<Restaurant>) objects.clone();

            colorName = mActivity.getResources().getColor(R.color.color_text_grey);
            colorLocality = mActivity.getResources().getColor(R.color.color_text_grey);
        }

        @Override
        public int getGroupCount() {
            return categories.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return categories.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Returns an empty view so that category groups take no space.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View convertViewNew = new View(getContext());
            return convertViewNew;
        }

        /**
         * Checks every level, so a missing category or restaurant list counts as 0 children.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            if (categories != null &&
                    categories.size() > groupPosition &&
                    categories.get(groupPosition) != null &&
                    categories.get(groupPosition).getRestaurants() != null) {
                return categories.get(groupPosition).getRestaurants().size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return categories.get(groupPosition).getRestaurants().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Works like searchListLastViewedPosition but belongs to this adapter, so it starts again
         * from 0 with each new adapter.
         */
        private int suggestionListLastViewedPosition = 0;



        /**
         * Builds an adapter with empty lists.
         */
        public RestaurantCategoryAdapter(){
            categories = new ArrayList<>();
            this.objects = new ArrayList<Restaurant>();
            this.filtered = new ArrayList<Restaurant>();
        }

        /**
         * Binds one restaurant row. A row with a positive id, or a pre-address row, is drawn; any
         * other row, or any exception while binding, gives a hidden empty view. There are two
         * layouts: the info snippet, with up to two info fields, and the plain snippet, with
         * offers and closing text.
         */
        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            View v = convertView;
            if (categories != null && categories.size() > groupPosition && categories.get(groupPosition)!=null && categories.get(groupPosition).getRestaurants()!=null && categories.get(groupPosition).getRestaurants().size() > childPosition) {
                try {
                    final Restaurant res = categories.get(groupPosition).getRestaurants().get(childPosition);
                    // Pre-address rows are drawn even without a positive id.
                    if ((res != null && res.getId() > 0)||(res != null && res.getIsPreAddress() == 1)) {

                        // The layout is picked from isShowInfoSnippet; a passed-in view is reused
                        // only when its tag shows it was inflated for the same layout.
                        if (v == null || !Boolean.valueOf(res.isShowInfoSnippet()).equals(v.getTag())) {
                            if(res.isShowInfoSnippet())
                                v = inflater.inflate(R.layout.ordering_restaurant_info_snippet, parent, false);
                            else {
                                v = inflater.inflate(R.layout.ordering_restaurant_snippet, parent, false);
                            }
                            v.setTag(Boolean.valueOf(res.isShowInfoSnippet()));
                        }

                        // Sends one impression for each new row reached: the counter grows by one
                        // only when the row is at or past it. For example, rows 0, 1 and 2 each
                        // send once, and scrolling back to row 1 sends nothing.
                        if(isSearchActive&&searchListLastViewedPosition<=childPosition){
                            searchListLastViewedPosition++;
                            sendDataToJumbo(categories.get(0).getRestaurants(), null, res, "impression");
                        }
                        else{
                            if(suggestionListLastViewedPosition<=childPosition){
                                suggestionListLastViewedPosition++;
                                sendDataToJumbo(categories.get(0).getRestaurants(), null, res, "impression");
                            }

                        }

                        if (v.getVisibility() != View.VISIBLE)
                            v.setVisibility(View.VISIBLE);

                        if (res.isShowInfoSnippet()) {

                            final RelativeLayout layoutResImage = (RelativeLayout) v.findViewById(R.id.layout_res_image);
                            final RoundedImageView ivResImage = (RoundedImageView) v.findViewById(R.id.iv_res_image);

                            final ZTextView name = (ZTextView) v.findViewById(R.id.tv_res_name);
                            name.setText(res.getName());

                            final ZTextView cuisines = (ZTextView) v.findViewById(R.id.tv_res_cuisines);
                            if (res.getCuisines() != null && !res.getCuisines().equals("")) {
                                cuisines.setText(res.getCuisines());
                                cuisines.setVisibility(View.VISIBLE);
                            } else {
                                cuisines.setVisibility(View.GONE);
                            }

                            final ZRatingView ratingView = (ZRatingView) v.findViewById(R.id.restaurant_rating);
                            ratingView.setVisibility(View.VISIBLE);
                            ratingView.setRating(res.getUserRating());
                            UiUtils.setRatingBackground(res.getUserRating(), ratingView);

                            //Adding zomato exclusive tag text
                            if (res.getExclusiveZomatoText() != null && res.getExclusiveZomatoText().trim().length() > 0) {
                                v.findViewById(R.id.zomato_exclusive_tag).setVisibility(View.VISIBLE);
                                ((ZTextView) v.findViewById(R.id.zomato_exclusive_tag)).setText(res.getExclusiveZomatoText());
                            } else {
                                v.findViewById(R.id.zomato_exclusive_tag).setVisibility(View.GONE);
                            }

                            //Serves

                            ZTextView serves = (ZTextView) v.findViewById(R.id.tv_serves);
                            if (res.getHighlightDishes() != null && res.getHighlightDishes().trim().length() > 0) {
                                serves.setVisibility(View.VISIBLE);
                                serves.setText(Html.fromHtml(ResourceUtils.getString(R.string.serves) + " - " + res.getHighlightDishes()));
                            } else {
                                serves.setVisibility(View.GONE);
                            }

                            //Cost per person
                            if (!StringUtils.isBlank(res.getCostDisplay())) {
                                ((TextView) v.findViewById(R.id.cost_per_person)).setText(res.getCostDisplay());
                                v.findViewById(R.id.cost_per_person).setVisibility(View.VISIBLE);
                            } else {
                                v.findViewById(R.id.cost_per_person).setVisibility(View.GONE);
                            }

                            // Cash only
                            if (!StringUtils.isBlank(res.getPaymentDisplay())) {
                                ((ZTextView) v.findViewById(R.id.tv_cash_only)).setText(res.getPaymentDisplay());
                                v.findViewById(R.id.tv_cash_only).setVisibility(View.VISIBLE);
                            } else {
                                v.findViewById(R.id.tv_cash_only).setVisibility(View.GONE);
                            }

                            String deliveryMode = "";

                            // The mode shown in the row is the preferred mode when several modes
                            // exist, and the server's default mode otherwise.
                            if (mMultipleModeAvail == 1 && mPreferredMode != null && mPreferredMode.trim().length() > 0) {
                                deliveryMode = mPreferredMode;
                            } else if (mDeafultMode != null && mDeafultMode.trim().length() > 0) {
                                deliveryMode = mDeafultMode;
                            }

                            ZTextView deliveryTime = (ZTextView) v.findViewById(R.id.tv_delivery_time);
                            // Pre-order lists hide the delivery time and its dot.
                            if (mPreOrderEventId > 0) {
                                deliveryTime.setVisibility(View.GONE);
                                v.findViewById(R.id.icon_dot1).setVisibility(View.GONE);
                            } else {
                                    String avgTime = "";
                                    // For delivery the row shows the server's text. For pickup it
                                    // formats the minutes, so 15 gives the ordersdk_minutes string
                                    // for 15. In all other cases the text is empty.
                                    if (deliveryMode.equalsIgnoreCase("delivery") && !StringUtils.isBlank(res.getAverageDeliveryTimeDisplay())) {
                                        avgTime = res.getAverageDeliveryTimeDisplay();

                                    } else if (deliveryMode.equalsIgnoreCase("pickup")) {
                                        if (res.getAvgPickupTime() > 0) {
                                            avgTime = ResourceUtils.getFormattedString(R.string.ordersdk_minutes, (int) res.getAvgPickupTime());
                                        }
                                    }
                                    deliveryTime.setText(avgTime);
                            }

                            // Min order
                            ZTextView minOrder = (ZTextView) v.findViewById(R.id.tv_min_order);
                            String minOrderStr = ResourceUtils.getFormattedString(R.string.ordersdk_min_order, ZUtil.getPriceStringInteger(res.getCurrency(), res.getMinOrder(), res.isCurrencySuffix()));
                            // The server's min-order text is used when present; otherwise the
                            // formatted price is used.
                            minOrder.setText(StringUtils.isBlank(res.getMinOrderDisplay()) ? minOrderStr : res.getMinOrderDisplay());
                            ArrayList<Restaurant.ResInfo> resInfoArrayList = res.getResInfoItems();
                            if (resInfoArrayList != null && resInfoArrayList.size() > 0) {
                                // Only the first two info items are shown. A missing second item
                                // becomes a new ResInfo, and field 2 hides when that item has no
                                // text.
                                Restaurant.ResInfo first = res.getResInfoItems().get(0);
                                Restaurant.ResInfo second = new Restaurant.ResInfo();
                                if(resInfoArrayList.size() > 1){
                                    second = resInfoArrayList.get(1);
                                }

                                if (first != null && !StringUtils.isBlank(first.getText())) {
                                    v.findViewById(R.id.field1_container).setVisibility(View.VISIBLE);
                                    v.findViewById(R.id.tv_field1).setVisibility(View.VISIBLE);
                                    ((TextView) v.findViewById(R.id.tv_field1)).setText(first.getText());
                                    if (!StringUtils.isBlank(first.getIcon())) {
                                        ((IconFont) v.findViewById(R.id.iconfont_field1)).setText(first.getIcon());
                                        v.findViewById(R.id.iconfont_field1).setVisibility(View.VISIBLE);
                                    } else {
                                        v.findViewById(R.id.iconfont_field1).setVisibility(View.GONE);
                                    }

                                    if (ZUtil.isValidColor(first.getTextColor())) {
                                        ((TextView) v.findViewById(R.id.tv_field1)).setTextColor(Color.parseColor(first.getTextColor()));
                                        ((IconFont) v.findViewById(R.id.iconfont_field1)).setTextColor(Color.parseColor(first.getTextColor()));
                                    }

                                    if (ZUtil.isValidColor(first.getBgColor())) {
                                        v.findViewById(R.id.field1_container).setBackgroundColor(Color.parseColor(first.getBgColor()));
                                    }
                                } else {
                                    v.findViewById(R.id.field1_container).setVisibility(View.GONE);
                                    v.findViewById(R.id.tv_field1).setVisibility(View.GONE);
                                }

                                if (second != null && !StringUtils.isBlank(second.getText())) {
                                    v.findViewById(R.id.field2_container).setVisibility(View.VISIBLE);
                                    v.findViewById(R.id.tv_field2).setVisibility(View.VISIBLE);
                                    ((TextView) v.findViewById(R.id.tv_field2)).setText(second.getText());
                                    if (!StringUtils.isBlank(second.getIcon())) {
                                        ((IconFont) v.findViewById(R.id.iconfont_field2)).setText(second.getIcon());
                                        v.findViewById(R.id.iconfont_field2).setVisibility(View.VISIBLE);
                                    } else {
                                        v.findViewById(R.id.iconfont_field2).setVisibility(View.GONE);
                                    }

                                    if (ZUtil.isValidColor(second.getTextColor())) {
                                        ((TextView) v.findViewById(R.id.tv_field2)).setTextColor(Color.parseColor(second.getTextColor()));
                                        ((IconFont) v.findViewById(R.id.iconfont_field2)).setTextColor(Color.parseColor(second.getTextColor()));
                                    }

                                    if (ZUtil.isValidColor(second.getBgColor())) {
                                        v.findViewById(R.id.field2_container).setBackgroundColor(Color.parseColor(second.getBgColor()));
                                    }

                                } else {
                                    v.findViewById(R.id.field2_container).setVisibility(View.GONE);
                                    v.findViewById(R.id.tv_field2).setVisibility(View.GONE);
                                }

                                final int corner_radius = ResourceUtils.getDimensionPixelOffset(R.dimen.corner_radius_small);

                                // One item gets all corners rounded. With two items the corner
                                // radii are split: the first field gets the first four radius
                                // values rounded, and the second field the last four.
                                if(resInfoArrayList.size() == 1){
                                    if(first!=null && ZUtil.isValidColor(first.getBgColor())){
                                        UiUtils.setCornerBackground(v.findViewById(R.id.field1_container),
                                                Color.parseColor(first.getBgColor()), corner_radius);
                                    }
                                } else {
                                    if(first!=null && ZUtil.isValidColor(first.getBgColor())){
                                        UiUtils.setRoundedBackground(v.findViewById(R.id.field1_container),
                                                Color.parseColor(first.getBgColor()),
                                                new float[]{corner_radius, corner_radius,
                                                        corner_radius, corner_radius,
                                                        0, 0, 0, 0});
                                    }
                                    if(second!=null && ZUtil.isValidColor(second.getBgColor())){
                                        UiUtils.setRoundedBackground(v.findViewById(R.id.field2_container),
                                                Color.parseColor(second.getBgColor()),
                                                new float[]{0, 0, 0, 0,
                                                corner_radius, corner_radius, corner_radius, corner_radius});
                                    }
                                }



                                v.findViewById(R.id.info_fields_container).setVisibility(View.VISIBLE);
                            } else {
                                v.findViewById(R.id.info_fields_container).setVisibility(View.GONE);
                            }



                            // Greys out the image of a restaurant that is not delivering now.
                            if (res.isDeliveringNow()) {
                                ivResImage.clearColorFilter();
                            } else {
                                ivResImage.setColorFilter(mGreyscaleFilter);
                            }

                            if (res.getDeliveryInfo() != null && res.getDeliveryInfo().isHasLogistics()) {
                                v.findViewById(R.id.tv_fulfilled_zomato).setVisibility(View.VISIBLE);
                            } else {
                                v.findViewById(R.id.tv_fulfilled_zomato).setVisibility(View.GONE);
                            }

                            //Set Special events/Promotions associated

                            LinearLayout layoutEventPromo = (LinearLayout) v.findViewById(R.id.layout_event_promo);
                            if (res.getSpecialEvent() != null && res.getSpecialEvent().size() > 0) {
                                layoutEventPromo.setVisibility(View.VISIBLE);
                                // The promo rows are rebuilt from scratch, because the view may be
                                // a reused one.
                                layoutEventPromo.removeAllViews();
                                for (int i = 0; i < res.getSpecialEvent().size(); i++) {
                                    View v_event = inflater.inflate(R.layout.ordering_res_specialevent_layout, null);

                                    ImageView imgEventImage = (ImageView) v_event.findViewById(R.id.iv_special_offer);
                                    ZTextView tvSpecialOfferText = (ZTextView) v_event.findViewById(R.id.tv_special_offer);

                                    tvSpecialOfferText.setText(res.getSpecialEvent().get(i).getEventPromoText());
                                    if (res.getSpecialEvent().get(i).getTextColor() != null) {
                                        // Color.parseColor throws on a bad colour; the catch
                                        // around the row logs it and returns a hidden view.
                                        tvSpecialOfferText.setTextColor(Color.parseColor(res.getSpecialEvent().get(i).getTextColor()));
                                    }

                                    if (res.getSpecialEvent().get(i).getBackgroundColor() != null) {
                                        GradientDrawable shape = (GradientDrawable) tvSpecialOfferText.getBackground();
                                        shape.setColor(Color.parseColor(res.getSpecialEvent().get(i).getBackgroundColor()));
                                    }

                                    if (res.getSpecialEvent().get(i).getEventPromoImage() != null && res.getSpecialEvent().get(i).getEventPromoImage().length() > 0) {
                                        // Promo images are sized to one sixth of the screen, for
                                        // example 180 x 320 px on a 1080 x 1920 screen.
                                        ImageLoader.loadSizedImage(imgEventImage, res.getSpecialEvent().get(i).getEventPromoImage(), width / 6, height/6);
                                    }

                                    layoutEventPromo.addView(v_event);

                                }
                            } else {
                                layoutEventPromo.setVisibility(View.GONE);
                            }

                            String featuredImageUrlString;

                            // Image order of preference: featured thumbnail, then featured image,
                            // then the plain thumbnail.
                            if (!StringUtils.isBlank(res.getO2FeaturedImageThumb())) {
                                featuredImageUrlString = res.getO2FeaturedImageThumb();
                            } else {
                                if (!StringUtils.isBlank(res.getO2FeaturedImage())) {
                                    featuredImageUrlString = res.getO2FeaturedImage();
                                } else {
                                    featuredImageUrlString = res.getThumbimage();
                                }
                            }

                            // Before L the image work is posted, so that the image layout's
                            // measured width and height are available when it runs.
                            if (!ZUtil.isAndroidL()) {

                                final String finalImageUrl = featuredImageUrlString;
                                layoutResImage.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((RelativeLayout.LayoutParams) layoutResImage.getLayoutParams()).height = layoutResImage.getHeight();
                                        ((RelativeLayout.LayoutParams) layoutResImage.getLayoutParams()).width = layoutResImage.getWidth();
                                        // The image is then made to fill its container.
                                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                        ivResImage.setLayoutParams(params);
                                        if (finalImageUrl != null && finalImageUrl.length() > 0) {
                                            try {
                                                boolean isCached = ImageLoader.isCached(
                                                        finalImageUrl);
                                                // cached images load without the fade animation
                                                ImageLoader.loadImage(
                                                        ivResImage, null,
                                                        finalImageUrl,
                                                        isCached ? 0 : 5,
                                                        ZUtil.getImageLoadingListener(ivResImage, isCached, placeHolderImage));
                                            } catch (Exception e) {
                                                CrashReporter.logException(e);
                                            }
                                        } else {
                                            ivResImage.setImageResource(R.color.color_text_grey);
                                        }

                                    }
                                });

                            } else {
                                if (featuredImageUrlString != null && featuredImageUrlString.length() > 0) {
                                    try {
                                        boolean isCached = ImageLoader.isCached(
                                                featuredImageUrlString);
                                        ImageLoader.loadImage(
                                                ivResImage, null,
                                                featuredImageUrlString,
                                                isCached ? 0 : 5,
                                                ZUtil.getImageLoadingListener(ivResImage, isCached, placeHolderImage));
                                    } catch (Exception e) {
                                        CrashReporter.logException(e);
                                    }
                                } else {
                                    ivResImage.setImageResource(R.color.color_text_grey);
                                }
                            }

                            // The ad label shows for ads and for boosted restaurants.
                            if(res.isShouldTrackAsAd() || res.isBoostedAd()){
                                v.findViewById(R.id.tv_ad).setVisibility(View.VISIBLE);
                            }else{
                                v.findViewById(R.id.tv_ad).setVisibility(View.GONE);
                            }

                            // source tells analytics how the list was reached: a query means
                            // search, more than one filter key means filters, and anything else
                            // means recommendations.
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (res != null && res.getId() > 0) {
                                        String source = "recommendations";
                                        if (!StringUtils.isBlank(mSearchQuery)) {
                                            source = "search";
                                        } else if (filterMap != null && filterMap.size() > 1) {
                                            source = "filters";
                                        }

                                        logCleverTapO2SearchResultClicked(res, childPosition);
                                        AnalyticsTracker.track(AnalyticsEventBuilder.newBuilder()
                                                .setAction("O2ResClick")
                                                .setLabel(String.valueOf(childPosition))
                                                .setValue(String.valueOf(res.getId()))
                                                .setSource(source)
                                                .build());

                                        // The click is reported with the restaurant's position in
                                        // the first category.
                                        sendDataToJumbo(categories.get(0).getRestaurants(), null, res, "click");

                                        Bundle bundle = new Bundle();

                                        // A pre-address row opens with its vendor id; otherwise an
                                        // event list passes its event id.
                                        if(res.getIsPreAddress()==1){
                                            bundle.putInt("vendor_id", res.getVendorId());
                                        } else if (mPreOrderEventId > 0) {
                                            bundle.putInt("event_id", mPreOrderEventId);
                                        }
                                        navigateToRestaurantMenu(res.getId(), res.getIsPreAddress(), childPosition, bundle, res.getIsO2Ad() == 1 ? ZUtil.IS_O2_AD_PARAM : "");
                                    }
                                }
                            });

                            v.findViewById(R.id.top_seperator).setVisibility(View.VISIBLE);
                            v.findViewById(R.id.bottom_separator).setVisibility(View.VISIBLE);

                        } else {
                            // Plain snippet: same name, cuisine and rating binding as above, plus
                            // offers and the closing text.
                            final RelativeLayout layoutResImage = (RelativeLayout) v.findViewById(R.id.layout_res_image);
                            final RoundedImageView ivResImage = (RoundedImageView) v.findViewById(R.id.iv_res_image);

                            final ZTextView name = (ZTextView) v.findViewById(R.id.tv_res_name);
                            name.setText(res.getName());

                            final ZTextView cuisines = (ZTextView) v.findViewById(R.id.tv_res_cuisines);
                            if (res.getCuisines() != null && !res.getCuisines().equals("")) {
                                cuisines.setText(res.getCuisines());
                                cuisines.setVisibility(View.VISIBLE);
                            } else {
                                cuisines.setVisibility(View.GONE);
                            }

                            ZRatingView ratingView = (ZRatingView) v.findViewById(R.id.restaurant_rating);
                            ratingView.setVisibility(View.VISIBLE);
                            ratingView.setRating(res.getUserRating());

                            UiUtils.setRatingBackground(res.getUserRating(), ratingView);

                            //Adding zomato exclusive tag text
                            if (res.getExclusiveZomatoText() != null && res.getExclusiveZomatoText().trim().length() > 0) {
                                v.findViewById(R.id.zomato_exclusive_tag).setVisibility(View.VISIBLE);
                                String text = res.getExclusiveZomatoText();
                                ((ZTextView) v.findViewById(R.id.zomato_exclusive_tag)).setText(text);
                            } else {
                                v.findViewById(R.id.zomato_exclusive_tag).setVisibility(View.GONE);
                            }

                            //Serves

                            ZTextView serves = (ZTextView) v.findViewById(R.id.tv_serves);
                            if (res.getHighlightDishes() != null && res.getHighlightDishes().trim().length() > 0) {
                                serves.setVisibility(View.VISIBLE);
                                serves.setText(Html.fromHtml(ResourceUtils.getString(R.string.serves) + " - " + res.getHighlightDishes()));
                            } else {
                                serves.setVisibility(View.GONE);
                            }

                            //Cost per person
                            if (!StringUtils.isBlank(res.getCostDisplay())) {
                                ((TextView) v.findViewById(R.id.cost_per_person)).setText(res.getCostDisplay());
                                v.findViewById(R.id.cost_per_person).setVisibility(View.VISIBLE);
                            } else {
                                v.findViewById(R.id.cost_per_person).setVisibility(View.GONE);
                            }

                            String deliveryMode = "";

                            if (mMultipleModeAvail == 1 && mPreferredMode != null && mPreferredMode.trim().length() > 0) {
                                deliveryMode = mPreferredMode;
                            } else if (mDeafultMode != null && mDeafultMode.trim().length() > 0) {
                                deliveryMode = mDeafultMode;
                            }

                            // Delivery time

                            String avgDeliveryTime = "";
                            ZTextView deliveryTime = (ZTextView) v.findViewById(R.id.tv_delivery_time);
                            // Unlike the info snippet, the delivery time here also requires a
                            // positive average delivery time.
                            if(deliveryMode.equalsIgnoreCase("delivery") && res.getAvgDeliveryTime() > 0 && !StringUtils.isBlank(res.getAverageDeliveryTimeDisplay())){
                                avgDeliveryTime = res.getAverageDeliveryTimeDisplay();
                            }else if(deliveryMode.equalsIgnoreCase("pickup")){
                                if(res.getAvgPickupTime()>0){
                                    avgDeliveryTime = ResourceUtils.getFormattedString(R.string.ordersdk_minutes, (int) res.getAvgPickupTime());
                                }
                            }
                            deliveryTime.setText(avgDeliveryTime);

                            // Min order
                            ZTextView minOrder = (ZTextView) v.findViewById(R.id.tv_min_order);
                            String minOrderStr = ResourceUtils.getFormattedString(R.string.ordersdk_min_order, ZUtil.getPriceStringInteger(res.getCurrency(), res.getMinOrder(), res.isCurrencySuffix()));
                            minOrder.setText(StringUtils.isBlank(res.getMinOrderDisplay()) ? minOrderStr : res.getMinOrderDisplay());

                            // Cash only
                            if (!StringUtils.isBlank(res.getPaymentDisplay())) {
                                ((ZTextView) v.findViewById(R.id.tv_cash_only)).setText(res.getPaymentDisplay());
                                // The payment text and its dot separator show or hide together.
                                v.findViewById(R.id.tv_cash_only).setVisibility(View.VISIBLE);
                                v.findViewById(R.id.icon_dot_2).setVisibility(View.VISIBLE);
                            } else {
                                v.findViewById(R.id.tv_cash_only).setVisibility(View.GONE);
                                v.findViewById(R.id.icon_dot_2).setVisibility(View.GONE);
                            }

                            // An open restaurant shows its timing text only when the server sent
                            // one. A closed restaurant always shows a text, falling back to the
                            // closed-for-delivery string, and gets a grey image.
                            if (res.isDeliveringNow()) {
                                // restaurant open for delivery

                                if (res.getOpenTimingString() != null && res.getOpenTimingString().length() > 0) {
                                    v.findViewById(R.id.tv_closed).setVisibility(View.VISIBLE);
                                    ((TextView) v.findViewById(R.id.tv_closed)).setText(res.getOpenTimingString());
                                } else {
                                    v.findViewById(R.id.tv_closed).setVisibility(View.GONE);
                                }
                                ivResImage.clearColorFilter();

                            } else {
                                // restaurant closed for delivery
                                if (res.getOpenTimingString() != null && res.getOpenTimingString().length() > 0) {
                                    ((TextView) v.findViewById(R.id.tv_closed)).setText(res.getOpenTimingString());
                                } else {
                                    ((TextView) v.findViewById(R.id.tv_closed)).setText(mActivity.getResources().getString(R.string.restaurant_currently_closed_for_delivery));
                                }
                                v.findViewById(R.id.tv_closed).setVisibility(View.VISIBLE);
                                ivResImage.setColorFilter(mGreyscaleFilter);
                            }

                            if (res.getDeliveryInfo() != null && res.getDeliveryInfo().isHasLogistics()) {
                                v.findViewById(R.id.tv_fulfilled_zomato).setVisibility(View.VISIBLE);
                            } else {
                                v.findViewById(R.id.tv_fulfilled_zomato).setVisibility(View.GONE);
                            }

                            ZTextView offerTextView = (ZTextView) v.findViewById(R.id.tv_offer);
                            ZTextView autoApplyTextView = (ZTextView) v.findViewById(R.id.tv_salt_offer_text);

                            ZOffer offer = res.getOffer();

                            // The offer text and the auto-apply text show together when the offer
                            // has sub text. Their colour is the BOGO colour or green.
                            if(offer!=null && offer.getSubText() != null && !offer.getSubText().isEmpty()){
                                offerTextView.setVisibility(View.VISIBLE);
                                offerTextView.setText(offer.getSubText());

                                autoApplyTextView.setVisibility(View.VISIBLE);
                                autoApplyTextView.setText(offer.getAutoApplyText());

                                if(res.isHasBogoOffer()){
                                    autoApplyTextView.setCustomColor(mActivity.getResources().getColor(R.color.bogo_featured_color));
                                    offerTextView.setBadgeColor(mActivity.getResources().getColor(R.color.bogo_featured_color));
                                }else{
                                    autoApplyTextView.setCustomColor(mActivity.getResources().getColor(R.color.color_green));
                                    offerTextView.setBadgeColor(mActivity.getResources().getColor(R.color.color_green));
                                }

                                // For a closed restaurant, grey replaces the badge colour; the
                                // auto-apply text keeps its colour.
                                if(!res.isDeliveringNow()){
                                    offerTextView.setBadgeColor(mActivity.getResources().getColor(R.color.color_text_grey));
                                }

                            }else{
                                offerTextView.setVisibility(View.GONE);
                                autoApplyTextView.setVisibility(View.GONE);
                            }

                            //Set Special events/Promotions associated

                            LinearLayout layoutEventPromo = (LinearLayout) v.findViewById(R.id.layout_event_promo);
                            if (res.getSpecialEvent() != null && res.getSpecialEvent().size() > 0) {
                                layoutEventPromo.setVisibility(View.VISIBLE);
                                layoutEventPromo.removeAllViews();
                                for (int i = 0; i < res.getSpecialEvent().size(); i++) {
                                    View v_event = inflater.inflate(R.layout.ordering_res_specialevent_layout, null);

                                    ImageView imgEventImage = (ImageView) v_event.findViewById(R.id.iv_special_offer);
                                    ZTextView tvSpecialOfferText = (ZTextView) v_event.findViewById(R.id.tv_special_offer);

                                    tvSpecialOfferText.setText(res.getSpecialEvent().get(i).getEventPromoText());
                                    if (res.getSpecialEvent().get(i).getTextColor() != null) {
                                        tvSpecialOfferText.setTextColor(Color.parseColor(res.getSpecialEvent().get(i).getTextColor()));
                                    }

                                    if (res.getSpecialEvent().get(i).getBackgroundColor() != null) {
                                        GradientDrawable shape = (GradientDrawable) tvSpecialOfferText.getBackground();
                                        shape.setColor(Color.parseColor(res.getSpecialEvent().get(i).getBackgroundColor()));
                                    }

                                    if (res.getSpecialEvent().get(i).getEventPromoImage() != null && res.getSpecialEvent().get(i).getEventPromoImage().length() > 0) {
                                        ImageLoader.loadSizedImage(imgEventImage, res.getSpecialEvent().get(i).getEventPromoImage(), width / 6, height/6);
                                    }

                                    layoutEventPromo.addView(v_event);

                                }
                            } else {
                                layoutEventPromo.setVisibility(View.GONE);
                            }


                            // Before L the image box is sized by hand: 85 dp wide, which is 170 px
                            // at density 2, and as tall as the row minus two small paddings, with
                            // small side margins.
                            if (!ZUtil.isAndroidL()) { // For pre L images
                                v.measure(width, 0);
                                int parentWidth = ZUtil.dipToPixels(preLRestaurantImageWidth);
                                int parentHeight = v.getMeasuredHeight() - mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_small)*2;
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(parentWidth, parentHeight);
                                layoutParams.leftMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_small);
                                layoutParams.rightMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_small);
                                layoutResImage.setLayoutParams(layoutParams);
                                final int padding_top_bottom = mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_small);
                                layoutResImage.setPadding(0, padding_top_bottom, 0, padding_top_bottom);
                                ivResImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                            }

                            final String featuredImageUrl;

                            if (!StringUtils.isBlank(res.getO2FeaturedImageThumb())) {
                                featuredImageUrl = res.getO2FeaturedImageThumb();
                            } else {
                                if (!StringUtils.isBlank(res.getO2FeaturedImage())) {
                                    featuredImageUrl = res.getO2FeaturedImage();
                                } else {
                                    featuredImageUrl = res.getThumbimage();
                                }
                            }

                            if (featuredImageUrl != null && featuredImageUrl.length() > 0) {
                                try {
                                    boolean isCached = ImageLoader.isCached(
                                            featuredImageUrl);
                                    ImageLoader.loadImage(
                                            ivResImage, null,
                                            featuredImageUrl,
                                            isCached ? 0 : 5,
                                            ZUtil.getImageLoadingListener(ivResImage, isCached, placeHolderImage));
                                } catch (Exception e) {
                                    CrashReporter.logException(e);
                                }
                            } else {
                                ivResImage.setImageResource(R.color.color_text_grey);
                            }


                            // This click path sends no search-result event and no ad click record,
                            // and always passes an empty context string.
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (res != null) {

                                        String source = "recommendations";
                                        if (!StringUtils.isBlank(mSearchQuery)) {
                                            source = "search";
                                        } else if (filterMap != null && filterMap.size() > 1) {
                                            source = "filters";
                                        }

                                        if(res.isShouldTrackAsAd() || res.isBoostedAd()){
                                            v.findViewById(R.id.tv_ad).setVisibility(View.VISIBLE);
                                        }else{
                                            v.findViewById(R.id.tv_ad).setVisibility(View.GONE);
                                        }

                                        AnalyticsTracker.track(AnalyticsEventBuilder.newBuilder()
                                                .setAction("O2ResClick")
                                                .setLabel(String.valueOf(childPosition))
                                                .setValue(String.valueOf(res.getId()))
                                                .setSource(source)
                                                .build());



                                        Bundle bundle = new Bundle();

                                        if (res.getIsPreAddress() == 1) {
                                            bundle.putInt("vendor_id", res.getVendorId());
                                        } else if (mPreOrderEventId > 0) {
                                            bundle.putInt("event_id", mPreOrderEventId);
                                        }

                                        navigateToRestaurantMenu(res.getId(), res.getIsPreAddress(), childPosition, bundle,"");
                                    }
                                }
                            });
                            v.findViewById(R.id.top_seperator).setVisibility(View.VISIBLE);
                            v.findViewById(R.id.bottom_separator).setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A row without a positive id that is not a pre-address row is replaced by
                        // a hidden empty view.
                        v = new View(mActivity);
                        v.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // A binding failure gives a hidden view instead of breaking the whole list.
                    CrashReporter.logException(e);
                    v = new View(mActivity);
                    v.setVisibility(View.GONE);
                }
            } else {
                v = new View(mActivity);
                v.setVisibility(View.GONE);
            }
            return v;
        }


        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            // Rows handle their own clicks, so the list never selects children.
            return false;
        }

        /**
         * Creates the filter on first use and reuses it afterwards.
         */
        public Filter getFilter() {
            if (filter == null) {
                filter = new FilterResults();
            }
            return filter;
        }

        /**
         * Filters the flat objects list by name. A query with a space must be a prefix of the
         * whole name; a single word may be a prefix of any word in the name.
         */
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
                    // Only filtered changes here; the rows that getChildView draws still come from
                    // categories.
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
                // Matching ignores case, using the default locale.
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

                            String[] wordArray = entityName.split(" ");

                            if (wordArray != null && wordArray.length > 0) {
                                for (int i = 0; i < wordArray.length; i++) {
                                    if (wordArray[i].toLowerCase(Locale.getDefault())
                                            .startsWith((String) constraint)) {
                                        // Worked example: "pi" over Pizza Hut, Hot Pizza and Pita
                                        // Bar gives Pizza Hut, Pita Bar, Hot Pizza. First-word
                                        // matches are inserted at count and keep their order;
                                        // other matches go to the end.
                                        if (i == 0) {
                                            filt.add(count++, restaurant);
                                        } else {
                                            filt.add(restaurant);
                                        }
                                        // Stops at the first matching word, so a name is added
                                        // only once.
                                        break;
                                    }
                                }
                            } else if (entityName.toLowerCase(Locale.getDefault())
                                    .startsWith((String) constraint)) {
                                filt.add(count++, restaurant);
                            }
                        }

                    }

                    ArrayList<Restaurant> listItems = new ArrayList<Restaurant>();

                    for (int k = 0; k < filt.size(); k++) {
                        listItems.add(filt.get(k));
                    }

                    results.count = listItems.size();
                    results.values = listItems;
                } else {
                    synchronized (this) {
                        // An empty query returns the objects list itself rather than a copy.
                        results.values = objects;
                        results.count = objects.size();
                    }
                }
                return results;
            }

        }
    }

    /**
     * Runs one typed search. The URL is built in the background and carries the subzone or plain
     * location, mode, event, filters, address, promo and fixed ids. The response replaces
     * searchedRestaurants, and the UI thread shows it only when the query still matches the box.
     */
    private class GetRestaurants extends AsyncTask<String, Void, Boolean> {
        String queryString = "";
        ArrayList<RestaurantSuggestionResponse.RestaurantCategory> restaurantCategoryList;
        String emptyMessage = "";

        @Override
        protected void onPreExecute() {
            // show the search progress bar
            super.onPreExecute();
            // Marks a search session, so row impressions count against the search counter from row
            // 0 again.
            searchTabLayout.findViewById(R.id.searchProgressBar).setVisibility(View.VISIBLE);
            isSearchActive = true;
            searchListLastViewedPosition = 0;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Set here and cleared in onPostExecute. The watcher reads it to choose between an
            // immediate search and a delayed one.
            mSearchSuggestionAsyncRunning = true;
            boolean success = false;
            String url = "";

            String userId = "";
            // user_id is added only when the stored uid is above 0.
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

                    // When a subzone is known it comes first in the query. The text is URL-encoded
                    // as UTF-8, so "pizza hut" becomes pizza+hut.
                    if (mDeliverySubzoneId > 0) {
                        url = ApiClient.getBaseUrl() + "order/suggestions.json?delivery_subzone_id="
                                + mDeliverySubzoneId + "" + "&q=" + URLEncoder.encode(params[0], "UTF-8")
                                + "&lat=" + zapp.lat + "&lon=" + zapp.lon + "&uuid=" + prefs.getString("app_id", "")
                                + userId + imageSizeInformation;
                    } else {
                        url = ApiClient.getBaseUrl() + "order/suggestions.json?q="
                                + URLEncoder.encode(params[0], "UTF-8") + "&lat=" + zapp.lat + "&lon=" + zapp.lon +
                                "&uuid=" + prefs.getString("app_id", "") + userId + imageSizeInformation;
                    }

                    // The mode is sent only when several modes are available.
                    if (mMultipleModeAvail == 1) {
                        url += "&mode=" + (isDelivery ? "delivery" : "pickup");
                    }

                    if (mPreOrderEventId > 0) {
                        url += "&event_id=" + mPreOrderEventId;
                    }

                    if (filterMap != null) {
                        Iterator<Map.Entry<String, String>> iterator = filterMap.entrySet().iterator();

                        // This local queryString hides the field that holds the search text; it
                        // only collects the filter params.
                        String queryString = "";
                        while (iterator.hasNext()) {
                            Map.Entry<String, String> entry = iterator.next();
                            queryString += "&" + entry.getKey() + "=" + entry.getValue();
                        }

                        url += queryString;

                    }

                    // Adds ?address_id= or &address_id= when an address is selected.
                    url = getAddressIdAddedURL(url, true);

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

            // currentUrl keeps the URL without the common params. loadMore adds start and count to
            // it, and LoadMoreRestaurants then adds its own params.
            currentUrl = url;

            String cacheId = "ORDERING_SUGGESTIONS";

            url += ApiParams.getUrlParams();
            ZUtil.ZLog("url", url);
            // Cached under the same id and lifetime as the suggestions: 86400 seconds, one day.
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

            // The results count only when categories came back and the network is up. Otherwise
            // searchedRestaurants keeps its old content and onPostExecute shows no results.
            if (restaurantCategoryList != null &&
                   ApiParams.isNetworkConnected(mActivity.getApplicationContext())) {

                success = true;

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
            // refresh or the fragment is detached. In that case only the running flag and the
            // search progress bar are reset.
            if (cancelSearch || !isAdded()) {
                mSearchSuggestionAsyncRunning = false;
                searchTabLayout.findViewById(R.id.searchProgressBar).setVisibility(View.GONE);
                return;
            }

            mSearchSuggestionAsyncRunning = false;
            searchTabLayout.findViewById(R.id.search_text_playcard).setVisibility(View.GONE);

            // A server message replaces the no-results text before either outcome is shown.
            if (!StringUtils.isBlank(emptyMessage)) {
                ZTextView noResultFoundTextView =
                        (ZTextView) searchTabLayout.findViewById(R.id.no_results_found_textview);
                noResultFoundTextView.setText(emptyMessage);
            }

            if (success && isAdded()) {

                //removing play card if present.
                searchTabLayout.findViewById(R.id.search_text_playcard).setVisibility(View.GONE);

                // Search results are shown without the suggestions header, and the filter button
                // is recoloured for the current filters.
                removeHeader();
                resetFilter();

                if (searchedRestaurants == null || searchedRestaurants.isEmpty()) {

                    // Zero results hide the list and show the no-results view.
                    searchResultCount = 0;

                    searchTabLayout.findViewById(R.id.restaurant_list_layout).setVisibility(View
                                                                                                    .GONE);
                    searchTabLayout.findViewById(R.id.no_results_found).setVisibility(View
                                                                                              .VISIBLE);
                } else {

                    // no pending search query
                    if (queryString.equalsIgnoreCase(searchText.getText().toString())) {

                        // Results for an older query are not shown. For example, a search for
                        // "piz" that finishes after the box reads "pizza" is dropped, even though
                        // searchedRestaurants already holds its results.
                        if (searchedRestaurantResponse.hasMore()) {
                            footerView.setVisibility(View.VISIBLE);
                        } else {
                            footerView.setVisibility(View.GONE);
                        }

                        if (searchedRestaurants.size() > 0 && searchedRestaurants.get(0) != null &&
                                searchedRestaurants.get(0).getRestaurants() != null) {
                            // The size of the first category is the start offset for the next
                            // search page.
                            searchResultCount = searchedRestaurants.get(0).getRestaurants().size();
                        }

                        setAdapter(restaurantCategoryList);

                        searchTabLayout.findViewById(R.id.restaurant_list_layout).setVisibility(View
                                                                                                        .VISIBLE);
                        searchTabLayout.findViewById(R.id.no_results_found).setVisibility(View.GONE);
                        noContentView.setVisibility(View.GONE);

                        if (!CollectionUtils.isNullOrEmpty(searchedRestaurants)) {
                            // Reports the served ad rows, with positions taken from the first
                            // category.
                            sendDataToJumbo(searchedRestaurants.get(0).getRestaurants(), null, null, "serve");
                        }
                    }
                }

                sendToJumboHomeSearchResultsShownEvent(searchResultCount);

            } else { // query failed
                // -2 marks a failed search.
                sendToJumboHomeSearchResultsShownEvent(-2);
                searchTabLayout.findViewById(R.id.no_results_found).setVisibility(View.VISIBLE);
                searchTabLayout.findViewById(R.id.restaurant_list_layout).setVisibility(View
                                                                                                .GONE);
            }

            // Ends a pull-to-refresh that reran this search.
            if (mAllPullToRefreshLayout != null) {
                mAllPullToRefreshLayout.setRefreshing(false);
            }

            searchTabLayout.findViewById(R.id.progress_container).setVisibility(View.GONE);
            searchTabLayout.findViewById(R.id.searchProgressBar).setVisibility(View.GONE);
        }
    }

    /**
     * Loads the default list. The background part builds the URL, fetches it, and copies banners,
     * cuisines, header texts and categories into fragment fields. The UI part shows them only if
     * the mode this load ran for is still the selected mode.
     */
    private class GetOrderingSuggestions
            extends AsyncTask<Object, Void, ArrayList<RestaurantSuggestionResponse.RestaurantCategory>> {

        RestaurantSuggestionResponse restaurantSuggestionResponse =
                new RestaurantSuggestionResponse();
        /**
         * This field hides the fragment's suggestedRestaurants. doInBackground stores the response
         * here and copies it into the fragment's list through SearchRestaurants.this.
         */
        ArrayList<RestaurantSuggestionResponse.RestaurantCategory> suggestedRestaurants;
        ArrayList<RestaurantSuggestionResponse.RestaurantCategory> finalRestaurantCategories =
                new ArrayList<RestaurantSuggestionResponse.RestaurantCategory>();

        String addressAlias = "";
        String mMode = "";

        /**
         * Replaces the fragment's selected address with a new UserAddress and leaves the mode
         * empty.
         */
        public GetOrderingSuggestions() {
            mUserSelectedAddress = new UserAddress();
            addressAlias = "";
            finalRestaurantCategories = new ArrayList<>();
            mMode = "";
        }

        /**
         * Also stores the address on the fragment. When results arrive, its alias is shown
         * together with the locality.
         */
        public GetOrderingSuggestions(UserAddress userAddress) {
            mUserSelectedAddress = userAddress;
            addressAlias = userAddress.getAlias();
        }

        @Override
        protected void onPreExecute() {
            if (isAdded()) {
                // A pull keeps the current list on screen; any other load shows the progress view
                // in place of the list.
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
                // A search that is still running will see cancelSearch and leave the suggestions
                // alone.
                cancelSearch = true;

                // clear the search text without triggering the watcher
                searchText.removeTextChangedListener(restaurantSearchTextWatcher);
                ((EditText) searchTabLayout.findViewById(R.id.restaurant_selection_edit_text))
                        .setText("");
                searchText.addTextChangedListener(restaurantSearchTextWatcher);
                searchTabLayout.findViewById(R.id.clear_button).setVisibility(View.GONE);
            }

            super.onPreExecute();
        }


		@Override
        protected ArrayList<RestaurantSuggestionResponse.RestaurantCategory> doInBackground(Object... params) {
            try{
            
                int position = 0;
                String url = "";
	            // Reads the preferences itself when the fragment has not loaded them yet.
	            if(prefs == null){
	            	prefs = mActivity.getSharedPreferences("application_settings", 0);
	            }
                
                // params[0] is 1 to use the subzone URL and params[1] is the mode; both are
                // optional.
                if (params.length > 0 && params[0] instanceof Integer) {
                    position = ((Integer) params[0]).intValue();
                }
                if (params.length > 1 && params[1] instanceof String) {
                	mMode = (String) params[1];
                }
                ZUtil.ZLog("mode", "doInBackground "+mMode);
                
                String promo_param = prefs.getString("promo_param", "");
                
                String addImageSizeInfo = getImageSizeInformationStringForUrl();
                String addBannerImageSizeInfo = SearchRestaurants.getBannerImageSizeInfo(width);
				// Location is used when it is known and the subzone flag was not passed. For
				// example, position 0 with lat 0 and lon 0 falls through to the subzone URL.
				if ((position != 1) && (zapp.lat != 0 || zapp.lon != 0)) {
					url = ApiClient.getBaseUrl()
							+ "order/search.json?user_id="
							+ prefs.getInt("uid", 0) + "&lat="
							+ zapp.lat + "&lon="
							+ zapp.lon + "&presentlat="
							+ zapp.lat + "&presentlon="
							+ zapp.lon + "&excluded_res_id="
							+ mExcludedResId + addImageSizeInfo
							+ addBannerImageSizeInfo ;
				} else {

					url = ApiClient.getBaseUrl()
							+ "order/search.json?delivery_subzone_id="
							+ mDeliverySubzoneId + "&user_id="
							+ prefs.getInt("uid", 0) + "&lat="
							+ zapp.lat + "&lon="
							+ zapp.lon + "&presentlat="
							+ zapp.lat + "&presentlon="
							+ zapp.lon + "&excluded_res_id="
							+ mExcludedResId + addImageSizeInfo
							+ addBannerImageSizeInfo ;
				}
				// The mode is sent only when several modes are available.
				if(mMultipleModeAvail == 1){
					url += "&mode="+((isDelivery) ? "delivery":"pickup");
					
				}
				url = getAddressIdAddedURL(url, true) ;
				if(mPreOrderEventId>0)
					url += "&event_id="+mPreOrderEventId;
				// Filters are added as &key=value pairs. getFilterString also refreshes the JSON
				// copy used in ad tracking.
				String filterOptionsParamString = getFilterString();
				if(!StringUtils.isBlank(filterOptionsParamString)){
					url += filterOptionsParamString;
				}
				if(resListString!=null && resListString.trim().length()>0)
					url += "&res_ids=" + resListString;
				if(appendUrlParams !=null && appendUrlParams.trim().length()>0)
					url += "&" + appendUrlParams;
				
				// Both fields keep the URL before the common params and promo are added:
				// currentUrl for paging, and mSuggestionUrl for returning from a search.
				currentUrl = url;
                mSuggestionUrl = url;
				url += com.zomato.commons.network.params.ApiParams.getCommonQueryParams();
				if(!promo_param.equalsIgnoreCase(""))
					url += "&" + promo_param;
				
				ZUtil.ZLog("url", url);
                // Cached for 60 * 60 * 24 = 86400 seconds, one day.
                restaurantSuggestionResponse = (RestaurantSuggestionResponse) RequestWrapper.RequestHttp(url, "ORDERING_SUGGESTIONS", 60 * 60 * 24);
                if(restaurantSuggestionResponse != null){
                	// Fields read by addHeader and the adapter are set here, off the UI thread,
                	// before onPostExecute uses them.
                	mTopInfoBanners = restaurantSuggestionResponse.getTopBannerList();
                	mDealsBanners = restaurantSuggestionResponse.getBannerList();
                	mRecommendedBanners = restaurantSuggestionResponse.getRecommendedBannersList();
                	suggestedRestaurantResponse = restaurantSuggestionResponse;
                	cuisineIDs = suggestedRestaurantResponse.getCuisinesID();
                	// Assigns the task's own field, not the fragment's list.
                	suggestedRestaurants = restaurantSuggestionResponse.getCategories();
                	mDeliveryCuisinesFilters = restaurantSuggestionResponse.getListDeliveryCuisines();
                	showExpressMealsOnTop = restaurantSuggestionResponse.isShouldMealsBeOnTop();
                	topBannersHeaderText = restaurantSuggestionResponse.getTopBannerTitle();
                	dealsBannersHeaderText = restaurantSuggestionResponse.getNormalBannerTitle();
                	recommendationsBannersHeaderText = restaurantSuggestionResponse.getRecommendedBannerTitle();
                	newZFeatureInfo = restaurantSuggestionResponse.getFeatureInfo();
                	isSearchBarHidden = restaurantSuggestionResponse.getHideSearchBar();
                	mTreatsPlanInfo = restaurantSuggestionResponse.getTreatsPlanInfo();
                }
                if(suggestedRestaurants != null)
                	finalRestaurantCategories.addAll(suggestedRestaurants);
                
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
            // Only a response with a first category replaces the shared list, the count and the id
            // map. Otherwise the previous suggestions stay.
            if(suggestedRestaurants !=null && finalRestaurantCategories!= null && finalRestaurantCategories.size() > 0 && finalRestaurantCategories.get(0) != null && finalRestaurantCategories.get(0).getRestaurants() != null){
            	// The size of the first category is the start offset for the next suggestions
            	// page.
            	suggestedResultCount = finalRestaurantCategories.get(0).getRestaurants().size();
            	mSuggestedRestaurantsHashMap.clear();
                try {
                    mSuggestedRestaurantsHashMap.clear();
                	// Restaurants with the same id keep the last one in the map.
                	HashMap<Integer, Restaurant> tempMap = new HashMap<Integer, Restaurant>();
                	for(Restaurant restaurant : finalRestaurantCategories.get(0).getRestaurants()){
                		tempMap.put(restaurant.getId(), restaurant);
                	}
                	mSuggestedRestaurantsHashMap.putAll(tempMap);
                }
                catch (Exception e){
                    CrashReporter.logException(e);
                }
				// Refilled in place, which keeps the same list object that clearSearch later
				// passes to setAdapter.
				SearchRestaurants.this.suggestedRestaurants.clear();
            	for(RestaurantSuggestionResponse.RestaurantCategory category : finalRestaurantCategories){
            		SearchRestaurants.this.suggestedRestaurants.add(category);
            	}
            }
        	return finalRestaurantCategories;
        }


        @Override
        protected void onPostExecute(ArrayList<RestaurantSuggestionResponse.RestaurantCategory> result) {

            // Nothing runs once the fragment is detached or destroyed.
            if (!isAdded()) return;
            if (destroyed) return;
            // presentMode is empty when no mode is chosen. A load started without a mode leaves
            // mMode empty, so its results apply only in that state.
            String presentMode = isDelivery ? "delivery" : (isPickup ? "pickup" : "");
            ZUtil.ZLog("mode", " mMode" + mMode + " presentMode " + presentMode);
            // Results for a mode other than the one currently selected are ignored
            if (mMode.equals(presentMode)) {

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

                    // A positive subzone from the server becomes the fragment's subzone, and the
                    // host shows it with the city and the address alias.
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
                        // The see-all card title uses the count of restaurants with deals; the
                        // subtitle names the subzone when it is known.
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
                    resetFilter();
                    // The server decides whether the mode tabs show. If no mode is chosen yet, the
                    // server's default mode is selected on the left tab.
                    mMultipleModeAvail = restaurantSuggestionResponse.isMultipleModeAvailable();
                    mDeafultMode = restaurantSuggestionResponse.getDefaultMode();
                    if (restaurantSuggestionResponse.isMultipleModeAvailable() == 1) {
                        mGetView.findViewById(R.id.modeSelectionLayout).setVisibility(View.VISIBLE);
                        if (!isDelivery && !isPickup) {
                            setSelectionModeBackground(mDeafultMode);
                        }
                    }
                }

                // No categories: the list and search bar are hidden and the empty state is shown
                // in one of three forms. Offline shows a retry; an unserved location shows a
                // select-another-location button; otherwise no results are shown with any server
                // message.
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
                    // Offline: reports -1 and wires the refresh button to retry.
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
                        // A subzone of 0 in the response marks a location with no delivery area.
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
                            if (restaurantSuggestionResponse != null && restaurantSuggestionResponse.getMessage() != null &&
                                    restaurantSuggestionResponse.getMessage().trim().length() > 0) {
                                messageReturned = restaurantSuggestionResponse.getMessage();
                                noContentView.setMessage(messageReturned);
                            }
                        } else {
                            if (editLayout != null) {
                                // Online with a served location, the search bar stays, so the user
                                // can still search.
                                editLayout.setVisibility(View.VISIBLE);
                            }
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
                        // -2 marks an empty list, with any server message as the label.
                        sendToJumboHomePageLoadedEvent(-2, messageReturned);
                    }
                } else {
                    // The home viewed event is sent once per fragment, and only on the home
                    // activity.
                    if (!isHomeViewed && mActivity != null &&
                            mActivity instanceof ZomatoOrderingHome) {
                        // clever-tap: home:viewed event
                        logCleverTapO2HomeViewedEvent();
                        isHomeViewed = true;
                    }
                    sendToJumboHomePageLoadedEvent
                            (suggestedResultCount, "");

                    if (restaurantSuggestionResponse != null && restaurantSuggestionResponse.getCategories() != null) {
                        // Reports the served ad rows, each with its position in its own list.
                        sendDataToJumbo(null, restaurantSuggestionResponse.getCategories().get(0).getRestaurants(), null, "serve");
                    }

                    // A new adapter shows the categories returned by doInBackground.
                    setAdapter(result);
                    searchTabLayout.findViewById(R.id.search_edit_text_container).setVisibility(View.VISIBLE);
                    searchTabLayout.findViewById(R.id.restaurant_list_layout).setVisibility(View.VISIBLE);
                    noContentView.setVisibility(View.GONE);

                    // The popup shows only when its id is not in popup_ids. With an image URL it
                    // waits for the bitmap and shows nothing if loading fails; without one it
                    // shows at once.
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

            // Fixed id lists hide the search bar, even when the results were dropped for a
            // different mode.
            if (resListString != null && resListString.trim().length() > 0
                    && searchTabLayout != null) {
                searchTabLayout.findViewById(R.id.search_edit_text_container).setVisibility(View.GONE);
            }
            // The header is rebuilt after every load, including loads dropped for a different
            // mode, from the fields the last background fetch set.
            removeHeader();
            if (restaurantSuggestionResponse == null) {
                // a failed answer (null, as offline) has no header: its no-content state shows above
                restaurantsHeaderText = "";
            } else
            if (restaurantSuggestionResponse.getShouldShowBanners()) {
                restaurantsHeaderText = restaurantSuggestionResponse.getRestaurantsHeaderText();
                addHeader();
            } else {
                restaurantsHeaderText = "";
            }
            // Runs last, so a hidden search bar from the server overrides the places above that
            // show it.
            if (isSearchBarHidden) {
                searchTabLayout.findViewById(R.id.search_edit_text_container).setVisibility(View.GONE);
            }
        }
    }
}
