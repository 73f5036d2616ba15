/*
 * Hosts the home tabs: a toolbar, a tab strip and a view pager of web pages, with an overlay for
 * loading and error states and an optional promo banner. After the activity is created it builds
 * the adapter, empty tab list, action bar, pager and retry handler, then requests category data.
 * The cached result selects the page, fills the adapter and banner and stores membership links.
 * Page changes, taps, web view events and refreshes flow back through listeners that log analytics
 * and toggle each page's refresh spinner. selectedTabId and currentPage are shared by the
 * tracking, page-restore and refresh paths.
 */
package com.application.zomato.main.homeWebview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.application.zomato.R;
import com.application.zomato.activities.fragments.BaseFragment;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.app.listeners.AppLifecycleListener;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.main.RefreshableTab;
import com.application.zomato.main.UserUpdateListener;
import com.application.zomato.main.drawer.TabActionListener;
import com.application.zomato.main.drawer.TrackingListener;
import com.application.zomato.main.homeWebview.model.CategoryResult;
import com.application.zomato.main.homeWebview.data.HomeWebViewTab;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.PromoBanner;
import com.application.zomato.tracking.EventTracker;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.commons.listeners.TabClickListener;
import com.zomato.model.RedMembership;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.util.CollectionUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;
import com.zomato.ui.android.util.UiUtils;
import com.zomato.ui.android.web.WebEventListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class HomeWebViewFragment
        extends BaseFragment
        implements
        SwipeRefreshLayout.OnRefreshListener,
        AppLifecycleListener,
        TrackingListener {

    UserUpdateListener homeCallback;

    RefreshableTab refreshableTab;

    private HomeWebViewHolder holder;

    /**
     * Id of the tab last settled on; 0 until a tab with a positive id is seen, because getTabIdAt
     * returns 0 when data or the index is missing.
     */
    private int selectedTabId = 0;

    private CategoryResult webViewData;

    private ArrayList<HomeWebViewTab> tabs;

    private ZToolBarActivity toolbarActivity;

    private TabActionListener toolbarActions;

    private HomePagerAdapter pagerAdapter;

    private boolean initialized = false;

    private Bundle arguments;

    private String tabTagPrefix = "home_tab_";

    /**
     * Index of the visible page, set by page selection and tab clicks; used to restore the page
     * after a reload and to target refreshes.
     */
    private int currentPage;

    /**
     * Separates the first successful load, tracked as a passive load, from later loads, tracked as
     * refreshes.
     */
    private boolean hasLoadedOnce = false;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.layout_home_web_view_fragment, container, false);
        // The banner click opens the deep link inside the app, tagged with the home page as its
        // source; any failure is reported to the crash reporter instead of propagating.
        holder = new HomeWebViewHolder(v, new HomeWebViewHolder.OnUrlClickListener() {
            @Override
            public void onUrlClick(String url) {
                try {
                    EventTracker.trackOrderHomeMagicCardTapped();

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isSourceInApp", true);
                    bundle.putString("uri", url);
                    bundle.putString("source", "HomePage");
                    DeviceUtils.openDeepLink(toolbarActivity, url, bundle);
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must be a ZToolBarActivity that also implements UserUpdateListener,
        // RefreshableTab and TabActionListener, or these casts throw ClassCastException.
        toolbarActivity = (ZToolBarActivity) getActivity();
        homeCallback = (UserUpdateListener) toolbarActivity;
        refreshableTab = (RefreshableTab) toolbarActivity;
        toolbarActions = (TabActionListener) toolbarActivity;

        // The adapter must exist before setupViewPager and before any load result, since both call
        // into it directly.
        ensurePagerAdapter();
        ensureTabList();

        arguments = new Bundle();
        arguments = getArguments();
        setupActionBar();
        setupViewPager();
        setupRetryListener();
        reloadHome();

        // Registers for city changes and track events; onDestroy removes this listener.
        registerEventBus();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupActionBar() {
        try {
            toolbarActivity.setSupportActionBar(holder.toolbar);
        } catch (NoClassDefFoundError e) {
            CrashReporter.logException(e);
        }

        // Wires the toolbar's three click handlers to the notifications, bookmarks and refresh
        // actions of the host activity.
        toolbarActivity.setUpActionBar(arguments.getString("title"), arguments.getString("subtitle"), ResourceUtils.getString(R.string.iconfont_search), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarActions.onNotificationsTab();
            }
        }, 3, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarActions.onBookmarksTab();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarActions.onRefreshTabs();
            }
        });

    }

    void registerEventBus() {
        ZomatoApp.getInstance().addDataListener(this);
    }

    void setupViewPager() {
        pagerAdapter.setTabs(tabs);
        holder.viewPager.setAdapter(pagerAdapter);
        configureTabStrip();
    }

    private void updateSelectedTabId(int pageIndex) {
        int tabId = getTabIdAt(pageIndex);
        // Ignores id 0, so a missing tab or missing data never overwrites a valid selection.
        if (tabId > 0) {
            selectedTabId = tabId;
        }
    }

    private void configureTabStrip() {
        holder.tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            float mPositionOffset = 0;

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                // When user is scrolling from right to left, new page being selected is position+1

                String direction = "left";
                // Compares the scroll position with the previous callback's position plus offset;
                // for example moving from 1.0 to 1.4 reports "right", while 1.6 to 1.2 keeps
                // "left".
                if (position + positionOffset > mPositionOffset) {
                    direction = "right";
                }

                // An offset of zero means the pager rests exactly on a page, so the swipe is
                // logged once it settles, before selectedTabId moves to the new tab.
                if (positionOffset == 0) {
                    trackTabSwipe("" + getTabIdAt(position), "" + selectedTabId);
                    trackSwipe(position, direction);
                }

                // Runs after the tracking calls above, so they log the previous selection as the
                // source tab.
                updateSelectedTabId(position);

                mPositionOffset = position + positionOffset;
            }

            @Override
            public void onPageSelected(final int position) {
                // Records the page first so refreshes and reload restores target the page now on
                // screen.
                currentPage = position;

                if (pagerAdapter != null) {
                    // Passing false activates and shows the selected page's holder.
                    pagerAdapter.setPageActive(position, false);
                }

                // The tap event is logged with the old selectedTabId before it is updated, so it
                // records the transition from the old tab to the new one.
                trackTabTap("" + getTabIdAt(position), "" + selectedTabId);
                updateSelectedTabId(position);
            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }
        });

        holder.tabStrip.setInterfaceForClick(new TabClickListener() {
            @Override
            public void onTabClicked(int position) {
                trackCategoryTap(position);
                // Tapping the tab already on screen reloads that page instead of switching.
                if (position == currentPage) {
                    refreshTabPage(position);
                } else {
                    currentPage = position;
                }
            }
        });

        holder.tabStrip.setVisibility(View.VISIBLE);
        // This is called again after every data load, so listeners and styling are reapplied to
        // the rebuilt adapter; the strip is reset to the first tab each time.
        holder.tabStrip.setViewPager(holder.viewPager);
        UiUtils.styleTabsNormal(holder.tabStrip, toolbarActivity);
        holder.tabStrip.setmZomatoHome(true);
        if (Build.VERSION.SDK_INT >= 21) {
            holder.tabStrip.setElevation(0);
        }
        holder.tabStrip.selectTab(0);
    }

    private int getTabIdAt(int position) {

        try {
            // Returns 0 when there is no data, no tabs or the index is out of range; the
            // out-of-range case is caught by the exception handler.
            if (webViewData == null || CollectionUtils.isNullOrEmpty(webViewData.getTabs())) {
                return 0;
            }

            return webViewData.getTabs().get(position).getId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    private void trackCategoryTap(int position) {
        AnalyticsTracker.logEvent(AnalyticsEventBuilder.builder()
                .setEventName("category_tap")
                .setLabel(String.valueOf(selectedTabId))
                .setValue(String.valueOf(getTabIdAt(position)))
                .build());
    }

    private void trackSwipe(final int position, final String direction) {
        AnalyticsTracker.logEvent(AnalyticsEventBuilder.builder()
                .setEventName("swipe_home_page")
                .setLabel(String.valueOf(selectedTabId))
                .setValue(String.valueOf(getTabIdAt(position)))
                .setDetail(direction)
                .build());
    }

    /**
     * Releases the page's cached holder through the adapter; nothing happens if the page is not
     * cached.
     */
    private void refreshTabPage(final int position) {
        if (pagerAdapter != null) {
            pagerAdapter.refreshPage(position);
        }
    }

    void ensureTabList() {
        // Creates a list only when the current one is null or empty, so the pager is first set up
        // with a non-null list.
        if (CollectionUtils.isNullOrEmpty(tabs)) {
            tabs = new ArrayList<HomeWebViewTab>();
        }
    }

    void setupRetryListener() {
        holder.setOverlayClickListener(new RefreshClickListener() {
            @Override
            public void onClick(@Nullable final View refreshButton) {
                reloadHome();
            }
        });
    }

    void loadHomeData(final String action) {
        // Each callback below drives the overlay: loading shows progress, cached data hides the
        // overlay and fills the tabs, an error shows the no-content state with the retry click,
        // and fresh data only updates the banner.
        new ParentCategoriesTask() {
            @Override
            void showLoading() {
                holder.setOverlayVisible(true);
                holder.setOverlayError(false);
                holder.setOverlayLoading(true);
            }

            @Override
            void showCached(final CategoryResult categoryResult) {
                // The task may report after the fragment is detached or the activity is finishing;
                // the guard skips UI work then.
                if (!canUpdateUi()) {
                    return;
                }

                holder.setOverlayVisible(false);

                // webViewData must be set before updateTabsAdapter, which reads tabs from it, and
                // the adapter must exist before applyHomeWebViewData sets its current position.
                webViewData = categoryResult;
                ensurePagerAdapter();
                applyHomeWebViewData(categoryResult);
                // Page selection is applied before the adapter is refilled, so the rebuilt page at
                // that position is shown as it binds.
                updateTabsAdapter();
                bindOrderSummary(categoryResult.getPromoBanner());
                RedMembership redMembership = categoryResult.getRedMembership();
                if (redMembership != null) {
                    AppPreferences.putString("plan_url", redMembership.getPlanUrl());
                    AppPreferences.putString("saving_url", redMembership.getSavingUrl());
                    AppPreferences.putString("REFERRAL_URL", redMembership.getReferralUrl());
                    homeCallback.onUserUpdated(redMembership);
                }

                // A "purchase_success" action from onTrackEvent also asks the host to refresh; the
                // empty action used by reloadHome skips this.
                if (!StringUtils.isBlank(action)
                        && action.equals("purchase_success")) {
                    refreshableTab.refresh();
                }

                trackHomePageLoaded();

                // The passive-load event is sent only once per fragment instance; every later
                // successful load counts as a refresh.
                if (hasLoadedOnce) {
                    trackHomePageRefreshed();
                } else {
                    trackHomePageLoadedPassive();
                    hasLoadedOnce = true;
                }
            }

            @Override
            void showError() {
                if (!canUpdateUi()) {
                    return;
                }

                holder.setOverlayVisible(true);
                holder.setOverlayLoading(false);
                holder.setOverlayError(true);
                trackHomePageLoadFailed();
            }

            @Override
            void showFresh(final CategoryResult categoryResult) {
                if (!canUpdateUi()) {
                    return;
                }

                // Fresh results update only the promo banner; tabs and pages keep the data from
                // the cached result.
                bindOrderSummary(categoryResult.getPromoBanner());
            }
        };
    }

    private void bindOrderSummary(PromoBanner promoBanner) {
        if (holder != null) {
            // Any exception while binding hides the banner rather than showing it half-filled; a
            // null banner also hides it.
            if (promoBanner != null) {
                try {
                    holder.orderContainer.setVisibility(View.VISIBLE);
                    holder.bindOrderSummary(promoBanner);
                } catch (Exception e) {
                    holder.orderContainer.setVisibility(View.GONE);
                    CrashReporter.logException(e);
                }
            } else {
                holder.orderContainer.setVisibility(View.GONE);
            }
        }
    }

    private void trackHomePageLoaded() {
        AnalyticsTracker.logEvent(AnalyticsEventBuilder.builder()
                .setEventName("home_page_loaded")
                .setLabel(String.valueOf(selectedTabId))
                .build());
    }

    private void trackHomePageRefreshed() {
        AnalyticsTracker.trackEvent("home_page_refreshed",
                tabTagPrefix + selectedTabId,
                "",
                "",
                "passive_" + joinTabIds());
    }

    private void trackHomePageLoadedPassive() {
        AnalyticsTracker.trackEvent("home_page_loaded",
                tabTagPrefix + selectedTabId,
                "",
                "",
                "passive_" + joinTabIds());
    }

    private void trackHomePageLoadFailed() {
        AnalyticsTracker.trackEvent("home_page_loaded_failed",
                tabTagPrefix + selectedTabId,
                "",
                "",
                "passive_" + joinTabIds());
    }

    private void trackTabSwipe(String newTab, String previousTab) {
        AnalyticsTracker.trackEvent("home_tab_swipe",
                tabTagPrefix + previousTab,
                tabTagPrefix + newTab,
                "",
                "horizontal_swipe_" + joinTabIds());
    }

    private void trackTabTap(String newTab, String previousTab) {
        AnalyticsTracker.trackEvent("home_tab_tap",
                tabTagPrefix + previousTab,
                tabTagPrefix + newTab,
                "",
                "single_button_tap_" + joinTabIds());
    }

    private void applyHomeWebViewData(CategoryResult categoryResult) {
        if (categoryResult == null || CollectionUtils.isNullOrEmpty(categoryResult.getTabs()) || currentPage >= categoryResult.getTabs().size()) {
            //set to main tab i.e. 0
            holder.viewPager.setCurrentItem(0);
            // The saved page is kept only when it still exists and still holds the same tab id as
            // selectedTabId; for example with currentPage 2 and a new list of 2 tabs, or a tab
            // reordered to another index, the pager returns to page 0.
            pagerAdapter.setCurrentPosition(0);

        } else if (categoryResult.getTabs().get(currentPage).getId() != selectedTabId) {
            //set to main tab i.e. 0
            holder.viewPager.setCurrentItem(0);
            pagerAdapter.setCurrentPosition(0);
        } else {
            //set to currentPage
            pagerAdapter.setCurrentPosition(currentPage);
        }

        if (categoryResult != null && categoryResult.getTabs() != null) {
            // Keeping as many off-screen pages as there are tabs means every tab's page stays
            // instantiated instead of being destroyed while swiping.
            holder.viewPager.setOffscreenPageLimit(categoryResult.getTabs().size());
        }
    }

    void reloadHome() {
        loadHomeData("");
    }

    private void updateTabsAdapter() {
        // An empty or missing result leaves the current tabs and adapter untouched.
        if (webViewData == null || CollectionUtils.isNullOrEmpty(webViewData.getTabs())) {
            return;
        }

        // The fragment's list now refers to the result's list, while the adapter keeps its own
        // copy.
        tabs = webViewData.getTabs();
        pagerAdapter.setTabs(tabs);

        configureTabStrip();
    }

    private void ensurePagerAdapter() {
        if (pagerAdapter == null) {
            // The fragment itself is passed as the swipe refresh listener, so pulls on any page
            // call onRefresh.
            pagerAdapter = new HomePagerAdapter(toolbarActivity, createWebViewCallback(), this);
        }
    }

    @NonNull
    private WebEventListener createWebViewCallback() {
        return new WebEventListener() {

            @Override
            public boolean shouldOverrideUrl(final WebView view, final String url) {
                // handleDeepLink returns true for every URL, so the web view never navigates on
                // its own; matching links only open in-app screens.
                return handleDeepLink(url);
            }

            @Override
            public void notifyPageStarted(final WebView view, final String url, final Bitmap bitmap) {
                AnalyticsTracker.logEvent(AnalyticsEventBuilder.builder()
                        .setEventName("HomeWebViewLoadStarted")
                        .setLabel(url)
                        .build());
            }

            @Override
            public void notifyPageFinished(final WebView view, final String url) {
                String tabId = "";
                // The page's tag is read as the tab id when the view is a HomeWebView; otherwise
                // an empty id is logged.
                if (view != null && view instanceof HomeWebView) {
                    tabId = (String) view.getTag();
                }

                trackWebViewLoaded(tabId);
                trackWebViewLoadedPassive(tabId);
                // Stops the spinner on the current page, not necessarily on the page that finished
                // loading.
                setTabRefreshing(false, currentPage);
                AnalyticsTracker.logEvent(AnalyticsEventBuilder.builder()
                        .setEventName("HomeWebViewLoadFinished")
                        .setLabel(url)
                        .build());
            }

            @Override
            public void notifyError(final int errorCode, CharSequence description,
                          String failingUrl, String js) {
                AnalyticsTracker.logEvent(AnalyticsEventBuilder.builder()
                        .setEventName("HomeWebViewError")
                        .setLabel(String.valueOf(errorCode))
                        .setValue(description.toString())
                        .setExtra(failingUrl.toString())
                        .setDetail(js)
                        .build());
            }
        };
    }

    private void trackWebViewLoaded(String tabId) {
        AnalyticsTracker.logEvent(AnalyticsEventBuilder.builder()
                .setEventName("webview_loaded")
                .setLabel(String.valueOf(selectedTabId))
                .setValue(tabId == null ? "" : tabId)
                .build());
    }

    private void trackWebViewLoadedPassive(String tabId) {
        AnalyticsTracker.trackEvent("webview_loaded",
                tabTagPrefix + selectedTabId,
                tabId == null ? "" : tabId,
                "",
                "passive_" + joinTabIds());
    }

    private boolean canUpdateUi() {
        // UI updates are allowed only while the host activity is not finishing and this fragment
        // is attached.
        return !DeviceUtils.isActivityFinishing(toolbarActivity) && isAdded();
    }

    private String joinTabIds() {
        String tabIds = "";
        // Builds a comma-separated id list, for example tabs with ids 3, 7 and 9 give "3,7,9"; no
        // tabs give an empty string.
        if (tabs != null && tabs.size() > 0) {
            int index = 0;
            for (HomeWebViewTab tab : tabs) {
                if (index == 0) {
                    tabIds += tab.getId();
                } else {
                    tabIds += "," + tab.getId();
                }

                index++;
            }
        }

        return tabIds;
    }

    /**
     * The home pages keep no back history of their own: back always goes to the host.
     */
    public boolean handleBackPress() {
        return false;
    }

    @Override
    public boolean hasContent() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pager views are removed before the holder is dropped, and the app-wide listener is
        // removed so no further reloads are requested for this fragment.
        holder.viewPager.removeAllViews();
        holder = null;
        ZomatoApp.getInstance().removeDataListener(this);
    }

    private boolean handleDeepLink(String url) {
        // Only http or https links to the app's own web host are inspected; all other URLs are
        // consumed without action.
        if (!StringUtils.isBlank(url)) {

            Uri uri = Uri.parse(url);
            if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                String uriHost = uri.getHost();
                if ("www.foodapp.example".equalsIgnoreCase(uriHost) || "foodapp.example".equalsIgnoreCase(uriHost)) {
                    // getBooleanQueryParameter is false when the parameter is absent or equals
                    // "false" or "0", so such links open nothing.
                    if (uri.getBooleanQueryParameter("deeplink", false)) {
                        String deeplinkLink = uri.getQueryParameter("deeplink");
                        try {
                            if (!StringUtils.isBlank(deeplinkLink)) {
                                byte[] ptext = deeplinkLink.getBytes("UTF-8");
                                String uriString = new String(ptext, "UTF-8");
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isSourceInApp", true);
                                bundle.putString("uri", uriString);
                                bundle.putString("source", "HomePage");
                                DeviceUtils.openDeepLink(toolbarActivity, uriString, bundle);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Always reports the URL as handled, whether or not a deep link was opened.
        return true;
    }

    @Override
    public void onCityChanged(final CityInfo currentCityInfo) {
        // A null city info is ignored; any other city change reloads the home data.
        if (currentCityInfo != null) {
            reloadHome();
        }
    }

    public void onDataCleared() {
        // DO NOTHING
    }

    public void onDataReset() {
        // DO NOTHING
    }

    @Override
    public void onTrackEvent(final String action) {
        // The action is passed through so a "purchase_success" event also refreshes the host after
        // the reload.
        loadHomeData(action);
    }

    @Override
    public void onTrackScreen(final String screenName) {
        // Do Nothing
    }

    @Override
    public void onRefresh() {

        if (pagerAdapter != null) {
            // Passing true deactivates and hides the current page before the refresh spinner
            // starts.
            pagerAdapter.setPageActive(currentPage, true);
        }
        startRefreshing(currentPage);
    }

    private SwipeRefreshLayout findRefreshLayout(final int pageIndex) {
        try {
            // The page is located by its Integer tag on the pager; the view must be visible and
            // the tagged page a FrameLayout, otherwise no refresh layout is returned.
            if (holder.viewPager != null &&
                    (holder.viewPager.getVisibility() == View.VISIBLE &&
                            holder.viewPager.findViewWithTag(pageIndex) != null &&
                            holder.viewPager.findViewWithTag(pageIndex) instanceof FrameLayout)
                    ) {
                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ((FrameLayout) holder.viewPager.findViewWithTag(pageIndex)).findViewById(R.id.feed_pull_to_refresh);
                if (swipeRefreshLayout instanceof SwipeRefreshLayout) {
                    return swipeRefreshLayout;
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return null;
    }

    private void startRefreshing(final int position) {

        SwipeRefreshLayout swipeRefreshLayout = findRefreshLayout(position);

        if (swipeRefreshLayout != null) {
            // Posting to the layout's queue defers the spinner until after the current layout
            // pass.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    setTabRefreshing(true, position);
                }
            });
        }
    }

    private void setTabRefreshing(final boolean refreshing, final int position) {
        try {
            // A missing page simply leaves the spinner unchanged; any exception is reported to the
            // crash reporter instead of propagating.
            if (findRefreshLayout(position) != null) {
                findRefreshLayout(position).setRefreshing(refreshing);
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }
}
