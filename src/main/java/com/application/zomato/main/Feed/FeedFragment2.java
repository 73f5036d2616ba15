/*
 * Shows two swipeable feed pages: a city-wide feed at index 0 and the signed-in user's own feed at
 * index 1, each a ListView found inside the pager by its page tag. Background tasks (CityFeedTask,
 * UserFeedTask and their refresh and load-more variants) fill two FeedGroup lists and their paging
 * responses. refreshLocalFeedAdapter and refreshMyFeedAdapter push those lists into the
 * FeedAdapter stored on each list. Upload callbacks put a placeholder group at the top when the
 * user's photo or review upload starts, remove it when the upload finishes, and patch like,
 * follow, wishlist, comment and order state in both lists before redrawing; failures put back the
 * earlier state. Uploads still held in UploadStore are deserialized and put on top of My Feed
 * after each full reload. onActivityCreated must run first, because it creates the lists and
 * registers the upload, app and login listeners that onDestroy removes.
 */
package com.application.zomato.main.Feed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.activities.ViewPlatformFriends;
import com.application.zomato.activities.ZomatoActivity;
import com.application.zomato.activities.fragments.BaseFragment;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.app.listeners.AppLifecycleListener;
import com.application.zomato.app.listeners.AppListener;
import com.application.zomato.actions.UserActionListener;
import com.application.zomato.main.Home;
import com.application.zomato.model.ActivityResultData;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.FeedFooter;
import com.application.zomato.model.FeedGroup;
import com.application.zomato.model.FeedItem;
import com.application.zomato.model.ResponseUpdate;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.SocialFeedResponse;
import com.application.zomato.model.UserData;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.rating.AppRatingPopup;
import com.application.zomato.tracking.EventTracker;
import com.application.zomato.tracking.ReviewTracker;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadManager2;
import com.application.zomato.upload.UploadStore;
import com.application.zomato.upload.UploadTask;
import com.application.zomato.user.NewExpertiseActivity;
import com.application.zomato.user.UserPage;
import com.application.zomato.utils.UnfollowDialog;
import com.application.zomato.views.customViews.SectionFooterView;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.commons.network.utils.NetworkUtils;
import com.zomato.data.user.Expertise;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.core.listeners.UserLoggedInCallback;
import com.zomato.core.listeners.UserLoginNotifier;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.model.Photo;
import com.zomato.model.Review2;
import com.zomato.model.ReviewComment;
import com.zomato.core.utils.ActivityUtils;
import com.zomato.ui.android.CustomViews.ZProgressFooter;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.Snippets.UserSnippet;
import com.zomato.ui.android.Tabs.PagerSlidingTabStrip;
import com.zomato.ui.android.ZViewPager.NoSwipeViewPager;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.analytics.EventParams;
import com.zomato.ui.android.dialog.CustomDialog;
import com.zomato.ui.android.dialog.PermissionHelper;
import com.zomato.ui.android.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.RejectedExecutionException;

/**
 * One object is the callback target for tab position, swipe refresh, list scroll, upload progress,
 * login, adapter actions and analytics events, and these callbacks read and write the same list
 * and response fields declared below.
 */
