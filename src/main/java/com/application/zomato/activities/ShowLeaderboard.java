/*
 * Shows a three-tab leaderboard of users, with tabs for reviews, photos and blogs, for either a
 * city or the signed-in user's network. Each time TabPagerAdapter instantiates a page it calls
 * loadLeaderboard. That starts a LeaderboardTask, which builds a request from cityId,
 * selectedMode, the tab type and a user id. The task either fetches through RequestCache or reuses
 * that tab's stored result, then shows an error, a "not available" message, an empty state, or a
 * list built by populateTab with LeaderboardAdapter rows. Choosing a city or network clears the
 * three stored results and installs a fresh TabPagerAdapter, and tasks compare adapters so they
 * can drop results that arrive late. Follow and unfollow outcomes come back through UploadManager2
 * observer callbacks (registered in onCreate, removed in onDestroy), which update matching rows in
 * all three adapters.
 */
package com.application.zomato.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.application.zomato.R;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.LeaderboardInfo;
import com.application.zomato.model.UserData;
import com.application.zomato.selectCity.SelectCity;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadManager2;
import com.application.zomato.user.UserPage;
import com.application.zomato.utils.UnfollowDialog;
import com.application.zomato.utils.ZomatoObservableWebViewActivity;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.ui.android.CustomViews.ZCustomLabelCell;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.ImageViews.ZImageView;
import com.zomato.ui.android.Snippets.UserSnippet;
import com.zomato.ui.android.Tabs.PagerSlidingTabStrip;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.ZViewPager.NoSwipeViewPager;
import com.zomato.ui.android.baseClasses.ZToolBarActivityWithAeroBar;
import com.zomato.ui.android.dialog.CustomDialog;
import com.zomato.ui.android.toolbar.ZToolBar;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.util.UiUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

/**
 * Implements UploadListener so that follow results started from the rows come back to
 * onUploadFinished.
 */
public class ShowLeaderboard extends ZToolBarActivityWithAeroBar implements UploadListener {
    LayoutInflater activityInflater;
    /**
     * One adapter per tab, created only in populateTab. Each stays null until its tab has shown a
     * list, which is why onUploadFinished checks each one for null.
     */
    LeaderboardAdapter reviewAdapter, photoAdapter, blogAdapter;
    public boolean isRefreshing = false;
    /**
     * Built from the application context. It inflates the pages, the list rows and the list
     * header.
     */
    LayoutInflater pagerInflater;
    LeaderboardInfo currentResult;
    /**
     * Per-tab results. A null value makes LeaderboardTask fetch from the network, and a non-null
     * value is reused without a request. All three are cleared whenever the city or mode changes.
     * They are set only in onPostExecute, so a failed fetch stores null and the next load of that
     * tab fetches again.
     */
    LeaderboardInfo reviewResult, photoResult, blogResult;
    /**
     * Sent as the network query parameter, so it changes which list the server returns.
     */
    private int selectedMode;
    /**
     * Base for the explanation page that openHowItWorks opens. The language and the current tab
     * type are appended as query parameters.
     */
    public String howItWorksUrl = "http://www.foodapp.example/leaderboard-hiw";
    private NoSwipeViewPager tabsPager;
    private PagerSlidingTabStrip titleStrip;
    /**
     * Toolbar subtitle. It tracks the selected tab, and the page-change listeners rewrite it.
     */
    private String subtitle = "";
    private ZomatoApp zomatoApp;
    private SharedPreferences preferences;
    /**
     * Sent as city_id on every leaderboard request. An intent extra may override it at start, and
     * a SelectCity result may override it later.
     */
    private int cityId = 0;
    /**
     * Empty unless an intent extra or a SelectCity result supplies a name. While it is empty,
     * titles fall back to the application's selected entity or the saved city.
     */
    private String cityName = "";
    /**
     * The user whose leaderboard is being viewed. The points-required header is added only when
     * this equals the stored "uid".
     */
    private int userId;
    /**
     * True only when an access token exists. It decides whether requests carry the stored uid or 0
     * as user_id, and it gates the list header and the last-row separator.
     */
    private boolean showNetworkSelector;
    /**
     * True while the change-city-or-network panel is open. onBackPressed uses it to close the
     * panel instead of leaving the screen.
     */
    private boolean showingChangeOptions;
    private CityInfo savedCity;
    /**
     * The adapter currently installed. A LeaderboardTask keeps the adapter that was current when
     * it started and discards its result if this field has since been replaced.
     */
    private TabPagerAdapter pagerAdapter;

