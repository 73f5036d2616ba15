package com.library.zomato.ordering.order.home;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.Cuisine;
import com.library.zomato.ordering.data.JSONObject;
import com.library.zomato.ordering.data.Restaurant;
import com.library.zomato.ordering.data.RestaurantSuggestionResponse;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.data.ZBanner;
import com.library.zomato.ordering.data.ZFeatureInfo;
import com.library.zomato.ordering.firstRunOverlay.ShowcaseView;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.views.EditTextStandardBackPress;
import com.library.zomato.ordering.views.StickyHeaderExpandableListView;
import com.library.zomato.ordering.views.StickyHeaderWrapperExpandableListAdapter;
import com.library.zomato.ordering.views.SwipeRefreshHeaderLayout;
import com.zomato.util.ResourceUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.util.UiUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Restaurant search screen: typing in the search field starts restaurant searches, and the
 * fragment also handles pull-to-refresh.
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


    String APPLICATION_ID;
    int mExcludedResId = 0;
    int mDeliverySubzoneId = 0;
    String mDeliverySubzoneName = "";
    int mMultipleModeAvail = 0;

    boolean fetchingFreshSuggestions = false;

    boolean isPickup, isDelivery;

    ArrayList<RestaurantSuggestionResponse.RestaurantCategory> searchedRestaurants = new ArrayList<>();
    ArrayList<RestaurantSuggestionResponse.RestaurantCategory> suggestedRestaurants = new ArrayList<>();

    RestaurantSuggestionResponse suggestedRestaurantResponse = new RestaurantSuggestionResponse();
    RestaurantSuggestionResponse searchedRestaurantResponse = new RestaurantSuggestionResponse();
    int suggestedResultCount, searchResultCount;

    boolean loadingMoreRestaurants = false;
    String currentUrl = "";
    String mSuggestionUrl = "";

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

    RestaurantCategoryAdapter mRestaurantAdapter;
    StickyHeaderExpandableListView mRestaurantList;
    StickyHeaderWrapperExpandableListAdapter mRestaurantWrapperAdapter;

    private BannersRecyclerViewAdapter infoBannersRecyclerViewAdapter;
    private BannersRecyclerViewAdapter recommendationsRecyclerViewAdapter;
    private DealsBannersRecyclerViewAdapter dealsRecyclerViewAdapter;

    ConcurrentHashMap<Integer, Restaurant> mSuggestedRestaurantsHashMap = new ConcurrentHashMap<Integer, Restaurant>();
    View footerView;
    private boolean cancelSearch = false;
    private String mSearchQuery = "";
    private String mPreferredMode = "";
    private String mDeafultMode = "";
    private int mSearchTaskCount = 0;
    private int searchTimeGapMills = 50;
    private boolean mSearchSuggestionAsyncRunning = false;
    private final int SEARCH_TASKS_MAXIMUM_CAPACITY = 2;

    private int width;
    private int height;

    private ArrayList<SearchSuggestionsTimings> searchTasks = new ArrayList<>();

    private boolean isLeftTabSelected = true;
    public boolean isSearchActive;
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
    private HashMap<String, String> filterMap;
    private boolean showListHeaders = true;
    private boolean isPullToRefresh;
    private HashMap<String, String> extraFilterMapParams;
    private boolean mIsAppliedFilter = false;
    private boolean destroyed;

    private String resListString = "";

    private String appendUrlParams = "";

    private boolean isStartTypingJumboEventSent = false;
    private ZFeatureInfo newZFeatureInfo = null;
    private String cuisineIDs;
    private boolean showExpressMealsOnTop;

    private int mPreOrderEventId = 0;

    private String mDeeplinkSearchQuery = "";

    public void setUserSelectedAddress(UserAddress mUserSelectedAddress) {
        this.mUserSelectedAddress = mUserSelectedAddress;
    }

    private static int preLRestaurantImageWidth = 85;
    UserAddress mUserSelectedAddress;
    int mOldRestaurantSnippetImageHeight = 0;
    int mOldRestaurantSnippetImageWidth = 0;
    String placeHolderImage = "drawable://" + R.drawable.icon_ads_place_holder;


    View searchTabLayout;
    EditTextStandardBackPress searchText;

    private final String PRE_ORDER_HEADER_VIEW_TAG = "preOrderHeaderView";
    private boolean isHomeViewed = false;
    private boolean isRightTabSelected;
    private ZBanner mTreatsPlanInfo = new ZBanner();
    private ZBanner mSeeAllDealsInfo = new ZBanner();

    private int searchListLastViewedPosition = 0;
    private boolean isSearchBarHidden = false;

    private ShowcaseView showcaseView;

    JSONObject filterMapJsonObject = new JSONObject();

    TextWatcher restaurantSearchTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();
            // Stored before any search starts, so that delayed searches can compare their query
            // with the latest text.
            mSearchQuery = editable.toString();

            if (text.trim().length() > 0) {
                // The start-typing event goes out once per typing session. The flag is reset when
                // the field is cleared.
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
                // The outer check already guarantees a non-empty trimmed query, so in practice a
                // search starts only at two or more trimmed characters.
                if (text.trim().length() <= 0 || text.trim().length() >= 2) {
                    // If no suggestion task is running, search at once with "false". Otherwise
                    // queue a delayed search that runs only if the query is still current.
                    if (!mSearchSuggestionAsyncRunning) {
                        cancelSearch = false;
                        new GetRestaurants().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{editable.toString(), "false"});
                    } else {
                        // Throttle typing: replace the pending delayed search in the current slot
                        if (mSearchTaskCount < searchTasks.size() && searchTasks.get(mSearchTaskCount) != null) {
                            // Cancel an unfinished timer in this slot and drop it, so the add
                            // below replaces it instead of growing the list.
                            if (searchTasks.get(mSearchTaskCount).getStatus() != AsyncTask.Status.FINISHED) {
                                searchTasks.get(mSearchTaskCount).cancel(true);
                            }
                            searchTasks.remove(mSearchTaskCount);
                        } else if (mSearchTaskCount > searchTasks.size()) {
                            mSearchTaskCount = searchTasks.size();
                        }
                        SearchSuggestionsTimings timings = new SearchSuggestionsTimings(editable.toString(), mSearchTaskCount);
                        searchTasks.add(mSearchTaskCount, timings);
                        timings.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        // The slot alternates between 0 and 1, so at most two delayed searches are
                        // tracked at once.
                        mSearchTaskCount = (mSearchTaskCount + 1) % 2;
                    }
                }
            } else {
                // Clearing the text flags any running search as cancelled.
                cancelSearch = true;
                // Passes true when the searched list is null or has entries.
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
        // With a null parent, layout params from the layout's root element are not applied.
        return inflater.inflate(R.layout.ordering_search_restaurant, null);
    }

    public static String getBannerImageSizeInfo(int screenWidth){
        // The string begins with "&", so it is meant to be appended to a URL that already has
        // parameters. For example, a 1080 px screen asks for height 270 and width 1080 minus six
        // small paddings. With an 8 px padding that is 1032.
        return new StringBuilder().append("&").append(REQUIRED_HEIGHT_BANNER).append("=").append(screenWidth/4).append("&").append(REQUIRED_WIDTH_BANNER).append("=").append(screenWidth - 6 * ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_small)).toString();
    }

    public void scrollToTop (){
        try {
            if (mRestaurantList != null) {
                mRestaurantList.smoothScrollToPositionFromTop(0, 0);
            }
        }catch (Exception e){
            // Scroll failures are only logged and never reach the caller.
            CrashReporter.logException(e);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filterMap = new HashMap<String, String>();
        // Results are sorted by "popular" until another sort is chosen.
        filterMap.put("sort", "popular");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy() so code that checks destroyed afterwards sees the fragment
        // as gone.
        destroyed = true;
        isPullToRefresh = false;
        super.onDestroy();
    }

    // Waits a short gap and then searches only if the query is still the latest one
    private class SearchSuggestionsTimings extends AsyncTask<Void, Void, Boolean> {

        String query;
        int position;
        int timeStart;

        public SearchSuggestionsTimings (String query, int position){
            this.query = query;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            // Only the low 32 bits of the time are kept. The int subtraction in doInBackground
            // still gives the right small gap across a wrap, because both values are truncated the
            // same way.
            timeStart = (int) System.currentTimeMillis();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Busy-waits on a pool thread for searchTimeGapMills (50 ms) instead of sleeping.
            while ((int) System.currentTimeMillis() - timeStart < searchTimeGapMills){
            }
            // True only if no newer text arrived during the gap. mSearchQuery is read from this
            // background thread.
            return query.equals(mSearchQuery);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // This length check uses the untrimmed query, unlike the trimmed check in the text
            // watcher. The "true" argument marks this as a delayed search.
            if (result && query.length()>=2) {
                cancelSearch = false;
                new GetRestaurants().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{query, "true"});
            }
        }
    }
}
