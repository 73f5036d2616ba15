/*
 * Runs a two-page feed screen, with a city feed at index 0 and a personal feed at index 1, and
 * keeps both feeds as in-memory lists that upload and social-action results patch in place. Each
 * page's views are found through the pager by their Integer tag, and each page's FeedAdapter is
 * stored as a tag on its ListView, so the lookup helpers return null until the pager adapter is
 * installed on first visibility. Load, refresh and load-more tasks replace or merge into
 * localFeedItems and myFeedItems, then push the list to the adapter through
 * refreshLocalFeedAdapter or refreshMyFeedAdapter. onUploadStarted puts placeholder groups on top
 * of my feed, and onUploadFinished removes them or updates matching reviews, photos, users,
 * restaurants and collections, and may force a network refresh of both pages. The notInitialized
 * flag keeps the upload and city callbacks idle until setUserVisibleHint has built the pager.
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
import com.application.zomato.init.AppPreferences;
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
import com.application.zomato.rating.AppRatingPopup;
import com.application.zomato.tracking.EventTracker;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadManager2;
import com.application.zomato.upload.UploadStore;
import com.application.zomato.upload.UploadTask;
import com.application.zomato.user.NewExpertiseActivity;
import com.application.zomato.user.UserPage;
import com.application.zomato.utils.UnfollowDialog;
import com.application.zomato.views.customViews.SectionFooterView;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.data.user.Expertise;
import com.zomato.core.listeners.UserLoginNotifier;
import com.zomato.core.listeners.UserLoggedInCallback;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.model.Photo;
import com.zomato.model.Review2;
import com.zomato.model.ReviewComment;
import com.zomato.core.utils.ActivityUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.StringUtils;
import com.zomato.util.ResourceUtils;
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
import java.util.Iterator;
import java.util.concurrent.RejectedExecutionException;

/**
 * Acts as upload observer, city-change listener, login callback, pager position listener and feed
 * action listener at once, so many entry points write the same fields. onActivityCreated and
 * setupFeedListener make the registrations and onDestroy undoes them. Feed state lives in two
 * lists and two paging responses. Any new callback that changes items must update whichever lists
 * it touches and then call the matching refresh method, or the visible rows will not change.
 */