    /**
     * Reads the intent extras and the application state before setupActionBar runs, because the
     * toolbar title depends on cityName and savedCity. The pager is then wired up, and the tab
     * strip is bound only after the adapter is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_leaderboard);
        this.getWindow().setBackgroundDrawable(null);

        // 0: city leaderboard, 1: network leaderboard
        selectedMode = 0;
        showingChangeOptions = false;

        activityInflater = LayoutInflater.from(this);

        preferences = AppPreferences.getPreferences();

        zomatoApp = ZomatoApp.getInstance();
        subtitle = ResourceUtils.getString3(R.string.uppercase_top_reviewers);

        // The network selector row is shown only to signed-in users. Signed-out users stay in city
        // mode with user_id=0 in every request.
        if (AppUtils.hasAccessToken()) {
            findViewById(R.id.leaderboard_network_selector).setVisibility(View.VISIBLE);
            showNetworkSelector = true;
        } else {
            showNetworkSelector = false;
        }

        // The city starts as the application's current city and is then overridden by a city_id
        // extra if one is present. For example, with app city 5 and extra 12, requests use
        // city_id=12.
        cityId = 0;
        savedCity = zomatoApp.getCityDetails(zomatoApp.cityId);
        cityId = zomatoApp.cityId;
        // Defaults to the signed-in user, or 0 when no uid is stored. A user_id extra can point
        // the header check at someone else.
        userId = preferences.getInt("uid", 0);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("city_id")) {
            cityId = bundle.getInt("city_id");
        }

        if (bundle != null && bundle.containsKey("city_name")) {
            cityName = bundle.getString("city_name");
        }

        if (bundle != null && bundle.containsKey("user_id")) {
            userId = bundle.getInt("user_id");
        }

        // Must follow the extras above, because the title is chosen from cityName when it is set
        // and from savedCity or the selected entity otherwise.
        setupActionBar();

        pagerInflater = LayoutInflater.from(getApplicationContext());
        tabsPager = (NoSwipeViewPager) findViewById(R.id.leaderboard_tabs_pager);
        // With three pages and a limit of 2, the pager keeps every page alive, so all three pages
        // are instantiated up front and each starts its own load.
        tabsPager.setOffscreenPageLimit(2);
        tabsPager.setSwipeable(true);
        pagerAdapter = new TabPagerAdapter();
        tabsPager.setAdapter(pagerAdapter);
        titleStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_title_strip_leaderboard);
        titleStrip.setViewPager(tabsPager);
        UiUtils.styleTabsUpper(titleStrip, this);

        // Maps position 0 to reviewers and 1 to photographers. Any other position falls through to
        // bloggers. The toolbar is looked up again on each selection.
        titleStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int position) {
                if (position == 0) {
                    subtitle = ResourceUtils.getString3(R.string.uppercase_top_reviewers);
                } else if (position == 1) {
                    subtitle = ResourceUtils.getString3(R.string.uppercase_top_photographers);
                } else {
                    subtitle = ResourceUtils.getString3(R.string.uppercase_top_bloggers);
                }

                ZToolBar toolBar = getCurrentToolBar();
                if (toolBar != null) {
                    toolBar.setSubtitleString(subtitle);
                }
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }

        });
        // Registers for upload callbacks so that follow changes refresh the rows. The matching
        // removal is in onDestroy.
        UploadManager2.addObserver(this);

        // Runs after the adapter is attached so that the requested tab exists. For example, index
        // 2 opens on the blogs tab.
        if (bundle != null && bundle.containsKey("index")) {
            int tabIndex = bundle.getInt("index");
            tabsPager.setCurrentItem(tabIndex);
        }
    }

    /**
     * Opens the explanation page. setupActionBar passes it as the toolbar's information-icon
     * action.
     */
    @NonNull
    private View.OnClickListener createInfoClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHowItWorks();
            }
        };
    }

    /**
     * Switches to the city leaderboard. The View parameter is not read. The check marks and the
     * panel update on every call, but the pager is rebuilt only when the mode actually changes
     * from network (1) to city (0).
     */
    public void choose_selected_city(View v) {
        findViewById(R.id.selected_network_iconfont).setVisibility(View.GONE);
        findViewById(R.id.selected_city_iconfont).setVisibility(View.VISIBLE);
        exitCityMode();
        if (selectedMode != 0) {
            selectedMode = 0;
            // With no explicit city name, the selected entity's name is taken first and the saved
            // city's name replaces it when a saved city exists.
            if (cityName == "") {
                if (zomatoApp != null && zomatoApp.getSelectedEntity() != null
                        && zomatoApp.getSelectedEntity().getName() != null)
                    cityName = zomatoApp.getSelectedEntity().getName();
                savedCity = zomatoApp.getCityDetails(zomatoApp.cityId);
                if (savedCity != null) {
                    cityName = savedCity.getName();
                }
            }
            final ZToolBar toolBar = getCurrentToolBar();
            // The title and the "in city" label change only when a non-blank name was found, so
            // otherwise the previous title stays.
            if (!StringUtils.isBlank(cityName)) {
                if (toolBar != null) {
                    toolBar.setTitleString(cityName);
                }
                ((ZCustomLabelCell) findViewById(R.id.selected_city_container))
                        .setTitleString(ResourceUtils.getFormattedString(R.string.leaderboard_in_city, cityName));
            }

            // The stored results are cleared before the new adapter is set. Without this, the
            // tasks started by the new pages would reuse the other mode's lists instead of
            // fetching with network=0.
            reviewResult = null;
            photoResult = null;
            blogResult = null;
            // A new adapter instance also marks any task still running for the old adapter as
            // stale, so its result is dropped in onPostExecute.
            pagerAdapter = new TabPagerAdapter();
            tabsPager.setAdapter(pagerAdapter);
            titleStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_title_strip_leaderboard);
            titleStrip.setViewPager(tabsPager);
            UiUtils.styleTabsUpper(titleStrip, this);
            // The strip is rebound to the pager, so the listener is attached again. This one
            // updates the toolbar captured when the mode was chosen.
            titleStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                public void onPageSelected(int position) {
                    if (position == 0) {
                        subtitle = ResourceUtils.getString3(R.string.uppercase_top_reviewers);
                    } else if (position == 1) {
                        subtitle = ResourceUtils.getString3(R.string.uppercase_top_photographers);
                    } else {
                        subtitle = ResourceUtils.getString3(R.string.uppercase_top_bloggers);
                    }

                    if (toolBar != null) {
                        toolBar.setSubtitleString(subtitle);
                    }
                }

                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                public void onPageScrollStateChanged(int state) {
                }

            });
        }

    }

    /**
     * Switches to the network leaderboard (selectedMode 1). Like choose_selected_city, it rebuilds
     * the pager only on a real mode change. The title is left as it was.
     */
    public void choose_network(View v) {
        findViewById(R.id.selected_network_iconfont).setVisibility(View.VISIBLE);
        findViewById(R.id.selected_city_iconfont).setVisibility(View.GONE);
        getSupportActionBar().show();
        exitCityMode();
        // Clearing results and replacing the adapter makes all three pages refetch with network=1
        // and discard city-mode tasks still in flight.
        if (selectedMode != 1) {
            selectedMode = 1;
            reviewResult = null;
            photoResult = null;
            blogResult = null;
            pagerAdapter = new TabPagerAdapter();
            tabsPager.setAdapter(pagerAdapter);
            titleStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_title_strip_leaderboard);
            titleStrip.setViewPager(tabsPager);
            UiUtils.styleTabsUpper(titleStrip, this);
            titleStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                public void onPageSelected(int position) {
                    if (position == 0) {
                        subtitle = ResourceUtils.getString3(R.string.uppercase_top_reviewers);
                    } else if (position == 1) {
                        subtitle = ResourceUtils.getString3(R.string.uppercase_top_photographers);
                    } else {
                        subtitle = ResourceUtils.getString3(R.string.uppercase_top_bloggers);
                    }

                    ZToolBar toolBar = getCurrentToolBar();
                    if (toolBar != null) {
                        toolBar.setSubtitleString(subtitle);
                    }
                }

                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    /**
     * Sends the current tab's type to the explanation page. For example, on the photos tab with an
     * English locale, the appended query is "?lang=en&user_lang_change=1&type=photo".
     */
    public void openHowItWorks() {
        // Stays empty when the current item is outside 0 to 2, which leaves the type parameter
        // blank.
        String leaderboardType = "";
        if (tabsPager.getCurrentItem() == 0) {
            leaderboardType = "review";
        } else if (tabsPager.getCurrentItem() == 1) {
            leaderboardType = "photo";
        } else if (tabsPager.getCurrentItem() == 2) {
            leaderboardType = "blog";
        }

        Intent intent = new Intent(ShowLeaderboard.this, ZomatoObservableWebViewActivity.class);

        intent.putExtra("title", ResourceUtils.getString3(R.string.leaderboard));
        intent.putExtra("url", howItWorksUrl + "?lang=" + Locale.getDefault().getLanguage()
                + "&user_lang_change=1&type=" + leaderboardType);
        intent.putExtra("extra_source", "source_leaderboard");

        startActivity(intent);

    }

    /**
     * Starts loading one page. tabView is the page view and tabIndex selects reviews (0), photos
     * (1) or blogs (2). With no network, it shows the no-content view with a retry that calls this
     * method again for the same page.
     */
    public void loadLeaderboard(View view, int tabIndex) {
        isRefreshing = true;

        if (ApiParams.isNetworkAvailable(getApplicationContext())) {

            try {
                // The tab index travels as the task's execute parameter. Running on the thread
                // pool lets the three pages load in parallel. If the pool refuses the task, the
                // page gets no task and the exception is only logged.
                new LeaderboardTask(view).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tabIndex);
            } catch (RejectedExecutionException e) {
                CrashReporter.logException(e);
            }
            // Clears any earlier error as soon as a task is started. A failed fetch can show it
            // again later through applyResult.
            hideErrorState(view);
        } else {
            showErrorState(0, view, tabIndex);
            // Hides the list so that only the retry view is visible while offline.
            view.findViewById(R.id.leaderboard_grid_item).setVisibility(View.GONE);
        }
    }

    /**
     * Sends a tap event with this screen's name and a fixed "button_tap" action. The callers pass
     * empty source and position values.
     */
    private void trackTap(String value, String source, String position) {
        AnalyticsTracker.trackEvent(value, "leaderboard_page", source, position, "button_tap");
    }

    private void resetTabView(View view) {

    }

    /**
     * The type value goes straight to NoContentView. Callers pass 0 when offline and 1 when a
     * fetch fails. The refresh listener keeps the page view and index, so a retry reloads exactly
     * this tab.
     */
    private void showErrorState(int type, final View tabView, final int tabIndex) {
        NoContentView noContentView = (NoContentView) tabView.findViewById(R.id.leaderboard_nocontent);
        noContentView.setNoContentViewType(type);

        // set click listener
        noContentView.setOnRefreshClickListener(new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View view) {
                loadLeaderboard(tabView, tabIndex);
            }
        });
        noContentView.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike showErrorState, no refresh listener is attached here, so the empty view offers no
     * retry from this code.
     */
    private void showEmptyState(View view) {
        NoContentView noContentView = (NoContentView) view.findViewById(R.id.leaderboard_nocontent);
        noContentView.setNoContentViewType(2);
        noContentView.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up the view twice and changes it only when it is not already gone.
     */
    private void hideErrorState(View view) {
        if (view.findViewById(R.id.leaderboard_nocontent).getVisibility() != View.GONE) {
            view.findViewById(R.id.leaderboard_nocontent).setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the points and the count for the tab (any index other than 0 or 1 is treated as
     * blogs), formats them through a string resource, and bolds each number. indexOf finds the
     * first match. For example, 1200 points and 34 reviews bold "1200" and "34"; with 5 points and
     * 5 reviews, both spans cover the same first "5".
     */
    private SpannableString formatPoints(UserData user, int tabIndex) {
        int userPoints, reviewCount;
        String pointStr;
        if (tabIndex == 0) {// reviews
            userPoints = user.getReviewPoints();
            reviewCount = user.getReviewsCount();
            pointStr = ResourceUtils.getFormattedString(R.string.leaderboard_review_points, userPoints, reviewCount);
        } else if (tabIndex == 1) {// photos
            userPoints = user.getPhotoPoints();
            reviewCount = user.getPhotosCount();
            pointStr = ResourceUtils.getFormattedString(R.string.leaderboard_photo_points, userPoints, reviewCount);
        } else {// blogs
            userPoints = user.getBlogPoints();
            reviewCount = user.getBlogsCount();
            pointStr = ResourceUtils.getFormattedString(R.string.leaderboard_blog_points, userPoints, reviewCount);
        }

        // The bold ranges come from each number's text length. For example, "1200" gives a span
        // from its index to its index plus 4.
        String userPointsText = String.valueOf(userPoints);
        String reviewCountText = String.valueOf(reviewCount);
        SpannableString pointsSpannable = new SpannableString(pointStr);

        StyleSpan bold_span_1 = new StyleSpan(Typeface.BOLD);
        pointsSpannable.setSpan(bold_span_1, pointStr.indexOf(userPointsText),
                pointStr.indexOf(userPointsText) + userPointsText.length(), 0);
        StyleSpan bold_span_2 = new StyleSpan(Typeface.BOLD);
        pointsSpannable.setSpan(bold_span_2, pointStr.indexOf(reviewCountText),
                pointStr.indexOf(reviewCountText) + reviewCountText.length(), 0);

        return pointsSpannable;
    }

    /**
     * Builds the header sentence showing how many points are needed for reviews, with the count in
     * bold. It has the same first-match rule as formatPoints.
     */
    private SpannableString formatReviewInitiate(int nitiateCount) {
        String description = ResourceUtils.getFormattedString(R.string.leaderboard_review_initiate, nitiateCount);
        String countText = String.valueOf(nitiateCount);
        SpannableString leaderboard_description = new SpannableString(description);
        StyleSpan bold_span = new StyleSpan(Typeface.BOLD);
        leaderboard_description.setSpan(bold_span, description.indexOf(countText),
                description.indexOf(countText) + countText.length(), 0);
        return leaderboard_description;
    }

    /**
     * Photo version of formatReviewInitiate, using the photo string resource.
     */
    private SpannableString formatPhotoInitiate(int nitiateCount) {
        String description = ResourceUtils.getFormattedString(R.string.leaderboard_photo_initiate, nitiateCount);
        String countText = String.valueOf(nitiateCount);
        SpannableString leaderboard_description = new SpannableString(description);
        StyleSpan bold_span = new StyleSpan(Typeface.BOLD);
        leaderboard_description.setSpan(bold_span, description.indexOf(countText),
                description.indexOf(countText) + countText.length(), 0);

        return leaderboard_description;
    }

    /**
     * Blog version of the header sentence. Here the span is wrapped so that a failure to place it
     * is logged.
     */
    private SpannableString formatBlogInitiate(int nitiateCount) {
        String description = ResourceUtils.getFormattedString(R.string.leaderboard_blog_initiate, nitiateCount);
        String countText = String.valueOf(nitiateCount);
        SpannableString leaderboard_description = new SpannableString(description);
        // If the formatted text does not contain the number, indexOf returns -1 and setSpan
        // rejects the range. The catch then logs the error and the text is returned without bold.
        try {
            StyleSpan bold_span = new StyleSpan(Typeface.BOLD);
            leaderboard_description.setSpan(bold_span, description.indexOf(countText),
                    description.indexOf(countText) + countText.length(), 0);
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }

        return leaderboard_description;
    }

    /**
     * Loads one page's leaderboard. The background step chooses between the network and the stored
     * per-tab result. onPostExecute drops stale results, stores fresh ones and applies them to the
     * page view given to the constructor.
     */
    private class LeaderboardTask extends AsyncTask<Integer, Void, Boolean> {

        LeaderboardInfo result;
        int tabIndex;
        View tabView;
        /**
         * The adapter current when the task started. onPostExecute compares it with the activity's
         * pagerAdapter.
         */
        TabPagerAdapter taskAdapter;
        /**
         * True only when the network branch ran. Only then is the result written back to the tab's
         * field.
         */
        boolean fetched;

        public LeaderboardTask(View tab) {
            tabView = tab;
        }

        @Override
        protected void onPreExecute() {
            // Non-null until the fetch or cache lookup assigns it; a failed fetch sets it to null.
            result = new LeaderboardInfo();
            // Captured on the main thread before work starts. A mode or city change made
            // afterwards replaces pagerAdapter and marks this task stale.
            taskAdapter = pagerAdapter;
        }

        /**
         * Builds the request for the tab. For example, signed in with city 4, tab 1, network mode
         * and uid 77, the URL ends with "city_id=4", the common parameters, then
         * "&type=photo&network=1&user_id=77".
         */
        @Override
        protected Boolean doInBackground(Integer... params) {
            tabIndex = params[0];

            try {
                // A reviews request used as the default. It is replaced whenever tabIndex is 0, 1
                // or 2.
                String urlToUse = ApiClient.getBaseUrl() + "leaderboard_v2.json?city_id=" + cityId
                        + ApiParams.getUrlParams() + "&type=review&network=" + selectedMode + "&user_id=0";

                // Signed-in requests carry the stored uid, and signed-out requests always send
                // user_id=0.
                if (showNetworkSelector) {
                    if (tabIndex == 0) {
                        urlToUse = ApiClient.getBaseUrl() + "leaderboard_v2.json?city_id=" + cityId
                                + ApiParams.getUrlParams() + "&type=review&network=" + selectedMode + "&user_id="
                                + preferences.getInt("uid", 0);
                    } else if (tabIndex == 1) {
                        urlToUse = ApiClient.getBaseUrl() + "leaderboard_v2.json?city_id=" + cityId
                                + ApiParams.getUrlParams() + "&type=photo&network=" + selectedMode + "&user_id="
                                + preferences.getInt("uid", 0);
                    } else if (tabIndex == 2) {
                        urlToUse = ApiClient.getBaseUrl() + "leaderboard_v2.json?city_id=" + cityId
                                + ApiParams.getUrlParams() + "&type=blog&network=" + selectedMode + "&user_id="
                                + preferences.getInt("uid", 0);
                    }
                } else {
                    if (tabIndex == 0) {
                        urlToUse = ApiClient.getBaseUrl() + "leaderboard_v2.json?city_id=" + cityId
                                + ApiParams.getUrlParams() + "&type=review&network=" + selectedMode + "&user_id=0";
                    } else if (tabIndex == 1) {
                        urlToUse = ApiClient.getBaseUrl() + "leaderboard_v2.json?city_id=" + cityId
                                + ApiParams.getUrlParams() + "&type=photo&network=" + selectedMode + "&user_id=0";
                    } else if (tabIndex == 2) {
                        urlToUse = ApiClient.getBaseUrl() + "leaderboard_v2.json?city_id=" + cityId
                                + ApiParams.getUrlParams() + "&type=blog&network=" + selectedMode + "&user_id=0";
                    }
                }

                // Fetches only when the tab has no stored result. Otherwise the stored object is
                // reused, so reopening a page does not hit the network again.
                if ((tabIndex == 0 && reviewResult == null) || (tabIndex == 1 && photoResult == null)
                        || (tabIndex == 2 && blogResult == null)) {
                    // The response comes back from RequestCache as an Object and is cast here. A
                    // failed cast or request lands in the catch below.
                    result = (LeaderboardInfo) RequestCache.fetchFromNetwork(urlToUse, "leaderboard_wrapper", 86400);
                    fetched = true;
                } else {
                    if (tabIndex == 0) {
                        result = reviewResult;
                    } else if (tabIndex == 1) {
                        result = photoResult;
                    } else if (tabIndex == 2) {
                        result = blogResult;
                    }
                }
                // currentResult is written on the background thread. The per-tab fields are stored
                // in onPostExecute on the main thread, where populateTab later reads reviewResult,
                // photoResult or blogResult.
                currentResult = result;
            } catch (java.lang.Exception e) {
                // Any failure in building or fetching leaves result null, which applyResult turns
                // into the type 1 error view with a retry.
                CrashReporter.logException(e);
                result = null;
            }

            // The returned flag does not decide anything. onPostExecute and applyResult act on the
            // result field instead.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Drops results from tasks started before the pager was rebuilt. For example, a city
            // fetch that finishes after switching to network mode must not fill reviewResult for
            // the new mode.
            if (taskAdapter != pagerAdapter) {
                return;
            }
            // Stores fresh results, including a null from a failed fetch, so that the next load of
            // the tab retries the network. Reused results are already stored.
            if (fetched) {
                if (tabIndex == 0) {
                    reviewResult = this.result;
                } else if (tabIndex == 1) {
                    photoResult = this.result;
                } else if (tabIndex == 2) {
                    blogResult = this.result;
                }
            }
            // The Boolean parameter shadows the field named result. applyResult reads the field,
            // which holds the LeaderboardInfo.
            applyResult(result);
        }

        /**
         * Picks one outcome for the page: an error view when result is null, a "not available"
         * view when the server disables the board, an empty state for an empty list, or a
         * populated list.
         */
        protected void applyResult(Boolean success) {
            if (result == null) {
                showErrorState(1, tabView, tabIndex);
            } else {
                if (!result.isShowLeaderBoard()) {
                    // Reuses the no-content view with type 2 and replaces its title and message
                    // before showing it.
                    NoContentView ncv = (NoContentView) tabView.findViewById(R.id.leaderboard_nocontent);
                    ncv.setNoContentViewType(2);
                    ncv.setTitle(ResourceUtils.getString3(R.string.leader_not_available));
                    ncv.setMessage("");
                    ncv.updateContent();
                    ncv.setVisibility(View.VISIBLE);
                } else {
                    if (result.getLeaderboard().size() == 0) {
                        showEmptyState(tabView);
                    } else {
                        // Populates only when the list has no adapter or an empty one, so a page
                        // that already shows rows is left as it is. The error view is hidden only
                        // on this path.
                        if (((ListView) tabView.findViewById(R.id.leaderboard_grid_item)).getAdapter() == null
                                || ((ListView) tabView.findViewById(R.id.leaderboard_grid_item)).getAdapter()
                                        .getCount() == 0) {
                            populateTab(result.getLeaderboard(), tabView, tabIndex);
                            hideErrorState(tabView);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the list for a page. It adds a points-required header when allowed, creates that
     * tab's adapter, hides the progress bar and shows the list. It reads reviewResult, photoResult
     * or blogResult, which onPostExecute has stored or the task reused before this runs. It does
     * nothing for a null or empty list.
     */
    private void populateTab(ArrayList<UserData> users, View view, int tabIndex) {
        if (users != null && users.size() > 0) {
            // Inflated against the list so that it gets list layout params, but not attached. It
            // is added below only when the conditions hold.
            View leaderboardHeader = pagerInflater.inflate(R.layout.leaderboard_user_stats, (ListView) view
                    .findViewById(R.id.leaderboard_grid_item), false);

            // Each tab sets its own icon and sentence from that tab's getPointsRequired value.
            if (tabIndex == 0) {// reviews
                Drawable actionDrawable = getResources().getDrawable(R.drawable.leaderboard_review);
                ((ZImageView) leaderboardHeader.findViewById(R.id.leaderboard_initiate_action_image))
                        .setImageDrawable(actionDrawable);

                ((ZTextView) leaderboardHeader.findViewById(R.id.leaderboard_initiate_text))
                        .setText(formatReviewInitiate(reviewResult.getPointsRequired()));

            }

            if (tabIndex == 1) {// photos
                Drawable actionDrawable = getResources().getDrawable(R.drawable.leaderboard_photo);
                ((ZImageView) leaderboardHeader.findViewById(R.id.leaderboard_initiate_action_image))
                        .setImageDrawable(actionDrawable);

                ((ZTextView) leaderboardHeader.findViewById(R.id.leaderboard_initiate_text))
                        .setText(formatPhotoInitiate(photoResult.getPointsRequired()));

            }

            if (tabIndex == 2) {// blogs
                Drawable actionDrawable = getResources().getDrawable(R.drawable.leaderboard_blog);
                ((ZImageView) leaderboardHeader.findViewById(R.id.leaderboard_initiate_action_image))
                        .setImageDrawable(actionDrawable);

                ((ZTextView) leaderboardHeader.findViewById(R.id.leaderboard_initiate_text))
                        .setText(formatBlogInitiate(blogResult.getPointsRequired()));

            }

            // The header is added only once per list, only when points are required (non-zero),
            // only for a signed-in user, and only when the viewed userId equals the stored uid.
            // For example, viewing your own board with 50 points required shows it, and viewing
            // with 0 required does not.
            if (tabIndex == 0) {// reviews
                if (((ListView) view.findViewById(R.id.leaderboard_grid_item)).getHeaderViewsCount() < 1
                        && (reviewResult.getPointsRequired() != 0) && showNetworkSelector
                        && userId == preferences.getInt("uid", 0)) {
                    ((ListView) view.findViewById(R.id.leaderboard_grid_item)).addHeaderView(leaderboardHeader);
                }
                // The last constructor argument selects which points and count formatPoints shows
                // for each row.
                reviewAdapter = new LeaderboardAdapter(getApplicationContext(), R.layout.leaderboard_individual_item,
                        users, 0);
            } else if (tabIndex == 1) {// Photos
                if (((ListView) view.findViewById(R.id.leaderboard_grid_item)).getHeaderViewsCount() < 1
                        && (photoResult.getPointsRequired() != 0) && showNetworkSelector
                        && userId == preferences.getInt("uid", 0)) {
                    ((ListView) view.findViewById(R.id.leaderboard_grid_item)).addHeaderView(leaderboardHeader);
                }
                photoAdapter = new LeaderboardAdapter(getApplicationContext(), R.layout.leaderboard_individual_item,
                        users, 1);
            } else if (tabIndex == 2) {// Blogs
                if (((ListView) view.findViewById(R.id.leaderboard_grid_item)).getHeaderViewsCount() < 1
                        && (blogResult.getPointsRequired() != 0) && showNetworkSelector
                        && userId == preferences.getInt("uid", 0)) {
                    ((ListView) view.findViewById(R.id.leaderboard_grid_item)).addHeaderView(leaderboardHeader);
                }
                blogAdapter = new LeaderboardAdapter(getApplicationContext(), R.layout.leaderboard_individual_item,
                        users, 2);
            }

            ((ProgressBar) view.findViewById(R.id.leaderboard_progress_item)).setVisibility(View.GONE);

            // The adapter is set after any header is added, which ListView requires on older
            // platform versions.
            if (tabIndex == 0) {// reviews
                ((ListView) view.findViewById(R.id.leaderboard_grid_item)).setAdapter(reviewAdapter);
            } else if (tabIndex == 1) {// Photos
                ((ListView) view.findViewById(R.id.leaderboard_grid_item)).setAdapter(photoAdapter);
            } else if (tabIndex == 2) {// Blogs
                ((ListView) view.findViewById(R.id.leaderboard_grid_item)).setAdapter(blogAdapter);
            }
            ((ListView) view.findViewById(R.id.leaderboard_grid_item)).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Renders one leaderboard row per user. mode chooses the points shown. snippet and statsLayout
     * hold the views of the row being bound, and the bind helpers attach listeners to them, so
     * they must be assigned first in getView.
     */
    private class LeaderboardAdapter extends ArrayAdapter<UserData> {
        public ArrayList<UserData> users;
        int mode;
        private UserSnippet snippet;
        private RelativeLayout statsLayout;

        public LeaderboardAdapter(Context context, int resource, ArrayList<UserData> t, int type) {
            super(context, resource, t);
            this.users = t;
            mode = type;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View basicview = null;

            // findViewById also matches the view itself, so a recycled row is reused when it is,
            // or contains, the item layout. Anything else is inflated fresh.
            if (convertView != null && convertView.findViewById(R.id.leaderboard_individual_item) != null) {
                basicview = convertView.findViewById(R.id.leaderboard_individual_item);
            } else {
                basicview = pagerInflater.inflate(R.layout.leaderboard_individual_item, parent, false);
            }

            final UserData user = users.get(position);

            // The separator shows only under the last row, and only when the list has at least 26
            // users and the viewer is signed in. Every other row hides it again, because recycled
            // views may still have it visible.
            if (position == users.size() - 1 && users.size() >= 26 && showNetworkSelector) {
                basicview.findViewById(R.id.user_card_seperator).setVisibility(View.VISIBLE);
            } else {
                basicview.findViewById(R.id.user_card_seperator).setVisibility(View.GONE);
            }

            ((UserSnippet) basicview.findViewById(R.id.leaderboard_user_snippet)).bindUser(user, 1);

            snippet = (UserSnippet) basicview.findViewById(R.id.leaderboard_user_snippet);
            statsLayout = (RelativeLayout) basicview.findViewById(R.id.leaderboard_user_stats_snippet);
            snippet.setUser(user);

            // follow button only for other users
            if (user.getId() != preferences.getInt("uid", 0)) {
                snippet.showFollowButton(true);
                snippet.setFollow(user.getFollowedByBrowser());
                // Must run after snippet is assigned for this row, because the listener is set on
                // the snippet field.
                bindFollowClick(user);
            } else {
                snippet.showFollowButton(false);
                snippet.setFollow(user.getFollowStatus());
            }

            snippet.setUser(user);
            // Binds the listeners for the current row's snippet and stats views, so it must also
            // follow their assignment above.
            bindProfileClicks(user);

            // set user level number
            ((ZTextView) basicview.findViewById(R.id.leaderboard_user_foodie_rank_number))
                    .setText(String.valueOf(user.getLevelNum()));

            // set user level text
            ((ZTextView) basicview.findViewById(R.id.leaderboard_user_foodie_rank_text)).setText(user.getLevel());

            ((IconFont) basicview.findViewById(R.id.foodie_rank_icon)).setTextColor(Color.parseColor("#"
                    + user.getLevelColor()));
            ((ZTextView) basicview.findViewById(R.id.leaderboard_user_foodie_rank_number)).setTextColor(Color
                    .parseColor("#" + user.getLevelColor()));
            ((ZTextView) basicview.findViewById(R.id.leaderboard_user_foodie_rank_text)).setTextColor(Color
                    .parseColor("#" + user.getLevelColor()));

            // set user points
            ((ZTextView) basicview.findViewById(R.id.leaderboard_user_points)).setText(formatPoints(user, mode));

            // set user rank
            ((ZTextView) basicview.findViewById(R.id.leaderboard_rank)).setText(String.valueOf(user.getRank()));

            return basicview;
        }

        /**
         * Both the user snippet and the stats area open the user's profile page and record a tap.
         * Users with an id of 0 or less are ignored.
         */
        private void bindProfileClicks(final UserData user) {
            snippet.setOnUserClickListener(new RefreshClickListener() {
                @Override
                public void onClick(View v) {
                    int userId = user.getId();
                    if (userId > 0) {
                        Intent intent = new Intent(ShowLeaderboard.this, UserPage.class);
                        intent.putExtra("USERID", userId);
                        startActivity(intent);
                        trackTap("visited_user_profile", "", "");
                    }
                }
            });

            statsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int userId = user.getId();
                    if (userId > 0) {
                        Intent intent = new Intent(ShowLeaderboard.this, UserPage.class);
                        intent.putExtra("USERID", userId);
                        startActivity(intent);
                        trackTap("visited_user_profile", "", "");
                    }
                }
            });
        }

        /**
         * The same button both follows and unfollows. When signed out (uid 0), it starts another
         * activity for result with request code 200 instead. A follow takes effect at once, and an
         * unfollow asks for confirmation first. The tracking event at the end runs on every path.
         */
        private void bindFollowClick(final UserData user) {
            snippet.setOnFollowButtonClickListener(new RefreshClickListener() {
                @Override
                public void onClick(final View v) {
                    String trackingValue = "follow_foodie";
                    if (preferences.getInt("uid", 0) == 0) {
                        Intent followIntent = new Intent(ShowLeaderboard.this, ZomatoActivity.class);
                        followIntent.putExtra("REQUEST_CODE", 200);
                        startActivityForResult(followIntent, 200);
                    } else if (user.getId() != preferences.getInt("uid", 0)) {
                        // The tracking value is chosen before anything changes, from the state the
                        // user saw when tapping.
                        trackingValue = user.getFollowedByBrowser() ? "unfollow_foodie" : "follow_foodie";
                        if (!user.getFollowedByBrowser()) {
                            // This branch runs only when the user is not yet followed, so the
                            // second argument here is always 1. The icon is toggled immediately,
                            // before onUploadFinished reports the outcome.
                            UploadManager2.followUser(user.getId(), ((user.getFollowedByBrowser()) ? 0 : 1));
                            UiUtils.toggleFollowIcon(LeaderboardAdapter.this.getContext(), (IconFont) v);

                        } else {
                            UnfollowDialog
                                    .showUnfollowDialog(ShowLeaderboard.this, new UnfollowDialog.UnfollowListener() {
                                        @Override
                                        public void onUnfollowConfirmed(CustomDialog dialog) {
                                            dialog.dismiss();
                                            // The user is still marked as followed when the dialog
                                            // confirms, so the argument here is 0.
                                            UploadManager2.followUser(user.getId(), ((user.getFollowedByBrowser())
                                                    ? 0 : 1));
                                            trackTap("unfollow_foodie_dialog_confirm", "", "");

                                            UiUtils.toggleFollowIcon(LeaderboardAdapter.this.getContext(),
                                                    (IconFont) v);
                                        }

                                        @Override
                                        public void onUnfollowCancelled(CustomDialog dialog) {
                                            // Cancelling only closes the dialog and records the
                                            // cancel. No request is sent and the icon is left
                                            // unchanged.
                                            dialog.cancel();
                                            trackTap("unfollow_foodie_dialog_cancel",

                                            "", "");
                                        }
                                    });
                        }
                    }

                    trackTap(trackingValue, "", "");
                }
            });
        }
    }

    /**
     * Unregisters the observer added in onCreate, so callbacks stop reaching a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        UploadManager2.removeObserver(this);
    }

    @Override
    public void onUploadStarted(int stateUpdated, int activeDownloads, String currentUrl, Object tempModelObject) {
    }

    /**
     * For each tab's adapter with rows, and only for state 300 or 301, this updates the rows. On
     * success, the matching user is found through the list's indexOf, which relies on UserData
     * equality, its follow flag is copied, and the list is refreshed. On failure, the list is
     * refreshed anyway, so rebinding restores the follow icon from the unchanged data after the
     * early toggle in bindFollowClick.
     */
    @Override
    public void onUploadFinished(int stateUpdated, int activeDownloads, int totalDownloads, Object tempModelObject,
            int type, boolean bool, String message) {
        try {
            if (reviewAdapter != null) {
                if (reviewAdapter.users.size() > 0) {
                    if (stateUpdated == 300 || stateUpdated == 301) {
                        if (bool) {
                            UserData followedUser = (UserData) tempModelObject;
                            if (followedUser != null) {
                                int indexOf = reviewAdapter.users.indexOf(followedUser);
                                if (indexOf >= 0) {
                                    ((UserData) reviewAdapter.users.toArray()[indexOf])
                                            .setFollowedByBrowser(followedUser.getFollowedByBrowser());
                                    reviewAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            reviewAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            if (photoAdapter != null) {
                if (photoAdapter.users.size() > 0) {
                    if (stateUpdated == 300 || stateUpdated == 301) {
                        if (bool) {
                            UserData followedUser = (UserData) tempModelObject;
                            if (followedUser != null) {
                                int indexOf = photoAdapter.users.indexOf(followedUser);
                                if (indexOf >= 0) {
                                    ((UserData) photoAdapter.users.toArray()[indexOf])
                                            .setFollowedByBrowser(followedUser.getFollowedByBrowser());
                                    photoAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            photoAdapter.notifyDataSetChanged();
                        }

                    }
                }
            }

            if (blogAdapter != null) {
                if (blogAdapter.users.size() > 0) {
                    if (stateUpdated == 300 || stateUpdated == 301) {
                        if (bool) {
                            UserData followedUser = (UserData) tempModelObject;
                            if (followedUser != null) {
                                int indexOf = blogAdapter.users.indexOf(followedUser);
                                if (indexOf >= 0) {
                                    ((UserData) blogAdapter.users.toArray()[indexOf])
                                            .setFollowedByBrowser(followedUser.getFollowedByBrowser());
                                    blogAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            blogAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure here, such as tempModelObject not being a UserData, is logged and the
            // rest of the update is skipped.
            CrashReporter.logException(e);
        }

    }

    /**
     * Sets up the toolbar with a title, the reviewers subtitle and an information icon that opens
     * the explanation page. It also passes two click handlers, one that calls onBackPressed and
     * one from createBackClickListener that opens the change panel. The title uses cityName when
     * it is not empty, and otherwise the saved city's name, falling back to the selected entity's
     * name.
     */
    private void setupActionBar() {
        String title = "";
        if (cityName == "") {
            if (zomatoApp != null && zomatoApp.getSelectedEntity() != null
                    && zomatoApp.getSelectedEntity().getName() != null)
                title = zomatoApp.getSelectedEntity().getName();
            if (savedCity != null) {
                title = savedCity.getName();
            }
        } else {
            title = cityName;
        }
        setUpActionBar(title, ResourceUtils.getString3(R.string.uppercase_top_reviewers),
                ResourceUtils.getString3(R.string.iconfont_information), createInfoClickListener(), 0,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }, createBackClickListener());

        setToolbarElevation(false);

        // The "leaderboard in city" label gets text only when a non-blank title was found. The
        // container is made visible either way.
        ZCustomLabelCell selected_city_container = (ZCustomLabelCell) findViewById(R.id.selected_city_container);

        if ((selected_city_container != null) && (!StringUtils.isBlank(title))) {

            selected_city_container.setTitleString(getResources().getString(R.string.leaderboard_in_city, title));
            selected_city_container.setVisibility(View.VISIBLE);
        } else {
            selected_city_container.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Opens the change-city-or-network panel through enterCityMode.
     */
    @NonNull
    private View.OnClickListener createBackClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterCityMode();
            }
        };
    }

    /**
     * Opens the panel for changing the city or network. The check mark follows selectedMode. The
     * toolbar switches to a single title whose left icon closes the panel, and the tab strip is
     * hidden while the panel is shown.
     */
    public void enterCityMode() {
        showingChangeOptions = true;
        if (selectedMode == 0) {
            findViewById(R.id.selected_network_iconfont).setVisibility(View.GONE);
            findViewById(R.id.selected_city_iconfont).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.selected_network_iconfont).setVisibility(View.VISIBLE);
            findViewById(R.id.selected_city_iconfont).setVisibility(View.GONE);
        }

        ZToolBar toolBar = getCurrentToolBar();
        if (toolBar != null) {
            toolBar.setToolBarType(ZToolBar.ToolBarType.SINGLE_TITLE_ICON_ACTION);
            toolBar.setLeftIconType(1);
            toolBar.setTitleLeftIndent(false);
            toolBar.setTitleString(ResourceUtils.getString3(R.string.title_activity_show_foodies));
            toolBar.setOnLeftIconClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    exitCityMode();
                }
            });
        }

        setToolbarElevation(true);
        titleStrip.setVisibility(View.GONE);
        findViewById(R.id.change_city_or_network_container).setVisibility(View.VISIBLE);
    }

    /**
     * Closes the panel and restores the normal toolbar, with its title, the reviewers subtitle,
     * the information action and back navigation. It recomputes the title with the same rule as
     * setupActionBar. choose_selected_city, choose_network, onActivityResult and onBackPressed all
     * call it.
     */
    public void exitCityMode() {
        showingChangeOptions = false;
        String title = "";
        if (cityName == "") {
            if (zomatoApp != null && zomatoApp.getSelectedEntity() != null
                    && zomatoApp.getSelectedEntity().getName() != null)
                title = zomatoApp.getSelectedEntity().getName();
            if (savedCity != null) {
                title = savedCity.getName();
            }
        } else {
            title = cityName;
        }
        // The tab strip returns only here, after enterCityMode hid it.
        findViewById(R.id.change_city_or_network_container).setVisibility(View.GONE);
        titleStrip.setVisibility(View.VISIBLE);
        ZToolBar toolBar = getCurrentToolBar();
        if (toolBar != null) {
            toolBar.setToolBarType(ZToolBar.ToolBarType.DUAL_TITLE_ICON_ACTION);
            toolBar.setLeftIconType(0);
            toolBar.setTitleString(title);
            toolBar.setSubtitleString(ResourceUtils.getString3(R.string.uppercase_top_reviewers));
            toolBar.setSecondActionIconFontSource(ResourceUtils.getString3(R.string.iconfont_information));
            toolBar.setOnSecondActionClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    openHowItWorks();
                }
            });
            toolBar.setOnLeftIconClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        setToolbarElevation(false);
    }

    /**
     * Handles only a successful SelectCity result. It applies the new city id and name, forces
     * city mode, and rebuilds the pager so all three tabs fetch again for that city. The toolbar
     * is final because the page listener below uses it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SelectCity.REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                if (bundle.containsKey("city_id")) {
                    cityId = bundle.getInt("city_id");
                }
                if (bundle.containsKey("city_name") && bundle.getString("city_name") != null) {
                    cityName = bundle.getString("city_name");
                }
                selectedMode = 0;
                final ZToolBar toolBar = getCurrentToolBar();
                if (toolBar != null) {
                    toolBar.setSubtitleString(ResourceUtils.getString3(R.string.uppercase_top_reviewers));
                    toolBar.setSubtitleString(bundle.getString("city_name"));
                }
                // Restores the normal toolbar after the subtitle updates above. It also resets the
                // title and subtitle through the same code used when the panel closes.
                exitCityMode();
                ((ZCustomLabelCell) findViewById(R.id.selected_city_container)).setTitleString(ResourceUtils
                        .getFormattedString(R.string.leaderboard_in_city, bundle.getString("city_name")));
                // As in choose_selected_city, the results are cleared before the new adapter is
                // installed, so the new pages do not reuse the old city's lists.
                reviewResult = null;
                photoResult = null;
                blogResult = null;
                pagerAdapter = new TabPagerAdapter();
                tabsPager.setAdapter(pagerAdapter);
                titleStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_title_strip_leaderboard);
                titleStrip.setViewPager(tabsPager);
                UiUtils.styleTabsUpper(titleStrip, this);
                titleStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    public void onPageSelected(int position) {
                        if (position == 0) {
                            subtitle = ResourceUtils.getString3(R.string.uppercase_top_reviewers);
                        } else if (position == 1) {
                            subtitle = ResourceUtils.getString3(R.string.uppercase_top_photographers);
                        } else {
                            subtitle = ResourceUtils.getString3(R.string.uppercase_top_bloggers);
                        }

                        toolBar.setSubtitleString(subtitle);
                    }

                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    public void onPageScrollStateChanged(int state) {
                    }
                });

            }
        }
    }

    /**
     * Hides the panel and opens city selection for result, passing the current cityId.
     * onActivityResult applies the chosen city.
     */
    public void navigateToSelectCity(View view) {
        getSupportActionBar().show();
        findViewById(R.id.change_city_or_network_container).setVisibility(View.GONE);
        Intent intent = new Intent(ShowLeaderboard.this, SelectCity.class);
        intent.putExtra("source", "Leaderboard");
        intent.putExtra("REQUEST_CODE", SelectCity.REQUEST_CODE);
        intent.putExtra("city_id", cityId);
        startActivityForResult(intent, SelectCity.REQUEST_CODE);

    }

    /**
     * The View parameter is not read, and the call behaves exactly like the system back press.
     */
    public void goBack(View view) {
        onBackPressed();
    }

    /**
     * The first back press closes the change panel when it is open. Only a back press with no
     * panel open leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (!showingChangeOptions) {
            super.onBackPressed();
        } else {
            exitCityMode();
        }
    }

    /**
     * The toolbar home item follows the same back rule, so it also closes the panel first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Maps positions 0, 1 and 2 to the tab labels. Any other position gets an empty title.
     */
    private String getTabTitle(int position) {
        String tabTitle = "";
        if (position == 0) {
            tabTitle = ResourceUtils.getString3(R.string.Reviews);
        } else if (position == 1) {
            tabTitle = ResourceUtils.getString3(R.string.Photos);
        } else if (position == 2) {
            tabTitle = ResourceUtils.getString3(R.string.bloggers);
        }

        return tabTitle;
    }

    /**
     * Supplies exactly three pages. Each instantiation starts a leaderboard load for that page.
     */
    private class TabPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are their own keys, because instantiateItem returns the page view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            View tabView;
            // Pages are tagged with their boxed position. A child already carrying the tag is
            // reused instead of inflating a duplicate, and it is added to the pager only when it
            // is not already there.
            if (collection.findViewWithTag(position) == null) {
                tabView = pagerInflater.inflate(R.layout.leaderboard_pager_item, null);
                tabView.setTag(position);
            } else {
                tabView = collection.findViewWithTag(position);
            }
            resetTabView(tabView);

            // Every instantiation starts a load, so a page recreated after destroyItem loads
            // again. The stored per-tab result lets it skip the network when one exists.
            loadLeaderboard(tabView, position);

            if (collection.findViewWithTag(position) == null) {
                collection.addView(tabView);
            }
            return tabView;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabTitle(position);
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object object) {
            // Removes only the view. That tab's stored result stays, so its next instantiation can
            // reuse it.
            collection.removeView((View) object);
        }
    }
}
