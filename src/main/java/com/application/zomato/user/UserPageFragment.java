package com.application.zomato.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.actions.UserActionListener;
import com.application.zomato.activities.ActivityLauncher;
import com.application.zomato.activities.LargeImage;
import com.application.zomato.activities.SetVanityUrlActivity;
import com.application.zomato.activities.ShowLeaderboard;
import com.application.zomato.activities.ZomatoActivity;
import com.application.zomato.activities.fragments.BaseFragment;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.app.listeners.AppListener;
import com.application.zomato.collections.CollectionActivity;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.main.Home;
import com.application.zomato.model.ActivityResultData;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.FeedFooter;
import com.application.zomato.model.FeedGroup;
import com.application.zomato.model.FeedItem;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.SocialFeedResponse;
import com.application.zomato.model.UserData;
import com.application.zomato.model.UserLevel;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadManager2;
import com.application.zomato.upload.UploadStore;
import com.application.zomato.upload.UploadTask;
import com.application.zomato.upload.photos.PhotoUploadActivity;
import com.application.zomato.utils.EmptyStateIcons;
import com.application.zomato.utils.UnfollowDialog;
import com.application.zomato.views.AdjustableListView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.zomato.commons.data.Visit;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.data.user.Expertise;
import com.zomato.logging.CrashReporter;
import com.zomato.model.Photo;
import com.zomato.model.Review2;
import com.zomato.model.ReviewComment;
import com.zomato.network.ApiClient;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.resources.models.FollowRequest;
import com.zomato.resources.profile.FollowSyncHelper;
import com.zomato.core.utils.ActivityUtils;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.ImageViews.ZImageView;
import com.zomato.ui.android.Tabs.PagerSlidingTabStrip;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.analytics.EventParams;
import com.zomato.ui.android.dialog.CustomDialog;
import com.zomato.ui.android.dialog.PermissionHelper;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.util.AppIndexMapper;
import com.zomato.ui.android.util.CustomFontSpan;
import com.zomato.ui.android.util.FontLoader;
import com.zomato.ui.android.util.UiUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The implemented interfaces route work into the overrides below: taps on the stat boxes into
 * onClick, upload progress into onUploadStarted and onUploadFinished, app notices into
 * onCityChanged, refresh requests into refresh and hasContent, and analytics callbacks into
 * onEvent. Registration with UploadManager2 and with the app happens in onActivityCreated and is
 * undone in onDestroy.
 */
public class UserPageFragment extends BaseFragment implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, AppListener, UserActionListener, UploadListener, Refreshable, EventParams.Builder.Callback {

    /**
     * The host activity must implement this; onAttach casts the host to it and fails otherwise.
     * onResult2 receives the vanity URL first and the display name second. It is called after the
     * header is bound, after a new vanity URL comes back under request 786, and after a profile
     * edit upload of type 1001.
     */
    public static interface ActionCallback {

        public void onResult2(String value, String type);
    }

    /**
     * Host activity, cast to AppCompatActivity in onActivityCreated. Its support action bar is
     * used for toolbar elevation and titles, and it is cleared in onDestroy.
     */
    private AppCompatActivity activity;
    /**
     * Root of the inflated user_page layout, taken from getView in onActivityCreated.
     * setUserVisibleHint and showContent switch its progress, list, logged-out and no-content
     * containers on and off.
     */
    private View rootView;
    private ActionCallback callbacks;
    private ZomatoApp app;
    private SharedPreferences prefs;
    /**
     * Id of the logged-in user, read from the "uid" preference; 0 means nobody is logged in.
     * Comparing it with userId or user.getId() selects own-profile behaviour: edit instead of
     * follow, self wording in rank text and analytics, and the count bookkeeping in
     * onUploadFinished.
     */
    private int loggedInUserId;
    /**
     * The logged-in user's cached info object, loaded by FollowTask so that a follow can attach a
     * FollowRequest built from it.
     */
    private UserData cachedProfile;
    /**
     * Header content inflated from user_tab_info_top. bindUserInfo fills it and adds it once to
     * the dineline header container; the upload callbacks then update its stat and follow views in
     * place.
     */
    private ViewGroup parentView;
    /**
     * Status-bar height read from preferences. getContentHeight subtracts it, so when the key is
     * absent it reads as 0 and the computed content height comes out larger.
     */
    private int statusBarHeight;
    private int screenHeight;
    /**
     * The profile on screen, replaced by UserDataTask. showContent calls initialize only once this
     * is non-null with a non-zero id, and the header and tab binding methods rely on that.
     */
    public UserData user;
    /**
     * App-indexing client built in onActivityCreated, connected in onStart and disconnected in
     * onStop. updateAppIndex starts and ends the view action on it.
     */
    private GoogleApiClient apiClient;
    /**
     * Adapter of the journey tab. Besides the clear/addAll refresh, the upload callbacks, the
     * paging listener and onCityChanged edit its items list directly and then call
     * notifyDataSetChanged.
     */
    private JourneyFeedAdapter activityAdapter;

    /**
     * Full-screen translucent dialog with success, loading and failure sections, built only when
     * the fragment has arguments. Tapping success hides it; tapping failure dismisses it.
     */
    private Dialog resultDialog;
    private LinearLayout successLayout;
    private LinearLayout failureLayout;
    private LinearLayout loadingLayout;
    private TextView successSubtitle;
    /**
     * Single-thread scheduler that delays the journey reload after an upload finishes. onDestroy
     * calls shutdownNow so pending reloads do not run against a destroyed fragment.
     */
    private ScheduledExecutorService scheduler;
    private String profilePictureMessage;
    /**
     * Footer for an empty or failed journey, built in populateFeed. Keeping the reference lets a
     * later populateFeed remove exactly that footer when the error state changes.
     */
    private LinearLayout containerLayout;
    /**
     * Container of the header and the tab strip. updateToolbarElevation slides it up with
     * setTranslationY; page changes and new pages read its height plus translation to align each
     * list.
     */
    private View headerView;
    private int headerHeight;
    /**
     * Most negative translation headerView may take. bindUserInfo sets it to the tab height minus
     * collapsedHeight, which equals minus the measured header height. With a 600 px header and 120
     * px tabs, collapsedHeight is 720 and this value is -600, which leaves only the tab strip
     * showing.
     */
    private int collapsedOffset;
    /**
     * Set to the display width in onActivityCreated. JourneyLoadTask uses a tenth of it as the
     * bottom padding of the journey-end footer.
     */
    private int contentHeight;
    private int listPadding;
    /**
     * Per-tab flags marking that the spacer header was added to the tab's list. They are boxed so
     * a fresh array reads as null, which isHeaderAdded turns into false; setupTabs reallocates the
     * array at tabCount length.
     */
    private Boolean[] headerAddedFlags;
    /**
     * Per-tab flags marking that the rank-banner step of setupTabList has run, whether or not a
     * banner was actually added. isStatsAdded applies the same null-as-false reading.
     */
    private Boolean[] statsAddedFlags;
    /**
     * Id of the profile shown. The arguments set it, and several flows replace it with the
     * logged-in uid; a value of 0 on entry to handleIntent also means "use the logged-in user".
     */
    public int userId;
    /**
     * Journey-end footer inflated from journey_footer. It is added when the server reports no more
     * pages and removed before each load, so it never sits above new rows.
     */
    View footerView;
    LayoutInflater inflater;
    /**
     * Rank banner of the photos tab (position 2). setupTabList adds it as a list header and
     * showLeaderboardHeaders fills it; the photo-delete path hides it when the photo count drops
     * to 0.
     */
    View leaderboardFooter;
    /**
     * Rank banner of the reviews tab (position 1). It has the same lifecycle and is hidden when a
     * review deletion brings the review count to 0.
     */
    View headerView2;
    /**
     * Rank banner of the blogs tab (position 3), used only when there are four tabs.
     */
    View blogsHeader;
    /**
     * Upload listeners returned by the per-tab tasks. onDestroy removes each one from
     * UploadManager2 so these tasks stop receiving upload events.
     */
    com.application.zomato.upload.UploadListener followersTask;
    com.application.zomato.upload.UploadListener followingTask;
    com.application.zomato.upload.UploadListener photoAdapter;