public class FeedFragment extends BaseFragment
        implements ActivityCompat.OnRequestPermissionsResultCallback, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AppListener, UserActionListener, FeedAdapter.FeedActionListener, FeedPagerAdapter.PositionListener, UploadListener, UserLoggedInCallback, EventParams.Builder.Callback {

    /**
     * Track which tab is showing; the page listener below is the only writer shown here. onScroll
     * reads them to pick which feed to page, and trackFeedTap reads localFeedSelected to label
     * events, so they must stay mutually exclusive.
     */
    public boolean localFeedSelected = true;
    public boolean myFeedSelected = false;
    /**
     * Page position and view tag of the personal feed; the city feed uses LOCAL_FEED_INDEX, which
     * is 0. The lookup helpers pass these values to findViewWithTag, so they must equal the tags
     * the pager adapter puts on its page roots.
     */
    public final int MY_FEED_INDEX = 1;
    /**
     * Screen size in pixels, read once in onActivityCreated. The width sets the list offset after
     * a banner merge and the height of the spinner row in SuggestedUsersAdapter.
     */
    int screenWidth;
    int screenHeight;
    /**
     * City listener built by setupFeedListener and registered with the app's data listeners;
     * onDestroy removes it again.
     */
    AppLifecycleListener feedUpdateListener;
    private static final String TAG = FeedFragment.class.getSimpleName();
    private final int LOCAL_FEED_INDEX = 0;
    /**
     * Action names compared with equals against FeedGroup.getAction() when onUploadFinished
     * patches items. A group whose action is not named in a given branch is left as it is by that
     * branch.
     */
    private final String POP_TYPE = "POP";
    private final String FAVORITE_TYPE = "FAVORITE";
    private final String FOLLOW_TYPE = "FOLLOW";
    private final String REVIEW_TYPE = "REVIEW";
    private final String RATE_TYPE = "RATE";
    private final String WISHLIST_TYPE = "WISHLIST";
    private final String VISITED_TYPE = "VISITED";
    private final String PHOTO_LIKE_TYPE = "PHOTO_LIKE";
    private final String PHOTO_COMMENT_TYPE = "PHOTO_COMMENT";
    private final String PHOTO_ADDED_TYPE = "PHOTO_ADDED";
    private final String WISHLIST_SOURCE_TYPE = "WISHLIST_SOURCE";
    private final String CHECKIN_TYPE = "CHECKIN";
    /**
     * Replaced by each showSmartPromptDialog call. The dismiss buttons set up in showUploadPrompt
     * and showAddReviewPrompt read this field when clicked, so they close whichever dialog was
     * created most recently.
     */
    AlertDialog promoDialog;
    private View rootView;
    /**
     * Last value from onScrollStateChanged. onScroll starts a load-more only while this is not
     * SCROLL_STATE_IDLE, so scroll callbacks fired by a data change while the list is still do not
     * start a fetch.
     */
    private int scrollState;
    private LayoutInflater inflater;
    private NoSwipeViewPager feedPager;
    private FeedPagerAdapter feedAdapter;
    /**
     * True from onActivityCreated until the first visible setUserVisibleHint installs the pager
     * adapter. While it is true, onUploadStarted and onUploadFinished return at once, both city
     * callbacks skip their work, and onResume does not run the post-login refresh.
     */
    private boolean notInitialized = true;
    private View headerView;
    private Activity activity;
    private SharedPreferences prefs;
    private ZomatoApp app;
    private SuggestedUsersAdapter suggestedUsersAdapter;
    /**
     * Set by onListItemPressed and cleared by onListItemReleased. The follow and unfollow success
     * cases skip notifyDataSetChanged on the suggestions adapter while it is set, so rows are not
     * rebound under a pressed finger.
     */
    private boolean listTouched = false;
    /**
     * Paging state for each feed. getMore() equal to 1 allows another older page, getMinScore()
     * becomes the score parameter of that request, and getMaxScore() is raised when newer items
     * are merged in. Scores are stored as strings and parsed with Long.parseLong where they are
     * compared.
     */
    private SocialFeedResponse myFeedPaging;
    private SocialFeedResponse localFeedPaging;
    /**
     * These list objects are handed to FeedPagerAdapter in setUserVisibleHint. loadMyFeed and
     * loadLocalFeed later replace the references with the task's own lists, which is why the
     * refresh methods call setItems before notifying instead of relying on the adapter's first
     * list.
     */
    private ArrayList<FeedGroup> myFeedItems;
    private ArrayList<FeedGroup> localFeedItems;
    /**
     * Set in a load-more task's onLoadStart and cleared first in its onFeedLoaded. onScroll checks
     * them so that only one older-page request per feed is in flight.
     */
    private boolean myFeedLoading = false;
    private boolean localFeedLoading = false;
    /**
     * Newer items waiting behind the refresh banner in the header. The banner's click handler
     * moves pendingFeedItems to the top of my feed, then replaces both fields with new empty
     * objects.
     */
    private SocialFeedResponse pendingFeedPage = new SocialFeedResponse();
    private ArrayList<FeedGroup> pendingFeedItems = new ArrayList<>();
    /**
     * Both flags are read only by the city listener in setupFeedListener, which does not reload
     * suggested users while my feed is being fetched or pulled to refresh.
     */
    private boolean myFeedFetching = false; // flag to determine we are starting a fetch
    private boolean myFeedRefreshing = false; // flag to determine we are doing a pull-to-refresh
    /**
     * One shared group placed at the top of my feed when an upload's placeholder is removed. Each
     * insert first checks contains, and equals is reflexive, so the list holds this instance at
     * most once.
     */
    private FeedGroup placeholderItem = new FeedGroup();
    /**
     * Set by userHasLoggedIn and used once in onResume, which refreshes both feeds and clears it.
     */
    private boolean loggedIn = false;

    /**
     * Given to the tab strip in setUserVisibleHint. Only onPageSelected does any work: it keeps
     * the two selection flags in step with the page shown.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // A position other than 0 or 1 leaves both flags as they were.
            if (position == 0) {
                localFeedSelected = true;
                myFeedSelected = false;
            } else if (position == 1) {
                localFeedSelected = false;
                myFeedSelected = true;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment from
     * saved state.
     */
    public FeedFragment() {

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Every registration from onActivityCreated, setupFeedListener and the login notifier is
        // removed here, so the upload manager, the app and the notifier stop calling into a
        // destroyed fragment.
        UploadManager2.removeObserver(this);
        app.removeCityChangeListener(this);

        prefs = null;
        activity = null;
        rootView = null;

        // feedPager is not cleared, so the lookup can still reach each page's list and remove its
        // scroll listener. The lookup returns null once the page view is gone, and that case is
        // skipped.
        if (getFeedList(LOCAL_FEED_INDEX) != null) {
            getFeedList(LOCAL_FEED_INDEX).setOnScrollListener(null);
        }

        if (getFeedList(MY_FEED_INDEX) != null) {
            getFeedList(MY_FEED_INDEX).setOnScrollListener(null);
        }

        inflater = null;
        headerView = null;

        app.removeDataListener(feedUpdateListener);
        UserLoginNotifier.unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with no parent, so the layout parameters on the layout's root are not resolved
        // against a container.
        return inflater.inflate(R.layout.feed_tab, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reset on every activity creation, so the upload and city callbacks stay idle until the
        // pager adapter exists again.
        notInitialized = true;
        activity = getActivity();
        rootView = getView();
        // The preferences hold the signed-in user's id under the key uid. The code uses it to find
        // queued uploads and to match upload results, and the follow button treats 0 as having no
        // user.
        prefs = AppPreferences.getPreferences();
        app = ZomatoApp.getInstance();
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        // Fresh empty lists and paging objects replace anything left from an earlier view. The
        // pager adapter created later in setUserVisibleHint receives these same list objects.
        myFeedItems = new ArrayList<>();
        localFeedItems = new ArrayList<>();
        myFeedPaging = new SocialFeedResponse();
        localFeedPaging = new SocialFeedResponse();

        UploadManager2.addObserver(this);
        app.addCityChangeListener(this);

        // Built from the application context and kept in a field, because SuggestedUsersAdapter
        // also uses it to inflate its rows.
        inflater = LayoutInflater.from(activity.getApplicationContext());
        // Inflated once and kept for the fragment's life. addFeedHeader attaches this single view
        // to the my-feed list, and the friends, suggestions and refresh-banner helpers show or
        // hide children inside it.
        headerView = inflater.inflate(R.layout.new_feed_header, null);
        // The suggested-friends container stays hidden until showFacebookHeader fills and shows
        // it.
        headerView.findViewById(R.id.feed_header_suggested_fb_friend_container).setVisibility(View.GONE);

        // A click on the refresh banner moves the waiting newer items to the top of my feed
        // without a network call, keeps queued uploads above them, and scrolls the list back near
        // the top.
        headerView.findViewById(R.id.new_feed_header_refresh_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A merge happens only when there are pending items, the pending page has a
                // newsfeed, and the current feed is non-empty. In every other case the click only
                // clears the pending state and hides the banner.
                if (pendingFeedItems != null && pendingFeedItems.size() > 0 && pendingFeedPage.getNewsfeed() != null && myFeedItems != null && myFeedItems.size() > 0 && myFeedPaging != null) {

                    // removeAll before addAll(0) moves items already in the feed to the top
                    // instead of adding them twice; this relies on FeedGroup equality. With my
                    // feed [A, B, C] and pending [B, D], the result is [B, D, A, C].
                    myFeedItems.removeAll(pendingFeedItems);
                    myFeedItems.addAll(0, pendingFeedItems);

                    ArrayList<UploadTask> uploads;
                    ArrayList<FeedGroup> cachedItems = new ArrayList<>();

                    // Each queued upload of the signed-in user carries a cached feed group. add(0)
                    // reverses their order, so uploads [U1, U2, U3] end up as [U3, U2, U1] above
                    // the merged items.
                    uploads = UploadStore.getUploads(prefs.getInt("uid", 0));

                    try {
                        for (UploadTask upload : uploads) {
                            // The cached group is read from the upload's bundle under the
                            // user_activity key. An exception anywhere in this pass is logged and
                            // skips moving the upload groups, but the pending merge above stays.
                            FeedGroup cached = (FeedGroup) RequestCache.getCachedObject(upload.bundle, "user_activity");
                            cachedItems.add(0, cached);
                        }

                        myFeedItems.removeAll(cachedItems);
                        myFeedItems.addAll(0, cachedItems);

                    } catch (Exception e) {
                        CrashReporter.logException(e);
                    }

                    // maxScore only grows. With a stored max of 500, a first pending score of 620
                    // makes it 620, while a first pending score of 480 leaves it at 500.
                    if (Long.parseLong(myFeedPaging.getMaxScore()) < pendingFeedItems.get(0).getScore()) {
                        myFeedPaging.setMaxScore(Long.toString(pendingFeedItems.get(0).getScore()));
                    }

                    // Scrolls the current page's list to position 2 with a top offset of three
                    // twentieths of the screen width; a 1080-pixel width gives 1080 * 3 / 20 = 162
                    // pixels.
                    getFeedList(getCurrentPage()).setSelectionFromTop(2, screenWidth * 3 / 20);
                    pendingFeedItems.clear();
                    refreshMyFeedAdapter();

                }

                // Runs on every click, merged or not, so the banner hides and the pending state
                // starts empty again.
                pendingFeedPage = new SocialFeedResponse();
                pendingFeedItems = new ArrayList<>();
                headerView.findViewById(R.id.new_feed_header_refresh_container).setVisibility(View.GONE);
            }
        });


        // setupViewPager only finds and configures the pager. Its adapter is installed later by
        // setUserVisibleHint, so no page views or adapters exist yet at this point.
        setupViewPager();
        setupFeedListener();
        handleUploadArguments();

        UserLoginNotifier.register(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // The tab strip and pager adapter are built once, on the first call that reports the
        // fragment visible. notInitialized becomes false here and stays false until the next
        // onActivityCreated.
        if (notInitialized && isVisibleToUser) {
            notInitialized = false;

            PagerSlidingTabStrip tabs =
                    (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
            // The strip is styled before its listener and pager are attached.
            UiUtils.styleTabsUpper(tabs, activity);

            tabs.setOnPageChangeListener(pageChangeListener);
            String[] tabTitles = new String[]{
                    ResourceUtils.getString(R.string.local_feed),
                    ResourceUtils.getString(R.string.my_feed)
            };
            // The adapter gets the live list objects and the two tab titles, with the city feed
            // first to match LOCAL_FEED_INDEX 0.
            feedAdapter = new FeedPagerAdapter(activity, this, myFeedItems, localFeedItems, tabTitles);

            // The strip is bound only after the pager has its adapter, because the strip builds
            // its tabs from that adapter.
            feedPager.setAdapter(feedAdapter);
            tabs.setViewPager(feedPager);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void setupViewPager() {

        // The page lookups all search inside this pager, so it must be set before any helper runs.
        feedPager = (NoSwipeViewPager) rootView.findViewById(R.id.feed_pager);
        feedPager.setSwipeable(true);
        // A limit of 2 keeps both pages attached whichever one is shown, so the tag lookups can
        // still reach the hidden page when a callback patches its list.
        feedPager.setOffscreenPageLimit(2);
    }

    /**
     * Called as the pager adapter's position listener. A page is loaded only while its list is
     * empty, so going back to a filled page does no network work.
     */
    @Override
    public void onPositionChanged(int index) {

        // A RejectedExecutionException from starting the task is logged instead of crashing the
        // page switch.
        if (index == 0) {
            if (localFeedItems == null || localFeedItems.size() == 0) {
                try {
                    loadLocalFeed();
                } catch (RejectedExecutionException e) {
                    CrashReporter.logException(e);
                }
            }
        }

        if (index == 1) {
            if (myFeedItems == null || myFeedItems.size() == 0) {
                // My feed is fetched only with an access token. Without one, the not-logged-in
                // state is shown and the swipe-refresh view is hidden instead.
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

    /**
     * Falls back to page 0 before the pager is found.
     */
    private int getCurrentPage() {
        return feedPager != null ? feedPager.getCurrentItem() : 0;
    }

    /**
     * Four lookup helpers share one pattern. The pager must be visible, the child with the Integer
     * tag equal to index must be a RelativeLayout, and the wanted id must have the expected view
     * type. Any miss or exception gives null, so callers must null-check.
     */
    private LinearLayout getNoContentView(int index) {
        try {
            // findViewWithTag autoboxes index to an Integer and compares tags with equals, so page
            // roots must carry Integer tags, not strings.
            if (feedPager != null && feedPager.getVisibility() == View.VISIBLE &&
                    feedPager.findViewWithTag(index) != null &&
                    feedPager.findViewWithTag(index) instanceof RelativeLayout) {
                View view = ((RelativeLayout) feedPager.findViewWithTag(index)).findViewById(R.id.feed_nocontent);
                if (view != null && view instanceof LinearLayout) {
                    return (LinearLayout) view;
                }
            }

        } catch (Exception e) {
            CrashReporter.logException(e);
        }

        return null;
    }

    private LinearLayout getProgressView(int index) {
        try {
            if (feedPager != null && feedPager.getVisibility() == View.VISIBLE &&
                    feedPager.findViewWithTag(index) != null &&
                    feedPager.findViewWithTag(index) instanceof RelativeLayout) {
                View view = ((RelativeLayout) feedPager.findViewWithTag(index)).findViewById(R.id.feed_progress_item);
                if (view != null && view instanceof LinearLayout) {
                    return (LinearLayout) view;
                }
            }

        } catch (Exception e) {
            CrashReporter.logException(e);
        }

        return null;
    }

    /**
     * Nearly every UI update goes through this lookup. A null here means the page is not built
     * yet, and the caller's change is skipped without error.
     */
    private ListView getFeedList(int index) {
        try {
            if (feedPager != null && feedPager.getVisibility() == View.VISIBLE &&
                    feedPager.findViewWithTag(index) != null &&
                    feedPager.findViewWithTag(index) instanceof RelativeLayout) {
                View view = ((RelativeLayout) feedPager.findViewWithTag(index)).findViewById(R.id.feed_list);
                if (view != null && view instanceof ListView) {
                    return (ListView) view;
                }
            }

        } catch (Exception e) {
            CrashReporter.logException(e);
        }

        return null;
    }

    /**
     * Same lookup pattern, returning the not-logged-in block of a page; only the my-feed page is
     * asked for it in the shown code.
     */
    private LinearLayout getNotLoggedInView(int index) {
        try {
            if (feedPager != null && feedPager.getVisibility() == View.VISIBLE &&
                    feedPager.findViewWithTag(index) != null &&
                    feedPager.findViewWithTag(index) instanceof RelativeLayout) {
                View view = ((RelativeLayout) feedPager.findViewWithTag(index)).findViewById(R.id.not_logged_in_state_for_myfeed);
                if (view != null && view instanceof LinearLayout) {
                    return (LinearLayout) view;
                }
            }

        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return null;

    }

    /*
    * Show or hide the no content view of this page
    * */
    private void setNoContentVisible(int index, int visible) {
        // The index is copied into a final local so the refresh listener created below can read
        // it. visible is 1 to show and 0 to hide; any other value changes nothing.
        final int position = index;
        View view = getNoContentView(index);
        if (view != null) {
            // Work happens only on a real change. When the view goes from GONE to VISIBLE, its
            // type is chosen from the network state, 2 when online and 0 otherwise, and a retry
            // listener is attached. That listener reloads the city feed without the spinner for
            // page 0, or starts a full my-feed load for page 1.
            if (view.getVisibility() == View.GONE && visible == 1) {
                view.setVisibility(View.VISIBLE);

                if (ApiParams.isOnline(activity)) {
                    ((NoContentView) view).setNoContentViewType(2);
                } else {
                    ((NoContentView) view).setNoContentViewType(0);
                }

                ((NoContentView) view).setOnRefreshClickListener(new RefreshClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (position == 0) {
                            refreshLocalFeed(false);
                        } else if (position == 1) {
                            loadMyFeed();
                        }
                    }
                });

            }
            if (view.getVisibility() == View.VISIBLE && visible == 0) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /*
    * Show or hide the not logged in view of this page
    * */
    private void setNotLoggedInVisible(int index, int visible) {
        // Shows or hides the not-logged-in block only when its visibility changes, with 1 meaning
        // show and 0 meaning hide.
        View view = getNotLoggedInView(index);
        if (view != null) {
            if (view.getVisibility() == View.GONE && visible == 1) {
                view.setVisibility(View.VISIBLE);
            }

            if (view.getVisibility() == View.VISIBLE && visible == 0) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same 1 or 0 toggle for the pull-to-refresh container. onPositionChanged and the load
     * callbacks hide it whenever the not-logged-in or no-content state takes its place.
     */
    private void setSwipeRefreshVisible(int index, int visible) {
        View view = getSwipeRefresh(index);
        if (view != null) {
            if (view.getVisibility() == View.GONE && visible == 1) {
                view.setVisibility(View.VISIBLE);
            }

            if (view.getVisibility() == View.VISIBLE && visible == 0) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /*
    * Show or hide the progress view of this page
    * */
    private void setProgressVisible(int index, int visible) {

        // Same 1 or 0 toggle for the page's full-screen progress block. Pull-to-refresh uses the
        // swipe spinner instead, and the load callbacks hide this block when a result arrives.
        View view = getProgressView(index);
        if (view != null) {
            if (view.getVisibility() == View.GONE && visible == 1) {
                view.setVisibility(View.VISIBLE);
            }

            if (view.getVisibility() == View.VISIBLE && visible == 0) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /*
    * Find this layout and return it to the caller
    * */
    private SwipeRefreshLayout getSwipeRefresh(int position) {
        // The instanceof check also rejects a null result from findViewById, so a page without a
        // swipe container gives null.
        try {
            if (feedPager != null && feedPager.getVisibility() == View.VISIBLE &&
                    feedPager.findViewWithTag(position) != null &&
                    feedPager.findViewWithTag(position) instanceof RelativeLayout) {
                View view = ((RelativeLayout) feedPager.findViewWithTag(position)).findViewById(R.id.feed_pull_to_refresh);
                if (view instanceof SwipeRefreshLayout) {
                    return (SwipeRefreshLayout) view;
                }
            }

        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return null;
    }

    /**
     * Each page's FeedAdapter is stored as a tag under R.id.feed_list on its ListView;
     * onUploadStarted sets that tag when it builds a placeholder adapter. A list whose tag is
     * missing or holds another type gives null.
     */
    private FeedAdapter getFeedAdapter(int index) {
        try {
            if (getFeedList(index) != null && getFeedList(index).getTag(R.id.feed_list)
                    != null && getFeedList(index).getTag(R.id.feed_list)
                    instanceof FeedAdapter) {
                return (FeedAdapter) getFeedList(index).getTag(R.id.feed_list);
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return null;
    }

    /**
     * Starts an upload only when the arguments carry fromUpload set to true. The bundle is passed
     * straight to startUploadFromBundle, which also checks a request code.
     */
    private void handleUploadArguments() {

        Bundle bun = getArguments();
        if (bun != null && bun.containsKey("fromUpload") && bun.getBoolean("fromUpload", false)) {
            startUploadFromBundle(bun, activity);
        }
    }

    /**
     * Always reports no content.
     */
    @Override
    public boolean hasContent() {
        return false;
    }

    //------------------------------------------------
    // Start the spinner for this item (if it exists)
    //------------------------------------------------
    private void startRefreshing(final int position) {
        // The spinner change is posted to the SwipeRefreshLayout's message queue, so it runs after
        // pending layout; setting it directly on a view that has not been laid out yet may not
        // show the spinner.
        SwipeRefreshLayout swipeRefresh = getSwipeRefresh(position);

        if (swipeRefresh != null) {
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    setRefreshing2(true, position);
                }
            });
        }
    }

    //------------------------------------------------
    // Toggle the spinner for this item (if it exists)
    //------------------------------------------------
    private void setRefreshing2(boolean refreshing, int position) {
        // The layout is looked up again at call time, so a page that has gone since the post
        // simply does nothing, and any exception is logged.
        try {
            if (getSwipeRefresh(position) != null) {
                getSwipeRefresh(position).setRefreshing(refreshing);
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Decides whether to show the friends header from the app run counter and a feature flag in
     * preferences. Any exception, including one from a null argument, is logged.
     */
    private void maybeShowFacebookSection(SocialFeedResponse data) {

        if (data != null || prefs != null) {
            try {
                // runCount % 6 == 1 selects runs 1, 7, 13 and so on; run 6 gives 0 and run 8 gives
                // 2, so those runs skip the header.
                int runCount = prefs.getInt("APP_RUN_COUNTER", 0);
                int divvalue = runCount % 6;

                AppUtils.logDebug("FeedFragment", " appruncount " + runCount + " position " + divvalue);

                // When the account is not connected the social section is hidden. When it is
                // connected and there are suggested friends, the header is filled, attached to the
                // my-feed list and shown. A connected account with no suggestions changes nothing.
                if (divvalue == 1 && prefs.getInt("feed_fb_flag", 1) == 1) {
                    if (!data.isConnectedWithFacebook()) {
                        setFeedHeaderSocialVisible(false);
                    } else if (data.getSuggestedFriends() != null && !data.getSuggestedFriends().isEmpty()) {
                        showFacebookHeader(data);
                        addFeedHeader();
                        setFeedHeaderSocialVisible(true);
                    }
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }


    /**
     * Fills the header's social section: the find-friends text, the first suggested users, and a
     * footer that counts the rest.
     */
    private void showFacebookHeader(SocialFeedResponse data) {

        // Show the social section
        headerView.findViewById(R.id.new_feed_header_social).setVisibility(View.VISIBLE);

        headerView.findViewById(R.id.feed_header_find_friends_text).setVisibility(View.VISIBLE);
        ((TextView) headerView.findViewById(R.id.feed_header_find_friends_text)).setText(getResources().getString(R.string.add_more_friends_feed));
        headerView.findViewById(R.id.feed_header_suggested_fb_friend_container).setVisibility(View.VISIBLE);

        showSuggestedUsers(data.getSuggestedFriends());

        final SectionFooterView fbMore = (SectionFooterView) headerView.findViewById(R.id.feed_header_more_fb_friends_text);
        // The footer shows only when more than three friends are suggested, and it counts those
        // not shown: a count of 7 gives a footer for 4 more.
        if (data.getSuggestedFriendsCount() > 3) {
            fbMore.setFooterText(String.format(getResources().getString(R.string.view_n_more_fb_friends),
                    data.getSuggestedFriendsCount() - 3));

            fbMore.setVisibility(View.VISIBLE);
        } else {
            fbMore.setVisibility(View.GONE);
        }
        fbMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFacebookFriends();
            }
        });
    }

    /**
     * With an access token, opens ViewPlatformFriends with a platform extra; otherwise hands the
     * activity to AppUtils instead.
     */
    private void openFacebookFriends() {
        if (AppUtils.hasAccessToken()) {
            Intent intent = new Intent(getActivity(), ViewPlatformFriends.class);
            intent.putExtra("platform", "facebook");
            startActivity(intent);
        } else {
            AppUtils.openZomatoActivity(false, activity);
        }
    }

    /**
     * Cuts my feed back to its first itemsToKeep groups when a feed break line is tapped. Paging
     * is set to allow more and to resume from newMinScore before the trim, so the next older-page
     * request continues below the kept items.
     */
    public void scheduleFeedTrim(String newMinScore, final int itemsToKeep) {

        myFeedPaging.setMore(1);
        myFeedPaging.setMinScore(newMinScore);

        // The adapter and the list are captured now. The trim later works on this list object even
        // if myFeedItems has been replaced in the meantime.
        final FeedAdapter adapter = getFeedAdapter(1);
        final ArrayList<FeedGroup> items = myFeedItems;

        new Thread(new Runnable() {
            public void run() {
                if (isAdded()) {
                    try {
                        // Waits 250 ms on a plain background thread, then moves the trim to the UI
                        // thread. Both steps check isAdded, so a detached fragment skips the trim.
                        Thread.sleep(250);
                    } catch (Exception e) {
                        CrashReporter.logException(e);
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // We could be removed from screen.
                            // Any late triggering events should be ignored.
                            if (isAdded()) {
                                // The kept items are copied out first, because subList is a view
                                // of the list and clearing the list underneath it would invalidate
                                // that view. itemsToKeep must not exceed the list size, or subList
                                // throws. Keeping 10 of 25 groups leaves groups 0 to 9.
                                ArrayList<FeedGroup> newItems = new ArrayList<>(items.subList(0, itemsToKeep));
                                items.clear();
                                items.addAll(newItems);

                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }).start();

    }

    /*
    * Decide which app promotion is a part of the smart card
    * 3: photo upload, 2: review upload
    * */
    private void maybeShowSmartPrompt(int itemType) {
        // The counters advance only when the rating popup says it may show. itemType 3 counts
        // photos and 2 counts reviews, and any other value does nothing.
        try {
            if (AppRatingPopup.getInstance(activity).shouldShowPopup()) {
                if (itemType == 3) {
                    AppPreferences.setPhotosCount(AppPreferences.getPhotosCount() + 1);
                    int photosCount = AppPreferences.getPhotosCount();
                    // The photo prompt shows on the second photo and on every tenth: counts 2, 10,
                    // 20 and 30 qualify, while 3 to 9 do not.
                    if (photosCount == 2 || (photosCount % 10 == 0 && photosCount != 0)) {
                        showSmartPromptDialog(itemType);
                    }
                } else if (itemType == 2) {
                    AppPreferences.setReviewsCount(AppPreferences.getReviewsCount() + 1);
                    int reviewCount = AppPreferences.getReviewsCount();
                    // The review prompt shows on the second review and on every multiple of three:
                    // counts 2, 3, 6 and 9 qualify, while 4, 5 and 7 do not.
                    if (reviewCount == 2 || (reviewCount % 3 == 0 && reviewCount != 0)) {
                        showSmartPromptDialog(itemType);
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }


    /*
    * Get the rating popup view and show the prompt dialog
    * */
    private void showSmartPromptDialog(final int itemType) {
        // The popup's first-step buttons only swap in the second-step content: the no button leads
        // to showUploadPrompt and the yes button leads to showAddReviewPrompt.
        RefreshClickListener buttonNo = new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View view) {
                showUploadPrompt();
            }
        };
        RefreshClickListener buttonYes = new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View view) {
                showAddReviewPrompt();
            }
        };

        try {
            // The dialog is not cancelable, so only the second-step buttons, which dismiss
            // promoDialog, close it.
            View prompt = AppRatingPopup.getInstance(activity).createRatingView(buttonNo,
                    buttonYes);
            promoDialog = new AlertDialog.Builder(activity)
                    .setView(prompt)
                    .setCancelable(false)
                    .create();

            // The Handler is created on the calling thread, the UI thread here, and shows the
            // dialog after 500 ms. It checks first that the dialog is not already showing, the
            // activity is not finishing and the fragment is still added.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The analytics event is sent by item type after the show check, whatever its
                    // outcome.
                    if (!promoDialog.isShowing() && !activity.isFinishing() && isAdded())
                        promoDialog.show();
                    //check for itemType and track according to the dialog shown to user
                    if (itemType == 3) {
                        EventTracker.trackEvent(activity, "SmartCardPromotions",
                                "Two step popup shown to users for photo upload", "");
                    } else if (itemType == 2) {
                        EventTracker.trackEvent(activity, "SmartCardPromotions",
                                "Two step popup shown to users for review upload", "");
                    }
                }
            }, 500);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /*
    * Set the appropriate layout for the dialog from the rating popup
    * */
    private void showUploadPrompt() {
        // Changes the popup to its rate-us content. Yes opens the store rating through
        // AppRatingPopup and then dismisses, and no only dismisses.
        RefreshClickListener buttonNo = new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View view) {
                promoDialog.dismiss();
            }
        };
        RefreshClickListener buttonYes = new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View view) {
                AppRatingPopup.getInstance(activity).rateOnPlayStore();
                promoDialog.dismiss();
            }
        };

        AppRatingPopup.getInstance(activity).setRateUsContent(buttonYes, buttonNo);
    }

    /**
     * Changes the popup to its improve-us content. Yes opens feedback through AppRatingPopup and
     * then dismisses, and no only dismisses.
     */
    private void showAddReviewPrompt() {
        RefreshClickListener buttonNo = new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View view) {
                promoDialog.dismiss();
            }
        };
        RefreshClickListener buttonYes = new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View view) {
                AppRatingPopup.getInstance(activity).openFeedback();
                promoDialog.dismiss();
            }
        };

        AppRatingPopup.getInstance(activity).setImproveUsContent(buttonYes, buttonNo);
    }

    //------------------------------------------------
    // Update both feeds after an upload or action finished
    //------------------------------------------------
    @Override
    public void onUploadFinished(int type, int userId, int sessionId,
                                     Object inputData, int requestCode, boolean status, String data) {

        // The type code picks which part of the feed a finished job affects. requestCode,
        // sessionId and data identify the item, and inputData holds the new object. On success,
        // own pending placeholders are removed first, then a switch updates matching items in both
        // lists and refreshes each adapter whose list changed. On failure, earlier local changes
        // are undone. Any exception from casts or parsing is logged and ends the handling.
        try {
            AppUtils.logDebug("FeedFragment", "State changed uploadFinished data: " + data + " status " + status + " requestType " + type);
            // Nothing is patched before the pager exists or after the fragment leaves its
            // activity.
            if (notInitialized || !isAdded()) {
                return;
            }

            // Success path. forceRefresh collects the cases that finish with a network refresh of
            // both feeds.
            if (status) {
                boolean forceRefresh = false;

                // Placeholder cleanup and the prompts apply only to jobs of the signed-in user.
                if (prefs.getInt("uid", 0) == userId) {

                    // For type 200 the placeholder is the group with an empty action whose footer
                    // upload id equals requestCode. Removing it shows the shared placeholderItem
                    // at the top, switches to my feed, counts a photo for the smart prompt, and
                    // forces a refresh.
                    if (type == 200) {
                        // The placeholder is removed only while the my-feed adapter exists.
                        if (getFeedAdapter(1) != null && myFeedItems != null) {
                            for (FeedGroup item : myFeedItems) {
                                if (item.getAction().equals("")) {
                                    FeedFooter footer = item.footer;
                                    if (footer != null && footer.getUploadId() == requestCode) {
                                        // The group is removed while a for-each loop is iterating;
                                        // the break right after stops the loop before its iterator
                                        // can throw ConcurrentModificationException.
                                        myFeedItems.remove(item);
                                        if (!myFeedItems.contains(placeholderItem)) {
                                            myFeedItems.add(0, placeholderItem);
                                        }

                                        refreshMyFeedAdapter();
                                        if (feedPager != null) {
                                            // The pager moves to my feed before selectMyFeedTab
                                            // runs.
                                            feedPager.setCurrentItem(1);
                                        }

                                        selectMyFeedTab();
                                        forceRefresh = true;
                                        maybeShowSmartPrompt(3);
                                        break;
                                    }
                                }
                            }
                        }

                        // For this type, inputData may be a list of Photo objects; each element is
                        // cast to Photo. The first photo with new expertise opens the expertise
                        // screen, and the rest are not checked.
                        if (inputData instanceof ArrayList) {
                            for (Object item : (ArrayList) inputData) {
                                Photo photo = (Photo) item;
                                if (photo.hasNewExpertise()) {
                                    openNewExpertise(photo.getExpertiseSubzoneName(), photo.getExpertiseSubzoneId());
                                    break;
                                }
                            }
                        }
                    } else if (type == 100 || type == 101) {
                        // Types 100 and 101 match the placeholder by the header's requestId
                        // instead of a footer upload id, then count a review for the smart prompt.
                        if (myFeedItems != null) {
                            for (FeedGroup item : myFeedItems) {
                                if (item.getAction().equals("")) {
                                    ActivityResultData header = item.header;
                                    if (header != null && header.requestId == requestCode) {
                                        myFeedItems.remove(item);
                                        if (!myFeedItems.contains(placeholderItem)) {
                                            myFeedItems.add(0, placeholderItem);
                                        }

                                        refreshMyFeedAdapter();
                                        selectMyFeedTab();
                                        forceRefresh = true;
                                        // Unlike the type 200 branch, this one does not move the
                                        // pager itself; it leaves that to selectMyFeedTab.
                                        maybeShowSmartPrompt(2);
                                        break;
                                    }
                                }
                            }
                        }

                        // A Review2 result with new expertise opens the expertise screen for that
                        // review's subzone.
                        if (inputData instanceof Review2) {
                            Review2 review = (Review2) inputData;
                            if (review.hasNewExpertise()) {
                                openNewExpertise(review.getExpertiseSubzoneName(), review.getExpertiseSubzoneId());
                            }
                        }
                    }

                }

                // This switch runs for every user id; only case 101 checks the user again.
                switch (type) {
                    // Case 101 forces a refresh for the signed-in user even when no placeholder
                    // was found above.
                    case 101: {
                        if (userId == prefs.getInt("uid", 0)) {
                            forceRefresh = true;
                        }
                        break;
                    }

                    // Case 102 removes every my-feed group that has a subject or an object whose
                    // review id equals requestCode. An empty or null feed skips the scan and just
                    // forces a refresh.
                    case 102: {
                        if (myFeedItems != null && !myFeedItems.isEmpty()) {
                            boolean hasDeletion = false;
                            // The scan runs from the end, so removing the group at ii does not
                            // shift the groups still to be checked.
                            for (int ii = myFeedItems.size() - 1; ii >= 0; ii--) {
                                FeedGroup item = myFeedItems.get(ii);
                                int jj;
                                for (jj = 0; jj < item.getSubjects().size(); jj++) {
                                    Review2 review = item.getSubjects().get(jj).getReview();
                                    if (review != null && review.getId() == requestCode) {
                                        break;
                                    }
                                }

                                // jj reaching the subject count means no subject matched, so the
                                // objects are checked next; a subject match removes the group
                                // directly.
                                if (jj >= item.getSubjectCount()) {
                                    for (jj = 0; jj < item.getObjects().size(); jj++) {
                                        Review2 review = item.getObjects().get(jj).getReview();
                                        if (review != null && review.getId() == requestCode) {
                                            break;
                                        }
                                    }

                                    // A jj below the object count means the object loop stopped
                                    // early on a match.
                                    if (jj < item.getObjectCount()) {
                                        // Match in objects
                                        myFeedItems.remove(item);
                                        hasDeletion = true;
                                    }
                                } else {
                                    // Match in subjects
                                    myFeedItems.remove(item);
                                    hasDeletion = true;
                                }

                            }

                            if (hasDeletion) {
                                refreshMyFeedAdapter();
                                selectMyFeedTab();
                                forceRefresh = true;
                            }
                            break;
                        }

                        // Reached only when my feed was null or empty; a full refresh then
                        // rebuilds it from the network.
                        forceRefresh = true;
                        break;
                    }

                    // Cases 103 and 104 copy liked state and like count from the input review into
                    // every review whose id equals sessionId, in both lists, and clear its running
                    // flag. Only review and wishlist-source groups are checked, and only through
                    // their first object.
                    case 103:
                    case 104: {
                        // inputData must be a Review2 here; another type throws
                        // ClassCastException, which the outer catch logs.
                        Review2 inputReview = (Review2) inputData;
                        if ((myFeedItems != null && myFeedItems.size() > 0) || (localFeedItems != null && localFeedItems.size() > 0)) {
                            boolean reviewChanged = false;
                            boolean reviewChangedE = false;

                            for (FeedGroup item : myFeedItems) {
                                if ((item.getAction().equals(REVIEW_TYPE) || item.getAction().equals(WISHLIST_SOURCE_TYPE)) && item.getObjects().get(0).getReview() != null) {
                                    Review2 review = item.getObjects().get(0).getReview();
                                    if (review != null && review.getId() == sessionId) {
                                        review.setRunning(false);
                                        review.setLiked(inputReview.isLiked());
                                        review.setLikeCount(inputReview.getLikeCount());

                                        reviewChanged = true;
                                    }
                                }
                            }

                            for (FeedGroup item : localFeedItems) {
                                if ((item.getAction().equals(REVIEW_TYPE) || item.getAction().equals(WISHLIST_SOURCE_TYPE)) && item.getObjects().get(0).getReview() != null) {
                                    Review2 review = item.getObjects().get(0).getReview();
                                    if (review != null && review.getId() == sessionId) {
                                        review.setRunning(false);
                                        review.setLiked(inputReview.isLiked());
                                        review.setLikeCount(inputReview.getLikeCount());

                                        reviewChangedE = true;
                                    }
                                }
                            }
                            // Despite its name, this helper refreshes the adapter of each list
                            // whose flag is true: the first flag stands for my feed and the second
                            // for the city feed.
                            setFeedHeaderSocialVisibleFor(reviewChanged, reviewChangedE);
                        }
                        break;
                    }

                    // Cases 150 and 151 update subzone-expert groups whose expertise type equals
                    // data. inputData is an Object array whose index 2 holds the liked Boolean and
                    // index 3 the Integer like count.
                    case 150:
                    case 151: {
                        if ((myFeedItems != null && !myFeedItems.isEmpty()) || (localFeedItems != null && !localFeedItems.isEmpty())) {
                            boolean expertD = false;
                            for (FeedGroup item : myFeedItems) {
                                if (item.getAction().equals(AppUtils.subzoneExpertType)) {
                                    Expertise expertise = item.getObjects().get(0).getSubzone();
                                    if (expertise != null && expertise.getType().equals(data)) {
                                        // An array shorter than four elements or holding other
                                        // types throws, and the outer catch logs it.
                                        Object[] dat = (Object[]) inputData;
                                        expertise.setLiked((Boolean) dat[2]);
                                        expertise.setLikeCount((Integer) dat[3]);

                                        expertD = true;
                                    }
                                }
                            }

                            boolean expertE = false;
                            for (FeedGroup item : localFeedItems) {
                                if (item.getAction().equals(AppUtils.subzoneExpertType)) {
                                    Expertise expertise = item.getObjects().get(0).getSubzone();
                                    if (expertise != null && expertise.getType().equals(data)) {
                                        Object[] dat = (Object[]) inputData;
                                        expertise.setLiked((Boolean) dat[2]);
                                        expertise.setLikeCount((Integer) dat[3]);

                                        expertE = true;
                                    }
                                }
                            }
                            setFeedHeaderSocialVisibleFor(expertD, expertE);
                        }
                        break;
                    }

                    // Case 201 only forces a refresh of both feeds.
                    case 201: {
                        forceRefresh = true;
                        break;
                    }

                    // Case 202 removes or refreshes my-feed groups that hold the photo whose id is
                    // data. A matching subject or a single matching object removes the group. A
                    // match among several objects forces a refresh and stops the scan. A match
                    // inside a review's photos refreshes the adapter once.
                    case 202: {
                        if (myFeedItems.isEmpty()) {
                            forceRefresh = true;
                            break;
                        }

                        boolean hasPhotoDeletion = false;
                        // The scan runs from the end, so removals do not skip the groups still to
                        // be checked.
                        for (int ii = myFeedItems.size() - 1; ii >= 0; ii--) {
                            FeedGroup item = myFeedItems.get(ii);
                            int jj;
                            for (jj = 0; jj < item.getSubjects().size(); jj++) {
                                Photo photo = item.getSubjects().get(jj).getPhoto();
                                if (photo != null && photo.getId().equals(data)) {
                                    break;
                                }
                            }

                            // No subject matched, so the objects are checked next.
                            if (jj >= item.getSubjectCount()) {
                                // A group whose only object is the photo is removed outright, and
                                // continue moves to the next group.
                                if (item.getObjectCount() == 1 && item.getObjects().get(0) != null) {
                                    Photo photo = item.getObjects().get(0).getPhoto();
                                    if (photo != null && photo.getId().equals(data)) {
                                        myFeedItems.remove(item);
                                        hasPhotoDeletion = true;
                                        continue;
                                    }
                                }
                                // Review objects are searched through their photo lists; other
                                // objects are compared by their own photo.
                                for (jj = 0; jj < item.getObjects().size(); jj++) {
                                    FeedItem object = item.getObjects().get(jj);
                                    // A review holding the photo marks a deletion and sets jj to
                                    // the object count, so the check after the loop does not treat
                                    // it as a direct object match.
                                    if (object.getType().equals("review")) {
                                        if (hasItemWithType(object.getReview(), data)) {
                                            hasPhotoDeletion = true;
                                            // With jj at the object count and the loop broken, the
                                            // direct-match check below is false.
                                            jj = item.getObjectCount();
                                            break;
                                        }
                                    } else {
                                        Photo photo = object.getPhoto();
                                        if (photo != null && photo.getId().equals(data)) {
                                            break;
                                        }
                                    }
                                }

                                // A direct photo match among several objects forces a full refresh
                                // and leaves the outer loop, because the server result is needed
                                // to rebuild that group.
                                if (jj < item.getObjectCount()) {
                                    forceRefresh = true;
                                    break;
                                }

                                // The adapter is refreshed at most once here, because forceRefresh
                                // becomes true after the first refresh.
                                if (!forceRefresh && hasPhotoDeletion) {
                                    refreshMyFeedAdapter();
                                    forceRefresh = true;
                                }
                            } else {
                                // Match in subjects
                                myFeedItems.remove(item);
                                hasPhotoDeletion = true;
                            }
                        }
                        break;
                    }

                    // Case 203 copies liked state and like count from the input photo into every
                    // photo with the same id, whether it is a photo-added object, in a review's
                    // photos or in a subzone's photos. The city feed is scanned first, then my
                    // feed.
                    case 203: {
                        Photo aPhoto = (Photo) inputData;
                        String photoId = aPhoto.getId();
                        if ((myFeedItems != null && myFeedItems.size() > 0) || (localFeedItems != null && localFeedItems.size() > 0)) {
                            boolean photoD = false;
                            boolean photoE = false;
                            // The review and subzone branches read the first object's review or
                            // subzone and its photo list without null checks; a null there throws
                            // and the outer catch logs it.
                            for (FeedGroup item : localFeedItems) {

                                if (item.getAction().equals(PHOTO_ADDED_TYPE)) {
                                    for (int ii = 0; ii < item.getObjects().size(); ii++) {
                                        Photo photo = item.getObjects().get(ii).getPhoto();
                                        if (photo != null && photo.getId().equals(photoId)) {
                                            photo.setRunning(false);
                                            photo.setLiked(aPhoto.isLiked());
                                            photo.setLikeCount(aPhoto.getLikeCount());

                                            photoE = true;
                                        }
                                    }
                                } else if (item.getAction().equals(REVIEW_TYPE)) {
                                    for (int ii = 0; ii < item.getObjects().get(0).getReview().getPhotos().size(); ii++) {
                                        Photo photo = item.getObjects().get(0).getReview().getPhotos().get(ii);
                                        if (photo != null && photo.getId().equals(photoId)) {
                                            photo.setRunning(false);
                                            photo.setLiked(aPhoto.isLiked());
                                            photo.setLikeCount(aPhoto.getLikeCount());

                                            photoE = true;
                                        }
                                    }
                                } else if (item.getAction().equals(AppUtils.subzoneExpertType)) {
                                    for (int ii = 0; ii < item.getObjects().get(0).getSubzone().getPhotos().size(); ii++) {
                                        Photo photo = item.getObjects().get(0).getSubzone().getPhotos().get(ii);
                                        if (photo != null && photo.getId().equals(photoId)) {
                                            photo.setRunning(false);
                                            photo.setLiked(aPhoto.isLiked());
                                            photo.setLikeCount(aPhoto.getLikeCount());

                                            photoE = true;
                                        }
                                    }
                                }
                            }

                            // The same three kinds of groups are searched in my feed, with each
                            // photo-added id written to the debug log as it is checked.
                            for (FeedGroup item : myFeedItems) {

                                if (item.getAction().equals(PHOTO_ADDED_TYPE)) {
                                    for (int ii = 0; ii < item.getObjects().size(); ii++) {
                                        Photo photo = item.getObjects().get(ii).getPhoto();
                                        if (photo != null) {
                                            AppUtils.logDebug("Photo Added id: ", photo.getId());
                                        }
                                        if (photo != null && photo.getId().equals(photoId)) {
                                            photo.setRunning(false);
                                            photo.setLiked(aPhoto.isLiked());
                                            photo.setLikeCount(aPhoto.getLikeCount());

                                            photoD = true;
                                        }
                                    }
                                } else if (item.getAction().equals(REVIEW_TYPE)) {
                                    for (int ii = 0; ii < item.getObjects().get(0).getReview().getPhotos().size(); ii++) {
                                        Photo photo = item.getObjects().get(0).getReview().getPhotos().get(ii);
                                        if (photo != null && photo.getId().equals(photoId)) {
                                            photo.setRunning(false);
                                            photo.setLiked(aPhoto.isLiked());
                                            photo.setLikeCount(aPhoto.getLikeCount());

                                            photoD = true;
                                        }
                                    }
                                } else if (item.getAction().equals(AppUtils.subzoneExpertType)) {
                                    for (int ii = 0; ii < item.getObjects().get(0).getSubzone().getPhotos().size(); ii++) {
                                        Photo photo = item.getObjects().get(0).getSubzone().getPhotos().get(ii);
                                        if (photo != null && photo.getId().equals(photoId)) {
                                            photo.setRunning(false);
                                            photo.setLiked(aPhoto.isLiked());
                                            photo.setLikeCount(aPhoto.getLikeCount());

                                            photoD = true;
                                        }
                                    }
                                }
                            }

                            // Each list's adapter is refreshed only when one of its photos
                            // changed.
                            AppUtils.logDebug(TAG, "notifydatasetchanged called for photo");
                            setFeedHeaderSocialVisibleFor(photoD, photoE);
                        }
                        break;
                    }

                    // Case 204 works like 203 but runs only when my feed has items, and it
                    // searches photo objects directly in photo-added and wishlist-source groups.
                    // In review and subzone groups it searches their photo lists instead.
                    case 204: {
                        Photo aPhoto = (Photo) inputData;
                        String photoId = aPhoto.getId();
                        if (myFeedItems != null && myFeedItems.size() > 0) {
                            boolean photoD = false;
                            boolean photoE = false;
                            for (FeedGroup item : myFeedItems) {
                                // Groups that are neither photo-added nor wishlist-source are
                                // searched only if they are review or subzone-expert groups; other
                                // actions are skipped.
                                if (!item.getAction().equals(PHOTO_ADDED_TYPE) && !item.getAction().equals(WISHLIST_SOURCE_TYPE)) {
                                    if (item.getAction().equals(REVIEW_TYPE)) {
                                        for (int ii = 0; ii < item.getObjects().get(0).getReview().getPhotos().size(); ii++) {
                                            Photo photo = item.getObjects().get(0).getReview().getPhotos().get(ii);
                                            if (photo != null && photo.getId().equals(photoId)) {
                                                photo.setRunning(false);
                                                photo.setLiked(aPhoto.isLiked());
                                                photo.setLikeCount(aPhoto.getLikeCount());

                                                photoD = true;
                                            }
                                        }
                                    } else if (item.getAction().equals(AppUtils.subzoneExpertType)) {
                                        for (int ii = 0; ii < item.getObjects().get(0).getSubzone().getPhotos().size(); ii++) {
                                            Photo photo = item.getObjects().get(0).getSubzone().getPhotos().get(ii);
                                            if (photo != null && photo.getId().equals(photoId)) {
                                                photo.setRunning(false);
                                                photo.setLiked(aPhoto.isLiked());
                                                photo.setLikeCount(aPhoto.getLikeCount());

                                                photoD = true;
                                            }
                                        }
                                    }
                                } else {
                                    for (int ii = 0; ii < item.getObjects().size(); ii++) {
                                        Photo photo = item.getObjects().get(ii).getPhoto();
                                        if (photo != null && photo.getId().equals(photoId)) {
                                            photo.setRunning(false);
                                            photo.setLiked(aPhoto.isLiked());
                                            photo.setLikeCount(aPhoto.getLikeCount());

                                            photoD = true;
                                        }
                                    }
                                }
                            }

                            for (FeedGroup item : localFeedItems) {
                                if (!item.getAction().equals(PHOTO_ADDED_TYPE) && !item.getAction().equals(WISHLIST_SOURCE_TYPE)) {
                                    if (item.getAction().equals(REVIEW_TYPE)) {
                                        for (int ii = 0; ii < item.getObjects().get(0).getReview().getPhotos().size(); ii++) {
                                            Photo photo = item.getObjects().get(0).getReview().getPhotos().get(ii);
                                            if (photo != null && photo.getId().equals(photoId)) {
                                                photo.setRunning(false);
                                                photo.setLiked(aPhoto.isLiked());
                                                photo.setLikeCount(aPhoto.getLikeCount());

                                                photoE = true;
                                            }
                                        }
                                    } else if (item.getAction().equals(AppUtils.subzoneExpertType)) {
                                        for (int ii = 0; ii < item.getObjects().get(0).getSubzone().getPhotos().size(); ii++) {
                                            Photo photo = item.getObjects().get(0).getSubzone().getPhotos().get(ii);
                                            if (photo != null && photo.getId().equals(photoId)) {
                                                photo.setRunning(false);
                                                photo.setLiked(aPhoto.isLiked());
                                                photo.setLikeCount(aPhoto.getLikeCount());

                                                photoE = true;
                                            }
                                        }
                                    }
                                } else {
                                    for (int ii = 0; ii < item.getObjects().size(); ii++) {
                                        Photo photo = item.getObjects().get(ii).getPhoto();
                                        if (photo != null && photo.getId().equals(photoId)) {
                                            photo.setRunning(false);
                                            photo.setLiked(aPhoto.isLiked());
                                            photo.setLikeCount(aPhoto.getLikeCount());

                                            photoE = true;
                                        }
                                    }
                                }
                            }

                            setFeedHeaderSocialVisibleFor(photoD, photoE);
                        }
                        break;
                    }

                    // Case 300 replaces each user equal to the input user with the input object,
                    // so its follow state shows everywhere. It covers follow-group subjects, the
                    // first actor of the listed actions, the paging response's suggested friends
                    // and the suggestions adapter's rows.
                    case 300: {
                        UserData followingUser = (UserData) inputData;
                        boolean followChanged = false;

                        if (myFeedItems != null && myFeedItems.size() > 0) {
                            for (FeedGroup item : myFeedItems) {
                                if (item.getAction().equals(FOLLOW_TYPE)) {
                                    for (FeedItem subject : item.getSubjects()) {
                                        // Users are matched with UserData.equals and the whole
                                        // object is swapped, so later reads see the new follow
                                        // state.
                                        if (subject.getUser().equals(followingUser)) {
                                            subject.setUser(followingUser);
                                            followChanged = true;
                                        }
                                    }
                                } else if (item.getAction().equals(AppUtils.checkinType) || item.getAction().equals(AppUtils.reviewType) || item.getAction().equals(AppUtils.userTaggedType) || item.getAction().equals(AppUtils.photoAddedType) || item.getAction().equals(AppUtils.userTaggedPhotoType) || item.getAction().equals(AppUtils.addedUserCollectionType)
                                        || item.getAction().equals(AppUtils.subzoneExpertType)) {
                                    // Only the first actor of these groups is checked; a group
                                    // with no actors throws here and the outer catch logs it.
                                    FeedItem actor = item.getActors().get(0);
                                    if (actor.getUser().equals(followingUser)) {
                                        actor.setUser(followingUser);
                                        followChanged = true;
                                    }
                                }
                            }
                        }

                        boolean followChangedLocal = false;
                        if (localFeedItems != null && localFeedItems.size() > 0) {

                            for (FeedGroup item : localFeedItems) {
                                if (item.getAction().equals(FOLLOW_TYPE)) {
                                    for (FeedItem subject : item.getSubjects()) {
                                        if (subject.getUser().equals(followingUser)) {
                                            subject.setUser(followingUser);
                                            followChangedLocal = true;
                                        }
                                    }
                                } else if (item.getAction().equals(AppUtils.checkinType) || item.getAction().equals(AppUtils.reviewType) || item.getAction().equals(AppUtils.userTaggedType) || item.getAction().equals(AppUtils.photoAddedType) || item.getAction().equals(AppUtils.addedUserCollectionType) || item.getAction().equals(AppUtils.userTaggedPhotoType)
                                        || item.getAction().equals(AppUtils.subzoneExpertType)) {
                                    FeedItem actor = item.getActors().get(0);
                                    if (actor.getUser().equals(followingUser)) {
                                        actor.setUser(followingUser);
                                        followChangedLocal = true;
                                    }
                                }
                            }
                        }

                        // Each match in the suggested friends writes the list back and re-runs
                        // maybeShowFacebookSection, so the friends header is rebuilt with the new
                        // follow state.
                        if (myFeedPaging != null && myFeedPaging.getSuggestedFriends() != null) {
                            for (int jj = 0; jj < myFeedPaging.getSuggestedFriends().size(); jj++) {
                                if (myFeedPaging.getSuggestedFriends().get(jj).equals(followingUser)) {
                                    ArrayList<UserData> friends = myFeedPaging.getSuggestedFriends();
                                    friends.set(jj, followingUser);
                                    myFeedPaging.setSuggestedFriends(friends);
                                    maybeShowFacebookSection(myFeedPaging);
                                }
                            }
                        }

                        // The suggestions adapter holds its own list, so it is patched separately
                        // from the paging response.
                        if (suggestedUsersAdapter != null && suggestedUsersAdapter.users != null && suggestedUsersAdapter.users.size() > 0) {
                            boolean followRefresh = false;
                            for (int jj = 0; jj < suggestedUsersAdapter.users.size(); jj++) {
                                if (suggestedUsersAdapter.users.get(jj).equals(followingUser)) {
                                    suggestedUsersAdapter.users.set(jj, followingUser);
                                    followRefresh = true;
                                }
                            }

                            // notifyDataSetChanged is skipped while a suggestion row is pressed;
                            // the replaced users still show on the next bind.
                            if (followRefresh && !listTouched && suggestedUsersAdapter != null) {
                                suggestedUsersAdapter.notifyDataSetChanged();
                            }

                            // With the suggestions showing and my feed empty, loadSuggestedUsers
                            // is run.
                            if (suggestedUsersAdapter != null && suggestedUsersAdapter.getCount() > 0 && myFeedItems != null && myFeedItems.size() < 1) {
                                AppUtils.logDebug("feed suggesteduser", "CheckNewsFeed async");
                                loadSuggestedUsers();
                            }
                        }

                        setFeedHeaderSocialVisibleFor(followChanged, followChangedLocal);
                        break;
                    }

                    // Case 301 mirrors case 300 for the input user, with the same matches and
                    // replacements in both lists, the suggested friends and the suggestions
                    // adapter.
                    case 301: {
                        UserData unfollowingUser = (UserData) inputData;
                        boolean unfollowChanged = false;

                        if (myFeedItems != null && myFeedItems.size() > 0) {
                            for (FeedGroup item : myFeedItems) {
                                if (item.getAction().equals(FOLLOW_TYPE)) {
                                    for (FeedItem subject : item.getSubjects()) {
                                        if (subject.getUser().equals(unfollowingUser)) {
                                            subject.setUser(unfollowingUser);
                                            unfollowChanged = true;
                                        }
                                    }
                                } else if (item.getAction().equals(AppUtils.checkinType) || item.getAction().equals(AppUtils.reviewType) || item.getAction().equals(AppUtils.userTaggedType) || item.getAction().equals(AppUtils.photoAddedType) || item.getAction().equals(AppUtils.addedUserCollectionType) || item.getAction().equals(AppUtils.userTaggedPhotoType)
                                        || item.getAction().equals(AppUtils.subzoneExpertType)) {
                                    FeedItem actor = item.getActors().get(0);
                                    if (actor.getUser().equals(unfollowingUser)) {
                                        actor.setUser(unfollowingUser);
                                        unfollowChanged = true;
                                    }
                                }
                            }
                        }

                        boolean unfollowChangedLocal = false;
                        if (localFeedItems != null && localFeedItems.size() > 0) {

                            for (FeedGroup item : localFeedItems) {
                                if (item.getAction().equals(FOLLOW_TYPE)) {
                                    for (FeedItem subject : item.getSubjects()) {
                                        if (subject.getUser().equals(unfollowingUser)) {
                                            subject.setUser(unfollowingUser);
                                            unfollowChangedLocal = true;
                                        }
                                    }
                                } else if (item.getAction().equals(AppUtils.checkinType) || item.getAction().equals(AppUtils.reviewType) || item.getAction().equals(AppUtils.userTaggedType) || item.getAction().equals(AppUtils.photoAddedType) || item.getAction().equals(AppUtils.userTaggedPhotoType) || item.getAction().equals(AppUtils.addedUserCollectionType)
                                        || item.getAction().equals(AppUtils.subzoneExpertType)) {
                                    FeedItem actor = item.getActors().get(0);
                                    if (actor.getUser().equals(unfollowingUser)) {
                                        actor.setUser(unfollowingUser);
                                        unfollowChangedLocal = true;
                                    }
                                }
                            }
                        }

                        if (myFeedPaging != null && myFeedPaging.getSuggestedFriends() != null) {
                            for (int jj = 0; jj < myFeedPaging.getSuggestedFriends().size(); jj++) {
                                if (myFeedPaging.getSuggestedFriends().get(jj).equals(unfollowingUser)) {
                                    ArrayList<UserData> friends = myFeedPaging.getSuggestedFriends();
                                    friends.set(jj, unfollowingUser);
                                    myFeedPaging.setSuggestedFriends(friends);
                                    maybeShowFacebookSection(myFeedPaging);
                                }
                            }
                        }

                        if (suggestedUsersAdapter != null && suggestedUsersAdapter.users != null && suggestedUsersAdapter.users.size() > 0) {
                            boolean unfollowRefresh = false;
                            for (int jj = 0; jj < suggestedUsersAdapter.users.size(); jj++) {
                                if (suggestedUsersAdapter.users.get(jj).equals(unfollowingUser)) {
                                    suggestedUsersAdapter.users.set(jj, unfollowingUser);
                                    unfollowRefresh = true;
                                }
                            }

                            if (unfollowRefresh && !listTouched && suggestedUsersAdapter != null) {
                                suggestedUsersAdapter.notifyDataSetChanged();
                            }

                            if (suggestedUsersAdapter != null && suggestedUsersAdapter.getCount() > 0 && myFeedItems != null && myFeedItems.size() < 1) {
                                loadSuggestedUsers();
                            }
                        }

                        setFeedHeaderSocialVisibleFor(unfollowChanged, unfollowChangedLocal);
                        break;
                    }

                    // Case 600 marks the input restaurant as wishlisted wherever it appears and
                    // clears its running flag. Photo-comment and photo-like groups reach it
                    // through their first subject's photo and use setWishlistFlag; the other
                    // listed groups use setWishlisted with the text "true".
                    case 600: {
                        // Wishlist added
                        Restaurant2 oldRest = (Restaurant2) inputData;
                        if ((myFeedItems != null && myFeedItems.size() > 0) || (localFeedItems != null && localFeedItems.size() > 0)) {
                            boolean restD = false;
                            boolean restE = false;

                            // The city feed is scanned first; merchant groups are handled only in
                            // the my-feed scan below.
                            for (FeedGroup feedItem : localFeedItems) {
                                if (feedItem.getAction().equals(PHOTO_ADDED_TYPE) || feedItem.getAction().equals(REVIEW_TYPE)
                                        || feedItem.getAction().equals(WISHLIST_SOURCE_TYPE)
                                        || feedItem.getAction().equals(AppUtils.userTaggedType)
                                        || feedItem.getAction().equals(AppUtils.userTaggedPhotoType)) {
                                    if (feedItem.getSubjects() != null && feedItem.getSubjects().size() > 0) {
                                        Restaurant2 rest = feedItem.getSubjects().get(0).getRestaurant();
                                        if (rest != null && rest.equals(oldRest)) {
                                            rest.setWishlistRunning(false);
                                            rest.setWishlisted("true");
                                            restE = true;
                                        }
                                    }
                                } else if (feedItem.getAction().equals(PHOTO_COMMENT_TYPE) || feedItem.getAction().equals(PHOTO_LIKE_TYPE)) {
                                    // Photo-comment and photo-like groups read the restaurant from
                                    // the first subject's photo, with no check that a subject
                                    // exists.
                                    Restaurant2 rest = feedItem.getSubjects().get(0).getPhoto().getRestaurant();
                                    if (rest != null && rest.equals(oldRest)) {
                                        rest.setWishlistRunning(false);
                                        rest.setWishlistFlag(true);
                                        restE = true;
                                    }
                                } else if (feedItem.getAction().equals(RATE_TYPE) || feedItem.getAction().equals(WISHLIST_TYPE)
                                        || feedItem.getAction().equals(FAVORITE_TYPE) || feedItem.getAction().equals(VISITED_TYPE)
                                        || feedItem.getAction().equals(CHECKIN_TYPE)) {
                                    for (FeedItem singleFeedItem : feedItem.getSubjects()) {
                                        Restaurant2 rest = singleFeedItem.getRestaurant();
                                        if (rest.equals(oldRest)) {
                                            rest.setWishlistRunning(false);
                                            rest.setWishlisted("true");
                                            restE = true;
                                        }
                                    }
                                }
                            }

                            // Same scan over my feed, with an extra branch for the three merchant
                            // actions, which carry their restaurant on the actors instead of the
                            // subjects.
                            for (FeedGroup feedItem : myFeedItems) {
                                if (feedItem.getAction().equals(PHOTO_ADDED_TYPE) || feedItem.getAction().equals(REVIEW_TYPE)
                                        || feedItem.getAction().equals(WISHLIST_SOURCE_TYPE)
                                        || feedItem.getAction().equals(AppUtils.userTaggedType)
                                        || feedItem.getAction().equals(AppUtils.userTaggedPhotoType)) {
                                    if (feedItem.getSubjects() != null && feedItem.getSubjects().size() > 0) {
                                        Restaurant2 rest = feedItem.getSubjects().get(0).getRestaurant();
                                        if (rest != null && rest.equals(oldRest)) {
                                            rest.setWishlistRunning(false);
                                            rest.setWishlisted("true");
                                            restD = true;
                                        }
                                    }
                                } else if (feedItem.getAction().equals(PHOTO_COMMENT_TYPE) || feedItem.getAction().equals(PHOTO_LIKE_TYPE)) {
                                    Restaurant2 rest = feedItem.getSubjects().get(0).getPhoto().getRestaurant();
                                    if (rest != null && rest.equals(oldRest)) {
                                        rest.setWishlistRunning(false);
                                        rest.setWishlistFlag(true);
                                        restD = true;
                                    }
                                } else if (feedItem.getAction().equals(RATE_TYPE) || feedItem.getAction().equals(WISHLIST_TYPE)
                                        || feedItem.getAction().equals(FAVORITE_TYPE) || feedItem.getAction().equals(VISITED_TYPE)
                                        || feedItem.getAction().equals(CHECKIN_TYPE)) {
                                    for (FeedItem singleFeedItem : feedItem.getSubjects()) {
                                        Restaurant2 rest = singleFeedItem.getRestaurant();
                                        if (rest.equals(oldRest)) {
                                            rest.setWishlistRunning(false);
                                            rest.setWishlisted("true");
                                            restD = true;
                                        }
                                    }
                                } else if (feedItem.getAction().equals(AppUtils.merchantEventType) || feedItem.getAction().equals(AppUtils.merchantPromoType) || feedItem.getAction().equals(AppUtils.merchantSpecialMenuType)) {
                                    // Merchant groups can list several actors; every actor whose
                                    // restaurant equals the input is updated.
                                    for (FeedItem singleFeedItem : feedItem.getActors()) {
                                        Restaurant2 rest = singleFeedItem.getRestaurant();
                                        if (rest != null && rest.equals(oldRest)) {
                                            rest.setWishlistRunning(false);
                                            rest.setWishlisted("true");
                                            restD = true;
                                        }
                                    }
                                }
                            }
                            setFeedHeaderSocialVisibleFor(restD, restE);
                        }
                        break;
                    }

                    // Case 601 is the reverse of case 600: the same groups get the text "false" or
                    // a false flag, and the running flag is cleared. Here my feed is scanned
                    // before the city feed.
                    case 601: {
                        // Wishlist removed
                        Restaurant2 oldRest = (Restaurant2) inputData;
                        if ((myFeedItems != null && myFeedItems.size() > 0) || (localFeedItems != null && localFeedItems.size() > 0)) {
                            boolean restD2 = false;
                            boolean restE2 = false;

                            for (FeedGroup feedItem : myFeedItems) {
                                if (feedItem.getAction().equals(PHOTO_ADDED_TYPE) || feedItem.getAction().equals(REVIEW_TYPE)
                                        || feedItem.getAction().equals(WISHLIST_SOURCE_TYPE)
                                        || feedItem.getAction().equals(AppUtils.userTaggedType)
                                        || feedItem.getAction().equals(AppUtils.userTaggedPhotoType)) {
                                    if (feedItem.getSubjects() != null && feedItem.getSubjects().size() > 0) {
                                        Restaurant2 rest = feedItem.getSubjects().get(0).getRestaurant();
                                        if (rest != null && rest.equals(oldRest)) {
                                            rest.setWishlistRunning(false);
                                            rest.setWishlisted("false");
                                            restD2 = true;
                                        }
                                    }
                                } else if (feedItem.getAction().equals(PHOTO_COMMENT_TYPE) || feedItem.getAction().equals(PHOTO_LIKE_TYPE)) {
                                    Restaurant2 rest = feedItem.getSubjects().get(0).getPhoto().getRestaurant();
                                    if (rest != null && rest.equals(oldRest)) {
                                        rest.setWishlistRunning(false);
                                        rest.setWishlistFlag(false);
                                        restD2 = true;
                                    }
                                } else if (feedItem.getAction().equals(RATE_TYPE) || feedItem.getAction().equals(WISHLIST_TYPE)
                                        || feedItem.getAction().equals(FAVORITE_TYPE) || feedItem.getAction().equals(VISITED_TYPE)
                                        || feedItem.getAction().equals(CHECKIN_TYPE)) {
                                    for (FeedItem singleFeedItem : feedItem.getSubjects()) {
                                        Restaurant2 rest = singleFeedItem.getRestaurant();
                                        if (rest.equals(oldRest)) {
                                            rest.setWishlistRunning(false);
                                            rest.setWishlisted("false");
                                            restD2 = true;
                                        }
                                    }
                                } else if (feedItem.getAction().equals(AppUtils.merchantEventType) || feedItem.getAction().equals(AppUtils.merchantPromoType) || feedItem.getAction().equals(AppUtils.merchantSpecialMenuType)) {
                                    for (FeedItem singleFeedItem : feedItem.getActors()) {
                                        Restaurant2 rest = singleFeedItem.getRestaurant();
                                        if (rest != null && rest.equals(oldRest)) {
                                            rest.setWishlistRunning(false);
                                            rest.setWishlisted("false");
                                            restD2 = true;
                                        }
                                    }
                                }
                            }

                            for (FeedGroup feedItem : localFeedItems) {
                                if (feedItem.getAction().equals(PHOTO_ADDED_TYPE) || feedItem.getAction().equals(REVIEW_TYPE)
                                        || feedItem.getAction().equals(WISHLIST_SOURCE_TYPE)
                                        || feedItem.getAction().equals(AppUtils.userTaggedType)
                                        || feedItem.getAction().equals(AppUtils.userTaggedPhotoType)) {
                                    if (feedItem.getSubjects() != null && feedItem.getSubjects().size() > 0) {
                                        Restaurant2 rest = feedItem.getSubjects().get(0).getRestaurant();
                                        if (rest != null && rest.equals(oldRest)) {
                                            rest.setWishlistRunning(false);
                                            rest.setWishlisted("false");
                                            restE2 = true;
                                        }
                                    }
                                } else if (feedItem.getAction().equals(PHOTO_COMMENT_TYPE) || feedItem.getAction().equals(PHOTO_LIKE_TYPE)) {
                                    Restaurant2 rest = feedItem.getSubjects().get(0).getPhoto().getRestaurant();
                                    if (rest != null && rest.equals(oldRest)) {
                                        rest.setWishlistRunning(false);
                                        rest.setWishlistFlag(false);
                                        restE2 = true;
                                    }
                                } else if (feedItem.getAction().equals(RATE_TYPE) || feedItem.getAction().equals(WISHLIST_TYPE)
                                        || feedItem.getAction().equals(FAVORITE_TYPE) || feedItem.getAction().equals(VISITED_TYPE)
                                        || feedItem.getAction().equals(CHECKIN_TYPE)) {
                                    for (FeedItem singleFeedItem : feedItem.getSubjects()) {
                                        Restaurant2 rest = singleFeedItem.getRestaurant();
                                        if (rest.equals(oldRest)) {
                                            rest.setWishlistRunning(false);
                                            rest.setWishlisted("false");
                                            restE2 = true;
                                        }
                                    }
                                }
                            }
                            setFeedHeaderSocialVisibleFor(restD2, restE2);
                        }
                        break;
                    }

                    // Case 800 adds one to the comment count of each review whose id equals
                    // requestCode; a count of 4 becomes 5. Only review and wishlist-source groups
                    // with a first-object review are checked.
                    case 800: {
                        // Comment posted on a review
                        if ((myFeedItems != null && myFeedItems.size() > 0) || (localFeedItems != null && localFeedItems.size() > 0)) {
                            boolean reviewD = false;
                            boolean reviewE = false;

                            for (FeedGroup feedItem : myFeedItems) {
                                if ((feedItem.getAction().equals(REVIEW_TYPE) || feedItem.getAction().equals(WISHLIST_SOURCE_TYPE)) && feedItem.getObjects().size() > 0 && feedItem.getObjects().get(0).getReview() != null) {
                                    Review2 review = feedItem.getObjects().get(0).getReview();

                                    if (review != null && review.getId() == requestCode) {
                                        review.setCommentsCount(review.getCommentCount() + 1);
                                        reviewD = true;
                                    }
                                }
                            }

                            for (FeedGroup feedItem : localFeedItems) {
                                if ((feedItem.getAction().equals(REVIEW_TYPE) || feedItem.getAction().equals(WISHLIST_SOURCE_TYPE)) && feedItem.getObjects().size() > 0 && feedItem.getObjects().get(0).getReview() != null) {
                                    Review2 review = feedItem.getObjects().get(0).getReview();

                                    if (review != null && review.getId() == requestCode) {
                                        review.setCommentsCount(review.getCommentCount() + 1);
                                        reviewE = true;
                                    }
                                }
                            }
                            setFeedHeaderSocialVisibleFor(reviewD, reviewE);
                        }
                        break;
                    }

                    // Case 802 takes the review id from data, so data must be a decimal integer
                    // string; otherwise parseInt throws and the outer catch ends the handling.
                    case 802: {
                        // Comment deleted from a review
                        if ((myFeedItems != null && myFeedItems.size() > 0) || (localFeedItems != null && localFeedItems.size() > 0)) {
                            boolean reviewD = false;
                            boolean reviewE = false;

                            for (FeedGroup feedItem : myFeedItems) {
                                if ((feedItem.getAction().equals(REVIEW_TYPE) || feedItem.getAction().equals(WISHLIST_SOURCE_TYPE)) && feedItem.getObjects().size() > 0 && feedItem.getObjects().get(0).getReview() != null) {
                                    Review2 review = feedItem.getObjects().get(0).getReview();

                                    if (review != null && review.getId() == Integer.parseInt(data)) {
                                        // Math.max keeps the count from going below zero: 3
                                        // becomes 2, and 0 stays 0.
                                        review.setCommentsCount(Math.max(review.getCommentCount() - 1, 0));
                                        reviewD = true;
                                    }
                                }
                            }

                            for (FeedGroup feedItem : localFeedItems) {
                                if ((feedItem.getAction().equals(REVIEW_TYPE) || feedItem.getAction().equals(WISHLIST_SOURCE_TYPE)) && feedItem.getObjects().size() > 0 && feedItem.getObjects().get(0).getReview() != null) {
                                    Review2 review = feedItem.getObjects().get(0).getReview();

                                    if (review != null && review.getId() == Integer.parseInt(data)) {
                                        review.setCommentsCount(Math.max(review.getCommentCount() - 1, 0));
                                        reviewE = true;
                                    }
                                }
                            }

                            setFeedHeaderSocialVisibleFor(reviewD, reviewE);
                        }
                        break;
                    }

                    // Case 850 finds subzone-expert groups whose expertise type equals data. When
                    // inputData is a ReviewComment, it adds one to the comment count and appends
                    // the comment to the list, or starts a new one-item list.
                    case 850: {
                        String commentType = data;

                        if ((myFeedItems != null && !myFeedItems.isEmpty()) || (localFeedItems != null && !localFeedItems.isEmpty())) {
                            boolean expertD = false;
                            boolean expertE = false;
                            for (FeedGroup item : myFeedItems) {
                                if (item.getAction().equals(AppUtils.subzoneExpertType)) {
                                    Expertise expertise = item.getObjects().get(0).getSubzone();

                                    if (expertise != null
                                            && expertise.getType().equals(commentType)) {
                                        if (inputData != null && inputData instanceof ReviewComment) {
                                            final ReviewComment aComment = (ReviewComment) inputData;
                                            // Update expertise instance for this comment.
                                            // This would require updating both the comment count
                                            // and the comment list.
                                            expertise.setCommentCount(expertise.getCommentCount() + 1);
                                            // An existing non-empty list is appended to in place
                                            // and set back.
                                            if (expertise.getComments() != null &&
                                                    !expertise.getComments().isEmpty()) {
                                                ArrayList<ReviewComment> comments = expertise.getComments();
                                                comments.add(aComment);
                                                expertise.setComments(comments);
                                            } else {
                                                // The double-brace form creates an anonymous
                                                // ArrayList subclass holding just this comment.
                                                expertise.setComments(new ArrayList<ReviewComment>() {{
                                                    add(aComment);
                                                }});
                                            }
                                        }
                                    }
                                    // This flag is set for every subzone-expert group, matched or
                                    // not, so the adapter refreshes whenever my feed holds such a
                                    // group.
                                    expertD = true;
                                }

                            }

                            for (FeedGroup item : localFeedItems) {
                                if (item.getAction().equals(AppUtils.subzoneExpertType)) {
                                    Expertise expertise = item.getObjects().get(0).getSubzone();

                                    if (expertise != null
                                            && expertise.getType().equals(commentType)) {
                                        if (inputData != null && inputData instanceof ReviewComment) {
                                            final ReviewComment aComment = (ReviewComment) inputData;
                                            // Update expertise instance for this comment.
                                            // This would require updating both the comment count
                                            // and the comment list.
                                            expertise.setCommentCount(expertise.getCommentCount() + 1);
                                            if (expertise.getComments() != null &&
                                                    !expertise.getComments().isEmpty()) {
                                                ArrayList<ReviewComment> comments = expertise.getComments();
                                                comments.add(aComment);
                                                expertise.setComments(comments);
                                            } else {
                                                expertise.setComments(new ArrayList<ReviewComment>() {{
                                                    add(aComment);
                                                }});
                                            }
                                        }
                                    }
                                    expertE = true;
                                }

                            }

                            setFeedHeaderSocialVisibleFor(expertD, expertE);
                        }
                        break;
                    }

                    // Case 852 removes the comment whose id equals sessionId from each
                    // subzone-expert group whose type equals data. It lowers the count by one,
                    // never below zero, and runs only when status is true, the count is positive
                    // and the list has entries.
                    case 852: {
                        String reviewId = data;

                        if ((myFeedItems != null && !myFeedItems.isEmpty()) || (localFeedItems != null && !localFeedItems.isEmpty())) {
                            boolean expertD = false;
                            boolean expertE = false;
                            for (FeedGroup item : myFeedItems) {
                                if (item.getAction().equals(AppUtils.subzoneExpertType)) {
                                    Expertise expertise = item.getObjects().get(0).getSubzone();

                                    if (expertise != null
                                            && expertise.getType().equals(reviewId)) {
                                        if (expertise.getCommentCount() > 0 && expertise.getComments() != null &&
                                                !expertise.getComments().isEmpty()) {
                                            ArrayList<ReviewComment> comments = expertise.getComments();
                                            if (status) {
                                                // A probe comment with only its id set finds the
                                                // entry through indexOf, which uses
                                                // ReviewComment.equals.
                                                ReviewComment refComment = new ReviewComment();
                                                refComment.setId(sessionId);
                                                int indexOfComment = comments.indexOf(refComment);
                                                // A miss returns from onUploadFinished right away,
                                                // so no later group, adapter refresh or forced
                                                // reload runs for this event.
                                                if (indexOfComment == -1) {
                                                    return;
                                                }
                                                // If comment has been deleted then remove it.
                                                // Then update the comment count.
                                                comments.remove(indexOfComment);
                                                expertise.setComments(comments);
                                                expertise.setCommentCount(Math.max(expertise.getCommentCount() - 1, 0));
                                            }
                                        }
                                        expertD = true;
                                    }
                                }
                            }

                            for (FeedGroup item : localFeedItems) {
                                if (item.getAction().equals(AppUtils.subzoneExpertType)) {
                                    Expertise expertise = item.getObjects().get(0).getSubzone();

                                    if (expertise != null
                                            && expertise.getType().equals(reviewId)) {
                                        if (expertise.getCommentCount() > 0 && expertise.getComments() != null &&
                                                !expertise.getComments().isEmpty()) {
                                            ArrayList<ReviewComment> comments = expertise.getComments();
                                            if (status) {
                                                ReviewComment refComment = new ReviewComment();
                                                refComment.setId(sessionId);
                                                int indexOfComment = comments.indexOf(refComment);
                                                if (indexOfComment == -1) {
                                                    return;
                                                }
                                                // If comment has been deleted then remove it.
                                                // Then update the comment count.
                                                comments.remove(indexOfComment);
                                                expertise.setComments(comments);
                                                expertise.setCommentCount(Math.max(expertise.getCommentCount() - 1, 0));
                                            }
                                        }
                                        expertE = true;
                                    }
                                }
                            }

                            setFeedHeaderSocialVisibleFor(expertD, expertE);
                        }
                        break;
                    }

                    // Collection results work through sessionId as the collection id: 2301 sets
                    // the flag, 2302 clears it, 2303 removes the collection and 2304 copies fields
                    // from the ResponseUpdate in inputData.
                    case 2301:
                        setFeedItemFlag(sessionId, true);
                        break;
                    case 2302:
                        setFeedItemFlag(sessionId, false);
                        break;
                    case 2303:
                        removeFeedItemsById(sessionId);
                        break;
                    case 2304:
                        updateFeedItem(sessionId, (ResponseUpdate) inputData);
                        break;
                    default:
                        break;
                }


                // Both feeds are refetched; the city feed refresh shows its swipe spinner.
                if (forceRefresh) {
                    refreshMyFeed();
                    refreshLocalFeed(true);
                }


            } else {

                // Failure path: undoes local changes made before the job ran, using sessionId or
                // data to find the items.
                AppUtils.logDebug(TAG, "Status Fail");

                // FAIL SCENARIO
                if (userId == prefs.getInt("uid", 0) && (type == 200 ||
                        type == 100 || type == 101) && getFeedAdapter(1) != null && ApiParams.isOnline(activity)) {

                    // Reached only for the signed-in user's jobs of type 200, 100 or 101, with the
                    // my-feed adapter present and the device online. For type 200 the first footer
                    // placeholder, scored -1 by onUploadStarted, that still has footer items is
                    // removed.
                    if (type == 200) {
                        for (FeedGroup item : myFeedItems) {
                            // The break after the removal ends the for-each loop before its
                            // iterator is used again.
                            if (item.getScore() == -1 && item.footer.getItems() != null && item.footer.getItems().size() > 0) {
                                myFeedItems.remove(item);
                                refreshMyFeedAdapter();
                                break;
                            }
                        }
                    }
                }

                // The rollbacks look for the item that the job targeted and put back its earlier
                // state.
                switch (type) {
                    // A failed 103 marks the review as not liked and clears running. When online
                    // it takes back one like but never goes below zero, so a count of 5 becomes 4
                    // and a count of 0 stays 0. Offline the count is left as it is.
                    case 103: {
                        if ((myFeedItems != null && myFeedItems.size() > 0) || (localFeedItems != null && localFeedItems.size() > 0)) {
                            boolean nReviewD = false;
                            boolean nReviewE = false;

                            for (FeedGroup feedItem : myFeedItems) {
                                if ((feedItem.getAction().equals(REVIEW_TYPE) || feedItem.getAction().equals(WISHLIST_SOURCE_TYPE)) && feedItem.getObjects().get(0).getReview() != null) {
                                    Review2 review = feedItem.getObjects().get(0).getReview();

                                    if (review != null && review.getId() == sessionId) {
                                        review.setRunning(false);
                                        nReviewD = true;
                                        review.setLiked(false);
                                        int likeDelta = review.getLikeCount() > 0 ? -1 : 0;
                                        review.setLikeCount(ApiParams.isOnline(activity) ? likeDelta + review.getLikeCount() : review.getLikeCount());
                                    }
                                }
                            }

                            for (FeedGroup feedItem : localFeedItems) {
                                if ((feedItem.getAction().equals(REVIEW_TYPE) || feedItem.getAction().equals(WISHLIST_SOURCE_TYPE)) && feedItem.getObjects().get(0).getReview() != null) {
                                    Review2 review = feedItem.getObjects().get(0).getReview();

                                    if (review != null && review.getId() == sessionId) {
                                        review.setRunning(false);
                                        nReviewE = true;
                                        review.setLiked(false);
                                        int likeDelta = review.getLikeCount() > 0 ? -1 : 0;
                                        review.setLikeCount(ApiParams.isOnline(activity) ? likeDelta + review.getLikeCount() : review.getLikeCount());
                                    }
                                }
                            }

                            setFeedHeaderSocialVisibleFor(nReviewD, nReviewE);
                        }
                        break;
                    }

                    // A failed 104 marks the review as liked again and, when online, adds one
                    // back, so 4 becomes 5; offline the count is left as it is.
                    case 104: {
                        if ((myFeedItems != null && myFeedItems.size() > 0) || (localFeedItems != null && localFeedItems.size() > 0)) {
                            boolean nReviewD = false;
                            boolean nReviewE = false;

                            for (FeedGroup feedItem : myFeedItems) {
                                if ((feedItem.getAction().equals(REVIEW_TYPE) || feedItem.getAction().equals(WISHLIST_SOURCE_TYPE)) && feedItem.getObjects().get(0).getReview() != null) {
                                    Review2 review = feedItem.getObjects().get(0).getReview();

                                    if (review != null && review.getId() == sessionId) {
                                        review.setRunning(false);
                                        nReviewD = true;
                                        review.setLiked(true);
                                        review.setLikeCount(ApiParams.isOnline(activity) ? review.getLikeCount() + 1 : review.getLikeCount());
                                    }
                                }
                            }

                            for (FeedGroup feedItem : localFeedItems) {
                                if ((feedItem.getAction().equals(REVIEW_TYPE) || feedItem.getAction().equals(WISHLIST_SOURCE_TYPE)) && feedItem.getObjects().get(0).getReview() != null) {
                                    Review2 review = feedItem.getObjects().get(0).getReview();

                                    if (review != null && review.getId() == sessionId) {
                                        review.setRunning(false);
                                        nReviewE = true;
                                        review.setLiked(true);
                                        review.setLikeCount(ApiParams.isOnline(activity) ? review.getLikeCount() + 1 : review.getLikeCount());
                                    }
                                }
                            }

                            setFeedHeaderSocialVisibleFor(nReviewD, nReviewE);
                        }
                        break;
                    }

                    // A failed 150 or 151 changes no values; it only refreshes the adapters of the
                    // lists that hold a matching subzone.
                    case 150:
                    case 151: {
                        if ((myFeedItems != null && myFeedItems.size() > 0) || (localFeedItems != null && localFeedItems.size() > 0)) {
                            boolean nExpertD = false;
                            boolean nExpertE = false;

                            for (FeedGroup feedItem : myFeedItems) {
                                if (feedItem.getAction().equals(AppUtils.subzoneExpertType)) {
                                    Expertise expertise = feedItem.getObjects().get(0).getSubzone();
                                    if (expertise != null && expertise.getType().equals(data)) {
                                        nExpertD = true;
                                    }
                                }
                            }

                            for (FeedGroup feedItem : localFeedItems) {
                                if (feedItem.getAction().equals(AppUtils.subzoneExpertType)) {
                                    Expertise expertise = feedItem.getObjects().get(0).getSubzone();
                                    if (expertise != null && expertise.getType().equals(data)) {
                                        nExpertE = true;
                                    }
                                }
                            }

                            setFeedHeaderSocialVisibleFor(nExpertD, nExpertE);
                        }
                        break;
                    }

                    // Photos in photo-added groups and in review photo lists whose id equals data
                    // lose liked state. When online their count drops by one down to zero, so a
                    // count of 1 becomes 0 and 0 stays 0.
                    case 203: {
                        // Roll back the like of a photo
                        if ((myFeedItems != null && myFeedItems.size() > 0) || (localFeedItems != null && localFeedItems.size() > 0)) {
                            boolean nPhotoD = false;
                            boolean nPhotoE = false;
                            for (FeedGroup item : myFeedItems) {

                                if (item.getAction().equals(PHOTO_ADDED_TYPE)) {
                                    for (int ii = 0; ii < item.getObjects().size(); ii++) {
                                        Photo photo = item.getObjects().get(ii).getPhoto();
                                        if (photo != null && photo.getId().equals(data)) {
                                            photo.setRunning(false);
                                            photo.setLiked(false);
                                            int likeDelta = photo.getLikeCount() > 0 ? -1 : 0;
                                            photo.setLikeCount(ApiParams.isOnline(activity) ? likeDelta + photo.getLikeCount() : photo.getLikeCount());

                                            nPhotoD = true;
                                        }
                                    }
                                } else if (item.getAction().equals(REVIEW_TYPE)) {
                                    for (int ii = 0; ii < item.getObjects().get(0).getReview().getPhotos().size(); ii++) {
                                        Photo photo = item.getObjects().get(0).getReview().getPhotos().get(ii);
                                        if (photo != null && photo.getId().equals(data)) {
                                            photo.setRunning(false);
                                            photo.setLiked(false);
                                            int likeDelta = photo.getLikeCount() > 0 ? -1 : 0;
                                            photo.setLikeCount(ApiParams.isOnline(activity) ? likeDelta + photo.getLikeCount() : photo.getLikeCount());

                                            nPhotoD = true;
                                        }
                                    }
                                }
                            }

                            for (FeedGroup item : localFeedItems) {

                                if (item.getAction().equals(PHOTO_ADDED_TYPE)) {
                                    for (int ii = 0; ii < item.getObjects().size(); ii++) {
                                        Photo photo = item.getObjects().get(ii).getPhoto();
                                        if (photo != null && photo.getId().equals(data)) {
                                            photo.setRunning(false);
                                            photo.setLiked(false);
                                            int likeDelta = photo.getLikeCount() > 0 ? -1 : 0;
                                            photo.setLikeCount(ApiParams.isOnline(activity) ? likeDelta + photo.getLikeCount() : photo.getLikeCount());

                                            nPhotoE = true;
                                        }
                                    }
                                } else if (item.getAction().equals(REVIEW_TYPE)) {
                                    for (int ii = 0; ii < item.getObjects().get(0).getReview().getPhotos().size(); ii++) {
                                        Photo photo = item.getObjects().get(0).getReview().getPhotos().get(ii);
                                        if (photo != null && photo.getId().equals(data)) {
                                            photo.setRunning(false);
                                            photo.setLiked(false);
                                            int likeDelta = photo.getLikeCount() > 0 ? -1 : 0;
                                            photo.setLikeCount(ApiParams.isOnline(activity) ? likeDelta + photo.getLikeCount() : photo.getLikeCount());

                                            nPhotoE = true;
                                        }
                                    }
                                }
                            }

                            setFeedHeaderSocialVisibleFor(nPhotoD, nPhotoE);
                        }
                        break;
                    }

                    // The reverse of the 203 rollback: matching photos are marked liked again and,
                    // when online, their count rises by one.
                    case 204: {
                        // Roll back the unlike of a photo
                        if ((myFeedItems != null && myFeedItems.size() > 0) || (localFeedItems != null && localFeedItems.size() > 0)) {
                            boolean nPhotoD = false;
                            boolean nPhotoE = false;
                            for (FeedGroup item : myFeedItems) {

                                if (item.getAction().equals(PHOTO_ADDED_TYPE)) {
                                    for (int ii = 0; ii < item.getObjects().size(); ii++) {
                                        Photo photo = item.getObjects().get(ii).getPhoto();
                                        if (photo != null && photo.getId().equals(data)) {
                                            photo.setRunning(false);
                                            photo.setLiked(true);
                                            photo.setLikeCount(ApiParams.isOnline(activity) ? photo.getLikeCount() + 1 : photo.getLikeCount());

                                            nPhotoD = true;
                                        }
                                    }
                                } else if (item.getAction().equals(REVIEW_TYPE)) {
                                    for (int ii = 0; ii < item.getObjects().get(0).getReview().getPhotos().size(); ii++) {
                                        Photo photo = item.getObjects().get(0).getReview().getPhotos().get(ii);
                                        if (photo != null && photo.getId().equals(data)) {
                                            photo.setRunning(false);
                                            photo.setLiked(true);
                                            photo.setLikeCount(ApiParams.isOnline(activity) ? photo.getLikeCount() + 1 : photo.getLikeCount());

                                            nPhotoD = true;
                                        }
                                    }
                                }
                            }

                            for (FeedGroup item : localFeedItems) {

                                if (item.getAction().equals(PHOTO_ADDED_TYPE)) {
                                    for (int ii = 0; ii < item.getObjects().size(); ii++) {
                                        Photo photo = item.getObjects().get(ii).getPhoto();
                                        if (photo != null && photo.getId().equals(data)) {
                                            photo.setRunning(false);
                                            photo.setLiked(true);
                                            photo.setLikeCount(ApiParams.isOnline(activity) ? photo.getLikeCount() + 1 : photo.getLikeCount());

                                            nPhotoE = true;
                                        }
                                    }
                                } else if (item.getAction().equals(REVIEW_TYPE)) {
                                    for (int ii = 0; ii < item.getObjects().get(0).getReview().getPhotos().size(); ii++) {
                                        Photo photo = item.getObjects().get(0).getReview().getPhotos().get(ii);
                                        if (photo != null && photo.getId().equals(data)) {
                                            photo.setRunning(false);
                                            photo.setLiked(true);
                                            photo.setLikeCount(ApiParams.isOnline(activity) ? photo.getLikeCount() + 1 : photo.getLikeCount());

                                            nPhotoE = true;
                                        }
                                    }
                                }
                            }

                            setFeedHeaderSocialVisibleFor(nPhotoD, nPhotoE);
                        }
                        break;
                    }

                    // A probe UserData with only its id set to sessionId is used for matching,
                    // which relies on UserData.equals comparing ids. Matching users get their
                    // follow status cleared.
                    case 300: {
                        UserData followingUser = new UserData();
                        followingUser.setId(sessionId);

                        boolean nFollowChangedD = false;
                        boolean nFollowChangedE = false;

                        if (myFeedItems != null && myFeedItems.size() > 0) {
                            for (FeedGroup item : myFeedItems) {
                                if (item.getAction().equals(FOLLOW_TYPE)) {
                                    for (FeedItem subject : item.getSubjects()) {
                                        UserData sUser = subject.getUser();
                                        if (sUser.equals(followingUser)) {
                                            sUser.setFollowStatus(false);
                                            nFollowChangedD = true;
                                        }
                                    }
                                } else if (item.getAction().equals(AppUtils.checkinType) || item.getAction().equals(AppUtils.reviewType) ||
                                        item.getAction().equals(AppUtils.userTaggedType) || item.getAction().equals(AppUtils.photoAddedType) ||
                                        item.getAction().equals(AppUtils.addedUserCollectionType) || item.getAction().equals(AppUtils.userTaggedPhotoType)
                                        || item.getAction().equals(AppUtils.subzoneExpertType)) {
                                    FeedItem actor = item.getActors().get(0);
                                    if (actor.getUser().equals(followingUser)) {
                                        actor.getUser().setFollowStatus(false);
                                        nFollowChangedD = true;
                                    }
                                }
                            }
                        }

                        // In the city feed only the first actor of the listed actions is checked;
                        // follow-group subjects are not.
                        if (localFeedItems != null && localFeedItems.size() > 0) {

                            for (FeedGroup item : localFeedItems) {
                                if (item.getAction().equals(AppUtils.checkinType) || item.getAction().equals(AppUtils.reviewType) ||
                                        item.getAction().equals(AppUtils.userTaggedType) || item.getAction().equals(AppUtils.photoAddedType) ||
                                        item.getAction().equals(AppUtils.addedUserCollectionType) || item.getAction().equals(AppUtils.userTaggedPhotoType)
                                        || item.getAction().equals(AppUtils.subzoneExpertType)) {
                                    FeedItem actor = item.getActors().get(0);

                                    if (actor.getUser().equals(followingUser)) {
                                        actor.getUser().setFollowStatus(false);
                                        nFollowChangedE = true;
                                    }
                                }
                            }
                        }

                        // Matching suggestions have their follow status cleared, and that adapter
                        // is notified directly, whatever the state of listTouched.
                        if (suggestedUsersAdapter != null && suggestedUsersAdapter.users != null && suggestedUsersAdapter.users.size() > 0) {
                            boolean nFollow2Changed = false;
                            for (UserData suggestedUser : suggestedUsersAdapter.users) {
                                if (suggestedUser.equals(followingUser)) {
                                    suggestedUser.setFollowStatus(false);
                                    nFollow2Changed = true;
                                }
                            }

                            if (nFollow2Changed && suggestedUsersAdapter != null) {
                                suggestedUsersAdapter.notifyDataSetChanged();
                            }

                        }

                        setFeedHeaderSocialVisibleFor(nFollowChangedD, nFollowChangedE);
                        break;
                    }

                    // The reverse of the 300 rollback: users matched by the probe id get their
                    // follow status set again, in follow-group subjects and first actors of both
                    // lists and in the suggestions.
                    case 301: {
                        UserData followingUser1 = new UserData();
                        followingUser1.setId(sessionId);

                        boolean nFollowChangedD = false;
                        boolean nFollowChangedE = false;

                        if (myFeedItems != null && myFeedItems.size() > 0) {
                            for (FeedGroup item : myFeedItems) {
                                if (item.getAction().equals(FOLLOW_TYPE)) {
                                    for (FeedItem subject : item.getSubjects()) {
                                        UserData sUser = subject.getUser();
                                        if (sUser.equals(followingUser1)) {
                                            sUser.setFollowStatus(true);
                                            nFollowChangedD = true;
                                        }
                                    }
                                } else if (item.getAction().equals(AppUtils.checkinType) || item.getAction().equals(AppUtils.reviewType) ||
                                        item.getAction().equals(AppUtils.userTaggedType) || item.getAction().equals(AppUtils.addedUserCollectionType) ||
                                        item.getAction().equals(AppUtils.photoAddedType) || item.getAction().equals(AppUtils.userTaggedPhotoType)
                                        || item.getAction().equals(AppUtils.subzoneExpertType)) {
                                    FeedItem actor = item.getActors().get(0);
                                    if (actor.getUser().equals(followingUser1)) {
                                        actor.getUser().setFollowStatus(true);
                                        nFollowChangedD = true;
                                    }
                                }
                            }
                        }

                        if (localFeedItems != null && localFeedItems.size() > 0) {

                            for (FeedGroup item : localFeedItems) {
                                if (item.getAction().equals(FOLLOW_TYPE)) {
                                    for (FeedItem subject : item.getSubjects()) {
                                        UserData sUser = subject.getUser();
                                        if (sUser.equals(followingUser1)) {
                                            sUser.setFollowStatus(true);
                                            nFollowChangedE = true;
                                        }
                                    }
                                } else if (item.getAction().equals(AppUtils.checkinType) || item.getAction().equals(AppUtils.reviewType) ||
                                        item.getAction().equals(AppUtils.userTaggedType) || item.getAction().equals(AppUtils.photoAddedType) ||
                                        item.getAction().equals(AppUtils.addedUserCollectionType) || item.getAction().equals(AppUtils.userTaggedPhotoType)
                                        || item.getAction().equals(AppUtils.subzoneExpertType)) {
                                    FeedItem actor = item.getActors().get(0);

                                    if (actor.getUser().equals(followingUser1)) {
                                        actor.getUser().setFollowStatus(true);
                                        nFollowChangedE = true;
                                    }
                                }
                            }
                        }

                        if (suggestedUsersAdapter != null && suggestedUsersAdapter.users != null && suggestedUsersAdapter.users.size() > 0) {
                            boolean nFollow2Changed = false;
                            for (UserData suggestedUser : suggestedUsersAdapter.users) {
                                if (suggestedUser.equals(followingUser1)) {
                                    suggestedUser.setFollowStatus(true);
                                    nFollow2Changed = true;
                                }
                            }

                            if (nFollow2Changed && suggestedUsersAdapter != null) {
                                suggestedUsersAdapter.notifyDataSetChanged();
                            }

                        }

                        setFeedHeaderSocialVisibleFor(nFollowChangedD, nFollowChangedE);
                        break;
                    }

                    // A failed 600 clears only the running flag on the restaurant whose id equals
                    // sessionId, in photo-added, review and the listed subject groups; the
                    // wishlisted value is not touched.
                    case 600: {
                        Restaurant2 oldRest = new Restaurant2();
                        oldRest.setId(sessionId);

                        if ((myFeedItems != null && myFeedItems.size() > 0) || (localFeedItems != null && localFeedItems.size() > 0)) {
                            boolean nRestChangedD = false;
                            boolean nRestChangedE = false;

                            for (FeedGroup feedItem : myFeedItems) {
                                if (feedItem.getAction().equals(PHOTO_ADDED_TYPE) || feedItem.getAction().equals(REVIEW_TYPE)) {
                                    if (feedItem.getSubjects() != null && feedItem.getSubjects().size() > 0) {
                                        Restaurant2 rest = feedItem.getSubjects().get(0).getRestaurant();
                                        if (rest != null && rest.equals(oldRest)) {
                                            rest.setWishlistRunning(false);
                                            nRestChangedD = true;
                                        }
                                    }
                                } else if (feedItem.getAction().equals(RATE_TYPE) || feedItem.getAction().equals(WISHLIST_TYPE)
                                        || feedItem.getAction().equals(FAVORITE_TYPE) || feedItem.getAction().equals(VISITED_TYPE)
                                        || feedItem.getAction().equals(CHECKIN_TYPE)) {
                                    for (FeedItem singleFeedItem : feedItem.getSubjects()) {
                                        Restaurant2 rest = singleFeedItem.getRestaurant();
                                        if (rest.equals(oldRest)) {
                                            rest.setWishlistRunning(false);
                                            nRestChangedD = true;
                                        }
                                    }
                                }
                            }

                            for (FeedGroup feedItem : localFeedItems) {
                                if (feedItem.getAction().equals(PHOTO_ADDED_TYPE) || feedItem.getAction().equals(REVIEW_TYPE)) {
                                    if (feedItem.getSubjects() != null && feedItem.getSubjects().size() > 0) {
                                        Restaurant2 rest = feedItem.getSubjects().get(0).getRestaurant();
                                        if (rest != null && rest.equals(oldRest)) {
                                            rest.setWishlistRunning(false);
                                            nRestChangedE = true;
                                        }
                                    }
                                } else if (feedItem.getAction().equals(RATE_TYPE) || feedItem.getAction().equals(WISHLIST_TYPE)
                                        || feedItem.getAction().equals(FAVORITE_TYPE) || feedItem.getAction().equals(VISITED_TYPE)
                                        || feedItem.getAction().equals(CHECKIN_TYPE)) {
                                    for (FeedItem singleFeedItem : feedItem.getSubjects()) {
                                        Restaurant2 rest = singleFeedItem.getRestaurant();
                                        if (rest.equals(oldRest)) {
                                            rest.setWishlistRunning(false);
                                            nRestChangedE = true;
                                        }
                                    }
                                }
                            }
                            setFeedHeaderSocialVisibleFor(nRestChangedD, nRestChangedE);
                        }
                        break;
                    }

                    // A failed 601 clears only the running flag, but also covers wishlist-source
                    // groups and the restaurant of the first subject's photo in photo-comment and
                    // photo-like groups.
                    case 601: {
                        Restaurant2 oldRest = new Restaurant2();
                        oldRest.setId(sessionId);

                        if ((myFeedItems != null && myFeedItems.size() > 0) || (localFeedItems != null && localFeedItems.size() > 0)) {
                            boolean nRestChangedD = false;
                            boolean nRestChangedE = false;

                            for (FeedGroup feedItem : myFeedItems) {
                                if (feedItem.getAction().equals(PHOTO_ADDED_TYPE) || feedItem.getAction().equals(REVIEW_TYPE)
                                        || feedItem.getAction().equals(WISHLIST_SOURCE_TYPE)) {
                                    if (feedItem.getSubjects() != null && feedItem.getSubjects().size() > 0) {
                                        Restaurant2 rest = feedItem.getSubjects().get(0).getRestaurant();
                                        if (rest != null && rest.equals(oldRest)) {
                                            rest.setWishlistRunning(false);
                                            nRestChangedD = true;
                                        }
                                    }
                                } else if (feedItem.getAction().equals(PHOTO_COMMENT_TYPE) || feedItem.getAction().equals(PHOTO_LIKE_TYPE)) {
                                    Restaurant2 rest = feedItem.getSubjects().get(0).getPhoto().getRestaurant();
                                    if (rest != null && rest.equals(oldRest)) {
                                        rest.setWishlistRunning(false);
                                        nRestChangedD = true;
                                    }
                                } else if (feedItem.getAction().equals(RATE_TYPE) || feedItem.getAction().equals(WISHLIST_TYPE)
                                        || feedItem.getAction().equals(FAVORITE_TYPE) || feedItem.getAction().equals(VISITED_TYPE)
                                        || feedItem.getAction().equals(CHECKIN_TYPE)) {
                                    for (FeedItem singleFeedItem : feedItem.getSubjects()) {
                                        Restaurant2 rest = singleFeedItem.getRestaurant();
                                        if (rest.equals(oldRest)) {
                                            rest.setWishlistRunning(false);
                                            nRestChangedD = true;
                                        }
                                    }
                                }
                            }

                            for (FeedGroup feedItem : localFeedItems) {
                                if (feedItem.getAction().equals(PHOTO_ADDED_TYPE) || feedItem.getAction().equals(REVIEW_TYPE)
                                        || feedItem.getAction().equals(WISHLIST_SOURCE_TYPE)) {
                                    if (feedItem.getSubjects() != null && feedItem.getSubjects().size() > 0) {
                                        Restaurant2 rest = feedItem.getSubjects().get(0).getRestaurant();
                                        if (rest != null && rest.equals(oldRest)) {
                                            rest.setWishlistRunning(false);
                                            nRestChangedE = true;
                                        }
                                    }
                                } else if (feedItem.getAction().equals(PHOTO_COMMENT_TYPE) || feedItem.getAction().equals(PHOTO_LIKE_TYPE)) {
                                    Restaurant2 rest = feedItem.getSubjects().get(0).getPhoto().getRestaurant();
                                    if (rest != null && rest.equals(oldRest)) {
                                        rest.setWishlistRunning(false);
                                        nRestChangedE = true;
                                    }
                                } else if (feedItem.getAction().equals(RATE_TYPE) || feedItem.getAction().equals(WISHLIST_TYPE)
                                        || feedItem.getAction().equals(FAVORITE_TYPE) || feedItem.getAction().equals(VISITED_TYPE)
                                        || feedItem.getAction().equals(CHECKIN_TYPE)) {
                                    for (FeedItem singleFeedItem : feedItem.getSubjects()) {
                                        Restaurant2 rest = singleFeedItem.getRestaurant();
                                        if (rest.equals(oldRest)) {
                                            rest.setWishlistRunning(false);
                                            nRestChangedE = true;
                                        }
                                    }
                                }
                            }
                            setFeedHeaderSocialVisibleFor(nRestChangedD, nRestChangedE);
                        }
                        break;
                    }

                    // A failed 2301 clears the collection flag and a failed 2302 sets it, the
                    // opposite of their success cases.
                    case 2301:
                        setFeedItemFlag(sessionId, false);
                        break;
                    case 2302:
                        setFeedItemFlag(sessionId, true);
                        break;
                    default:
                        break;
                }

            }
        } catch (Exception exception) {
            // Any exception from a cast, a parse or a missing nested object is logged here;
            // updates made before it stay in place.
            CrashReporter.logException(exception);
        }

    }

    /**
     * Returns true when any photo in the review's photo list has an id equal to the given string;
     * a null review gives false.
     */
    private boolean hasItemWithType(Review2 review, String photoType) {
        if (review != null) {
            for (Photo p2 : review.getPhotos()) {
                if (p2.getId().equals(photoType)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Removes the collection whose id equals collId from every added-collection group in both
     * lists. A group whose last object is that collection is removed as a whole, and both adapters
     * refresh if anything changed.
     */
    private void removeFeedItemsById(int collId) {
        boolean refreshListItems = false;
        // Explicit iterators are used so removal inside the loops goes through Iterator.remove and
        // does not throw ConcurrentModificationException.
        if (myFeedItems != null && !myFeedItems.isEmpty()) {
            Iterator<FeedGroup> myFeedIterator = myFeedItems.iterator();
            while (myFeedIterator.hasNext()) {
                FeedGroup item = myFeedIterator.next();
                // Match in objects
                if (item.getAction().equals(AppUtils.addedUserCollectionType)) {

                    ArrayList<FeedItem> myFeedObjects = item.getObjects();
                    Iterator<FeedItem> myFeedInnerIterator = myFeedObjects.iterator();
                    while (myFeedInnerIterator.hasNext()) {
                        FeedItem obj = myFeedInnerIterator.next();
                        // Each object of an added-collection group is expected to carry a user
                        // collection; a null one throws, which the onUploadFinished catch logs.
                        if (obj != null && obj.getUserCollection().getId() == collId) {
                            // Remove the whole group if it is the last collection item
                            if (item.getObjects().size() == 1) {
                                // With only one object left, the whole group goes, and the inner
                                // loop stops because the removed group's iterator must not be used
                                // further.
                                myFeedIterator.remove();
                                refreshListItems = true;
                                break;
                            }
                            // Remove item from objects
                            myFeedInnerIterator.remove();
                            refreshListItems = true;
                        }
                        // The object list is written back to the group after every inner step; it
                        // is the same list object that the iterator changed.
                        item.setObjects(myFeedObjects);
                    }
                }
            }
        }

        if (localFeedItems != null && !localFeedItems.isEmpty()) {

            Iterator<FeedGroup> localFeedIterator = localFeedItems.iterator();
            while (localFeedIterator.hasNext()) {
                FeedGroup item = localFeedIterator.next();
                if (item.getAction().equals(AppUtils.addedUserCollectionType)) {
                    ArrayList<FeedItem> localFeedObjects = item.getObjects();
                    Iterator<FeedItem> localFeedInnerIterator = localFeedObjects.iterator();
                    // shouldBreak plays the role of the inner break in the my-feed loop: it stops
                    // the inner scan and skips writing objects back to a group that was just
                    // removed.
                    boolean shouldBreak = false;
                    while (localFeedInnerIterator.hasNext()) {
                        FeedItem obj = localFeedInnerIterator.next();
                        if (obj != null && obj.getUserCollection().getId() == collId) {
                            // Remove the whole group if it is the last collection item
                            if (item.getObjects().size() == 1) {
                                shouldBreak = true;
                                localFeedIterator.remove();
                                refreshListItems = true;
                            } else {
                                // Remove item from objects
                                localFeedInnerIterator.remove();
                                refreshListItems = true;
                            }

                            if (shouldBreak) {
                                break;
                            }
                        }
                    }
                    if (!shouldBreak) {
                        item.setObjects(localFeedObjects);
                    }
                }
            }
        }

        // Both adapters are refreshed when either list changed.
        if (refreshListItems) {
            refreshMyFeedAdapter();
            refreshLocalFeedAdapter();
        }
    }

    /**
     * Matches collections by the old id collId and then overwrites id, title, count, description
     * and thumbnail from the response, so later events must use the new id. Each adapter is
     * refreshed only when its own list had a match.
     */
    public void updateFeedItem(int collId, ResponseUpdate data) {
        boolean forceRefreshMyFeed = false;
        if (myFeedItems != null && !myFeedItems.isEmpty()) {
            for (FeedGroup item : myFeedItems) {
                // Match in objects
                if (item.getAction().equals(AppUtils.addedUserCollectionType)) {
                    for (FeedItem obj : item.getObjects()) {
                        if (obj != null && obj.getUserCollection().getId() == collId) {
                            obj.getUserCollection().setId(data.getId());
                            obj.getUserCollection().setTitle(data.getTitle());
                            obj.getUserCollection().setCount(data.getCount());
                            obj.getUserCollection().setDescription(data.getDescription());
                            obj.getUserCollection().setThumbnail(data.getThumbnail());
                            forceRefreshMyFeed = true;
                        }
                    }
                }
            }
        }

        boolean forceRefreshLocalFeed = false;
        if (localFeedItems != null && !localFeedItems.isEmpty()) {
            for (FeedGroup item : localFeedItems) {
                if (item.getAction().equals(AppUtils.addedUserCollectionType)) {
                    for (FeedItem obj : item.getObjects()) {
                        if (obj != null && obj.getUserCollection().getId() == collId) {
                            obj.getUserCollection().setId(data.getId());
                            obj.getUserCollection().setTitle(data.getTitle());
                            obj.getUserCollection().setCount(data.getCount());
                            obj.getUserCollection().setDescription(data.getDescription());
                            obj.getUserCollection().setThumbnail(data.getThumbnail());
                            forceRefreshLocalFeed = true;
                        }
                    }
                }
            }
        }

        // Each feed's adapter is refreshed when its list changed.
        if (forceRefreshMyFeed) {
            refreshMyFeedAdapter();
        }
        if (forceRefreshLocalFeed) {
            refreshLocalFeedAdapter();
        }
    }

    /**
     * Sets the flag on each collection with id collId in added-collection groups of both lists,
     * then refreshes the my-feed adapter if it matched, otherwise the city adapter if that
     * matched.
     */
    private void setFeedItemFlag(int collId, boolean flag) {
        boolean forceRefreshMyFeed = false;
        if (myFeedItems != null && !myFeedItems.isEmpty()) {
            for (FeedGroup item : myFeedItems) {
                // Match in objects
                if (item.getAction().equals(AppUtils.addedUserCollectionType)) {
                    for (FeedItem obj : item.getObjects()) {
                        if (obj != null && obj.getUserCollection().getId() == collId) {
                            obj.getUserCollection().setFlag(flag);
                            forceRefreshMyFeed = true;
                        }
                    }
                }
            }
        }

        boolean forceRefreshLocalFeed = false;
        if (localFeedItems != null && !localFeedItems.isEmpty()) {
            for (FeedGroup item : localFeedItems) {
                if (item.getAction().equals(AppUtils.addedUserCollectionType)) {
                    for (FeedItem obj : item.getObjects()) {
                        if (obj != null && obj.getUserCollection().getId() == collId) {
                            obj.getUserCollection().setFlag(flag);
                            forceRefreshLocalFeed = true;
                        }
                    }
                }
            }
        }

        if (forceRefreshMyFeed) {
            refreshMyFeedAdapter();
        } else if (forceRefreshLocalFeed) {
            refreshLocalFeedAdapter();
        }
    }


    /**
     * The first flag refreshes the my-feed adapter and the second the city adapter; the header is
     * not touched despite the method name.
     */
    private void setFeedHeaderSocialVisibleFor(boolean nFollowChangedD, boolean nFollowChangedE) {

        if (nFollowChangedE) {
            refreshLocalFeedAdapter();
        }

        if (nFollowChangedD) {
            refreshMyFeedAdapter();
        }
    }

    /**
     * Adds a placeholder group to the top of my feed when the signed-in user starts a job of type
     * 200, 100 or 101, so the pending upload shows at once. onUploadFinished later removes it by
     * its upload or request id.
     */
    @Override
    public void onUploadStarted(int type, int userId, String data, Object inputData) {

        try {
            if (!isAdded() || notInitialized) {
                return;
            }

            AppUtils.logDebug("UPLOAD STARTED", "upload started " + type);

            // Jobs of other types and of other users change nothing here.
            if ((type == 200 || type == 100 || type == 101) && userId == prefs.getInt("uid", 0)) {
                FeedGroup container = new FeedGroup();

                if (type == 200) {
                    // A score of -1 marks a footer placeholder, which is what the failure cleanup
                    // in onUploadFinished looks for. The timestamp is in seconds, so a time of
                    // 1,700,000,000,123 ms becomes 1,700,000,000.
                    container.setScore(-1L);
                    container.setTimestamp(System.currentTimeMillis() / 1000);

                    container.footer = (FeedFooter) inputData;
                    container.setGroupId(Integer.toString(container.footer.getUploadId()));
                } else if (type == 100 || type == 101) {
                    // Review-style jobs get score -2 and carry their data as a header, and the
                    // group id comes from the header's requestId.
                    container.setScore(-2L);
                    container.setTimestamp(System.currentTimeMillis() / 1000);

                    container.header = (ActivityResultData) inputData;
                    container.setGroupId(Integer.toString(container.header.requestId));
                }

                // When my feed already has items, the placeholder is added only if an equal group
                // is not already there, then the list jumps to the top and my feed is selected.
                if (myFeedItems != null && myFeedItems.size() > 0 && !myFeedItems.contains(container)) {
                    myFeedItems.add(0, container);

                    refreshMyFeedAdapter();
                    setFeedSelection(0);
                    selectMyFeedTab();
                } else if (myFeedItems == null || myFeedItems.size() == 0) {
                    setSuggestedHeaderVisible(false);

                    if (feedAdapter != null && feedPager != null) {

                        FeedAdapter placeholderAdapter = new FeedAdapter(activity, R.layout.feed_rate_snippet, myFeedItems, true, this, "");

                        getFeedList(MY_FEED_INDEX).setTag(R.id.feed_list, placeholderAdapter);
                        getFeedList(MY_FEED_INDEX).setAdapter(placeholderAdapter);
                    } else {
                        // Without a pager adapter only the pager is looked up again; the
                        // placeholder is still added to the list below.
                        setupViewPager();
                    }

                    if (myFeedItems != null && !myFeedItems.contains(container)) {
                        boolean hasContainer = false;

                        // A second check by group id skips the insert when a group with the same
                        // id is already in the list, even if equals does not match it.
                        for (FeedGroup group : myFeedItems) {
                            if (group.getGroupId().equals(container.getGroupId())) {
                                hasContainer = true;
                                break;
                            }
                        }

                        if (!hasContainer) {
                            myFeedItems.add(0, container);
                            refreshMyFeedAdapter();
                            selectMyFeedTab();
                        }

                        // The list jumps to the top whether or not a new placeholder was added.
                        setFeedSelection(0);
                    }
                }
            }
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }

    }

    public void startUploadFromBundle(@NonNull Bundle bun, Activity activity) {
        AppUtils.logDebug("FeedFragment", "startingUpload");
        // Only request codes 2333 and 101 start an upload; others are ignored.
        if (bun.getInt("request_code") == 2333 || bun.getInt("request_code") == 101) {

            try {
                // prefs is loaded here when this is called before onActivityCreated has set it.
                if (prefs == null)
                    prefs = AppPreferences.getPreferences();

                ActivityResultData review = AppUtils.buildReviewRequest(bun);
                AppUtils.logDebug("tagshare", review.primaryText + " " + review.secondaryText);

                // The review request built from the bundle is queued with a new UploadTask for the
                // signed-in user, stamped with the current time in seconds.
                AppUtils.queueReviewUpload(review, new UploadTask(0, prefs.getInt("uid", 0), System.currentTimeMillis() / 1000, 1, new byte[2]));
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    public void deleteUpload(int entityType) {
        // The stored upload is deleted first, then the app is notified through notifyCityChanged
        // with the same value.
        UploadStore.delete(entityType);
        app.notifyCityChanged(entityType);
    }

    /**
     * The task's callbacks show the swipe spinner for a refresh or the full-screen progress
     * otherwise, and on a result either show suggested users in my feed's list or show the
     * no-content state.
     */
    private void fetchSuggestedUsers(boolean isRefresh) {
        new SuggestedUsersTask(activity, isRefresh) {
            @Override
            protected void onLoadStart() {
                if (isRefresh) {
                    startRefreshing(MY_FEED_INDEX);
                } else {
                    setProgressVisible(MY_FEED_INDEX, 1);
                    setNoContentVisible(MY_FEED_INDEX, 0);
                }
            }

            @Override
            protected void onUsersLoaded(boolean success) {
                // A result that arrives after the fragment is detached or after the task is
                // cancelled is dropped.
                if (!isAdded() || isCancelled()) {
                    return;
                }

                setRefreshing2(false, MY_FEED_INDEX);
                setProgressVisible(MY_FEED_INDEX, 0);

                if (success) {
                    setNoContentVisible(MY_FEED_INDEX, 0);
                    setSwipeRefreshVisible(MY_FEED_INDEX, 1);

                    setSuggestedHeaderVisible(true);

                    // On success the suggestions adapter replaces the feed adapter on my feed's
                    // list, and the header is attached above it.
                    suggestedUsersAdapter = new SuggestedUsersAdapter(activity.getApplicationContext(), R.layout.user_snippet_new, suggestedUsers, 0, 1);

                    if (getFeedList(MY_FEED_INDEX) != null) {
                        getFeedList(MY_FEED_INDEX).setAdapter(suggestedUsersAdapter);
                    }

                    addFeedHeader();
                } else {
                    // On failure the no-content view takes the place of the list.
                    setNoContentVisible(MY_FEED_INDEX, 1);
                    setSwipeRefreshVisible(MY_FEED_INDEX, 0);

                    setSuggestedHeaderVisible(false);
                }
            }
        };
    }

    /**
     * Builds a new suggestions adapter over the users and renders at most three rows straight into
     * the header container, which is cleared first.
     */
    private void showSuggestedUsers(ArrayList<UserData> users) {
        suggestedUsersAdapter = new SuggestedUsersAdapter(activity.getApplicationContext(), R.layout.user_snippet_new, users, 0);

        headerView.findViewById(R.id.feed_header_suggested_fb_seperator).setVisibility(View.VISIBLE);
        headerView.findViewById(R.id.feed_footer_suggested_fb_seperator).setVisibility(View.VISIBLE);
        LinearLayout suggestedUserList = (LinearLayout) headerView.findViewById(R.id.feed_header_suggested_fb_friend_container);
        suggestedUserList.removeAllViews();

        // Math.min caps the row count: five users give three rows and two users give two.
        for (int ii = 0; ii < Math.min(3, users.size()); ii++) {
            suggestedUserList.addView(suggestedUsersAdapter.getView(ii, null, null));
        }
    }

    /**
     * Records the login only; the feeds are refreshed in the next onResume.
     */
    @Override
    public void userHasLoggedIn() {
        loggedIn = true;
    }

    /**
     * A tap on a feed break line trims my feed through scheduleFeedTrim with the same arguments.
     */
    @Override
    public void onBreakLineClick(final String newMinScore, final int itemsToKeep) {
        scheduleFeedTrim(newMinScore, itemsToKeep);
    }

    /*
    * Photo added type - delete pic
    * */
    @Override
    public void onPhotoUploadDelete(final int uploadId) {
        // Deletes the upload only after the user confirms; cancel just dismisses the dialog.
        new CustomDialog.Builder(activity).setMessage(R.string.photo_delete_ask)
                .setPositiveButtonText(R.string.ok)
                .setNegativeButtonText(R.string.dialog_cancel)
                .setDialogClickListener(new CustomDialog.DialogClickListener() {
                    @Override
                    public void onPositiveButtonClicked(CustomDialog dialog) {
                        deleteUpload(uploadId);
                    }

                    @Override
                    public void onNegativeButtonClicked(CustomDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /*
    * Review type - delete review
    * */
    @Override
    public void onReviewUploadDelete(final int uploadId) {
        // Same confirm-then-delete flow as onPhotoUploadDelete, with the review message.
        new CustomDialog.Builder(activity).setMessage(R.string.review_delete_ask)
                .setPositiveButtonText(R.string.ok)
                .setNegativeButtonText(R.string.dialog_cancel)
                .setDialogClickListener(new CustomDialog.DialogClickListener() {
                    @Override
                    public void onPositiveButtonClicked(CustomDialog dialog) {
                        deleteUpload(uploadId);
                    }

                    @Override
                    public void onNegativeButtonClicked(CustomDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Suggestions are fetched only with an access token; any exception from starting the fetch is
     * logged.
     */
    private void refreshSuggestedUsers(boolean isRefresh) {
        try {
            if (AppUtils.hasAccessToken()) {
                fetchSuggestedUsers(isRefresh);
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Starts a FeedAvailabilityTask whose loading and result callbacks do nothing.
     */
    private void loadSuggestedUsers() {
        new FeedAvailabilityTask(activity) {
            @Override
            protected void showLoading() {

            }

            @Override
            protected void onAvailabilityResult(boolean feedAvailable) {
                if (isAdded()) {
                }
            }
        };
    }

    /**
     * The integer variant of the city callback reloads my feed from queued uploads once the pager
     * exists.
     */
    @Override
    public void onCityChanged(int i) {
        if (!notInitialized) {
            reloadFeedFromUploads();
        }
    }

    /**
     * Rebuilds my feed from the cached groups of queued uploads followed by the last my-feed page,
     * without a network call unless the result is empty.
     */
    private void reloadFeedFromUploads() {
        try {
            ArrayList<FeedGroup> cachedItems = new ArrayList<>();

            // add(0) reverses upload order, so uploads [U1, U2] become [U2, U1] at the top.
            for (UploadTask upload : UploadStore.getUploads(prefs.getInt("uid", 0))) {
                FeedGroup cached = (FeedGroup) RequestCache.getCachedObject(upload.bundle, "user_activity");
                cachedItems.add(0, cached);
            }

            // The newsfeed of the last stored my-feed response goes below the uploads.
            if (myFeedPaging != null && myFeedPaging.getNewsfeed() != null && myFeedPaging.getNewsfeed().size() > 0) {
                cachedItems.addAll(myFeedPaging.getNewsfeed());
            }

            // The existing list object is cleared and refilled, so the adapter's reference stays
            // valid.
            if (myFeedItems != null) {
                myFeedItems.clear();
                myFeedItems.addAll(cachedItems);

                selectMyFeedTab();
                // An empty result falls back to a full load from the network.
                if (myFeedItems.size() > 0) {
                    refreshMyFeedAdapter();
                } else {
                    loadMyFeed();
                }
            }

        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }
    }

    /**
     * Marks a suggestion row as pressed so the follow cases hold back notifyDataSetChanged.
     */
    public void onListItemPressed(View clickedView, int position) {
        listTouched = true;
    }

    public void onListItemMoved(View clickedView, int position) {

    }

    /**
     * Ends the pressed state, so the follow cases can notify the suggestions adapter again.
     */
    public void onListItemReleased(View clickedView, int position) {
        listTouched = false;
    }

    private void openNewExpertise(String subzoneName, int subzoneId) {
        startActivity(new Intent(activity, NewExpertiseActivity.class)
                .putExtra("subzone_id", subzoneId)
                .putExtra("subzone_name", subzoneName));

        // Replaces the default transition with a fast fade-in.
        activity.overridePendingTransition(R.anim.fade_in_fast, R.anim.no_anim);
    }

    /**
     * Pull-to-refresh on the city page refreshes it with the spinner. On my feed it refreshes only
     * with an access token; otherwise nothing is started.
     */
    @Override
    public void onRefresh() {
        if (getCurrentPage() == 0) {
            refreshLocalFeed(true);
        } else if (getCurrentPage() == 1 && AppUtils.hasAccessToken()) {
            refreshMyFeed();
        }
    }

    //-------------------------------------------------------------------------
    // Handle paged scrolling of contents on the feed
    //-------------------------------------------------------------------------
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stored so onScroll can tell a user scroll from a scroll callback raised while the list
        // is still.
        this.scrollState = scrollState;
    }

    /**
     * Loads the next older page for the selected feed when the list reaches a fixed point five
     * rows before the end, and removes the progress footer once the server reports no more pages.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (localFeedSelected) {

            // The trigger fires only when the last visible row is exactly five before the end:
            // with 30 rows, 20 first visible and 5 visible it fires at 25, and with 5 or fewer
            // rows it never fires.
            if (firstVisibleItem + visibleItemCount == totalItemCount - 5 && totalItemCount - 5 > 0) {
                if (!localFeedLoading && localFeedPaging != null && localFeedPaging.getMore() == 1) {

                    // A fetch also needs paging that allows more, no load already running, and a
                    // non-idle scroll state.
                    if (scrollState != SCROLL_STATE_IDLE) {
                        showProgressFooter(LOCAL_FEED_INDEX);
                        // The first element is the query suffix built from the current minimum
                        // score and the second is the load mode, which onFeedLoaded checks.
                        loadMoreLocalItems(new String[]{"&before=1&score=" + localFeedPaging.getMinScore(), "loadmore_older"});
                    }
                }
            }

            // With no more pages, the progress footer is removed on every scroll callback;
            // removeProgressFooter does nothing when the list has no footer.
            if (localFeedPaging != null && localFeedPaging.getMore() == 0 && getFeedList(LOCAL_FEED_INDEX) != null) {
                removeProgressFooter(LOCAL_FEED_INDEX);
            }


        } else if (myFeedSelected) {

            // Same trigger and guards for my feed, using its own loading flag and paging.
            if (firstVisibleItem + visibleItemCount == totalItemCount - 5 && totalItemCount - 5 > 0) {

                if (!myFeedLoading && myFeedPaging != null && myFeedPaging.getMore() == 1) {

                    if (scrollState != SCROLL_STATE_IDLE) {
                        showProgressFooter(MY_FEED_INDEX);
                        loadMoreMyItems(new String[]{"&before=1&score=" + myFeedPaging.getMinScore(), "loadmore_older"});
                    }
                }
            }

            if (myFeedPaging != null && myFeedPaging.getMore() == 0 && getFeedList(MY_FEED_INDEX) != null) {
                removeProgressFooter(MY_FEED_INDEX);
            }
        }

    }

    private void removeProgressFooter(int index) {
        try {

            ListView feedList = getFeedList(index);
            // Removes the view with the progress footer id only when the list has at least one
            // footer.
            if (feedList != null && feedList.getFooterViewsCount() > 0) {
                feedList.removeFooterView(feedList.findViewById(R.id.progress_footer_view));
            }
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }
    }

    /*
    * Show the progress footer
    * If the user is online
    * */
    private void showProgressFooter(int index) {
        // A footer is added only when online and only when the list has no footer yet, so repeated
        // scroll callbacks add at most one.
        try {
            if (ApiParams.isOnline(activity)) {
                ListView feedList = getFeedList(index);
                if (feedList != null && feedList.getFooterViewsCount() == 0) {
                    feedList.addFooterView(new ZProgressFooter(activity));
                }
            }
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }
    }

    /**
     * Loads the city feed for a page that is empty. The task's lists replace the fields outright,
     * and a cached result is followed at once by a network refresh.
     */
    private void loadLocalFeed() {
        new CityFeedTask(activity) {
            @Override
            protected void onLoadStart() {
                setProgressVisible(LOCAL_FEED_INDEX, 1);
                setNoContentVisible(LOCAL_FEED_INDEX, 0);
            }

            @Override
            protected void onFeedLoaded(boolean success, ArrayList<FeedGroup> feedItems1, SocialFeedResponse feedData) {
                // A late result after cancel or detach is dropped before any field is changed.
                if (isCancelled() || !isAdded()) {
                    return;
                }

                // These assignments replace the references handed to the pager adapter, so
                // refreshLocalFeedAdapter has to push the new list with setItems.
                localFeedPaging = feedData;
                localFeedItems = feedItems1;

                setProgressVisible(LOCAL_FEED_INDEX, 0);

                if (success) {
                    setSwipeRefreshVisible(LOCAL_FEED_INDEX, 1);
                    // A cache hit shows the cached items now and starts refreshLocalFeed with the
                    // spinner for fresh data.
                    if (cacheHit) {
                        try {
                            refreshLocalFeed(true);

                        } catch (Throwable ex) {
                            CrashReporter.logException(ex);
                        }
                    }
                    refreshLocalFeedAdapter();
                } else {
                    // On failure the no-content view shows only when the returned list is empty; a
                    // null list leaves the screen as it is.
                    if (localFeedItems != null && localFeedItems.size() == 0) {
                        setNoContentVisible(LOCAL_FEED_INDEX, 1);
                    }
                }
            }
        };
    }

    //-------------------------------------------------------------------------
    // Pull down to load contents on the feed
    //-------------------------------------------------------------------------
    private void refreshLocalFeed(boolean forceRefresh) {
        // Fetches the newest city items and merges them on top of what is already shown;
        // forceRefresh picks the swipe spinner over the full-screen progress.
        new CityFeedAllTask(activity, forceRefresh) {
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
            protected void onFeedLoaded(boolean success) {
                if (isCancelled() || !isAdded()) {
                    return;
                }

                setRefreshing2(false, LOCAL_FEED_INDEX);

                // A null paging object is replaced so the setters below can be used.
                if (localFeedPaging == null) {
                    localFeedPaging = new SocialFeedResponse();
                }

                setProgressVisible(LOCAL_FEED_INDEX, 0);

                if (success) {
                    setSwipeRefreshVisible(LOCAL_FEED_INDEX, 1);
                    setNoContentVisible(LOCAL_FEED_INDEX, 0);
                    try {
                        // Items not in the new page are kept below it. With old [A, B, C] and new
                        // [D, A], pendingItems becomes [B, C] and then [D, A, B, C]. When
                        // removeOld is 1, a marker goes between them: [D, A, marker, B, C].
                        if (feedItems.size() > 0 && pendingItems != null) {
                            pendingItems.clear();
                            pendingItems.addAll(localFeedItems);
                            pendingItems.removeAll(feedItems);

                            // The marker group has timestamp -1 and the page's minimum score.
                            if (feedData.getRemoveOld() == 1) {
                                FeedGroup marker = new FeedGroup();
                                marker.setTimestamp(-1L);
                                marker.setScore(Long.parseLong(feedData.getMinScore()));
                                feedItems.add(marker);
                            }

                            // Only the maximum score, the suggested friends and the friend count
                            // are copied into the paging object; more and the minimum score are
                            // kept.
                            localFeedPaging.setMaxScore(feedData.getMaxScore());
                            pendingItems.addAll(0, feedItems);

                            if (feedData.getSuggestedFriends() != null) {
                                localFeedPaging.setSuggestedFriends(feedData.getSuggestedFriends());
                            }
                            localFeedPaging.setSuggestedFriendsCount(feedData.getSuggestedFriendsCount());

                            // The existing list object is refilled, keeping the adapter's
                            // reference valid.
                            localFeedItems.clear();
                            localFeedItems.addAll(pendingItems);
                            refreshLocalFeedAdapter();
                        }
                    } catch (Exception ex) {
                        CrashReporter.logException(ex);
                    }

                } else {
                    // A failed refresh keeps any items on screen and shows no-content only when
                    // the list is empty.
                    if (localFeedItems != null && localFeedItems.size() > 0) {
                        setSwipeRefreshVisible(LOCAL_FEED_INDEX, 1);
                        setNoContentVisible(LOCAL_FEED_INDEX, 0);
                    } else {
                        setSwipeRefreshVisible(LOCAL_FEED_INDEX, 0);
                        setNoContentVisible(LOCAL_FEED_INDEX, 1);
                    }
                }
            }
        };
    }

    private void loadMoreLocalItems(String[] params) {
        new LoadMoreCityFeedTask(activity, params) {
            @Override
            protected void onLoadStart() {
                // The loading flag blocks further load-more calls from onScroll until this request
                // ends.
                localFeedLoading = true;
            }

            @Override
            protected void onFeedLoaded(boolean success) {
                // The flag is cleared before the isAdded check, so a detached fragment does not
                // leave it stuck at true.
                localFeedLoading = false;

                if (!isAdded() || isCancelled()) {
                    return;
                }

                if (success) {
                    // An older page is appended at the end, and more and the minimum score move to
                    // the new page's values.
                    if (loadMode.equals("loadmore_older")) {
                        if (localFeedItems != null) {
                            localFeedItems.addAll(feedItems);
                            localFeedPaging.setMore(feedData.getMore());
                            localFeedPaging.setMinScore(feedData.getMinScore());

                            refreshLocalFeedAdapter();
                        }
                    } else if (loadMode.equals("loadmore_newer")) {
                        // A newer page replaces the whole list, with the queued uploads' cached
                        // groups put back on top in reverse order, and all paging fields copied
                        // from the response.
                        if (localFeedItems != null && localFeedPaging != null) {

                            localFeedItems.clear();
                            localFeedItems.addAll(0, feedItems);

                            ArrayList<FeedGroup> cachedItems = new ArrayList<>();
                            // The user id comes from AppPreferences directly, not from the prefs
                            // field.
                            ArrayList<UploadTask> uploads = UploadStore.getUploads(AppPreferences.getInt("uid", 0));

                            try {
                                for (UploadTask upload : uploads) {
                                    FeedGroup cached = (FeedGroup) RequestCache.getCachedObject(upload.bundle, "user_activity");
                                    cachedItems.add(0, cached);
                                }

                                localFeedItems.addAll(0, cachedItems);
                            } catch (Exception e) {
                                CrashReporter.logException(e);
                            }

                            localFeedPaging.setMaxScore(feedData.getMaxScore());
                            localFeedPaging.setMore(feedData.getMore());
                            localFeedPaging.setMinScore(feedData.getMinScore());
                            localFeedPaging.setConnectedWithFacebook(feedData.isConnectedWithFacebook());
                            localFeedPaging.setConnectedWithTwitter(feedData.isConnectedWithTwitter());

                            if (feedData.getSuggestedFriends() != null) {
                                localFeedPaging.setSuggestedFriendsCount(feedData.getSuggestedFriendsCount());
                                localFeedPaging.setSuggestedFriends(feedData.getSuggestedFriends());
                            }
                            refreshLocalFeedAdapter();
                        }
                    } else if (feedData != null && loadMode.equals("loadmore_older")) {
                        localFeedPaging.setMore(feedData.getMore());

                        if (feedData.getMore() == 1 && feedData.getMinScore() != null) {
                            if (feedData.getNewsfeed() == null || feedData.getNewsfeed().isEmpty()) {
                                localFeedPaging.setMinScore(feedData.getMinScore());
                                String[] nextParams = new String[]{"&before=1&score=" + feedData.getMinScore(), "loadmore_older"};
                                loadMoreLocalItems(nextParams);
                            }
                        }
                    }
                } else {
                    // A failed city load-more only removes the progress footer; paging stays as it
                    // was, so the next scroll can try again.
                    removeProgressFooter(LOCAL_FEED_INDEX);
                }
            }
        };
    }

    private void loadMyFeed() {
        new UserFeedTask(activity) {
            @Override
            protected void onLoadStart() {
                // myFeedFetching tells the city listener not to reload suggestions while this load
                // runs; it is cleared at the end of onFeedLoaded.
                myFeedFetching = true;
                setProgressVisible(MY_FEED_INDEX, 1);
                setNoContentVisible(MY_FEED_INDEX, 0);
            }

            @Override
            protected void onFeedLoaded(boolean success, ArrayList<FeedGroup> feedItems1, SocialFeedResponse feedData) {
                // A late result after cancel or detach leaves the fields alone but still clears
                // myFeedFetching below.
                if (!isCancelled() && isAdded()) {
                    myFeedPaging = feedData;
                    myFeedItems = feedItems1;

                    setProgressVisible(MY_FEED_INDEX, 0);

                    if (success) {
                        setSwipeRefreshVisible(MY_FEED_INDEX, 1);
                        // A cache hit shows the cached items and starts a network refresh at once;
                        // a RejectedExecutionException from starting it is logged.
                        if (cacheHit) {
                            try {
                                refreshMyFeed();
                            } catch (RejectedExecutionException e) {
                                CrashReporter.logException(e);
                            }
                        }
                        refreshMyFeedAdapter();
                    } else if (myFeedItems != null && myFeedItems.size() == 0) {
                        // An empty result with no success switches my feed's list to suggested
                        // users.
                        refreshSuggestedUsers(false);
                    }
                }

                // Cleared on every path, so the city listener is not blocked by a finished load.
                myFeedFetching = false;
            }
        };
    }

    private void refreshMyFeed() {
        new UserFeedAllTask(activity) {
            @Override
            protected void onLoadStart() {
                // myFeedRefreshing is set before the spinner starts and cleared after the result
                // is handled, dropped or not.
                myFeedRefreshing = true;
                startRefreshing(MY_FEED_INDEX);
            }

            @Override
            protected void onFeedLoaded(boolean success) {
                if (!isCancelled() && isAdded()) {
                    setRefreshing2(false, MY_FEED_INDEX);
                    setProgressVisible(MY_FEED_INDEX, 0);

                    // A successful refresh replaces my feed with the new page plus the cached
                    // upload groups on top, in reverse upload order.
                    if (success && myFeedPaging != null) {
                        setNoContentVisible(MY_FEED_INDEX, 0);
                        setSwipeRefreshVisible(MY_FEED_INDEX, 1);

                        if (feedItems.size() > 0) {
                            // When removeOld is 1, a marker with timestamp -1 and the page's
                            // minimum score is put after the new items.
                            if (feedData.getRemoveOld() == 1) {
                                FeedGroup marker = new FeedGroup();
                                marker.setTimestamp(-1L);
                                marker.setScore(Long.parseLong(feedData.getMinScore()));
                                feedItems.add(marker);
                            }

                            // The whole paging object is replaced by the response, then used to
                            // decide on the friends header.
                            myFeedPaging = feedData;
                            maybeShowFacebookSection(myFeedPaging);

                            // The existing list object is cleared and refilled so the adapter's
                            // reference stays valid.
                            myFeedItems.clear();
                            myFeedItems.addAll(0, feedItems);

                            ArrayList<FeedGroup> cachedItems = new ArrayList<>();
                            ArrayList<UploadTask> uploads = UploadStore.getUploads(prefs.getInt("uid", 0));

                            try {
                                for (UploadTask upload : uploads) {
                                    FeedGroup cached = (FeedGroup) RequestCache.getCachedObject(upload.bundle, "user_activity");
                                    cachedItems.add(0, cached);
                                }

                                myFeedItems.addAll(0, cachedItems);
                            } catch (Exception e) {
                                CrashReporter.logException(e);
                            }

                            refreshMyFeedAdapter();
                        }
                    } else if (ApiParams.isOnline(activity)) {
                        // A failed or empty refresh while online clears my feed and shows
                        // suggested users with the swipe spinner.
                        myFeedItems.clear();
                        refreshSuggestedUsers(true);
                    } else if (myFeedItems != null && myFeedItems.size() > 0) {
                        // Offline with items still shown, the list stays and no-content stays
                        // hidden; offline with nothing, no-content takes its place.
                        setSwipeRefreshVisible(MY_FEED_INDEX, 1);
                        setNoContentVisible(MY_FEED_INDEX, 0);
                    } else {
                        setSwipeRefreshVisible(MY_FEED_INDEX, 0);
                        setNoContentVisible(MY_FEED_INDEX, 1);
                    }
                }

                myFeedRefreshing = false;
            }
        };
    }

    /**
     * Loads the next older or newer my-feed page. The loading flag is cleared before the detach
     * check, so it does not stay set.
     */
    private void loadMoreMyItems(String[] params) {
        new LoadMoreUserFeedTask(activity, params) {
            @Override
            protected void onLoadStart() {
                myFeedLoading = true;
            }

            @Override
            protected void onFeedLoaded(boolean success) {
                myFeedLoading = false;

                if (!isAdded() || isCancelled()) {
                    return;
                }

                if (success) {
                    // An older page is appended, and more and the minimum score move to the
                    // response's values.
                    if (loadMode.equals("loadmore_older")) {
                        if (myFeedItems != null) {
                            myFeedItems.addAll(feedItems);
                            myFeedPaging.setMore(feedData.getMore());
                            myFeedPaging.setMinScore(feedData.getMinScore());

                            refreshMyFeedAdapter();
                        }
                    } else if (loadMode.equals("loadmore_newer") && myFeedPaging != null) {

                        // A newer page replaces the list, puts cached uploads back on top, copies
                        // the paging fields, and re-checks the friends header.
                        myFeedItems.clear();
                        myFeedItems.addAll(0, feedItems);

                        ArrayList<FeedGroup> cachedItems = new ArrayList<>();
                        ArrayList<UploadTask> uploads = UploadStore.getUploads(prefs.getInt("uid", 0));

                        try {
                            for (UploadTask upload : uploads) {
                                FeedGroup cached = (FeedGroup) RequestCache.getCachedObject(upload.bundle, "user_activity");
                                cachedItems.add(0, cached);
                            }

                            myFeedItems.addAll(0, cachedItems);
                        } catch (Exception e) {
                            CrashReporter.logException(e);
                        }

                        myFeedPaging.setMaxScore(feedData.getMaxScore());
                        myFeedPaging.setMore(feedData.getMore());
                        myFeedPaging.setMinScore(feedData.getMinScore());
                        myFeedPaging.setConnectedWithFacebook(feedData.isConnectedWithFacebook());
                        myFeedPaging.setConnectedWithTwitter(feedData.isConnectedWithTwitter());

                        if (feedData.getSuggestedFriends() != null) {
                            myFeedPaging.setSuggestedFriendsCount(feedData.getSuggestedFriendsCount());
                            myFeedPaging.setSuggestedFriends(feedData.getSuggestedFriends());
                        }

                        maybeShowFacebookSection(myFeedPaging);
                        refreshMyFeedAdapter();
                    }
                } else {
                    // A failed older load that still reports more pages but carries no items moves
                    // the minimum score to the response's value and asks for the next page right
                    // away, skipping over empty ranges.
                    if (feedData != null && loadMode.equals("loadmore_older")) {
                        myFeedPaging.setMore(feedData.getMore());

                        if (feedData.getMore() == 1 && feedData.getMinScore() != null) {
                            if (feedData.getNewsfeed() == null || feedData.getNewsfeed().isEmpty()) {
                                myFeedPaging.setMinScore(feedData.getMinScore());
                                String[] pp2 = new String[]{"&before=1&score=" + feedData.getMinScore(), "loadmore_older"};
                                loadMoreMyItems(pp2);
                            }
                        }
                    }
                    // An empty failed load switches to suggested users; the progress footer is
                    // removed either way.
                    if (feedItems != null && feedItems.size() == 0) {
                        refreshSuggestedUsers(false);
                    }
                    removeProgressFooter(MY_FEED_INDEX);
                }
            }
        };
    }

    /**
     * setItems pushes the current myFeedItems reference, since loads may have replaced the list
     * the adapter was built with. Without an adapter nothing happens.
     */
    private void refreshMyFeedAdapter() {
        FeedAdapter adapter = getFeedAdapter(MY_FEED_INDEX);
        if (adapter != null) {
            adapter.setItems(myFeedItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same as refreshMyFeedAdapter for the city page and its list.
     */
    private void refreshLocalFeedAdapter() {
        FeedAdapter adapter = getFeedAdapter(LOCAL_FEED_INDEX);
        if (adapter != null) {
            adapter.setItems(localFeedItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the app data listener. On a city change it reloads the city feed when the new city is
     * the app's current one, and it reloads suggestions while my feed is empty and idle.
     */
    private void setupFeedListener() {
        feedUpdateListener = new AppLifecycleListener() {
            @Override
            public void onCityChanged(CityInfo cityInfo) {

                if (!notInitialized) {
                    // Only a change that matches app.cityId reloads the city feed; a
                    // RejectedExecutionException from starting the task is logged.
                    if (cityInfo != null && app.cityId == cityInfo.getId()) {
                        try {
                            loadLocalFeed();
                        } catch (RejectedExecutionException e) {
                            CrashReporter.logException(e);
                        }
                    }

                    // Clear the suggested users and reload them while my feed is empty and idle
                    if (isAdded() && myFeedItems != null && myFeedItems.size() == 0 && !myFeedFetching && !myFeedRefreshing) {
                        // The old suggestions are cleared from the adapter first, so the list
                        // shows no stale rows while the new fetch runs.
                        if (suggestedUsersAdapter != null) {
                            suggestedUsersAdapter.clear();
                            suggestedUsersAdapter.notifyDataSetChanged();
                        }

                        refreshSuggestedUsers(false);
                    }
                }
            }

            @Override
            public void onCityFetchStarted() {
            }

            @Override
            public void onCityFetchFailed() {

            }
        };

        // Added here and removed in onDestroy.
        app.addDataListener(feedUpdateListener);
    }

    private void setSuggestedHeaderVisible(boolean visible) {

        // Shows or hides the header's suggested-users title.
        if (visible) {
            headerView.findViewById(R.id.feed_suggested_users_list_header).setVisibility(View.VISIBLE);
        } else {
            headerView.findViewById(R.id.feed_suggested_users_list_header).setVisibility(View.GONE);
        }
    }

    private void setFeedHeaderSocialVisible(boolean visible) {
        // A null header, as after onDestroy, is ignored.
        if (headerView != null) {
            if (visible) {
                headerView.findViewById(R.id.new_feed_header_social).setVisibility(View.VISIBLE);
            } else {
                headerView.findViewById(R.id.new_feed_header_social).setVisibility(View.GONE);
            }
        }
    }

    private void addFeedHeader() {
        try {
            if (headerView != null) {
                ListView feedList = getFeedList(MY_FEED_INDEX);

                // The header is added only when the list has no header yet, so repeated calls do
                // not stack it.
                if (feedList != null && feedList.getHeaderViewsCount() == 0) {
                    feedList.addHeaderView(headerView);
                }
            }
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }
    }


    //--------------------------------------
    // PUBLIC ACCESS METHODS
    //--------------------------------------
    public void refreshFeed() {
        // Refreshes the city feed with the spinner and, with an access token, hides the
        // not-logged-in state and reloads my feed from scratch.
        refreshLocalFeed(true);
        if (AppUtils.hasAccessToken()) {
            setNotLoggedInVisible(MY_FEED_INDEX, 0);
            loadMyFeed();
        }
    }

    public void setFeedSelection(int position) {
        // Acts on the page that is showing, not always on my feed.
        if (getFeedList(getCurrentPage()) != null) {
            getFeedList(getCurrentPage()).setSelection(position);
        }
    }

    private void selectMyFeedTab() {
        if (feedPager != null) {
            // Moves the pager to my feed; the tab strip's listener then updates the selection
            // flags.
            feedPager.setCurrentItem(MY_FEED_INDEX);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only request code 6 is handled. When the first permission is granted, disposeCall is run
        // on the current page's adapter; otherwise the first permission is requested again through
        // PermissionHelper.
        if (requestCode == 6) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                try {
                    FeedAdapter adapter = getFeedAdapter(getCurrentPage());
                    if (adapter != null) {
                        adapter.disposeCall();
                    }
                } catch (Exception ex) {
                    CrashReporter.logException(ex);
                }
            } else if (permissions.length > 0) {
                // The request is made for the first permission only, with this fragment receiving
                // the result.
                PermissionHelper.requestPermissionForSupportFragment(
                        new ActivityUtils.PermissionRequest(permissions[0], activity),
                        this, requestCode, true, null);
            }
        }
    }

    //--------------------------------------------------
    // Tracker methods
    //--------------------------------------------------
    private void trackFeedTap(String eventCategory, String eventAction) {
        // Feed taps carry the selected tab as local_feed or my_feed, derived from
        // localFeedSelected.
        AnalyticsTracker.trackEvent(eventCategory, "feed_tab",
                localFeedSelected ? "local_feed" : "my_feed", eventAction, "button_tap");
    }

    /**
     * Button taps carry the given object id and remarks under the feed tab category.
     */
    private void trackButtonTap(String eventCategory, String objectID, String remarks) {
        AnalyticsTracker.trackEvent(eventCategory, "feed_tab", objectID, remarks, "button_tap");
    }

    //-------------------------------------------------------------------------
    // Lifecycle hooks for the fragment
    //-------------------------------------------------------------------------
    @Override
    public void onPause() {
        // Only the superclass runs here.
        super.onPause();
    }

    @Override
    public void onResume() {
        // Phones report the fragment to the Home activity on each resume; tablets skip this.
        if (!DeviceUtils.isTablet(activity) && activity instanceof Home) {
            ((Home) activity).onFragmentAttached(this);
        }
        // A login since the last resume refreshes both feeds once, provided the pager exists; the
        // flag is then cleared.
        if (loggedIn && !notInitialized) {
            refreshFeed();
            loggedIn = false;
        }
        super.onResume();
    }

    //--------------------------------------------------
    // Implementation for EventParams
    //--------------------------------------------------
    @Override
    public void onEvent(String eventAction, String buttonLabel, String remark) {
        // A blank button label sends a feed tap labelled by the selected tab; otherwise a button
        // tap named by that label.
        if (StringUtils.isBlank(buttonLabel)) {
            trackFeedTap(eventAction, remark);
        } else {
            trackButtonTap(eventAction, buttonLabel, remark);
        }
    }


    /**
     * Renders suggested users with follow and profile actions. Being an inner class, it uses the
     * fragment's inflater, prefs, activity and screen width.
     */
    public class SuggestedUsersAdapter extends ArrayAdapter<UserData> {

        /**
         * Reassigned in every getView call; the two bind methods read it, so they must run right
         * after it is set for the row.
         */
        private UserSnippet userSnippet;
        /**
         * The same list object given to the ArrayAdapter superclass, so changes made through it
         * also change what the adapter reports.
         */
        private ArrayList<UserData> users;
        int listMode;

        /**
         * The five-argument form is used for the my-feed suggestions list; the type argument is
         * not stored.
         */
        public SuggestedUsersAdapter(Context context, int resource,
                                     ArrayList<UserData> users, int mode, int type) {
            super(context, resource, users);
            this.users = users;
            this.listMode = mode;
        }

        /**
         * Used by showSuggestedUsers for the header rows.
         */
        public SuggestedUsersAdapter(Context context, int resource,
                                     ArrayList<UserData> users, int mode) {
            super(context, resource, users);
            this.users = users;
            this.listMode = mode;
        }

        /**
         * A recycled row is reused only when it contains the root id; otherwise a new row is
         * inflated with the parent's layout params.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rootView;
            if (convertView != null && convertView.findViewById(R.id.root) != null) {
                rootView = convertView.findViewById(R.id.root);
            } else {
                rootView = inflater.inflate(R.layout.user_snippet_new, parent, false);
            }

            // The last row hides its separator, so with 3 users the row at position 2 has none.
            if (position == users.size() - 1) {
                rootView.findViewById(R.id.user_separator).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.user_separator).setVisibility(View.VISIBLE);
            }
            userSnippet = (UserSnippet) rootView.findViewById(R.id.user_item);

            UserData user = users.get(position);

            // Only users with a positive id are bound; the profile click is always bound for them,
            // while the follow click is skipped for the signed-in user.
            if (user != null && user.getId() > 0 && userSnippet != null) {

                userSnippet.setUser(user);

                if (user.getId() != prefs.getInt("uid", 0)) {
                    bindFollowClick(user);
                }

                bindProfileClick(user);
            } else if (user != null && user.getId() == -1) {
                rootView = new LinearLayout(activity.getApplicationContext());
                rootView.setBackgroundResource(R.color.color_white);
                // The spinner row's height is a fifth of the screen width; a 1080-pixel width
                // gives 216 pixels.
                rootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth / 5));
                ((LinearLayout) rootView).setGravity(Gravity.CENTER);

                ProgressBar spinner = new ProgressBar(activity.getApplicationContext(), null, android.R.attr.progressBarStyleSmallInverse);
                ((LinearLayout) rootView).addView(spinner);
                spinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            return rootView;
        }


        /*---------------------------------------------------------
                        Bind click listener on profile
       ---------------------------------------------------------*/
        private void bindProfileClick(final UserData user) {
            // A tap opens the user's page only for a positive id.
            userSnippet.setOnUserClickListener(new RefreshClickListener() {
                @Override
                public void onClick(View view) {
                    int userid = user.getId();
                    if (userid > 0) {
                        Intent intent = new Intent(activity, UserPage.class);
                        intent.putExtra("USERID", userid);
                        startActivity(intent);
                    }
                }
            });
        }

        /*---------------------------------------------------------
            Bind click on follow button to show the unfollow dialog
        -----------------------------------------------------------*/
        private void bindFollowClick(final UserData user) {
            // Without a signed-in user, a tap opens another activity for result with code 200.
            // Otherwise a user not yet followed is followed at once, a followed user goes through
            // the unfollow confirmation, and the tap is tracked either way.
            userSnippet.setOnFollowButtonClickListener(new RefreshClickListener() {
                @Override
                public void onClick(View view) {
                    String action = "follow_foodie";
                    if (prefs.getInt("uid", 0) == 0) {
                        final Intent intent = new Intent(activity, ZomatoActivity.class);
                        intent.putExtra("REQUEST_CODE", 200);
                        startActivityForResult(intent, 200);

                    } else if (user.getId() != prefs.getInt("uid", 0)) {

                        // The tracked action is worked out before the follow state changes, so it
                        // names what the tap set out to do.
                        action = user.getFollowedByBrowser() ? "unfollow_foodie" : "follow_foodie";
                        if (!user.getFollowedByBrowser()) {
                            user.setFollowStatus(true);
                            UploadManager2.followUser(user.getId(), !user.getFollowedByBrowser() ? 1 : 0);
                        } else {
                            // The unfollow takes place only after confirmation. Confirm and cancel
                            // each send their own event, in addition to the tap event below.
                            UnfollowDialog.showUnfollowDialog(activity, new UnfollowDialog.UnfollowListener() {
                                @Override
                                public void onUnfollowConfirmed(CustomDialog unfollowDialog) {
                                    unfollowDialog.dismiss();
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
                    // The tap is tracked under facebook_friends when my feed has items and under
                    // suggested_users otherwise.
                    trackButtonTap(action, myFeedItems != null && myFeedItems.size() > 0 ? "facebook_friends" : "suggested_users", "");
                }
            });
        }

    }
}
