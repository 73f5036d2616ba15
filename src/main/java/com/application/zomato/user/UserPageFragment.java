package com.application.zomato.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.application.zomato.R;
import com.application.zomato.actions.UserActionListener;
import com.application.zomato.activities.fragments.BaseFragment;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.app.listeners.AppListener;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.FeedItem;
import com.application.zomato.model.UserData;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.main.Home;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadManager2;
import com.application.zomato.views.AdjustableListView;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zomato.logging.CrashReporter;
import com.zomato.ui.android.Tabs.PagerSlidingTabStrip;
import com.zomato.ui.android.analytics.EventParams;
import com.zomato.ui.android.util.UiUtils;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Profile page of one user, shown as a scrolling header over 3 or 4 tabbed lists. It listens for
 * city changes, uploads and permission results.
 */
public class UserPageFragment extends BaseFragment implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, AppListener, UserActionListener, UploadListener, Refreshable, EventParams.Builder.Callback {

    /**
     * The host activity must implement this. onAttach checks it.
     */
    public static interface ActionCallback {

        public void onResult2(String value, String type);
    }

    private AppCompatActivity activity;
    private View rootView;
    private ActionCallback callbacks;
    private ZomatoApp app;
    private SharedPreferences prefs;
    private int loggedInUserId;
    private UserData cachedProfile;
    private ViewGroup topInfoView;
    private int statusBarHeight;
    private int screenHeight;
    public UserData user;
    private GoogleApiClient apiClient;
    private JourneyFeedAdapter activityAdapter;

    private Dialog resultDialog;
    private LinearLayout successLayout;
    private LinearLayout failureLayout;
    private LinearLayout loadingLayout;
    private TextView successSubtitle;
    private ScheduledExecutorService scheduler;
    private String profilePictureMessage;
    private LinearLayout containerLayout;
    private View headerView;
    private int headerHeight;
    private int collapsedOffset;
    private int contentHeight;
    private int listPadding;
    private Boolean[] headerAddedFlags;
    private Boolean[] statsAddedFlags;
    public int userId;
    View footerView;
    LayoutInflater inflater;
    View leaderboardFooter;
    View headerView2;
    View blogsHeader;
    com.application.zomato.upload.UploadListener followersTask;
    com.application.zomato.upload.UploadListener followingTask;
    com.application.zomato.upload.UploadListener photoAdapter;