    /**
     * Pager container last passed to instantiateItem. removeHeader searches it for the reviews
     * page by tag.
     */
    public ViewGroup container;
    /**
     * Feed action names. The matching code in the upload callbacks compares group actions against
     * the same literal strings rather than these fields.
     */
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
    /**
     * Tab positions for journey, reviews, photos and blogs, matching the pager order and
     * getListIdForTab.
     */
    private final int TAB_FIRST = 0;
    private final int TAB_SECOND = 1;
    private final int TAB_THIRD = 2;
    private final int TAB_FOURTH = 3;
    protected String userFavoriteTitle = "User Favorite";
    protected String wishlistTitle = "Wishlist";
    protected String beenThereTitle = "Been There";
    /**
     * True once UserDataTask has delivered a result. When allowEdit is false, the post-upload
     * journey reload waits for it, and onTitleClicked offers a vanity URL only once it is set.
     */
    boolean loaded;
    String titleText = "";
    SpannableString titleSpannable = new SpannableString("");
    /**
     * Notification group id from the arguments. When it is non-empty, UserDataTask asks for
     * notification details along with the profile.
     */
    String groupId = "";
    ColorStateList primaryColors = null;
    ColorStateList secondaryColors = null;
    private boolean isFirstLoad;
    /**
     * Guards paging of the journey. It is set when MoreJourneyTask starts and cleared in that
     * task's onPostExecute, so the scroll listener, which fires many times, starts at most one
     * page request at a time.
     */
    private boolean expertiseShown;
    private boolean isRoutedFromRouter;
    private boolean isRefreshed = true;
    private boolean isUpdated;
    private int screenWidth;
    /**
     * Taken from the fromHome argument, false when absent. It decides how a new vanity URL updates
     * the title and whether the adapter shows its loader, and it lets post-upload reloads run
     * before loaded is set.
     */
    private boolean allowEdit;
    /**
     * Cleared by shareProfile and set again in onResume, so repeated taps open the share chooser
     * only once until the fragment resumes.
     */
    private boolean canShare = true;
    private boolean isSharing;
    /**
     * When true, bringing the journey list back to its top reloads it; JourneyLoadTask clears it
     * on completion.
     */
    private boolean isStatsPending;
    private FeedItem feedItem = new FeedItem();
    private boolean isImageLoading;
    private boolean canLoadMore = true;
    /**
     * Number of pager pages, 3 or 4, chosen from the blog count in setupTabs; the adapter's
     * getCount returns it.
     */
    private int tabCount = 3;
    private boolean isLoggedOutShown;
    /**
     * Makes setUserVisibleHint load data only on its first visible call after onActivityCreated
     * sets this back to true.
     */
    private boolean needsInit = true;
    protected String beenThereLabel;
    /**
     * Row that the paging and upload code place at the top or bottom of the adapter items around a
     * load and remove afterwards. contains and indexOf checks stop it from being inserted twice.
     */
    private FeedGroup pendingItem;
    /**
     * Header plus tab height. computeScrollOffset adds it once the first list item has scrolled
     * out of view.
     */
    private int expandedHeight;
    /**
     * Header plus tab height, used as the height of the spacer header that keeps list content
     * below the overlaid header.
     */
    private int collapsedHeight;
    boolean pendingRefresh;
    private boolean isLoadingData;
    private ViewGroup viewContainer;
    /**
     * Set by JourneyLoadTask when a failed load happens while offline. populateFeed reads it to
     * build a retry footer and then clears it.
     */
    private boolean hasNetworkError;
    ColorStateList inactiveTabColor;
    UploadListener uploadListener;
    UploadListener extraUploadListener;
    UploadListener firstUploadListener;
    UploadListener secondUploadListener;
    protected String pageSource;
    /**
     * True between onViewActionStarted and onViewActionFinished.
     */
    private boolean viewActionInProgress;
    private boolean isTabsReady;
    /**
     * Placeholder header that the latest JourneyLoadTask added to the journey list, kept so the
     * next task can remove it before adding its own.
     */
    private View journeyPlaceholder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, so the layout's root attributes are not resolved
        // against the container. onActivityCreated picks this view up again through getView.
        View view = inflater.inflate(R.layout.user_page, null);
        return view;
    }

    /**
     * Binds callbacks to the host. The context is used when it is an Activity, otherwise
     * getActivity is used. A host that does not implement ActionCallback produces a
     * ClassCastException with an explanatory message, so the failure shows at attach time rather
     * than at the first callback.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        Activity hostActivity = getActivity();
        try {
            if (activity instanceof Activity) {
                hostActivity = (Activity) activity;
            }
            callbacks = (ActionCallback) hostActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException(hostActivity.toString() + " must implement UserFragmentCallbacks ");
        }
    }

    /**
     * Loads the page lazily when it first becomes visible, so a pager host can create the fragment
     * without a network call. The method reads prefs, activity and rootView, so it depends on
     * onActivityCreated having run. needsInit limits the work to once per onActivityCreated.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (needsInit && isVisibleToUser) {
            needsInit = false;
            // on the home screen with no user logged in
            if (activity instanceof Home && prefs.getInt("uid", 0) == 0) {
                // The logged-out panel replaces the progress view, and no profile is loaded in
                // this case.
                isLoggedOutShown = true;
                rootView.findViewById(R.id.user_logged_out_state).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.progress_container).setVisibility(View.GONE);
                rootView.findViewById(R.id.user_logged_out_state_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the login screen only when no access token exists; if a token has
                        // appeared in the meantime, the tap does nothing.
                        if (!AppUtils.hasAccessToken())
                            AppUtils.openZomatoActivity(false, UserPageFragment.this.activity);
                    }
                });
            } else {
                try {
                    // This path always shows the logged-in user's own profile, overwriting any id
                    // taken from the arguments.
                    userId = prefs.getInt("uid", 0);
                    UserDataTask userDataTask = new UserDataTask();
                    // THREAD_POOL_EXECUTOR lets this fetch run alongside the other page tasks
                    // instead of queueing behind them on AsyncTask's serial executor.
                    userDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    // The list stays hidden and the spinner shown until UserDataTask's
                    // onPostExecute calls showContent.
                    rootView.findViewById(R.id.activity_list_container).setVisibility(View.GONE);
                    rootView.findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
                } catch (Throwable e) {
                    // Errors are reported rather than thrown, so a failure here cannot crash the
                    // pager.
                    CrashReporter.logException(e);
                }
            }
        }
        super.setUserVisibleHint(isVisibleToUser);

    }

    /**
     * Reads the arguments and sets up shared state: screen size, preferences, app-index client,
     * scheduler, header views and result dialog. The request_code and source arguments decide
     * which profile is shown and how loading starts. Registration as upload observer and city
     * listener comes last and runs whether or not arguments are present.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Re-arms the lazy load in setUserVisibleHint each time the view is recreated.
        needsInit = true;
        // Inflater on the application context, used for the header, the footers and the tab pages.
        inflater = LayoutInflater.from(getActivity().getApplicationContext());
        loaded = false;
        isRefreshed = true;
        expertiseShown = false;
        isImageLoading = false;
        activity = (AppCompatActivity) getActivity();

        // Only built here; the connection is opened in onStart.
        apiClient = new GoogleApiClient.Builder(activity).addApi(AppIndex.API).build();

        rootView = getView();
        contentHeight = activity.getWindowManager().getDefaultDisplay().getWidth();
        app = ZomatoApp.getInstance();
        prefs = AppPreferences.getPreferences();

        // Executor for delayed reloads, recreated with the view and shut down in onDestroy.
        scheduler = Executors.newSingleThreadScheduledExecutor();

        // Most header sizes derive from the screen width: quarters for the stat boxes and the
        // picture, twentieths for padding and badges, fortieths and eightieths for smaller gaps.
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        loggedInUserId = prefs.getInt("uid", 0);
        statusBarHeight = prefs.getInt("statusBarHeight", 0);


        // Inflated once per view creation, so bindUserInfo can rebind the same header on refresh2
        // without inflating it again.
        parentView = (ViewGroup) inflater.inflate(R.layout.user_tab_info_top, null);
        footerView = inflater.inflate(R.layout.journey_footer, null);

        // Without arguments, only the observer registration at the end runs. No result dialog is
        // built and no load starts here, which leaves the load to setUserVisibleHint.
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getInt("USERID");
            allowEdit = (args.get("fromHome") != null) ? args.getBoolean("fromHome") : false;
            if (args.getString("group_id") != null) {
                groupId = args.getString("group_id");
            }
            // Reads true only for a Source of exactly "Router"; a missing Source short-circuits to
            // false.
            if (!(args.getString("Source") == null || !args.getString("Source").equals("Router"))) {
                isRoutedFromRouter = true;
            }
            // Progress shows from the start in every argument branch, until showContent swaps in
            // the list.
            rootView.findViewById(R.id.activity_list_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
            // Pending review share: either request code 2333 with no user id, or a share_review
            // source. The page becomes the logged-in user's, and the share extras are repacked
            // into an Intent for handleIntent. None of the three request-code branches starts
            // UserDataTask itself.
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
                // The share flags default to 0 when absent.
                pendingListIntent.putExtra("twitter_share", args.getInt("twitter_share", 0));
                pendingListIntent.putExtra("fb_share", args.getInt("fb_share", 0));
                // Optional extras are copied only when present, so the receiver can tell an absent
                // value from an empty one.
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

                    // On the home screen the load waits for setUserVisibleHint, which checks for a
                    // logged-out user first. Elsewhere the fragment loads right away, but only
                    // while it is attached.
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

            // Text for a removed profile picture, kept for later display.
            profilePictureMessage = activity.getResources().getString(R.string.profile_picture_successful_removed);
            // The dialog is built on the application context with a translucent theme and no title
            // bar.
            resultDialog = new Dialog(activity.getApplicationContext(), android.R.style.Theme_Translucent);
            resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = inflater.inflate(R.layout.resultdialog, null);
            resultDialog.setContentView(view);
            successLayout = (LinearLayout) resultDialog.findViewById(R.id.Success);
            loadingLayout = (LinearLayout) resultDialog.findViewById(R.id.Loading);
            failureLayout = (LinearLayout) resultDialog.findViewById(R.id.Failure);
            successSubtitle = (TextView) resultDialog.findViewById(R.id.Success_Subtitle);
            // Only the loading and success parts start out visible.
            failureLayout.setVisibility(View.GONE);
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
        // Registered here and removed in onDestroy, so upload and city events arrive only while
        // the fragment exists.
        UploadManager2.addObserver(this);
        app.addCityChangeListener(this);
    }

    /**
     * Drops references to views, data and the adapter and stops the scheduler, so a destroyed page
     * is neither kept in memory nor updated by delayed work. The adapter clears its own references
     * before it is released, and the listeners of the per-tab tasks are unregistered along with
     * the fragment itself.
     */
    @Override
    public void onDestroy() {
        app.removeCityChangeListener(this);
        activity = null;
        rootView = null;
        prefs = null;
        user = null;
        cachedProfile = null;
        parentView = null;
        if (activityAdapter != null)
            activityAdapter.clearReferences();
        activityAdapter = null;
        inflater = null;
        resultDialog = null;
        successLayout = null;
        failureLayout = null;
        loadingLayout = null;
        successSubtitle = null;
        // shutdownNow cancels any queued post-upload reload.
        if (scheduler != null)
            scheduler.shutdownNow();
        scheduler = null;

        // Reset so that a recreated view goes through the full load again.
        loaded = false;
        isRefreshed = true;

        UploadManager2.removeObserver(this);
        UploadManager2.removeObserver(followersTask);
        UploadManager2.removeObserver(photoAdapter);
        UploadManager2.removeObserver(followingTask);
        super.onDestroy();
    }

    /**
     * Frees memory and closes the app-index session when the page leaves the screen.
     */
    @Override
    public void onStop() {


        // Compares the native heap allocation with the VM's maximum heap. With 150 MB allocated
        // against a 200 MB maximum, the ratio is 0.75, above 0.7, so the shared bitmap cache is
        // emptied.
        final double heapUsedRatio = ((double) Debug.getNativeHeapAllocatedSize()) / Runtime.getRuntime().maxMemory();
        if (heapUsedRatio > 0.7) {
            app.bitmapCache.clear();
        }

        if (apiClient != null) {
            // The view action is ended before disconnecting, while the client can still send it.
            updateAppIndex(false);
            apiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Headers must be bound before tabs. setupHeaders sets headerView and, through bindUserInfo,
     * collapsedHeight and collapsedOffset; setupTabList and the pager's instantiateItem read these
     * as soon as the adapter is attached.
     */
    private void initialize() {
        setupHeaders();
        setupTabs();
    }

    /**
     * Pager of tab pages. The reload code takes its child at index 0 as the journey page.
     */
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    /**
     * Builds the tab pager once the profile is known. The blog count decides between three and
     * four tabs, and the flag arrays are sized to match.
     */
    private void setupTabs() {
        if (user.getBlogsCount() > 0)
            tabCount = 4;
        else
            tabCount = 3;
        headerAddedFlags = new Boolean[tabCount];
        statsAddedFlags = new Boolean[tabCount];
        // The tab strip is looked up in the activity's view tree, not in rootView.
        PagerSlidingTabStrip navbar = (PagerSlidingTabStrip) activity.findViewById(R.id.dineline_tabs);
        UiUtils.styleTabsUpper(navbar, activity);
        viewPager = (ViewPager) rootView.findViewById(R.id.dineline_view_pager);
        // A limit equal to the tab count keeps every page alive, so lists, spacer headers and rank
        // banners survive swiping and the flag arrays stay accurate.
        viewPager.setOffscreenPageLimit(tabCount);
        pagerAdapter = new TabPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        navbar.setViewPager(viewPager);

        // On each page switch, the newly shown list is scrolled to match how far the shared header
        // has slid.
        navbar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // keep the newly selected list aligned with the current header position
                try {
                    // instantiateItem tags pages with their Integer position, so this tag finds
                    // the right page.
                    View v = viewPager.findViewWithTag(position);
                    if (v != null) {
                        // Visible header height above the tabs. With a 720 px header translated by
                        // -300 and 120 px tabs, this is 300, so adjustScroll receives 420. Fully
                        // collapsed at -600, it is 0, and adjustScroll receives 720 - 600 - 120 =
                        // 0.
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

    /**
     * Maps a tab position to the id of its list view. Tabs 1 and 3 share the reviews_list id
     * because both inflate dineline_my_reviews; any other position returns 0.
     */
    private int getListIdForTab (int position) {
        int listId = 0;
        switch (position){
            case 0: listId = R.id.dineline_tab_listview; break;
            case 1:
            case 3:
                listId = R.id.reviews_list; break;
            case 2: listId = R.id.photo_list; break;
        }
        return listId;
    }

    /**
     * Prepares a tab's list and starts its loader. Header additions are guarded by the
     * per-position flags, so running this again for a kept page does not stack duplicates; the
     * loader at the end runs every time.
     */
    private void setupTabList(RelativeLayout v, int position) {
        AdjustableListView list = (AdjustableListView) v.findViewById(getListIdForTab(position));
        // Dividers are removed from the list rows, the headers and the footers.
        list.setDivider(null);
        list.setDividerHeight(0);
        list.setHeaderDividersEnabled(false);
        list.setFooterDividersEnabled(false);

        if (!isHeaderAdded(position)) {
            View space = new View(activity);
            // The spacer's layout params start with collapsedOffset as the height, which the next
            // line overrides with collapsedHeight. The first list row therefore starts just under
            // the full header and tabs.
            space.setLayoutParams(new AbsListView.LayoutParams(screenWidth, collapsedOffset));
            space.getLayoutParams().height = collapsedHeight;
            list.addHeaderView(space);
            headerAddedFlags[position] = true;
        }
        // The journey tab gets no rank banner. For the other tabs a hidden banner is always
        // inflated, but it is added as a header only when both the user and the current city allow
        // a leaderboard; showLeaderboardHeaders fills and shows it later.
        if (!isStatsAdded(position) && position != TAB_FIRST){
            // City details for the app's current city. When they are null, no banner is added.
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
            // Set even when no banner was added, so the leaderboard condition is evaluated only
            // once per tab.
            statsAddedFlags[position] = true;
        }
        // One loader per tab: journey feed, reviews, photos behind an upload check, and blogs.
        switch (position) {
            case TAB_FIRST:
                loadJourney(list);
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

    /**
     * Reads a boxed flag, storing false in place of null first so the caller can unbox it without
     * error.
     */
    private boolean isHeaderAdded(int position) {
        if (headerAddedFlags[position] == null)
            headerAddedFlags[position] = false;
        return headerAddedFlags[position];
    }

    /**
     * Same null-to-false reading for the banner flags.
     */
    private boolean isStatsAdded(int position) {
        if (statsAddedFlags[position] == null)
            statsAddedFlags[position] = false;
        return statsAddedFlags[position];
    }


    /**
     * Fills and shows each rank banner whose data is complete; otherwise hides the banner and
     * removes it from its list. A banner needs a positive count for its kind, a rank object with a
     * non-empty city name, and its view inflated. The index extra passed to ShowLeaderboard is 0
     * for reviews, 1 for photos and 2 for blogs, together with the rank's city and the profile
     * owner's id.
     */
    private void showLeaderboardHeaders() {
        if (this.user.getReviewsCount() > 0 && this.user.getLeaderboardRanks() != null && this.user.getLeaderboardRanks().getReviewsRank() != null && this.user.getLeaderboardRanks().getReviewsRank().getCityName() != null && this.user.getLeaderboardRanks().getReviewsRank().getCityName().length() > 0 && headerView2 != null) {

            headerView2.setVisibility(View.VISIBLE);
            headerView2.findViewById(R.id.container).setVisibility(View.VISIBLE);

            // The reviews banner uses the leaderboard_review icon, the reviews title, and the rank
            // text built by buildRankText.
            Drawable drawable1 = getResources().getDrawable(R.drawable.leaderboard_review);
            String title = getResources().getString(R.string.dineline_rank_header_reviews);

            final String rank = this.user.getLeaderboardRanks().getReviewsRank().getRank();
            final String displayCity = this.user.getLeaderboardRanks().getReviewsRank().getCityName();
            final int displayCityId = this.user.getLeaderboardRanks().getReviewsRank().getCityId();

            ((ZImageView) headerView2.findViewById(R.id.leaderboard_initiate_action_image)).setImageDrawable(drawable1);
            ((ZTextView) headerView2.findViewById(R.id.leaderboard_initiate_text)).setText(buildRankText(rank, displayCity));

            // Gives the rank text a small top margin and a side-padding bottom margin, and the
            // title a small top margin. The layout params are edited in place, so the next layout
            // pass applies them.
            LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) headerView2.findViewById(R.id.leaderboard_initiate_text).getLayoutParams();
            textParams.setMargins(0, (int) getResources().getDimension(R.dimen.padding_small), 0, (int) getResources().getDimension(R.dimen.padding_side));


            headerView2.findViewById(R.id.leaderboard_initiate_title).setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) headerView2.findViewById(R.id.leaderboard_initiate_title).getLayoutParams();
            titleParams.setMargins(0, (int) getResources().getDimension(R.dimen.padding_small), 0, 0);
            ((ZTextView) headerView2.findViewById(R.id.leaderboard_initiate_title)).setText(title);

            // The city id and name are captured as final locals at bind time, so a later tap uses
            // the rank that was shown.
            headerView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent ten_recent = new Intent(activity, ShowLeaderboard.class);
                    ten_recent.putExtra("index", 0);
                    ten_recent.putExtra("city_id", displayCityId);
                    ten_recent.putExtra("city_name", displayCity);
                    ten_recent.putExtra("user_id", user.getId());
                    startActivity(ten_recent);

                }
            });

        } else {
            // Besides being hidden, the banner is detached from the reviews list so it takes no
            // header slot.
            headerView2.setVisibility(View.GONE);
            ((ListView) rootView.findViewById(getListIdForTab(1))).removeHeaderView(headerView2);
        }

        // Photos banner, following the same rules with the photo count and photo rank; it sits on
        // the photos list of tab 2.
        if (this.user.getPhotosCount() > 0 && this.user.getLeaderboardRanks() != null && this.user.getLeaderboardRanks().getPhotosRank() != null && this.user.getLeaderboardRanks().getPhotosRank().getCityName() != null && this.user.getLeaderboardRanks().getPhotosRank().getCityName().length() > 0 && leaderboardFooter != null) {

            leaderboardFooter.setVisibility(View.VISIBLE);
            leaderboardFooter.findViewById(R.id.container).setVisibility(View.VISIBLE);

            Drawable drawable2 = getResources().getDrawable(R.drawable.leaderboard_photo);
            String title2 = getResources().getString(R.string.dineline_rank_header_photos);

            final String rank2 = this.user.getLeaderboardRanks().getPhotosRank().getRank();
            final String displayCity2 = this.user.getLeaderboardRanks().getPhotosRank().getCityName();
            final int displayCityId2 = this.user.getLeaderboardRanks().getPhotosRank().getCityId();

            ((ZImageView) leaderboardFooter.findViewById(R.id.leaderboard_initiate_action_image)).setImageDrawable(drawable2);
            ((ZTextView) leaderboardFooter.findViewById(R.id.leaderboard_initiate_text)).setText(buildRankText(rank2, displayCity2));

            LinearLayout.LayoutParams textParams2 = (LinearLayout.LayoutParams) leaderboardFooter.findViewById(R.id.leaderboard_initiate_text).getLayoutParams();
            textParams2.setMargins(0, (int) getResources().getDimension(R.dimen.padding_small), 0, (int) getResources().getDimension(R.dimen.padding_side));

            LinearLayout.LayoutParams titleParams2 = (LinearLayout.LayoutParams) leaderboardFooter.findViewById(R.id.leaderboard_initiate_title).getLayoutParams();
            titleParams2.setMargins(0, (int) getResources().getDimension(R.dimen.padding_small), 0, 0);

            leaderboardFooter.findViewById(R.id.leaderboard_initiate_title).setVisibility(View.VISIBLE);
            ((ZTextView) leaderboardFooter.findViewById(R.id.leaderboard_initiate_title)).setText(title2);

            leaderboardFooter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent ten_recent = new Intent(activity, ShowLeaderboard.class);
                    ten_recent.putExtra("index", 1);
                    ten_recent.putExtra("city_id", displayCityId2);
                    ten_recent.putExtra("city_name", displayCity2);
                    ten_recent.putExtra("user_id", user.getId());
                    startActivity(ten_recent);
                }
            });

        } else {
            leaderboardFooter.setVisibility(View.GONE);
            ((ListView) rootView.findViewById(getListIdForTab(2))).removeHeaderView(leaderboardFooter);
        }

        // The blogs banner is considered only when a fourth tab exists.
        if (tabCount == 4) {
            if (this.user.getBlogsCount() > 0 && this.user.getLeaderboardRanks() != null && this.user.getLeaderboardRanks().getBlogsRank() != null && this.user.getLeaderboardRanks().getBlogsRank().getCityName() != null && this.user.getLeaderboardRanks().getBlogsRank().getCityName().length() > 0 && blogsHeader != null) {

                blogsHeader.setVisibility(View.VISIBLE);

                Drawable drawable3 = getResources().getDrawable(R.drawable.leaderboard_blog);
                String title3 = getResources().getString(R.string.dineline_rank_header_blogs);

                final String rank3 = this.user.getLeaderboardRanks().getBlogsRank().getRank();
                final String displayCity3 = this.user.getLeaderboardRanks().getBlogsRank().getCityName();
                final int displayCityId3 = this.user.getLeaderboardRanks().getBlogsRank().getCityId();

                ((ZImageView) blogsHeader.findViewById(R.id.leaderboard_initiate_action_image)).setImageDrawable(drawable3);
                ((ZTextView) blogsHeader.findViewById(R.id.leaderboard_initiate_text)).setText(buildRankText(rank3, displayCity3));

                LinearLayout.LayoutParams textParams3 = (LinearLayout.LayoutParams) blogsHeader.findViewById(R.id.leaderboard_initiate_text).getLayoutParams();
                textParams3.setMargins(0, (int) getResources().getDimension(R.dimen.padding_small), 0, (int) getResources().getDimension(R.dimen.padding_side));

                blogsHeader.findViewById(R.id.leaderboard_initiate_title).setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams titleParams3 = (LinearLayout.LayoutParams) blogsHeader.findViewById(R.id.leaderboard_initiate_title).getLayoutParams();
                titleParams3.setMargins(0, (int) getResources().getDimension(R.dimen.padding_small), 0, 0);
                ((ZTextView) blogsHeader.findViewById(R.id.leaderboard_initiate_title)).setText(title3);

                blogsHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent ten_recent = new Intent(activity, ShowLeaderboard.class);
                        ten_recent.putExtra("index", 2);
                        ten_recent.putExtra("city_id", displayCityId3);
                        ten_recent.putExtra("city_name", displayCity3);
                        ten_recent.putExtra("user_id", user.getId());
                        startActivity(ten_recent);

                    }
                });

            } else {
                blogsHeader.setVisibility(View.GONE);
                ((ListView) rootView.findViewById(getListIdForTab(3))).removeHeaderView(blogsHeader);
            }
        }
    }


    // Builds the rank line with the "#rank" part in bold.
    private SpannableString buildRankText(String rank, String displayCity) {
        String text;
        // With rank "12" the marker is "#12". The string resource inserts it and the city into
        // self or others wording, and the bold span covers the first occurrence of "#12" in the
        // result.
        String rankText = "#" + rank;
        if (userId == loggedInUserId) {
            text = getResources().getString(R.string.dineline_rank_in_city, rankText, displayCity);
        } else {
            text = getResources().getString(R.string.dineline_rank_in_city_others, rankText, displayCity);
        }

        SpannableString str = new SpannableString(text);

        str.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf(rankText), text.indexOf(rankText) + rankText.length(), 0);
        return str;

    }


    /**
     * Starts the photos tab loader. UserCheckTask receives the page and both ids and calls back
     * onUploadAllowed, which continues with startPhotoUpload. The listener it exposes is stored so
     * onDestroy can unregister it.
     */
    public void startPhotoUploadCheck(View v) {
        UserCheckTask photoTask = new UserCheckTask(userId, user.get_name(), loggedInUserId, activity, v, this) {
            @Override
            public void onUploadAllowed() {
                startPhotoUpload();
            }
        };

        photoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        photoAdapter = photoTask.getUploadListener();
    }

    /**
     * Opens photo upload when the fragment is active and holds its permissions; otherwise asks for
     * them. The upload screen is started through the activity with request 2331, so the activity
     * receives its result. The started-flow event is sent in every case, including when nothing
     * opens.
     */
    private void startPhotoUpload() {
        if (ActivityUtils.isFragmentActive(this) && ActivityUtils.hasPermissions(this)) {
            Intent intent = new Intent(activity, PhotoUploadActivity.class);
            intent.putExtra("photo_upload_source", "UserPage");
            activity.startActivityForResult(intent, 2331);
        } else if (ActivityUtils.isFragmentActive(this)) {
            // The missing ones are asked for here; the answer comes back under code 4, whose first refusal is explained.
            requestPermissions(ActivityUtils.hasCameraPermission(activity) ? new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}
                    : new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
        }

        onEvent("started_photo_upload_flow", "", "");

    }

    /**
     * Loader of the reviews tab (position 1). FollowListTask receives AppUtils.reviewsPath, this
     * profile's id and name, the logged-in id and the tab page. Its upload listener is kept for
     * onDestroy.
     */
    public void loadFollowers(View v) {
        FollowListTask followersTaskt = new FollowListTask(AppUtils.reviewsPath, userId, user.get_name(), loggedInUserId, v, activity, this);

        followersTaskt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        followersTask = followersTaskt.getUploadListener();
    }

    /**
     * Loader of the blogs tab (position 3): the same task, given AppUtils.blogPostsPath.
     */
    public void loadFollowing(View v) {
        FollowListTask followingTaskt = new FollowListTask(AppUtils.blogPostsPath, userId, user.get_name(), loggedInUserId, v, activity, this);

        followingTaskt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        followingTask = followingTaskt.getUploadListener();
    }


    /**
     * Rewrites the tab labels after counts change. The strip's first child holds one TextView per
     * tab: index 1 reviews, 2 photos, and 3 blogs when four tabs exist. A positive count is
     * appended in brackets, so 5 reviews read as the Reviews string followed by " (5)", while 0
     * leaves the bare label. The journey label at index 0 is left alone.
     */
    private void updateTabCounts() {

        try {
            PagerSlidingTabStrip pst = (PagerSlidingTabStrip) activity.findViewById(R.id.dineline_tabs);
            LinearLayout view = (LinearLayout) pst.getChildAt(0);

            TextView reviews = (TextView) view.getChildAt(1);

            if (user != null && user.getReviewsCount() > 0) {
                reviews.setText(getResources().getString(R.string.Reviews) + " (" + user.getReviewsCount() + ")");
            } else {
                reviews.setText(getResources().getString(R.string.Reviews));
            }

            TextView photos = (TextView) view.getChildAt(2);

            if (user != null && user.getPhotosCount() > 0) {
                photos.setText(getResources().getString(R.string.Photos) + " (" + user.getPhotosCount() + ")");
            } else {
                photos.setText(getResources().getString(R.string.Photos));
            }

            if (view.getChildCount() == 4) {
                TextView blogs = (TextView) view.getChildAt(3);

                if (user != null && user.getBlogsCount() > 0) {
                    blogs.setText(getResources().getString(R.string.blogs) + " (" + user.getBlogsCount() + ")");
                } else {
                    blogs.setText(getResources().getString(R.string.blogs));
                }
            }

        } catch (Exception ex) {
            // Reported rather than thrown, since the strip may not be built yet when an upload
            // finishes.
            CrashReporter.logException(ex);
        }

    }

    // Vertical scroll offset of the list, counting the expanded header once past the first item.
    public int computeScrollOffset(AbsListView view) {
        // Every row is assumed to be as tall as the first visible child. With first visible
        // position 2, its top at -40, 300 px rows and a 720 px header, the offset is 40 + 600 +
        // 720 = 1360; at position 0 with its top at -200, the offset is just 200.
        View c = view.getChildAt(0);
        // An empty list counts as unscrolled.
        if (c == null) return 0;

        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;
        if (firstVisiblePosition >= 1) {
            headerHeight = expandedHeight;
        }

        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }


    /**
     * Never consumes the back press; the host handles it.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-enables sharing, which shareProfile disables after one use.
        canShare = true;
    }

    /**
     * Connects the indexing client and starts the view action. updateAppIndex does nothing until
     * user and its index data exist.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (apiClient != null) {
            apiClient.connect();
            updateAppIndex(true);
        }
    }

    /**
     * Re-syncs the header position with the list on the current tab. It is called from every
     * scroll callback and after each upload event, so it must stay cheap. The pager child at the
     * current item's index is taken as that tab's page.
     */
    public void refreshCurrentList() {
        if (viewPager != null) {
            try {
                int tab = viewPager.getCurrentItem();
                AbsListView currentList = (AbsListView) viewPager.getChildAt(tab).findViewById(getListIdForTab(tab));
                if (currentList != null) {
                    updateToolbarElevation(currentList);
                }
            } catch (Exception ex) {
                CrashReporter.logException(ex);
            }
        }
    }

    /**
     * Opens the profile editor for a loaded profile, passing the current profile, social-link and
     * picture fields. The vanity URL is included only when non-empty. Request 600 matches the
     * branch in onActivityResult that applies result 601.
     */
    public void openEditProfile() {
        if (user != null && user.getId() > 0) {
            Intent intent = new Intent(activity, EditProfile.class);
            intent.putExtra("name", user.get_name());
            intent.putExtra("bio", user.getBio());
            intent.putExtra("city", user.get_city());
            intent.putExtra("city_id", user.getCityId());
            intent.putExtra("phone", user.get_phone());
            intent.putExtra("uid", user.getId());
            intent.putExtra("fb_connect_flag", user.getFbConnectFlag());
            intent.putExtra("fb_name", user.getFbName());
            intent.putExtra("fb_post_flag", user.getFbPostFlag());
            intent.putExtra("thumb_exists", user.isThumbExists());
            intent.putExtra("thumb_url", user.get_thumb_image());
            intent.putExtra("large_url", user.get_large_image());
            intent.putExtra("twitter_id", user.getTwitterId());
            intent.putExtra("twitter_name", user.getTwitterName());
            intent.putExtra("twitter_handle", user.getTwitterHandle());
            intent.putExtra("twitter_status", user.getTwitterStatus());
            intent.putExtra("trigger_page", "user_page");
            if (user.getVanityUrl() != null && !user.getVanityUrl().equals("") && user.getVanityUrl().length() > 0) {
                intent.putExtra("vanity_url", user.getVanityUrl());
            }
            activity.startActivityForResult(intent, 600);
            trackTap("tapped_edit_profile", "", "");
        }
    }

    /**
     * Binds the header and its buttons. headerView is set here, before bindUserInfo runs and
     * before any tab page reads it.
     */
    private void setupHeaders() {
        headerView = rootView.findViewById(R.id.dineline_header_and_tabs_container);
        bindUserInfo(user.getSocialFeed().getNewsfeed());
        parentView.findViewById(R.id.infoview_user_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareProfile();
            }
        });
        // Replaces the listener bindUserInfo set on this container. A user without an access token
        // is sent to login.
        parentView.findViewById(R.id.infoview_user_follow_or_edit_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.hasAccessToken()) {
                    onFollowClicked(v);
                } else {
                    AppUtils.openZomatoActivity(false, activity);
                }
            }
        });
        // The picture opens full size only when the user has one; otherwise this method sets no
        // listener on the container.
        if (user.isThumbExists()) {
            parentView.findViewById(R.id.infoview_user_image_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(activity, LargeImage.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("URL", user.get_large_image());
                    i.putExtra("Init", bundle);
                    startActivity(i);
                }
            });
        }
    }

    /**
     * Shares a text with the profile's web address, built from its id. The logged-in user gets
     * self wording; other profiles get wording with their name. canShare blocks repeat shares
     * until onResume, and a null user does nothing.
     */
    public void shareProfile() {
        if (user != null && canShare) {
            canShare = false;
            String str = " http://profiles.example/u/" + user.getId();
            String shareText;
            if (loggedInUserId == user.getId()) {
                shareText = activity.getResources().getString(R.string.share_user_self) + str;
            } else {
                shareText = activity.getResources().getString(R.string.share_user_others, user.get_name()) + str;
            }
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getString(R.string.toast_share_longpress)));
            // Sends two analytics events: a share event carrying the address, and a button tap
            // through trackTap.
            AnalyticsTracker.track("share", "user", str, "", "");
            trackTap("share_profile", "", "");
        }
    }

    /**
     * Applies the results of screens this fragment started. Request 100 with results 1432, 1433 or
     * 1434 reloads the page as the logged-in user. Request 600 with result 601 applies profile
     * edits. Request 786 with RESULT_OK stores a new vanity URL.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The page switches to the now logged-in user and shows progress until UserDataTask
        // finishes.
        if (requestCode == 100 && (resultCode == 1433 || resultCode == 1432 || resultCode == 1434)) {
            userId = prefs.getInt("uid", 0);
            loggedInUserId = prefs.getInt("uid", 0);
            rootView.findViewById(R.id.activity_list_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
            new UserDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

        if (requestCode == 600) {
            if (resultCode == 601) {
                // Edited fields come back as extras. Name, picture and social fields are applied
                // to user and to the visible views, and the saved username and thumbUrl
                // preferences are updated.
                Bundle b = data.getExtras();
                String name = b.getString("name");
                String phone = b.getString("phone");

                String fb_connect_flag = b.getString("fb_connect_flag");
                String fb_post_flag = b.getString("fb_post_flag");

                String largeUrl = b.getString("largeUrl");
                String thumbUrl = b.getString("thumbUrl");
                String fb_name = b.getString("fb_name");
                boolean thumbExists = b.getBoolean("thumbExists");

                String twitter_id = b.getString("twitter_id");
                String twitter_name = b.getString("twitter_name");
                String twitter_handle = b.getString("twitter_handle");
                int twitter_status = b.getInt("twitter_status");

                if (user != null) {
                    // An empty name leaves the current one unchanged.
                    if (!name.equals("")) {
                        user.setName(name);
                        ((TextView) parentView.findViewById(R.id.user_name)).setText(name);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("username", name);
                        editor.commit();
                    }
                    // A non-null thumbnail URL signals a picture change. The large image is drawn
                    // at three twentieths of the screen width, 162 px at 1080.
                    if (thumbUrl != null) {
                        try {
                            loadImage(largeUrl, (ImageView) parentView.findViewById(R.id.infoview_user_image), "user", screenWidth * 3 / 20, screenWidth * 3 / 20, false);
                        } catch (Exception e) {
                            CrashReporter.logException(e);
                        }
                        user.setThumbImage(thumbUrl);
                        user.setLargeImage(largeUrl);
                        user.setThumbExists(thumbExists);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("thumbUrl", thumbUrl);
                        editor.commit();

                    }
                    // fb_name is applied only when present, so a missing value keeps the old name.
                    if (fb_name != null) {
                        user.setFbName(fb_name);
                    }

                    user.setPhone(phone);
                    user.setFbConnectFlag(fb_connect_flag);
                    user.setFbPostFlag(fb_post_flag);
                    user.setTwitterId(twitter_id);
                    user.setTwitterName(twitter_name);
                    user.setTwitterHandle(twitter_handle);
                    user.setTwitterStatus(twitter_status);

                    // Writes the edited profile back under the info request key, so a later cache
                    // read shows the edit.
                    RequestCache.putInCache(ApiClient.getBaseUrl() + "userdetails.json/" + userId + "?browser_id=" + loggedInUserId + "&type=info&&" + ApiParams.getCommonParams(), this.user, "UserData", 86400);
                }
            }
        }


        // A new vanity URL is saved on the profile and in preferences, then passed up through
        // onResult2 with the name.
        if (requestCode == 786 && resultCode == Activity.RESULT_OK && data.getExtras() != null && data.getExtras().getString("vanity_url") != null) {
            user.setVanityUrl(data.getExtras().getString("vanity_url"));
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("vanity_url", data.getExtras().getString("vanity_url"));
            editor.commit();

            if (callbacks != null)
                callbacks.onResult2(getUser().getVanityUrl(), getUser().get_name());
        }

    }


    /**
     * Builds the journey rows from the logged-in user's pending uploads and the loaded newsfeed,
     * then hands them to populateFeed. Exceptions are reported so a bad cached entry cannot crash
     * the list.
     */
    private void populateActivityList(ListView list) {
        try {
            if (user != null) {
                ArrayList<FeedGroup> groups = new ArrayList<>();
                // Pending uploads of the logged-in user go on top of the list.
                if (user.getId() == prefs.getInt("uid", 0)) {
                    // Each stored upload's cached row is inserted at index 0, so the order
                    // reverses: uploads A then B give B, A, followed by the feed.
                    for (UploadTask task : UploadStore.getUploads(prefs.getInt("uid", 0))) {
                        groups.add(0, (FeedGroup) RequestCache.getCachedObject(task.bundle, "user_activity"));
                    }
                }
                // A missing or empty newsfeed adds nothing; populateFeed then chooses between
                // showing rows and showing the empty footer.
                if (user.getSocialFeed() != null && user.getSocialFeed().getNewsfeed() != null && user.getSocialFeed().getNewsfeed().size() > 0) {
                    groups.addAll(user.getSocialFeed().getNewsfeed());
                }

                populateFeed(groups, list);
            }
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }

    }




    /**
     * Fills the header from user and measures it. Sizes derive from the screen width: at 1080 px
     * the picture is 270 px, badges are 54 px with a 27 px margin, and the top padding is 54 px.
     * Afterwards the header is added once to its container and measured, and its height sets
     * collapsedHeight, expandedHeight, collapsedOffset and headerView's height, which the tab
     * lists depend on.
     */
    private void bindUserInfo(ArrayList<FeedGroup> reviews) {
        parentView.findViewById(R.id.infoview_user_info_container).setPadding(0,screenWidth/20,0,0);
        ((LinearLayout.LayoutParams)parentView.findViewById(R.id.infoview_user_info_container).getLayoutParams()).width = screenWidth;

        ImageView userImageView = (ImageView) parentView.findViewById(R.id.infoview_user_image);
        
        userImageView.getLayoutParams().height = (screenWidth/4);
        userImageView.getLayoutParams().width = (screenWidth/4);
        
        try {
            // OutOfMemoryError is caught separately because it is an Error, not an Exception; the
            // header then binds without the picture.
            loadImage(user.get_large_image(), userImageView, "userlarge", screenWidth/4, screenWidth/4, false);

        } catch (OutOfMemoryError e) {
            CrashReporter.logException(e);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

        View verified = parentView.findViewById(R.id.user_verified);
        View celebrity = parentView.findViewById(R.id.user_celebrity);
        View gold = parentView.findViewById(R.id.user_gold);

        // Badges: verified shows by default, celebrity hides verified, and gold shows only when
        // the user is neither.
        if (user.isVerifiedUser()) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)verified.getLayoutParams();
            params.setMargins(0,0,screenWidth/40,0);

            verified.setVisibility(View.VISIBLE);
            verified.getLayoutParams().width = screenWidth/20;
            verified.getLayoutParams().height = screenWidth/20;
        } else {
            parentView.findViewById(R.id.user_verified).setVisibility(View.GONE);
        }

        if (user.isCelebrity()) {
            celebrity.setVisibility(View.VISIBLE);
            verified.setVisibility(View.GONE);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)celebrity.getLayoutParams();
            params.setMargins(0,0,screenWidth/40,0);

            celebrity.getLayoutParams().width = screenWidth/20;
            celebrity.getLayoutParams().height = screenWidth/20;
        } else {
            celebrity.setVisibility(View.GONE);
        }

        if (!user.isCelebrity() && !user.isVerifiedUser() && user.isGoldMember()) {
            verified.setVisibility(View.GONE);
            celebrity.setVisibility(View.GONE);
            gold.setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)gold.getLayoutParams();
            params.setMargins(0,0,screenWidth/40,0);

            gold.getLayoutParams().width = screenWidth/20;
            gold.getLayoutParams().height = screenWidth/20;
        }
        
        // show share button
        parentView.findViewById(R.id.infoview_user_share).setVisibility(View.VISIBLE);

        // move image in center
        ((LinearLayout.LayoutParams) (parentView.findViewById(R.id.infoview_user_image_container)).getLayoutParams()).setMargins(screenWidth/10, 0, screenWidth/10, 0);
            // The own profile shows the edit icon; other profiles show the followed icon in green
            // or the follow icon in dark grey.
            if(prefs.getInt("uid",0)==user.getId()){
                ((IconFont) parentView.findViewById(R.id.infoview_user_follow_or_edit_icon)).setText(getResources().getString(R.string.iconfont_edit));
                }else {
                   
                    if (user.getFollowedByBrowser()) {
                        ((IconFont) parentView.findViewById(R.id.infoview_user_follow_or_edit_icon)).setText(getResources().getString(R.string.iconfont_followed));
                        ((IconFont) parentView.findViewById(R.id.infoview_user_follow_or_edit_icon)).setTextColor(getResources().getColor(R.color.color_green));
                    } else {
                        ((IconFont) parentView.findViewById(R.id.infoview_user_follow_or_edit_icon)).setText(getResources().getString(R.string.iconfont_follow));
                        ((IconFont) parentView.findViewById(R.id.infoview_user_follow_or_edit_icon)).setTextColor(getResources().getColor(R.color.color_darkest_grey));
                        
                    }
                }
            
            // Tapping without an access token opens login instead of following.
            parentView.findViewById(R.id.infoview_user_follow_or_edit_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppUtils.hasAccessToken()) {
                        onFollowClicked(view);
                    } else {
                        AppUtils.openZomatoActivity(false, activity);                    
                    
                    }
                }
            });



        ((TextView) parentView.findViewById(R.id.infoview_user_name)).setText(user.get_name());
        parentView.findViewById(R.id.infoview_user_name).setPadding(screenWidth/20,screenWidth/40,screenWidth/20,0);

        ((TextView) parentView.findViewById(R.id.textViewLevelText)).setAllCaps(true);

        RelativeLayout blogContainer = (RelativeLayout) parentView.findViewById(R.id.blog_url_container);

        // The link row shows when a blog or website URL exists, and the blog URL wins when both
        // do. The underlined text is itself the address opened on tap; a blank one opens nothing.
        if ((user.getWebsiteUrl() != null && user.getWebsiteUrl().length() > 0) || (user.getBlogUrl() != null && user.getBlogUrl().length() > 0)) {
            blogContainer.setVisibility(View.VISIBLE);
            blogContainer.setPadding(screenWidth/20, screenWidth/80, screenWidth/20, 0);
            TextView blogUrl = (TextView) parentView.findViewById(R.id.blog_url);
            if(user.getBlogUrl() != null && user.getBlogUrl().length() > 0){
            final SpannableString linkText = new SpannableString(user.getBlogUrl());
            linkText.setSpan(new UnderlineSpan(), 0, linkText.length(), 0);
            blogUrl.setText(linkText);
            blogUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = linkText.toString();
                    if (!StringUtils.isBlank(url)) {
                        ActivityLauncher.openUrl(url, activity, null);

                    }
                }
            });
            }  else if(user.getWebsiteUrl() != null && user.getWebsiteUrl().length() > 0){
                    final SpannableString linkText = new SpannableString(user.getWebsiteUrl());
                linkText.setSpan(new UnderlineSpan(), 0, linkText.length(), 0);
                blogUrl.setText(linkText);
                blogUrl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = linkText.toString();
                        if (!StringUtils.isBlank(url)) {
                            ActivityLauncher.openUrl(url, activity, null);

                        }
                    }
                });
                }


        } else {
            blogContainer.setVisibility(View.GONE);
        }


        TextView location = (TextView) parentView.findViewById(R.id.user_location);
        // Only the owner can tap the location, which opens profile editing or, without a token,
        // login.
        location.setEnabled(user.getId() == prefs.getInt("uid",0));
        location.setVisibility(View.VISIBLE);
        // locName starts as a single space, so a length above 1 means real text, and a
        // one-character city is ignored. For another user who follows back, the follows_you string
        // is appended after " / ", or stands alone when there is no city. If nothing remains, the
        // row is hidden.
        String locName = " ";

        if (user.get_city().length() > 1) {
            locName = user.get_city();
        }

        if(user.getId() != prefs.getInt("uid",0)) {
            if (user.isFollowingBack()) {
                if (locName.length() > 1) {
                    locName += " / " + activity.getString(R.string.follows_you);
                } else {
                    locName = activity.getString(R.string.follows_you);
                }
            }

        }
        if (locName.length() > 1){
            location.setText(locName);
        } else {
            location.setVisibility(View.GONE);
        }

        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(user.getId() == prefs.getInt("uid",0)) {
                  if (AppUtils.hasAccessToken()) {
                    openEditProfile();
                    } else {
                        AppUtils.openZomatoActivity(false, activity);
                    }
                }
            }
        });
        
        try {
            // The text colour comes from a colour-state-list XML resource, so it can vary with the
            // enabled state; the location is enabled only for the owner.
            XmlResourceParser parser = getResources().getXml(R.color.z_grey_light_color);
            location.setTextColor(ColorStateList.createFromXml(getResources(), parser));
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

        TextView bio = (TextView) parentView.findViewById(R.id.user_bio);

        String bioText = user.getBio();
        // A missing or empty bio hides the row.
        if (bioText != null && bioText.length() > 0) {
            bio.setVisibility(View.VISIBLE);
            bio.setText(bioText);
        } else {
            bio.setVisibility(View.GONE);
        }
        
        View expertiseContainerParent = parentView.findViewById(R.id.user_expertise_container_parent);
        View expertiseContainer = parentView.findViewById(R.id.user_expertise_text);
            
       
        // Expertise chips are padded by fractions of the screen width. The section and its divider
        // show only when the list is non-empty, and tapping the section opens the stats page.
        expertiseContainer.setPadding(screenWidth/80,0,0,0);
        expertiseContainerParent.setPadding(screenWidth/20,screenWidth/40,screenWidth/20,screenWidth/40);
        ((RelativeLayout.LayoutParams)(parentView.findViewById(R.id.user_expertise_container)).getLayoutParams()).setMargins(0,screenWidth/80,0,0);
        
        if (user.getExpertise() != null && !user.getExpertise().isEmpty()) {
                expertiseContainerParent.setVisibility(View.VISIBLE);
                parentView.findViewById(R.id.expertise_line1).setVisibility(View.VISIBLE);
                showExpertise(user.getExpertise());
            expertiseContainerParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        openUserStats(user.getId());
                        trackTap("tapped_foodie_level", "", "");
                   
                }
            });
        } else {
            expertiseContainerParent.setVisibility(View.GONE);
            parentView.findViewById(R.id.expertise_line1).setVisibility(View.GONE);
        }

        HashMap<String, Integer> levelsPositions = new HashMap<>();

            ArrayList<FeedGroup> groups = new ArrayList<>();
            if(groups.size()>0) {

                pendingTitle = activity.getResources().getString(R.string.position_in, 100, "");
                positionSpan = new SpannableString(pendingTitle);
            } else {
                if (userId != loggedInUserId) {
                    ((TextView) parentView.findViewById(R.id.textViewLevelText)).setVisibility(View.GONE);
                }
                // The level line shows the network rank with the network label; on another user's
                // profile the line is hidden.
                pendingTitle = activity.getResources().getString(R.string.position_in, user.getNetworkRank(), activity.getResources().getString(R.string.network));
                positionSpan = new SpannableString(pendingTitle);
            }

            TextView positionTextViewu = ((TextView) parentView.findViewById(R.id.textViewLevelText));
            positionTextViewu.setText(positionSpan);

        // Sets the level name, number and colour.
        updateLevelViews();
        
        View child;
        
        child = parentView.findViewById(R.id.user_stat_container_followers);
        // The followers, been-there and collections boxes each take a quarter of the screen width.
        child.getLayoutParams().width = screenWidth/4;
        
        child = parentView.findViewById(R.id.user_stat_container_beenthere);
        child.getLayoutParams().width = screenWidth/4;
        
        child = parentView.findViewById(R.id.user_stat_container_collections);
        child.getLayoutParams().width = screenWidth/4;
        
        updateStatCounts();

        parentView.findViewById(R.id.textViewLevelText).setPadding(screenWidth/20,screenWidth/40,screenWidth/20,screenWidth/40);
        parentView.findViewById(R.id.foodie_level_container).setPadding(0,0,0,screenWidth/40);
        
        // Tells the host the vanity URL and name so it can title the screen.
        if (callbacks != null) {
            callbacks.onResult2(getUser().getVanityUrl(), getUser().get_name());
        }
        
       

        
        parentView.findViewById(R.id.progress_bar_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUserStats(user.getId());
            }
        });


        parentView.findViewById(R.id.stats_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user != null) {
                    openUserStats(user.getId());
                    trackTap("tapped_foodie_level", "", "");
                }
            }
        });

        // Replaces the listener set just above with one that checks user for null first.
        parentView.findViewById(R.id.progress_bar_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user != null) {
                    openUserStats(user.getId());
                   
                }
            }
        });
        
        
        // The header is added only while its container is empty, so rebinding through refresh2
        // does not add parentView twice.
        LinearLayout dineLineHeader = (LinearLayout) rootView.findViewById(R.id.dineline_header_container);

        if(dineLineHeader != null){
            if(dineLineHeader.getChildCount() == 0){
                dineLineHeader.addView(parentView);
            }
        }

        
        LinearLayout headerContainer = (LinearLayout) rootView.findViewById(R.id.dineline_header_container);
        // Measured at most the screen width and with unbounded height, to get the natural header
        // height before layout. With a 600 px result and 120 px tabs, collapsedHeight and
        // expandedHeight are 720 and collapsedOffset is -600.
        headerContainer.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int headerHeight = headerContainer.getMeasuredHeight();

        LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) rootView.findViewById(R.id.dineline_header_container).getLayoutParams();
        containerParams.width = screenWidth;

        collapsedHeight = headerHeight + (int) getResources().getDimension(R.dimen.tab_height);
        expandedHeight = headerHeight + (int) getResources().getDimension(R.dimen.tab_height);
        collapsedOffset = -collapsedHeight + (int) getResources().getDimension(R.dimen.tab_height);
        // headerView is sized to hold the header plus the tab strip.
        headerView.getLayoutParams().height = expandedHeight;

    }
    
    /**
     * Shows the level name in upper case and the level number, at least 1, so 0 shows as 1. It
     * then tints four views with the level colour, which is stored without its '#'; the '#' is
     * prefixed here. A value that Color.parseColor rejects throws, the exception is swallowed, and
     * the layout colours stay.
     */
    private void updateLevelViews() {

        ((TextView) parentView.findViewById(R.id.stat_level_text)).setText(user.getLevel().toUpperCase(Locale.getDefault()));

            ((TextView) parentView.findViewById(R.id.stat_level)).setText(String.valueOf(Math.max(user.getLevelNum(), 1)));
        try {
            ((TextView) parentView.findViewById(R.id.stats_icon)).setTextColor(Color.parseColor("#"+user.getLevelColor()));
            ((TextView) parentView.findViewById(R.id.stats_proceed)).setTextColor(Color.parseColor("#"+user.getLevelColor()));
            ((TextView) parentView.findViewById(R.id.stat_level)).setTextColor(Color.parseColor("#"+user.getLevelColor()));
            ((TextView) parentView.findViewById(R.id.stat_level_text)).setTextColor(Color.parseColor("#"+user.getLevelColor()));
            
        } catch (Exception e) {
            }
    }


    /**
     * Writes the followers, been-there and collections counts with their labels, then makes each
     * box open its list through onClick. Padding is applied first, even when user is not loaded.
     * Labels are lower-cased in the default locale. Followers and collections use the singular
     * only for exactly 1, so 0 reads as plural; been-there has a single label.
     */
    public void updateStatCounts() {
        
        parentView.findViewById(R.id.user_stat_container_followers).setPadding(screenWidth/80,screenWidth/40,screenWidth/80,screenWidth/40);
        parentView.findViewById(R.id.user_stat_container_beenthere).setPadding(screenWidth/80,screenWidth/40,screenWidth/80,screenWidth/40);
        parentView.findViewById(R.id.user_stat_container_collections).setPadding(screenWidth/80,screenWidth/40,screenWidth/80,screenWidth/40);
        
        if (user != null && user.getId() > 0 && parentView != null) {

            int followers = user.getFollowersCount();
            int beenThere = user.getBeenThereCount();
            int collections = user.getCollectionsCount();

            ((TextView) parentView.findViewById(R.id.user_stat_count_followers)).setText(followers + "");
            if(followers ==1) {
                ((TextView) parentView.findViewById(R.id.user_stat_text_followers)).setText(activity.getResources().getString(R.string.follower).toLowerCase(Locale.getDefault()));
            } else {
                ((TextView) parentView.findViewById(R.id.user_stat_text_followers)).setText(
                        activity.getResources().getString(R.string.followers).toLowerCase(Locale.getDefault()));

            }

            ((TextView) parentView.findViewById(R.id.user_stat_count_beenthere)).setText(beenThere + "");
            ((TextView) parentView.findViewById(R.id.user_stat_text_beenthere)).setText(activity.getResources().getString(R.string.text_beenthere).toLowerCase(Locale.getDefault()));

            ((TextView) parentView.findViewById(R.id.user_stat_count_collections)).setText(collections + "");
            if(collections ==1) {
                ((TextView) parentView.findViewById(R.id.user_stat_text_collections)).setText(activity.getResources().getString(R.string.Collection_singular).toLowerCase(Locale.getDefault()));
            } else {
                ((TextView) parentView.findViewById(R.id.user_stat_text_collections)).setText(activity.getResources().getString(R.string.Collections).toLowerCase(Locale.getDefault()));
            }

            parentView.findViewById(R.id.user_stat_container_followers).setOnClickListener(this);
            parentView.findViewById(R.id.user_stat_container_beenthere).setOnClickListener(this);
            parentView.findViewById(R.id.user_stat_container_collections).setOnClickListener(this);
           
        }
    }

    /**
     * Level-line text and its spannable form, set in bindUserInfo.
     */
    String pendingTitle;
    SpannableString positionSpan;
    ColorStateList activeTabColor;

    /**
     * Reloads the journey on the given list. The list's parent is the tab page, a RelativeLayout,
     * which holds the progress container. The list's rows are replaced when JourneyLoadTask
     * finishes.
     */
    public void reloadList(ListView listView) {
        // Cleared here and set to true again in JourneyLoadTask.onPostExecute.
        isSharing = false;
        ViewGroup tabContainer = (RelativeLayout) listView.getParent();
        View tabProgressContainer = tabContainer.findViewById(R.id.dineline_tab_progress_container);
        try {
            new JourneyLoadTask(listView, tabProgressContainer).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    protected String cacheKey;

    protected String lastName;
    
    
    /**
     * Handles the follow-or-edit button. With no login, it opens the login screen with request
     * 200. On another user's profile it sends a follow toggle unless one is already running. On
     * the own profile it opens the editor.
     */
    public void onFollowClicked(View v) {
        if (prefs.getInt("uid", 0) == 0) {
            Intent intent = new Intent(activity, ZomatoActivity.class);
            intent.putExtra("REQUEST_CODE", 200);
            activity.startActivityForResult(intent, 200);
        } else if (userId != prefs.getInt("uid", 0)) { // the user is not the logged in user
            // getFollowStatus is true from onUploadStarted until the follow upload for this
            // profile is finished; taps in that window are ignored.
            if (!user.getFollowStatus()) {
                // The event name is chosen from the state before the tap, so a cancelled unfollow
                // dialog still records unfollow_foodie, followed by a cancel event.
                String followed = "follow_foodie";
                if (user.getFollowedByBrowser()) {
                    followed = "unfollow_foodie";
                }
                // update the view
                if (user.getFollowedByBrowser()) {
                    UnfollowDialog.showUnfollowDialog(activity, new UnfollowDialog.UnfollowListener() {
                        @Override
                        public void onUnfollowConfirmed(CustomDialog dialog) {
                            dialog.dismiss();
                            user.setFollowStatus(false);
                            // followUser receives 0 when the profile is currently followed and 1
                            // otherwise; here it is followed, so 0 is sent. The icon changes
                            // before the upload completes.
                            UploadManager2.followUser(user.getId(), user.getFollowedByBrowser() ? 0 : 1);
                            trackTap("unfollow_foodie_dialog_confirm", "", "");
                            ((IconFont) parentView.findViewById(R.id.infoview_user_follow_or_edit_icon)).setText(activity.getString(R.string.iconfont_follow));
                            ((IconFont) parentView.findViewById(R.id.infoview_user_follow_or_edit_icon)).setTextColor(getResources().getColor(R.color.color_text_grey));                        }

                        @Override
                        public void onUnfollowCancelled(CustomDialog dialog) {
                            dialog.cancel();
                            trackTap("unfollow_foodie_dialog_cancel", "", "");
                        }
                    });

                } else {
                    // Not yet followed, so 1 is sent without a confirmation dialog.
                    UploadManager2.followUser(user.getId(), user.getFollowedByBrowser() ? 0 : 1);
                    ((IconFont) parentView.findViewById(R.id.infoview_user_follow_or_edit_icon)).setText(activity.getString(R.string.iconfont_followed));                    ((IconFont) parentView.findViewById(R.id.infoview_user_follow_or_edit_icon)).setTextColor(getResources().getColor(R.color.color_green));
                }
                trackTap(followed, "", "");
            }
        } else if (prefs.getInt("uid", 0) == userId && this.user!= null) {
            openEditProfile();
        }
    }

    /**
     * Handles the three stat boxes. Followers opens the network lists for this user with both
     * counts; been-there opens its list; collections opens the collection screen with type "me"
     * for the own profile and "user" otherwise. The chosen action name is then sent as a tap
     * event.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            String trackAction = "";
            switch (v.getId()) {
                case R.id.user_stat_container_followers:
                    Intent followingActivityIntent = new Intent(activity, UserListsPage.class);
                    followingActivityIntent.putExtra("USERID", userId);
                    followingActivityIntent.putExtra("user_name", user.get_name());
                    followingActivityIntent.putExtra("mType", "network_lists");
                    followingActivityIntent.putExtra("followers_count", user.getFollowersCount());
                    followingActivityIntent.putExtra("following_count", user.getFollowingCount());
                    startActivity(followingActivityIntent);
                    trackAction = "tapped_followers";
                    break;
                case R.id.user_stat_container_beenthere:
                    followingActivityIntent = new Intent(activity, UserBeenThere.class);
                    followingActivityIntent.putExtra("user_id", userId);
                    startActivity(followingActivityIntent);
                    trackAction = "tapped_been_there";
                    break;

                case R.id.user_stat_container_collections:
                    followingActivityIntent = new Intent(activity, CollectionActivity.class);
                    if (userId == loggedInUserId) {
                        followingActivityIntent.putExtra("COLLECTION_TYPE", "me");
                        followingActivityIntent.putExtra("USER_ID", Integer.toString(userId));
                    } else {
                        followingActivityIntent.putExtra("USER_ID", Integer.toString(userId));
                        followingActivityIntent.putExtra("COLLECTION_TYPE", "user");
                    }
                    followingActivityIntent.putExtra("source", "user_page");
                    startActivity(followingActivityIntent);
                    trackAction = "tapped_collections";
                    break;
            }
            trackTap(trackAction, "", "");
        }
    }

    /**
     * Starts or ends the app-index view action for this profile. Nothing happens before the
     * profile or its index data exists, or when the mapper returns no action; any Throwable is
     * reported.
     */
    private void updateAppIndex(boolean isStart) {

        try {
            if(user != null && user.getAppIndexData() !=null) {
                Action viewAction = AppIndexMapper.toViewAction(user.getAppIndexData());
                if (viewAction != null) {
                    if (isStart) {
                        AppIndex.AppIndexApi.start(apiClient, viewAction);
                    } else {
                        AppIndex.AppIndexApi.end(apiClient, viewAction);
                    }
                }

            }
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }



    /**
     * Writes a profile to the request cache off the main thread. params[0] is the cache key and
     * params[1] the UserData; failures are dropped.
     */
    private class CacheUserDataTask extends AsyncTask<Object, Void, Void> {
        private String key;

        protected Void doInBackground(Object... params) {
            try {
                this.key = (String) params[0];
                UserData userData = (UserData) params[1];
                RequestCache.putInCache(this.key, userData, "UserData", 86400);
            } catch (Exception e) {
            }
            return null;
        }
    }

    public interface UserPageListener {
        void onEvent(String first, String second);
    }

    /**
     * Swaps the progress view for content once UserDataTask is done. A loaded profile with a
     * non-zero id shows the tabs, refreshes the options menu, and builds the header and tabs.
     * Otherwise a no-content view of type 1 offers a refresh that reruns the load. Nothing happens
     * while detached.
     */
    public void showContent() {
        if (isAdded()) {
            if (this.user != null && this.user.getId() != 0) {
                this.rootView.findViewById(R.id.activity_list_container).setVisibility(View.VISIBLE);
                this.rootView.findViewById(R.id.progress_container).setVisibility(View.GONE);
                this.rootView.findViewById(R.id.user_page_no_content_view).setVisibility(View.GONE);
                this.activity.invalidateOptionsMenu();
                initialize();
            } else {
                this.rootView.findViewById(R.id.user_page_no_content_view).setVisibility(View.VISIBLE);
                ((NoContentView) this.rootView.findViewById(R.id.user_page_no_content_view)).setNoContentViewType(1);
                ((NoContentView) this.rootView.findViewById(R.id.user_page_no_content_view)).setOnRefreshClickListener(new RefreshClickListener() {
                    public void onClick(View view) {
                        reloadData(view);
                    }
                });
                this.rootView.findViewById(R.id.activity_list_container).setVisibility(View.GONE);
                this.rootView.findViewById(R.id.progress_container).setVisibility(View.GONE);
                this.rootView.findViewById(R.id.user_logged_out_state).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the logged-in user's profile fields in preferences. Strings such as the vanity URL,
     * thumbnail, level and level colour are written only when non-empty, so a sparse response
     * keeps earlier values. Facebook flags count as true only for "1", and Twitter counts as
     * connected when a handle exists. verifiedUser is written only when true and is not reset to
     * false here.
     */
    private void saveUserPrefs(UserData userData) {
        SharedPreferences.Editor editor = this.prefs.edit();
        if (!(userData.getVanityUrl() == null || userData.getVanityUrl().equals("") || userData.getVanityUrl().length() <= 0)) {
            editor.putString("vanity_url", userData.getVanityUrl());
        }
        editor.putBoolean("facebook_post_permission", userData.hasFacebookPostPermission());
        editor.putBoolean("post_to_facebook_flag", userData.getPostToFacebookFlag() != null && userData.getPostToFacebookFlag().equals("1"));
        editor.putBoolean("facebook_connect_flag", userData.getFacebookConnectFlag() != null && userData.getFacebookConnectFlag().equals("1"));
        editor.putBoolean("twitter_connected", (userData.getTwitterHandle() == null || userData.getTwitterHandle().equals("")) ? false : true);
        editor.putBoolean("twitter_status", userData.getTwitterStatus() != 0);
        // The token is stored only when the account is connected and the token is not blank after
        // trimming.
        if (userData.getInstagramConnected()) {
            if (userData.getInstagramAccessToken().trim().length() > 0) {
                editor.putString("INSTAGRAM_ACCESS_TOKEN", userData.getInstagramAccessToken());
            }
        }
        if (userData.getTwitterHandle() == null || userData.getTwitterHandle().equals("")) {
            editor.putBoolean("twitter_connected", false);
        } else {
            editor.putBoolean("twitter_connected", true);
        }
        editor.putInt("numReviews", userData.getReviewsCount());
        editor.putInt("numFollowers", userData.getFollowersCount());
        if (!(userData.get_thumb_image() == null || userData.get_thumb_image().equals("") || userData.get_thumb_image().length() <= 0)) {
            editor.putString("thumbUrl", userData.get_thumb_image());
        }
        if (!(userData.getLevel() == null || userData.getLevel().equals("") || userData.getLevel().length() <= 0)) {
            editor.putString("foodieLevel", userData.getLevel());
        }
        if (!(userData.getLevelColor() == null || userData.getLevelColor().equals("") || userData.getLevelColor().length() <= 0)) {
            editor.putString("foodieColor", userData.getLevelColor());
        }
        if (userData.isVerifiedUser()) {
            editor.putBoolean("verifiedUser", userData.isVerifiedUser());
        }
        // commit writes synchronously, so the values are stored before the page shows.
        editor.commit();
    }

    public void goBack(View view) {
        this.activity.onBackPressed();
    }

    /**
     * Retry from the no-content view: shows progress and fetches the profile again.
     */
    public void reloadData(View view) {
        this.rootView.findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
        new UserDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }


    /**
     * Binds journey rows to the list in one of three ways. With no rows, it builds an adapter on
     * the empty list, a scroll listener that only keeps the header in step, and a footer with
     * either a retry button (after a network error) or an empty-state picture and text. With rows
     * and a missing or empty adapter, it builds a new adapter and a paging scroll listener wrapped
     * by ImageLoader. Otherwise it replaces the existing adapter's contents.
     */
    public void populateFeed(ArrayList<FeedGroup> activities, final ListView listView) {
        if (activities == null || activities.size() == 0) {
            this.activityAdapter = new JourneyFeedAdapter(this.activity, R.layout.activity_details, activities, "feed_all", true, this, "user_page", this.loggedInUserId == this.user.getId());
            listView.setAdapter(this.activityAdapter);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView absListView, int i) {
                }

                public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                    UserPageFragment.this.refreshCurrentList();
                }
            });
            // Drop the footer when it no longer matches the current error state
            if (listView.getFooterViewsCount() > 0) {
                if (this.hasNetworkError && listView.findViewWithTag("retry_button") == null) {
                    listView.removeFooterView(this.containerLayout);
                } else if (!this.hasNetworkError && listView.findViewWithTag("retry_button") != null) {
                    listView.removeFooterView(this.containerLayout);
                }
            }
            // getFooterViewsCount counts every footer, including the journey-end footer, so the
            // empty-state footer is built only on a list that has none.
            if (listView.getFooterViewsCount() == 0) {
                this.containerLayout = new LinearLayout(this.activity.getApplicationContext());
                this.containerLayout.setGravity(Gravity.CENTER);
                this.containerLayout.setOrientation(LinearLayout.VERTICAL);
                this.containerLayout.setBackgroundResource(R.color.color_white);
                this.containerLayout.setPadding(0, this.screenWidth / 10, 0, 0);
                // The footer is at least the content height minus 198 px tall.
                this.containerLayout.setMinimumHeight(getContentHeight() - 198);
                ImageView noContentImage = new ImageView(this.activity.getApplicationContext());
                // The height is half the screen width, so 540 px at 1080.
                noContentImage.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, this.screenWidth / 2));
                ZTextView noContentView = new ZTextView(this.activity.getApplicationContext());
                noContentView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
                noContentView.setTextViewType(ZTextView.TextType.TITLE, ZTextView.FontWeight.REGULAR, ZTextView.TextColor.CUSTOM);
                noContentView.setCustomColor(this.activity.getResources().getColor(R.color.color_text_grey));
                noContentView.setGravity(Gravity.CENTER_HORIZONTAL);
                if (this.hasNetworkError) {
                    noContentView.setText(this.activity.getResources().getString(R.string.no_internet_message));
                    LinearLayout retryButton = new LinearLayout(this.activity.getApplicationContext());
                    retryButton.setLayoutParams(new AbsListView.LayoutParams(this.screenWidth / 7, this.screenWidth / 7));
                    retryButton.setBackgroundResource(R.drawable.circle_zdhl4_drawable);
                    retryButton.setClickable(true);
                    retryButton.setTag("retry_button");
                    retryButton.setGravity(Gravity.CENTER);
                    // The retry icon is an icon-font glyph drawn as text.
                    TextView retryIcon = new IconFont(this.activity.getApplicationContext());
                    retryIcon.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    // Pixels, which match what getDimension returns.
                    retryIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activity.getResources().getDimension(R.dimen.size22));
                    retryIcon.setText(ResourceUtils.getString(R.string.iconfont_emptycases_retry));
                    retryIcon.setTextColor(this.activity.getResources().getColor(R.color.z_grey_light_color));
                    retryButton.addView(retryIcon);
                    // The list's parent is taken as any ViewGroup, as in loadJourney.
                    final View progressContainer = ((ViewGroup) listView.getParent()).findViewById(R.id.dineline_tab_progress_container);
                    retryButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            UserPageFragment.this.isSharing = false;
                            // Retry reloads the journey in place, clearing isSharing first just as
                            // reloadList does.
                            new JourneyLoadTask(listView, progressContainer).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        }
                    });
                    this.containerLayout.addView(retryButton);
                    this.containerLayout.addView(noContentView);
                } else {
                    this.containerLayout.setBackgroundResource(R.color.color_transparent);
                    try {
                        // The empty-state picture is decoded with sampling at half the screen
                        // width; an OutOfMemoryError leaves it blank.
                        noContentImage.setImageBitmap(decodeSampledBitmap(EmptyStateIcons.noContent, this.screenWidth / 2, this.screenWidth / 2));
                    } catch (OutOfMemoryError e) {
                    }
                    // The own profile and other profiles differ only in the text; for other
                    // profiles the message includes the user's name.
                    if (this.user.getId() == this.prefs.getInt("uid", 0)) {
                        noContentView.setText(this.activity.getResources().getString(R.string.dineline_no_content_self));
                        noContentView.setTextViewType(ZTextView.TextType.BODY, ZTextView.FontWeight.REGULAR, ZTextView.TextColor.GREY);
                        this.containerLayout.setBackgroundColor(this.activity.getResources().getColor(R.color.color_background));
                        this.containerLayout.addView(noContentImage);
                        this.containerLayout.addView(noContentView);
                    } else {
                        noContentView.setText(this.activity.getResources().getString(R.string.dineline_no_content_others, this.user.get_name()));
                        noContentView.setTextViewType(ZTextView.TextType.BODY, ZTextView.FontWeight.REGULAR, ZTextView.TextColor.GREY);
                        this.containerLayout.setBackgroundColor(this.activity.getResources().getColor(R.color.color_background));
                        this.containerLayout.addView(noContentImage);
                        this.containerLayout.addView(noContentView);
                    }
                    noContentView.setPadding(this.screenWidth / 40, 0, this.screenWidth / 40, this.screenWidth / 40);
                }
                // The footer spans the list.
                this.containerLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                listView.addFooterView(this.containerLayout);
            }
            // The error flag serves one footer build and is then cleared.
            this.hasNetworkError = false;
        } else if (this.activityAdapter == null || this.activityAdapter.isEmpty()) {
            this.activityAdapter = new JourneyFeedAdapter(this.activity, R.layout.activity_details, activities, "feed_all", true, this, "user_page", this.loggedInUserId == this.user.getId());
            // The adapter's loader follows allowEdit.
            this.activityAdapter.setShowLoader(Boolean.valueOf(this.allowEdit));
            listView.setAdapter(this.activityAdapter);
            listView.setClipToPadding(false);
            // Low friction lets a fling travel further through the feed.
            listView.setFriction(0.01f);
            if (listView.getFooterViewsCount() > 0) {
                // Any empty-state footer from a previous empty result is removed now that rows
                // exist.
                listView.removeFooterView(this.containerLayout);
            }
            listView.setOnScrollListener(ImageLoader.wrapScrollListener(createScrollListener(listView)));
        } else {
            // Same adapter, new contents; clear and addAll keep its scroll listener and footers.
            this.activityAdapter.clear();
            this.activityAdapter.addAll(activities);
            this.activityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Slides headerView up as the list scrolls, never past collapsedOffset. With collapsedOffset
     * -600, an offset of 200 gives -200 and the toolbar keeps its elevation. An offset of 900
     * gives max(-900, -600) = -600, and the toolbar elevation drops to 0.
     */
    private void updateToolbarElevation(AbsListView view) {
        int newY = Math.max(-computeScrollOffset(view), this.collapsedOffset);
        if (newY == this.collapsedOffset) {
            this.activity.getSupportActionBar().setElevation(0.0f);
        } else {
            this.activity.getSupportActionBar().setElevation(ResourceUtils.getDimensionPixelOffset(R.dimen.toolbar_elevation));
        }
        this.headerView.setTranslationY(newY);
    }

    /**
     * Takes over an intent built from the arguments. A zero userId is replaced by the logged-in
     * uid and progress is shown; for request code 102, the review id and list position are read
     * into an ActivityResultData.
     */
    public void handleIntent(Intent data) {
        if (this.userId == 0) {
            this.userId = this.prefs.getInt("uid", 0);
            this.loggedInUserId = this.prefs.getInt("uid", 0);
            this.rootView.findViewById(R.id.activity_list_container).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
        }
        if (data != null && data.getExtras() != null) {
            Bundle bundle = data.getExtras();
            int request_code = bundle.getInt("request_code");
            if (request_code == 102) {
                ActivityResultData avData = new ActivityResultData();
                avData.requestCode = bundle.getInt("request_code");
                avData.reviewId = bundle.getInt("revId");
                if (avData.requestCode == 102) {
                    avData.position = bundle.getInt("position");
                }
            }
        }
    }


    // Applies the result of a finished upload to the shown profile and its feed.
    @Override
    public void onUploadFinished(int uploadType, int endpointId, int commentId, Object args, int requestId, boolean isSuccess, String userFollowing)
    {
        try
        {
            AppUtils.logDebug("uploadaction", "uploadfinished mType "
                + uploadType);
            // A detached fragment ignores the event, since its views and adapter may be gone.
            if (isAdded())
            {
                try
                {
                    // On success, the first switch updates this profile's counts and rows and may
                    // ask for a journey reload, and the second switch patches matching feed
                    // entries. On failure, only the in-flight marks are cleared.
                    if (isSuccess)
                    {
                        boolean reloadList = false;

                        // Row and count changes apply only when the upload belongs to the profile
                        // on screen.
                        if (userId == endpointId)
                        {
                            // A photo upload (200) left a temporary row with an empty action and a
                            // footer carrying the request id, added in onUploadStarted. That row
                            // is removed and the journey reloaded.
                            if (uploadType == 200)
                            {
                                if (activityAdapter != null && activityAdapter.items != null)
                                {
                                    for (FeedGroup item : activityAdapter.items)
                                    {
                                        if (item.getAction().equals("")
                                            && item.footer != null && item.footer.getId() == requestId)
                                        {
                                            // The break right after removing stops the for-each
                                            // loop, which would otherwise fail on the modified
                                            // list.
                                            activityAdapter.remove(item);
                                            if (!activityAdapter.items.contains(pendingItem))
                                            {
                                                // pendingItem takes the top slot while the reload
                                                // runs, unless it is already there.
                                                activityAdapter.items.add(0, pendingItem);
                                            }
                                            activityAdapter.notifyDataSetChanged();
                                            reloadList = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            else if ((uploadType == 100 || uploadType == 101)
                                && activityAdapter != null && activityAdapter.items != null)
                            {
                                // Reviews 100 and 101 left a row whose header carries the request
                                // id; it is handled the same way.
                                for (FeedGroup item : activityAdapter.items)
                                {
                                    if (item.getAction().equals("")
                                        && item.header != null && item.header.requestId == requestId)
                                    {
                                        activityAdapter.remove(item);
                                        if (!activityAdapter.items.contains(pendingItem))
                                        {
                                            activityAdapter.items.add(0, pendingItem);
                                        }
                                        activityAdapter.notifyDataSetChanged();
                                        reloadList = true;
                                        break;
                                    }
                                }
                            }

                            switch (uploadType)
                            {
                                case 100:
                                {
                                    // New review: for the owner, the review count rises by 1 and
                                    // the photo count by the review's photos. For example, 10
                                    // reviews and 40 photos with a 3-photo review become 11 and
                                    // 43.
                                    Review2 newReview = (Review2) args;

                                    if (this.user != null
                                        && this.user.getId() == loggedInUserId
                                        && newReview != null)
                                    {
                                        this.user.setReviewsCount(
                                            this.user.getReviewsCount() + 1);

                                        int photoCount = this.user.getPhotosCount();
                                        photoCount = newReview.getPhotoCount() + photoCount;

                                        this.user.setPhotosCount(photoCount);
                                        updateTabCounts();
                                        String cacheResultKey = ApiClient
                                            .getBaseUrl() + "userdetails.json/" + this.userId
                                                + "?browser_id=" + this.loggedInUserId
                                                + "&type=info&&"
                                                + ApiParams.toQueryString();

                                        // The updated profile is written back to the info cache so
                                        // a later load shows the new counts.
                                        RequestCache.putInCache(
                                            cacheResultKey,
                                            this.user, "UserData",
                                            86400);
                                    }
                                    break;
                                }
                                case 101:
                                    // Edited review: the owner's journey is reloaded.
                                    if (this.user != null
                                        && this.user.getId() == loggedInUserId)
                                    {
                                        reloadList = true;
                                    }
                                    break;
                                case 102:
                                    if (this.user != null
                                        && this.user.getId() == loggedInUserId)
                                    {
                                        // Deleted review: userFollowing carries the number of
                                        // photos the review had, as a decimal string. Both counts
                                        // drop but never below 0, so 5 photos minus 7 gives 0.
                                        int photoCount = Integer.parseInt(userFollowing);

                                        this.user.setReviewsCount(Math.max(
                                            this.user.getReviewsCount() - 1, 0));
                                        photoCount = Math.max(this.user.getPhotosCount() - photoCount, 0);
                                        this.user.setPhotosCount(photoCount);
                                        updateTabCounts();

                                        // With no reviews left, the reviews rank banner is hidden.
                                        if (this.user.getReviewsCount() == 0)
                                        {
                                            headerView2.setVisibility(View.GONE);
                                        }

                                        if (activityAdapter != null
                                            && activityAdapter.items != null
                                                && !activityAdapter.items.isEmpty())
                                        {
                                            boolean needsNotify = false;

                                            ArrayList<FeedGroup> items = activityAdapter.items;
                                            int i;
                                            int j;

                                            // Walks the rows from the end, so removals do not
                                            // shift rows not yet visited. A row is removed if any
                                            // subject or object holds the deleted review (id equal
                                            // to requestId); the inner loop leaves j below the
                                            // count only when it broke on a match.
                                            for (i = items.size() - 1; i >= 0; --i)
                                            {
                                                FeedGroup group = items.get(i);

                                                for (j = 0; j < group.getSubjects().size(); j++)
                                                {
                                                    FeedItem item = group.getSubjects().get(j);
                                                    Review2 rev = item.getReview();
                                                    if (rev != null)
                                                    {
                                                        if (rev.getId() == requestId)
                                                        {
                                                            break;
                                                        }
                                                    }
                                                }

                                                if (j < group.getSubjectCount())
                                                {
                                                    items.remove(group);
                                                    needsNotify = true;
                                                    continue;
                                                }

                                                for (j = 0; j < group.getObjects().size(); j++)
                                                {
                                                    FeedItem item = group.getObjects().get(j);
                                                    Review2 rev = item.getReview();
                                                    if (rev != null)
                                                    {
                                                        if (rev.getId() == requestId)
                                                        {
                                                            break;
                                                        }
                                                    }
                                                }

                                                if (j < group.getObjectCount())
                                                {
                                                    items.remove(group);
                                                    needsNotify = true;
                                                }
                                            }

                                            if (needsNotify && activityAdapter != null)
                                            {
                                                activityAdapter.notifyDataSetChanged();
                                            }
                                        }
                                        else
                                        {
                                            // With no rows to edit, the journey is reloaded
                                            // instead.
                                            reloadList = true;
                                        }

                                        Object[] params =
                                            {
                                                ApiClient.getBaseUrl()
                                                    + "userdetails.json/" + this.userId
                                                    + "?browser_id=" + this.loggedInUserId
                                                    + "&type=info&&"
                                                    + ApiParams.toQueryString(),
                                                this.user
                                            };
                                        // This cache write runs on the thread pool, unlike the
                                        // direct writes in the other cases.
                                        new CacheUserDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                                    }
                                    break;
                                case 200:
                                    if (this.user != null
                                        && this.user.getId() == loggedInUserId)
                                    {
                                        // Uploaded photos: args is the list of photos. Each one
                                        // goes to the front of the user's photos, so the last one
                                        // ends up first, and the count grows by the list size.
                                        ArrayList<Photo> photos = (ArrayList<Photo>) args;
                                        for (Photo photo : photos)
                                        {
                                            ArrayList<Photo> userPhotos = this.user.getPhotos();
                                            userPhotos.add(0, photo);
                                            this.user.setPhotos(userPhotos);
                                        }
                                        this.user.setPhotosCount(this.user.getPhotosCount()
                                            + photos.size());
                                        updateTabCounts();
                                        String cacheResultKey = ApiClient
                                            .getBaseUrl() + "userdetails.json/" + this.userId
                                                + "?browser_id=" + this.loggedInUserId
                                                + "&type=info&&"
                                                + ApiParams.toQueryString();

                                        RequestCache.putInCache(
                                            cacheResultKey,
                                            this.user, "UserData",
                                            86400);
                                    }
                                    break;
                                case 201:
                                    // Type 201 only reloads the journey.
                                    reloadList = true;
                                    break;
                                case 202:
                                    if (this.user != null
                                        && this.user.getId() == loggedInUserId)
                                    {
                                        // Deleted photo: userFollowing carries the photo id. The
                                        // count drops by 1, not below 0, and the photos banner is
                                        // hidden at 0.
                                        this.user
                                            .setPhotosCount(Math.max(this.user
                                                    .getPhotosCount() - 1, 0));
                                        updateTabCounts();

                                        if (this.user.getPhotosCount() == 0)
                                        {
                                            leaderboardFooter.setVisibility(View.GONE);
                                        }

                                        if (activityAdapter != null
                                            && activityAdapter.items != null
                                                && !activityAdapter.items.isEmpty())
                                        {
                                            ArrayList<FeedGroup> items = activityAdapter.items;
                                            int i;
                                            int j;

                                            // Backward walk as above. A row whose subjects hold
                                            // the photo is removed. A row with several objects
                                            // that include the photo triggers a reload and ends
                                            // the scan. A row whose single object is the photo is
                                            // removed.
                                            for (i = items.size() - 1; i >= 0; --i)
                                            {
                                                FeedGroup group = items.get(i);

                                                for (j = 0; j < group.getSubjects().size(); j++)
                                                {
                                                    FeedItem item = group.getSubjects().get(j);
                                                    Photo photo = item.getPhoto();
                                                    if (photo != null)
                                                    {
                                                        if (photo.getId().equals(userFollowing))
                                                        {
                                                            break;
                                                        }
                                                    }
                                                }

                                                if (j < group.getSubjectCount())
                                                {
                                                    items.remove(group);
                                                    continue;
                                                }

                                                if (group.getObjectCount() != 1)
                                                {
                                                    for (j = 0; j < group.getObjects().size(); j++)
                                                    {
                                                        FeedItem item = group.getObjects().get(j);
                                                        Photo photo = item.getPhoto();
                                                        if (photo != null)
                                                        {
                                                            if (photo.getId().equals(userFollowing))
                                                            {
                                                                break;
                                                            }
                                                        }
                                                    }

                                                    if (j < group.getObjectCount())
                                                    {
                                                        reloadList = true;
                                                        break;
                                                    }
                                                    continue;
                                                }

                                                if (group.getObjects().get(0) != null)
                                                {
                                                    FeedItem item = group.getObjects()
                                                        .get(0);
                                                    Photo photo = item.getPhoto();
                                                    if (photo != null)
                                                    {
                                                        if (photo.getId()
                                                            .equals(userFollowing))
                                                        {
                                                            items.remove(group);
                                                        }
                                                    }
                                                }
                                            }

                                            // Notified once, after all removals.
                                            activityAdapter.notifyDataSetChanged();
                                        }
                                        else
                                        {
                                            reloadList = true;
                                        }
                                        String cacheResultKey = ApiClient
                                            .getBaseUrl() + "userdetails.json/" + this.userId
                                                + "?browser_id=" + this.loggedInUserId
                                                + "&type=info&&"
                                                + ApiParams.toQueryString();
                                        RequestCache.putInCache(
                                            cacheResultKey,
                                            this.user, "UserData",
                                            86400);
                                    }
                                    break;
                                // These types have empty cases and make no change in this switch.
                                case 400:
                                    break;
                                case 401:
                                    break;
                                case 600:
                                    if (this.user != null
                                        && this.user.getId() == loggedInUserId)
                                    {
                                        String cacheResultKey;
                                        // Visit added (600): the restaurant's visit goes to the
                                        // front, the visit count rises, and the cache is written
                                        // in the background.
                                        Visit newVisit = ((Restaurant2) args)
                                            .getVisit();
                                        ArrayList<Visit> visits = this.user
                                            .getVisits();
                                        visits.add(0, newVisit);
                                        this.user.setVisits(visits);
                                        this.user.setVisitCount(this.user
                                            .getVisitCount() + 1);

                                        cacheResultKey = ApiClient
                                            .getBaseUrl() + "userdetails.json/" + this.userId
                                            + "?browser_id=" + this.loggedInUserId
                                            + "&type=info&&"
                                            + ApiParams.toQueryString();
                                        Object[] params =
                                            {cacheResultKey, this.user};
                                        new CacheUserDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                                    }
                                    break;
                                case 601:
                                    if (this.user != null
                                        && this.user.getId() == loggedInUserId)
                                    {
                                        // Visit removed (601): the visit is removed by equality
                                        // and the count drops, not below 0.
                                        Visit delVisit = ((Restaurant2) args)
                                            .getVisit();
                                        ArrayList<Visit> visits = this.user
                                            .getVisits();
                                        visits.remove(delVisit);
                                        this.user.setVisitCount(Math.max(this.user
                                            .getVisitCount() - 1, 0));
                                        this.user.setVisits(visits);

                                        String cacheResultKey = ApiClient
                                            .getBaseUrl() + "userdetails.json/" + this.userId
                                            + "?browser_id=" + this.loggedInUserId
                                            + "&type=info&&"
                                            + ApiParams.toQueryString();
                                        Object[] params =
                                            {cacheResultKey, this.user};
                                        new CacheUserDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                                    }
                                    break;
                                case 700:
                                    if (this.user != null
                                        && this.user.getId() == loggedInUserId)
                                    {
                                        String cacheResultKey;
                                        // Been-there added (700): the entry goes to the front, the
                                        // count rises by 1, the visible count and label are
                                        // updated directly, and the journey is reloaded.
                                        Visit bt = ((Restaurant2) args).getVisit();
                                        ArrayList<Visit> beenThere = this.user
                                            .getBeenThere();
                                        beenThere.add(0, bt);

                                        this.user.setBeenThere(beenThere);
                                        this.user
                                            .setBeenThereCount(this.user
                                                    .getBeenThereCount() + 1);

                                        cacheResultKey = ApiClient
                                            .getBaseUrl() + "userdetails.json/" + this.userId
                                            + "?browser_id=" + this.loggedInUserId
                                            + "&type=info&&"
                                            + ApiParams.toQueryString();
                                        Object[] params =
                                            {cacheResultKey, this.user};

                                        TextView labelTv = (TextView)parentView
                                            .findViewById(R.id.user_stat_text_beenthere);
                                        TextView countTv = (TextView)parentView
                                            .findViewById(R.id.user_stat_count_beenthere);

                                        if (labelTv != null)
                                        {
                                            labelTv.setText(this.activity.getResources()
                                                .getString(R.string.text_beenthere)
                                                .toLowerCase(Locale.getDefault()));
                                        }
                                        if (countTv != null)
                                        {
                                            countTv.setText(Integer.toString(this.user.getBeenThereCount()));
                                        }

                                        new CacheUserDataTask()
                                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                                        reloadList = true;
                                    }
                                    break;
                                case 701:
                                    if (this.user != null
                                        && this.user.getId() == loggedInUserId)
                                    {
                                        String cacheResultKey;
                                        // Been-there removed (701): the count drops, not below 0,
                                        // the entry is removed, the views are updated, and the
                                        // journey is reloaded.
                                        Visit bt = ((Restaurant2) args)
                                            .getVisit();

                                        this.user.setBeenThereCount(Math
                                            .max(this.user.getBeenThereCount() - 1,
                                                    0));
                                        ArrayList<Visit> beenThere = this.user
                                            .getBeenThere();
                                        beenThere.remove(bt);
                                        this.user.setBeenThere(beenThere);

                                        TextView labelTv = (TextView)parentView
                                            .findViewById(R.id.user_stat_text_beenthere);
                                        TextView countTv = (TextView)parentView
                                            .findViewById(R.id.user_stat_count_beenthere);

                                        if (labelTv != null)
                                        {
                                            labelTv.setText(this.activity.getResources()
                                                .getString(R.string.text_beenthere)
                                                .toLowerCase(Locale.getDefault()));
                                        }
                                        if (countTv != null)
                                        {
                                            countTv.setText(Integer.toString(this.user.getBeenThereCount()));
                                        }

                                        cacheResultKey = ApiClient
                                            .getBaseUrl() + "userdetails.json/" + this.userId
                                            + "?browser_id=" + this.loggedInUserId
                                            + "&type=info&&"
                                            + ApiParams.toQueryString();
                                        Object[] params =
                                            {cacheResultKey, this.user};
                                        new CacheUserDataTask()
                                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                                        reloadList = true;
                                    }
                                    break;
                                case 800:
                                    break;
                                case 801:
                                    break;
                                case 802:
                                    break;
                                case 900:
                                    break;
                                case 901:
                                    break;
                                case 902:
                                    break;
                                case 1001:
                                {
                                    if (this.user != null)
                                    {
                                        // Profile edit: args is an Intent holding the new name,
                                        // phone, bio, city, vanity URL and city id as strings. The
                                        // bio is stripped of HTML and the city id parsed as an int
                                        // before they are stored.
                                        Intent data = (Intent) args;

                                        String name =
                                            data.getStringExtra("name");
                                        String number =
                                            data.getStringExtra("phone");
                                        String bio =
                                            data.getStringExtra("bio");
                                        String city =
                                            data.getStringExtra("city");
                                        String vanityUrl =
                                            data.getStringExtra("vanity_url");
                                        String cityId =
                                            data.getStringExtra("city_id");

                                        bio = StringUtils.htmlToPlainText(bio);

                                        // A non-empty vanity URL also becomes the title: a styled
                                        // title in the title view when allowEdit is set, the
                                        // action bar title otherwise.
                                        if (vanityUrl != null && !vanityUrl.equals("")
                                            && vanityUrl.length() > 0)
                                        {
                                            this.user.setVanityUrl(vanityUrl);

                                            if (this.allowEdit)
                                            {
                                                AppUtils.setStyledTitle(vanityUrl,
                                                    this.activity,
                                                    (TextView) this.activity.findViewById(R.id.title));
                                            }
                                            else
                                            {
                                                AppUtils.setActionBarTitle(vanityUrl,
                                                    this.activity);
                                            }
                                        }

                                        this.user.setName(name);
                                        this.user.setCity(city);
                                        this.user.setPhone(number);
                                        this.user.setBio(bio);
                                        this.user.setCityId(Integer.parseInt(cityId));

                                        if (!this.allowEdit)
                                        {
                                            this.activity.getSupportActionBar();
                                            SpannableString str = new SpannableString(name);
                                            int color = this.activity.getResources().getColor(ZTextView.DEFAULT_TEXT_COLOR);
                                            float textSize = this.activity.getResources()
                                                .getDimension(R.dimen.size13);
                                            CustomFontSpan titleSpan = new CustomFontSpan(
                                                FontLoader.loadTypeface(
                                                    this.activity.getApplicationContext(),
                                                    FontLoader.FontStyle.Bold),
                                                color, textSize);

                                            str.setSpan(titleSpan, 0, str.length(),
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        }

                                        // The name, location and bio views follow the same rules
                                        // as bindUserInfo: a city of at most one character, or an
                                        // empty bio, hides its row.
                                        TextView tempNameView = (TextView) rootView.findViewById(R.id.infoview_user_name);
                                        tempNameView.setText(name);
                                        // the host's title follows the edit whichever screen made it, as on binding and a new handle (786)
                                        if (this.callbacks != null)
                                            this.callbacks.onResult2(this.user.getVanityUrl(), name);

                                        TextView tempLocationView = (TextView) rootView.findViewById(R.id.user_location);
                                        if (city.length() > 1)
                                        {
                                            tempLocationView.setVisibility(View.VISIBLE);
                                            tempLocationView.setText(city);
                                        }
                                        else
                                        {
                                            tempLocationView.setVisibility(View.GONE);
                                        }

                                        TextView tempBioView = (TextView) rootView.findViewById(R.id.user_bio);
                                        if (bio != null && bio.length() > 0)
                                        {
                                            tempBioView.setVisibility(View.VISIBLE);
                                            tempBioView.setText(bio);
                                        }
                                        else
                                        {
                                            tempBioView.setVisibility(View.GONE);
                                        }

                                        String cacheResultKey = ApiClient
                                            .getBaseUrl() + "userdetails.json/" + this.userId
                                            + "?browser_id=" + this.loggedInUserId
                                            + "&type=info&&"
                                            + ApiParams.toQueryString();
                                        RequestCache.putInCache(cacheResultKey,
                                            this.user, "UserData", 86400);
                                    }
                                }
                                break;
                                case 1002:
                                {
                                    if (this.user != null)
                                    {
                                        // Picture change: args is an Intent holding the thumbnail
                                        // and large URLs and whether a picture exists.
                                        Intent data = (Intent) args;
                                        String thumbUrl = data.getStringExtra("thumbUrl");
                                        String largeUrl = data.getStringExtra("largeUrl");
                                        boolean isThumbExists = data.getBooleanExtra("thumbExists", false);

                                        this.user.setThumbExists(isThumbExists);
                                        this.user.setThumbImage(thumbUrl);
                                        this.user.setLargeImage(largeUrl);

                                        isImageLoading = false;
                                        ImageView imageView = (ImageView) rootView
                                            .findViewById(R.id.infoview_user_image);

                                        // Update the user image in every feed entry as well.
                                        if (this.user.getSocialFeed() != null && this.user.getSocialFeed().getNewsfeed() != null)
                                        {
                                            // The first actor of every newsfeed group is treated
                                            // as this user and gets the new picture, so journey
                                            // rows show it too.
                                            for (FeedGroup currentGroup : this.user.getSocialFeed().getNewsfeed())
                                            {
                                                UserData currentFollowUserData =
                                                    currentGroup.getActors().get(0).getUser();
                                                currentFollowUserData.setThumbImage(thumbUrl);
                                                currentFollowUserData.setLargeImage(largeUrl);
                                                currentFollowUserData.setThumbExists(isThumbExists);
                                            }
                                        }

                                        if (imageView != null)
                                        {
                                            if (StringUtils.isBlank(largeUrl)) { // a removed picture: none shows, as for a user who never set one (the loader leaves the view of a blank address as it is)
                                                imageView.setImageDrawable(null);
                                            }
                                            loadImage(largeUrl,
                                                imageView,
                                                "userlarge",
                                                screenWidth / 4, screenWidth / 4,
                                                false);
                                        }

                                        String cacheResultKey = ApiClient
                                            .getBaseUrl() + "userdetails.json/" + this.userId
                                            + "?browser_id=" + this.loggedInUserId
                                            + "&type=info&&"
                                            + ApiParams.toQueryString();
                                        // The cached profile and the saved thumbUrl preference are
                                        // updated to match.
                                        RequestCache.putInCache(
                                            cacheResultKey,
                                            this.user, "UserData",
                                            86400);

                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString("thumbUrl",
                                            thumbUrl);
                                        editor.commit();
                                    }
                                }
                                break;
                                case 2303:
                                    if (this.user != null && this.user.getId() == loggedInUserId)
                                    {
                                        // Collection removed: the count drops, not below 0, and
                                        // the count and label are rewritten; the singular label
                                        // appears only for exactly 1.
                                        int collectionsCount = this.user.getCollectionsCount() - 1;
                                        if (collectionsCount < 0)
                                        {
                                            collectionsCount = 0;
                                        }
                                        this.user.setCollectionsCount(collectionsCount);
                                        TextView countTv = (TextView)parentView
                                            .findViewById(R.id.user_stat_count_collections);

                                        countTv.setText(""+collectionsCount);

                                        if (collectionsCount == 1)
                                        {
                                            TextView text = (TextView)parentView
                                                .findViewById(R.id.user_stat_text_collections);
                                            text.setText(activity.getResources()
                                                .getString(R.string.Collection_singular)
                                                .toLowerCase(Locale.getDefault()));
                                        }
                                        else
                                        {
                                            TextView text = (TextView)parentView
                                                .findViewById(R.id.user_stat_text_collections);
                                            text.setText(activity.getResources()
                                                .getString(R.string.Collections)
                                                .toLowerCase(Locale.getDefault()));
                                        }
                                    }
                                    break;
                                case 2305:
                                {
                                    if (this.user != null && this.user.getId() == loggedInUserId)
                                    {
                                        // Collection added: the count rises by 1, with the same
                                        // label rule.
                                        int collectionsCount = this.user.getCollectionsCount() + 1;
                                        this.user.setCollectionsCount(collectionsCount);
                                        TextView countTv = (TextView) parentView
                                            .findViewById(R.id.user_stat_count_collections);
                                        countTv.setText("" + collectionsCount);

                                        if (collectionsCount == 1)
                                        {
                                            TextView text = (TextView) parentView
                                                .findViewById(R.id.user_stat_text_collections);
                                            text.setText(activity.getResources()
                                                .getString(R.string.Collection_singular)
                                                .toLowerCase(Locale.getDefault()));
                                        }
                                        else
                                        {
                                            TextView text = (TextView) parentView
                                                .findViewById(R.id.user_stat_text_collections);
                                            text.setText(activity.getResources().getString(R.string.Collections)
                                                .toLowerCase(Locale.getDefault()));
                                        }
                                    }
                                }
                                break;
                                default:
                                    break;
                            }
                        }

                        // The second switch runs for every successful upload, whichever profile it
                        // targeted, and patches the loaded newsfeed; needsNotify records whether
                        // anything changed.
                        ArrayList<FeedGroup> groups = new ArrayList<FeedGroup>();
                        if (this.user != null && this.user.getSocialFeed() != null
                            && this.user.getSocialFeed().getNewsfeed() != null)
                        {
                            groups = this.user.getSocialFeed().getNewsfeed();
                        }
                        boolean needsNotify = false;

                        switch (uploadType)
                        {
                            case 103:
                            case 104:
                            {
                                // Review like (103/104): the review with id commentId in a REVIEW
                                // or WISHLIST_SOURCE row takes the server's like count and state
                                // and loses its running mark. Redraws are held back while
                                // isFirstLoad is set.
                                Review2 updatedReview = (Review2) args;
                                if (groups != null && groups.size() > 0)
                                {
                                    for (FeedGroup group : groups)
                                    {
                                        if ((group.getAction().equals("REVIEW")
                                            || group.getAction().equals("WISHLIST_SOURCE"))
                                            && group.getObjects().get(0) != null)
                                        {
                                            Review2 review = group.getObjects().get(0).getReview();
                                            if (review != null && review.getId() == commentId)
                                            {
                                                review.setActionRunning(false);
                                                review.setLikeCount(updatedReview.getLikeCount());
                                                review.setLiked(updatedReview.isLiked());
                                                needsNotify = true;
                                            }
                                        }
                                    }
                                    if (needsNotify && activityAdapter != null && !isFirstLoad)
                                    {
                                        activityAdapter.notifyDataSetChanged();
                                    }
                                }
                                break;
                            }
                            case 150:
                            case 151:
                                if (groups != null && !groups.isEmpty())
                                {
                                    for (FeedGroup group : groups)
                                    {
                                        if (group.getAction().equals(AppUtils.subzoneExpertType))
                                        {
                                            // Subzone follow (150/151): userFollowing holds the
                                            // subzone id, and args is an array whose element 2 is
                                            // the new followed Boolean and element 3 the follower
                                            // count as an Integer.
                                            Expertise follow = group.getObjects().get(0)
                                                .getSubzone();
                                            if (follow != null && String.valueOf(follow.getId()).equals(userFollowing))
                                            {
                                                Object [] expertiseList = (Object []) args;
                                                follow.setFollowed(((Boolean)expertiseList[2]).booleanValue());
                                                follow.setFollowerCount(((Integer)expertiseList[3]).intValue());
                                                needsNotify = true;
                                            }
                                        }
                                    }

                                    if (needsNotify && activityAdapter != null && !isFirstLoad)
                                    {
                                        activityAdapter.notifyDataSetChanged();
                                    }
                                }
                                break;
                            case 203:
                            case 204:
                            {
                                // Photo like (203/204), matched by id. REVIEW rows search their
                                // review's photos, subzone-expert rows search the subzone's
                                // photos, and PHOTO_ADDED and WISHLIST_SOURCE rows search their
                                // object photos; other actions are skipped.
                                Photo updatedPhoto = (Photo) args;
                                String photoId = updatedPhoto.getId();
                                if (groups != null && groups.size() > 0)
                                {
                                    for (FeedGroup group : groups)
                                    {
                                        if (!group.getAction().equals("PHOTO_ADDED")
                                            && !group.getAction().equals("WISHLIST_SOURCE"))
                                        {
                                            if (group.getAction().equals("REVIEW"))
                                            {
                                                for (int i = 0; i < group.getObjects().get(0).getReview().getPhotos().size(); i++)
                                                {
                                                    Photo photo = group.getObjects().get(0).getReview().getPhotos().get(i);
                                                    if (photo != null && photo.getId().equals(photoId))
                                                    {
                                                        photo.setActionRunning(false);
                                                        photo.setLiked(updatedPhoto.isLiked());
                                                        photo.setLikeCount(updatedPhoto.getLikeCount());
                                                        needsNotify = true;
                                                    }
                                                }
                                                continue;
                                            }
                                            if (group.getAction().equals(AppUtils.subzoneExpertType))
                                            {
                                                for (int i = 0; i < group.getObjects().get(0).getSubzone().getPhotos().size(); i++)
                                                {
                                                    Photo photo = group.getObjects().get(0).getSubzone().getPhotos().get(i);
                                                    if (photo != null && photo.getId().equals(photoId))
                                                    {
                                                        photo.setActionRunning(false);
                                                        photo.setLiked(updatedPhoto.isLiked());
                                                        photo.setLikeCount(updatedPhoto.getLikeCount());
                                                        needsNotify = true;
                                                    }
                                                }
                                            }
                                            continue;
                                        }
                                        for (int i = 0; i < group.getObjects().size(); i++)
                                        {
                                            Photo photo = group.getObjects().get(i).getPhoto();
                                            if (photo != null && photo.getId().equals(photoId))
                                            {
                                                photo.setActionRunning(false);
                                                photo.setLiked(updatedPhoto.isLiked());
                                                photo.setLikeCount(updatedPhoto.getLikeCount());
                                                needsNotify = true;
                                            }
                                        }
                                    }
                                    if (needsNotify && activityAdapter != null && !isFirstLoad)
                                    {
                                        activityAdapter.notifyDataSetChanged();
                                    }
                                }
                                break;
                            }
                            case 300:
                            {
                                // Follow (300): when endpointId is this profile, its follower
                                // count rises. When commentId is this profile, its in-flight flag
                                // is cleared and FollowTask flips the local follow state and icon.
                                // FOLLOW rows whose subject equals args are then replaced with the
                                // returned user.
                                if (endpointId == userId)
                                {
                                    if (this.user != null)
                                    {
                                        this.user.setFollowersCount(this.user
                                            .getFollowerCount() + 1);
                                    }
                                }
                                else if (userId == commentId && this.user != null)
                                {
                                    this.user.setFollowStatus(false);
                                    new FollowTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                                }
                                UserData followUser = (UserData) args;

                                if (groups != null && groups.size() > 0)
                                {
                                    for (FeedGroup group : groups)
                                    {
                                        if (group.getAction().equals("FOLLOW"))
                                        {
                                            for (FeedItem item : group
                                                .getSubjects())
                                            {
                                                if (item.getUser().equals(
                                                    followUser))
                                                {
                                                    item.setUser(followUser);
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                            case 301:
                            {
                                // Unfollow (301) follows the same pattern with the follower count
                                // lowered. Here the in-flight flag is left for FollowTask, which
                                // clears it in onPostExecute.
                                if (endpointId == userId)
                                {
                                    if (this.user != null)
                                    {
                                        this.user.setFollowersCount(this.user
                                            .getFollowerCount() - 1);
                                    }
                                }
                                else if (userId == commentId && this.user != null)
                                {
                                    new FollowTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                                }

                                UserData unfollow = (UserData) args;

                                if (groups != null && groups.size() > 0)
                                {
                                    for (FeedGroup group : groups)
                                    {
                                        if (group.getAction().equals("FOLLOW"))
                                        {
                                            for (FeedItem item : group
                                                .getSubjects())
                                            {
                                                if (item.getUser().equals(
                                                    unfollow))
                                                {
                                                    item.setUser(unfollow);
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                            case 600:
                            case 601:
                            {
                                // 600 marks the restaurant as wishlisted, 601 removes it
                                boolean wishlisted = uploadType == 600;
                                // Restaurants are matched against args with equals. REVIEW,
                                // PHOTO_ADDED and WISHLIST_SOURCE rows check their first subject's
                                // restaurant and store the status as a "true" or "false" string.
                                // PHOTO_COMMENT and PHOTO_LIKE rows check the photo's restaurant
                                // and set a boolean flag. RATE, WISHLIST, FAVORITE, VISITED and
                                // CHECKIN rows check every subject; other actions are skipped.
                                Restaurant2 wish = (Restaurant2) args;

                                if (groups != null && groups.size() > 0)
                                {
                                    for (FeedGroup group : groups)
                                    {
                                        if (!group.getAction().equals("PHOTO_ADDED")
                                            && !group.getAction().equals("REVIEW")
                                            && !group.getAction().equals("WISHLIST_SOURCE"))
                                        {
                                            if (!group.getAction().equals("PHOTO_COMMENT")
                                                && !group.getAction().equals("PHOTO_LIKE"))
                                            {
                                                if (!group.getAction().equals("RATE")
                                                    && !group.getAction().equals("WISHLIST")
                                                    && !group.getAction().equals("FAVORITE")
                                                    && !group.getAction().equals("VISITED")
                                                    && !group.getAction().equals("CHECKIN"))
                                                {
                                                    continue;
                                                }
                                                for (FeedItem item : group.getSubjects())
                                                {
                                                    Restaurant2 r = item.getRestaurant();
                                                    if (r.equals(wish))
                                                    {
                                                        r.setWishlistRunning(false);
                                                        r.setWishlistStatus(wishlisted ? "true" : "false");
                                                        needsNotify = true;
                                                    }
                                                }
                                                continue;
                                            }
                                            Restaurant2 r = group.getSubjects().get(0)
                                                .getPhoto().getRestaurant();
                                            if (r != null && r.equals(wish))
                                            {
                                                r.setWishlistRunning(false);
                                                r.setWishlistFlag(wishlisted);
                                                needsNotify = true;
                                            }
                                            continue;
                                        }
                                        if (group.getSubjects() != null && group.getSubjects().size() > 0)
                                        {
                                            Restaurant2 r = group.getSubjects().get(0)
                                                .getRestaurant();
                                            if (r != null && r.equals(wish))
                                            {
                                                r.setWishlistRunning(false);
                                                r.setWishlistStatus(wishlisted ? "true" : "false");
                                                needsNotify = true;
                                            }
                                        }
                                    }
                                    if (needsNotify && activityAdapter != null && !isFirstLoad)
                                    {
                                        activityAdapter.notifyDataSetChanged();
                                    }
                                }
                                break;
                            }
                            case 850:
                                if (groups != null && !groups.isEmpty())
                                {
                                    for (FeedGroup group : groups)
                                    {
                                        if (group.getAction().equals(AppUtils.subzoneExpertType))
                                        {
                                            Expertise comment = group.getObjects().get(0)
                                                .getSubzone();
                                            if (comment != null && String.valueOf(comment.getId()).equals(userFollowing)
                                                && args != null && args instanceof ReviewComment)
                                            {
                                                // New subzone comment (850): the comment is
                                                // appended, or starts a new list, and the count
                                                // rises. needsNotify is set for every subzone row,
                                                // whether or not it matches.
                                                final ReviewComment commentResult = (ReviewComment) args;
                                                comment.setCommentCount(comment.getCommentCount() + 1);
                                                if (comment.getComments() != null
                                                    && !comment.getComments().isEmpty())
                                                {
                                                    ArrayList<ReviewComment> subzoneComments = comment.getComments();
                                                    subzoneComments.add(commentResult);
                                                    comment.setComments(subzoneComments);
                                                }
                                                else
                                                {
                                                    comment.setComments(new ArrayList<ReviewComment>() {{
                                                        add(commentResult);
                                                    }});
                                                }
                                            }
                                            needsNotify = true;
                                        }
                                    }

                                    if (needsNotify && activityAdapter != null && !isFirstLoad)
                                    {
                                        activityAdapter.notifyDataSetChanged();
                                    }
                                }
                                break;
                            case 852:
                                if (groups != null && !groups.isEmpty())
                                {
                                    for (FeedGroup group : groups)
                                    {
                                        if (group.getAction().equals(AppUtils.subzoneExpertType))
                                        {
                                            Expertise uncomment = group.getObjects().get(0)
                                                .getSubzone();
                                            if (uncomment != null && String.valueOf(uncomment.getId()).equals(userFollowing))
                                            {
                                                if (uncomment.getCommentCount() > 0
                                                    && uncomment.getComments() != null
                                                    && !uncomment.getComments().isEmpty())
                                                {
                                                    ArrayList<ReviewComment> commentList =
                                                        uncomment.getComments();
                                                    if (isSuccess)
                                                    {
                                                        // Deleted subzone comment (852): a bare
                                                        // ReviewComment with the deleted id is looked up
                                                        // with indexOf, so the match depends on
                                                        // ReviewComment.equals. If it is not found, the
                                                        // whole method returns, skipping the reload and the
                                                        // header sync below.
                                                        ReviewComment iRevCom = new ReviewComment();
                                                        iRevCom.setId(commentId);
                                                        int index = commentList.indexOf(iRevCom);
                                                        if (index == -1)
                                                        {
                                                            return;
                                                        }
                                                        commentList.remove(index);
                                                        uncomment.setComments(commentList);
                                                        uncomment.setCommentCount(Math.max(uncomment
                                                            .getCommentCount() - 1, 0));
                                                    }
                                                }
                                                needsNotify = true;
                                            }
                                        }
                                    }

                                    if (needsNotify && activityAdapter != null && !isFirstLoad)
                                    {
                                        activityAdapter.notifyDataSetChanged();
                                    }
                                }
                                break;
                            default:
                                break;
                        }

                        // Reload the first tab's list shortly after the change has been applied.
                        if (reloadList
                            && ((!allowEdit && loaded) || allowEdit))
                        {
                            // The condition reduces to "allowEdit or loaded". The runnable runs on
                            // the scheduler thread after 500 ms and then posts the reload to the
                            // UI thread. The journey list is taken from the pager's first child,
                            // and isAdded is checked again because the fragment may have gone in
                            // the meantime.
                            Runnable mTask = new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (UserPageFragment.this.isAdded())
                                    {
                                        UserPageFragment.this.activity.runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                try
                                                {
                                                    ListView listView = (ListView) UserPageFragment.this.viewPager
                                                        .getChildAt(0)
                                                        .findViewById(UserPageFragment.this.getListIdForTab(0));
                                                    if (listView != null && UserPageFragment.this.isAdded())
                                                    {
                                                        UserPageFragment.this.reloadList(listView);
                                                    }
                                                }
                                                catch (Exception e)
                                                {
                                                    CrashReporter.logException(e);
                                                }
                                            }
                                        });
                                    }
                                }
                            };

                            scheduler.schedule(mTask, 500L, TimeUnit.MILLISECONDS);
                        }
                    }
                    else
                    {
                        // Failure: placeholder rows of this profile's review or photo uploads are
                        // redrawn, and the in-flight marks set in onUploadStarted are cleared
                        // without changing any value.
                        if (endpointId == userId
                            && (uploadType == 200 || uploadType == 100 || uploadType == 101)
                            && activityAdapter != null)
                        {
                            activityAdapter.notifyDataSetChanged();
                        }

                        if (this.user != null && this.user.getSocialFeed() != null
                            && this.user.getSocialFeed().getNewsfeed() != null)
                        {
                            ArrayList<FeedGroup> groups = this.user.getSocialFeed().getNewsfeed();
                            boolean needsNotify = false;

                            switch (uploadType)
                            {
                                case 103:
                                case 104:
                                    if (groups != null && groups.size() > 0)
                                    {
                                        for (FeedGroup group : groups)
                                        {
                                            if ((group.getAction().equals("REVIEW")
                                                || group.getAction().equals("WISHLIST_SOURCE"))
                                                && group.getObjects().get(0) != null)
                                            {
                                                Review2 review = group.getObjects().get(0).getReview();
                                                if (review != null && review.getId() == commentId)
                                                {
                                                    review.setActionRunning(false);
                                                    needsNotify = true;
                                                }
                                            }
                                        }
                                        if (needsNotify && activityAdapter != null)
                                        {
                                            activityAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    break;
                                case 150:
                                case 151:
                                    if (groups != null && !groups.isEmpty())
                                    {
                                        for (FeedGroup group : groups)
                                        {
                                            if (group.getAction().equals(AppUtils.subzoneExpertType))
                                            {
                                                Expertise subzone = group.getObjects().get(0)
                                                    .getSubzone();
                                                if (subzone != null && String.valueOf(subzone.getId()).equals(userFollowing))
                                                {
                                                    needsNotify = true;
                                                }
                                            }
                                        }
                                        if (needsNotify && activityAdapter != null)
                                        {
                                            activityAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    break;
                                case 203:
                                case 204:
                                    if (groups != null && groups.size() > 0)
                                    {
                                        for (FeedGroup group : groups)
                                        {
                                            if (!group.getAction().equals("PHOTO_ADDED")
                                                && !group.getAction().equals("WISHLIST_SOURCE"))
                                            {
                                                if (group.getAction().equals("REVIEW"))
                                                {
                                                    for (int i = 0; i < group.getObjects().get(0).getReview().getPhotos().size(); i++)
                                                    {
                                                        Photo photo = group.getObjects().get(0).getReview().getPhotos().get(i);
                                                        if (photo != null && photo.getId().equals(userFollowing))
                                                        {
                                                            photo.setActionRunning(false);
                                                            needsNotify = true;
                                                        }
                                                    }
                                                }
                                                continue;
                                            }
                                            for (int i = 0; i < group.getObjects().size(); i++)
                                            {
                                                Photo photo = group.getObjects().get(i).getPhoto();
                                                if (photo != null && photo.getId().equals(userFollowing))
                                                {
                                                    photo.setActionRunning(false);
                                                    needsNotify = true;
                                                }
                                            }
                                        }
                                        if (needsNotify && activityAdapter != null)
                                        {
                                            activityAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    break;
                                case 300:
                                case 301:
                                {
                                    // Follow failures match FOLLOW subjects against a UserData
                                    // that carries only the id commentId, relying on
                                    // UserData.equals.
                                    UserData followUser = new UserData();
                                    followUser.setId(commentId);
                                    if (groups != null && groups.size() > 0)
                                    {
                                        for (FeedGroup group : groups)
                                        {
                                            if (group.getAction().equals("FOLLOW"))
                                            {
                                                for (FeedItem item : group.getSubjects())
                                                {
                                                    UserData subjectUser = item.getUser();
                                                    if (subjectUser.equals(followUser))
                                                    {
                                                        subjectUser.setFollowStatus(false);
                                                        needsNotify = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (needsNotify && activityAdapter != null)
                                    {
                                        activityAdapter.notifyDataSetChanged();
                                    }
                                    break;
                                }
                                case 600:
                                case 601:
                                {
                                    // Wishlist failures match restaurants against a Restaurant2
                                    // that carries only the id commentId.
                                    Restaurant2 wish = new Restaurant2();
                                    wish.setId(commentId);
                                    if (groups != null && groups.size() > 0)
                                    {
                                        for (FeedGroup group : groups)
                                        {
                                            if (!group.getAction().equals("PHOTO_ADDED")
                                                && !group.getAction().equals("REVIEW")
                                                && !group.getAction().equals("WISHLIST_SOURCE"))
                                            {
                                                if (!group.getAction().equals("PHOTO_COMMENT")
                                                    && !group.getAction().equals("PHOTO_LIKE"))
                                                {
                                                    if (!group.getAction().equals("RATE")
                                                        && !group.getAction().equals("WISHLIST")
                                                        && !group.getAction().equals("FAVORITE")
                                                        && !group.getAction().equals("VISITED"))
                                                    {
                                                        continue;
                                                    }
                                                    for (FeedItem item : group.getSubjects())
                                                    {
                                                        Restaurant2 r = item.getRestaurant();
                                                        if (r.equals(wish))
                                                        {
                                                            r.setWishlistRunning(false);
                                                            needsNotify = true;
                                                        }
                                                    }
                                                    continue;
                                                }
                                                Restaurant2 r = group.getSubjects().get(0)
                                                    .getPhoto().getRestaurant();
                                                if (r != null && r.equals(wish))
                                                {
                                                    r.setWishlistRunning(false);
                                                    needsNotify = true;
                                                }
                                                continue;
                                            }
                                            if (group.getSubjects() != null && group.getSubjects().size() > 0
                                                && group.getSubjects().get(0) != null)
                                            {
                                                Restaurant2 r = group.getSubjects().get(0)
                                                    .getRestaurant();
                                                if (r != null && r.equals(wish))
                                                {
                                                    r.setWishlistRunning(false);
                                                    needsNotify = true;
                                                }
                                            }
                                        }
                                        if (needsNotify && activityAdapter != null)
                                        {
                                            activityAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    CrashReporter.logException(e);
                }
            }
        }
        catch (Exception ex)
        {
            CrashReporter.logException(ex);
        }

        // Runs after every handled event, success or failure, to keep the header aligned with the
        // possibly changed list.
        refreshCurrentList();
    }

    /**
     * Marks the affected parts of the profile and feed as in progress when an upload starts, and
     * adds temporary rows for this profile's reviews and photos. resultCode carries the target id:
     * a user for follows, a restaurant for wishlists, a review for review likes, and the profile
     * for review, photo, count and level events. Exceptions are swallowed.
     */
    @Override
    public void onUploadStarted(int callerCode, int resultCode, String photoId, Object result) {
        try {
            boolean updated = false;
            AppUtils.logDebug("uploadaction", "uploadstarted" + toString());
            if (isAdded() && user != null && user.getId() > 0) {
                ArrayList<FeedGroup> fgItems = new ArrayList<>();
                if (user.getSocialFeed() != null && user.getSocialFeed().getNewsfeed() != null) {
                    fgItems = user.getSocialFeed().getNewsfeed();
                }
                // Mark the feed entries touched by the action that has just started
                if (callerCode == 300 || callerCode == 301) {
                    UserData followedUser = new UserData();
                    // A UserData or Restaurant2 holding just the id is compared with feed entries
                    // through equals.
                    followedUser.setId(resultCode);
                    if (fgItems != null && fgItems.size() > 0) {
                        for (FeedGroup fg : fgItems) {
                            if (fg.getAction().equals("FOLLOW")) {
                                for (FeedItem feedItem : fg.getSubjects()) {
                                    UserData responseUser = feedItem.getUser();
                                    if (responseUser.equals(followedUser)) {
                                        responseUser.setFollowStatus(true);
                                        updated = true;
                                    }
                                }
                            }
                        }
                    }
                    if (updated && activityAdapter != null) {
                        activityAdapter.notifyDataSetChanged();
                    }
                } else if (callerCode == 600 || callerCode == 601) {
                    Restaurant2 restaurant1 = new Restaurant2();
                    restaurant1.setId(resultCode);
                    if (fgItems != null && fgItems.size() > 0) {
                        for (FeedGroup fg : fgItems) {
                            if (fg.getAction().equals("PHOTO_ADDED") || fg.getAction().equals("REVIEW")
                                    || fg.getAction().equals("WISHLIST_SOURCE")) {
                                if (fg.getSubjects() != null && fg.getSubjects().size() > 0 && fg.getSubjects().get(0) != null) {
                                    Restaurant2 restaurant = fg.getSubjects().get(0).getRestaurant();
                                    if (restaurant != null && restaurant.equals(restaurant1)) {
                                        restaurant.setWishlistRunning(true);
                                    }
                                }
                            } else if (fg.getAction().equals("PHOTO_COMMENT") || fg.getAction().equals("PHOTO_LIKE")) {
                                Restaurant2 restaurant = fg.getSubjects().get(0).getPhoto().getRestaurant();
                                if (restaurant != null && restaurant.equals(restaurant1)) {
                                    restaurant.setWishlistRunning(true);
                                }
                            } else if (fg.getAction().equals("RATE") || fg.getAction().equals("WISHLIST")
                                    || fg.getAction().equals("FAVORITE") || fg.getAction().equals("VISITED")
                                    || fg.getAction().equals("CHECKIN")) {
                                for (FeedItem feedItem : fg.getSubjects()) {
                                    Restaurant2 restaurant = feedItem.getRestaurant();
                                    if (restaurant.equals(restaurant1)) {
                                        restaurant.setWishlistRunning(true);
                                    }
                                }
                            }
                        }
                    }
                } else if (callerCode == 103 || callerCode == 104) {
                    // Review like: the matching review is marked as running.
                    if (fgItems != null && fgItems.size() > 0) {
                        for (FeedGroup fg : fgItems) {
                            if ((fg.getAction().equals("REVIEW") || fg.getAction().equals("WISHLIST_SOURCE"))
                                    && fg.getObjects().get(0) != null) {
                                Review2 review = fg.getObjects().get(0).getReview();
                                if (review != null && review.getId() == resultCode) {
                                    review.setActionRunning(true);
                                }
                            }
                        }
                    }
                } else if ((callerCode == 203 || callerCode == 204) && fgItems != null && fgItems.size() > 0) {
                    for (FeedGroup fg : fgItems) {
                        if (fg.getAction().equals("PHOTO_ADDED")) {
                            for (int i = 0; i < fg.getObjects().size(); i++) {
                                Photo photo = fg.getObjects().get(i).getPhoto();
                                if (photo != null && photo.getPhotoId().equals(photoId)) {
                                    photo.setActionRunning(true);
                                }
                            }
                        } else if (fg.getAction().equals("REVIEW")) {
                            for (int i = 0; i < fg.getObjects().get(0).getReview().getPhotos().size(); i++) {
                                Photo photo = fg.getObjects().get(0).getReview().getPhotos().get(i);
                                if (photo != null && photo.getPhotoId().equals(photoId)) {
                                    photo.setActionRunning(true);
                                }
                            }
                        }
                    }
                }

                // When this profile is the one being followed, its follow flag blocks further taps
                // until onUploadFinished; otherwise FollowSyncHelper syncs the other user.
                if (callerCode == 300 || callerCode == 301) {
                    if (user.getId() == resultCode) {
                        user.setFollowStatus(true);
                    } else {
                        new FollowSyncHelper().syncFollow(resultCode);
                    }
                } else if (callerCode == 200) {
                    if (resultCode == userId) {
                        // Photo upload into this profile: a temporary row goes to the top, with
                        // score -1, the current time in seconds, the upload's FeedFooter, and the
                        // footer id as group id. onUploadFinished later finds the row by that
                        // footer id.
                        FeedGroup feedGroup = new FeedGroup();
                        feedGroup.setScore(-1L);
                        feedGroup.setTimestamp(System.currentTimeMillis() / 1000L);
                        FeedFooter feedFooter = (FeedFooter) result;
                        feedGroup.footer = feedFooter;
                        feedGroup.setGroupId(Integer.toString(feedFooter.getId()));
                        if (activityAdapter != null && activityAdapter.items != null && !activityAdapter.items.contains(feedGroup)) {
                            activityAdapter.items.add(0, feedGroup);
                            activityAdapter.notifyDataSetChanged();
                            try {
                                ListView listView = (ListView) viewPager.getChildAt(0).findViewById(getListIdForTab(0));
                            } catch (Exception e) {
                                CrashReporter.logException(e);
                            }
                        } else if (activityAdapter != null && activityAdapter.items != null && activityAdapter.items.size() == 0) {
                        }
                    }
                } else if (callerCode == 100 || callerCode == 101) {
                    if (resultCode == userId) {
                        // Review upload: a temporary row with score -2 and the ActivityResultData
                        // as header. If an equal row already exists, it is moved to the top
                        // instead.
                        FeedGroup feedGroup = new FeedGroup();
                        feedGroup.setScore(-2L);
                        feedGroup.setTimestamp(System.currentTimeMillis() / 1000L);
                        ActivityResultData resultData = (ActivityResultData) result;
                        feedGroup.header = resultData;
                        feedGroup.setGroupId(Integer.toString(resultData.resultId));
                        if (activityAdapter != null && activityAdapter.items != null && !activityAdapter.items.contains(feedGroup)) {
                            activityAdapter.items.add(0, feedGroup);
                            activityAdapter.notifyDataSetChanged();
                            try {
                                ListView listView = (ListView) viewPager.getChildAt(0).findViewById(getListIdForTab(0));
                            } catch (Exception e) {
                                CrashReporter.logException(e);
                            }
                        } else if (activityAdapter != null && activityAdapter.items != null) {
                            activityAdapter.items.remove(feedGroup);
                            activityAdapter.items.add(0, feedGroup);
                            activityAdapter.notifyDataSetChanged();
                            try {
                                ListView listView = (ListView) viewPager.getChildAt(0).findViewById(getListIdForTab(0));
                            } catch (Exception e) {
                                CrashReporter.logException(e);
                            }
                        } else if (activityAdapter != null && activityAdapter.items != null && activityAdapter.items.size() == 0) {
                        }
                    }
                } else if (callerCode == 1269 && resultCode == userId) {
                    // Refreshed counts (1269) for this profile: reviews, photos, followers,
                    // collections, bookmarks and promos are copied, and the stat boxes are
                    // rewritten.
                    UserData userData = (UserData) result;
                    user.setReviewsCount(userData.getReviewsCount());
                    user.setPhotosCount(userData.getPhotosCount());
                    user.setFollowersCount(userData.getFollowersCount());
                    user.setCollectionsCount(userData.getCollectionsCount());
                    user.setBookmarksCount(userData.getBookmarksCount());
                    user.setPromosCount(userData.getPromosCount());
                    updateStatCounts();
                } else if (callerCode == 1271 && resultCode == userId && userId == loggedInUserId) {
                    // New level (1271) for the own profile, applied only when the level number is
                    // positive, the level has a name, and the number differs from the current one.
                    UserLevel userLevel = (UserLevel) result;
                    if (userLevel != null && userLevel.getLevelNum() > 0 && userLevel.getLevelName() != null
                            && userLevel.getLevelNum() != user.getLevelNum()) {
                        user.setLevelNum(userLevel.getLevelNum());
                        user.setLevel(userLevel.getLevel());
                        user.setLevelPoints(userLevel.getLevelPoints());
                        user.setLevelColor(userLevel.getColor());
                        updateLevelViews();
                    }
                }
            }
        } catch (Exception ez) {
        }
    }

    /**
     * Lays out up to two expertise chips, wrapping rows by measured width, plus a "more" chip when
     * there are more than two. At 1080 px the row limit is 972, dp_5 is 13 and dp_10 is 27. A 500
     * px chip brings the running width to 527, under 945, so it stays on the row; a 450 px chip
     * next brings it to 1004, so the row is closed and that chip starts a new row at 450.
     */
    private void showExpertise(ArrayList<Expertise> expertises) {
        if (expertises.size() > 0) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            LinearLayout companyLayout = (LinearLayout) parentView.findViewById(R.id.user_expertise_container);
            companyLayout.removeAllViews();
            int SCREEN_WITH = display.getWidth() - (screenWidth / 10);
            int dp_5 = screenWidth / 80;
            int dp_10 = screenWidth / 40;
            int currentLocation = 0;
            int i = 0;
            LinearLayout v = new LinearLayout(activity.getApplicationContext());
            v.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(layoutParams);
            v.setOrientation(LinearLayout.HORIZONTAL);
            for (i = 0; i < expertises.size() && i < 2; i++) {
                Expertise exp = expertises.get(i);
                ZTextView expertise = new ZTextView(activity.getApplicationContext());
                expertise.setTextStyle(ZTextView.TextSize.BODY, ZTextView.TextWeight.REGULAR, ZTextView.TextColor.WHITE);
                expertise.setPadding(dp_10, dp_5, dp_10, dp_5);
                expertise.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                expertise.setText(exp.getName());
                expertise.setBackgroundResource(R.drawable.round_corner_expertise);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, dp_5, dp_5);
                expertise.setLayoutParams(params);
                // measure(0, 0) is UNSPECIFIED in both directions and gives the chip's natural
                // size before layout.
                expertise.measure(0, 0);
                currentLocation = currentLocation + expertise.getMeasuredWidth() + dp_10;
                // Start a new row once the current one is full
                if (currentLocation >= SCREEN_WITH - dp_10) {
                    companyLayout.addView(v);
                    v = new LinearLayout(activity.getApplicationContext());
                    v.setPadding(0, 0, 0, 0);
                    v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    v.setOrientation(LinearLayout.HORIZONTAL);
                    v.addView(expertise);
                    currentLocation = expertise.getMeasuredWidth();
                } else {
                    v.addView(expertise);
                }
            }
            // The "more" chip appears only with more than two items; with five items it reports 3
            // more.
            if (i < 2 || expertises.size() <= 2) {

            } else {
                ZTextView expertise = new ZTextView(activity.getApplicationContext());
                expertise.setTextStyle(ZTextView.TextSize.BODY, ZTextView.TextWeight.REGULAR, ZTextView.TextColor.WHITE);
                expertise.setPadding(dp_5, dp_5, dp_5, dp_5);
                expertise.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                expertise.setText(activity.getResources().getString(R.string.n_more, expertises.size() - 2));
                expertise.setBackgroundResource(R.drawable.round_corner_expertise);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, dp_5, dp_5);
                expertise.setLayoutParams(params);
                expertise.measure(0, 0);
                int expWidth = expertise.getMeasuredWidth();
                int newWidth = expWidth + dp_10 + currentLocation;
                // The "more" chip wraps by the same rule.
                if (newWidth >= SCREEN_WITH - dp_10) {
                    companyLayout.addView(v);
                    v = new LinearLayout(activity.getApplicationContext());
                    v.setPadding(0, 0, 0, 0);
                    v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    v.setOrientation(LinearLayout.HORIZONTAL);
                    v.addView(expertise);
                    expWidth = expertise.getMeasuredWidth();
                } else {
                    v.addView(expertise);
                }
            }
            // The last row is added here, whether or not it is full.
            companyLayout.addView(v);
        }
    }

    /**
     * Loads url into the image and draws it rounded. The load happens only when the image's parent
     * is a FrameLayout whose fifth child is a ProgressBar, which the loader drives; otherwise the
     * call does nothing. The radius passed to getRoundedBitmap is the radius argument, which
     * callers fill with the image size.
     */
    private void loadImage(String url, final ImageView imageView, final String imageResName, final int radius, final int id, boolean isCircular) {
        if (imageView.getParent() != null && imageView.getParent() instanceof FrameLayout && ((((ViewGroup) imageView.getParent()).getChildAt(4) != null) && (((ViewGroup) imageView.getParent()).getChildAt(4) instanceof ProgressBar))) {
            ProgressBar progressBar = (ProgressBar) ((ViewGroup) imageView.getParent()).getChildAt(4);
            ImageLoader.load(imageView, progressBar, url, 6, new ImageLoader.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(View view) {

                }

                @Override
                public void onLoadingFailed(View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(View view, Bitmap bitmap) {
                    Bitmap bitmap1 = UiUtils.getRoundedBitmap(bitmap, radius);
                    ((ImageView) view).setImageBitmap(bitmap1);
                }

                @Override
                public void onLoadingCancelled(View view) {

                }
            });
        }
    }

    /**
     * Opens the stats page for the given id, with the shown profile's name, thumbnail, verified
     * flag, review count and level colour as display extras.
     */
    public void openUserStats(int userId) {
        Intent intent = new Intent(activity, UserStatsPage.class);
        intent.putExtra("USERID", userId);
        intent.putExtra("stats_user_name", user.get_name());
        intent.putExtra("stats_user_thumb", user.get_thumb_image());
        intent.putExtra("stats_user_verified", user.isVerifiedUser());
        intent.putExtra("stats_num_reviews", user.getReviewsCount());
        intent.putExtra("color", user.getLevelColor());
        startActivity(intent);
    }

    /**
     * Offers to set a vanity URL when the owner taps the title of a loaded profile that has none.
     * Request 786 brings the new URL back to onActivityResult.
     */
    public void onTitleClicked() {
        AppUtils.logDebug("VanityUrl", "Title clicked");
        try {
            int loggedInUserId = prefs.getInt("uid", 0);
            if (user != null && user.getId() == loggedInUserId) {
                if (loaded && user != null && user.getId() > 0 && user.getVanityUrl().equals("") && user.getVanityUrl().trim().length() < 1) {
                    AppUtils.logDebug("VanityUrl", "Activity fired UserPageFragment");
                    Intent intent = new Intent(activity, SetVanityUrlActivity.class);
                    intent.putExtra("name", user.get_name());
                    intent.putExtra("uid", user.getId());
                    activity.startActivityForResult(intent, 786);
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Returns the profile, or an empty UserData while none is loaded, so callers can read fields
     * without a null check.
     */
    public UserData getUser() {
        if (user != null && user.getId() > 0)
            return user;
        else return new UserData();
    }

    public void onPageSelected2(int position) {
        if (userId == loggedInUserId) {
        }
    }

    public void onViewActionStarted(View view, int position) {
        viewActionInProgress = true;
    }

    public void onViewActionUpdated(View view, int position) {
    }

    public void onViewActionFinished(View view, int position) {
        viewActionInProgress = false;
    }

    /**
     * Rebinds the header after the logged-in user may have changed, without rebuilding the tabs.
     * It does nothing while detached or before a profile has loaded.
     */
    public void refresh2() {
        this.loggedInUserId = prefs.getInt("uid", 0);
        if (!isAdded() || user == null || user.getId() == 0)
            return;

        setupHeaders();
    }

    /**
     * Decodes a drawable resource scaled down toward the requested size. The first pass reads only
     * the bounds, the sample size is derived from them, and the second pass decodes in RGB_565,
     * two bytes per pixel.
     */
    public Bitmap decodeSampledBitmap(int resId, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final Resources res = activity.getResources();
        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Chooses the shrink factor from the rounded ratios of actual to requested size. A 1200 by 800
     * image requested at 540 by 540 gives ratios 2.22 and 1.48, which round to 2 and 1, so the
     * result is 2. Ratios that both round to 1 keep full size. The decoder rounds values that are
     * not powers of two down, so 3 acts as 2.
     */
    public int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final double height = (double) options.outHeight / reqHeight;
        final double width = (double) options.outWidth / reqWidth;
        final int heightRatio = (int) Math.round(height);
        final int widthRatio = (int) Math.round(width);
        int inSampleSize = 1;

        if (heightRatio > 1 || widthRatio > 1) {
            if (heightRatio > widthRatio) {
                inSampleSize = heightRatio < 2 ? 2 : heightRatio;
            } else {
                inSampleSize = widthRatio < 2 ? 2 : widthRatio;
            }
        }

        return inSampleSize;
    }

    /**
     * Height left for list content: the screen height minus the tab strip, action bar, status bar
     * and, on the home screen, the bottom tabs. With 1920, 120, 168, 72 and 150 px it is 1410.
     * Returns 0 when the activity or its base context is absent.
     */
    public int getContentHeight() {

        int availHeight = 0;
        if (activity != null && activity.getBaseContext() != null) {
            float screenHeight = UiUtils.getScreenHeight(activity.getBaseContext());
            float actionBarHeight = (getActivity().getResources().getDimension(R.dimen.actionbar_standard_height));
            float bottomTabHeight = (getActivity().getResources().getDimension(R.dimen.bottom_tabs_height));
            float tabHeight = (getActivity().getResources().getDimension(R.dimen.tab_height));
            availHeight = (int) (screenHeight - tabHeight - actionBarHeight - statusBarHeight - ((activity instanceof Home) ? bottomTabHeight : 0));
        }
        return availHeight;
    }

    /**
     * Detaches the reviews rank banner from the reviews page, found through the recorded pager
     * container by its Integer tag 1. Does nothing before the pager has built a page.
     */
    public void removeHeader() {
        try {
            if (container != null) {
                RelativeLayout relativeLayout = (RelativeLayout) container.findViewWithTag(1);
                if (relativeLayout != null) {
                    ((AdjustableListView) relativeLayout.findViewById(getListIdForTab(1))).removeHeaderView(headerView2);
                }
            }

        } catch (Exception e) {
            CrashReporter.logException(e);
        }

    }

    /**
     * Sends a button-tap event for the user page. A blank view label becomes my_profile or
     * user_profile, depending on whether the page belongs to the logged-in user.
     */
    private void sendButtonTapEvent(String category, String view, String other) {
        AnalyticsTracker.track(category, "user_page",
                StringUtils.isBlank(view) ? (loggedInUserId == user.getId() ? "my_profile" : "user_profile") : view,
                other, "button_tap");
    }

    /**
     * Names the view after the current tab and whose profile it is, for example my_reviews or
     * user_photos; clickType is used only for a tab past index 3.
     */
    @Override
    public void onEvent(String category, String clickType, String other) {
        int currentItem = viewPager.getCurrentItem();
        boolean isSelf = loggedInUserId == user.getId();
        sendButtonTapEvent(category, currentItem == 0 ?
                (isSelf ? "my_dineline" : "user_dineline") :
                currentItem == 1 ?
                        (isSelf ? "my_reviews" : "user_reviews") :
                        currentItem == 2 ?
                                (isSelf ? "my_photos" : "user_photos") :
                                currentItem == 3 ?
                                        (isSelf ? "my_blogs" : "user_blogs") : clickType,
                other);
    }

    /**
     * Handles the photo-upload permission request (code 4) and code 5 the same way. Only the first
     * result is checked. If it is granted and every needed permission and setting is in place, the
     * upload opens; if it is refused, PermissionHelper takes over with the first permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                if (ActivityUtils.isPermissionGranted(this) && ActivityUtils.isSettingsReady(this)) {
                    startPhotoUpload();
                }
            } else if (permissions.length > 0)
                PermissionHelper.requestPermissionForSupportFragment(new ActivityUtils.PermissionRequest(permissions[0], activity), this, requestCode, true, null);
        } else if (requestCode == 5) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                if (ActivityUtils.isPermissionGranted(this) && ActivityUtils.isSettingsReady(this)) {
                    startPhotoUpload();
                }
            } else if (permissions.length > 0)
                PermissionHelper.requestPermissionForSupportFragment(new ActivityUtils.PermissionRequest(permissions[0], activity), this, requestCode, true, null);
        }
    }

    /**
     * Delegates to the journey adapter.
     */
    @Override
    public void refresh() {
        activityAdapter.refresh();
    }

    /**
     * Scroll listener for a journey that has rows. It pages in older entries near the end, reloads
     * from the top when isStatsPending is set, and keeps the header in step.
     */
    @NonNull
    private AbsListView.OnScrollListener createScrollListener(final ListView listView) {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page when the end of the list comes near
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 5 && totalItemCount - 5 > 0) {
                    // Paging needs the server's more flag at 1, no page request in flight, and a
                    // network. With 20 rows, first visible 12 and 4 visible, 16 reaches 15, so the
                    // next page is requested from the feed's minimum score and pendingItem moves
                    // to the end as the loading row. Lists of 5 rows or fewer never page.
                    if (user.getSocialFeed().getMore() == 1 && !expertiseShown) {
                        if (activityAdapter != null && isAdded() && ApiParams.isNetworkAvailable(activity.getApplicationContext())) {
                            expertiseShown = true;
                            new MoreJourneyTask(listView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{user.getSocialFeed().getMinScore()});
                            activityAdapter.remove(pendingItem);
                            activityAdapter.items.add(pendingItem);
                            activityAdapter.notifyDataSetChanged();
                        }
                    }
                }

                // Top-of-list check: an empty adapter, or row 0 shown first with its top at 0.
                if (activityAdapter == null || activityAdapter.isEmpty() ||
                        (firstVisibleItem == 0 && listView != null && listView.getChildAt(0) != null && listView.getChildAt(0).getTop() == 0)) {
                    if (isStatsPending) {
                        AppUtils.logDebug("loadnewactivities", " " + isStatsPending);
                        if (isAdded() && ApiParams.isNetworkAvailable(activity.getApplicationContext())) {
                            if (activityAdapter != null && activityAdapter.items.indexOf(pendingItem) == -1) {
                                activityAdapter.items.add(0, pendingItem);
                                activityAdapter.notifyDataSetChanged();
                            }
                            reloadList(listView);
                            isStatsPending = false;
                        }
                    }
                }

                refreshCurrentList();
            }
        };
    }


    /**
     * Loads the first journey page for the profile and binds it to the list. The list is hidden
     * while loading, and a placeholder header with its own spinner is added; once the result
     * arrives, the feed, end footer, error header and rank banners are set.
     */
    private class JourneyLoadTask extends AsyncTask<Void, Void, Boolean> {
        SocialFeedResponse journey = new SocialFeedResponse();
        UserData journeyData;
        ArrayList<FeedGroup> journeyItems = new ArrayList<FeedGroup>();
        ListView listView = null;
        private View emptyHeader = null;
        private boolean headerAdded = false;

        View progressView;

        public JourneyLoadTask(ListView list, View progress) {
            this.listView = list;
            progressView = progress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The end footer is removed before loading so new rows never appear below it.
            if (listView != null && listView.getFooterViewsCount() > 0 && footerView != null)
                listView.removeFooterView(footerView);
            listView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            // headerAdded belongs to this task instance, so each new task adds its own placeholder
            // header once. The previous task's placeholder is removed first, so only one stays.
            if(!headerAdded){
                headerAdded = true;
                if (journeyPlaceholder != null)
                    listView.removeHeaderView(journeyPlaceholder);
                emptyHeader = inflater.inflate(R.layout.my_reviews_no_content_view, null);
                emptyHeader.findViewById(R.id.review_empty_container).setVisibility(View.GONE);
                emptyHeader.findViewById(R.id.dineline_review_progress_container).setVisibility(View.VISIBLE);
                listView.addHeaderView(emptyHeader);
                journeyPlaceholder = emptyHeader;
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Journey request for the profile, with the logged-in id as browser; user's
                // expertise is replaced from the response.
                journeyData = (UserData) RequestCache.fetchFromNetwork(ApiClient.getBaseUrl() + "userdetails.json/" + user.getId() + "?browser_id=" + loggedInUserId + "&type=journey" + ApiParams.getQueryParams(), "activities", 86400);
                journey = journeyData.getSocialFeed();
                user.setExpertise(journeyData.getExpertise());
                if (journey != null)
                    journeyItems = journey.getNewsfeed();
                // A response with a newsfeed list counts as success even when the list is empty;
                // no list, or any exception, gives false.
                if(journeyItems != null) {

                    // keep the cached profile of the logged-in user in step with the fresh journey
                    if (user != null && user.getId() == loggedInUserId) {
                        // For the own profile, the cached info object receives this journey and
                        // its paging scores, so a later cached load starts from the fresh first
                        // page.
                        UserData temp = (UserData) RequestCache.getCachedObject(ApiClient.getBaseUrl() + "userdetails.json/" + loggedInUserId + "?browser_id=" + loggedInUserId + "&type=info&&" + ApiParams.getQueryParams(), "UserData");
                        if (temp != null && temp.getId() > 0 && temp.getId() == loggedInUserId) {
                            temp.setSocialFeed(journey);
                            temp.getSocialFeed().setMore(journey.getMore());
                            temp.getSocialFeed().setMinScore(journey.getMinScore());
                            temp.getSocialFeed().setMaxScore(journey.getMaxScore());
                            temp.setExpertise(journeyData.getExpertise());

                            RequestCache.putInCache(ApiClient.getBaseUrl() + "userdetails.json/" + loggedInUserId + "?browser_id=" + loggedInUserId + "&type=info&&" + ApiParams.getQueryParams(), temp, "UserData", 86400);
                        }
                    }
                    return true;
                }else
                {
                    return false;
                }
            } catch (Exception ex) {
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Nothing happens once the fragment is detached.
            if (isAdded()){
                if (emptyHeader != null)
                    emptyHeader.findViewById(R.id.dineline_review_progress_container).setVisibility(View.GONE);
                isStatsPending = false;
                isSharing = true;
                listView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                isTabsReady = false;
                // Success copies the feed, its more flag and its scores onto user. The end footer
                // is added when rows exist, the server reports no more pages, and the list has no
                // footer yet.
                if (result) {
                    if (journey != null && user != null) {
                        user.setSocialFeed(journey);
                        user.getSocialFeed().setMore(journey.getMore());
                        user.getSocialFeed().setMinScore(journey.getMinScore());
                        user.getSocialFeed().setMaxScore(journey.getMaxScore());
                        user.setExpertise(journeyData.getExpertise());
                    }
                    if (journey != null && journey.getNewsfeed() != null && journey.getNewsfeed().size() > 0 && journey.getMore() == 0 && listView.getFooterViewsCount() == 0) {
                        // Footer padding at 1080 px: left 27 + 13 = 40, top and right 54, and
                        // bottom 108 because contentHeight holds the display width.
                        footerView.setPadding(screenWidth / 40 + screenWidth / 80, screenWidth / 20, screenWidth / 20, contentHeight / 10);
                        footerView.findViewById(R.id.journey_footer_heading).setPadding(screenWidth
                                / 40, 0, 0, 0);
                        ((TextView) footerView.findViewById(R.id.journey_footer_heading)).setText(activity.getResources().getString(R.string.journey_start));
                        footerView.findViewById(R.id.journey_footer_text).setPadding(screenWidth
                                / 40, 0, 0, 0);
                        // The server's footer text replaces the layout's text only when it is
                        // non-blank.
                        if(user.getFooterText() != null && user.getFooterText().trim().length() > 0){
                            ((TextView) footerView.findViewById(R.id.journey_footer_text)).setText(user.getFooterText());
                        }
                        footerView.findViewById(R.id.journey_footer_icon).getLayoutParams().width = screenWidth / 12;
                        footerView.findViewById(R.id.journey_footer_icon).getLayoutParams().height = screenWidth / 12;
                        listView.addFooterView(footerView);
                    }
                } else {
                    // Failure resets user's feed to empty, with no more pages and scores of "0".
                    if (user != null) {
                        user.setSocialFeed(new SocialFeedResponse());
                        user.getSocialFeed().setMore(0);
                        user.getSocialFeed().setMinScore("0");
                        user.getSocialFeed().setMaxScore("0");
                    }
                    // An offline failure turns the placeholder into a no-content view of type 0 at
                    // full content height, hides the contents of both rank banners, and sets
                    // hasNetworkError for populateFeed. Its refresh removes the placeholder and
                    // reloads the journey from the pager's first page.
                    if (!ApiParams.isOnline(activity)) {
                        hasNetworkError = true;
                        if (activityAdapter != null && activityAdapter.items != null) {
                            activityAdapter.items.remove(pendingItem);
                            activityAdapter.notifyDataSetChanged();
                        }
                        emptyHeader.setVisibility(View.VISIBLE);
                        emptyHeader.findViewById(R.id.review_empty_container).setVisibility(View.VISIBLE);
                        emptyHeader.setMinimumHeight(getContentHeight());
                        ((NoContentView) emptyHeader
                                .findViewById(R.id.review_empty_container)).setNoContentViewType(0);
                        headerView2.findViewById(R.id.container).setVisibility(View.GONE);
                        leaderboardFooter.findViewById(R.id.container).setVisibility(View.GONE);
                        ((NoContentView) emptyHeader
                                .findViewById(R.id.review_empty_container))
                                .setOnRefreshClickListener(new RefreshClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ListView journeyList = (ListView) viewPager
                                                .getChildAt(0).findViewById(
                                                        getListIdForTab(0));
                                        listView.removeHeaderView(emptyHeader);
                                        loadJourney(journeyList);
                                    }
                                });
                    } else {
                        // An online failure only removes pendingItem.
                        if (activityAdapter != null && activityAdapter.items != null) {
                            activityAdapter.items.remove(pendingItem);
                            activityAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // Rows are rebuilt in both cases, so pending uploads still show after a failure.
                populateActivityList(listView);

                // Rank banners show only while online, when the current city has a leaderboard and
                // the user allows one; otherwise both banners are hidden.
                if (ApiParams.isOnline(activity)
                        && app.getCityDetails(app.cityId) != null
                        && app.getCityDetails(app.cityId)
                        .hasLeaderboard()
                        && user.shouldShowLeaderboard()) {
                    showLeaderboardHeaders();
                } else {
                    headerView2.setVisibility(View.GONE);
                    leaderboardFooter.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Loads the next journey page by requesting before=1 with the score passed in, the feed's
     * minimum score. The page is appended to user's feed and to the adapter.
     */
    private class MoreJourneyTask extends
            AsyncTask<String, Void, Boolean> {
        SocialFeedResponse journey = new SocialFeedResponse();
        ArrayList<FeedGroup> journeyItems = new ArrayList<FeedGroup>();
        ListView listView = null;

        public MoreJourneyTask(ListView list) {
            listView = list;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The end footer is removed while the page loads.
            if (listView != null && listView.getFooterViewsCount() > 0 && footerView != null)
                listView.removeFooterView(footerView);

        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String score = params[0];
                UserData temp = (UserData) RequestCache.fetchFromNetwork(ApiClient.getBaseUrl() + "userdetails.json/" + user.getId() + "?browser_id=" + loggedInUserId + "&type=journey&before=1&score=" + score + ApiParams.getQueryParams(), "activities", 86400);
                journey = temp.getSocialFeed();

                if (journey != null)
                    journeyItems = journey.getNewsfeed();
                // An empty or missing page counts as failure.
                if (journeyItems != null && !journeyItems.isEmpty()) {
                    AppUtils.logDebug("userpage : mActivity load more size", journeyItems.size() + ".");
                    if (journeyItems != null && journeyItems.size() > 0
                            && user.getId() == loggedInUserId) {

                        // For the own profile, the new groups and paging state are also added to
                        // the cached info object.
                        temp = (UserData) RequestCache.getCachedObject(ApiClient.getBaseUrl() + "userdetails.json/" + loggedInUserId + "?browser_id=" + loggedInUserId + "&type=info&&" + ApiParams.getQueryParams(), "UserData");
                        if (temp != null) {
                            temp.getSocialFeed().setMore(journey.getMore());
                            temp.getSocialFeed().setMinScore(journey.getMinScore());
                            for (int i = 0; i < journeyItems.size(); i++)
                                temp.addFeedGroup(journeyItems.get(i));
                            RequestCache.putInCache(ApiClient.getBaseUrl() + "userdetails.json/" + loggedInUserId + "?browser_id=" + loggedInUserId + "&type=info&&" + ApiParams.getQueryParams(), temp, "UserData", 86400);
                        }
                    }
                    return true;
                }else {
                    return false;
                }
            } catch (Exception ex) {
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (isAdded()) {
                if (activityAdapter != null && activityAdapter.items != null) {

                    // Success appends the page to the newsfeed and to the adapter, and adopts the
                    // new more flag, minimum score and removeOld value.
                    if (result && journeyItems != null) {
                        user.getSocialFeed().setMore(journey.getMore());
                        user.getSocialFeed().setMinScore(journey.getMinScore());
                        user.getSocialFeed().setRemoveOld(journey.getRemoveOld());

                        if (user.getSocialFeed().getNewsfeed() != null && journeyItems != null) {
                            ArrayList<FeedGroup> news = user.getSocialFeed().getNewsfeed();
                            news.addAll(journeyItems);
                            user.getSocialFeed().setNewsfeed(news);
                        }
                        activityAdapter.items.addAll(journeyItems);
                    }
                    // The more flag is taken from the response even when the page brought no rows.
                    user.getSocialFeed().setMore(journey.getMore());
                    // No more pages: the end footer is shown, with a bottom padding of a twentieth
                    // of the screen width.
                    if (journey.getMore() == 0 && listView.getFooterViewsCount() == 0) {
                        footerView.setPadding(screenWidth / 40 + screenWidth / 80, screenWidth / 20, screenWidth / 20, screenWidth / 20);
                        footerView.findViewById(R.id.journey_footer_heading).setPadding(screenWidth
                                / 40, 0, 0, 0);
                        ((TextView) footerView.findViewById(R.id.journey_footer_heading)).setText(activity.getResources().getString(R.string.journey_start));
                        footerView.findViewById(R.id.journey_footer_text).setPadding(screenWidth
                                / 40, 0, 0, 0);
                        if(user.getFooterText() != null && user.getFooterText().trim().length() > 0){
                            ((TextView) footerView.findViewById(R.id.journey_footer_text)).setText(user.getFooterText());
                        }
                        footerView.findViewById(R.id.journey_footer_icon).getLayoutParams().width = screenWidth / 12;
                        footerView.findViewById(R.id.journey_footer_icon).getLayoutParams().height = screenWidth / 12;
                        listView.addFooterView(footerView);
                    }

                    // The loading row is removed and expertiseShown cleared, which allows the next
                    // page request.
                    activityAdapter.items.remove(pendingItem);
                    activityAdapter.notifyDataSetChanged();

                }
                expertiseShown = false;
            }

        }

    }

    /**
     * Builds the tab pages. Pages are tagged with their position and found again by tag, so a page
     * still in the container is reused instead of being inflated twice.
     */
    private class TabPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RelativeLayout tabContainer = new RelativeLayout(activity);
            // Layouts: dineline_tab for the journey, dineline_my_reviews for reviews and blogs,
            // dineline_show_photos for photos. Each page goes through setupTabList, which starts
            // its loader.
            switch (position) {
                case 0:

                    if (container.findViewWithTag(position) == null) {
                        tabContainer = (RelativeLayout) inflater.inflate(R.layout.dineline_tab,
                                null);
                        tabContainer.setTag(position);
                    } else
                        tabContainer = (RelativeLayout) container.findViewWithTag(position);
                    setupTabList(tabContainer, position);
                    break;
                case 1:

                    if (container.findViewWithTag(position) == null) {
                        tabContainer = (RelativeLayout) inflater.inflate(
                                R.layout.dineline_my_reviews, null);
                        tabContainer.setTag(position);
                    } else
                        tabContainer = (RelativeLayout) container.findViewWithTag(position);
                    setupTabList(tabContainer, position);
                    break;
                case 2:
                    if (container.findViewWithTag(position) == null) {
                        tabContainer = (RelativeLayout) inflater.inflate(
                                R.layout.dineline_show_photos,
                                null);
                        tabContainer.setTag(position);
                    } else
                        tabContainer = (RelativeLayout) container.findViewWithTag(position);
                    setupTabList(tabContainer, position);
                    break;
                case 3:
                    if (container.findViewWithTag(position) == null) {
                        tabContainer = (RelativeLayout) inflater.inflate(
                                R.layout.dineline_my_reviews, null);
                        tabContainer.setTag(position);
                    } else
                        tabContainer = (RelativeLayout) container.findViewWithTag(position);
                    setupTabList(tabContainer, position);
                    break;
            } // end of switch

            // The page is added to the container only if no page with this tag is already there.
            if (container.findViewWithTag(position) == null)
                container.addView(tabContainer);

            // Remembered for removeHeader.
            UserPageFragment.this.container = container;
            // align the new page's list with the current header offset
            AdjustableListView listView = (AdjustableListView) tabContainer.findViewById(getListIdForTab(position));
            // Same alignment rule as on page change: the new list starts out matching the header's
            // current slide.
            if ((headerView.getHeight() + (int) headerView.getTranslationY()) - (int) getResources().getDimension(R.dimen.tab_height) > 0) {
                listView.adjustScroll(headerView.getHeight() + (int) headerView.getTranslationY());
            } else
                listView.adjustScroll((headerView.getHeight() + (int) headerView.getTranslationY()) - (int) getResources().getDimension(R.dimen.tab_height));

            return tabContainer;
        }

        // Destroy the current view in given container
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * No pager state is saved, so restoreState has nothing to apply.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }

        /**
         * Tab titles carry the count in brackets when it is positive, matching updateTabCounts.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String tabTitle = "";
            switch (position) {
                case 0:
                    tabTitle = getResources().getString(R.string.food_journey);
                    break;
                case 1:
                    if (user != null && user.getReviewsCount() > 0)
                        tabTitle = getResources().getString(R.string.Reviews) + " ("
                                + user.getReviewsCount() + ")";
                    else
                        tabTitle = getResources().getString(R.string.Reviews);
                    break;
                case 2:
                    if (user != null && user.getPhotosCount() > 0)
                        tabTitle = getResources().getString(R.string.Photos) + " ("
                                + user.getPhotosCount() + ")";
                    else
                        tabTitle = getResources().getString(R.string.Photos);
                    break;
                case 3:
                    if (user != null && user.getBlogsCount() > 0)
                        tabTitle = getResources().getString(R.string.blogs) + " ("
                                + user.getBlogsCount() + ")";
                    else
                        tabTitle = getResources().getString(R.string.blogs);
                    break;
            }
            return tabTitle;
        }
    }
    /**
     * Flips the follow state of the shown profile locally after a follow or unfollow for it
     * completes, then redraws the button and the follower count. If the profile was followed, the
     * logged-in user is removed from its followers and the count drops, not below 0. Otherwise the
     * count rises and a follow request built from the cached own profile is attached.
     */
    private class FollowTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                cachedProfile = (UserData) RequestCache.getCachedObject(ApiClient.getBaseUrl() + "userdetails.json/" + loggedInUserId + "?browser_id=" + loggedInUserId + "&type=info&&" + ApiParams.getQueryParams(), "UserData");
                // toggle the follow state locally
                if (user.getFollowedByBrowser()) {
                    user.removeFollower(loggedInUserId);
                    user.setFollowedByBrowser(false);
                    user.setFollowersCount(Math.max(user.getFollowersCount() - 1, 0));
                } else {
                    user.setFollowedByBrowser(true);
                    user.setFollowersCount(user.getFollowersCount() + 1);
                    if (cachedProfile != null) {
                        FollowRequest request = cachedProfile.toFollow();
                        user.setFollowRequest(request);
                    }
                }
            } catch (Exception ignored) {
                CrashReporter.logException(ignored);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (isAdded()) {
                    IconFont followOrEditIcon = (IconFont) parentView.findViewById(R.id.infoview_user_follow_or_edit_icon);
                    // Clears the in-flight follow flag so the button takes taps again.
                    user.setFollowStatus(false);
                    if (user.getFollowedByBrowser()) {
                        followOrEditIcon.setText(getResources().getString(R.string.iconfont_followed));
                        followOrEditIcon.setTextColor(getResources().getColor(R.color.color_green));
                    } else {
                        followOrEditIcon.setText(getResources().getString(R.string.iconfont_follow));
                        followOrEditIcon.setTextColor(getResources().getColor(R.color.color_text_grey));
                    }
                    ((TextView) parentView.findViewById(R.id.user_stat_count_followers))
                            .setText("" + user.getFollowersCount());
                    // The singular label is used only for exactly one follower.
                    if (user.getFollowersCount() == 1) {
                        ((TextView) parentView.findViewById(R.id.user_stat_text_followers))
                                .setText(activity.getResources().getString(R.string.follower));
                    } else {
                        ((TextView) parentView.findViewById(R.id.user_stat_text_followers))
                                .setText(activity.getResources().getString(R.string.followers));
                    }
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Fetches the profile into user; isRefreshed is false while it runs. For both the own profile
     * and others, the network result is cached under the plain info key, and if the network
     * returns nothing, the cache is read or fetched again. With a group id, notification details
     * are requested, yet the result is still cached under the plain key. Exceptions are swallowed,
     * and showContent then handles whatever user holds.
     */
    private class UserDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            isRefreshed = false;
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (userId == loggedInUserId) {
                    UserData temp = null;
                    if (groupId == null || groupId.length() <= 0)
                        temp = (UserData) RequestCache.fetchFromNetwork(ApiClient.getBaseUrl() + "userdetails.json/" + userId + "?browser_id=" + loggedInUserId + "&type=info&&" + ApiParams.getQueryParams(), "UserData", 86400);
                    else
                        temp = (UserData) RequestCache.fetchFromNetwork(ApiClient.getBaseUrl() + "userdetails.json/" + userId + "?browser_id=" + loggedInUserId + "&type=info&" + ApiParams.getQueryParams() + "&group_id=" + groupId + "&request_type=notification_details", "UserData", 86400);

                    if (temp != null) {
                        RequestCache.putInCache(ApiClient.getBaseUrl() + "userdetails.json/" + userId + "?browser_id=" + loggedInUserId + "&type=info&&" + ApiParams.getQueryParams(), temp, "UserData", 86400);

                        user = temp;
                    } else {
                        String key = ApiClient.getBaseUrl() + "userdetails.json/" + userId + "?browser_id=" + loggedInUserId + "&type=info&&" + ApiParams.getQueryParams();
                        user = (UserData) RequestCache.getCachedOrFetch(key, "UserData", 86400);
                    }
                } else {
                    System.currentTimeMillis();
                    String key = ApiClient.getBaseUrl() + "userdetails.json/" + userId + "?browser_id=" + loggedInUserId + "&type=info&&" + ApiParams.getQueryParams();
                    if (groupId != null && groupId.length() > 0)
                        user = (UserData) RequestCache.fetchFromNetwork(key + "&group_id=" + groupId + "&request_type=notification_details", "UserData", 86400);
                    else
                        user = (UserData) RequestCache.fetchFromNetwork(key, "UserData", 86400);
                    if (user != null)
                        RequestCache.putInCache(key, user, "UserData", 86400);
                    else
                        user = (UserData) RequestCache.getCachedOrFetch(key, "UserData", 86400);
                }
            } catch (Exception ignored) {}
            return null;
        }

        /**
         * Marks the load as done, saves the own profile's fields to preferences, and shows either
         * the content or the no-content view; the app-index action starts afterwards.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            isRefreshed = true;
            loaded = true;
            if (isAdded()) {
                if (user != null && user.getId() == prefs.getInt("uid", 0) && user.getId() > 0) {
                    saveUserPrefs(user);
                }
                showContent();
            }

            updateAppIndex(true);
        }
    }

    /**
     * True once a profile with a positive id is loaded.
     */
    @Override
    public boolean hasContent() {
        return user != null && user.getId() > 0;
    }

    @Override
    public void onCityChanged(int id) {
        // UploadManager2 tells this once a stored upload is dropped (its card's trash), as it tells the feed, which
        // rebuilds from the store: an upload's row (populateActivityList) no longer stored leaves the journey
        ArrayList<String> stored = new ArrayList<>();
        // Ids of the logged-in user's stored uploads, as strings; a null prefs reads as user 0.
        for (UploadTask task : UploadStore.getUploads(prefs == null ? 0 : prefs.getInt("uid", 0))) stored.add(String.valueOf(task.id));
        // Walks the adapter rows from the end, so a removal leaves unvisited indices in place. A
        // row with an empty action and a group id absent from the stored ids is removed. A missing
        // adapter or item list starts the index at -1, which skips the loop.
        for (int i = activityAdapter == null || activityAdapter.items == null ? -1 : activityAdapter.items.size() - 1; i >= 0; i--) {
            FeedGroup row = activityAdapter.items.get(i);
            if (row != null && "".equals(row.getAction()) && row.getGroupId() != null && !stored.contains(row.getGroupId())) {
                activityAdapter.remove(row);
                activityAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Every tap goes through onEvent, which adds the current tab label.
     */
    private void trackTap(String category, String clickType, String other) {
        onEvent(category, clickType, other);
    }

    // Loads the first journey page into the list, with the tab's progress view shown meanwhile.
    private void loadJourney(ListView listView) {
        // The list's parent holds the progress container; JourneyLoadTask hides the list and shows
        // that container while loading.
        View progressContainer = ((ViewGroup) listView.getParent()).findViewById(R.id.dineline_tab_progress_container);
        new JourneyLoadTask(listView, progressContainer).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