public class FeedFragment2 extends BaseFragment implements ActivityCompat.OnRequestPermissionsResultCallback, SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, AppListener, UserActionListener, FeedAdapter.FeedActionListener, FeedPagerAdapter.PositionListener,
        UploadListener, UserLoggedInCallback, EventParams.Builder.Callback {
    /**
     * The tag comes from FeedFragment's simple name, not this class, so debug lines logged with
     * TAG appear under that name.
     */
    private static final String TAG = FeedFragment.class.getSimpleName();

    // Private Members
    private LayoutInflater inflater;
    /**
     * Set in onActivityCreated and cleared in onDestroy; task callbacks that may run later check
     * isAdded() before touching views through it.
     */
    private Activity activity;
    /**
     * Fetched once in onActivityCreated; onDestroy uses it to remove the listeners, so onDestroy
     * expects onActivityCreated to have run.
     */
    private ZomatoApp zomatoApp;
    /**
     * Preferences holding the stored user id ("uid"), the app run counter and the header flag;
     * startUploadFromBundle loads them itself when this is still null.
     */
    private SharedPreferences prefs;
    /**
     * Backing lists of the two pages. setupTabs hands these objects to FeedPagerAdapter, but
     * loadCityFeed and loadMyFeed later replace the references with the tasks' own lists, so
     * refresh*Adapter passes the current list through setItems every time. Other paths, such as
     * refreshMyFeed and reloadFeedFromUploads, mutate the lists in place with clear plus addAll.
     */
    private ArrayList<FeedGroup> localFeedItems, myFeedItems;
    /**
     * Staging list for groups not yet shown. The header refresh button merges it into My Feed, and
     * refreshLocalFeed reuses it as scratch space while building the merged city list, so its
     * content depends on which of the two ran last.
     */
    private ArrayList<FeedGroup> pendingItems = new ArrayList<FeedGroup>();
    // Lists
    private SocialFeedResponse userFeedResponse, cityFeedResponse;
    /**
     * Only checked for non-null feed items before a header merge, and replaced with a fresh
     * instance after every press of the header refresh button.
     */
    private SocialFeedResponse pendingResponse = new SocialFeedResponse();
    /**
     * Display width in pixels, used for the scroll offset after a header merge and for the height
     * of the suggested-users loading row.
     */
    int screenWidth;
    /**
     * Last state reported to onScrollStateChanged; onScroll starts a load-more only while this is
     * not SCROLL_STATE_IDLE, so layout passes on an idle list never trigger one.
     */
    private int scrollState;
    int screenHeight;
    /**
     * Created in setupFeedListener; the same instance goes to addDataListener there and to
     * removeDataListener in onDestroy.
     */
    AppLifecycleListener dataListener;
    /**
     * Adapter for suggested users. It backs either the rows drawn into the header or the whole My
     * Feed list when that feed is empty, and follow results update its users in place.
     */
    private SuggestedUserAdapter suggestedUsersAdapter;
    /**
     * The rating prompt built in showSmartPromptDialog; the rate and feedback listeners dismiss
     * whichever dialog this field holds at the moment they are clicked.
     */
    AlertDialog alertDialog;
    private View rootView;
    /**
     * True between onActionStart and onActionEnd. While it is set, a successful follow result
     * changes the suggested user data but skips notifyDataSetChanged, so the rows are not rebound
     * during a touch.
     */
    private boolean listTouched = false;
    /**
     * Group type strings compared with equals against FeedGroup.getType() to decide which nested
     * review, photo, restaurant or user objects an upload result patches; the comparison is
     * case-sensitive.
     */
    private final String POP_TYPE = "POP", FAVORITE_TYPE = "FAVORITE", FOLLOW_TYPE = "FOLLOW", REVIEW_TYPE = "REVIEW",
            RATE_TYPE = "RATE", WISHLIST_TYPE = "WISHLIST", VISITED_TYPE = "VISITED", PHOTO_LIKE_TYPE = "PHOTO_LIKE",
            PHOTO_COMMENT_TYPE = "PHOTO_COMMENT", PHOTO_ADDED_TYPE = "PHOTO_ADDED", WISHLIST_SOURCE_TYPE = "WISHLIST_SOURCE",
            CHECKIN_TYPE = "CHECKIN";

    /**
     * myFeedFetching and myFeedRefreshing stay true while a My Feed load or refresh runs, which
     * stops a city change from swapping the list for suggested users; localFeedLoading and
     * myFeedLoading stop onScroll from starting a second load-more for the same page.
     */
    private boolean myFeedFetching = false, myFeedRefreshing = false, localFeedLoading = false, myFeedLoading = false;
    private NoSwipeViewPager feedPager;
    private FeedPagerAdapter pagerAdapter;
    private View headerView;
    /**
     * One shared empty group put at the top of My Feed when an upload finishes; the contains()
     * check before each insertion keeps it from being added twice.
     */
    private FeedGroup placeholderItem = new FeedGroup();
    /**
     * Which page is showing, kept by pageChangeListener. onScroll uses them to choose the page to
     * load more for, and trackFeedTap uses localFeedSelected for its label. Their starting values
     * match the pager's first page.
     */
    public boolean localFeedSelected = true, myFeedSelected = false;
    /**
     * Page indices. findViewWithTag uses them as view tags to locate each page's root, and their
     * order matches the tab names built in setupTabs.
     */
    public final int MY_FEED_INDEX = 1;
    private final int LOCAL_FEED_INDEX = 0;
    /**
     * Set by userHasLoggedIn. The reload waits for the next onResume, which refreshes both feeds
     * once and clears the flag.
     */
    private boolean notInitialized = false;

    /**
     * Attached to the tab strip in setupTabs; only page selection does any work, so the scroll
     * callbacks are empty.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps exactly one of the two flags true for indices 0 and 1; any other position
            // leaves both as they were.
            if (position == LOCAL_FEED_INDEX) {
                localFeedSelected = true;
                myFeedSelected = false;
            } else if (position == MY_FEED_INDEX) {
                localFeedSelected = false;
                myFeedSelected = true;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Nothing extra happens on stop; every listener stays registered until onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Removes each registration made in onActivityCreated and drops view and context references.
     * The scroll listeners are detached while feedPager is still set, since getFeedList needs the
     * pager to find the lists.
     */
    @Override
    public void onDestroy() {

        // Stops upload callbacks from reaching the fragment once it is destroyed.
        UploadManager2.removeListener(this);

        zomatoApp.removeListener(this);

        // Drops the references to preferences, the activity and the root view taken in
        // onActivityCreated.
        prefs = null;
        activity = null;
        rootView = null;
        // getFeedList returns null when the pager is hidden or the page view does not exist, hence
        // the check before each call.
        if (getFeedList(LOCAL_FEED_INDEX) != null)
            getFeedList(LOCAL_FEED_INDEX).setOnScrollListener(null);
        if (getFeedList(MY_FEED_INDEX) != null)
            getFeedList(MY_FEED_INDEX).setOnScrollListener(null);
        inflater = null;
        headerView = null;

        // Removes the listener created in setupFeedListener.
        zomatoApp.removeDataListener(dataListener);

        //Unregister the logged in listener.
        UserLoginNotifier.unregister(this);

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_ parameters from XML are not resolved
        // against the container; the pager and tab strip inside it are looked up later in
        // onActivityCreated.
        View v = inflater.inflate(R.layout.feed_tab, null);
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * All setup waits for the activity. Lists and responses are created before any listener is
     * registered, setupPager runs before setupTabs because setupTabs sets the adapter on
     * feedPager, and the header view exists before any code can add it to a list.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity and root view kept here are what the later callbacks and view lookups use.
        activity = getActivity();
        rootView = getView();
        prefs = AppPreferences.getPreferences();
        zomatoApp = ZomatoApp.getInstance();
        // Display sizes in pixels, read from the default display.
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        // Fresh empty lists and responses on each creation, so both pages start empty and
        // onPositionChanged loads each one when it is shown.
        myFeedItems = new ArrayList<FeedGroup>();
        localFeedItems = new ArrayList<FeedGroup>();
        userFeedResponse = new SocialFeedResponse();
        cityFeedResponse = new SocialFeedResponse();
        // From here on upload progress and app events reach this fragment; onDestroy removes both
        // registrations.
        UploadManager2.addListener(this);
        zomatoApp.addListener(this);

        // The header and the suggested-user rows are inflated with the application context's
        // inflater.
        inflater = LayoutInflater.from(activity.getApplicationContext());
        // Inflated once and reused; addFeedHeader attaches it to the My Feed list at most once.
        headerView = inflater.inflate(R.layout.new_feed_header, null);

        // The suggested friends container stays hidden until showFacebookHeader fills it.
        headerView.findViewById(R.id.feed_header_suggested_fb_friend_container).setVisibility(View.GONE);
        // The header's refresh button merges the staged groups into My Feed.
        headerView.findViewById(R.id.new_feed_header_refresh_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs staged items, a staged response with feed items, and a non-empty My Feed.
                // Otherwise nothing is merged, but the staging state is still reset and the button
                // hidden.
                if (pendingItems != null && pendingItems.size() > 0 && pendingResponse.getFeedItems() != null && myFeedItems != null && myFeedItems.size() > 0) {
                    if (userFeedResponse != null) {
                        // removeAll then addAll at index 0 moves groups already present to the top
                        // instead of listing them twice; the match uses FeedGroup.equals.
                        myFeedItems.removeAll(pendingItems);
                        myFeedItems.addAll(0, pendingItems);
                        ArrayList<FeedGroup> jellybeanItems = new ArrayList<FeedGroup>();
                        // Uploads still stored for the current user become their placeholder
                        // groups again. Adding each at index 0 reverses the stored order, so tasks
                        // A, B, C give C, B, A.
                        ArrayList<UploadTask> tasks = UploadStore.getUploads(prefs.getInt("uid", 0));
                        FeedGroup dummyFeedGroup = null;
                        try {
                            for (UploadTask task : tasks) {
                                dummyFeedGroup = (FeedGroup) RequestCache.deserialize(task.bundle, "user_activity");
                                jellybeanItems.add(0, dummyFeedGroup);
                            }
                            // The same remove-then-prepend keeps the upload placeholders above the
                            // merged groups without duplicates.
                            myFeedItems.removeAll(jellybeanItems);
                            myFeedItems.addAll(0, jellybeanItems);
                        } catch (Exception e) {
                            // A payload that fails to deserialize is logged, and the merge of
                            // staged groups still goes ahead.
                            CrashReporter.logException(e);
                        }

                        // Moves the latest timestamp forward to the first staged group's time when
                        // that is newer: a stored "1000" becomes "1200" for a group stamped 1200.
                        // The stored value is a string and is parsed on each comparison.
                        if (Long.parseLong(userFeedResponse.getLatestTimestamp()) < pendingItems.get(0).getTimestamp())
                            userFeedResponse.setLatestTimestamp(Long.toString(pendingItems.get(0).getTimestamp()));
                        // Scrolls the current page to list position 2, where header views count as
                        // positions, leaving screenWidth * 3 / 20 pixels above it, e.g. 162 px on
                        // a 1080 px wide screen.
                        getFeedList(getCurrentPage()).setSelectionFromTop(2, (screenWidth * 3 / 20));
                        pendingItems.clear();
                        // The FeedAdapter learns of the merged list only through this call.
                        refreshMyFeedAdapter();
                    }
                }
                // Runs whether or not anything was merged, so each press uses up the staged data.
                pendingResponse = new SocialFeedResponse();
                pendingItems = new ArrayList<FeedGroup>();
                headerView.findViewById(R.id.new_feed_header_refresh_container).setVisibility(View.GONE);
            }
        });

        // Pager first, then the app data listener, then any upload passed in the arguments; login
        // registration and tabs come last.
        setupPager();
        setupFeedListener();

        //Handles data added from an upload.
        handleUploadArguments();

        // Paired with UserLoginNotifier.unregister in onDestroy; userHasLoggedIn is the callback
        // it leads to.
        UserLoginNotifier.register(this);

        setupTabs();
    }

    /**
     * Connects the tab strip to the pager; tab titles 0 and 1 line up with LOCAL_FEED_INDEX and
     * MY_FEED_INDEX.
     */
    private void setupTabs() {
        // UiUtils styles the strip before it receives the listener and the pager.
        final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        UiUtils.setupTabStrip(tabs, activity);
        // The strip receives the page listener, which keeps localFeedSelected and myFeedSelected
        // in step with the page.
        tabs.setOnPageChangeListener(pageChangeListener);
        String tabNames[] = new String[2];
        tabNames[0] = ResourceUtils.getString(R.string.local_feed);
        tabNames[1] = ResourceUtils.getString(R.string.my_feed);

        // FeedPagerAdapter gets the two list objects as they exist now, together with this
        // fragment, which implements FeedPagerAdapter.PositionListener and
        // FeedAdapter.FeedActionListener.
        pagerAdapter = new FeedPagerAdapter(activity, this, myFeedItems, localFeedItems, tabNames);
        feedPager.setAdapter(pagerAdapter);
        // The strip is bound only after the pager has its adapter.
        tabs.setViewPager(feedPager);
    }

    /**
     * Keeps up to two pages on each side alive, so with two pages both stay attached and the tag
     * lookups in getFeedList and the other view getters reach the page that is off screen too.
     */
    private void setupPager() {
        feedPager = (NoSwipeViewPager) (rootView.findViewById(R.id.feed_pager));
        feedPager.setSwipeable(true);
        feedPager.setOffscreenPageLimit(2);
    }

    /**
     * Lazy loading per page, called through FeedPagerAdapter.PositionListener: a page's feed is
     * fetched only when its list is null or empty, so returning to a filled page starts no
     * request.
     */
    @Override
    public void onPositionChanged(int position) {
        if (position == LOCAL_FEED_INDEX) {
            //load city feed if not already loaded
            if (localFeedItems == null || localFeedItems.size() == 0) {
                // RejectedExecutionException is caught in case the task cannot be started; it is
                // logged and the page stays as it is.
                try {
                    loadCityFeed();
                } catch (RejectedExecutionException e) {
                    CrashReporter.logException(e);
                }
            }
        }
        if (position == MY_FEED_INDEX) {
            //load my feed if not already loaded and only if user access token is there
            if (myFeedItems == null || myFeedItems.size() == 0) {
                // My Feed needs an access token. With one, the not-logged-in view is hidden and
                // the list container shown before loading; without one, the reverse happens and
                // nothing is fetched.
                if (AppUtils.hasAccessToken()) {
                    try {
                        setNotLoggedInVisible(MY_FEED_INDEX, 0);
                        setSwipeRefreshVisible(MY_FEED_INDEX, 1);
                        loadMyFeed();
                    } catch (RejectedExecutionException e) {
                        CrashReporter.logException(e);
                    }
                } else {
                    setNotLoggedInVisible(MY_FEED_INDEX, 1);
                    setSwipeRefreshVisible(MY_FEED_INDEX, 0);
                }
            }
        }
    }

    //Gives the current page/tab number(local feed/my feed)
    private int getCurrentPage() {
        // Falls back to the local page index when the pager has not been set up yet.
        return feedPager != null ? feedPager.getCurrentItem() : LOCAL_FEED_INDEX;
    }

    /**
     * The page root found by its tag has to be a RelativeLayout and the pager VISIBLE, otherwise
     * null comes back. The cast to LinearLayout happens before the instanceof test, so a view of
     * another type throws ClassCastException, which is logged before null is returned.
     */
    private LinearLayout getNoContentView(int tabIndex) {
        try {
            if (feedPager != null && feedPager.getVisibility() == View.VISIBLE && feedPager.findViewWithTag(tabIndex) != null && feedPager.findViewWithTag(tabIndex) instanceof RelativeLayout) {
                LinearLayout view = (LinearLayout) ((RelativeLayout) feedPager.findViewWithTag(tabIndex)).findViewById(R.id.feed_nocontent);
                if (view != null && view instanceof LinearLayout)
                    return view;
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return null;
    }

    /**
     * Same lookup as getNoContentView, for the page's progress layout.
     */
    private LinearLayout getProgressView(int tabIndex) {
        try {
            if (feedPager != null && feedPager.getVisibility() == View.VISIBLE && feedPager.findViewWithTag(tabIndex) != null && feedPager.findViewWithTag(tabIndex) instanceof RelativeLayout) {
                LinearLayout view = (LinearLayout) ((RelativeLayout) feedPager.findViewWithTag(tabIndex)).findViewById(R.id.feed_progress_item);
                if (view != null && view instanceof LinearLayout)
                    return view;
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return null;
    }

    /**
     * Returns the page's ListView or null; every caller has to handle null, because the pager may
     * be hidden or the page not yet created.
     */
    private ListView getFeedList(int tabIndex) {
        try {
            if (feedPager != null && feedPager.getVisibility() == View.VISIBLE
                    && feedPager.findViewWithTag(tabIndex) != null
                    && feedPager.findViewWithTag(tabIndex) instanceof RelativeLayout) {

                ListView view = (ListView) ((RelativeLayout) feedPager.findViewWithTag(tabIndex)).findViewById(R.id.feed_list);

                if (view != null && view instanceof ListView)
                    return view;
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return null;
    }

    /**
     * Same lookup, for the layout shown on My Feed when no one is signed in.
     */
    private LinearLayout getNotLoggedInView(int tabIndex) {
        try {
            if (feedPager != null && feedPager.getVisibility() == View.VISIBLE && feedPager.findViewWithTag(tabIndex) != null && feedPager.findViewWithTag(tabIndex) instanceof RelativeLayout) {
                LinearLayout view = (LinearLayout) ((RelativeLayout) feedPager.findViewWithTag(tabIndex)).findViewById(R.id.not_logged_in_state_for_myfeed);
                if (view != null && view instanceof LinearLayout)
                    return view;
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return null;
    }

    /**
     * visible acts as a flag: 1 shows, 0 hides, and any other value changes nothing. The view type
     * and retry listener are set only on the change from GONE to VISIBLE, and the view is cast to
     * NoContentView, so feed_nocontent has to be one.
     */
    private void setNoContentVisible(final int tabIndex, int visible) {
        View view = getNoContentView(tabIndex);
        if (view != null) {
            // Because the setup happens only on the GONE-to-VISIBLE change, calling this again on
            // a visible view keeps its type and listener.
            if (view.getVisibility() == View.GONE && visible == 1) {
                view.setVisibility(View.VISIBLE);
                // Type 2 is picked when a network is available and type 0 when it is not.
                if (NetworkUtils.isNetworkAvailable(activity))
                    ((NoContentView) view).setNoContentViewType(2);
                else
                    ((NoContentView) view).setNoContentViewType(0);
                ((NoContentView) view).setOnRefreshClickListener(new RefreshClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry on the local page runs a non-forced refresh, which shows the
                        // progress view rather than the swipe spinner; on My Feed it repeats the
                        // first load.
                        if (tabIndex == LOCAL_FEED_INDEX)
                            refreshLocalFeed(false);
                        else if (tabIndex == MY_FEED_INDEX)
                            loadMyFeed();
                    }
                });
            }
            // A view in the INVISIBLE state matches neither check, so it is left as it is in both
            // directions.
            if (view.getVisibility() == View.VISIBLE && visible == 0)
                view.setVisibility(View.GONE);
        }
    }

    /**
     * Same 1/0 flag convention as setNoContentVisible, without the extra setup.
     */
    private void setNotLoggedInVisible(int tabIndex, int visible) {
        View view = getNotLoggedInView(tabIndex);
        if (view != null) {
            if (view.getVisibility() == View.GONE && visible == 1)
                view.setVisibility(View.VISIBLE);
            if (view.getVisibility() == View.VISIBLE && visible == 0)
                view.setVisibility(View.GONE);
        }
    }

    /**
     * Same 1/0 flag convention, for the page's SwipeRefreshLayout.
     */
    private void setSwipeRefreshVisible(int tabIndex, int visible) {

        View view = getSwipeRefresh(tabIndex);

        if (view != null) {

            if (view.getVisibility() == View.GONE && visible == 1)
                view.setVisibility(View.VISIBLE);

            if (view.getVisibility() == View.VISIBLE && visible == 0)
                view.setVisibility(View.GONE);
        }
    }

    /**
     * Same 1/0 flag convention, for the page's progress layout.
     */
    private void setProgressVisible(int tabIndex, int visible) {

        View view = getProgressView(tabIndex);

        if (view != null) {
            if (view.getVisibility() == View.GONE && visible == 1)
                view.setVisibility(View.VISIBLE);
            if (view.getVisibility() == View.VISIBLE && visible == 0)
                view.setVisibility(View.GONE);
        }
    }

    /**
     * Same lookup, for the page's SwipeRefreshLayout; a null from findViewById fails the
     * instanceof test, so null is returned.
     */
    private SwipeRefreshLayout getSwipeRefresh(int tabIndex) {
        try {
            if (feedPager != null && feedPager.getVisibility() == View.VISIBLE && feedPager.findViewWithTag(tabIndex) != null && feedPager.findViewWithTag(tabIndex) instanceof RelativeLayout) {
                SwipeRefreshLayout view = (SwipeRefreshLayout) ((RelativeLayout) feedPager.findViewWithTag(tabIndex)).findViewById(R.id.feed_pull_to_refresh);
                if (view instanceof SwipeRefreshLayout)
                    return view;
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return null;
    }

    /**
     * The FeedAdapter is kept as a tag on the list under the key R.id.feed_list. Once header or
     * footer views are added, ListView.getAdapter() returns a HeaderViewListAdapter wrapper, while
     * the tag gives the FeedAdapter itself. Putting a SuggestedUserAdapter on the list leaves this
     * tag unchanged.
     */
    private FeedAdapter getFeedAdapter(int tabIndex) {
        try {
            if (getFeedList(tabIndex) != null
                    && getFeedList(tabIndex).getTag(R.id.feed_list) != null
                    && getFeedList(tabIndex).getTag(R.id.feed_list) instanceof FeedAdapter)
                return (FeedAdapter) getFeedList(tabIndex).getTag(R.id.feed_list);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return null;
    }

    /**
     * Starts an upload only when the arguments carry fromUpload set to true.
     */
    private void handleUploadArguments() {
        // getArguments() is null when the fragment was created without arguments, which the check
        // covers.
        Bundle data = getArguments();
        if (data != null && data.containsKey("fromUpload") && data.getBoolean("fromUpload", false))
            startUploadFromBundle(data, activity);
    }

    /**
     * Always reports that there is no content.
     */
    @Override
    public boolean hasContent() {
        return false;
    }

    /**
     * The spinner is started in a Runnable posted to the SwipeRefreshLayout, so it runs on the UI
     * thread after work already queued there; the Runnable looks the view up again through
     * setRefreshing2.
     */
    private void startRefreshing(final int tabIndex) {
        SwipeRefreshLayout swipeRefreshLayout = getSwipeRefresh(tabIndex);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    setRefreshing2(true, tabIndex);
                }
            });
        }
    }

    /**
     * Looks the layout up twice, which yields the same view while the page is unchanged; failures
     * are logged rather than thrown.
     */
    private void setRefreshing2(boolean refresh, int tabIndex) {
        try {
            // Null when the pager is hidden or the page has no swipe layout, and then nothing
            // happens.
            if (getSwipeRefresh(tabIndex) != null)
                getSwipeRefresh(tabIndex).setRefreshing(refresh);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Function checks if we may have to show the section for Facebook friends.
     * It is considered on one out of every six app runs if the flag is ON,
     * and shown if there are suggested users available.
     */
    private void maybeShowFacebookSection(SocialFeedResponse feedData) {

        //Safe check.
        if (feedData == null && prefs == null)
            return;

        // Decided from persisted counters. APP_RUN_COUNTER modulo 6 has to equal 1: run 7 gives 1
        // and shows the section, run 12 gives 0 and does not. feed_fb_flag counts as 1 when it is
        // absent. Exceptions are logged.
        try {

            int appRunCount = prefs.getInt("APP_RUN_COUNTER", 0);
            int position = appRunCount % 6;

            AppUtils.logDebug("FeedFragment", " appruncount " + appRunCount + " position " + position);

            //Show Facebook section on one out of every six app runs.
            boolean shouldShowFacebook = position == 1
                    && prefs.getInt("feed_fb_flag", 1) == 1;

            if (shouldShowFacebook) {
                // With the flag on, a response without a social section hides the header section,
                // one with a section and users fills and shows it, and one with a section but no
                // users leaves the header as it was.
                if (!feedData.hasSocialSection())
                    setFeedHeaderSocialVisible(false);
                else if (feedData.getUsers() != null && !feedData.getUsers().isEmpty()) {
                    // The header is filled first, then attached to the My Feed list if it is not
                    // already, and only then made visible.
                    showFacebookHeader(feedData);
                    addFeedHeader();
                    setFeedHeaderSocialVisible(true);
                }
            }

        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Fills the header's friends section: a label, up to three user rows, and a footer that offers
     * the rest.
     */
    private void showFacebookHeader(SocialFeedResponse feedData) {
        //show facebook section
        headerView.findViewById(R.id.new_feed_header_social).setVisibility(View.VISIBLE);
        // The find-friends label is made visible and given the add-more-friends text.
        headerView.findViewById(R.id.feed_header_find_friends_text).setVisibility(View.VISIBLE);

        ((TextView) headerView.findViewById(R.id.feed_header_find_friends_text)).setText(getResources().getString(R.string.add_more_friends_feed));

        //inflate suggested users
        headerView.findViewById(R.id.feed_header_suggested_fb_friend_container).setVisibility(View.VISIBLE);
        // Draws at most three rows; see showSuggestedUsers.
        showSuggestedUsers(feedData.getUsers());

        //Show the section.
        SectionFooterView footerText = ((SectionFooterView) headerView.findViewById(R.id.feed_header_more_fb_friends_text));

        // Uses the server's total user count, not the list length. A count of 8 gives a footer for
        // 5 more; a count of 3 or fewer hides the footer.
        if (feedData.getUserCount() > 3) {
            footerText.setFooterText(String.format(getResources().getString(R.string.view_n_more_fb_friends), feedData.getUserCount() - 3));
            footerText.setVisibility(View.VISIBLE);
        } else {
            footerText.setVisibility(View.GONE);
        }

        // The footer opens the full friends list.
        footerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFacebookFriends();
            }
        });
    }

    /**
     * With a token, opens ViewPlatformFriends with platform "facebook"; without one, the request
     * is handed to AppUtils instead.
     */
    private void openFacebookFriends() {
        if (AppUtils.hasAccessToken()) {
            Intent openFacebookFriendsIntent = new Intent(getActivity(), ViewPlatformFriends.class);
            openFacebookFriendsIntent.putExtra("platform", "facebook");
            startActivity(openFacebookFriendsIntent);
        } else {
            AppUtils.openZomatoActivity(false, activity);
        }
    }

    /**
     * The function schedules trimming of old feed items after the feed is initially loaded.
     */
    public void scheduleFeedTrim(final String before, final int count) {

        // Marks that older pages exist again and stores before as the paging cursor, so the next
        // load-more asks for groups older than that score.
        userFeedResponse.setHasMore(1);
        userFeedResponse.setScore(before);

        // The adapter, list and activity are captured now, and the worker uses these objects even
        // if the fields are replaced or cleared before it runs.
        final ArrayAdapter adapter = getFeedAdapter(MY_FEED_INDEX);
        final ArrayList<FeedGroup> items = myFeedItems;
        final Activity hostActivity = activity;

        // The worker thread only waits; the list change itself is posted to the UI thread, where
        // adapter data has to be changed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Checked once on the worker and again on the UI thread, since the fragment can be
                // detached during the wait.
                if (!isAdded()) return;

                //Delay for a designated period of time before every action.
                try {
                    // Fixed 250 ms pause before the list is cut; an interruption is logged and the
                    // cut still follows.
                    Thread.sleep(250L);
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }

                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Second check, on the UI thread, right before the list changes.
                        if (!isAdded()) return;

                        // The first count groups are copied before clear(), because subList is a
                        // view over items and would not survive the clear. With 40 groups and
                        // count 15, groups 0 to 14 remain. count must lie between 0 and the list's
                        // size.
                        ArrayList<FeedGroup> list = new ArrayList<FeedGroup>(items.subList(0, count));
                        items.clear();
                        items.addAll(list);
                        // adapter is the My Feed FeedAdapter looked up at scheduling time; the
                        // trimmed list is the same object, so the redraw shows only the kept
                        // groups.
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Counts successful uploads and, when AppRatingPopup allows, asks for a rating. requestCode 3
     * counts photo uploads and prompts at counts 2, 10, 20, 30 and so on; requestCode 2 counts
     * review uploads and prompts at 2, 3, 6, 9 and so on. Counters are stored through
     * AppPreferences and raised before the check.
     */
    private void maybeShowSmartPrompt(int requestCode) {
        try {

            // Counters change only when AppRatingPopup allows a prompt, so uploads made while
            // prompts are off are not counted.
            if (AppRatingPopup.getInstance(activity).shouldShowPopup()) {
                if (requestCode == 3) {
                    //photos count
                    AppPreferences.setPhotoUploadCount(AppPreferences.getPhotoUploadCount() + 1);
                    // Read back after the write, so the check sees the new count.
                    int photosCount = AppPreferences.getPhotoUploadCount();
                    // Parsed as count == 2 || (count % 10 == 0 && count != 0): a count of 20
                    // prompts, 15 does not.
                    if (photosCount == 2 || (photosCount % 10 == 0) && photosCount != 0) {
                        showSmartPromptDialog(requestCode);
                    }
                } else if (requestCode == 2) {

                    // Increment Counter
                    AppPreferences.setReviewUploadCount(AppPreferences.getReviewUploadCount() + 1);

                    int reviewCount = AppPreferences.getReviewUploadCount();

                    // Same shape with step 3: counts 2, 3 and 6 prompt, 4 and 5 do not.
                    if (reviewCount == 2 || (reviewCount % 3 == 0) && reviewCount != 0) {
                        showSmartPromptDialog(requestCode);
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Builds the two-step rating card: yes moves to the rate content, no to the feedback content.
     * The dialog is not cancelable, so only the card's buttons close it.
     */
    private void showSmartPromptDialog(final int requestCode) {
        RefreshClickListener ratingYesListener = new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View v) {
                showRatePrompt();
            }
        };

        RefreshClickListener ratingNoListener = new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View v) {
                showFeedbackPrompt();
            }
        };

        try {
            // The card view is built by AppRatingPopup around the two listeners and becomes the
            // dialog's only content.
            View cardView = AppRatingPopup.getInstance(activity).createRatingView(ratingYesListener, ratingNoListener);
            alertDialog = new AlertDialog.Builder(activity)
                    .setView(cardView)
                    .setCancelable(false)
                    .create();
            // Handler() binds to the calling thread's Looper, so this has to be called on a thread
            // that has one, such as the UI thread. After 500 ms the dialog is shown only if it is
            // not already showing, the activity is not finishing and the fragment is still
            // attached; the event is tracked either way.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!alertDialog.isShowing() && !activity.isFinishing() && isAdded())
                        alertDialog.show();
                    if (requestCode == 3) {
                        EventTracker.trackEvent(activity, "SmartCardPromotions", "Two step popup shown to users for photo upload", "");
                    } else if (requestCode == 2) {
                        EventTracker.trackEvent(activity, "SmartCardPromotions", "Two step popup shown to users for review upload", "");
                    }
                }
            }, 500L);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }


    /**
     * Gives AppRatingPopup listeners for its rate content: positive calls rateOnPlayStore, and
     * both close the dialog held in alertDialog.
     */
    private void showRatePrompt() {
        RefreshClickListener negativeClick = new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View v) {
                // Closes whichever dialog alertDialog holds when the button is pressed.
                alertDialog.dismiss();
            }
        };

        RefreshClickListener positiveClick = new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View v) {
                AppRatingPopup.getInstance(activity).rateOnPlayStore();
                alertDialog.dismiss();
            }
        };

        AppRatingPopup.getInstance(activity).setRateUsContent(positiveClick, negativeClick);
    }

    /**
     * Same for the feedback content: positive opens feedback, and both close the dialog.
     */
    private void showFeedbackPrompt() {
        RefreshClickListener negativeClick = new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View v) {
                alertDialog.dismiss();
            }
        };

        RefreshClickListener positiveClick = new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View v) {
                AppRatingPopup.getInstance(activity).openFeedback();
                alertDialog.dismiss();
            }
        };

        AppRatingPopup.getInstance(activity).setImproveUsContent(positiveClick, negativeClick);
    }


    /**
     * Central upload result handler. On success it first removes the current user's finished photo
     * or review placeholder, then a switch on command patches the matching objects in both lists
     * and redraws, and a set refresh flag reloads both feeds from the server. On failure it puts
     * back earlier state. Everything runs inside one try, so an exception stops the remaining
     * steps and is only logged.
     */
    @Override
    public void onUploadFinished(int command, int uid, final int itemId, Object data, final int uniqueId, boolean uploadFinished, String photoId) {

        try {
            AppUtils.logDebug("FeedFragment", "State changed uploadFinished data: " + photoId + " status " + uploadFinished + " requestType " + command);

            // A detached fragment ignores the result entirely.
            if (!isAdded()) return;

            // uploadFinished is the success flag; false jumps to the failure path.
            if (uploadFinished) {

                // Set by any branch that needs a full server reload of both feeds, and acted on
                // after the switch.
                boolean refresh = false;

                // Placeholder removal applies only to uploads of the user id stored in prefs.
                if (prefs.getInt("uid", 0) == uid) {

                    // Command 200 is the photo path, the one onUploadStarted marks with score -1.
                    if (command == 200) {
                        // Without a FeedAdapter on My Feed there is nothing on screen to update,
                        // so the placeholder search is skipped.
                        if (getFeedAdapter(MY_FEED_INDEX) != null && myFeedItems != null) {
                            for (FeedGroup group : myFeedItems) {
                                // Pending photo groups have an empty type and a footer whose
                                // upload id equals uniqueId. The loop breaks right after remove(),
                                // because moving on in a for-each over an ArrayList after a
                                // structural change throws ConcurrentModificationException.
                                if (group.getType().equals("") && group.footer != null && group.footer.getUploadId() == uniqueId) {
                                    myFeedItems.remove(group);
                                    // The finished upload's place is taken by the single shared
                                    // placeholder group.
                                    if (!myFeedItems.contains(placeholderItem))//Only add a placeholder if its not already there.
                                        myFeedItems.add(0, placeholderItem);
                                    refreshMyFeedAdapter();

                                    if (feedPager != null) {
                                        // Switches to My Feed by index, and again through
                                        // selectMyFeedTab.
                                        feedPager.setCurrentItem(1);
                                    }
                                    selectMyFeedTab();

                                    refresh = true;

                                    // Counts the photo upload toward the rating prompt.
                                    maybeShowSmartPrompt(3);
                                    break;
                                }
                            }
                        }

                        // data is treated as a list of Photo, and the first photo with an
                        // expertise update opens the expertise screen. A list holding other types
                        // fails in the cast, and the outer catch logs it.
                        if (data instanceof ArrayList<?>) {
                            for (Photo photo : (ArrayList<Photo>) data) {
                                if (photo.hasExpertiseUpdate()) {
                                    openNewExpertise(photo.getExpertiseSubzoneName(), photo.getExpertiseSubzoneId());
                                    break;
                                }
                            }
                        }
                    } else if (command == 100 || command == 101) {
                        // Reviews find their placeholder through the header's uniqueId rather than
                        // a footer upload id.
                        if (myFeedItems != null) {
                            for (FeedGroup group : myFeedItems) {
                                // Review placeholders have an empty type and a header whose
                                // uniqueId equals the finished upload's id; the loop breaks right
                                // after remove() for the same reason as the photo loop.
                                if (group.getType().equals("") && group.header != null && group.header.uniqueId == uniqueId) {
                                    myFeedItems.remove(group);
                                    if (!myFeedItems.contains(placeholderItem))//Only add a placeholder if its not already there.
                                        myFeedItems.add(0, placeholderItem);
                                    refreshMyFeedAdapter();
                                    selectMyFeedTab();

                                    refresh = true;

                                    // Counts the review upload toward the rating prompt.
                                    maybeShowSmartPrompt(2);
                                    break;
                                }
                            }
                        }

                        // A review result can also carry an expertise update, which opens the same
                        // screen.
                        if (data instanceof Review2) {
                            Review2 review = (Review2) data;
                            if (review.hasExpertiseUpdate()) {
                                openNewExpertise(review.getExpertiseSubzoneName(), review.getExpertiseSubzoneId());
                            }
                        }
                    }
                }

                switch (command) {
                    // Command 101 from the current user always reloads both feeds from the server.
                    case 101:
                        if (uid == prefs.getInt("uid", 0))
                            refresh = true;
                        break;
                    // Removes each My Feed group whose items or sub-items hold a review with id
                    // uniqueId. The loop runs from the end, so removing index i never shifts
                    // indices still to be visited: removing index 3 of 5 leaves 0 to 2 in place.
                    // An empty or null list reloads everything instead.
                    case 102:
                        if (myFeedItems != null && !myFeedItems.isEmpty()) {
                            boolean shouldRefresh = false;
                            for (int i = myFeedItems.size() - 1; i >= 0; i--) {
                                FeedGroup group = myFeedItems.get(i);
                                int index = 0;
                                // index stops at the match, and running off the end of the items
                                // means none matched.
                                for (index = 0; index < group.getItems().size(); index++) {
                                    Review2 review = group.getItems().get(index).getReview();
                                    if (review != null && review.getId() == uniqueId)
                                        break;
                                }
                                if (index >= group.getItemCount()) {
                                    //Check the remaining items.
                                    for (index = 0; index < group.getSubItems().size(); index++) {
                                        Review2 review = group.getSubItems().get(index).getReview();
                                        if (review != null && review.getId() == uniqueId)
                                            break;
                                    }
                                    // A match among the sub-items removes the group as well.
                                    if (index < group.getSubItemCount()) {
                                        myFeedItems.remove(group);
                                        shouldRefresh = true;
                                    }
                                } else {
                                    myFeedItems.remove(group);//Remove the group if some element of the group contains your item id.
                                    shouldRefresh = true;
                                }
                            }

                            // Any removal redraws My Feed, brings that tab to the front and
                            // requests a server reload.
                            if (shouldRefresh) {
                                refreshMyFeedAdapter();
                                selectMyFeedTab();
                                refresh = true;
                            }
                        } else
                            refresh = true;
                        break;
                    // data is the server's Review2. For review and wishlist-source groups whose
                    // first sub-item's review has id itemId, the liked flag and like count are
                    // copied from it and the in-flight flag cleared; get(0) needs at least one
                    // sub-item in such groups.
                    case 103: {
                        // data has to be a Review2; any other type fails here and the outer catch
                        // logs it.
                        Review2 review = (Review2) data;
                        if ((myFeedItems != null && myFeedItems.size() > 0) || (localFeedItems != null && localFeedItems.size() > 0)) {
                            boolean refreshMyFeed = false;
                            boolean refreshLocalFeed = false;
                            for (FeedGroup group : myFeedItems) {
                                if (group.getType().equals(REVIEW_TYPE) || group.getType().equals(WISHLIST_SOURCE_TYPE)) {
                                    // Only the first sub-item's review is examined in each group.
                                    if (group.getSubItems().get(0).getReview() != null) {
                                        Review2 existingReview = group.getSubItems().get(0).getReview();
                                        if (existingReview != null && existingReview.getId() == itemId) {
                                            existingReview.setLikeRunning(false);
                                            existingReview.setLiked(review.isLiked());
                                            existingReview.setLikeCount(review.getLikeCount());
                                            refreshMyFeed = true;
                                        }
                                    }
                                }
                            }
                            for (FeedGroup group : localFeedItems) {
                                if (group.getType().equals(REVIEW_TYPE) || group.getType().equals(WISHLIST_SOURCE_TYPE)) {
                                    if (group.getSubItems().get(0).getReview() != null) {
                                        Review2 existingReview = group.getSubItems().get(0).getReview();
                                        if (existingReview != null && existingReview.getId() == itemId) {
                                            existingReview.setLikeRunning(false);
                                            existingReview.setLiked(review.isLiked());
                                            existingReview.setLikeCount(review.getLikeCount());
                                            refreshLocalFeed = true;
                                        }
                                    }
                                }
                            }

                            refreshFeedViews(refreshMyFeed, refreshLocalFeed);
                        }
                        break;
                    }
                    // Handled exactly like 103: the server state in data is copied onto the
                    // matching review.
                    case 104: {
                        Review2 review = (Review2) data;
                        if ((myFeedItems != null && myFeedItems.size() > 0) || (localFeedItems != null && localFeedItems.size() > 0)) {
                            boolean refreshMyFeed = false;
                            boolean refreshLocalFeed = false;
                            for (FeedGroup group : myFeedItems) {
                                if (group.getType().equals(REVIEW_TYPE) || group.getType().equals(WISHLIST_SOURCE_TYPE)) {
                                    if (group.getSubItems().get(0).getReview() != null) {
                                        Review2 existingReview = group.getSubItems().get(0).getReview();
                                        if (existingReview != null && existingReview.getId() == itemId) {
                                            existingReview.setLikeRunning(false);
                                            existingReview.setLiked(review.isLiked());
                                            existingReview.setLikeCount(review.getLikeCount());
                                            refreshMyFeed = true;
                                        }
                                    }
                                }
                            }
                            for (FeedGroup group : localFeedItems) {
                                if (group.getType().equals(REVIEW_TYPE) || group.getType().equals(WISHLIST_SOURCE_TYPE)) {
                                    if (group.getSubItems().get(0).getReview() != null) {
                                        Review2 existingReview = group.getSubItems().get(0).getReview();
                                        if (existingReview != null && existingReview.getId() == itemId) {
                                            existingReview.setLikeRunning(false);
                                            existingReview.setLiked(review.isLiked());
                                            existingReview.setLikeCount(review.getLikeCount());
                                            refreshLocalFeed = true;
                                        }
                                    }
                                }
                            }
                            refreshFeedViews(refreshMyFeed, refreshLocalFeed);
                        }
                        break;
                    }
                    // Expertise follow results. The expertise id arrives as the photoId string, so
                    // id 42 matches "42", and data is an Object[] whose index 2 holds the Boolean
                    // following state and index 3 the Integer follower count.
                    case 150:
                    case 151: {
                        // Both lists are walked when either of them has groups.
                        if ((myFeedItems != null && !myFeedItems.isEmpty()) || (localFeedItems != null && !localFeedItems.isEmpty())) {
                            boolean refreshMyFeed = false;
                            boolean refreshLocalFeed = false;
                            for (FeedGroup group : myFeedItems) {
                                if (group.getType().equals(AppUtils.TYPE_EXPERTISE)) {
                                    Expertise expertise = group.getSubItems().get(0).getExpertise();
                                    if (expertise != null && String.valueOf(expertise.getId()).equals(photoId)) {
                                        Object[] expertiseData = (Object[]) data;
                                        expertise.setFollowing(((Boolean) expertiseData[2]).booleanValue());
                                        expertise.setFollowerCount(((Integer) expertiseData[3]).intValue());
                                        refreshMyFeed = true;
                                    }
                                }
                            }
                            for (FeedGroup group : localFeedItems) {
                                if (group.getType().equals(AppUtils.TYPE_EXPERTISE)) {
                                    Expertise expertise = group.getSubItems().get(0).getExpertise();
                                    if (expertise != null && String.valueOf(expertise.getId()).equals(photoId)) {
                                        Object[] expertiseData = (Object[]) data;
                                        expertise.setFollowing(((Boolean) expertiseData[2]).booleanValue());
                                        expertise.setFollowerCount(((Integer) expertiseData[3]).intValue());
                                        refreshLocalFeed = true;
                                    }
                                }
                            }

                            refreshFeedViews(refreshMyFeed, refreshLocalFeed);
                        }
                        break;
                    }
                    // Command 201 reloads both feeds from the server.
                    case 201:
                        refresh = true;
                        break;
                    // Looks for a deleted photo with id photoId in My Feed, scanning from the end.
                    // A group whose items hold it, or whose single sub-item is it, is removed.
                    // Otherwise the sub-items are searched: a review holding it sets
                    // foundInReview, and a plain photo sub-item matching it ends the whole scan
                    // with a reload.
                    case 202:
                        // An empty My Feed reloads everything instead of searching.
                        if (!myFeedItems.isEmpty()) {
                            boolean shouldRefresh = refresh;
                            // photoFound carries a match from one group into the next group
                            // scanned.
                            boolean photoFound = false;
                            // The label lets the inner check leave both loops at once.
                            groupLoop:
                            for (int i = myFeedItems.size() - 1; i >= 0; i--) {
                                FeedGroup group = myFeedItems.get(i);
                                int index = 0;
                                for (index = 0; index < group.getItems().size(); index++) {
                                    Photo photo = group.getItems().get(index).getPhoto();
                                    if (photo != null && photo.getId().equals(photoId))
                                        break;
                                }
                                if (index < group.getItemCount()) {
                                    myFeedItems.remove(group);//Remove the group if some element of the group contains your item id.
                                    photoFound = true;
                                    continue;
                                }
                                // A group with exactly one sub-item that is the deleted photo is
                                // removed as a whole.
                                if (group.getSubItemCount() == 1 && group.getSubItems().get(0) != null) {
                                    Photo photo = group.getSubItems().get(0).getPhoto();
                                    if (photo != null && photo.getId().equals(photoId)) {
                                        myFeedItems.remove(group);
                                        photoFound = true;
                                        continue;
                                    }
                                }

                                //Check for photos in reviews.
                                boolean foundInReview = photoFound;
                                // foundInReview starts from photoFound, so a removal in the group
                                // scanned just before also counts here, and the check after the
                                // loop then redraws and reloads.
                                for (index = 0; index < group.getSubItems().size(); index++) {
                                    FeedItem feedItem = group.getSubItems().get(index);
                                    // Review sub-items are searched through their photo lists;
                                    // other sub-items are compared by their own photo.
                                    if (feedItem.getType().equals("review")) {
                                        if (hasPhotoWithId(feedItem.getReview(), photoId)) {
                                            // Setting index to the count makes the following index
                                            // < count test fail, so a review match goes through
                                            // foundInReview rather than through the break-out.
                                            index = group.getSubItemCount();
                                            foundInReview = true;
                                            break;
                                        }
                                    } else {
                                        Photo photo = feedItem.getPhoto();
                                        if (photo != null && photo.getId().equals(photoId))
                                            break;
                                    }
                                }
                                // A plain photo sub-item matched: the scan stops and a server
                                // reload follows.
                                if (index < group.getSubItemCount()) {
                                    shouldRefresh = true;
                                    break groupLoop;
                                }
                                // The first time a match is seen the adapter is redrawn at once;
                                // later matches only keep shouldRefresh set.
                                if (!shouldRefresh && foundInReview) {
                                    refreshMyFeedAdapter();
                                    shouldRefresh = true;
                                }
                                // Carries this group's result into the next group scanned.
                                photoFound = foundInReview;
                            }
                            // The collected decision drives the server reload after the switch.
                            refresh = shouldRefresh;
                        } else
                            refresh = true;
                        break;
                    // data is the server's Photo. Its liked state and count are copied onto each
                    // photo with the same id: sub-item photos in photo-added groups, the first
                    // sub-item's review photos in review groups, and expertise photos in expertise
                    // groups, first in the local list and then in My Feed.
                    case 203: {
                        // data has to be a Photo; its id picks the photos to update.
                        Photo photo = (Photo) data;
                        String id = photo.getId();
                        if ((myFeedItems != null && myFeedItems.size() > 0) || (localFeedItems != null && localFeedItems.size() > 0)) {
                            boolean refreshMyFeed = false;
                            boolean refreshLocalFeed = false;
                            for (FeedGroup group : localFeedItems) {
                                if (group.getType().equals(PHOTO_ADDED_TYPE)) {
                                    for (int i = 0; i < group.getSubItems().size(); i++) {
                                        Photo existingPhoto = group.getSubItems().get(i).getPhoto();
                                        if (existingPhoto != null && existingPhoto.getId().equals(id)) {
                                            existingPhoto.setLikeRunning(false);
                                            existingPhoto.setLiked(photo.isLiked());
                                            existingPhoto.setLikeCount(photo.getLikeCount());
                                            refreshLocalFeed = true;
                                        }
                                    }
                                } else if (group.getType().equals(REVIEW_TYPE)) {
                                    // Review groups are searched through the photos of their first
                                    // sub-item's review.
                                    for (int i = 0; i < group.getSubItems().get(0).getReview().getPhotos().size(); i++) {
                                        Photo existingPhoto = group.getSubItems().get(0).getReview().getPhotos().get(i);
                                        if (existingPhoto != null && existingPhoto.getId().equals(id)) {
                                            existingPhoto.setLikeRunning(false);
                                            existingPhoto.setLiked(photo.isLiked());
                                            existingPhoto.setLikeCount(photo.getLikeCount());
                                            refreshLocalFeed = true;
                                        }
                                    }
                                } else if (group.getType().equals(AppUtils.TYPE_EXPERTISE)) {
                                    // Expertise groups are searched through the expertise's
                                    // photos.
                                    for (int i = 0; i < group.getSubItems().get(0).getExpertise().getPhotos().size(); i++) {
                                        Photo existingPhoto = group.getSubItems().get(0).getExpertise().getPhotos().get(i);
                                        if (existingPhoto != null && existingPhoto.getId().equals(id)) {
                                            existingPhoto.setLikeRunning(false);
                                            existingPhoto.setLiked(photo.isLiked());
                                            existingPhoto.setLikeCount(photo.getLikeCount());
                                            refreshLocalFeed = true;
                                        }
                                    }
                                }
                            }
                            for (FeedGroup group : myFeedItems) {
                                if (group.getType().equals(PHOTO_ADDED_TYPE)) {
                                    for (int i = 0; i < group.getSubItems().size(); i++) {
                                        Photo existingPhoto = group.getSubItems().get(i).getPhoto();

                                        if (existingPhoto != null)
                                            AppUtils.logDebug("Photo Added id: ", existingPhoto.getId());

                                        if (existingPhoto != null && existingPhoto.getId().equals(id)) {
                                            existingPhoto.setLikeRunning(false);
                                            existingPhoto.setLiked(photo.isLiked());
                                            existingPhoto.setLikeCount(photo.getLikeCount());
                                            refreshMyFeed = true;
                                        }
                                    }
                                } else if (group.getType().equals(REVIEW_TYPE)) {
                                    for (int i = 0; i < group.getSubItems().get(0).getReview().getPhotos().size(); i++) {
                                        Photo existingPhoto = group.getSubItems().get(0).getReview().getPhotos().get(i);
                                        if (existingPhoto != null && existingPhoto.getId().equals(id)) {
                                            existingPhoto.setLikeRunning(false);
                                            existingPhoto.setLiked(photo.isLiked());
                                            existingPhoto.setLikeCount(photo.getLikeCount());
                                            refreshMyFeed = true;
                                        }
                                    }
                                } else if (group.getType().equals(AppUtils.TYPE_EXPERTISE)) {
                                    for (int i = 0; i < group.getSubItems().get(0).getExpertise().getPhotos().size(); i++) {
                                        Photo existingPhoto = group.getSubItems().get(0).getExpertise().getPhotos().get(i);
                                        if (existingPhoto != null && existingPhoto.getId().equals(id)) {
                                            existingPhoto.setLikeRunning(false);
                                            existingPhoto.setLiked(photo.isLiked());
                                            existingPhoto.setLikeCount(photo.getLikeCount());
                                            refreshMyFeed = true;
                                        }
                                    }
                                }
                            }
                            AppUtils.logDebug(TAG, "notifydatasetchanged called for photo");
                            refreshFeedViews(refreshMyFeed, refreshLocalFeed);
                        }
                        break;
                    }
                    // Same copy as 203 for a returned Photo; here wishlist-source groups join
                    // photo-added groups in having their sub-item photos checked directly.
                    case 204: {
                        Photo photo = (Photo) data;//Data is the Photo.
                        String id = photo.getId();
                        if (myFeedItems != null && myFeedItems.size() > 0) {
                            boolean refreshMyFeed = false;
                            boolean refreshLocalFeed = false;
                            for (FeedGroup group : myFeedItems) {
                                if (group.getType().equals(PHOTO_ADDED_TYPE) || group.getType().equals(WISHLIST_SOURCE_TYPE)) {
                                    for (int i = 0; i < group.getSubItems().size(); i++) {
                                        Photo existingPhoto = group.getSubItems().get(i).getPhoto();
                                        if (existingPhoto != null && existingPhoto.getId().equals(id)) {
                                            existingPhoto.setLikeRunning(false);
                                            existingPhoto.setLiked(photo.isLiked());
                                            existingPhoto.setLikeCount(photo.getLikeCount());
                                            refreshMyFeed = true;
                                        }
                                    }
                                } else if (group.getType().equals(REVIEW_TYPE)) {
                                    for (int i = 0; i < group.getSubItems().get(0).getReview().getPhotos().size(); i++) {
                                        Photo existingPhoto = group.getSubItems().get(0).getReview().getPhotos().get(i);
                                        if (existingPhoto != null && existingPhoto.getId().equals(id)) {
                                            existingPhoto.setLikeRunning(false);
                                            existingPhoto.setLiked(photo.isLiked());
                                            existingPhoto.setLikeCount(photo.getLikeCount());
                                            refreshMyFeed = true;
                                        }
                                    }
                                } else if (group.getType().equals(AppUtils.TYPE_EXPERTISE)) {
                                    for (int i = 0; i < group.getSubItems().get(0).getExpertise().getPhotos().size(); i++) {
                                        Photo existingPhoto = group.getSubItems().get(0).getExpertise().getPhotos().get(i);
                                        if (existingPhoto != null && existingPhoto.getId().equals(id)) {
                                            existingPhoto.setLikeRunning(false);
                                            existingPhoto.setLiked(photo.isLiked());
                                            existingPhoto.setLikeCount(photo.getLikeCount());
                                            refreshMyFeed = true;
                                        }
                                    }
                                }
                            }
                            for (FeedGroup group : localFeedItems) {
                                if (group.getType().equals(PHOTO_ADDED_TYPE) || group.getType().equals(WISHLIST_SOURCE_TYPE)) {
                                    for (int i = 0; i < group.getSubItems().size(); i++) {
                                        Photo existingPhoto = group.getSubItems().get(i).getPhoto();
                                        if (existingPhoto != null && existingPhoto.getId().equals(id)) {
                                            existingPhoto.setLikeRunning(false);
                                            existingPhoto.setLiked(photo.isLiked());
                                            existingPhoto.setLikeCount(photo.getLikeCount());
                                            refreshLocalFeed = true;
                                        }
                                    }
                                } else if (group.getType().equals(REVIEW_TYPE)) {
                                    for (int i = 0; i < group.getSubItems().get(0).getReview().getPhotos().size(); i++) {
                                        Photo existingPhoto = group.getSubItems().get(0).getReview().getPhotos().get(i);
                                        if (existingPhoto != null && existingPhoto.getId().equals(id)) {
                                            existingPhoto.setLikeRunning(false);
                                            existingPhoto.setLiked(photo.isLiked());
                                            existingPhoto.setLikeCount(photo.getLikeCount());
                                            refreshLocalFeed = true;
                                        }
                                    }
                                } else if (group.getType().equals(AppUtils.TYPE_EXPERTISE)) {
                                    for (int i = 0; i < group.getSubItems().get(0).getExpertise().getPhotos().size(); i++) {
                                        Photo existingPhoto = group.getSubItems().get(0).getExpertise().getPhotos().get(i);
                                        if (existingPhoto != null && existingPhoto.getId().equals(id)) {
                                            existingPhoto.setLikeRunning(false);
                                            existingPhoto.setLiked(photo.isLiked());
                                            existingPhoto.setLikeCount(photo.getLikeCount());
                                            refreshLocalFeed = true;
                                        }
                                    }
                                }
                            }

                            refreshFeedViews(refreshMyFeed, refreshLocalFeed);
                        }
                        break;
                    }
                    // A follow result, with data the updated UserData. Follow groups check every
                    // item's user; story groups such as posts, collections, reviews, added photos,
                    // orders and expertise check only the first actor. A user that equals the
                    // result is replaced by the returned object, so the new follow state is what
                    // gets drawn.
                    case 300: {
                        UserData follower = (UserData) data;
                        boolean refreshMyFeed = false;
                        boolean refreshLocalFeed = false;

                        if (myFeedItems != null && myFeedItems.size() > 0) {
                            for (FeedGroup group : myFeedItems) {
                                if (group.getType().equals(FOLLOW_TYPE)) {
                                    for (FeedItem item : group.getItems()) {
                                        // UserData.equals decides the match; the returned object
                                        // replaces the stored one, not only its follow flag.
                                        if (item.getUser().equals(follower)) {
                                            item.setUser(follower);
                                            refreshMyFeed = true;
                                        }
                                    }
                                } else if (group.getType().equals(AppUtils.TYPE_USER_BLOG) || group.getType().equals(AppUtils.TYPE_USER_POST) || group.getType().equals(AppUtils.TYPE_RESTAURANT_POST) || group.getType().equals(AppUtils.TYPE_USER_COLLECTION)
                                        || group.getType().equals(REVIEW_TYPE) || group.getType().equals(PHOTO_ADDED_TYPE) // the stories the adapter draws with their author's follow button
                                        || group.getType().equals(AppUtils.TYPE_RESTAURANT_REVIEW) || group.getType().equals(AppUtils.TYPE_ORDER) || group.getType().equals(AppUtils.TYPE_EXPERTISE)) {
                                    // For story groups the author is the first actor, so
                                    // getActors() needs at least one entry.
                                    FeedItem item = group.getActors().get(0);
                                    if (item.getUser().equals(follower)) {
                                        item.setUser(follower);
                                        refreshMyFeed = true;
                                    }
                                }
                            }
                        }

                        if (localFeedItems != null && localFeedItems.size() > 0) {
                            for (FeedGroup group : localFeedItems) {
                                if (group.getType().equals(FOLLOW_TYPE)) {
                                    for (FeedItem item : group.getItems()) {
                                        if (item.getUser().equals(follower)) {
                                            item.setUser(follower);
                                            refreshLocalFeed = true;
                                        }
                                    }
                                } else if (group.getType().equals(AppUtils.TYPE_USER_BLOG) || group.getType().equals(AppUtils.TYPE_USER_POST) || group.getType().equals(AppUtils.TYPE_RESTAURANT_POST) || group.getType().equals(AppUtils.TYPE_USER_COLLECTION)
                                        || group.getType().equals(REVIEW_TYPE) || group.getType().equals(PHOTO_ADDED_TYPE) // the stories the adapter draws with their author's follow button
                                        || group.getType().equals(AppUtils.TYPE_ORDER) || group.getType().equals(AppUtils.TYPE_RESTAURANT_REVIEW) || group.getType().equals(AppUtils.TYPE_EXPERTISE)) {
                                    FeedItem item = group.getActors().get(0);
                                    if (item.getUser().equals(follower)) {
                                        item.setUser(follower);
                                        refreshLocalFeed = true;
                                    }
                                }
                            }
                        }

                        // The same user inside the My Feed response's user list is replaced, and
                        // the header section is re-evaluated once per match.
                        if (userFeedResponse != null && userFeedResponse.getUsers() != null) {
                            for (int i = 0; i < userFeedResponse.getUsers().size(); i++) {
                                if (userFeedResponse.getUsers().get(i).equals(follower)) {
                                    // The list is changed in place and set back on the response.
                                    ArrayList<UserData> people = userFeedResponse.getUsers();
                                    people.set(i, follower);
                                    userFeedResponse.setUsers(people);
                                    maybeShowFacebookSection(userFeedResponse);
                                }
                            }
                        }

                        // The suggested users shown in the header or as the fallback list get the
                        // same replacement.
                        if (suggestedUsersAdapter != null && suggestedUsersAdapter.users != null && suggestedUsersAdapter.users.size() > 0) {
                            boolean refreshSuggestedUsers = false;
                            for (int i = 0; i < suggestedUsersAdapter.users.size(); i++) {
                                if (suggestedUsersAdapter.users.get(i).equals(follower)) {
                                    suggestedUsersAdapter.users.set(i, follower);
                                    refreshSuggestedUsers = true;
                                }
                            }
                            // Redraws the suggested users only while no row is being touched.
                            if (refreshSuggestedUsers && !listTouched && suggestedUsersAdapter != null) {
                                suggestedUsersAdapter.notifyDataSetChanged();
                            }

                            // With suggestions showing and My Feed still empty, checkFeedAvailable
                            // starts a FeedAvailabilityTask.
                            if (suggestedUsersAdapter != null && suggestedUsersAdapter.getCount() > 0 && (myFeedItems != null && myFeedItems.size() < 1)) {
                                AppUtils.logDebug("feed suggesteduser", "CheckNewsFeed async");
                                checkFeedAvailable();
                            }
                        }

                        refreshFeedViews(refreshMyFeed, refreshLocalFeed);
                        break;
                    }
                    // Handled the same way as 300: the returned UserData replaces each equal user
                    // in both lists, in the response's users and among the suggested users.
                    case 301: {
                        UserData follower = (UserData) data;
                        boolean refreshMyFeed = false;
                        boolean refreshLocalFeed = false;

                        if (myFeedItems != null && myFeedItems.size() > 0) {
                            for (FeedGroup group : myFeedItems) {
                                if (group.getType().equals(FOLLOW_TYPE)) {
                                    for (FeedItem item : group.getItems()) {
                                        if (item.getUser().equals(follower)) {
                                            item.setUser(follower);
                                            refreshMyFeed = true;
                                        }
                                    }
                                } else if (group.getType().equals(AppUtils.TYPE_USER_BLOG) || group.getType().equals(AppUtils.TYPE_USER_POST) || group.getType().equals(AppUtils.TYPE_RESTAURANT_POST) || group.getType().equals(AppUtils.TYPE_USER_COLLECTION)
                                        || group.getType().equals(REVIEW_TYPE) || group.getType().equals(PHOTO_ADDED_TYPE) // the stories the adapter draws with their author's follow button
                                        || group.getType().equals(AppUtils.TYPE_ORDER) || group.getType().equals(AppUtils.TYPE_RESTAURANT_REVIEW) || group.getType().equals(AppUtils.TYPE_EXPERTISE)) {
                                    FeedItem item = group.getActors().get(0);
                                    if (item.getUser().equals(follower)) {
                                        item.setUser(follower);
                                        refreshMyFeed = true;
                                    }
                                }
                            }
                        }

                        if (localFeedItems != null && localFeedItems.size() > 0) {
                            for (FeedGroup group : localFeedItems) {
                                if (group.getType().equals(FOLLOW_TYPE)) {
                                    for (FeedItem item : group.getItems()) {
                                        if (item.getUser().equals(follower)) {
                                            item.setUser(follower);
                                            refreshLocalFeed = true;
                                        }
                                    }
                                } else if (group.getType().equals(AppUtils.TYPE_USER_BLOG) || group.getType().equals(AppUtils.TYPE_USER_POST) || group.getType().equals(AppUtils.TYPE_RESTAURANT_POST) || group.getType().equals(AppUtils.TYPE_USER_COLLECTION)
                                        || group.getType().equals(REVIEW_TYPE) || group.getType().equals(PHOTO_ADDED_TYPE) // the stories the adapter draws with their author's follow button
                                        || group.getType().equals(AppUtils.TYPE_RESTAURANT_REVIEW) || group.getType().equals(AppUtils.TYPE_ORDER) || group.getType().equals(AppUtils.TYPE_EXPERTISE)) {
                                    FeedItem item = group.getActors().get(0);
                                    if (item.getUser().equals(follower)) {
                                        item.setUser(follower);
                                        refreshLocalFeed = true;
                                    }
                                }
                            }
                        }

                        if (userFeedResponse != null && userFeedResponse.getUsers() != null) {
                            for (int i = 0; i < userFeedResponse.getUsers().size(); i++) {
                                if (userFeedResponse.getUsers().get(i).equals(follower)) {
                                    ArrayList<UserData> people = userFeedResponse.getUsers();
                                    people.set(i, follower);
                                    userFeedResponse.setUsers(people);
                                    maybeShowFacebookSection(userFeedResponse);
                                }
                            }
                        }

                        if (suggestedUsersAdapter != null && suggestedUsersAdapter.users != null && suggestedUsersAdapter.users.size() > 0) {
                            boolean refreshSuggestedUsers = false;
                            for (int i = 0; i < suggestedUsersAdapter.users.size(); i++) {
                                if (suggestedUsersAdapter.users.get(i).equals(follower)) {
                                    suggestedUsersAdapter.users.set(i, follower);
                                    refreshSuggestedUsers = true;
                                }
                            }
                            if (refreshSuggestedUsers && !listTouched && suggestedUsersAdapter != null) {
                                suggestedUsersAdapter.notifyDataSetChanged();
                            }

                            if (suggestedUsersAdapter != null && suggestedUsersAdapter.getCount() > 0 && (myFeedItems != null && myFeedItems.size() < 1)) {
                                checkFeedAvailable();
                            }
                        }

                        refreshFeedViews(refreshMyFeed, refreshLocalFeed);
                        break;
                    }
                    // Wishlist results: Restaurant2 takes a "true"/"false" status string, while
                    // Restaurant2 on a photo takes a boolean flag. The in-flight flag is
                    // cleared in both cases. Recommendation, restaurant-list and collection groups
                    // are handled only in My Feed.
                    case 600: {
                        // data is the restaurant the result is about; restaurants are matched with
                        // Restaurant2.equals.
                        Restaurant2 res = (Restaurant2) data;
                        if ((myFeedItems != null && myFeedItems.size() > 0) || (localFeedItems != null && localFeedItems.size() > 0)) {
                            boolean refreshMyFeed = false;
                            boolean refreshLocalFeed = false;
                            for (FeedGroup group : localFeedItems) {
                                // For single-restaurant stories only the first item's restaurant
                                // is checked; for rating, wishlist, favourite, visited and
                                // check-in groups every item's restaurant is checked.
                                if (group.getType().equals(PHOTO_ADDED_TYPE) || group.getType().equals(REVIEW_TYPE) || group.getType().equals(WISHLIST_SOURCE_TYPE) || group.getType().equals(AppUtils.TYPE_RESTAURANT_POST) || group.getType().equals(AppUtils.TYPE_RESTAURANT_REVIEW)) {
                                    if (group.getItems() != null && group.getItems().size() > 0) {
                                        Restaurant2 groupRes = group.getItems().get(0).getRestaurant();
                                        if (groupRes != null && groupRes.equals(res)) {
                                            groupRes.setWishlistRunning(false);
                                            groupRes.setWishlistStatus("true");
                                            refreshLocalFeed = true;
                                        }
                                    }
                                } else if (group.getType().equals(PHOTO_COMMENT_TYPE) || group.getType().equals(PHOTO_LIKE_TYPE)) {
                                    // Photo like and comment groups keep their restaurant on the
                                    // first item's photo.
                                    Restaurant2 resImage = group.getItems().get(0).getPhoto().getRestaurant();
                                    if (resImage != null && resImage.equals(res)) {
                                        resImage.setWishlistRunning(false);
                                        resImage.setWishlistFlag(true);
                                        refreshLocalFeed = true;
                                    }
                                } else if (group.getType().equals(RATE_TYPE) || group.getType().equals(WISHLIST_TYPE) || group.getType().equals(FAVORITE_TYPE) || group.getType().equals(VISITED_TYPE) || group.getType().equals(CHECKIN_TYPE)) {
                                    for (FeedItem feedItem : group.getItems()) {
                                        Restaurant2 groupRes = feedItem.getRestaurant();
                                        if (groupRes.equals(res)) {
                                            groupRes.setWishlistRunning(false);
                                            groupRes.setWishlistStatus("true");
                                            refreshLocalFeed = true;
                                        }
                                    }
                                }
                            }

                            for (FeedGroup group : myFeedItems) {
                                if (group.getType().equals(PHOTO_ADDED_TYPE) || group.getType().equals(REVIEW_TYPE) || group.getType().equals(WISHLIST_SOURCE_TYPE) || group.getType().equals(AppUtils.TYPE_RESTAURANT_POST) || group.getType().equals(AppUtils.TYPE_RESTAURANT_REVIEW)) {
                                    if (group.getItems() != null && group.getItems().size() > 0) {
                                        Restaurant2 groupRes = group.getItems().get(0).getRestaurant();
                                        if (groupRes != null && groupRes.equals(res)) {
                                            groupRes.setWishlistRunning(false);
                                            groupRes.setWishlistStatus("true");
                                            refreshMyFeed = true;
                                        }
                                    }
                                } else if (group.getType().equals(PHOTO_COMMENT_TYPE) || group.getType().equals(PHOTO_LIKE_TYPE)) {
                                    Restaurant2 resImage = group.getItems().get(0).getPhoto().getRestaurant();
                                    if (resImage != null && resImage.equals(res)) {
                                        resImage.setWishlistRunning(false);
                                        resImage.setWishlistFlag(true);
                                        refreshMyFeed = true;
                                    }
                                } else if (group.getType().equals(RATE_TYPE) || group.getType().equals(WISHLIST_TYPE) || group.getType().equals(FAVORITE_TYPE) || group.getType().equals(VISITED_TYPE) || group.getType().equals(CHECKIN_TYPE)) {
                                    for (FeedItem feedItem : group.getItems()) {
                                        Restaurant2 groupRes = feedItem.getRestaurant();
                                        if (groupRes.equals(res)) {
                                            groupRes.setWishlistRunning(false);
                                            groupRes.setWishlistStatus("true");
                                            refreshMyFeed = true;
                                        }
                                    }
                                } else if (group.getType().equals(AppUtils.TYPE_RECOMMENDATION) || group.getType().equals(AppUtils.TYPE_RESTAURANT_LIST) || group.getType().equals(AppUtils.TYPE_COLLECTION)) {
                                    // These groups keep their restaurants on the actors rather
                                    // than the items.
                                    for (FeedItem feedItem : group.getActors()) {
                                        Restaurant2 groupRes = feedItem.getRestaurant();
                                        if (groupRes != null && groupRes.equals(res)) {
                                            groupRes.setWishlistRunning(false);
                                            groupRes.setWishlistStatus("true");
                                            refreshMyFeed = true;
                                        }
                                    }
                                }
                            }

                            refreshFeedViews(refreshMyFeed, refreshLocalFeed);
                        }
                        break;
                    }
                    // Mirror of 600 with status "false" and flag false; here My Feed is walked
                    // first.
                    case 601: {
                        Restaurant2 res = (Restaurant2) data;
                        if ((myFeedItems != null && myFeedItems.size() > 0) || (localFeedItems != null && localFeedItems.size() > 0)) {
                            boolean refreshMyFeed = false;
                            boolean refreshLocalFeed = false;
                            for (FeedGroup group : myFeedItems) {
                                if (group.getType().equals(PHOTO_ADDED_TYPE) || group.getType().equals(REVIEW_TYPE) || group.getType().equals(WISHLIST_SOURCE_TYPE) || group.getType().equals(AppUtils.TYPE_RESTAURANT_POST) || group.getType().equals(AppUtils.TYPE_RESTAURANT_REVIEW)) {
                                    if (group.getItems() != null && group.getItems().size() > 0) {
                                        Restaurant2 groupRes = group.getItems().get(0).getRestaurant();
                                        if (groupRes != null && groupRes.equals(res)) {
                                            groupRes.setWishlistRunning(false);
                                            groupRes.setWishlistStatus("false");
                                            refreshMyFeed = true;
                                        }
                                    }
                                } else if (group.getType().equals(PHOTO_COMMENT_TYPE) || group.getType().equals(PHOTO_LIKE_TYPE)) {
                                    Restaurant2 resImage = group.getItems().get(0).getPhoto().getRestaurant();
                                    if (resImage != null && resImage.equals(res)) {
                                        resImage.setWishlistRunning(false);
                                        resImage.setWishlistFlag(false);
                                        refreshMyFeed = true;
                                    }
                                } else if (group.getType().equals(RATE_TYPE) || group.getType().equals(WISHLIST_TYPE) || group.getType().equals(FAVORITE_TYPE) || group.getType().equals(VISITED_TYPE) || group.getType().equals(CHECKIN_TYPE)) {
                                    for (FeedItem feedItem : group.getItems()) {
                                        Restaurant2 groupRes = feedItem.getRestaurant();
                                        if (groupRes.equals(res)) {
                                            groupRes.setWishlistRunning(false);
                                            groupRes.setWishlistStatus("false");
                                            refreshMyFeed = true;
                                        }
                                    }
                                } else if (group.getType().equals(AppUtils.TYPE_RECOMMENDATION) || group.getType().equals(AppUtils.TYPE_RESTAURANT_LIST) || group.getType().equals(AppUtils.TYPE_COLLECTION)) {
                                    for (FeedItem feedItem : group.getActors()) {
                                        Restaurant2 groupRes = feedItem.getRestaurant();
                                        if (groupRes != null && groupRes.equals(res)) {
                                            groupRes.setWishlistRunning(false);
                                            groupRes.setWishlistStatus("false");
                                            refreshMyFeed = true;
                                        }
                                    }
                                }
                            }

                            for (FeedGroup group : localFeedItems) {
                                if (group.getType().equals(PHOTO_ADDED_TYPE) || group.getType().equals(REVIEW_TYPE) || group.getType().equals(WISHLIST_SOURCE_TYPE) || group.getType().equals(AppUtils.TYPE_RESTAURANT_POST) || group.getType().equals(AppUtils.TYPE_RESTAURANT_REVIEW)) {
                                    if (group.getItems() != null && group.getItems().size() > 0) {
                                        Restaurant2 groupRes = group.getItems().get(0).getRestaurant();
                                        if (groupRes != null && groupRes.equals(res)) {
                                            groupRes.setWishlistRunning(false);
                                            groupRes.setWishlistStatus("false");
                                            refreshLocalFeed = true;
                                        }
                                    }
                                } else if (group.getType().equals(PHOTO_COMMENT_TYPE) || group.getType().equals(PHOTO_LIKE_TYPE)) {
                                    Restaurant2 resImage = group.getItems().get(0).getPhoto().getRestaurant();
                                    if (resImage != null && resImage.equals(res)) {
                                        resImage.setWishlistRunning(false);
                                        resImage.setWishlistFlag(false);
                                        refreshLocalFeed = true;
                                    }
                                } else if (group.getType().equals(RATE_TYPE) || group.getType().equals(WISHLIST_TYPE) || group.getType().equals(FAVORITE_TYPE) || group.getType().equals(VISITED_TYPE) || group.getType().equals(CHECKIN_TYPE)) {
                                    for (FeedItem feedItem : group.getItems()) {
                                        Restaurant2 groupRes = feedItem.getRestaurant();
                                        if (groupRes.equals(res)) {
                                            groupRes.setWishlistRunning(false);
                                            groupRes.setWishlistStatus("false");
                                            refreshLocalFeed = true;
                                        }
                                    }
                                }
                            }

                            refreshFeedViews(refreshMyFeed, refreshLocalFeed);
                        }
                        break;
                    }
                    // A comment was added to a review: uniqueId carries the review id, and the
                    // first sub-item's review of each review or wishlist-source group with that id
                    // gets its comment count raised by one.
                    case 800: {
                        if ((myFeedItems != null && myFeedItems.size() > 0) || (localFeedItems != null && localFeedItems.size() > 0)) {
                            boolean refreshMyFeed = false;
                            boolean refreshLocalFeed = false;
                            for (FeedGroup group : myFeedItems) {
                                if ((group.getType().equals(REVIEW_TYPE) || group.getType().equals(WISHLIST_SOURCE_TYPE))
                                        && group.getSubItems().size() > 0 && group.getSubItems().get(0).getReview() != null) {
                                    Review2 review = group.getSubItems().get(0).getReview();
                                    // Matched by review id against uniqueId.
                                    if (review != null && review.getId() == uniqueId) {
                                        review.setCommentsCount(review.getCommentCount() + 1);
                                        refreshMyFeed = true;
                                    }
                                }
                            }
                            for (FeedGroup group : localFeedItems) {
                                if ((group.getType().equals(REVIEW_TYPE) || group.getType().equals(WISHLIST_SOURCE_TYPE))
                                        && group.getSubItems().size() > 0 && group.getSubItems().get(0).getReview() != null) {
                                    Review2 review = group.getSubItems().get(0).getReview();
                                    if (review != null && review.getId() == uniqueId) {
                                        review.setCommentsCount(review.getCommentCount() + 1);
                                        refreshLocalFeed = true;
                                    }
                                }
                            }
                            refreshFeedViews(refreshMyFeed, refreshLocalFeed);
                        }
                        break;
                    }
                    // A comment was removed. Here the review id arrives as the photoId string and
                    // goes through Integer.parseInt, so a non-numeric value throws and ends the
                    // handler through the outer catch. The count never drops below zero: 0 stays 0
                    // and 5 becomes 4.
                    case 802: {
                        if ((myFeedItems != null && myFeedItems.size() > 0) || (localFeedItems != null && localFeedItems.size() > 0)) {
                            boolean refreshMyFeed = false;
                            boolean refreshLocalFeed = false;
                            for (FeedGroup group : myFeedItems) {
                                if ((group.getType().equals(REVIEW_TYPE) || group.getType().equals(WISHLIST_SOURCE_TYPE))
                                        && group.getSubItems().size() > 0 && group.getSubItems().get(0).getReview() != null) {
                                    Review2 review = group.getSubItems().get(0).getReview();
                                    if (review != null && review.getId() == Integer.parseInt(photoId)) {
                                        review.setCommentsCount(Math.max(review.getCommentCount() - 1, 0));
                                        refreshMyFeed = true;
                                    }
                                }
                            }
                            for (FeedGroup group : localFeedItems) {
                                if ((group.getType().equals(REVIEW_TYPE) || group.getType().equals(WISHLIST_SOURCE_TYPE))
                                        && group.getSubItems().size() > 0 && group.getSubItems().get(0).getReview() != null) {
                                    Review2 review = group.getSubItems().get(0).getReview();
                                    if (review != null && review.getId() == Integer.parseInt(photoId)) {
                                        review.setCommentsCount(Math.max(review.getCommentCount() - 1, 0));
                                        refreshLocalFeed = true;
                                    }
                                }
                            }
                            refreshFeedViews(refreshMyFeed, refreshLocalFeed);
                        }
                        break;
                    }
                    // A comment was added to an expertise item whose id matches photoId, and only
                    // when data is a ReviewComment. The comment is appended to the existing list
                    // or becomes a one-item list, and the count rises by one. Any expertise group
                    // present marks its list for redraw, whether or not it matched.
                    case 850: {
                        if ((myFeedItems != null && !myFeedItems.isEmpty()) || (localFeedItems != null && !localFeedItems.isEmpty())) {
                            boolean refreshMyFeed = false;
                            boolean refreshLocalFeed = false;
                            for (FeedGroup group : myFeedItems) {
                                if (group.getType().equals(AppUtils.TYPE_EXPERTISE)) {
                                    Expertise expertise = group.getSubItems().get(0).getExpertise();
                                    if (expertise != null && String.valueOf(expertise.getId()).equals(photoId) && data != null && data instanceof ReviewComment) {
                                        final ReviewComment comment = (ReviewComment) data;
                                        expertise.setCommentCount(expertise.getCommentCount() + 1);
                                        // A non-empty list gets the comment appended; an empty or
                                        // null one is replaced.
                                        if (expertise.getComments() != null && !expertise.getComments().isEmpty()) {
                                            ArrayList<ReviewComment> comments = expertise.getComments();
                                            comments.add(comment);
                                            expertise.setComments(comments);
                                        } else {
                                            // Double-brace initialization: an anonymous ArrayList
                                            // subclass whose instance initializer adds the one
                                            // comment.
                                            expertise.setComments(new ArrayList<ReviewComment>() {{
                                                add(comment);
                                            }});
                                        }
                                    }
                                    refreshMyFeed = true;
                                }
                            }
                            for (FeedGroup group : localFeedItems) {
                                if (group.getType().equals(AppUtils.TYPE_EXPERTISE)) {
                                    Expertise expertise = group.getSubItems().get(0).getExpertise();
                                    if (expertise != null && String.valueOf(expertise.getId()).equals(photoId) && data != null && data instanceof ReviewComment) {
                                        final ReviewComment comment = (ReviewComment) data;
                                        expertise.setCommentCount(expertise.getCommentCount() + 1);
                                        if (expertise.getComments() != null && !expertise.getComments().isEmpty()) {
                                            ArrayList<ReviewComment> comments = expertise.getComments();
                                            comments.add(comment);
                                            expertise.setComments(comments);
                                        } else {
                                            expertise.setComments(new ArrayList<ReviewComment>() {{
                                                add(comment);
                                            }});
                                        }
                                    }
                                    refreshLocalFeed = true;
                                }
                            }

                            refreshFeedViews(refreshMyFeed, refreshLocalFeed);
                        }
                        break;
                    }
                    // A comment was removed from an expertise item. A probe ReviewComment with id
                    // itemId is looked up with indexOf, which relies on ReviewComment.equals. When
                    // nothing matches, return leaves the whole method at once and skips every
                    // redraw and reload after it.
                    case 852: {
                        if ((myFeedItems != null && !myFeedItems.isEmpty()) || (localFeedItems != null && !localFeedItems.isEmpty())) {
                            boolean refreshMyFeed = false;
                            boolean refreshLocalFeed = false;
                            for (FeedGroup group : myFeedItems) {
                                if (group.getType().equals(AppUtils.TYPE_EXPERTISE)) {
                                    Expertise expertise = group.getSubItems().get(0).getExpertise();
                                    if (expertise != null && String.valueOf(expertise.getId()).equals(photoId)) {
                                        // Only an expertise with comments loaded and a positive
                                        // count is changed; a matching one without them is still
                                        // redrawn.
                                        if (expertise.getCommentCount() > 0 && expertise.getComments() != null && !expertise.getComments().isEmpty()) {
                                            ArrayList<ReviewComment> commentList = expertise.getComments();
                                            if (uploadFinished) {
                                                ReviewComment comment = new ReviewComment();
                                                comment.setId(itemId);
                                                int index;
                                                // indexOf gives -1 when no stored comment equals the
                                                // probe.
                                                if ((index = commentList.indexOf(comment)) == -1) {
                                                    return;
                                                }
                                                commentList.remove(index);
                                                expertise.setComments(commentList);
                                                // Count floored at zero, as for reviews.
                                                expertise.setCommentCount(Math.max(expertise.getCommentCount() - 1, 0));
                                            }
                                        }
                                        refreshMyFeed = true;
                                    }
                                }
                            }
                            for (FeedGroup group : localFeedItems) {
                                if (group.getType().equals(AppUtils.TYPE_EXPERTISE)) {
                                    Expertise expertise = group.getSubItems().get(0).getExpertise();
                                    if (expertise != null && String.valueOf(expertise.getId()).equals(photoId)) {
                                        if (expertise.getCommentCount() > 0 && expertise.getComments() != null && !expertise.getComments().isEmpty()) {
                                            ArrayList<ReviewComment> commentList = expertise.getComments();
                                            if (uploadFinished) {
                                                ReviewComment comment = new ReviewComment();
                                                comment.setId(itemId);
                                                int index;
                                                if ((index = commentList.indexOf(comment)) == -1) {
                                                    return;
                                                }
                                                commentList.remove(index);
                                                expertise.setComments(commentList);
                                                expertise.setCommentCount(Math.max(expertise.getCommentCount() - 1, 0));
                                            }
                                        }
                                        refreshLocalFeed = true;
                                    }
                                }
                            }

                            refreshFeedViews(refreshMyFeed, refreshLocalFeed);
                        }
                        break;
                    }
                    // Order results: 2301 and 2302 set the favourite flag to true and false, 2303
                    // removes the order, and 2304 copies new status fields from the ResponseUpdate
                    // in data.
                    case 2301:
                        setFeedItemFlag(itemId, true);
                        break;

                    case 2302:
                        setFeedItemFlag(itemId, false);
                        break;

                    case 2303:
                        removeFeedItemsById(itemId);
                        break;

                    case 2304:
                        updateFeedItem(itemId, (ResponseUpdate) data);
                        break;

                    default:
                        break;
                }

                // Set by several branches; both feeds are then reloaded from the server, My Feed
                // through refreshMyFeed and the local page as a forced refresh.
                if (refresh) {
                    refreshMyFeed();
                    refreshLocalFeed(true);
                }
            } else {
                // Failure path: puts back the state that stood before the request, using the ids
                // passed in, since data is not read here.
                AppUtils.logDebug(TAG, "Status Fail");
                //Feed failed.
                if (uid == prefs.getInt("uid", 0) && (command == 200 || command == 100 || command == 101)) {

                    // A failed photo upload (200) from the current user, while online and with a
                    // FeedAdapter on My Feed, removes the first group stamped -1 whose footer
                    // holds photos; review failures and offline photo failures keep their group.
                    if (getFeedAdapter(MY_FEED_INDEX) != null) {
                        if (NetworkUtils.isNetworkAvailable(activity) && command == 200) {
                            for (FeedGroup feed : myFeedItems) {
                                if (feed.getTimestamp() == -1L && feed.footer.getPhotos() != null && feed.footer.getPhotos().size() > 0) {
                                    myFeedItems.remove(feed);
                                    refreshMyFeedAdapter();
                                    break;
                                }
                            }
                        }
                    }
                }

                // Each case undoes one kind of change on the matching objects in both lists.
                switch (command) {

                    // 103 failed: the review becomes unliked and, only when online, its count
                    // drops by one but not below zero, so 3 becomes 2 and 0 stays 0; offline the
                    // count is kept.
                    case 103: {
                        if ((myFeedItems != null && myFeedItems.size() > 0) || (localFeedItems != null && localFeedItems.size() > 0)) {
                            boolean refreshMyFeed = false;
                            boolean refreshLocalFeed = false;
                            for (FeedGroup group : myFeedItems) {
                                if (group.getType().equals(REVIEW_TYPE) || group.getType().equals(WISHLIST_SOURCE_TYPE)) {
                                    if (group.getSubItems().get(0).getReview() != null) {
                                        Review2 review = group.getSubItems().get(0).getReview();
                                        if (review != null && review.getId() == itemId) {
                                            review.setLikeRunning(false);
                                            refreshMyFeed = true;
                                            review.setLiked(false);
                                            // decrement is -1 for a positive count and 0
                                            // otherwise, so the count cannot go negative.
                                            int decrement = review.getLikeCount() > 0 ? -1 : 0;
                                            // The count changes only while a network is available.
                                            review.setLikeCount(NetworkUtils.isNetworkAvailable(activity) ? decrement + review.getLikeCount() : review.getLikeCount());
                                        }
                                    }
                                }
                            }
                            for (FeedGroup group : localFeedItems) {
                                if (group.getType().equals(REVIEW_TYPE) || group.getType().equals(WISHLIST_SOURCE_TYPE)) {
                                    if (group.getSubItems().get(0).getReview() != null) {
                                        Review2 review = group.getSubItems().get(0).getReview();
                                        if (review != null && review.getId() == itemId) {
                                            review.setLikeRunning(false);
                                            refreshLocalFeed = true;
                                            review.setLiked(false);
                                            int decrement = review.getLikeCount() > 0 ? -1 : 0;
                                            review.setLikeCount(NetworkUtils.isNetworkAvailable(activity) ? decrement + review.getLikeCount() : review.getLikeCount());
                                        }
                                    }
                                }
                            }

                            refreshFeedViews(refreshMyFeed, refreshLocalFeed);
                        }
                        break;
                    }
                    // 104 failed: the review becomes liked and, only when online, its count rises
                    // by one.
                    case 104: {
                        if ((myFeedItems != null && myFeedItems.size() > 0) || (localFeedItems != null && localFeedItems.size() > 0)) {
                            boolean refreshMyFeed = false;
                            boolean refreshLocalFeed = false;
                            for (FeedGroup group : myFeedItems) {
                                if (group.getType().equals(REVIEW_TYPE) || group.getType().equals(WISHLIST_SOURCE_TYPE)) {
                                    if (group.getSubItems().get(0).getReview() != null) {
                                        Review2 review = group.getSubItems().get(0).getReview();
                                        if (review != null && review.getId() == itemId) {
                                            review.setLikeRunning(false);
                                            refreshMyFeed = true;
                                            review.setLiked(true);
                                            review.setLikeCount(NetworkUtils.isNetworkAvailable(activity) ? review.getLikeCount() + 1 : review.getLikeCount());
                                        }
                                    }
                                }
                            }
                            for (FeedGroup group : localFeedItems) {
                                if (group.getType().equals(REVIEW_TYPE) || group.getType().equals(WISHLIST_SOURCE_TYPE)) {
                                    if (group.getSubItems().get(0).getReview() != null) {
                                        Review2 review = group.getSubItems().get(0).getReview();
                                        if (review != null && review.getId() == itemId) {
                                            review.setLikeRunning(false);
                                            refreshLocalFeed = true;
                                            review.setLiked(true);
                                            review.setLikeCount(NetworkUtils.isNetworkAvailable(activity) ? review.getLikeCount() + 1 : review.getLikeCount());
                                        }
                                    }
                                }
                            }

                            refreshFeedViews(refreshMyFeed, refreshLocalFeed);
                        }
                        break;
                    }
                    // 150 and 151 failed: nothing is changed, and matching expertise groups are
                    // only redrawn from their current data.
                    case 150:
                    case 151: {
                        if ((myFeedItems != null && myFeedItems.size() > 0) || (localFeedItems != null && localFeedItems.size() > 0)) {
                            boolean refreshMyFeed = false;
                            boolean refreshLocalFeed = false;
                            for (FeedGroup group : myFeedItems) {
                                if (group.getType().equals(AppUtils.TYPE_EXPERTISE)) {
                                    Expertise expertise = group.getSubItems().get(0).getExpertise();
                                    if (expertise != null && String.valueOf(expertise.getId()).equals(photoId)) {
                                        refreshMyFeed = true;
                                    }
                                }
                            }
                            for (FeedGroup group : localFeedItems) {
                                if (group.getType().equals(AppUtils.TYPE_EXPERTISE)) {
                                    Expertise expertise = group.getSubItems().get(0).getExpertise();
                                    if (expertise != null && String.valueOf(expertise.getId()).equals(photoId)) {
                                        refreshLocalFeed = true;
                                    }
                                }
                            }

                            refreshFeedViews(refreshMyFeed, refreshLocalFeed);
                        }
                        break;
                    }
                    // 203 failed: photos matched by photoId in photo-added groups and among the
                    // first review's photos are set unliked and, when online, their count is
                    // lowered by one with a floor of zero.
                    case 203: {

                        if ((myFeedItems != null && myFeedItems.size() > 0) || (localFeedItems != null && localFeedItems.size() > 0)) {
                            boolean refreshMyFeed = false;
                            boolean refreshLocalFeed = false;
                            for (FeedGroup group : myFeedItems) {
                                if (group.getType().equals(PHOTO_ADDED_TYPE)) {
                                    for (int i = 0; i < group.getSubItems().size(); i++) {
                                        Photo photo = group.getSubItems().get(i).getPhoto();
                                        if (photo != null && photo.getId().equals(photoId)) {
                                            photo.setLikeRunning(false);
                                            photo.setLiked(false);
                                            int decrement = photo.getLikeCount() > 0 ? -1 : 0;
                                            photo.setLikeCount(NetworkUtils.isNetworkAvailable(activity) ? decrement + photo.getLikeCount() : photo.getLikeCount());
                                            refreshMyFeed = true;
                                        }
                                    }
                                } else if (group.getType().equals(REVIEW_TYPE)) {
                                    for (int i = 0; i < group.getSubItems().get(0).getReview().getPhotos().size(); i++) {
                                        Photo photo = group.getSubItems().get(0).getReview().getPhotos().get(i);
                                        if (photo != null && photo.getId().equals(photoId)) {
                                            photo.setLikeRunning(false);
                                            photo.setLiked(false);
                                            int decrement = photo.getLikeCount() > 0 ? -1 : 0;
                                            photo.setLikeCount(NetworkUtils.isNetworkAvailable(activity) ? decrement + photo.getLikeCount() : photo.getLikeCount());
                                            refreshMyFeed = true;
                                        }

                                    }
                                }
                            }
                            for (FeedGroup group : localFeedItems) {
                                if (group.getType().equals(PHOTO_ADDED_TYPE)) {
                                    for (int i = 0; i < group.getSubItems().size(); i++) {
                                        Photo photo = group.getSubItems().get(i).getPhoto();
                                        if (photo != null && photo.getId().equals(photoId)) {
                                            photo.setLikeRunning(false);
                                            photo.setLiked(false);
                                            int decrement = photo.getLikeCount() > 0 ? -1 : 0;
                                            photo.setLikeCount(NetworkUtils.isNetworkAvailable(activity) ? decrement + photo.getLikeCount() : photo.getLikeCount());
                                            refreshLocalFeed = true;
                                        }
                                    }
                                } else if (group.getType().equals(REVIEW_TYPE)) {
                                    for (int i = 0; i < group.getSubItems().get(0).getReview().getPhotos().size(); i++) {
                                        Photo photo = group.getSubItems().get(0).getReview().getPhotos().get(i);
                                        if (photo != null && photo.getId().equals(photoId)) {
                                            photo.setLikeRunning(false);
                                            photo.setLiked(false);
                                            int decrement = photo.getLikeCount() > 0 ? -1 : 0;
                                            photo.setLikeCount(NetworkUtils.isNetworkAvailable(activity) ? decrement + photo.getLikeCount() : photo.getLikeCount());
                                            refreshLocalFeed = true;
                                        }

                                    }
                                }
                            }

                            refreshFeedViews(refreshMyFeed, refreshLocalFeed);
                        }
                        break;
                    }

                    // 204 failed: the same groups are searched, and matches are set liked with the
                    // count raised by one when online.
                    case 204: {

                        if ((myFeedItems != null && myFeedItems.size() > 0) || (localFeedItems != null && localFeedItems.size() > 0)) {
                            boolean refreshMyFeed = false;
                            boolean refreshLocalFeed = false;
                            for (FeedGroup group : myFeedItems) {
                                if (group.getType().equals(PHOTO_ADDED_TYPE)) {
                                    for (int i = 0; i < group.getSubItems().size(); i++) {
                                        Photo photo = group.getSubItems().get(i).getPhoto();
                                        if (photo != null && photo.getId().equals(photoId)) {
                                            photo.setLikeRunning(false);
                                            photo.setLiked(true);
                                            photo.setLikeCount(NetworkUtils.isNetworkAvailable(activity) ? photo.getLikeCount() + 1 : photo.getLikeCount());
                                            refreshMyFeed = true;
                                        }
                                    }
                                } else if (group.getType().equals(REVIEW_TYPE)) {
                                    for (int i = 0; i < group.getSubItems().get(0).getReview().getPhotos().size(); i++) {
                                        Photo photo = group.getSubItems().get(0).getReview().getPhotos().get(i);
                                        if (photo != null && photo.getId().equals(photoId)) {
                                            photo.setLikeRunning(false);
                                            photo.setLiked(true);
                                            photo.setLikeCount(NetworkUtils.isNetworkAvailable(activity) ? photo.getLikeCount() + 1 : photo.getLikeCount());
                                            refreshMyFeed = true;
                                        }

                                    }
                                }
                            }
                            for (FeedGroup group : localFeedItems) {
                                if (group.getType().equals(PHOTO_ADDED_TYPE)) {
                                    for (int i = 0; i < group.getSubItems().size(); i++) {
                                        Photo photo = group.getSubItems().get(i).getPhoto();
                                        if (photo != null && photo.getId().equals(photoId)) {
                                            photo.setLikeRunning(false);
                                            photo.setLiked(true);
                                            photo.setLikeCount(NetworkUtils.isNetworkAvailable(activity) ? photo.getLikeCount() + 1 : photo.getLikeCount());
                                            refreshLocalFeed = true;
                                        }
                                    }
                                } else if (group.getType().equals(REVIEW_TYPE)) {
                                    for (int i = 0; i < group.getSubItems().get(0).getReview().getPhotos().size(); i++) {
                                        Photo photo = group.getSubItems().get(0).getReview().getPhotos().get(i);
                                        if (photo != null && photo.getId().equals(photoId)) {
                                            photo.setLikeRunning(false);
                                            photo.setLiked(true);
                                            photo.setLikeCount(NetworkUtils.isNetworkAvailable(activity) ? photo.getLikeCount() + 1 : photo.getLikeCount());
                                            refreshLocalFeed = true;
                                        }

                                    }
                                }
                            }

                            refreshFeedViews(refreshMyFeed, refreshLocalFeed);
                        }
                        break;
                    }
                    // 300 failed: a probe UserData with id itemId finds the user through equals,
                    // and its follow status is set to false in follow groups, in the first actor
                    // of story groups and among the suggested users.
                    case 300: {

                        // Failure paths get only ids, so a probe object carrying just the id is
                        // built for the equals comparison.
                        UserData follower = new UserData();
                        follower.setId(itemId);
                        boolean refreshMyFeed = false;
                        boolean refreshLocalFeed = false;

                        if (myFeedItems != null && myFeedItems.size() > 0) {
                            for (FeedGroup group : myFeedItems) {
                                if (group.getType().equals(FOLLOW_TYPE)) {
                                    for (FeedItem item : group.getItems()) {
                                        UserData userData = item.getUser();
                                        if (userData.equals(follower)) {
                                            userData.setFollowStatus(false);
                                            refreshMyFeed = true;
                                        }
                                    }
                                } else if (group.getType().equals(AppUtils.TYPE_USER_BLOG) || group.getType().equals(AppUtils.TYPE_USER_POST) || group.getType().equals(AppUtils.TYPE_RESTAURANT_POST) || group.getType().equals(AppUtils.TYPE_USER_COLLECTION)
                                        || group.getType().equals(AppUtils.TYPE_ORDER) || group.getType().equals(AppUtils.TYPE_RESTAURANT_REVIEW) || group.getType().equals(AppUtils.TYPE_EXPERTISE)) {
                                    FeedItem item = group.getActors().get(0);
                                    if (item.getUser().equals(follower)) {
                                        item.getUser().setFollowStatus(false);
                                        refreshMyFeed = true;
                                    }
                                }
                            }
                        }

                        if (localFeedItems != null && localFeedItems.size() > 0) {
                            for (FeedGroup group : localFeedItems) {
                                if (group.getType().equals(FOLLOW_TYPE)) {
                                    for (FeedItem item : group.getItems()) {
                                        UserData userData = item.getUser();
                                        if (userData.equals(follower)) {
                                            userData.setFollowStatus(false);
                                            refreshLocalFeed = true;
                                        }
                                    }
                                } else if (group.getType().equals(AppUtils.TYPE_USER_BLOG) || group.getType().equals(AppUtils.TYPE_USER_POST) || group.getType().equals(AppUtils.TYPE_RESTAURANT_POST) || group.getType().equals(AppUtils.TYPE_USER_COLLECTION)
                                        || group.getType().equals(AppUtils.TYPE_ORDER) || group.getType().equals(AppUtils.TYPE_RESTAURANT_REVIEW) || group.getType().equals(AppUtils.TYPE_EXPERTISE)) {
                                    FeedItem item = group.getActors().get(0);
                                    if (item.getUser().equals(follower)) {
                                        item.getUser().setFollowStatus(false);
                                        refreshLocalFeed = true;
                                    }
                                }
                            }
                        }


                        // Unlike the success path, this redraw of the suggested users does not
                        // look at listTouched.
                        if (suggestedUsersAdapter != null && suggestedUsersAdapter.users != null && suggestedUsersAdapter.users.size() > 0) {

                            boolean refreshSuggestedFeed = false;
                            for (UserData user : suggestedUsersAdapter.users) {
                                if (user.equals(follower)) {
                                    user.setFollowStatus(false);
                                    refreshSuggestedFeed = true;
                                }
                            }

                            if (refreshSuggestedFeed && suggestedUsersAdapter != null) {
                                suggestedUsersAdapter.notifyDataSetChanged();
                            }
                        }

                        refreshFeedViews(refreshMyFeed, refreshLocalFeed);
                        break;
                    }
                    // 301 failed: the same search, with follow status set back to true.
                    case 301: {

                        UserData follower = new UserData();
                        follower.setId(itemId);
                        boolean refreshMyFeed = false;
                        boolean refreshLocalFeed = false;

                        if (myFeedItems != null && myFeedItems.size() > 0) {
                            for (FeedGroup group : myFeedItems) {
                                if (group.getType().equals(FOLLOW_TYPE)) {
                                    for (FeedItem item : group.getItems()) {
                                        UserData userData = item.getUser();
                                        if (userData.equals(follower)) {
                                            userData.setFollowStatus(true);
                                            refreshMyFeed = true;
                                        }
                                    }
                                } else if (group.getType().equals(AppUtils.TYPE_USER_BLOG) || group.getType().equals(AppUtils.TYPE_USER_POST) || group.getType().equals(AppUtils.TYPE_RESTAURANT_POST) || group.getType().equals(AppUtils.TYPE_ORDER)
                                        || group.getType().equals(AppUtils.TYPE_USER_COLLECTION) || group.getType().equals(AppUtils.TYPE_RESTAURANT_REVIEW) || group.getType().equals(AppUtils.TYPE_EXPERTISE)) {
                                    FeedItem item = group.getActors().get(0);
                                    if (item.getUser().equals(follower)) {
                                        item.getUser().setFollowStatus(true);
                                        refreshMyFeed = true;
                                    }
                                }
                            }
                        }

                        if (localFeedItems != null && localFeedItems.size() > 0) {
                            for (FeedGroup group : localFeedItems) {
                                if (group.getType().equals(FOLLOW_TYPE)) {
                                    for (FeedItem item : group.getItems()) {
                                        UserData userData = item.getUser();
                                        if (userData.equals(follower)) {
                                            userData.setFollowStatus(true);
                                            refreshLocalFeed = true;
                                        }
                                    }
                                } else if (group.getType().equals(AppUtils.TYPE_USER_BLOG) || group.getType().equals(AppUtils.TYPE_USER_POST) || group.getType().equals(AppUtils.TYPE_RESTAURANT_POST) || group.getType().equals(AppUtils.TYPE_USER_COLLECTION)
                                        || group.getType().equals(AppUtils.TYPE_ORDER) || group.getType().equals(AppUtils.TYPE_RESTAURANT_REVIEW) || group.getType().equals(AppUtils.TYPE_EXPERTISE)) {
                                    FeedItem item = group.getActors().get(0);
                                    if (item.getUser().equals(follower)) {
                                        item.getUser().setFollowStatus(true);
                                        refreshLocalFeed = true;
                                    }
                                }
                            }
                        }

                        if (suggestedUsersAdapter != null && suggestedUsersAdapter.users != null && suggestedUsersAdapter.users.size() > 0) {

                            boolean refreshSuggestedFeed = false;
                            for (UserData user : suggestedUsersAdapter.users) {
                                if (user.equals(follower)) {
                                    user.setFollowStatus(true);
                                    refreshSuggestedFeed = true;
                                }
                            }

                            if (refreshSuggestedFeed && suggestedUsersAdapter != null) {
                                suggestedUsersAdapter.notifyDataSetChanged();
                            }
                        }

                        refreshFeedViews(refreshMyFeed, refreshLocalFeed);
                        break;
                    }
                    // 600 failed: a probe Restaurant2 with id itemId finds the restaurant, and
                    // only its in-flight wishlist flag is cleared; the wishlist status stays as it
                    // was.
                    case 600: {
                        Restaurant2 res = new Restaurant2();
                        // Probe carrying just the id, for Restaurant2.equals.
                        res.setId(itemId);

                        if ((myFeedItems != null && myFeedItems.size() > 0) || (localFeedItems != null && localFeedItems.size() > 0)) {
                            boolean refreshMyFeed = false;
                            boolean refreshLocalFeed = false;
                            for (FeedGroup group : myFeedItems) {
                                if (group.getType().equals(PHOTO_ADDED_TYPE) || group.getType().equals(REVIEW_TYPE)) {
                                    if (group.getItems() != null && group.getItems().size() > 0) {
                                        Restaurant2 groupRes = group.getItems().get(0).getRestaurant();
                                        if (groupRes != null && groupRes.equals(res)) {
                                            groupRes.setWishlistRunning(false);
                                            refreshMyFeed = true;
                                        }
                                    }
                                } else if (group.getType().equals(RATE_TYPE) || group.getType().equals(WISHLIST_TYPE) || group.getType().equals(FAVORITE_TYPE) || group.getType().equals(VISITED_TYPE) || group.getType().equals(CHECKIN_TYPE)) {
                                    for (FeedItem feedItem : group.getItems()) {
                                        Restaurant2 groupRes = feedItem.getRestaurant();
                                        if (groupRes.equals(res)) {
                                            groupRes.setWishlistRunning(false);
                                            refreshMyFeed = true;
                                        }
                                    }
                                }
                            }

                            for (FeedGroup group : localFeedItems) {
                                if (group.getType().equals(PHOTO_ADDED_TYPE) || group.getType().equals(REVIEW_TYPE)) {
                                    if (group.getItems() != null && group.getItems().size() > 0) {
                                        Restaurant2 groupRes = group.getItems().get(0).getRestaurant();
                                        if (groupRes != null && groupRes.equals(res)) {
                                            groupRes.setWishlistRunning(false);
                                            refreshLocalFeed = true;
                                        }
                                    }
                                } else if (group.getType().equals(RATE_TYPE) || group.getType().equals(WISHLIST_TYPE) || group.getType().equals(FAVORITE_TYPE) || group.getType().equals(VISITED_TYPE) || group.getType().equals(CHECKIN_TYPE)) {
                                    for (FeedItem feedItem : group.getItems()) {
                                        Restaurant2 groupRes = feedItem.getRestaurant();
                                        if (groupRes.equals(res)) {
                                            groupRes.setWishlistRunning(false);
                                            refreshLocalFeed = true;
                                        }
                                    }
                                }
                            }

                            refreshFeedViews(refreshMyFeed, refreshLocalFeed);
                        }

                        break;
                    }
                    // 601 failed: the same clearing, also covering wishlist-source groups and
                    // photo like and comment groups.
                    case 601: {
                        Restaurant2 res = new Restaurant2();
                        res.setId(itemId);

                        if ((myFeedItems != null && myFeedItems.size() > 0) || (localFeedItems != null && localFeedItems.size() > 0)) {
                            boolean refreshMyFeed = false;
                            boolean refreshLocalFeed = false;
                            for (FeedGroup group : myFeedItems) {
                                if (group.getType().equals(PHOTO_ADDED_TYPE) || group.getType().equals(REVIEW_TYPE) || group.getType().equals(WISHLIST_SOURCE_TYPE)) {
                                    if (group.getItems() != null && group.getItems().size() > 0) {
                                        Restaurant2 groupRes = group.getItems().get(0).getRestaurant();
                                        if (groupRes != null && groupRes.equals(res)) {
                                            groupRes.setWishlistRunning(false);
                                            refreshMyFeed = true;
                                        }
                                    }
                                } else if (group.getType().equals(PHOTO_COMMENT_TYPE) || group.getType().equals(PHOTO_LIKE_TYPE)) {
                                    Restaurant2 resImage = group.getItems().get(0).getPhoto().getRestaurant();
                                    if (resImage != null && resImage.equals(res)) {
                                        resImage.setWishlistRunning(false);
                                        refreshMyFeed = true;
                                    }
                                } else if (group.getType().equals(RATE_TYPE) || group.getType().equals(WISHLIST_TYPE) || group.getType().equals(FAVORITE_TYPE) || group.getType().equals(VISITED_TYPE) || group.getType().equals(CHECKIN_TYPE)) {
                                    for (FeedItem feedItem : group.getItems()) {
                                        Restaurant2 groupRes = feedItem.getRestaurant();
                                        if (groupRes.equals(res)) {
                                            groupRes.setWishlistRunning(false);
                                            refreshMyFeed = true;
                                        }
                                    }
                                }
                            }

                            for (FeedGroup group : localFeedItems) {
                                if (group.getType().equals(PHOTO_ADDED_TYPE) || group.getType().equals(REVIEW_TYPE) || group.getType().equals(WISHLIST_SOURCE_TYPE)) {
                                    if (group.getItems() != null && group.getItems().size() > 0) {
                                        Restaurant2 groupRes = group.getItems().get(0).getRestaurant();
                                        if (groupRes != null && groupRes.equals(res)) {
                                            groupRes.setWishlistRunning(false);
                                            refreshLocalFeed = true;
                                        }
                                    }
                                } else if (group.getType().equals(PHOTO_COMMENT_TYPE) || group.getType().equals(PHOTO_LIKE_TYPE)) {
                                    Restaurant2 resImage = group.getItems().get(0).getPhoto().getRestaurant();
                                    if (resImage != null && resImage.equals(res)) {
                                        resImage.setWishlistRunning(false);
                                        refreshLocalFeed = true;
                                    }
                                } else if (group.getType().equals(RATE_TYPE) || group.getType().equals(WISHLIST_TYPE) || group.getType().equals(FAVORITE_TYPE) || group.getType().equals(VISITED_TYPE) || group.getType().equals(CHECKIN_TYPE)) {
                                    for (FeedItem feedItem : group.getItems()) {
                                        Restaurant2 groupRes = feedItem.getRestaurant();
                                        if (groupRes.equals(res)) {
                                            groupRes.setWishlistRunning(false);
                                            refreshLocalFeed = true;
                                        }
                                    }
                                }
                            }

                            refreshFeedViews(refreshMyFeed, refreshLocalFeed);
                        }

                        break;
                    }
                    // The order favourite results failed: each flag is set to the opposite of what
                    // the success path sets.
                    case 2301:

                        setFeedItemFlag(itemId, false);
                        break;

                    case 2302:

                        setFeedItemFlag(itemId, true);
                        break;

                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception in either path lands here, after whatever changes were already made.
            CrashReporter.logException(e);
        }
    }


    /**
     * True when a non-null review holds a photo with the given id; getPhotos() is iterated without
     * a null check, so the review has to have a photo list.
     */
    private boolean hasPhotoWithId(Review2 review, String photoId) {
        if (review != null)
            for (Photo photo : review.getPhotos()) {
                if (photo.getId().equals(photoId))
                    return true;
            }
        return false;
    }


    /**
     * Removes the order with this id from order groups in both lists. A group whose only sub-item
     * is that order is removed whole: in a group of 3 orders with one match, 2 remain, and a group
     * of 1 matching order disappears. Both adapters are redrawn when anything was removed.
     */
    private void removeFeedItemsById(int orderId) {
        boolean shouldRefresh = false;
        if (myFeedItems != null && !myFeedItems.isEmpty()) {
            // Explicit iterators let groups and items be removed during the walk.
            for (Iterator<FeedGroup> iterator = myFeedItems.iterator(); iterator.hasNext(); ) {
                FeedGroup feedGroup = iterator.next();
                if (feedGroup.getType().equals(AppUtils.TYPE_ORDER)) {
                    ArrayList<FeedItem> feedItemsList = feedGroup.getSubItems();
                    for (Iterator<FeedItem> itr = feedItemsList.iterator(); itr.hasNext(); ) {

                        FeedItem feedItem = itr.next();
                        if (feedItem != null) {
                            // getOrder() is used without a null check, so each non-null item in an
                            // order group has to carry an order.
                            if (feedItem.getOrder().getOrderId() == orderId) {
                                if (feedGroup.getSubItems().size() == 1) {
                                    shouldRefresh = true;
                                    // Removing through the outer iterator and then leaving the
                                    // inner loop keeps both iterators valid.
                                    iterator.remove();
                                    break;
                                } else {
                                    itr.remove();
                                    shouldRefresh = true;
                                }
                            }
                        }
                        // Writes the same list back after each examined item; the break after
                        // removing the group skips it.
                        feedGroup.setSubItems(feedItemsList);
                    }
                }
            }
        }
        if (localFeedItems != null && !localFeedItems.isEmpty()) {
            for (Iterator<FeedGroup> iterator = localFeedItems.iterator(); iterator.hasNext(); ) {
                FeedGroup feedGroup = iterator.next();
                if (feedGroup.getType().equals(AppUtils.TYPE_ORDER)) {
                    // Tracks whether the group itself was removed, so its item list is written
                    // back only for a group that still exists.
                    boolean groupRemoved = false;
                    ArrayList<FeedItem> feedItemsList = feedGroup.getSubItems();
                    for (Iterator<FeedItem> itr = feedItemsList.iterator(); itr.hasNext(); ) {
                        FeedItem feedItem = itr.next();
                        if (feedItem != null) {
                            if (feedItem.getOrder().getOrderId() == orderId) {
                                if (feedGroup.getSubItems().size() == 1) {
                                    groupRemoved = true;
                                    shouldRefresh = true;
                                    iterator.remove();
                                    break;
                                } else {
                                    itr.remove();
                                    shouldRefresh = true;
                                }
                            }
                        }
                    }
                    if (!groupRemoved)
                        feedGroup.setSubItems(feedItemsList);
                }
            }
        }
        if (shouldRefresh)
            refreshFeedViews(true, true);
    }

    /**
     * Copies the order status, its text and color, the delivery time and the delivery message from
     * the ResponseUpdate onto each matching order in both lists, redrawing only a list that
     * changed.
     */
    public void updateFeedItem(int orderId, ResponseUpdate updatedOrder) {
        boolean refreshMyFeed = false;
        boolean refreshLocalFeed = false;
        if (myFeedItems != null && !myFeedItems.isEmpty()) {
            for (FeedGroup feedGroup : myFeedItems) {
                if (feedGroup.getType().equals(AppUtils.TYPE_ORDER)) {
                    ArrayList<FeedItem> feedItemsList = feedGroup.getSubItems();
                    for (FeedItem feedItem : feedItemsList) {
                        if (feedItem != null) {
                            if (feedItem.getOrder().getOrderId() == orderId) {
                                feedItem.getOrder().setOrderStatus(updatedOrder.getOrderStatus());
                                feedItem.getOrder().setOrderStatusText(updatedOrder.getOrderStatusText());
                                feedItem.getOrder().setOrderStatusColor(updatedOrder.getOrderStatusColor());
                                feedItem.getOrder().setDeliveryTime(updatedOrder.getDeliveryTime());
                                feedItem.getOrder().setDeliveryMessage(updatedOrder.getDeliveryMessage());
                                refreshMyFeed = true;
                            }
                        }
                    }
                }
            }
        }

        if (localFeedItems != null && !localFeedItems.isEmpty()) {
            for (FeedGroup feedGroup : localFeedItems) {
                if (feedGroup.getType().equals(AppUtils.TYPE_ORDER)) {
                    ArrayList<FeedItem> feedItemsList = feedGroup.getSubItems();
                    for (FeedItem feedItem : feedItemsList) {
                        if (feedItem != null) {
                            if (feedItem.getOrder().getOrderId() == orderId) {
                                feedItem.getOrder().setOrderStatus(updatedOrder.getOrderStatus());
                                feedItem.getOrder().setOrderStatusText(updatedOrder.getOrderStatusText());
                                feedItem.getOrder().setOrderStatusColor(updatedOrder.getOrderStatusColor());
                                feedItem.getOrder().setDeliveryTime(updatedOrder.getDeliveryTime());
                                feedItem.getOrder().setDeliveryMessage(updatedOrder.getDeliveryMessage());
                                refreshLocalFeed = true;
                            }
                        }
                    }
                }
            }
        }

        if (refreshMyFeed)
            refreshMyFeedAdapter();
        if (refreshLocalFeed)
            refreshLocalFeedAdapter();
    }

    /**
     * Sets the favourite flag of each order with this id in both lists; My Feed is redrawn when it
     * changed, and the local page is redrawn in the other case when it changed.
     */
    private void setFeedItemFlag(int orderId, boolean value) {
        boolean refreshMyFeed = false;
        boolean refreshLocalFeed = false;
        if (myFeedItems != null && !myFeedItems.isEmpty()) {
            for (FeedGroup feedGroup : myFeedItems) {
                if (feedGroup.getType().equals(AppUtils.TYPE_ORDER)) {
                    ArrayList<FeedItem> feedItemsList = feedGroup.getSubItems();
                    for (FeedItem feedItem : feedItemsList) {
                        if (feedItem != null) {
                            if (feedItem.getOrder().getOrderId() == orderId) {
                                feedItem.getOrder().setFavorite(value);
                                refreshMyFeed = true;
                            }
                        }
                    }
                }
            }
        }

        if (localFeedItems != null && !localFeedItems.isEmpty()) {
            for (FeedGroup feedGroup : localFeedItems) {
                if (feedGroup.getType().equals(AppUtils.TYPE_ORDER)) {
                    ArrayList<FeedItem> feedItemsList = feedGroup.getSubItems();
                    for (FeedItem feedItem : feedItemsList) {
                        if (feedItem != null) {
                            if (feedItem.getOrder().getOrderId() == orderId) {
                                feedItem.getOrder().setFavorite(value);
                                refreshLocalFeed = true;
                            }
                        }
                    }
                }
            }
        }

        if (refreshMyFeed)
            refreshMyFeedAdapter();
        else if (refreshLocalFeed)
            refreshLocalFeedAdapter();
    }

    /**
     * Redraws the local page first and then My Feed, each only when asked.
     */
    private void refreshFeedViews(boolean refreshMyFeed, boolean refreshLocalfeed) {

        if (refreshLocalfeed)
            refreshLocalFeedAdapter();
        if (refreshMyFeed)
            refreshMyFeedAdapter();
    }

    /**
     * When the signed-in user starts a photo (200) or review (100/101) upload, a placeholder group
     * goes to the top of My Feed so the post shows at once; onUploadFinished later swaps it for
     * the shared placeholder. Other commands and other users' uploads are ignored.
     */
    @Override
    public void onUploadStarted(int command, int uid, String msg, Object data) {
        try {
            if (!isAdded())
                return;

            AppUtils.logDebug("UPLOAD STARTED", "upload started " + command);

            // Only photo and review uploads get a placeholder.
            if (command == 200 || command == 100 || command == 101) {

                // Uploads under any other user id are ignored.
                if (uid == prefs.getInt("uid", 0)) {

                    FeedGroup group = new FeedGroup();
                    if (command == 200) {
                        group.setScore(-1L);//-1 for photos.
                        // Timestamps are seconds since the epoch.
                        group.setTimestamp(System.currentTimeMillis() / 1000L);
                        // data is cast to FeedFooter for photos and to ActivityResultData for
                        // reviews; a wrong type throws ClassCastException, which is logged.
                        group.footer = (FeedFooter) data;
                        // The group id is the upload id as a string, the key used for the
                        // duplicate checks.
                        group.setGroupId(Integer.toString(group.footer.getUploadId()));
                    } else if (command == 100 || command == 101) {
                        group.setScore(-2L);//-2 for reviews.
                        group.setTimestamp(System.currentTimeMillis() / 1000L);
                        group.header = (ActivityResultData) data;
                        group.setGroupId(Integer.toString(group.header.uniqueId));
                    }

                    // A non-empty My Feed gets the placeholder at the top, scrolled into view,
                    // with My Feed brought to the front; contains() relies on FeedGroup.equals.
                    if (myFeedItems != null && myFeedItems.size() > 0 && !myFeedItems.contains(group)) {
                        myFeedItems.add(0, group);
                        refreshMyFeedAdapter();
                        setFeedSelection(0);
                        selectMyFeedTab();
                    } else if (myFeedItems == null || myFeedItems.size() == 0) {
                        // An empty My Feed may be showing suggested users, so their label is
                        // hidden and a new FeedAdapter over myFeedItems takes the list's place.
                        setSuggestedHeaderVisible(false);

                        if (pagerAdapter != null && feedPager != null) {
                            FeedAdapter adapter = new FeedAdapter(activity, R.layout.feed_rate_snippet, myFeedItems, true, this, "");
                            // The tag is what getFeedAdapter reads, so it is set together with the
                            // adapter.
                            getFeedList(MY_FEED_INDEX).setTag(R.id.feed_list, adapter);
                            getFeedList(MY_FEED_INDEX).setAdapter(adapter);
                        } else {
                            // Without a pager adapter only the pager lookup is redone; the group
                            // is still added.
                            setupPager();
                        }

                        if (myFeedItems != null && !myFeedItems.contains(group)) {
                            boolean found = false;
                            // Group ids are compared as strings, so a placeholder for the same
                            // upload is never added twice.
                            for (FeedGroup feed : myFeedItems) {
                                if (feed.getGroupId().equals(group.getGroupId())) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                myFeedItems.add(0, group);
                                refreshMyFeedAdapter();
                                selectMyFeedTab();
                            }

                            // Scrolls to the top even when the group was already present.
                            setFeedSelection(0);
                        }
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }


    /**
     * Starts a review upload described by the bundle, only for request codes 2333 and 101. The
     * bundle fields go into an ActivityResultData, a placeholder group with score -2 is built
     * around it and stored in UploadStore under an id reused for the same restaurant or newly
     * inserted, and UploadManager2 is then started with that data.
     */
    public void startUploadFromBundle(@NonNull Bundle data, Activity activity) {
        AppUtils.logDebug("FeedFragment", "startingUpload");

        try {
            if (data.getInt("request_code") == 2333 || data.getInt("request_code") == 101) {

                // prefs is otherwise set only in onActivityCreated, so this public method loads
                // preferences itself when they are missing.
                if (prefs == null)
                    prefs = AppPreferences.getPreferences();

                ActivityResultData dummyOrderData = new ActivityResultData();
                // Request code 2333 becomes requestType 100 and code 101 stays 101, the two types
                // that onUploadStarted and findExistingUploadId treat as reviews.
                dummyOrderData.requestType = (data.getInt("request_code") == 2333 ? 100 : 101);
                dummyOrderData.reviewText = data.getString("review");
                // Bundle getters return 0, 0.0 or null for missing keys, so absent fields arrive
                // as those defaults.
                dummyOrderData.rating = data.getDouble("rating");

                if (data.containsKey("trigger_identifier")) {
                    dummyOrderData.setTriggerIdentifier(data.getString("trigger_identifier"));
                }
                // Number of photos picked for the review; 0 when absent.
                dummyOrderData.selectedPhotosCount = data.getInt("selected_photos_count");
                if (data.containsKey("with_user_review"))
                    dummyOrderData.withUserString = data.getString("with_user_review");
                else
                    AppUtils.logDebug("UserPageFragment", "bundle with no key");

                // Optional maps are copied only when present; they arrive as raw HashMaps.
                if (data.containsKey("review_tag_map"))
                    dummyOrderData.reviewTagMap = (HashMap) data.get("review_tag_map");

                if (data.containsKey("with_user_map"))
                    dummyOrderData.withUserMap = (HashMap) data.get("with_user_map");
                else
                    AppUtils.logDebug("UserPageFragment", "bundle with no with map key");

                if (data.containsKey("instagramPhotos"))
                    dummyOrderData.instagramJson = data.getString("instagramPhotos");

                // A missing review_uuid is only logged.
                if (data.containsKey("review_uuid"))
                    dummyOrderData.reviewUuid = data.getString("review_uuid");
                else
                    AppUtils.logDebug("ReviewUUID", "Null + FeedFragment");

                // Unchecked casts of the photo lists; a missing key yields null.
                dummyOrderData.selectedPhotos = (ArrayList) data.getSerializable("selected_photos");
                dummyOrderData.removedPhotos = (ArrayList) data.getSerializable("removed_photos");
                dummyOrderData.reviewId = data.getInt("revId");
                dummyOrderData.restaurantName = data.getString("res_name");
                dummyOrderData.restaurant = (Restaurant2) data.getSerializable("restaurant");
                dummyOrderData.restaurantId = data.getInt("res_id");
                // Seconds since the epoch, like the group's timestamp.
                dummyOrderData.timestamp = System.currentTimeMillis() / 1000L;
                // Stored as ints: only 1 turns sharing on, and a missing key counts as 0.
                dummyOrderData.facebookShare = data.getInt("fb_share", 0) == 1;
                dummyOrderData.twitterShare = data.getInt("twitter_share", 0) == 1;

                AppUtils.logDebug("tagshare", dummyOrderData.facebookShare + " " + dummyOrderData.twitterShare);

                FeedGroup group = new FeedGroup();
                group.setScore(-2L);//-2 for reviews.
                group.setTimestamp(System.currentTimeMillis() / 1000L);
                // The task's two-byte payload is only a starting value; it is replaced by the
                // serialized group before the task is written under its final id.
                UploadTask task = new UploadTask(0, prefs.getInt("uid", 0), System.currentTimeMillis() / 1000L, 1, new byte[2]);

                // May already insert the task into UploadStore, when no stored review upload for
                // this restaurant exists.
                int uniqueId = findExistingUploadId(task, dummyOrderData.restaurantId);

                // The group id is this uniqueId as a string, the same form onUploadStarted builds
                // from header.uniqueId.
                dummyOrderData.uniqueId = uniqueId;
                group.header = dummyOrderData;
                group.setGroupId(Integer.toString(dummyOrderData.uniqueId));

                // Other methods read these payloads back with RequestCache.deserialize(bundle,
                // "user_activity") and cast the result to FeedGroup.
                task.bundle = ApiParams.serialize(group);
                // Writes the task under the chosen id, replacing an earlier stored review upload
                // for the same restaurant.
                UploadStore.update(uniqueId, task);
                // The manager is initialized with the application context before the review
                // service starts.
                UploadManager2.initialize(activity.getApplicationContext());
                UploadManager2.startReviewService(dummyOrderData, activity);

                ReviewTracker.sendSubmitClicked(activity.getApplicationContext());
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    // Returns the id of a pending review upload for this restaurant,
    // or inserts the task as a new upload.
    public int findExistingUploadId(UploadTask task, int resId) {
        // Reads the stored uploads of the current user in order and returns the uniqueId of the
        // first whose header names the same restaurant with requestType 100 or 101. An exception
        // during the scan, such as a payload that does not deserialize, ends the scan and falls
        // through to inserting a new task.
        try {
            ArrayList<UploadTask> tasks = UploadStore.getUploads(prefs.getInt("uid", 0));
            ActivityResultData r;
            for (UploadTask existingTask : tasks) {
                // Each payload is turned back into the FeedGroup that startUploadFromBundle
                // stored; its header carries the restaurant and the request type.
                FeedGroup fg = (FeedGroup) RequestCache.deserialize(existingTask.bundle, "user_activity");
                r = fg.header;
                if (r.restaurantId == resId && (r.requestType == 100 || r.requestType == 101)) {
                    return r.uniqueId;  // existing upload id
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

        // No existing match; create a new task for this request
        return UploadStore.insert(task);
    }


    /**
     * Deletes the stored upload first, then passes the upload id to zomatoApp.notifyCityChanged
     * before clearing the upload's notification and bar card.
     */
    public void deleteUpload(int uploadId) {
        UploadStore.delete(uploadId);
        zomatoApp.notifyCityChanged(uploadId);
        // and its failure notification (UploadNotification's 1000 + upload id), whose Retry would post what was deleted, as LogoutHelper cancels it
        ((android.app.NotificationManager) zomatoApp.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).cancel(1000 + uploadId);
        // and its card on the bar (keyed by the upload id), whose Retry would post it too, as the card's own trash removes it (UploadManager2.confirmReviewDelete)
        for (com.zomato.ui.android.aerobar.AeroCard card : com.zomato.ui.android.aerobar.AeroBarManager.getInstance().getCards()) {
            // Card keys are strings, so upload 57 matches the key "57".
            if (String.valueOf(uploadId).equals(card.getKey())) com.zomato.ui.android.aerobar.AeroBarManager.getInstance().removeCard(card);
        }
    }


    /**
     * Loads suggested users for an empty My Feed; the task's hooks decide what the page shows.
     */
    private void fetchSuggestedUsers(boolean refresh) {

        new SuggestedUsersTask(activity, refresh) {
            @Override
            protected void onLoadStart() {
                // A forced load shows the swipe spinner; otherwise the progress view replaces the
                // no-content view.
                if (forceRefresh) {
                    startRefreshing(MY_FEED_INDEX);
                } else {
                    setProgressVisible(MY_FEED_INDEX, 1);
                    setNoContentVisible(MY_FEED_INDEX, 0);
                }
            }

            @Override
            protected void onUsersLoaded(boolean result) {
                // Results for a detached fragment or a cancelled task are dropped.
                if (!isAdded() || isCancelled()) return;

                setRefreshing2(false, MY_FEED_INDEX);

                setProgressVisible(MY_FEED_INDEX, 0);

                // Users found: the list container is shown, the suggested-users label made
                // visible, and the list switched to a SuggestedUserAdapter, with the header
                // attached after the adapter.
                if (result) {

                    setNoContentVisible(MY_FEED_INDEX, 0);
                    setSwipeRefreshVisible(MY_FEED_INDEX, 1);
                    setSuggestedHeaderVisible(true);

                    // Built on the application context with the task's suggestedUsers list.
                    suggestedUsersAdapter = new SuggestedUserAdapter(activity.getApplicationContext(), R.layout.user_snippet_new, suggestedUsers, 0, 1);
                    if (getFeedList(MY_FEED_INDEX) != null)
                        getFeedList(MY_FEED_INDEX).setAdapter(suggestedUsersAdapter);

                    addFeedHeader();
                } else {
                    // No users: the no-content view with its retry replaces the list.
                    setNoContentVisible(MY_FEED_INDEX, 1);
                    setSwipeRefreshVisible(MY_FEED_INDEX, 0);
                    setSuggestedHeaderVisible(false);
                }
            }
        };
    }

    /**
     * Draws at most three suggested users straight into the header container as plain views, so 5
     * users give 3 rows; the adapter is kept so later follow results can update its users.
     */
    private void showSuggestedUsers(ArrayList<UserData> users) {

        suggestedUsersAdapter = new SuggestedUserAdapter(activity.getApplicationContext(), R.layout.user_snippet_new, users, 0);
        headerView.findViewById(R.id.feed_header_suggested_fb_seperator).setVisibility(View.VISIBLE);
        headerView.findViewById(R.id.feed_footer_suggested_fb_seperator).setVisibility(View.VISIBLE);
        LinearLayout list = (LinearLayout) headerView.findViewById(R.id.feed_header_suggested_fb_friend_container);
        // Old rows are removed first, so repeated calls never stack rows.
        list.removeAllViews();
        // Math.min caps the rows at three and at the list size.
        for (int i = 0; i < Math.min(3, users.size()); i++) {
            list.addView(suggestedUsersAdapter.getView(i, null, null));
        }

    }

    @Override
    public void userHasLoggedIn() {
        // The feed reload is deferred to onResume rather than run from the login callback.
        notInitialized = true;
    }

    @Override
    public void onBreakLineClick(String before, int itemCount) {
        // The break line passes the paging cursor and the number of groups to keep.
        scheduleFeedTrim(before, itemCount);
    }

    @Override
    public void onPhotoUploadDelete(final int uploadId) {
        // Nothing is deleted until the user confirms with OK.
        new CustomDialog.Builder(activity)
                .setMessage(R.string.photo_delete_ask)
                .setPositiveButtonText(R.string.ok)
                .setNegativeButtonText(R.string.dialog_cancel)
                .setDialogClickListener(new CustomDialog.DialogClickListener() {
                    @Override
                    public void onPositiveButtonClicked(CustomDialog customDialog) {
                        deleteUpload(uploadId);
                        customDialog.dismiss(); // OK closes it too, as Cancel does (the dialog never closes itself)
                    }

                    @Override
                    public void onNegativeButtonClicked(CustomDialog customDialog) {
                        customDialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onReviewUploadDelete(final int uploadId) {
        new CustomDialog.Builder(activity)
                .setMessage(R.string.review_delete_ask)
                .setPositiveButtonText(R.string.ok)
                .setNegativeButtonText(R.string.dialog_cancel)
                .setDialogClickListener(new CustomDialog.DialogClickListener() {
                    @Override
                    public void onPositiveButtonClicked(CustomDialog customDialog) {
                        deleteUpload(uploadId);
                        customDialog.dismiss(); // OK closes it too, as Cancel does (the dialog never closes itself)
                    }

                    @Override
                    public void onNegativeButtonClicked(CustomDialog customDialog) {
                        customDialog.dismiss();
                    }
                }).show();
    }

    private void refreshSuggestedUsers(boolean refresh) {
        try {
            // Suggested users are fetched only with an access token; failures are logged.
            if (AppUtils.hasAccessToken()) {
                fetchSuggestedUsers(refresh);
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    private void checkFeedAvailable() {
        // The result hook only checks isAdded() and returns, and showLoading is empty.
        new FeedAvailabilityTask(activity) {
            @Override
            protected void showLoading() {

            }

            @Override
            protected void onAvailabilityResult(boolean result) {
                if (!isAdded()) return;
            }
        };

    }

    @Override
    public void onCityChanged(int newCityId) {
        // Rebuilds My Feed from the stored uploads and the last response.
        reloadFeedFromUploads();
    }

    // Rebuilds My Feed from the pending uploads and the items of the last feed response.
    // Loads My Feed from the server if nothing is left.
    private void reloadFeedFromUploads() {

        // Each stored upload is put in front, reversing the stored order, and the last response's
        // groups follow. clear plus addAll keeps the same list object, so the adapter holding it
        // sees the change, and My Feed is brought to the front whatever the outcome.
        try {
            ArrayList<UploadTask> tasks;
            ArrayList<FeedGroup> dummyItems = new ArrayList<FeedGroup>();
            FeedGroup dummyFeedGroup;

            tasks = UploadStore.getUploads(prefs.getInt("uid", 0));
            for (UploadTask task : tasks) {
                dummyFeedGroup = (FeedGroup) RequestCache.deserialize(task.bundle, "user_activity");
                dummyItems.add(0, dummyFeedGroup);
            }

            if (userFeedResponse != null && userFeedResponse.getFeedItems() != null && userFeedResponse.getFeedItems().size() > 0) {
                dummyItems.addAll(userFeedResponse.getFeedItems());
            }

            if (myFeedItems != null) {

                myFeedItems.clear();
                myFeedItems.addAll(dummyItems);

                selectMyFeedTab();

                if (myFeedItems.size() > 0)
                    refreshMyFeedAdapter();
                else
                    loadMyFeed();
            }
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }
    }

    /**
     * Marks a touch on a row, so follow results hold off redrawing the suggested users.
     */
    public void onActionStart(View view, int position) {
        listTouched = true;
    }

    public void onActionClick(View view, int position) {
    }

    /**
     * Touch finished; later follow results redraw again.
     */
    public void onActionEnd(View view, int position) {
        listTouched = false;
    }

    /**
     * Adapter for suggested user rows. As an inner class it uses the fragment's inflater, prefs
     * and activity, and users is the same list given to ArrayAdapter, so set() on it from the
     * fragment changes what the rows show.
     */
    public class SuggestedUserAdapter extends ArrayAdapter<UserData> {
        private UserSnippet userSnippet;
        private ArrayList<UserData> users;
        int mode;

        /**
         * Both constructors store the list and the mode in the same way.
         */
        public SuggestedUserAdapter(Context con, int resource, ArrayList<UserData> users, int mode2, int mode3) {
            super(con, resource, users);
            this.users = users;
            this.mode = mode2;
        }

        public SuggestedUserAdapter(Context con, int resource, ArrayList<UserData> users, int mode2) {
            super(con, resource, users);
            this.users = users;
            this.mode = mode2;
        }

        /**
         * Binds one user row; a user with id -1 gets a loading row instead.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View rowView;

            // A recycled view is reused through its child with id root (findViewById also matches
            // the view itself); otherwise a new row is inflated.
            if (convertView != null && convertView.findViewById(R.id.root) != null) {
                rowView = convertView.findViewById(R.id.root);
            } else {
                rowView = inflater.inflate(R.layout.user_snippet_new, parent, false);
            }

            // The last row hides its separator: with five users, rows 0 to 3 show one and row 4
            // does not.
            if (position == users.size() - 1) {
                rowView.findViewById(R.id.user_separator).setVisibility(View.GONE);
            } else {
                rowView.findViewById(R.id.user_separator).setVisibility(View.VISIBLE);
            }

            // userSnippet is one field overwritten on every call, so openUserPage and
            // bindFollowButton have to run right after this, while it still points at this row.
            userSnippet = (UserSnippet) rowView.findViewById(R.id.user_item);
            UserData user = users.get(position);

            // Only users with a positive id are bound, and the signed-in user's own row gets no
            // follow listener.
            if (user != null && user.getId() > 0 && userSnippet != null) {

                userSnippet.setUser(user);

                if (user.getId() != prefs.getInt("uid", 0)) {
                    //Setup follow button.
                    bindFollowButton(user);
                }
                openUserPage(user);
            } else if (user != null && user.getId() == -1) {
                // Loading row: a white LinearLayout one fifth of the screen width tall, 216 px on
                // a 1080 px screen, holding a small centered progress bar. A user with id 0 gets
                // the inflated row without any binding.
                rowView = new LinearLayout(activity.getApplicationContext());
                rowView.setBackgroundResource(R.color.color_white);
                rowView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, screenWidth / 5));
                ((LinearLayout) rowView).setGravity(Gravity.CENTER);

                ProgressBar progress = new ProgressBar(activity.getApplicationContext(), null, android.R.attr.progressBarStyleSmallInverse);
                ((LinearLayout) rowView).addView(progress);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                progress.setLayoutParams(params);
            }

            return rowView;
        }

        /**
         * Opens the profile only for positive ids.
         */
        private void openUserPage(final UserData user) {
            userSnippet.setOnUserClickListener(new RefreshClickListener() {
                @Override
                public void onClick(View v) {
                    int userId = user.getId();
                    if (userId > 0) {
                        Intent profileIntent = new Intent(activity, UserPage.class);
                        // The profile screen receives the id under the extra USERID.
                        profileIntent.putExtra("USERID", userId);
                        startActivity(profileIntent);
                    }
                }
            });
        }

        /**
         * Follow button. With no stored user id it starts an activity for result with request code
         * 200; for another user it follows at once or asks before unfollowing. The tracked action
         * is chosen before the state changes.
         */
        private void bindFollowButton(final UserData user) {
            userSnippet.setOnFollowButtonClickListener(new RefreshClickListener() {
                @Override
                public void onClick(View v) {
                    String action = "follow_foodie";
                    // A stored uid of 0 means no one is signed in.
                    if (prefs.getInt("uid", 0) == 0) {
                        Intent verify = new Intent(activity, ZomatoActivity.class);
                        verify.putExtra("REQUEST_CODE", 200);
                        startActivityForResult(verify, 200);
                    } else if (user.getId() != prefs.getInt("uid", 0)) {
                        action = user.getFollowedByBrowser() ? "unfollow_foodie" : "follow_foodie";
                        // The follow status is set locally first, and then the request goes
                        // through UploadManager2.followUser.
                        if (!user.getFollowedByBrowser()) {
                            user.setFollowStatus(true);
                            UploadManager2.followUser(user.getId(), !user.getFollowedByBrowser() ? 1 : 0);
                        } else {
                            // Unfollowing waits for the dialog: confirm clears the status and
                            // sends the request, cancel only closes it, and each records its own
                            // tap.
                            UnfollowDialog.showUnfollowDialog(activity, new UnfollowDialog.UnfollowListener() {
                                @Override
                                public void onUnfollowConfirmed(CustomDialog dialog) {
                                    dialog.dismiss();
                                    user.setFollowStatus(false);
                                    UploadManager2.followUser(user.getId(), user.getFollowedByBrowser() ? 0 : 1);
                                    trackButtonTap("unfollow_foodie_dialog_confirm", "facebook_friends", "");
                                }

                                @Override
                                public void onUnfollowCancelled(CustomDialog dialog) {
                                    dialog.cancel();
                                    trackButtonTap("unfollow_foodie_dialog_cancel", "facebook_friends", "");
                                }
                            });
                        }
                    }

                    // The source label is "facebook_friends" while My Feed has groups, when these
                    // rows sit in the header, and "suggested_users" when it is empty and the rows
                    // make up the list.
                    trackButtonTap(action, myFeedItems != null && myFeedItems.size() > 0 ? "facebook_friends" : "suggested_users", "");
                }
            });
        }
    }

    /**
     * Opens the expertise screen for the subzone with a fast fade-in and no exit animation.
     */
    private void openNewExpertise(String name, int id) {
        startActivity(new Intent(activity, NewExpertiseActivity.class).putExtra("subzone_id", id).putExtra("subzone_name", name));
        activity.overridePendingTransition(R.anim.fade_in_fast, R.anim.no_anim);
    }


    //SwipeRefreshLayout Listener.
    @Override
    public void onRefresh() {

        // Pull-to-refresh: the local page runs a forced refresh, and My Feed reloads only with an
        // access token, otherwise nothing is started.
        if (getCurrentPage() == LOCAL_FEED_INDEX) {
            refreshLocalFeed(true);
        } else if (getCurrentPage() == MY_FEED_INDEX && AppUtils.hasAccessToken()) {
            refreshMyFeed();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Kept for the non-idle check in onScroll.
        this.scrollState = scrollState;
    }

    //Load More functions.
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Load-more fires when the last visible row sits exactly five before the end: with 30
        // rows, first 20 and 5 visible, 20 + 5 == 30 - 5. Lists of five rows or fewer never
        // trigger it, and neither does a page that is already loading, has no more data or is
        // idle.
        final int triggerOffset = 5;
        if (localFeedSelected) {

            if ((firstVisibleItem + visibleItemCount == totalItemCount - triggerOffset)
                    && (totalItemCount - triggerOffset > 0)
                    && (!localFeedLoading)
                    && (cityFeedResponse != null)
                    && (cityFeedResponse.getHasMore() == 1)
                    && (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
                addProgressFooter(LOCAL_FEED_INDEX);
                // The request asks for groups older than the stored score, and the second element
                // tells the task this is an older-page load.
                String[] params = {"&before=1&score=" + cityFeedResponse.getScore(), "loadmore_older"};//LoadMore Flag.
                loadMoreLocalItems(params);
            }

            // Once the server reports nothing more, the progress footer is taken off on each
            // scroll.
            if ((cityFeedResponse != null)
                    && (cityFeedResponse.getHasMore() == 0)
                    && getFeedList(LOCAL_FEED_INDEX) != null) {
                removeProgressFooter(LOCAL_FEED_INDEX);
            }
        } else if (myFeedSelected) {

            // Same trigger for My Feed, with its own loading flag and response.
            if ((firstVisibleItem + visibleItemCount == totalItemCount - triggerOffset)
                    && (totalItemCount - triggerOffset > 0)
                    && (!myFeedLoading)
                    && (userFeedResponse != null)
                    && (userFeedResponse.getHasMore() == 1)
                    && (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
                addProgressFooter(MY_FEED_INDEX);
                String[] params = {"&before=1&score=" + userFeedResponse.getScore(), "loadmore_older"};//LoadMore Flag.
                loadMoreMyItems(params);
            }

            if ((userFeedResponse != null)
                    && (userFeedResponse.getHasMore() == 0)
                    && getFeedList(MY_FEED_INDEX) != null) {
                removeProgressFooter(MY_FEED_INDEX);
            }
        }
    }

    /**
     * Removes the view with id progress_footer_view whenever the list has any footer.
     */
    private void removeProgressFooter(int tabIndex) {
        try {
            ListView list = getFeedList(tabIndex);
            if (list != null && list.getFooterViewsCount() > 0)
                list.removeFooterView(list.findViewById(R.id.progress_footer_view));
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Adds a single ZProgressFooter, only while online and only when the list has no footer yet.
     */
    private void addProgressFooter(int tabIndex) {
        try {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                ListView list = getFeedList(tabIndex);
                if (list != null && list.getFooterViewsCount() == 0)
                    list.addFooterView(new ZProgressFooter(activity));
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * First load of the local page: the task's list and response replace the fields, and on a
     * cache hit a forced server refresh follows.
     */
    private void loadCityFeed() {
        new CityFeedTask(activity) {
            @Override
            protected void onLoadStart() {
                setProgressVisible(LOCAL_FEED_INDEX, 1);
                setNoContentVisible(LOCAL_FEED_INDEX, 0);
            }

            @Override
            protected void onFeedLoaded(boolean result, ArrayList<FeedGroup> feedItems, SocialFeedResponse response) {

                // Results for a cancelled task or a detached fragment are dropped before any field
                // changes.
                if (isCancelled() || !isAdded()) return;

                cityFeedResponse = response;
                // After this assignment the FeedAdapter still holds the old list until
                // refreshLocalFeedAdapter passes the new one in through setItems.
                localFeedItems = feedItems;

                setProgressVisible(LOCAL_FEED_INDEX, 0);

                if (result) {
                    setSwipeRefreshVisible(LOCAL_FEED_INDEX, 1);
                    // A cached result is shown and then refreshed from the server; an error there
                    // is logged and the cached list stays.
                    if (cacheHit) {
                        try {
                            refreshLocalFeed(true);
                        } catch (Throwable t) {
                            CrashReporter.logException(t);
                        }
                    }
                    refreshLocalFeedAdapter();
                } else if (localFeedItems != null && localFeedItems.size() == 0) {
                    // A failed load with an empty list shows the no-content view; a null list
                    // shows nothing.
                    setNoContentVisible(LOCAL_FEED_INDEX, 1);
                }
            }

        };
    }


    /**
     * Reloads the local page. A forced refresh shows the swipe spinner and keeps the list on
     * screen; otherwise the progress view replaces both the list container and the no-content
     * view.
     */
    private void refreshLocalFeed(boolean refresh) {
        new CityFeedAllTask(activity, refresh) {
            @Override
            protected void onLoadStart() {
                if (forceRefresh) {
                    startRefreshing(LOCAL_FEED_INDEX);
                } else {
                    setProgressVisible(LOCAL_FEED_INDEX, 1);
                    setSwipeRefreshVisible(LOCAL_FEED_INDEX, 0);
                    setNoContentVisible(LOCAL_FEED_INDEX, 0);
                }
            }

            @Override
            protected void onFeedLoaded(boolean result) {

                // Same guard before any field or view is touched.
                if (isCancelled() || !isAdded()) return;

                //Refresh Complete.
                setRefreshing2(false, LOCAL_FEED_INDEX);

                // Creates a response when none exists, so the setters below have a target.
                if (cityFeedResponse == null) {
                    cityFeedResponse = new SocialFeedResponse();
                }

                setProgressVisible(LOCAL_FEED_INDEX, 0);

                if (result) {
                    setSwipeRefreshVisible(LOCAL_FEED_INDEX, 1);
                    setNoContentVisible(LOCAL_FEED_INDEX, 0);

                    try {

                        // New groups go above the old ones without duplicates: pendingItems
                        // becomes the old list minus the new groups, the new groups plus any break
                        // group are put in front, and the result replaces the local list. Old [A,
                        // B, C] with new [D, A] gives [D, A, B, C]. A result with no groups leaves
                        // the list as it was.
                        if (feedItems.size() > 0 && pendingItems != null) {

                            // pendingItems is reused here as scratch space, so it ends up holding
                            // the merged local list.
                            pendingItems.clear();
                            pendingItems.addAll(localFeedItems);
                            pendingItems.removeAll(feedItems);
                            if (feedData.getHasMultipleFeeds() == 1) { // if multiplefeeds available
                                // Break group: timestamp -1 and the response's score parsed as a
                                // long; a non-numeric score throws, and the catch leaves
                                // localFeedItems unchanged.
                                FeedGroup group = new FeedGroup();
                                group.setTimestamp(-1L);
                                group.setScore(Long.parseLong(feedData.getScore()));
                                feedItems.add(group);
                            }
                            // The latest timestamp is taken from this response.
                            cityFeedResponse.setLatestTimestamp(feedData.getLatestTimestamp());
                            pendingItems.addAll(0, feedItems);
                            if (feedData.getUsers() != null) {
                                cityFeedResponse.setUsers(feedData.getUsers());
                            }

                            cityFeedResponse.setUserCount(feedData.getUserCount());
                            // clear plus addAll keeps the same list object for the adapter.
                            localFeedItems.clear();
                            localFeedItems.addAll(pendingItems);
                            refreshLocalFeedAdapter();
                        }
                    } catch (Exception ex) {
                        CrashReporter.logException(ex);
                    }
                } else if (localFeedItems != null && localFeedItems.size() > 0) {
                    // A failed refresh keeps a non-empty list on screen; only an empty one shows
                    // the no-content view.
                    setSwipeRefreshVisible(LOCAL_FEED_INDEX, 1);
                    setNoContentVisible(LOCAL_FEED_INDEX, 0);
                } else {
                    setSwipeRefreshVisible(LOCAL_FEED_INDEX, 0);
                    setNoContentVisible(LOCAL_FEED_INDEX, 1);
                }
            }
        };
    }


    /**
     * Appends or replaces local groups with a page from the server; localFeedLoading keeps
     * onScroll from asking again while it runs.
     */
    private void loadMoreLocalItems(String[] params) {

        new LoadMoreCityFeedTask(activity, params) {
            @Override
            protected void onLoadStart() {
                localFeedLoading = true;
            }

            @Override
            protected void onFeedLoaded(boolean result) {

                // Cleared before the isAdded check, so the flag does not stay set after the
                // fragment has gone.
                localFeedLoading = false;

                if (!isAdded() || isCancelled()) return;

                if (result) {
                    // Older page: appended, with the paging cursor and hasMore taken from the
                    // response.
                    if (loadMode.equals("loadmore_older")) {
                        if (localFeedItems != null) {
                            localFeedItems.addAll(feedItems);
                            cityFeedResponse.setHasMore(feedData.getHasMore());
                            cityFeedResponse.setScore(feedData.getScore());
                            refreshLocalFeedAdapter();
                        }
                    } else if (loadMode.equals("loadmore_newer")) {
                        // Newer page: the list is replaced by the new groups with the current
                        // user's stored uploads on top, and the response's paging, social-section
                        // and feed-mode fields are copied over.
                        if (localFeedItems != null && cityFeedResponse != null) {
                            localFeedItems.clear();
                            localFeedItems.addAll(0, feedItems);
                            ArrayList<FeedGroup> dummyItems = new ArrayList<FeedGroup>();
                            // The stored user id is read through AppPreferences here.
                            ArrayList<UploadTask> tasks = UploadStore.getUploads(AppPreferences.getInt("uid", 0));
                            FeedGroup dummyFeedGroup;
                            try {
                                for (UploadTask task : tasks) {
                                    dummyFeedGroup = (FeedGroup) RequestCache.deserialize(task.bundle, "user_activity");
                                    dummyItems.add(0, dummyFeedGroup);
                                }
                                localFeedItems.addAll(0, dummyItems);
                            } catch (Exception e) {
                                CrashReporter.logException(e);
                            }
                            cityFeedResponse.setLatestTimestamp(feedData.getLatestTimestamp());
                            cityFeedResponse.setHasMore(feedData.getHasMore());
                            cityFeedResponse.setScore(feedData.getScore());
                            cityFeedResponse.setHasSocialSection(feedData.hasSocialSection());
                            cityFeedResponse.setFeedMode(feedData.getFeedMode());
                            if (feedData.getUsers() != null) {
                                cityFeedResponse.setUserCount(feedData.getUserCount());
                                cityFeedResponse.setUsers(feedData.getUsers());
                            }
                            refreshLocalFeedAdapter();
                        }
                    }
                } else {
                    // When the server says more exist but sent an empty page, the next older page
                    // is requested at once with the returned score, repeating until a page has
                    // groups or hasMore drops to 0.
                    if (feedData != null && loadMode.equals("loadmore_older")) {
                        cityFeedResponse.setHasMore(feedData.getHasMore());
                        //If nothing came back, load the next older page.
                        if (feedData.getHasMore() == 1 && feedData.getScore() != null && (feedData.getFeedItems() == null || feedData.getFeedItems().isEmpty())) {
                            cityFeedResponse.setScore(feedData.getScore());
                            String[] params = {"&before=1&score=" + feedData.getScore(), "loadmore_older"};//LoadMore Flag.
                            loadMoreLocalItems(params);
                        }
                    }
                    // The footer is removed on every failure.
                    removeProgressFooter(LOCAL_FEED_INDEX);
                }
            }
        };
    }


    /**
     * First load of My Feed; myFeedFetching stays true until the result arrives.
     */
    private void loadMyFeed() {
        new UserFeedTask(activity) {
            @Override
            protected void onLoadStart() {
                myFeedFetching = true;
                setProgressVisible(MY_FEED_INDEX, 1);
                setNoContentVisible(MY_FEED_INDEX, 0);
            }

            @Override
            protected void onFeedLoaded(boolean result, ArrayList<FeedGroup> feedItems, SocialFeedResponse response) {
                // A cancelled or detached result changes nothing, but the fetching flag is still
                // cleared.
                if (!isCancelled() && isAdded()) {

                    userFeedResponse = response;
                    // As on the local page, the FeedAdapter keeps the old list until
                    // refreshMyFeedAdapter passes this one in.
                    myFeedItems = feedItems;

                    setProgressVisible(MY_FEED_INDEX, 0);

                    if (result) {
                        setSwipeRefreshVisible(MY_FEED_INDEX, 1);
                        // On a cache hit a server refresh follows.
                        if (cacheHit) {
                            try {
                                refreshMyFeed();
                            } catch (RejectedExecutionException e) {
                                CrashReporter.logException(e);
                            }
                        }
                        refreshMyFeedAdapter();
                    } else if (myFeedItems != null && myFeedItems.size() == 0) {
                        // A failed load with an empty list falls back to suggested users.
                        refreshSuggestedUsers(false);
                    }
                }

                // Reset whether or not the result was used.
                myFeedFetching = false;
            }
        };
    }

    /**
     * Refreshes My Feed from the server.
     */
    private void refreshMyFeed() {

        // Server refresh of My Feed with the swipe spinner; myFeedRefreshing stays true until it
        // ends.
        new UserFeedAllTask(activity) {
            @Override
            protected void onLoadStart() {
                myFeedRefreshing = true;
                startRefreshing(MY_FEED_INDEX);
            }

            @Override
            protected void onFeedLoaded(boolean result) {

                if (!isCancelled() && isAdded()) {

                    //Refresh Complete.
                    setRefreshing2(false, MY_FEED_INDEX);

                    setProgressVisible(MY_FEED_INDEX, 0);

                    // Success needs an existing response, and a result with no groups changes
                    // nothing beyond hiding the spinners.
                    if (result && userFeedResponse != null) {
                        setNoContentVisible(MY_FEED_INDEX, 0);
                        setSwipeRefreshVisible(MY_FEED_INDEX, 1);

                        if (feedItems.size() > 0) {

                            // A break group with timestamp -1 and the response's score, parsed as
                            // a long, goes after the new groups when several feeds exist.
                            if (feedData.getHasMultipleFeeds() == 1) {
                                FeedGroup group = new FeedGroup();
                                group.setTimestamp(-1L);
                                group.setScore(Long.parseLong(feedData.getScore()));
                                feedItems.add(group);
                            }

                            // The whole response replaces the old one, so paging now continues
                            // from its score and hasMore.
                            userFeedResponse = feedData;

                            maybeShowFacebookSection(userFeedResponse);

                            // clear plus addAll keeps the list object; stored uploads are then put
                            // on top in reverse stored order.
                            myFeedItems.clear();
                            myFeedItems.addAll(0, feedItems);

                            ArrayList<FeedGroup> dummyItems = new ArrayList<FeedGroup>();
                            ArrayList<UploadTask> tasks = UploadStore.getUploads(prefs.getInt("uid", 0));
                            FeedGroup dummyFeedGroup;
                            try {
                                for (UploadTask task : tasks) {
                                    dummyFeedGroup = (FeedGroup) RequestCache.deserialize(task.bundle, "user_activity");
                                    dummyItems.add(0, dummyFeedGroup);
                                }
                                myFeedItems.addAll(0, dummyItems);
                            } catch (Exception e) {
                                CrashReporter.logException(e);
                            }


                            refreshMyFeedAdapter();

                        }
                    } else if (NetworkUtils.isNetworkAvailable(activity)) {
                        // Failure while online empties My Feed and shows suggested users with a
                        // forced load; offline, existing groups stay, and an empty list shows the
                        // no-content view.
                        myFeedItems.clear();
                        //Show the suggested users.
                        refreshSuggestedUsers(true);
                    } else if (myFeedItems != null && myFeedItems.size() > 0) {
                        setSwipeRefreshVisible(MY_FEED_INDEX, 1);
                        setNoContentVisible(MY_FEED_INDEX, 0);
                    } else {
                        setSwipeRefreshVisible(MY_FEED_INDEX, 0);
                        setNoContentVisible(MY_FEED_INDEX, 1);
                    }
                }

                // Reset whether or not the result was used.
                myFeedRefreshing = false;
            }
        };
    }

    /**
     * My Feed counterpart of loadMoreLocalItems, which also re-evaluates the friends section when
     * a newer page arrives.
     */
    private void loadMoreMyItems(String[] params) {

        new LoadMoreUserFeedTask(activity, params) {
            @Override
            protected void onLoadStart() {
                myFeedLoading = true;
            }

            @Override
            protected void onFeedLoaded(boolean result) {
                // Cleared before the isAdded check, as on the local page.
                myFeedLoading = false;

                if (!isAdded() || isCancelled()) return;

                if (result) {
                    // Older page appended, with paging state copied from the response.
                    if (loadMode.equals("loadmore_older")) {
                        if (myFeedItems != null) {
                            myFeedItems.addAll(feedItems);
                            userFeedResponse.setHasMore(feedData.getHasMore());
                            userFeedResponse.setScore(feedData.getScore());
                            refreshMyFeedAdapter();
                        }
                    } else if (loadMode.equals("loadmore_newer") && userFeedResponse != null) {

                        // Newer page replaces the list, with stored uploads on top in reverse
                        // stored order.
                        myFeedItems.clear();
                        myFeedItems.addAll(0, feedItems);

                        ArrayList<FeedGroup> dummyItems = new ArrayList<FeedGroup>();
                        ArrayList<UploadTask> tasks = UploadStore.getUploads(prefs.getInt("uid", 0));
                        FeedGroup dummyFeedGroup;
                        try {
                            for (UploadTask task : tasks) {
                                dummyFeedGroup = (FeedGroup) RequestCache.deserialize(task.bundle, "user_activity");
                                dummyItems.add(0, dummyFeedGroup);
                            }
                            myFeedItems.addAll(0, dummyItems);
                        } catch (Exception e) {
                            CrashReporter.logException(e);
                        }


                        // Latest timestamp, paging, social-section and feed-mode fields are copied
                        // one by one, and users only when the response has them.
                        userFeedResponse.setLatestTimestamp(feedData.getLatestTimestamp());

                        userFeedResponse.setHasMore(feedData.getHasMore());
                        userFeedResponse.setScore(feedData.getScore());
                        userFeedResponse.setHasSocialSection(feedData.hasSocialSection());
                        userFeedResponse.setFeedMode(feedData.getFeedMode());
                        if (feedData.getUsers() != null) {
                            userFeedResponse.setUserCount(feedData.getUserCount());
                            userFeedResponse.setUsers(feedData.getUsers());
                        }

                        // Re-evaluates the friends header with the new users.
                        maybeShowFacebookSection(userFeedResponse);

                        refreshMyFeedAdapter();
                    }

                } else {

                    // Empty older pages chain on to the next one, as on the local page.
                    if (feedData != null && loadMode.equals("loadmore_older")) {
                        userFeedResponse.setHasMore(feedData.getHasMore());
                        //If nothing came back, load the next older page.
                        if (feedData.getHasMore() == 1 && feedData.getScore() != null && (feedData.getFeedItems() == null || feedData.getFeedItems().isEmpty())) {
                            userFeedResponse.setScore(feedData.getScore());
                            String[] params = {"&before=1&score=" + feedData.getScore(), "loadmore_older"};//LoadMore Flag.
                            loadMoreMyItems(params);
                        }
                    }

                    // When the task's list is empty, suggested users are loaded; the footer is
                    // removed in any case.
                    if (feedItems != null && feedItems.size() == 0)
                        refreshSuggestedUsers(false);
                    removeProgressFooter(MY_FEED_INDEX);
                }
            }
        };
    }

    /**
     * Pushes the current myFeedItems object into the FeedAdapter and redraws; does nothing when
     * the list has no FeedAdapter tag.
     */
    private void refreshMyFeedAdapter() {
        FeedAdapter adapter = getFeedAdapter(MY_FEED_INDEX);
        if (adapter != null) {
            // setItems is needed because loadMyFeed may have replaced the list object.
            adapter.setItems(myFeedItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Local counterpart of refreshMyFeedAdapter.
     */
    private void refreshLocalFeedAdapter() {
        FeedAdapter adapter = getFeedAdapter(LOCAL_FEED_INDEX);
        if (adapter != null) {
            adapter.setItems(localFeedItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets up a feed data listener.
     */
    private void setupFeedListener() {

        // App data listener; foreground and background need no work.
        dataListener = new AppLifecycleListener() {

            public void onForeground() {

            }

            public void onBackground() {

            }

            @Override
            public void onCityChanged(CityInfo info) {

                // The city feed is reloaded only when the changed city is the one the app
                // currently uses.
                if (info != null && zomatoApp.cityId == info.getCityId()) {
                    try {
                        // A refused task start is logged.
                        loadCityFeed();
                    } catch (RejectedExecutionException e) {
                        CrashReporter.logException(e);
                    }
                }

                //Load suggested users.
                if (isAdded()) {
                    // With My Feed empty and no load or refresh running, the suggested users are
                    // cleared and fetched again.
                    if (myFeedItems != null && myFeedItems.size() == 0 && !myFeedFetching && !myFeedRefreshing) {

                        if (suggestedUsersAdapter != null) {
                            // The old suggestions leave the screen before new ones load.
                            suggestedUsersAdapter.clear();
                            suggestedUsersAdapter.notifyDataSetChanged();
                        }

                        refreshSuggestedUsers(false);
                    }
                }
            }
        };

        zomatoApp.addDataListener(dataListener);
    }

    /**
     * Shows or hides the suggested-users label inside the header.
     */
    private void setSuggestedHeaderVisible(boolean visible) {
        if (visible) {
            headerView.findViewById(R.id.feed_suggested_users_list_header).setVisibility(View.VISIBLE);
        } else {
            headerView.findViewById(R.id.feed_suggested_users_list_header).setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing before the header exists or after onDestroy cleared it.
     */
    private void setFeedHeaderSocialVisible(boolean visible) {
        if (headerView != null) {
            if (visible)
                headerView.findViewById(R.id.new_feed_header_social).setVisibility(View.VISIBLE);
            else
                headerView.findViewById(R.id.new_feed_header_social).setVisibility(View.GONE);
        }
    }

    /**
     * Attaches the header to the My Feed list only when the list has no header yet, so it is added
     * at most once; any exception from addHeaderView is logged.
     */
    private void addFeedHeader() {
        try {
            if (headerView != null) {
                ListView list = getFeedList(MY_FEED_INDEX);
                // The header goes on the My Feed list only.
                if (list != null && list.getHeaderViewsCount() == 0)
                    list.addHeaderView(headerView);
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    //Refreshes both feeds.
    public void refreshFeed() {
        // Forced local refresh, then a first load of My Feed when there is a token; without one My
        // Feed is left as it is.
        refreshLocalFeed(true);
        if (AppUtils.hasAccessToken()) {
            setNotLoggedInVisible(MY_FEED_INDEX, 0);
            loadMyFeed();
        }
    }

    /**
     * Acts on the page currently showing; positions count header views, so 0 is the header when
     * one is attached.
     */
    public void setFeedSelection(int position) {
        if (getFeedList(getCurrentPage()) != null)
            getFeedList(getCurrentPage()).setSelection(position);
    }

    /**
     * Does nothing before the pager exists.
     */
    private void selectMyFeedTab() {
        if (feedPager != null) {
            feedPager.setCurrentItem(MY_FEED_INDEX);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 6: when granted, the current page's adapter gets disposeCall(); when
        // denied, the first permission is requested again through PermissionHelper with true as
        // its fourth argument.
        if (requestCode == 6) {
            // An empty grantResults array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    FeedAdapter adapter = getFeedAdapter(getCurrentPage());
                    if (adapter != null) {
                        adapter.disposeCall();
                    }
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            } else {
                if (permissions.length > 0) {
                    // Asks again only when the callback names a permission.
                    PermissionHelper.requestPermissionForSupportFragment(new ActivityUtils.PermissionRequest(
                            permissions[0], activity), this, requestCode, true, null);
                }
            }
        }
    }

    private void trackFeedTap(String category, String action) {
        // The label follows localFeedSelected, so a tap is filed under the page that is showing.
        AnalyticsTracker.trackEvent(category, "feed_tab", (localFeedSelected ? "local_feed" : "my_feed"), action, "button_tap");
    }

    private void trackButtonTap(String category, String action, String data) {
        AnalyticsTracker.trackEvent(category, "feed_tab", action, data, "button_tap");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // A valid Home host is told about this fragment on every resume, and a pending login
        // reload runs once before super.onResume().
        if (!DeviceUtils.isActivityInvalid(activity) && activity instanceof Home) {
            ((Home) activity).onFragmentAttached(this);
        }

        if (notInitialized) {
            refreshFeed();
            notInitialized = false;
        }

        super.onResume();
    }

    @Override
    public void onEvent(String category, String action, String data) {
        // An empty action routes to feed-tap tracking with data as the action; otherwise a plain
        // button tap is recorded.
        if (StringUtils.isEmpty((CharSequence) action)) {
            trackFeedTap(category, data);
        } else {
            trackButtonTap(category, action, data);
        }
    }
}