    public ViewGroup container;
    private final String TYPE_FAVORITE = "FAVORITE";
    private final String TYPE_FOLLOW = "FOLLOW";
    private final String TYPE_REVIEW = "REVIEW";
    private final String TYPE_RATE = "RATE";
    private final String TYPE_WISHLIST = "WISHLIST";
    private final String TYPE_VISITED = "VISITED";
    private final String TYPE_PHOTO_LIKE = "PHOTO_LIKE";
    private final String TYPE_PHOTO_COMMENT = "PHOTO_COMMENT";
    private final String TYPE_PHOTO_ADDED = "PHOTO_ADDED";
    private final String TYPE_WISHLIST_SOURCE = "WISHLIST_SOURCE";
    private final String TYPE_CHECKIN = "CHECKIN";
    private final int TAB_FIRST = 0;
    private final int TAB_SECOND = 1;
    private final int TAB_THIRD = 2;
    private final int TAB_FOURTH = 3;
    protected String userFavoriteTitle = "User Favorite";
    protected String wishlistTitle = "Wishlist";
    protected String beenThereTitle = "Been There";
    boolean loaded;
    String titleText = "";
    SpannableString titleSpannable = new SpannableString("");
    String groupId = "";
    ColorStateList primaryColors = null;
    ColorStateList secondaryColors = null;
    private boolean isFirstLoad;
    private boolean expertiseShown;
    private boolean isRoutedFromRouter;
    private boolean isRefreshed = true;
    private boolean isUpdated;
    private int screenWidth;
    private boolean allowEdit;
    private boolean canShare = true;
    private boolean isSharing;
    private boolean isStatsPending;
    private FeedItem feedItem = new FeedItem();
    private boolean isImageLoading;
    private boolean canLoadMore = true;
    private int tabCount = 3;
    private boolean isLoggedOutShown;
    private boolean needsInit = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout params of the root view in user_page are not applied.
        View view = inflater.inflate(R.layout.user_page, null);
        return view;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // If the given context is not an Activity, the host falls back to getActivity().
        Activity hostActivity = getActivity();
        try {
            if (activity instanceof Activity) {
                hostActivity = (Activity) activity;
            }
            // The host must implement ActionCallback. Any other host fails here with a
            // ClassCastException that names the host.
            callbacks = (ActionCallback) hostActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException(hostActivity.toString() + " must implement UserFragmentCallbacks ");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // needsInit makes the load run only the first time the page becomes visible after
        // onActivityCreated. The code relies on activity, prefs and rootView already being set
        // there.
        if (needsInit && isVisibleToUser) {
            needsInit = false;
            // on the home screen with no user logged in
            if (activity instanceof Home && prefs.getInt("uid", 0) == 0) {
                isLoggedOutShown = true;
                rootView.findViewById(R.id.user_logged_out_state).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.progress_container).setVisibility(View.GONE);
                rootView.findViewById(R.id.user_logged_out_state_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!AppUtils.hasAccessToken())
                            AppUtils.openZomatoActivity(false, UserPageFragment.this.activity);
                    }
                });
            } else {
                try {
                    userId = prefs.getInt("uid", 0);
                    UserDataTask userDataTask = new UserDataTask();
                    userDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    rootView.findViewById(R.id.activity_list_container).setVisibility(View.GONE);
                    rootView.findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
                } catch (Throwable e) {
                    CrashReporter.logException(e);
                }
            }
        }
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setting this back to true lets the next visible hint load the page again after the view
        // is recreated.
        needsInit = true;
        inflater = LayoutInflater.from(getActivity().getApplicationContext());
        loaded = false;
        isRefreshed = true;
        expertiseShown = false;
        isImageLoading = false;
        activity = (AppCompatActivity) getActivity();

        apiClient = new GoogleApiClient.Builder(activity).addApi(AppIndex.API).build();

        rootView = getView();
        contentHeight = activity.getWindowManager().getDefaultDisplay().getWidth();
        app = ZomatoApp.getInstance();
        prefs = AppPreferences.getPreferences();

        scheduler = Executors.newSingleThreadScheduledExecutor();

        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        loggedInUserId = prefs.getInt("uid", 0);
        statusBarHeight = prefs.getInt("statusBarHeight", 0);


        topInfoView = (ViewGroup) inflater.inflate(R.layout.user_tab_info_top, null);
        footerView = inflater.inflate(R.layout.journey_footer, null);

        Bundle args = getArguments();
        if (args != null) {
            userId = args.getInt("USERID");
            // Editing is off unless "fromHome" is given.
            allowEdit = (args.get("fromHome") != null) ? args.getBoolean("fromHome") : false;
            if (args.getString("group_id") != null) {
                groupId = args.getString("group_id");
            }
            // This is true only when "Source" is present and equals "Router".
            if (!(args.getString("Source") == null || !args.getString("Source").equals("Router"))) {
                isRoutedFromRouter = true;
            }
            rootView.findViewById(R.id.activity_list_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
            // A share flow arrives either with request code 2333 and no user id, or with the
            // source "share_review". Either way it is shown for the logged-in user, and its
            // arguments are copied into an intent for handleIntent.
            if ((userId == 0 && args.getInt("request_code") == 2333) || "share_review".equals(args.getString("source"))) {
                userId = prefs.getInt("uid", 0);
                loggedInUserId = prefs.getInt("uid", 0);

                AppUtils.logDebug("TagShare", "Entered UserPageFragment");

                Intent pendingListIntent = new Intent();
                pendingListIntent.putExtra("review", args.getString("review"));
                pendingListIntent.putExtra("rating", args.getDouble("rating"));
                pendingListIntent.putExtra("res_id", args.getInt("res_id"));
                pendingListIntent.putExtra("selected_photos_count", args.getInt("selected_photos_count"));
                pendingListIntent.putExtra("selected_photos", args.getSerializable("selected_photos"));
                pendingListIntent.putExtra("request_code", 2333);
                pendingListIntent.putExtra("res_name", args.getString("res_name"));
                pendingListIntent.putExtra("restaurant", args.getSerializable("restaurant"));
                pendingListIntent.putExtra("twitter_share", args.getInt("twitter_share", 0));
                pendingListIntent.putExtra("fb_share", args.getInt("fb_share", 0));
                if (args.containsKey("instagramPhotos"))
                    pendingListIntent.putExtra("instagramPhotos", args.getString("instagramPhotos"));
                if (args.containsKey("with_user_review")) {
                    pendingListIntent.putExtra("with_user_review", args.getString("with_user_review"));
                }

                handleIntent(pendingListIntent);
            } else if (args.getInt("request_code") == 101) {
                userId = prefs.getInt("uid", 0);
                loggedInUserId = prefs.getInt("uid", 0);
                Intent editReviewIntent = new Intent();

                editReviewIntent.putExtra("review", args.getString("review"));
                editReviewIntent.putExtra("rating", args.getDouble("rating"));
                editReviewIntent.putExtra("revId", args.getInt("revId"));
                editReviewIntent.putExtra("res_id", args.getInt("res_id"));
                editReviewIntent.putExtra("selected_photos_count", args.getInt("selected_photos_count"));
                editReviewIntent.putExtra("selected_photos", args.getSerializable("selected_photos"));
                editReviewIntent.putExtra("removed_photos", args.getSerializable("removed_photos"));
                editReviewIntent.putExtra("request_code", 101);
                editReviewIntent.putExtra("res_name", args.getString("res_name"));
                editReviewIntent.putExtra("restaurant", args.getSerializable("restaurant"));
                editReviewIntent.putExtra("uid", userId);
                editReviewIntent.putExtra("USERID", userId);

                handleIntent(editReviewIntent);
            } else if (args.getInt("request_code") == 102) {
                userId = prefs.getInt("uid", 0);
                loggedInUserId = prefs.getInt("uid", 0);

                Intent reviewIntent = new Intent();
                Bundle bundle = new Bundle();

                bundle.putString("Source", "Individual Review");
                bundle.putInt("res_id", args.getInt("res_id"));
                reviewIntent.putExtra("request_code", 102);
                reviewIntent.putExtra("Init", bundle);
                reviewIntent.putExtra("revId", args.getInt("revId"));
                reviewIntent.putExtra("position", args.getInt("position"));

                handleIntent(reviewIntent);
            }
            else {

                try {

                    // On Home the load is left to setUserVisibleHint, so it waits until the tab is
                    // actually shown.
                    if (this.isAdded() && !(getActivity() instanceof Home)) {

                        UserDataTask userDataTask = new UserDataTask();
                        userDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        rootView.findViewById(R.id.activity_list_container).setVisibility(View.GONE);
                        rootView.findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }

            profilePictureMessage = activity.getResources().getString(R.string.profile_picture_successful_removed);
            // The result dialog is built only when arguments exist, so its fields stay null
            // otherwise.
            resultDialog = new Dialog(activity.getApplicationContext(), android.R.style.Theme_Translucent);
            resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = inflater.inflate(R.layout.resultdialog, null);
            resultDialog.setContentView(view);
            successLayout = (LinearLayout) resultDialog.findViewById(R.id.Success);
            loadingLayout = (LinearLayout) resultDialog.findViewById(R.id.Loading);
            failureLayout = (LinearLayout) resultDialog.findViewById(R.id.Failure);
            successSubtitle = (TextView) resultDialog.findViewById(R.id.Success_Subtitle);
            failureLayout.setVisibility(View.GONE);
            // Tapping success only hides the dialog so it can be shown again; tapping failure
            // dismisses it.
            successLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resultDialog.hide();
                }
            });
            failureLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resultDialog.dismiss();
                }
            });
        }
        // These registrations happen with or without arguments and are undone in onDestroy.
        UploadManager2.addObserver(this);
        app.addCityChangeListener(this);
    }

    @Override
    public void onDestroy() {
        app.removeCityChangeListener(this);
        activity = null;
        rootView = null;
        prefs = null;
        user = null;
        cachedProfile = null;
        topInfoView = null;
        // The adapter drops its own references before the field is cleared.
        if (activityAdapter != null)
            activityAdapter.clearReferences();
        activityAdapter = null;
        inflater = null;
        resultDialog = null;
        successLayout = null;
        failureLayout = null;
        loadingLayout = null;
        successSubtitle = null;
        scheduler = null;

        loaded = false;
        isRefreshed = true;

        // Each tab's upload listener is removed along with this fragment, so none of them are left
        // registered with the upload manager.
        UploadManager2.removeObserver(this);
        UploadManager2.removeObserver(followersTask);
        UploadManager2.removeObserver(photoAdapter);
        UploadManager2.removeObserver(followingTask);
        super.onDestroy();
    }

    @Override
    public void onStop() {


        // The ratio sets native heap use against the Java heap limit: with 180 MB allocated
        // natively and a 256 MB limit it is about 0.70, and anything above 0.7 empties the shared
        // bitmap cache when the page stops.
        final double heapUsedRatio = ((double) Debug.getNativeHeapAllocatedSize()) / Runtime.getRuntime().maxMemory();
        if (heapUsedRatio > 0.7) {
            app.bitmapCache.clear();
        }

        if (apiClient != null) {
            // The app index is updated with false while the client is still connected, so this has
            // to come before disconnect.
            updateAppIndex(false);
            apiClient.disconnect();
        }
        super.onStop();
    }

    private void initialize() {
        setupHeaders();
        setupTabs();
    }

    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    private void setupTabs() {
        // A fourth tab exists only when the user has at least one blog.
        if (user.getBlogsCount() > 0)
            tabCount = 4;
        else
            tabCount = 3;
        // Both flag arrays are rebuilt on every call, sized 3 or 4, so any position passed to
        // setupTabList must be below tabCount.
        headerAddedFlags = new Boolean[tabCount];
        statsAddedFlags = new Boolean[tabCount];
        // The tab strip is found in the activity's layout, not in this fragment's view.
        PagerSlidingTabStrip navbar = (PagerSlidingTabStrip) activity.findViewById(R.id.dineline_tabs);
        UiUtils.styleTabsUpper(navbar, activity);
        viewPager = (ViewPager) rootView.findViewById(R.id.dineline_view_pager);
        // The limit equals the tab count, so every tab's page stays alive and its list keeps the
        // headers already added to it.
        viewPager.setOffscreenPageLimit(tabCount);
        pagerAdapter = new TabPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        navbar.setViewPager(viewPager);

        navbar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // keep the newly selected list aligned with the current header position
                try {
                    // Pages are looked up by a tag equal to their position, so each tab's page
                    // must carry its position as its tag.
                    View v = viewPager.findViewWithTag(position);
                    if (v != null) {
                        // This is how much of the header still shows below the tab strip: a 600 px
                        // header moved up 400 px with a 48 px strip leaves 152, so the list is
                        // scrolled by 200; once the result is zero or less, the strip height is
                        // taken off as well.
                        int scrollYInHeader = headerView.getHeight() + (int) headerView.getTranslationY() - (int) getResources().getDimension(R.dimen.tab_height);
                        AdjustableListView listView = (AdjustableListView) v.findViewById(getListIdForTab(position));
                        if (scrollYInHeader > 0) {
                            listView.adjustScroll(headerView.getHeight() + (int) headerView.getTranslationY());
                        } else {
                            listView.adjustScroll(headerView.getHeight() + (int) headerView.getTranslationY() - (int) getResources().getDimension(R.dimen.tab_height));
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.logException(e);

                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    private int getListIdForTab (int position) {
        int listId = 0;
        switch (position){
            case 0: listId = R.id.dineline_tab_listview; break;
            // Positions 1 and 3 share the same list id; any other position gives 0.
            case 1:
            case 3:
                listId = R.id.reviews_list; break;
            case 2: listId = R.id.photo_list; break;
        }
        return listId;
    }

    private void setupTabList(RelativeLayout v, int position) {
        AdjustableListView list = (AdjustableListView) v.findViewById(getListIdForTab(position));
        list.setDivider(null);
        list.setDividerHeight(0);
        list.setHeaderDividersEnabled(false);
        list.setFooterDividersEnabled(false);

        // The spacer has the collapsed header's height, so each list's first row starts below the
        // header drawn over it; the flag keeps it to one spacer per tab.
        if (!isHeaderAdded(position)) {
            View space = new View(activity);
            space.setLayoutParams(new AbsListView.LayoutParams(screenWidth, collapsedOffset));
            list.addHeaderView(space);
            headerAddedFlags[position] = true;
        }
        // The first tab never gets a stats header. On the other tabs the header is added only when
        // both the user and the current city allow a leaderboard, and it starts hidden.
        if (!isStatsAdded(position) && position != TAB_FIRST){
            CityInfo cityInfo = app.getCityDetails(app.cityId);
            if (position == TAB_THIRD) {
                leaderboardFooter = inflater.inflate(R.layout.leaderboard_user_stats, null);
                leaderboardFooter.setLayoutParams(new AbsListView.LayoutParams(screenWidth, AbsListView.LayoutParams.WRAP_CONTENT));
                leaderboardFooter.setVisibility(View.GONE);
                if (user != null && user.shouldShowLeaderboard() && cityInfo != null && cityInfo.hasLeaderboard())
                    list.addHeaderView(leaderboardFooter);
            }
            else if (position == TAB_SECOND) {
                headerView2 = inflater.inflate(R.layout.leaderboard_user_stats, null);
                headerView2.setLayoutParams(new AbsListView.LayoutParams(screenWidth, AbsListView.LayoutParams.WRAP_CONTENT));
                headerView2.setVisibility(View.GONE);
                if (user != null && user.shouldShowLeaderboard() && cityInfo != null && cityInfo.hasLeaderboard())
                    list.addHeaderView(headerView2);
            } else if(position == TAB_FOURTH) {
                blogsHeader = inflater.inflate(R.layout.leaderboard_user_stats, null);
                blogsHeader.setLayoutParams(new AbsListView.LayoutParams(screenWidth, AbsListView.LayoutParams.WRAP_CONTENT));
                blogsHeader.setVisibility(View.GONE);
                if (user != null && user.shouldShowLeaderboard() && cityInfo != null && cityInfo.hasLeaderboard())
                    list.addHeaderView(blogsHeader);
            }
            // The flag is set even when no header was added, so the leaderboard check runs only
            // once per tab.
            statsAddedFlags[position] = true;
        }
        switch (position) {
            case TAB_FIRST:
                setupActivityList(list);
                break;
            case TAB_SECOND:
                loadFollowers(v);
                break;
            case TAB_THIRD:
                startPhotoUploadCheck(v);
                break;
            case TAB_FOURTH:
                loadFollowing(v);
                break;
        }
    }

    private boolean isHeaderAdded(int position) {
        // A fresh Boolean array holds nulls; turning them into false here stops the unboxing
        // return from throwing.
        if (headerAddedFlags[position] == null)
            headerAddedFlags[position] = false;
        return headerAddedFlags[position];
    }

    private boolean isStatsAdded(int position) {
        if (statsAddedFlags[position] == null)
            statsAddedFlags[position] = false;
        return statsAddedFlags[position];
    }

}
