/*
 * Runs the home screen activity. It hosts a web-view home fragment and a navigation drawer
 * fragment, reacts to location, login, upload and push events, and launches review, booking,
 * ordering, search and showcase flows. Startup work happens in onCreate, and onResume reloads the
 * unread chat counts, wallet balance, pending deep links, promo dialogs and the ordering tab
 * collection. Background AsyncTasks fetch app config, user details, showcase data and promo
 * verification, and hand their results back in onPostExecute; several of them check the destroyed
 * flag before touching the UI. State is shared through boolean fields, SharedPreferences keys
 * written by one flow and read by another, the static drawerFragment, and the ZomatoApp
 * singleton's city and entity fields.
 */
package com.application.zomato.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import okhttp3.FormBody;

import com.application.zomato.R;
import com.application.zomato.activities.DeepLinkRouter;
import com.application.zomato.activities.FeedbackPage;
import com.application.zomato.activities.ZomatoActivity;
import com.application.zomato.app.ApiResponseHandler;
import com.application.zomato.app.AppEvents;
import com.application.zomato.utils.AppSession;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.CityTask;
import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.app.listeners.AppDataListener;
import com.application.zomato.app.listeners.AppLocationListener;
import com.application.zomato.app.observers.WalletState;
import com.application.zomato.bosch.BoschSplash;
import com.application.zomato.db.CountProvider;
import com.application.zomato.cache.FeedCache;
import com.application.zomato.cache.LocationCache;
import com.application.zomato.cache.ReviewCache;
import com.application.zomato.cache.SearchCache;
import com.application.zomato.main.Feed.FeedFragment;
import com.application.zomato.main.drawer.TrackingListener;
import com.application.zomato.main.drawer.TabActionListener;
import com.application.zomato.main.homeWebview.HomeWebViewFragment;
import com.application.zomato.main.ads.tabs.TabsFetchTask;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.LocationData;
import com.application.zomato.model.UserData;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.push.ZomatoService;
import com.application.zomato.red.RedWebView;
import com.application.zomato.red.support.RedSupportChat;
import com.application.zomato.red.rating.UnratedVisitsResponse;
import com.application.zomato.red.rating.UnratedVisitsTask;
import com.application.zomato.search.SearchResultsActivity;
import com.application.zomato.search.quicksearch.SearchSuggestionsFragment;
import com.application.zomato.search.quicksearch.SearchBarAnimator;
import com.application.zomato.search.trending.model.TrendingItem;
import com.application.zomato.search.trending.model.TrendingSearchItem;
import com.application.zomato.search.trending.ui.TrendingSearchFragment;
import com.application.zomato.selectCity.SelectCity;
import com.application.zomato.settings.state.UserProfileObservable;
import com.application.zomato.tracking.EventTracker;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadManager2;
import com.application.zomato.upload.UploadStore;
import com.application.zomato.upload.UploadTask;
import com.application.zomato.upload.photos.PhotoUploadActivity;
import com.application.zomato.upload.reviews.ReviewRestaurant;
import com.application.zomato.user.ShowNotification;
import com.application.zomato.user.UserDraftStore;
import com.application.zomato.user.UserPageFragment;
import com.application.zomato.utils.FragmentUtils;
import com.bosch.myspin.serversdk.f_2;
import com.facebook.Session;
import com.freshdesk.hotline.Hotline;
import com.freshdesk.hotline.HotlineCallbackStatus;
import com.freshdesk.hotline.UnreadCountCallback;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.library.zomato.ordering.api.RequestWrapper;
import com.library.zomato.ordering.common.CommonLib;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.AppConfig;
import com.library.zomato.ordering.data.EnterReviewViewData;
import com.library.zomato.ordering.data.HardPromptOneData;
import com.library.zomato.ordering.data.ZTab;
import com.library.zomato.ordering.data.ZTabsCollection;
import com.library.zomato.ordering.order.OrderingTabStore;
import com.library.zomato.ordering.order.ZFragmentContainerActivity;
import com.library.zomato.ordering.order.placedorderflow.CrystalDetailsActivity;
import com.library.zomato.ordering.order.placedorderflow.PlacedOrderActivity;
import com.library.zomato.ordering.utils.ZTracker;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.android.book.rating.RatingFragment;
import com.zomato.android.book.models.UnratedBookingsResponse;
import com.zomato.android.book.tasks.UnratedBookingsTask;
import com.zomato.android.book.utils.BookingNavigator;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.core.listeners.UserLoggedInCallback;
import com.zomato.core.listeners.UserLoginNotifier;
import com.zomato.commons.callbacks.ProgressCallback;
import com.zomato.core.utils.ActivityUtils;
import com.zomato.model.RedMembership;
import com.application.zomato.model.Restaurant2;
import com.zomato.model.ResultsPage;
import com.zomato.resources.models.TabNotification;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiConfig;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.library.payments.common.ServiceTypeManager;
import com.zomato.library.payments.payments.tasks.WalletLoader;
import com.zomato.library.payments.wallets.WalletBalance;
import com.zomato.library.payments.wallets.ZWalletWrapper;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.aerobar.AeroBarHelper;
import com.zomato.ui.android.baseClasses.ZToolBarActivityWithAeroBar;
import com.zomato.ui.android.dialog.CustomDialog;
import com.zomato.ui.android.dialog.PermissionHelper;
import com.zomato.ui.android.dialog.ShowcaseData;
import com.zomato.ui.android.dialog.ShowcaseDialog;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.toolbar.ZToolBar;
import com.zomato.ui.android.tooltip.Tooltip;
import com.zomato.ui.android.tooltip.TooltipHelper;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.util.UiUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the location, data, drawer-tab, search, trending and tooltip callback interfaces
 * itself, so fragments and app-wide listeners call straight back into this instance. onCreate
 * registers those hookups and onDestroy removes them.
 */
public class Home extends ZToolBarActivityWithAeroBar implements ActivityCompat.OnRequestPermissionsResultCallback, AppDataListener, AppLocationListener, TabActionListener, RefreshableTab, TabNavigator, PageLoader, UserUpdateListener, SearchSuggestionsFragment.SearchHost, TrendingSearchFragment.TrendingSearchInteractionListener, UserPageFragment.ActionCallback, TooltipHelper.Callback {
  /**
   * Used as the debug log tag in onLocationReceived.
   */
  public static final String TAG = Home.class.getSimpleName();

  /**
   * Static, so the values outlive a single Home instance. onLocationAvailable and onCityDetected
   * overwrite them with the result of the entity or city comparison after the time window has been
   * applied.
   */
  public static boolean subZoneChanged = false;
  public static boolean cityChanged = false;

  /**
   * A review waiting for a login. handleReviewAction parks it here when there is no access token,
   * and the login callback from setupLoginListener posts it once pendingReviewFlag is also true.
   */
  EnterReviewViewData pendingReviewData;

  boolean pendingReviewFlag = false;

  /**
   * App singleton holding the selected and detected city ids, the entities and the coordinates. It
   * is set in onCreate and read by the location, showcase, wallet and promo flows.
   */
  private ZomatoApp app;

  private Context appContext;

  private SharedPreferences prefs;
  private CityInfo currentLocation;
  private UserData currentUser;
  /**
   * Starts true so the first onResume fetches the balance from the network. Later resumes
   * republish the balance cached in prefs, unless NEW_ORDER_PLACED is set to 1.
   */
  private boolean loadWalletOnResume = true;
  /**
   * When true, the next onLocationReceived with a known current city adopts that city through
   * applyPendingCity, reloads the wallet and then clears this flag.
   */
  private boolean cityChangePending = false;
  /**
   * While true, the location callbacks swap the detect-location loader back to its icon and clear
   * the flag. The service-error, not-found and error callbacks also show a toast.
   */
  private boolean detectingLocation = false;
  /**
   * Set by applyPendingCity, or by the first half of switchCity, after a new city id has been
   * written to prefs. switchCity consumes it to apply the entity, refresh the title and reload the
   * drawer tabs.
   */
  private boolean cityPendingSelect = false;
  /**
   * Set first thing in onDestroy. Async result handlers check it so they stop writing prefs or
   * touching the views of a dead activity.
   */
  private boolean destroyed = false;
  /**
   * Starts true and is false between onPause and the next onResume. It gates the automatic
   * change-city prompts, showcase display, the drawer tooltip and the local logout on upload type
   * 4091.
   */
  private boolean resumed = true;
  /**
   * Set by the login callback. The next onResume reruns runStartupTasks and reloads the drawer
   * tabs once, then clears it.
   */
  private boolean needsLoginRefresh = false;
  /**
   * Set just before app.checkLocation in onCreate. onLocationReceived ignores coordinates while it
   * is true. The availability, service-error, disabled, not-found and error callbacks skip their
   * detect-UI reset while it is set, then clear it.
   */
  private boolean skipLocationCallback = false;
  /**
   * Checked after a permission grant in onRequestPermissionsResult. The upload opens, and the flag
   * clears, only once camera and storage permissions are both held.
   */
  private boolean pendingPhotoUpload = false;
  /**
   * Shared by onLocationAvailable and onCityDetected, so at most one automatic change-city prompt
   * appears per activity instance.
   */
  private boolean autoDetectShown = false;
  private boolean fromReviewFlow = false;
  private boolean pendingFragmentRestore = false;
  private boolean showcaseShowing = false;
  /**
   * Shared by the booking rating popup and the unrated-visit web view, so at most one of them is
   * shown per activity instance.
   */
  private boolean unratedShown = false;
  /**
   * One of four badge sources for the hamburger icon; updateToolbarBadge shows the count while any
   * of them is true. showHome, showSearch, showOrders and showProfile each clear one of the four.
   */
  private boolean hasNotifications = false;
  private boolean redUnread = false;
  private boolean chatUnread = false;
  private boolean orderUnread = false;
  /**
   * Set once onWindowFocusChanged sees a non-zero checkinFirstRunShown. After that, focus changes
   * return early.
   */
  private boolean windowFocusHandled;

  /**
   * Created in setupUploadAndUserObservers and held so onDestroy can remove the same instance from
   * UploadManager2.
   */
  private UploadListener uploadListener;
  /**
   * Held for the same reason as uploadListener: onDestroy deletes this exact observer from
   * UserProfileObservable.
   */
  Observer userObserver;
  /**
   * Assigned only when the activity starts without an access token. onDestroy passes this field to
   * UserLoginNotifier.unregister.
   */
  private UserLoggedInCallback loginListener;
  /**
   * Bundle consumed by onFragmentAttached while pendingFragmentRestore is true. It is cleared
   * after one use.
   */
  private Bundle pendingArguments;
  /**
   * Built by setupHomeArguments with the title and subtitle, then attached to the home web view
   * fragment in setupFragments. It must be built first.
   */
  private Bundle homeArguments;

  private DrawerHolder drawerHolder;
  /**
   * The last started ShowcaseTask, kept so startShowcaseTask can skip a new fetch while it is
   * still running.
   */
  private ShowcaseTask showcaseTask;
  /**
   * Static, so the static listener built by createDrawerListener can reach it. setupFragments
   * assigns it, and the unread-count, notification and user callbacks forward their values to it.
   */
  private static HomeView drawerFragment;
  /**
   * Set to the home web view fragment in setupFragments. handleIntent and refreshLocationTitle
   * send events and screen names through it, so both depend on setupFragments having run.
   */
  private TrackingListener trackingListener;

  /**
   * Creates the drawer listener. Only the close event is used; the other callbacks are left empty.
   */
  @NonNull
  private static DrawerLayout.DrawerListener createDrawerListener() {
    // The anonymous listener reads the static drawerFragment at the moment the drawer closes, not
    // when the listener is built. It therefore sees the fragment that setupFragments assigns after
    // the DrawerHolder is created.
    return new DrawerLayout.DrawerListener() {
      @Override
      public void onDrawerSlide(View drawerView, float slideOffset) {

      }

      @Override
      public void onDrawerOpened(View drawerView) {

      }

      @Override
      public void onDrawerClosed(View drawerView) {
        drawerFragment.isTabVisible();
      }

      @Override
      public void onDrawerStateChanged(int newState) {

      }
    };
  }

  public static interface UserDataListener {
    public void onUserDataChanged(UserData data);
  }

  /**
   * Registered in onCreate for the local broadcast HotlineUnreadMessageCountChanged. Each such
   * broadcast restarts the three unread-count fetches with fresh retry budgets.
   */
  private BroadcastReceiver hotlineReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      refreshUnreadCounts();
    }
  };

  /**
   * Resets the three attempt counters to 0 before fetching, giving each refresh up to three
   * requests per channel. The fetch raises a counter to 1; while no result has arrived, the 3000
   * ms retries raise it to 2 and then 3, after which the retry takes its logging branch.
   */
  private void refreshUnreadCounts() {

    chatPollAttempts = 0;
    orderPollAttempts = 0;
    redPollAttempts = 0;
    fetchOrderUnreadCount();
    fetchRedUnreadCount();
    fetchChatUnreadCount();

  }

  /**
   * Per-channel pair. The Loaded flag is cleared at the start of each fetch and set by the result
   * callback, and the scheduled retry reads both the flag and the counter to choose between
   * refetching and logging.
   */
  boolean hotlineChatLoaded;
  int chatPollAttempts;

  boolean orderChatLoaded;
  int orderPollAttempts;

  /**
   * Asks the Hotline client for the unread count of conversations tagged with the booking chat
   * tags, then schedules a check 3000 ms later. The retry, and any refetch it triggers, runs on
   * the Timer's thread, not the main thread.
   */
  private void fetchChatUnreadCount() {

    hotlineChatLoaded = false;
    chatPollAttempts++;

    try {

      if(Hotline.getInstance(app) != null) {

        Hotline.getInstance(app).getUnreadCountAsync(
            new UnreadCountCallback() {
              @Override
              public void onResult(HotlineCallbackStatus hotlineCallbackStatus, int i) {
                // Results that arrive while the activity is finishing or already destroyed are
                // dropped, because they would update the drawer and toolbar of a dead screen.
                if (isFinishing()) {
                  return;
                }

                if (isDestroyed()) {
                  return;
                }
                hotlineChatLoaded = true;
                // Forwards the raw count to the drawer fragment. The badge flag is raised only for
                // a positive count, and it is cleared by showProfile, not here.
                drawerFragment.onTabUnselected(i);
                if(i > 0) {
                  chatUnread = true;
                  updateToolbarBadge();
                }
              }
                },
            com.zomato.android.book.utils.AppUtils.getChatTags());

        // The retry is scheduled whether or not the callback has come back. It refetches while the
        // count has not arrived and fewer than three attempts have been made; otherwise it takes
        // the logging branch.
        scheduleRetry(new TimerTask() {
          @Override
          public void run() {

            if (!hotlineChatLoaded && chatPollAttempts < 3) {
              fetchChatUnreadCount();
            } else {
              CrashReporter.log(
                  "CHAT_UNREAD_MESSAGE_COUNT_FAILURE : table_reservation");
            }

          }
        });

      }

    } catch (Exception ex) {

      // An exception from the client lookup or the request is logged, and this fetch ends without
      // scheduling a retry, because scheduleRetry is never reached.
      CrashReporter.logException(ex);

    }

  }

  /**
   * Uses the same request-and-retry scheme as the chat fetch, with the ordering chat tags from
   * ZUtil and its own loaded flag and attempt counter. The count goes to
   * drawerFragment.onTabSelected, and a positive count raises orderUnread, which showOrders
   * clears.
   */
  private void fetchOrderUnreadCount() {

    orderChatLoaded = false;
    orderPollAttempts++;

    try {

      if (Hotline.getInstance(app) != null ) {

        Hotline.getInstance(app).getUnreadCountAsync(
            new UnreadCountCallback() {
              @Override
              public void onResult(HotlineCallbackStatus hotlineCallbackStatus, int i) {

                if (isFinishing()) {
                  return;
                }

                if (isDestroyed()) {
                  return;
                }

                orderChatLoaded = true;
                drawerFragment.onTabSelected(i);
                if (i > 0) {
                  orderUnread = true;
                  updateToolbarBadge();
                }
              }
            },
            ZUtil.getOrderChatTagList());

        scheduleRetry(new TimerTask() {
          @Override
          public void run() {
            if (!orderChatLoaded && orderPollAttempts < 3) {
              fetchOrderUnreadCount();
            } else {
              CrashReporter.log(
                  "CHAT_UNREAD_MESSAGE_COUNT_FAILURE : order");
            }
          }
        });

      }

    } catch (Exception ex) {

      CrashReporter.logException(ex);

    }

  }

  boolean redChatLoaded;
  int redPollAttempts;

  /**
   * Uses the same scheme for conversations tagged by RedSupportChat. The count goes to
   * drawerFragment.onTabReselected, and a positive count raises redUnread, which showSearch
   * clears.
   */
  private void fetchRedUnreadCount() {

    redChatLoaded = false;
    redPollAttempts++;

    try {

      if (Hotline.getInstance(app) != null ) {

        Hotline.getInstance(app).getUnreadCountAsync(new UnreadCountCallback() {
          @Override
          public void onResult(HotlineCallbackStatus hotlineCallbackStatus, int i) {
            if (isFinishing()) {
              return;
            }

            if (isDestroyed()) {
              return;
            }
            redChatLoaded = true;
            drawerFragment.onTabReselected(i);
            if(i > 0) {
              redUnread = true;
              updateToolbarBadge();
            }
          }
        }, RedSupportChat.getChatTags());

        scheduleRetry(new TimerTask() {
          @Override
          public void run() {
            if (!redChatLoaded && redPollAttempts < 3) {
              fetchRedUnreadCount();
            } else {
              CrashReporter.log(
                  "CHAT_UNREAD_MESSAGE_COUNT_FAILURE : red");
            }
          }
        });

      }

    } catch (Exception ex) {

      CrashReporter.logException(ex);

    }

  }

  /**
   * Each call creates a new Timer, whose thread runs the task after 3000 ms and then ends.
   */
  private void scheduleRetry(final TimerTask task) {
    final Timer timer = new Timer();
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        try {
          task.run();
        } finally {
          // Cancelling in finally stops this one-shot timer even when the wrapped task throws.
          timer.cancel();
        }
      }
    }, 3000);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Prefs are loaded before the f_2 check because the stored uid decides which branch of that
    // check runs.
    prefs = AppPreferences.getPreferences();
    // When f_2.a().b() is true and a non-zero uid is stored, the activity starts BoschSplash and
    // calls finish(). finish() does not return, so the rest of onCreate still runs.
    if(f_2.a().b() && prefs.getInt("uid", 0) == 0) {
      AppUtils.logDebug("boschdebug", "in HomeActivity. mySpin is connected but user not logged in.");
    }else if(f_2.a().b()){
      AppUtils.logDebug("boschdebug", "in HomeActivity. mySpin is connected");
      Intent intent = new Intent(this, BoschSplash.class);
      startActivity(intent);
      finish();
    }
    // Registered before the layout is set so that a count-change broadcast can restart the unread
    // fetches. onDestroy unregisters it and nulls the field.
    LocalBroadcastManager.getInstance(this).registerReceiver(hotlineReceiver,
        new IntentFilter("HotlineUnreadMessageCountChanged"));

    setContentView(R.layout.homenew);
    // Must follow setContentView, because DrawerHolder looks up the root view and casts it to
    // DrawerLayout.
    setupDrawerHolder();

    getWindow().setBackgroundDrawable(null);

    appContext = this;
    app = ZomatoApp.getInstance();
    // currentLocation is the city record for the selected city id. setupHomeArguments and
    // refreshLocationTitle fall back to its name when no entity name is selected.
    currentLocation = app.getCityDetails(app.cityId);

    // Subscribes to the app's location and data callbacks; onDestroy removes both subscriptions.
    app.locationListener.addListener(this);
    app.addDataListener(this);

    // Order matters. setupHomeArguments builds the bundle that setupFragments attaches to the web
    // view fragment, and setupFragments sets trackingListener and drawerFragment, which
    // handleIntent below relies on.
    setupHomeArguments();
    setupUploadAndUserObservers();
    onLocationSwitch(app.cityId, ApiParams.getQueryParams());

    registerReceivers();
    setupFragments();

    if (AppUtils.hasAccessToken()) {
      runStartupTasks();

      // Compares seconds since the last tracked time against 86,400, which is 24 hours. For
      // example, a last time of 1,000,000 and a current time of 1,086,400 differ by exactly
      // 86,400, so tracking is reset.
      if((System.currentTimeMillis() / 1000) - AnalyticsTracker.getLastTrackedTime() >= 24 * 60 * 60) {
        AnalyticsTracker.resetTrackingTime();
      }

    }

    // The advertising id is posted until a success response sets adIdSent, so a failed post is
    // retried on the next creation. A full thread pool raises RejectedExecutionException, which is
    // ignored here.
    if (!prefs.getBoolean("adIdSent", false)) {
      try {
        new AdIdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      } catch (RejectedExecutionException ex) {
      }
    }

    // The login listener is registered only when the activity starts logged out. Its callback sets
    // needsLoginRefresh, so the next onResume reruns the startup tasks.
    if (!AppUtils.hasAccessToken()) {
      setupLoginListener();
    }

    // Set before checkLocation so the first location result from this check is ignored by
    // onLocationReceived and does not reset the detect-location UI. The status callbacks clear it.
    skipLocationCallback = true;

    // While listening is true, onLocationReceived can offer the change-city dialog when the
    // detected city differs from the selected one.
    app.locationListener.listening = true;

    // A status of 0 from getPlayServicesStatus is taken as Play services being present; only then
    // does a location check start.
    if (ActivityUtils.getPlayServicesStatus(this) == 0) {
      // play services exist
      app.checkLocation();
    }

    // false marks this as the launch intent, so the collections branch of handleIntent is skipped
    // here.
    handleIntent(getIntent(), false);
    trackAdvertisingId();

    // Reads the ad id stored by an earlier run, because trackAdvertisingId above runs on its own
    // thread and may not have saved the current id yet.
    if (AppUtils.hasAccessToken()) {
      sendLoginAdId();
    }

    if (AppUtils.isMezzoEnabled() || AppUtils.isBookingEnabled()) {
      showUnratedBookingDialog();
    }

    // A launch intent whose open_review_flow is true opens the review screen for the serialized
    // restaurant, prefilled with the rating from prefill_key. A failed cast or lookup is logged
    // instead of breaking onCreate.
    if (getIntent().getExtras() != null
        && getIntent().getExtras().containsKey("open_review_flow")
        && getIntent().getExtras().getBoolean("open_review_flow")) {

      Bundle bundle = getIntent().getExtras();

      if(bundle.containsKey("rest")
          && bundle.getSerializable("rest") != null
          && bundle.containsKey("prefill_key")) {
        try {
          openReviewScreen((Restaurant2) bundle.getSerializable("rest"), bundle.getFloat("prefill_key"));
        } catch (Exception ex) {
          CrashReporter.logException(ex);
        }
      }

    }

  }

  private void setupDrawerHolder() {
    drawerHolder = new DrawerHolder(findViewById(R.id.homenew_root));
    drawerHolder.drawerLayout.setStatusBarBackgroundColor(ResourceUtils.getColor(R.color.color_primary_dark));
  }

  /**
   * Replaces the home and drawer containers with fresh fragments on each creation. The tags given
   * here are the ones onBackPressed and UserDetailsTask use to find them again.
   */
  private void setupFragments() {
    HomeWebViewFragment homeWebViewFragment = new HomeWebViewFragment();
    trackingListener = homeWebViewFragment;
    FragmentUtils.replaceFragment(homeWebViewFragment,
        R.id.container_home_fragment, getSupportFragmentManager(), "HOME_WEB_VIEW_FRAGMENT_TAG");
    homeWebViewFragment.setArguments(homeArguments);

    HomeDrawerFragment drawerFragment = new HomeDrawerFragment();
    // Writes the static field, so a later Home instance replaces the reference that the drawer
    // listener and the callbacks use.
    this.drawerFragment = drawerFragment;

    FragmentUtils.replaceFragment(drawerFragment,
        R.id.container_drawer_fragment, getSupportFragmentManager(), "NEW_MY_ACCOUNTS_FRAGMENT");

  }

  /**
   * Fetches unrated bookings and shows at most one blocker: the seated-user popup takes precedence
   * over the rating fragment. unratedShown is shared with loadRedMembership, so whichever popup
   * shows first suppresses the other.
   */
  public void showUnratedBookingDialog() {

    new UnratedBookingsTask(){

      @Override
      protected void onResult(UnratedBookingsResponse data) {

        // The same isDeviceReady guard comes before UI work in openSearch, refreshRewardsTab,
        // loadTabCollection and displayShowcase.
        if (DeviceUtils.isDeviceReady(Home.this)) {
          return;
        }

        if (data == null) {
          return;
        }

        // A showBlocker value other than 1 means no popup, even when booking data is present.
        if (data.getShowBlocker() != 1) {
          return;
        }

        if (data.getUserSeated() != null && !unratedShown) {
          unratedShown = true;
          BookingNavigator.showSeatedPopup(Home.this, data.getUserSeated());
        } else if (data.getUnratedBooking() != null && !unratedShown) {
          unratedShown = true;
          // Show the popup
          try {
            // Checked by tag so a second result cannot stack another RatingFragment. The tag and
            // the back stack name are the class's simple name, which onBackPressed looks up.
            if(getSupportFragmentManager().findFragmentByTag(RatingFragment.class.getSimpleName()) == null) {
              final RatingFragment ratingFragment = new RatingFragment();
              Bundle args = new Bundle();
              args.putSerializable("booking_details", data.getUnratedBooking());
              args.putBoolean("show_first_popup", data.showFirstPopup());
              ratingFragment.setArguments(args);
              getSupportFragmentManager().beginTransaction().
                  setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom).
                  add(R.id.search_suggestions_container, ratingFragment, RatingFragment.class.getSimpleName()).
                  addToBackStack(RatingFragment.class.getSimpleName()).commit();
            }
          } catch (IllegalStateException ex) {
            // commit throws IllegalStateException when the result arrives after the activity state
            // has been saved; the exception is logged and no popup appears.
            CrashReporter.logException(ex);
          }
        }
      }
    }.start();
  }

  /**
   * Anchors the tooltip to the toolbar's left icon. It is skipped while the drawer is open, and
   * while a showcase campaign is still pending in prefs, so it does not appear alongside a
   * deferred showcase.
   */
  private void showTooltip(String string) {

    if(isDrawerOpen() || prefs.getBoolean("showcase_campain_in_prefs", false)){
      return;
    }
    ZToolBar bar = getCurrentToolBar();
    if (bar != null) {
      TooltipHelper tooltipHelper = new TooltipHelper();
      tooltipHelper.setCallback(this);
      View view = findViewById(R.id.tooltip_overlay);
      ZToolBar zToolBar = getCurrentToolBar();

      if (zToolBar != null) {
        tooltipHelper.show(this, bar.getLeftIcon(), Tooltip.Position.BOTTOM, string, 500L, view, zToolBar);
      }
    }

  }

  /**
   * Runs on a plain thread because getAdvertisingIdInfo blocks and cannot be called on the main
   * thread. With limit-ad-tracking on, an empty adid is sent on each run; otherwise the id is sent
   * only when it differs from the stored ad_id. For example, a stored "" and a new id X sends X,
   * and the next run with X sends nothing.
   */
  private void trackAdvertisingId() {
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          String prevId = AppPreferences.getString("ad_id", "");
          AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Home.this);
          String adId = adInfo.getId();

          if (adInfo.isLimitAdTrackingEnabled())
          {
            AnalyticsTracker.trackEvent(AnalyticsEventBuilder.withParam("adid", ""), "", "");
          } else if (!adId.equals(prevId)) {
            AnalyticsTracker.trackEvent(AnalyticsEventBuilder.withParam("adid", adId), "", "");
          }

          // The id is stored whenever it changes, whatever the limit-ad-tracking setting, and
          // sendLoginAdId later reads it.
          if (!adId.equals(prevId)) {
            SharedPreferences.Editor editor = AppPreferences.getPreferences().edit();
            editor.putString("ad_id", adId);
            editor.commit();
          }

        } catch (Exception ex) {

          CrashReporter.logException(ex);

        }
      }
    });
    thread.start();
  }

  /**
   * Sends the last stored id under loginAdid. Nothing is sent when no id has been stored yet.
   */
  private void sendLoginAdId() {
    String adId = AppPreferences.getString("ad_id", "");

    if (!TextUtils.isEmpty(adId))
      AnalyticsTracker.trackEvent(AnalyticsEventBuilder.withParam("loginAdid", adId), "", "");
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  /**
   * Checks the extras in a fixed priority: nearby, then city, then home, then purchase_success.
   * Only the first matching key is acted on, so a nearby extra that is present but false ends the
   * handling without trying the other cases.
   */
  private void handleIntent(Intent intent, boolean fromNewIntent) {

    if (intent == null) {
      return;
    }

    Bundle bundle = intent.getExtras();

    if (bundle == null) {
      return;
    }

    // Opens the nearby search results with deeplink as the trigger page, using the nearby heading
    // string as the title.
    if (bundle.containsKey("nearby")) {
      if (bundle.getBoolean("nearby")) {
        Bundle searchBundle = new Bundle();
        searchBundle.putString("type", "Nearby");
        searchBundle.putString("search_title", getResources().getString(R.string.action_bar_nearby_heading));
        searchBundle.putString("trigger_identifier", "nearby");
        searchBundle.putString("trigger_page", "deeplink");
        Intent searchIntent = new Intent(this.getApplicationContext(), SearchResultsActivity.class);
        searchIntent.putExtras(searchBundle);
        startActivity(searchIntent);
      }
    } else if (bundle.containsKey("city")) {
      // The city id from the extras goes to switchToCity with the literal entity type "city".
      switchToCity(bundle.getInt("city"), "city");
    } else if (bundle.getBoolean("home", false)) {

      if (AppUtils.hasEntity(bundle)) {

        int entityId = AppUtils.getEntityId(bundle);
        String entityType = AppUtils.getEntityType(bundle);

        // The switch is requested only when the entity id differs from the app's selected city id
        // and an entity type is present. For example, entity 5 with type subzone while cityId is 1
        // switches, but entity 1 does not.
        if (entityId != app.cityId && !StringUtils.isBlank(entityType)) {

          switchToCity(entityId, entityType);

        }

      } else if (bundle.getBoolean("collections", false) && fromNewIntent) {

        onCollectionsOpened();

      }

    } else if ((!bundle.containsKey("fromUpload") || !bundle.getBoolean("fromUpload", false))
        && bundle.containsKey("purchase_success") && bundle.getBoolean("purchase_success", false)) {

      // Reached only when fromUpload is absent or false and purchase_success is true. The event is
      // forwarded to the web view fragment.
      trackingListener.onTrackEvent("purchase_success");
    }
  }

  /**
   * Constructs a CityTask for the given entity type and id. Its onStart and onFinish overrides are
   * empty, so any effect comes from CityTask itself.
   */
  private void switchToCity(int id, String entityType) {

    new CityTask(entityType, id) {
      @Override
      protected void onStart() {

      }

      @Override
      protected void onFinish() {

      }
    };

  }

  /**
   * Registers three local broadcast receivers. gcm pushes refresh the notification badge, deferred
   * deep links and promo events go to deeplinkReceiver, and tab pushes also reload the tab
   * collection. onDestroy unregisters all three.
   */
  private void registerReceivers() {
    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(gcmReceiver,
        new IntentFilter("gcm-push-notification"));
    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(deeplinkReceiver,
        new IntentFilter("deferred-deeplink-local-broadcast"));
    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(tabNotificationReceiver,
        new IntentFilter("gcm-push-tab-notification"));
  }


  private String getCurrentTabTag() {
    return "home_tab";
  }

  /**
   * Applies a renamed profile's vanity URL and name to the held user and pushes it to the drawer.
   * It is ignored while no user has loaded yet.
   */
  @Override
  public void onResult2(String vanityUrl, String name) {
    if (currentUser != null) {
      currentUser.setVanityUrl(vanityUrl);
      currentUser.setName(name);
      drawerFragment.onUserDataChanged(currentUser);
    }
  }

  /**
   * Used when the drawer tooltip variants show; onDrawerOpenedCallback switches the status bar to
   * solid black instead.
   */
  void setStatusBarTranslucent() {
    UiUtils.setStatusBarColor(this, R.color.color_black_trans_ten);
  }

  void setStatusBarBlack() {
    UiUtils.setStatusBarColor(this, R.color.color_absolute_black);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Runs handleIntent with fromNewIntent true, before super. setIntent is not called, so later
    // getIntent() calls still return the launch intent.
    handleIntent(intent, true);
    super.onNewIntent(intent);
  }

  /**
   * Takes a View so it can be bound as a layout onClick handler. It opens the feedback page with
   * home_page as the trigger.
   */
  public void feedback(View v) {
    Intent intent = new Intent(this, FeedbackPage.class);
    intent.putExtra("trigger_page", "home_page");
    startActivity(intent);
  }

  /*
   * OnClick function for rate
   */
  public void rate(View v) {
    AppUtils.openPlayStore(this);
  }

  /**
   * The title is the selected entity name when one exists. The subtitle reads your location when
   * the selected and current entity ids match, and selected location otherwise. Without an entity
   * name the title falls back to the city name and the subtitle stays your location; with neither,
   * the title is empty.
   */
  private void setupHomeArguments() {
    String title = "";
    String subtitle = ResourceUtils.getString(R.string.your_location);
    if (app != null && app.getSelectedEntity() != null && app.getSelectedEntity().getEntityName() != null) {
      title = app.getSelectedEntity().getEntityName();
      if (app.getSelectedEntity() != null && app.getCurrentEntity() != null) {
        if (app.getSelectedEntity().getEntityId() == app.getCurrentEntity().getEntityId()) {
          subtitle = ResourceUtils.getString(R.string.your_location);
        } else {
          subtitle = ResourceUtils.getString(R.string.selected_location);
        }
      }
      // Persists the selected entity while its name is known.
      saveLocationData();
    } else if (currentLocation != null) {
      title = currentLocation.getName();
    }
    homeArguments = new Bundle();
    homeArguments.putString("title", title);
    homeArguments.putString("subtitle", subtitle);
  }

  /**
   * Returns true when the call closed an open drawer, and false when it opened the drawer.
   */
  private boolean toggleDrawer() {
    boolean state;
    if (isDrawerOpen()) {
      closeDrawer();
      state = true;
    } else {
      openDrawer();
      state = false;
    }
    return state;
  }

  private void openDrawer() {
    // The open event is tracked here; the matching close event is tracked in loadPage.
    AnalyticsTracker.trackEvent("hamburger_menu_open", "home_page", "", "", "");
    drawerHolder.drawerLayout.openDrawer(Gravity.LEFT);
  }

  private void closeDrawer() {
    drawerHolder.drawerLayout.closeDrawers();
  }

  private boolean isDrawerOpen() {
    return drawerHolder.drawerLayout.isDrawerOpen(Gravity.LEFT);
  }

  /**
   * Makes the same title and subtitle choice as setupHomeArguments, but applies it to the live
   * toolbar. The subtitle is left untouched when no entity name is selected.
   */
  public void refreshLocationTitle() {

    ZToolBar toolBar = getCurrentToolBar();

    if (toolBar == null) {
      return;
    }

    String title = "";
    ResourceUtils.getString(R.string.your_location);

    if (app != null && app.getSelectedEntity() != null && app.getSelectedEntity().getEntityName() != null) {
      title = app.getSelectedEntity().getEntityName();

      if (app.getSelectedEntity() != null && app.getCurrentEntity() != null) {
        if (app.getSelectedEntity().getEntityId() == app.getCurrentEntity().getEntityId()) {
          toolBar.setSubtitleString(ResourceUtils.getString(R.string.your_location));
        } else {
          toolBar.setSubtitleString(ResourceUtils.getString(R.string.selected_location));
        }
      }

      saveLocationData();
    } else if (currentLocation != null) {
      title = currentLocation.getName();
    }

    // A blank title hides the toolbar title. Otherwise the title is also sent to the web view
    // fragment as the tracked screen name, so trackingListener must already be set.
    if (StringUtils.isBlank(title)) {
      toolBar.hideTitle();
    } else {
      trackingListener.onTrackScreen(title);
      toolBar.showTitle();
      toolBar.setTitleString(title);
    }
  }

  /**
   * Writes the selected entity, together with the record for the selected city, to LocationCache.
   * The entry is keyed by entity id and type and the stored uid, and stamped with the current time
   * in seconds.
   */
  private void saveLocationData() {
    if (app != null && app.getSelectedEntity() != null && app.getSelectedEntity().getEntityName() != null) {
      LocationData ld = new LocationData();
      ld.setEntity(app.getSelectedEntity());
      ld.setCity(app.getCityDetails(app.cityId));
      LocationCache.save(ld, app.getSelectedEntity().getEntityId(), app.getSelectedEntity().getEntityType(), prefs.getInt("uid", 0), (int) (System.currentTimeMillis() / 1000));
    }
  }

  /**
   * Request code 787 is handled in onActivityResult, which stamps both auto-detect times and
   * reloads the drawer tabs after a successful pick.
   */
  private void navigateToSelectCity() {

    AnalyticsTracker.trackEvent("opened_location_search", getCurrentTabTag(), "navigation_bar", "", "button_tap");
    Intent intent = new Intent(this, SelectCity.class);
    intent.putExtra("source", "home");
    startActivityForResult(intent, 787);

  }

  @Override
  public void onDestroy() {

    try {

      // Set before anything else, so async result handlers that check destroyed stop touching this
      // activity even if the cleanup below throws.
      destroyed = true;
      UploadManager2.removeObserver(uploadListener);
      UserProfileObservable.getInstance().deleteObserver(userObserver);
      if (hotlineReceiver != null) {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hotlineReceiver);
        hotlineReceiver = null;
      }
      if (app != null) {
        if (app.locationListener != null) {
          app.locationListener.removeListener(this);
        }
        app.removeDataListener(this);
        if (app.bitmapCache != null) {
          app.bitmapCache.clear();
        }
      }
      UserLoginNotifier.unregister(loginListener);
      LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(gcmReceiver);
      LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(deeplinkReceiver);
      if (tabNotificationReceiver != null) {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(tabNotificationReceiver);
        tabNotificationReceiver = null;
      }

      //Close the databases to prevent leaks
      RequestCache.init();
      RequestCache.cache.close();
      UserDraftStore.database.close();
      UploadStore.database.close();
      FeedCache.database.close();
      ReviewCache.database.close();
      CountProvider.database.close();
      SearchCache.database.close();
      LocationCache.database.close();
      super.onDestroy();
    } catch (Exception ex) {
      CrashReporter.logException(ex);
      // On an exception the error is logged and super.onDestroy is still called, because the
      // platform requires every Activity.onDestroy to reach the superclass.
      super.onDestroy();
    }

  }

  /**
   * Adds the search suggestions fragment over the content, with the horizontal reveal origin
   * passed in the bundle. The search_intent event is tracked before the toolbar check, so it is
   * sent even when no search opens.
   */
  private void openSearch() {
    if(DeviceUtils.isDeviceReady(this)) {
      return;
    }

    if(AppUtils.isOnlineOrderingEnabled()) {
      AnalyticsTracker.trackEvent(
          AnalyticsEventBuilder.create().setEventName("HomeSearchClick")
              .setFirstValue(String.valueOf(app.cityId)).build());
    }

    trackTabEvent("search_intent", "magnifying_glass");
    SearchSuggestionsFragment fragment = new SearchSuggestionsFragment();
    Bundle bundle = new Bundle();

    int[] location = new int[2];

    ZToolBar toolBar = getCurrentToolBar();
    // Without a toolbar there is no reveal origin, so no fragment is added.
    if (toolBar == null) {
      return;
    }

    int width = toolBar.getSecondActionWidth();
    toolBar.getSecondActionLocation(location);
    // The reveal origin is the centre of the toolbar's second action. For example, an action at x
    // = 900 px with a width of 120 gives 900 + 60 = 960.
    int xCoordinate = location[0] + width / 2;

    bundle.putString("trigger_identifier", "home_tab");
    bundle.putInt("BUNDLE_KEY_REVEAL_X_POSITION",
        xCoordinate);

    fragment.setArguments(bundle);
    try {
      // Adds the fragment under SEARCH_SUGG_FRAGMENT_TAG, the tag that onBackPressed and
      // onTrendingItemSelected use to find it. A commit after the state has been saved throws
      // IllegalStateException, which is logged.
      getSupportFragmentManager().beginTransaction().
          add(R.id.search_suggestions_container, fragment, "SEARCH_SUGG_FRAGMENT_TAG").commit();
    } catch (IllegalStateException ex) {
      CrashReporter.logException(ex);
    }

    trackScreen("ActionBar_Search");
  }

  private void trackTabEvent(String eventName, String value) {
    AnalyticsTracker.trackEvent(eventName, "home_tab", value, "", "button_tap");
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    // Only focus gains before windowFocusHandled is set get past this check. A first-run value of
    // 0 reads the run counter but takes no action; any other value marks the handling as done.
    if (!hasFocus || windowFocusHandled) {
      return;
    }

    int frc = prefs.getInt("checkinFirstRunShown", 0);

    if (frc == 0) {

      int appRuns = prefs.getInt("APP_RUN_COUNTER", 0);

      if (appRuns == 1) {
      }

    } else {
      windowFocusHandled = true;

    }
  }

  /**
   * Request code 2331 is passed both as the request_code extra and to startActivityForResult.
   * onActivityResult has no case for it, so its result reaches only the trailing Session forward.
   */
  public void openPhotoUpload() {

    Intent intent = new Intent(this, PhotoUploadActivity.class);
    intent.putExtra("request_code", 2331);
    intent.putExtra("photo_upload_source", "homeFab");
    startActivityForResult(intent, 2331);

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);

    // Results are handled in two passes. This switch covers 8988, 787, 4000 and 120; afterwards 45
    // is handled separately, and every other code, these four included, is forwarded to the active
    // Facebook Session.
    switch (requestCode) {

      // 8988 comes from openCrystalDetails when the tab runs an experiment; the returned extras go
      // to handleReviewResult.
      case 8988:
        if (resultCode == RESULT_OK) {
          handleReviewResult(data);
        }
        break;
      case 787:
        if (resultCode == RESULT_OK) {
          // Stamping both detection times after a manual pick suppresses the automatic change-city
          // prompts, for 20 minutes for sub-zones in onLocationAvailable and for 2 hours for
          // cities in onCityDetected.
          SharedPreferences.Editor editor = prefs.edit();
          editor.putLong("lastSubZoneDetectedTime", System.currentTimeMillis());
          editor.putLong("lastCityDetectedTime", System.currentTimeMillis());
          editor.apply();

          if (drawerFragment != null) {
            drawerFragment.reloadTabs();
          }
        }
        break;
      case 4000:
        // 4000 ignores resultCode. The upload opens once camera and storage permissions are both
        // held and data is non-null.
        if (ActivityUtils.hasCameraPermission(this) && ActivityUtils.hasStoragePermission(this) && data != null) {
          openPhotoUpload();
        }
        break;
      // 120 is the request code showPromoDialog uses to start online ordering. A successful
      // pre-order result reloads the drawer tabs and refreshes notifications.
      case 120:
        if (resultCode == RESULT_OK && hasExtras(data) && data.getExtras().containsKey("is_pre_order")
            && data.getExtras().getBoolean("is_pre_order", false)) {

          refreshRewardsTab();
          resumeAfterOrder();

        }
        break;
    }

    // 45 carries a booking modification: the order id, a support flag, a reason id, and an
    // allocate-table flag read from the reason_text extra, defaulting to empty strings and true.
    // The seated message appears as a snackbar only when allocateTable is true; the request is
    // then submitted with empty progress callbacks.
    if (requestCode == 45) {

      if (resultCode == RESULT_OK) {

        String orderId = "";
        String reasonId = "";
        String seatedMessage = "";
        boolean isMedioSupport = true;
        boolean allocateTable = true;

        if (data != null) {
          if (data.hasExtra("order_id"))
            orderId = data.getStringExtra("order_id");
          if (data.hasExtra("is_medio_support"))
            isMedioSupport = data.getBooleanExtra("is_medio_support", true);
          if (data.hasExtra("reason_id"))
            reasonId = data.getStringExtra("reason_id");
          if (data.hasExtra("reason_text"))
            allocateTable = data.getBooleanExtra("reason_text", true);
          if(allocateTable && data.hasExtra("seated_message")) {
            seatedMessage = data.getStringExtra("seated_message");
            Snackbar.make(drawerHolder.view, seatedMessage, Snackbar.LENGTH_SHORT).show();
          }

          BookingNavigator.submitModifyRequest(orderId, isMedioSupport, reasonId, allocateTable, new ProgressCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFailure() {

            }
          });

        }
      }

    } else {
      // Exceptions from forwarding the result to the Facebook Session are swallowed.
      try {
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
      } catch (Exception ex) {
      }
    }
  }

  /**
   * Accepts two result shapes. current_tab with mRatingValue stores the rating on the tab and then
   * shows the hard prompt or, for a soft prompt, calls onTabRated. EnterReviewData with
   * ReviewAction publishes through handleReviewAction for PUBLISH_REVIEW, and otherwise submits
   * through AppUtils.
   */
  private void handleReviewResult(Intent data) {

    if (data == null) {
      return;
    }

    Bundle bundle = data.getExtras();

    if (bundle == null) {
      return;
    }

    if (bundle.containsKey("current_tab") && bundle.containsKey("mRatingValue")) {
      ZTab zTab = (ZTab) bundle.getSerializable("current_tab");
      float rating = bundle.getFloat("mRatingValue");
      if (zTab != null) {
        zTab.setYourDeliveryRating(rating);
        if (zTab.isHardPromptOne()) {
          showHardPrompt(zTab);
        } else if(zTab.isSoftPromptOne()) {
          onTabRated(zTab);
        }
      }
    } else if (bundle.containsKey("EnterReviewData") && bundle.containsKey("ReviewAction")) {
      EnterReviewViewData data1 = (EnterReviewViewData) bundle.getSerializable("EnterReviewData");
      PlacedOrderActivity.ReviewActionType  reviewAction = (PlacedOrderActivity.ReviewActionType) bundle.get("ReviewAction");
      if (data1 != null && reviewAction != null) {
        if (reviewAction.equals(PlacedOrderActivity.ReviewActionType.PUBLISH_REVIEW)) {
          handleReviewAction(data1);
        } else {
          submitReview(data1);
        }
      }
    }

  }

  private void submitReview(EnterReviewViewData data) {
    AppUtils.submitReview(data);
  }

  /**
   * Publishing needs a session. With an access token the review is queued at once; otherwise it is
   * parked with pendingReviewFlag so the login callback can post it.
   */
  private void handleReviewAction(EnterReviewViewData data) {
    if (AppUtils.hasAccessToken()) {
      postReview(data);
    } else {
      pendingReviewData = data;
      pendingReviewFlag = true;
    }
  }

  private void onTabRated(ZTab currentTab) {
  }

  /**
   * Shows the hard prompt's title and button texts. Yes opens the review screen prefilled with the
   * rating that handleReviewResult stored on the tab, and both buttons track the answer with the
   * restaurant id. The view is tracked right after the dialog is shown, and nothing happens when
   * the tab has no prompt data.
   */
  void showHardPrompt(final ZTab currentTab) {
    HardPromptOneData hardPromptOneData = currentTab.getHardPromptOneData();

    if (hardPromptOneData != null) {

      new CustomDialog.Builder(this)
          .setMessage(hardPromptOneData.getTitle())
          .setPositiveButtonText(hardPromptOneData.getPositiveButton())
          .setNegativeButtonText(hardPromptOneData.getNegativeButton())
          .setDialogClickListener(new CustomDialog.DialogClickListener() {
            @Override
            public void onPositiveButtonClicked(CustomDialog dialog) {
              dialog.dismiss();
              openReviewScreen(currentTab.getRestaurant(), currentTab.getYourDeliveryRating());
              ZTracker.hardPromptOneResponse("yes", String.valueOf(currentTab.getRestaurant().getId()));
            }

            @Override
            public void onNegativeButtonClicked(CustomDialog dialog) {
              ZTracker.hardPromptOneResponse("no", String.valueOf(currentTab.getRestaurant().getId()));
              dialog.dismiss();
            }
          })
          .show();

      ZTracker.viewedHardPromptOne();
    }
  }

  /**
   * Opens ReviewRestaurant with request code 2333, passed both as an extra and to
   * startActivityForResult, marking the entry as a hard prompt from home and prefilling the
   * rating. A null restaurant opens nothing.
   */
  public void openReviewScreen(Restaurant2 restaurant, float yourDeliveryRating) {

    if (restaurant == null) {
      return;
    }

    Intent intent = new Intent(this, ReviewRestaurant.class);
    intent.putExtra("res_id", restaurant.getId());
    intent.putExtra("REQUEST_CODE", 2333);
    intent.putExtra("res_name", restaurant.getName());
    intent.putExtra("restaurant", restaurant);
    intent.putExtra("source", "fromHome");
    intent.putExtra("hard_prompt", true);
    intent.putExtra("prefill_key", yourDeliveryRating);
    startActivityForResult(intent, 2333);

  }

  private boolean hasExtras(Intent intent) {
    return intent != null && intent.getExtras() != null;
  }

  /**
   * Reloads the drawer tabs. It is skipped under the isDeviceReady guard and before setupFragments
   * has set drawerFragment.
   */
  private void refreshRewardsTab() {
    if(DeviceUtils.isDeviceReady(this)) {
      return;
    }
    if (drawerFragment != null) {
      drawerFragment.reloadTabs();
    }
  }

  /**
   * Hands pendingArguments to the attached fragment, which must be a FeedFragment, then clears
   * both the flag and the bundle so the restore happens once. Nothing happens unless
   * pendingFragmentRestore is set.
   */
  public void onFragmentAttached(Fragment fragment) {

    if (fragment != null && pendingFragmentRestore) {
      if (pendingArguments != null)
        ((FeedFragment) fragment).startUploadFromBundle(pendingArguments, this);

      pendingFragmentRestore = false;
      pendingArguments = null;
    }
  }

  @Override
  public void onBackPressed() {
    // Back is consumed by the first handler that applies, in this order: the home web view's own
    // back handling, an open search, an open drawer, an active AppSession, and a visible
    // RatingFragment. Only after these does the default back run.
    try {
      HomeWebViewFragment homeWebViewFragment = (HomeWebViewFragment) getSupportFragmentManager().
          findFragmentByTag("HOME_WEB_VIEW_FRAGMENT_TAG");
      if (homeWebViewFragment != null && homeWebViewFragment.isAdded()) {
        if(homeWebViewFragment.handleBackPress()){
          return;
        }
      }

      SearchSuggestionsFragment currentFragment = (SearchSuggestionsFragment) getSupportFragmentManager().
          findFragmentByTag("SEARCH_SUGG_FRAGMENT_TAG");
      if (currentFragment != null && currentFragment.isVisible()) {
        currentFragment.closeSearch(true);
      } else if (isDrawerOpen()) {
        HomeDrawerFragment drawerFragment =(HomeDrawerFragment)
        getSupportFragmentManager().findFragmentByTag("NEW_MY_ACCOUNTS_FRAGMENT");
        // The drawer closes only when the drawer fragment reports no visible tab. Otherwise this
        // press does nothing.
        if(drawerFragment != null && drawerFragment.isAdded() && !drawerFragment.isTabVisible()) {
          closeDrawer();
        }
      } else {
        // While AppSession is active, back does nothing.
        if(AppSession.getInstance().isActive()){
          return;
        }

        if(getSupportFragmentManager() != null
            && getSupportFragmentManager().findFragmentByTag(RatingFragment.class.getSimpleName()) != null
            && getSupportFragmentManager().findFragmentByTag(RatingFragment.class.getSimpleName()).isVisible()){
          RatingFragment ratingFragment = (RatingFragment)
          getSupportFragmentManager().findFragmentByTag(RatingFragment.class.getSimpleName());
          // A blocking rating fragment cannot be dismissed, so back finishes the activity instead.
          if(ratingFragment.isBlocked()) {
            finish();
          } else {
            ratingFragment.closeFragment();
          }
        } else {
          super.onBackPressed();
        }

      }
    } catch (Exception ex) {
      // Any failure falls back to the default back behaviour before the error is logged.
      super.onBackPressed();
      CrashReporter.logException(ex);
    }
  }

  @Override
  public void onResume() {

    super.onResume();
    // Badge sources refresh first: the service notification count, then the three chat counts when
    // the user is logged in.
    refreshServiceNotifications();
    if (AppUtils.hasAccessToken()) {
      refreshUnreadCounts();
    }
    // The showcase check runs before resumed is set, but ShowcaseTask reads resumed in its result
    // handler, after this method has finished.
    checkShowcase();
    resumed = true;

    try {

      // Consumes the flag set by the login callback, so the startup tasks and the tab reload run
      // on the first resume after a login.
      if (needsLoginRefresh) {
        runStartupTasks();
        refreshRewardsTab();
        needsLoginRefresh = false;
      }

      if (prefs == null) {
        prefs = AppPreferences.getPreferences();
      }

      // An order placed since the last resume forces a network wallet load. The flag is cleared so
      // this happens once per order.
      if (prefs.getInt("NEW_ORDER_PLACED", 0) == 1 && ZUtil.isUserLoggedIn(this)) {
        loadWalletOnResume = true;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("NEW_ORDER_PLACED", 0);
        editor.remove("NEW_ORDER_PLACED");
        editor.apply();
      }

      if (loadWalletOnResume) {
        loadWalletBalance();
        loadWalletOnResume = false;
      } else {
        // Otherwise the balance last stored by loadWalletBalance is republished from prefs,
        // defaulting to an empty display string and an amount of 0.00.
        WalletBalance walletBalance = new WalletBalance();
        walletBalance.setDisplayBalance(prefs.getString("zCreditBalance", ""));
        walletBalance.setAmount(Float.valueOf(prefs.getString("zCreditBalanceAmount", "0.00")));
        WalletState.update(walletBalance);
      }

      // The promo-unlocked dialog is shown only to logged-out users, and its positive button opens
      // login. The preference is cleared only when a non-blank code is stored.
      if (!AppUtils.hasAccessToken() && prefs.getBoolean("showPromoUnlockedDialog", false)) {
        String promoCode = prefs.getString("referral_promo_code", "");
        if (promoCode.trim().length() > 0) {
          showPromoUnlockedDialog(promoCode);
          SharedPreferences.Editor editor = prefs.edit();
          editor.putBoolean("showPromoUnlockedDialog", false);
          editor.remove("showPromoUnlockedDialog");
          editor.commit();
        }
      }

      openDeeplinkIfPending();

      loadRedMembership();

    } catch (Exception ex) {
      CrashReporter.logException(ex);
    }

    // Runs outside the try, so the tab collection reloads even when an earlier step threw.
    loadTabCollection();

  }

  /**
   * Cleared after the first successful tab response, so the unrated-tab details screen can open at
   * most once per activity instance.
   */
  private boolean firstTabCollection = true;

  /**
   * On a success status, mirrors the ordering tabs into OrderingTabStore and the
   * CURRENTLY_OPEN_ORDER preference and resets the aero bar. On the first success it may also open
   * the first unrated tab's details.
   */
  void loadTabCollection() {

    new TabsFetchTask() {

      @Override
      protected void onLoadStarted() {

      }

      @Override
      protected void onTabsLoaded(ZTabsCollection data) {
        if (DeviceUtils.isDeviceReady(Home.this)) return;

        if (data != null && data.getStatus() != null && data.getStatus().equalsIgnoreCase("success")) {

          // A null ordering list sets the flag to false. An empty list clears the store but leaves
          // CURRENTLY_OPEN_ORDER unchanged.
          if (data.getOrderingTabs() != null) {
            OrderingTabStore orderingTabStore = new OrderingTabStore(Home.this);
            // The store is cleared before writing, so tabs that are no longer returned do not stay
            // in it.
            orderingTabStore.clearTabStore();
            if (!data.getOrderingTabs().isEmpty()) {
              AppPreferences.putBoolean("CURRENTLY_OPEN_ORDER", true);
              for (ZTab tab : data.getOrderingTabs()) {
                orderingTabStore.setTab(tab);
              }
            }
          } else {
            AppPreferences.putBoolean("CURRENTLY_OPEN_ORDER", false);
          }

          AeroBarHelper.resetAeroBar();

          // The details screen opens only on the first successful response, only when no open tab
          // has a delivery mode other than preorder, and only when at least one unrated tab
          // exists.
          if (hasOnlyPreorderTabs(data)
              && data.getUnratedTabs() != null
              && !data.getUnratedTabs().isEmpty()
              && firstTabCollection) {
            ZUtil.ZLog("TabCollection", "UnRated Tabs");
            ZTab tab = data.getUnratedTabs().get(0);
            if (tab != null) openCrystalDetails(tab);
          }

          firstTabCollection = false;
        }
      }
    }.execute();
  }

  /**
   * Removes the hard_prompt_two key for this tab; for example, tab id 42 gives hard_prompt_two42.
   * An OutOfMemoryError while putting the serialized tab is ignored, and tabId is still sent so
   * the screen receives the id.
   */
  private void openCrystalDetails(ZTab tab) {
    Intent intent = new Intent(this, CrystalDetailsActivity.class);
    intent.putExtra("fromOrderingFlow", false);
    intent.putExtra("fromRatingFlow", true);
    String key = String.format("%s%s","hard_prompt_two",tab.getId());
    if(AppPreferences.containsKey(key)){
      AppPreferences.remove(key);
    }
    try {
      intent.putExtra("tab", tab);
    } catch (OutOfMemoryError oome) {

    }
    intent.putExtra("tabId", tab.getId());
    // With a running experiment the result comes back under 8988 and goes to handleReviewResult;
    // without one, no result is awaited.
    if (tab.hasRunningExperiment()) {
      intent.putExtra("request_code_experiment", true);
      startActivityForResult(intent, 8988);
    } else {
      startActivity(intent);
    }
  }

  // true when no ordering tab has a delivery mode other than pre-order
  private boolean hasOnlyPreorderTabs(ZTabsCollection data) {
    // Counts tabs whose delivery mode is not exactly preorder. For example, [preorder, delivery]
    // gives 1 and returns false, while a null or empty list gives 0 and returns true.
    int count = 0;
    if (data != null && data.getOrderingTabs() != null && !data.getOrderingTabs().isEmpty()) {
      for (ZTab tab : data.getOrderingTabs()) {
        if (!tab.getDeliveryMode().equals("preorder")) {
          count++;
        }
      }
    }
    return count <= 0;
  }

  /**
   * Builds an UnratedVisitsTask whose loaded callback opens the rating URL in RedWebView when the
   * URL is non-blank and no unrated popup has been shown. Its showLoading and onNoUnratedVisits
   * overrides do nothing.
   */
  void loadRedMembership() {

    new UnratedVisitsTask() {

      @Override
      protected void showLoading() {

      }

      @Override
      protected void onUnratedVisitsLoaded(UnratedVisitsResponse data) {
        if (data != null && !StringUtils.isBlank(data.getRatingUrl()) && !unratedShown) {
          showRedWebView(data.getRatingUrl());
          unratedShown = true;
        }
      }

      @Override
      protected void onNoUnratedVisits() {

      }
    };

  }

  private void showRedWebView(String ratingUrl) {

    Intent intent = new Intent(this, RedWebView.class);
    intent.putExtra("url", ratingUrl);
    intent.putExtra("title", ResourceUtils.getString(R.string.zomato_gold));
    intent.putExtra("trigger_identifier", "account_tab");
    startActivity(intent);

  }

  /**
   * Routes a deep link stored under DEEPLINK_URL_KEY through DeepLinkRouter as an in-app source.
   * It then clears the key with commit, so the same link is not opened again on the next resume or
   * broadcast.
   */
  private void openDeeplinkIfPending() {
    String deeplinkUrl = AppPreferences.getString("DEEPLINK_URL_KEY", "");
    if (!StringUtils.isBlank(deeplinkUrl)) {
      Intent intent = new Intent(this, DeepLinkRouter.class);
      intent.putExtra("isSourceInApp", true);
      intent.putExtra("uri", deeplinkUrl);
      startActivity(intent);
      SharedPreferences.Editor editor = AppPreferences.getEditor();
      editor.putString("DEEPLINK_URL_KEY", "");
      editor.remove("DEEPLINK_URL_KEY");
      editor.commit();
    }
  }

  /**
   * Type 7 opens the change-city dialog; other types do nothing.
   */
  public void onDialogAction(int type, int entityId, int cityId) {
    switch (type) {
      case 7:
        showChangeCityDialog();
        break;
    }

  }

  /**
   * Only type 1374 has a dialog. The fragment is shown under the tag "dialog", and a failure to
   * show it is printed, not rethrown.
   */
  public void showDialogForType(String title, String message, int type) {

    switch (type) {
      case 1374:

        try {
          PromoDialogFragment.newInstance(title, message, type, this).show(getSupportFragmentManager(), "dialog");
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
    }
  }

  /**
   * The message names the current entity. Switch applies it through switchCity, and No thanks only
   * dismisses the dialog.
   */
  private void showChangeCityDialog() {
    new CustomDialog.Builder(this)
        .setMessage(ResourceUtils.getFormattedString(R.string.change_city_dialog, new Object[]{app.getCurrentEntity().getEntityName()}))
        .setPositiveButtonText(ResourceUtils.getString(R.string.dialog_switch_location))
        .setNegativeButtonText(ResourceUtils.getString(R.string.dialog_no_thanks))
        .setDialogClickListener(new CustomDialog.DialogClickListener() {
          @Override
          public void onPositiveButtonClicked(CustomDialog dialog) {
            switchCity();
            dialog.dismiss();
          }

          @Override
          public void onNegativeButtonClicked(CustomDialog dialog) {
            dialog.dismiss();
          }
        })
        .show();

  }

  /**
   * Example: cityId 1 with currentCityId 3 sets cityId to 3 and writes city_id 3 and its name. It
   * then applies the current entity with city 3's details, refreshes the toolbar title, reloads
   * the drawer tabs and tracks both the selection and the switch. With currentCityId 0, only a
   * cityPendingSelect already left by applyPendingCity triggers the second half.
   */
  private void switchCity() {
    if (app.currentCityId != 0) {
      app.cityId = app.currentCityId;
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt("city_id", app.cityId);
      editor.putString("city_name", app.getCityName(app.cityId));
      editor.commit();
      cityPendingSelect = true;
    }
    if (cityPendingSelect) {
      cityPendingSelect = false;
      app.setCityAndEntity(app.getCurrentEntity(), app.getCityDetails(app.currentCityId));
      refreshLocationTitle();
      drawerFragment.reloadTabs();
      AppEvents.getInstance().trackCitySelected(app.cityId, prefs.getInt("uid", 0), ApiParams.getQueryParams());
      AppEvents.getInstance().trackLocationSwitch(app.cityId, ApiParams.getQueryParams(), true);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return true;
  }

  /**
   * Gets called when we get coordinates upon requesting location service
   * via GPS/Network/Both
   */
  @Override
  public void onLocationReceived(Location location) {

    // Ignored while skipLocationCallback is set. Otherwise it resets the detect-location UI. When
    // a current city is known, it either adopts a pending city change and reloads the wallet or,
    // while listening, offers the change dialog when the detected city differs and the window has
    // focus.
    if (skipLocationCallback) {
      return;
    }

    AppUtils.logDebug(TAG, "onCoordinatesIdentified zapp.currentcity- " + app.currentCityId);
    AppUtils.logDebug(TAG, "onCoordinatesIdentified zapp.cityid- " + app.cityId);
    if (detectingLocation) {
      View detectIcon = findViewById(R.id.detect_my_location_icon);
      ((IconFont) detectIcon).setVisibility(View.VISIBLE);
      findViewById(R.id.detect_location_loader).setVisibility(View.GONE);
      detectingLocation = false;
    }
    if (app.currentCityId != 0) {
      try {
        if (cityChangePending) {
          applyPendingCity();
          loadWalletBalance();
          cityChangePending = false;
        } else if (app.locationListener.listening) {
          if (app.cityId != app.currentCityId) {
            if (hasWindowFocus()) {
              showDialog(7);
            }
          }
        }
      } catch (Exception ex) {
        CrashReporter.logException(ex);
      }
    }

  }

  @Override
  public void onLocationAvailable() {

    if (skipLocationCallback == false && detectingLocation) {
      findViewById(R.id.detect_my_location_icon).setVisibility(View.VISIBLE);
      findViewById(R.id.detect_location_loader).setVisibility(View.GONE);
      detectingLocation = false;
    }

    skipLocationCallback = false;

    if (app.getSelectedEntity() != null && app.getCurrentEntity() != null && !autoDetectShown) {
      // A sub-zone change means the selected and current entity ids differ. It counts only if the
      // last prompt or manual pick was at least 20 minutes ago.
      subZoneChanged = app.getSelectedEntity().getEntityId() != app.getCurrentEntity().getEntityId() ? true : false;

      if (subZoneChanged) {
        // 20 * 60 * 1000 = 1,200,000 ms. For example, a stamp 10 minutes old gives 600,000 ms,
        // which is less, so subZoneChanged becomes false and no prompt appears.
        subZoneChanged = (System.currentTimeMillis() - prefs.getLong("lastSubZoneDetectedTime", 0L)) < 20 * 60 * 1000 ? false : true;
      }

      // Prompting stamps the time and sets autoDetectShown, which blocks both this prompt and the
      // city prompt for the rest of this instance.
      if (resumed && app.currentCityId != 0 && subZoneChanged) {
        onDialogAction(7, 0, 0);
        autoDetectShown = true;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("lastSubZoneDetectedTime", System.currentTimeMillis());
        editor.apply();
      }

    }
  }

  /**
   * gets called when no city can be inferred from the coordinates
   */
  @Override
  public void onLocationServiceError() {

    // Restores the detect icon and shows a not-available toast only for a detection the user
    // started; the skip flag is cleared either way.
    if (skipLocationCallback == false && detectingLocation) {
      View detectIcon = findViewById(R.id.detect_my_location_icon);
      ((IconFont) detectIcon).setVisibility(View.VISIBLE);
      findViewById(R.id.detect_location_loader).setVisibility(View.GONE);
      Toast.makeText(getApplicationContext(), getResources().getString(R.string.zomato_not_available_city), Toast.LENGTH_SHORT).show();
      detectingLocation = false;
    }

    skipLocationCallback = false;

  }

  public void onCityDetected() {

    if (!autoDetectShown) {
      // The city-level counterpart of the sub-zone check: the detected city id must differ from
      // the selected one.
      cityChanged = app.cityId != app.currentCityId ? true : false;

      if (cityChanged) {
        // The window is 2 hours: 20 * 60 * 6 * 1000 = 7,200,000 ms since lastCityDetectedTime.
        // This callback does not read skipLocationCallback, so its detect-UI reset below runs
        // whenever detectingLocation is set.
        cityChanged = (System.currentTimeMillis() - prefs.getLong("lastCityDetectedTime", 0L)) < 20 * 60 * 6 * 1000 ? false : true;
      }

      if (resumed && app.currentCityId != 0 && cityChanged) {
        onDialogAction(7, 0, 0);
        autoDetectShown = true;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("lastCityDetectedTime", System.currentTimeMillis());
        editor.apply();
      }
    }
    if (detectingLocation) {
      View detectIcon = findViewById(R.id.detect_my_location_icon);
      ((IconFont) detectIcon).setVisibility(View.VISIBLE);
      findViewById(R.id.detect_location_loader).setVisibility(View.GONE);
      detectingLocation = false;
    }
  }

  @Override
  public void onLocationDisabled() {
    // Disabled location only restores the detect icon, without a toast.
    if (skipLocationCallback == false && detectingLocation) {
      findViewById(R.id.detect_my_location_icon).setVisibility(View.VISIBLE);
      findViewById(R.id.detect_location_loader).setVisibility(View.GONE);
      detectingLocation = false;
    }
    skipLocationCallback = false;
  }

  @Override
  public void onLocationNotFound() {

    // onLocationNotFound and onLocationError share this handling: a could-not-detect toast for a
    // detection the user started, then the skip flag is cleared.
    if (skipLocationCallback == false && detectingLocation) {
      findViewById(R.id.detect_my_location_icon).setVisibility(View.VISIBLE);
      findViewById(R.id.detect_location_loader).setVisibility(View.GONE);
      Toast.makeText(getApplicationContext(), getResources().getString(R.string.could_not_detect_city), Toast.LENGTH_SHORT).show();
      detectingLocation = false;
    }

    skipLocationCallback = false;

  }

  public void onLocationError() {

    if (skipLocationCallback == false && detectingLocation) {
      findViewById(R.id.detect_my_location_icon).setVisibility(View.VISIBLE);
      findViewById(R.id.detect_location_loader).setVisibility(View.GONE);
      Toast.makeText(getApplicationContext(), getResources().getString(R.string.could_not_detect_city), Toast.LENGTH_SHORT).show();
      detectingLocation = false;
    }

    skipLocationCallback = false;

  }

  @Override
  public void onLocationRequestFailed() {

  }

  /**
   * Adopts the detected city id and persists it, leaving cityPendingSelect for switchCity to
   * consume. It does nothing when no current city is known.
   */
  public void applyPendingCity() {
    if (app.currentCityId != 0) {
      app.cityId = app.currentCityId;
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt("city_id", app.cityId);
      editor.putString("city_name", app.getCityName(app.cityId));
      editor.commit();
      cityPendingSelect = true;
    }
  }

  public void onCityCleared() {

  }

  /**
   * Loads the city record if none is held yet, then refreshes the title and the wallet, whose
   * request uses app.cityId.
   */
  public void onCityRefresh() {

    if (currentLocation == null && app != null) {
      currentLocation = app.getCityDetails(app.cityId);
    }
    refreshLocationTitle();
    loadWalletBalance();
  }

  @Override
  public void onCityChanged(CityInfo city) {

    // A null city or an id of 0 is ignored. Otherwise the city becomes currentLocation, the title
    // fallback, and the selection and switch are tracked using getCityId.
    if (city == null || city.getId() == 0) {
      return;
    }

    currentLocation = city;

    refreshLocationTitle();

    AppEvents.getInstance().trackCitySelected(city.getCityId(), prefs.getInt("uid", 0), ApiParams.getQueryParams());
    onLocationSwitch(city.getCityId(), ApiParams.getQueryParams());
    loadWalletBalance();

  }

  /**
   * Reads the static count kept on ZomatoService, which applyUserDetails updates. A positive count
   * is pushed to the drawer and raises the badge; a count of 0 leaves hasNotifications as it was,
   * and only showHome clears it.
   */
  public void refreshServiceNotifications() {
    try {
      int notificationCount = ZomatoService.notificationCount;
      if (drawerFragment != null) {
        if (notificationCount > 0) {
          drawerFragment.onPageChanged(notificationCount);
          hasNotifications = true;
          updateToolbarBadge();
        }
      }
    } catch (Exception ex) {
      CrashReporter.logException(ex);
    }

  }

  private void trackScreen(String screen) {
    EventTracker.trackEvent(this, "Home", screen, "");
  }

  private void resumeAfterOrder() {
    fromReviewFlow = false;
    refreshServiceNotifications();
  }

  private void onCollectionsOpened() {
  }

  /**
   * On each gcm-push-notification broadcast, the notification count is re-read and the badge
   * updated.
   */
  private BroadcastReceiver gcmReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      refreshServiceNotifications();
    }
  };

  /**
   * Tab pushes also reload the tab collection, so the ordering tab store and the open-order flag
   * reflect the push.
   */
  private TabNotificationBroadcastReceiver tabNotificationReceiver = new TabNotificationBroadcastReceiver() {
    @Override
    protected void handleTabNotification(TabNotification zTabNotification) {
      refreshServiceNotifications();
      loadTabCollection();
    }
  };

  /**
   * Handles three kinds of deferred-deeplink broadcast, checked in order. A deeplink_url key opens
   * the stored link. isPromoCodeSavedinPrefs shows the unlocked-promo dialog for a non-blank
   * stored code. fromVerifyPromoSaveInvite, sent by PromoVerifyTask, shows the applied-promo
   * dialog and clears its stored title and message.
   */
  private BroadcastReceiver deeplinkReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getExtras() != null) {
        if (intent.getExtras().containsKey("deeplink_url")) {
          openDeeplinkIfPending();
        } else if (intent.getExtras().containsKey("isPromoCodeSavedinPrefs")) {
          if (AppPreferences.getBoolean("showPromoUnlockedDialog", false)) {
            String promoCode = AppPreferences.getString("referral_promo_code", "");
            if (promoCode.trim().length() > 0) {
              showPromoUnlockedDialog(promoCode);
              SharedPreferences.Editor editor = AppPreferences.getEditor();
              editor.putBoolean("showPromoUnlockedDialog", false);
              editor.commit();
            }
          }
        } else if (intent.getExtras().containsKey("fromVerifyPromoSaveInvite")) {
          String promo_title = AppPreferences.getString("promo_status_title", "");
          String promo_message = AppPreferences.getString("promo_status_message", "");
          if (promo_message.trim().length() > 0) {
            showPromoDialog(promo_title, promo_message);
            SharedPreferences.Editor editor = AppPreferences.getEditor();
            editor.putBoolean("showPromoAppliedDialog", false);
            editor.putString("promo_status_title", "");
            editor.putString("promo_status_message", "");
            editor.remove("showPromoAppliedDialog");
            editor.remove("promo_status_title");
            editor.remove("promo_status_message");
            editor.commit();
          }
        }
      }
    }
  };

  /**
   * Logged-in users open the notifications list with request code 500; everyone else is sent to
   * login.
   */
  public void notifications(View view) {
    if (AppUtils.hasAccessToken()) {
      trackScreen("DrawerNotifications");
      startActivityForResult(new Intent(this, ShowNotification.class).putExtra("source", "MePage"), 500);
    } else {
      AppUtils.openZomatoActivity(false, this);
    }
  }

  @Override
  protected void onPause() {
    // Cleared before super so the dialog and logout paths gated on resumed stop as soon as the
    // activity pauses.
    resumed = false;
    super.onPause();
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    if (destroyed) {

    }
  }

  private void setupUploadAndUserObservers() {

    // Upload types 100, 102, 1001 and 1002 refresh the user details once the upload has reached
    // the API, so the drawer shows the updated profile.
    uploadListener = new UploadListener() {

      @Override
      public void onUploadStarted(int type, int uploadId, String resultString, Object returnValue) {

      }

      @Override
      public void onUploadFinished(int type, int uploadId, int status, Object returnValue, int requestCode, boolean pushedToApi, String resultString) {

        switch (type) {

          case 100:

            try {
              if (pushedToApi) {
                new UserDetailsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
              }
            } catch (Exception ex) {
              CrashReporter.logException(ex);
            }
            break;

          case 102:

            try {
              if (pushedToApi) {
                new UserDetailsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
              }
            } catch (Exception ex) {
              CrashReporter.logException(ex);
            }
            break;

          case 1001:

            try {
              if (pushedToApi) {
                new UserDetailsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
              }
            } catch (Exception ex) {
              CrashReporter.logException(ex);
            }
            break;

          case 1002:
            try {
              if (pushedToApi) {
                new UserDetailsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
              }
            } catch (Exception ex) {
              CrashReporter.logException(ex);
            }
            break;

          case 4091:

            try {
              // Type 4091 without an API push, while the activity is resumed, logs the user out
              // locally. The uid is set to 0, the entry activity is started on a cleared task, and
              // this activity finishes.
              if (!pushedToApi && resumed) {

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("uid", 0);
                editor.commit();
                Intent intent = new Intent(Home.this, ZomatoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("fromSplash", true);
                startActivity(intent);
                finish();

              }
            } catch (Exception ex) {
              CrashReporter.logException(ex);
            }
            break;

          default:
            break;
        }

      }

    };

    // Receives UserData pushed through UserProfileObservable, keeps it as currentUser, and
    // forwards it with its notification count to the drawer; other payloads are ignored. A
    // positive count raises hasNotifications, but the badge is not redrawn here.
    userObserver = new Observer() {

      @Override
      public void update(Observable observable, Object data) {

        if (data instanceof UserData) {
          currentUser = (UserData) data;

          if (drawerFragment != null) {
            drawerFragment.onUserDataChanged(currentUser);
            drawerFragment.onPageChanged(currentUser.getNotificationCount());
          }

          if (currentUser.getNotificationCount() > 0) {
            hasNotifications = true;
          }

        }

      }
    };

    // onDestroy removes both observers, using these same instances.
    UploadManager2.addObserver(uploadListener);
    UserProfileObservable.getInstance().addObserver(userObserver);
  }

  /**
   * Clears pendingReviewFlag, then registers a callback that marks the startup refresh for the
   * next onResume and posts a parked review if one is waiting.
   */
  private void setupLoginListener() {
    pendingReviewFlag = false;
    UserLoginNotifier.register(loginListener = new UserLoggedInCallback() {

      @Override
      public void userHasLoggedIn() {

        needsLoginRefresh = true;

        if (pendingReviewData != null && pendingReviewFlag) {
          postReview(pendingReviewData);
        }

      }

    });
  }

  /**
   * Starts the app config and user detail fetches, then handles at most one promo step. A pending
   * verify request sends the stored referral code to PromoVerifyTask and clears it; otherwise a
   * stored applied-promo message is shown and cleared. Throwable is caught, so a rejected executor
   * here does not break onCreate or onResume.
   */
  private void runStartupTasks() {

    try {
      new AppConfigTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      new UserDetailsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

      if (prefs.getBoolean("callVerifyPromoSaveInviteAsync", false)) {
        String promoCode = prefs.getString("referral_promo_code", "");
        if (promoCode.trim().length() > 0) {
          new PromoVerifyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, promoCode);
          SharedPreferences.Editor editor = prefs.edit();
          editor.putBoolean("callVerifyPromoSaveInviteAsync", false);
          editor.putString("referral_promo_code", "");
          editor.remove("callVerifyPromoSaveInviteAsync");
          editor.remove("referral_promo_code");
          editor.commit();
        }
      } else if (prefs.getBoolean("showPromoAppliedDialog", false)) {
        String promo_title = prefs.getString("promo_status_title", "");
        String promo_message = prefs.getString("promo_status_message", "");
        if (promo_message.trim().length() > 0) {
          showPromoDialog(promo_title, promo_message);
          SharedPreferences.Editor editor = prefs.edit();
          editor.putBoolean("showPromoAppliedDialog", false);
          editor.putString("promo_status_title", "");
          editor.putString("promo_status_message", "");
          editor.remove("showPromoAppliedDialog");
          editor.remove("promo_status_title");
          editor.remove("promo_status_message");
          editor.commit();
        }
      }
    } catch (Throwable ex) {
      CrashReporter.logException(ex);
    }
  }

  private void checkShowcase() {
    // The last-shown time in seconds, written by saveShowcaseShown, decides through
    // AppUtils.isShowcaseDue whether a new showcase fetch starts.
    if (AppUtils.isShowcaseDue(prefs.getLong("showcase_timestamp", 0), appContext))
      startShowcaseTask();
  }

  private boolean isShowcaseInPrefs() {

    return AppPreferences.getPreferences().getBoolean("showcase_campain_in_prefs", false);
  }

  private void startShowcaseTask() {
    try {
      // A new task starts only when no showcase dialog is open and the previous task is not
      // running; a finished task is replaced.
      if (!showcaseShowing) {
        if (showcaseTask == null || (showcaseTask != null &&
            !showcaseTask.getStatus().equals(AsyncTask.Status.RUNNING))) {
          showcaseTask = new ShowcaseTask();
          showcaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
      }

    } catch (Exception | Error ex) {

      CrashReporter.logException(ex);

    }
  }

  /**
   * Builds the showcase dialog from the page's title, description and action text. The action
   * colour is parsed from "#" plus colorHex, so ff0000 gives #ff0000, and a malformed value makes
   * Color.parseColor throw. The action opens the page's deeplink, and tracking codes 1, 2 and 3
   * are sent on display, action click and dismiss.
   */
  public void showShowcase(final ResultsPage data) {
    // The detected city id is preferred; 0 means none was detected, so the selected city id is
    // used.
    final int cityId;
    if (app.currentCityId == 0)
      cityId = app.cityId;
    else
      cityId = app.currentCityId;

    final RefreshClickListener onClickListener = new RefreshClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getApplicationContext(), DeepLinkRouter.class);
        intent.putExtra("isSourceInApp", true);
        intent.putExtra("uri", data.getDeeplink());
        intent.putExtra("trigger_identifier", "showcase");
        startActivity(intent);
        EventTracker.trackEvent(Home.this,
            "Home", "ACTION CLICKED", "");
        AppUtils.trackShowcaseEvent(cityId, data, 2, "HomePage");
      }
    };

    int colorInt = Color.parseColor("#" + data.getColorHex());
    ShowcaseData showcaseData = new ShowcaseData();
    showcaseData.setTitle(data.getTitle());
    showcaseData.setDescription(data.getDescription());
    showcaseData.setAction1Text(data.getActionText());
    showcaseData.setAction1Color(colorInt);
    showcaseData.setAction1Listener(onClickListener);

    Dialog showcaseDialog = ShowcaseDialog.showShowcase(this,
        data.getCachedImage(), showcaseData);

    showcaseDialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        // showcaseShowing blocks startShowcaseTask while the dialog is up; it is reset on dismiss.
        showcaseShowing = true;
      }
    });

    showcaseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        AppUtils.trackShowcaseEvent(cityId, data, 3, "HomePage");
        EventTracker.trackEvent(Home.this,
            "Home", "SHOWCASE DISMISSED", "");

        showcaseShowing = false;

      }
    });

    AppUtils.trackShowcaseEvent(cityId, data, 1, "HomePage");
    showcaseDialog.show();
  }

  /**
   * Stores the campaign id and the time in seconds. onPostExecute compares the id to skip a
   * campaign already shown, and checkShowcase uses the time. Nothing is saved for null data or
   * before prefs is set.
   */
  private void saveShowcaseShown(ResultsPage data) {
    if (prefs == null) return;
    SharedPreferences.Editor editor = prefs.edit();
    if (data != null) {
      editor.putInt("showcase_campaign_id", data.getCampaignId());
      editor.putLong("showcase_timestamp", System.currentTimeMillis() / 1000);
      editor.commit();
    }
  }

  private int getShowcaseCampaignId() {
    return prefs.getInt("showcase_campaign_id", 0);
  }

  /**
   * Fetches the interstitial page in the background. On the main thread it shows the page when the
   * status is 1 and the campaign id is new, loading and caching the image first when needed. The
   * showcase_campain_in_prefs flag stays set when display is not possible because the activity is
   * paused or destroyed.
   */
  public class ShowcaseTask extends AsyncTask<Void, Void, Void> {

    String url;
    ResultsPage data;
    int cityId = 0;

    @Override
    protected Void doInBackground(Void... params) {

      this.url = ApiConfig.getBaseUrl();
      try {

        //setup the url

        if (app.currentCityId == 0) this.cityId = app.cityId;
        else this.cityId = app.currentCityId;

        String entityId = "";
        String entityType = "";

        // The entity comes from the current location unless it is absent or has id 0, in which
        // case the selected entity is used. Both values stay empty when neither exists.
        if (app.getCurrentEntity() == null || app.getCurrentEntity().getEntityId() == 0) {
          if (app.getSelectedEntity() != null) {
            entityId = Integer.toString(app.getSelectedEntity().getEntityId());
            entityType = app.getSelectedEntity().getEntityType();
          }
        } else {
          entityId = Integer.toString(app.getCurrentEntity().getEntityId());
          entityType = app.getCurrentEntity().getEntityType();
        }

        double latitude = app.latitude;
        double longitude = app.longitude;

        // The coordinates fall back to the selected city's coordinates when none are known (both
        // 0.0) or when the detected city differs from the selected one.
        if ((latitude == 0.0 && longitude == 0.0) || app.currentCityId != app.cityId) {
          //If the current location is not the same as the city location, send the city coordinates
          CityInfo cityInfo = app.getCityDetails(app.cityId);
          if (cityInfo != null) {
            latitude = cityInfo.getLatitude();
            longitude = cityInfo.getLongitude();
          }
        }

        // Example of the part appended to the base URL:
        // interstitial.json?city_id=3&entity_id=45&entity_type=subzone&lat=12.9&lon=77.6&app_runs=7.
        url += "interstitial.json?city_id=" + Integer.toString(this.cityId) + "&entity_id=" + entityId + "&entity_type=" + entityType + "&lat=" + latitude + "&lon=" + longitude + "&app_runs=" + AppPreferences.getAppRuns();

        //make the network calls if required
        if (isShowcaseInPrefs() && RequestCache.hasCacheEntry(url)) {
          // A campaign left pending in prefs is read from the cache when an entry exists;
          // otherwise the page is fetched with 10800 passed to RequestCache.
          this.data = (ResultsPage) RequestCache.getCachedObject(url, "showcase");
        } else {
          this.data = (ResultsPage) RequestCache.fetchObject(url, "showcase", 10800);
        }
      } catch (Exception | Error ex) {

        // A failure leaves data null, so onPostExecute shows nothing.
        CrashReporter.logException(ex);
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);

      // Status 1 and an unseen campaign id are both required. A cached image is shown directly;
      // otherwise the image is downloaded first.
      if (data != null && data.getStatus() == 1) {
        if (getShowcaseCampaignId() != data.getCampaignId()) {

          int width = (int) getResources().getDimension(R.dimen.showcase_image_width_max);
          int height = (int) getResources().getDimension(R.dimen.showcase_image_height);
          if (data.getCachedImage() == null) loadShowcaseImage(width, height);
          else showCachedShowcase();

        }
      }
    }

    /**
     * Marks the campaign as pending in prefs, then, if the activity is alive and resumed, records
     * it as shown, clears the pending mark and displays it. When the activity is paused, the mark
     * stays, so the next ShowcaseTask reads the page from the cache and showTooltip stays
     * suppressed.
     */
    private void showCachedShowcase() {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean("showcase_campain_in_prefs", true);
      if (!destroyed & resumed) {
        saveShowcaseShown(data);
        editor.putBoolean("showcase_campain_in_prefs", false);
        showShowcase(data);
        EventTracker.trackEvent(Home.this,
            "Home", "SHOWCASE DISPLAYED", "");
      }
      editor.commit();
    }

    /**
     * Only the completion callback continues the flow; a failure or cancellation leaves the
     * showcase unshown.
     */
    private void loadShowcaseImage(int width, int height) {
      try {
        ImageLoader.loadBitmap(data.getImageUrl(), width, height, new ImageLoader.ImageLoadingListener() {
          @Override
          public void onLoadingStarted(View v) {
          }

          @Override
          public void onLoadingFailed(View v, com.nostra13.universalimageloader.core.assist.FailReason reason) {
          }

          @Override
          public void onLoadingComplete(View v, Bitmap loadedImage) {
            cacheShowcaseImage(loadedImage, getApplicationContext(), data.getImageUrl());
          }

          @Override
          public void onLoadingCancelled(View v) {
          }
        });
      } catch (Exception ex) {
        CrashReporter.logException(ex);
      }

    }

    /**
     * Wraps a non-null bitmap as the page's cached image and stores the page in RequestCache under
     * the image URL before displaying it.
     */
    private void cacheShowcaseImage(Bitmap bitmap, Context context, String imageUrl) {
      if (bitmap != null) {
        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);

        data.setCachedImage(bitmapDrawable);
      }
      RequestCache.putInCache(imageUrl, data, "showcase", 10800);
      displayShowcase(bitmap);
    }

    /**
     * Uses the same pending-then-show logic as showCachedShowcase, but a null bitmap marks and
     * shows nothing. Under the isDeviceReady guard, the campaign is still recorded as shown and
     * tracked as displayed without a dialog.
     */
    private void displayShowcase(Bitmap bitmap) {
      try {
        SharedPreferences.Editor editor = prefs.edit();
        if (bitmap != null) {
          editor.putBoolean("showcase_campain_in_prefs", true);
        }
        if (!destroyed && resumed && bitmap != null) {
          saveShowcaseShown(data);
          if(!DeviceUtils.isDeviceReady(Home.this)) {
            showShowcase(data);
          }

          editor.putBoolean("showcase_campain_in_prefs", false);
          EventTracker.trackEvent(Home.this,
              "Home", "SHOWCASE DISPLAYED", "");
        }
        editor.commit();
      } catch (Exception ex) {
        CrashReporter.logException(ex);
      }
    }
  }

  /**
   * Dialog fragment for types 6 and 1374; other types return a null dialog. The context comes from
   * the static field set by newInstance, so all instances share it and it holds the last context
   * passed in.
   */
  public static class PromoDialogFragment extends DialogFragment {

    static Context context;

    int dialogIndex;
    int uploadId;
    String dialogTitle = "";
    int dialogType =0;

    public static PromoDialogFragment newInstance(String title, String message,int type, Context ctx) {
      PromoDialogFragment frag = new PromoDialogFragment();
      Bundle args = new Bundle();
      args.putString("title", title);
      args.putString("message", message);
      args.putInt("type", type);
      frag.setArguments(args);
      context = ctx;
      return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      Bundle args = getArguments();

      if(args.containsKey("title")) dialogTitle = args.getString("title");
      if (args.containsKey("type")) dialogType = args.getInt("type");
      if (args.containsKey("index")) dialogIndex = args.getInt("index");
      if (args.containsKey("uploadId")) uploadId = args.getInt("uploadId");

      Dialog DIALOG = null;
      switch (dialogType) {
		case 6:
    	DIALOG = new CustomDialog.Builder(context)
        .setTitle(dialogTitle)
        .setMessage(getArguments().getString("message"))
        .setPositiveButtonText(getArguments().getString("positive_button"))
        .setNegativeButtonText(getArguments().getString("negative_button"))
        .setDialogClickListener(new CustomDialog.DialogClickListener() {
          @Override
          public void onPositiveButtonClicked(CustomDialog dialog) {
            try {
              // Type 6 opens this app's own store listing through a market: URI. A missing store
              // app raises ActivityNotFoundException, which is logged, and the dialog is dismissed
              // either way.
              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
              context.startActivity(intent);
            } catch (ActivityNotFoundException anf) {
              CrashReporter.logException(anf);
            } catch (Exception ex) {
              CrashReporter.logException(ex);
            } finally {
              dialog.dismiss();
            }

          }

          @Override
          public void onNegativeButtonClicked(CustomDialog dialog) {
            dialog.dismiss();
          }
        })
        .show();
        break;
		case 1374:
		    DIALOG = new CustomDialog.Builder(context)
	           .setTitle(dialogTitle)
	           .setMessage(getArguments().getString("message"))
	           .setPositiveButtonText(R.string.Login)
	           .setNegativeButtonText(R.string.not_now)
	           .setDialogClickListener(new CustomDialog.DialogClickListener() {
	             @Override
	             public void onPositiveButtonClicked(CustomDialog dialog) {
	            	 // Type 1374 opens login only when there is no access token; context must be
	            	 // an Activity for this cast to succeed.
	            	 if (!AppUtils.hasAccessToken())
	            		 AppUtils.openZomatoActivity(false, (Activity) context);
	            	 dialog.dismiss();
	             }

	             @Override
	             public void onNegativeButtonClicked(CustomDialog dialog) {
	               dialog.dismiss();
	             }
	           })
	           .show();
	        break;
      }

			return DIALOG;
    }
  }

  /**
   * Holds the layout root both as a View, used for snackbars, and as the DrawerLayout it must be.
   * The constructor attaches the static drawer listener.
   */
  public static class DrawerHolder {
    View view;
    DrawerLayout drawerLayout;

    public DrawerHolder(View view) {
      this.view = view;
      drawerLayout = (DrawerLayout) view;
      drawerLayout.addDrawerListener(createDrawerListener());
    }
  }

  /**
   * Tracks the switch to cityId, with the query params, as a location switch.
   */
  public void onLocationSwitch(int cityId, String params) {
    AppEvents.getInstance().trackLocationSwitch(cityId, params, true);
  }

  /*
   * Loader for zomato credit balance
   */

  private void loadWalletBalance() {

    // Loads the wallet only for logged-in users who have online ordering enabled or have ordered
    // before. The service type is set to DELIVERY before the request.
    if ((AppUtils.isOnlineOrderingEnabled() || (currentUser != null && currentUser.hasOrderedBefore()))) {
      if (AppUtils.hasAccessToken()) {

        try {

          ServiceTypeManager.getInstance().setServiceType("DELIVERY");
          new WalletLoader() {
            @Override
            protected void onStart() {

            }

            @Override
            protected void onFinish(ZWalletWrapper wallet) {
              // Results after onDestroy are dropped. A blank display balance publishes null;
              // otherwise the balance is published, and its amount and display text are stored for
              // onResume's cached path.
              if (!destroyed) {
                ZWalletWrapper localZwalletWrapper = wallet;
                WalletBalance walletBalance = localZwalletWrapper.getBalance();
                if (walletBalance == null || StringUtils.isBlank(walletBalance.getDisplayBalance())
                    || walletBalance.getDisplayBalance().trim().length() <= 0) {
                  WalletState.update((WalletBalance) null);
                } else {
                  WalletState.update(walletBalance);
                  prefs.edit().putString("zCreditBalanceAmount",
                      String.valueOf(walletBalance.getAmount())).apply();
                  prefs.edit().putString("zCreditBalance",
                      walletBalance.getDisplayBalance()).apply();
                }
              }
            }

            @Override
            protected void onError() {

            }
          }.loadWallet(this, app.cityId, 0);

        } catch (RejectedExecutionException ex) {
          CrashReporter.logException(ex);
        } catch (Exception ex) {
          CrashReporter.logException(ex);
        }
      }

    }
  }

  /**
   * Sends the referral code and the city to the verify endpoint in the background. On success it
   * stores the returned title and message and broadcasts fromVerifyPromoSaveInvite, so
   * deeplinkReceiver shows the applied-promo dialog.
   */
  private class PromoVerifyTask extends AsyncTask<String, Void, Boolean> {

    private boolean status;
    private String title;
    private String message;

    @Override
    protected Boolean doInBackground(String... params) {
      return verifyPromo(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
      onPromoVerified(result);
    }

    protected Boolean verifyPromo(String... params) {

      try {
        // The URL is built as the base URL plus
        // order/referral/verify_promo_save_invite?promo_code=ABC&city_id=3, followed by the common
        // query params.
        String url = ApiConfig.getBaseUrl() + "order/referral/verify_promo_save_invite" + "?promo_code=" + params[0] + "&city_id=" + app.cityId + ApiParams.getQueryParams();
        AppUtils.logDebug("test", "url: " + url);

        String jsonString = ApiParams.readStream(RequestCache.openHttpStream(url));
        AppUtils.logDebug("test", "jsonString: " + jsonString);
        // Returns true only when response.status equals success, ignoring case. An empty body, an
        // absent response or status, bad JSON or any exception gives false.
        if (jsonString.trim().length() > 0) {
          JSONObject element;
          try {
            element = new JSONObject(jsonString);

            if (element.has("response")) {
              JSONObject rs = element.getJSONObject("response");
              if (rs.has("status")) {
                status = "success".equalsIgnoreCase(rs.getString("status"));
                AppUtils.logDebug("test", "status: " + status);
              }

              if (rs.has("title")) {
                title = rs.getString("title");
                AppUtils.logDebug("test", "title: " + title);
              }

              if (rs.has("message")) {
                message = rs.getString("message");
                AppUtils.logDebug("test", "message: " + message);
              }
              return status;
            }
          } catch (JSONException ex) {
            CrashReporter.logException(ex);
          }
        }
      } catch (Exception ex) {
        CrashReporter.logException(ex);
      }
      return false;
    }

    /**
     * On false nothing is stored or broadcast. On true the prefs are written with commit before
     * the broadcast, so the receiver reads the new title and message.
     */
    protected void onPromoVerified(Boolean status) {
      super.onPostExecute(status);

      if (status) {
        if (prefs == null) {
          prefs = AppPreferences.getPreferences();
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("showPromoAppliedDialog", true);
        editor.putString("promo_status_title", title);
        editor.putString("promo_status_message", message);
        editor.commit();

        Intent broadcastIntent = new Intent("deferred-deeplink-local-broadcast");
        broadcastIntent.putExtra("fromVerifyPromoSaveInvite", true);
        LocalBroadcastManager.getInstance(Home.this).sendBroadcast(broadcastIntent);

        AppUtils.logDebug("test", "broadcast sent");
      }
    }
  }

  /**
   * Reuses the showcase layout for the applied-promo message. The action starts online ordering
   * with request code 120, which onActivityResult handles. Back cancels the dialog, but a touch
   * outside it does not.
   */
  private void showPromoDialog(String promo_title, String promo_message) {

    final Dialog dialog2 = new Dialog(this);
    dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog2.setContentView(R.layout.custom_showcase_dialog_layout);

    ZTextView showcase_title = (ZTextView) dialog2.findViewById(R.id.showcase_title);
    showcase_title.setText(promo_title);

    ZTextView showcase_description = (ZTextView) dialog2.findViewById(R.id.showcase_description);
    showcase_description.setText(promo_message);

    ZTextView showcase_action = (ZTextView) dialog2.findViewById(R.id.showcase_action);
    showcase_action.setText(getResources().getString(R.string.order_now_value));
    showcase_action.setTextColor(getResources().getColor(R.color.z_green_font_color_feedback));

    dialog2.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.showcase_background));

    View cancelBtn = dialog2.findViewById(R.id.dialog_dismiss);
    cancelBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dialog2.dismiss();
      }
    });

    View actionBtn = dialog2.findViewById(R.id.showcase_action);

    actionBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        OrderSDK.startOnlineOrdering(Home.this, AppUtils.getPromoBundle(), 120);
        dialog2.dismiss();
      }
    });

    dialog2.setCancelable(true);
    dialog2.setCanceledOnTouchOutside(false);
    dialog2.show();

    AppUtils.logDebug("test", "showing dialog");
  }

  /**
   * Formats the code into the promo_code_unlocked string and shows it as type 1374, the
   * login-prompt dialog.
   */
  private void showPromoUnlockedDialog(String promoCode) {
    showDialogForType(getResources().getString(R.string.hey), getResources().getString(R.string.promo_code_unlocked, promoCode), 1374);
    AppUtils.logDebug("test", "showing dialog");
  }

  /**
   * Compares the launcher apps against packageMap, a package-to-label map of tracked apps, and
   * against the set stored in appsInitiallyPresent. Example: map {a:A, b:B, c:C}, stored {a, c},
   * launcher shows a and b. b is new, giving newApps "B,"; c was stored but is gone, giving
   * missingApps "C,"; the stored set becomes {a, b}.
   */
  private void trackInstalledApps(HashMap<String, String> packageMap) {
    Set<String> previousPackages = prefs.getStringSet("appsInitiallyPresent", new HashSet<String>());
    Set<String> presentPackages = new HashSet<>();
    PackageManager packageManager = getPackageManager();
    String newApps = "";
    String missingApps = "";
    Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
    launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    List<ResolveInfo> launcherApps = packageManager.queryIntentActivities(launcherIntent, 0);
    Set<String> allPackages = new HashSet<>();
    boolean hasSwiggy = false;
    for (ResolveInfo info : launcherApps) {
      ApplicationInfo applicationInfo = info.activityInfo.applicationInfo;
      if (!TextUtils.isEmpty(applicationInfo.packageName)) {
        allPackages.add(applicationInfo.packageName.trim());
      }
      if ("in.swiggy.android".equalsIgnoreCase(applicationInfo.packageName)) {
        hasSwiggy = true;
      }
      // Found packages are removed from the map, so a package with several launcher activities is
      // counted once, and afterwards the map holds only tracked apps that were not found.
      if (packageMap.containsKey(applicationInfo.packageName)) {
        presentPackages.add(applicationInfo.packageName);
        if (previousPackages.contains(applicationInfo.packageName)) {
          previousPackages.remove(applicationInfo.packageName);
        } else {
          newApps = newApps + packageMap.get(applicationInfo.packageName) + ",";
        }
        packageMap.remove(applicationInfo.packageName);
      }
    }
    // On the first run no set is stored, so every tracked app that was not found is reported as
    // missing.
    if (!prefs.contains("appsInitiallyPresent")) {
      for (String packageName : packageMap.keySet()) {
        missingApps = missingApps + packageMap.get(packageName) + ",";
      }
    }
    // Packages stored last time but absent now. They were never removed from the map, so their
    // labels are still there.
    for (String packageName : previousPackages) {
      missingApps = missingApps + packageMap.get(packageName) + ",";
    }
    prefs.edit().putStringSet("appsInitiallyPresent", presentPackages).commit();
    if (!"".equals(newApps) || !"".equals(missingApps)) {
      AnalyticsTracker.trackEvent(AnalyticsEventBuilder.create().setEventName("appsTracking")
          .setFirstValue(newApps).setSecondValue(missingApps).build());
    }
    // The presence of one fixed package is tracked and stored when it is first checked or when it
    // changes.
    if (!prefs.contains("hasSwiggy") || prefs.getBoolean("hasSwiggy", false) != hasSwiggy) {
      AnalyticsTracker.trackEvent(AnalyticsEventBuilder.create().setEventName("hasSwiggy")
          .setFirstValue(hasSwiggy ? "1" : "0").build());
      prefs.edit().putBoolean("hasSwiggy", hasSwiggy).commit();
    }
    EventTracker.trackPackageSet(allPackages);
  }

  /*
   * Ad ID network call & data manipulation
   */
  private class AdIdTask extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... params) {
      return sendAdId(params);
    }

    /**
     * Posts the advertising id as ad_id to adduserdeviceinfo.json. When the first returned element
     * is success, adIdSent is set, which stops onCreate from starting the task again. A missing
     * Play services install and other errors are ignored, leaving the flag unset for a retry on
     * the next creation.
     */
    protected Void sendAdId(String... params) {

      try {
        String adId = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext()).getId();

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("ad_id", adId);

        Object[] returnArray = ApiResponseHandler.dispatchAction(ApiConfig.getBaseUrl() + "adduserdeviceinfo.json?", builder.build(),
            "send user info", getApplicationContext());

        if (returnArray != null && returnArray[0] != null &&
            returnArray[0].equals("success")) {
          prefs.edit().putBoolean("adIdSent", true).commit();
        }


      } catch (GooglePlayServicesNotAvailableException playEx) {
        //Simply don't do anything
      } catch (Exception ex) {
      }

      return null;
    }
  }

  /**
   * Increments APP_RUN_COUNTER, sets the crash reporter user id and name from prefs, and runs
   * trackInstalledApps. It is started from applyUserDetails each time a user loads there.
   */
  private class RunCounterTask extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... params) {
      return recordAppRun(params);
    }

    protected Void recordAppRun(String... params) {

      try {
        SharedPreferences.Editor editor = prefs.edit();

        int appRuns = prefs.getInt("APP_RUN_COUNTER", 0);
        // The three feed flags are set to 1 when the count before incrementing is a multiple of 10
        // (0, 10, 20 and so on). For example, a stored 10 sets them and stores 11.
        if (appRuns % 10 == 0) {
          editor.putInt("feed_twitter_flag", 1);
          editor.putInt("feed_fb_flag", 1);
          editor.putInt("feed_foodies_bloggers_flag", 1);
        }
        appRuns += 1;
        //Increase the number of runs
        editor.putInt("APP_RUN_COUNTER", appRuns);
        CrashReporter.setUserId("" + prefs.getInt("uid", 0));
        CrashReporter.setUserName(prefs.getString("username", ""));
        editor.commit();

        HashMap<String, String> packageMap = new HashMap<String, String>(53);

        AppUtils.populateAppPackageNames(packageMap);

        trackInstalledApps(packageMap);

      } catch (Exception ex) {
        CrashReporter.logException(ex);
      } catch (OutOfMemoryError bex) {
        CrashReporter.logException(bex);
      }

      return null;
    }
  }

  /**
   * Fetches the app config through RequestWrapper, passing 86400. On the main thread it copies the
   * loyalty, referral, crystal-flow and treats settings into prefs, reloads the drawer tabs and,
   * for a blocked user, opens the blocker screen.
   */
  private class AppConfigTask extends AsyncTask<Void, Void, AppConfig> {

    @Override
    protected AppConfig doInBackground(Void... params) {
      return fetchAppConfig(params);
    }

    @Override
    protected void onPostExecute(AppConfig result) {
      applyAppConfig(result);
    }

    protected AppConfig fetchAppConfig(Void... params) {
      String url = ApiConfig.getBaseUrl() + "geto2appconfig.json?" +
          ApiParams.getQueryParams();
      return (AppConfig) RequestWrapper.RequestHttp(url, "app_config", 86400);
    }

    protected void applyAppConfig(AppConfig data) {
      super.onPostExecute(data);
      if (destroyed) return;

      if (data != null && data.isStatus()) {

        try {
          SharedPreferences.Editor editor = prefs.edit();
          editor.putBoolean("orderLoyaltyEnabled", data.isLoyaltyEnabled());
          editor.putBoolean("referralEnabled", data.isReferralsEnabled());
          editor.putBoolean("canApplyReferralPromo", data.isCanApplyReferralPromo());
          // isPreCrystal is the inverse of the server's show-crystal flag; it is written both to
          // prefs and to the static CommonLib.isPreCrystal.
          editor.putBoolean("isPreCrystal", !data.getIsShowCrystalFlow());
          CommonLib.isPreCrystal = !data.getIsShowCrystalFlow();
          editor.putBoolean("treatsIsSubscribed", data.isTreatsSubscribed());
          editor.putString("treatsMembershipUrl", data.getTreatsMembershipUrl());
          editor.putString("treatsMembershipStatus", data.getTreatsMembershipStatus());
          editor.putString("treatsMembershipStatusColor", data.getTreatsMembershipStatusColor());
          editor.commit();
          if (drawerFragment != null) {
            drawerFragment.reloadTabs();
          }

          // A blocked user gets ZFragmentContainerActivity with BlockerFragment set, sliding in
          // from the bottom.
          if (data.isUserBlocked()) {
            Intent intent = new Intent(Home.this, ZFragmentContainerActivity.class);
            intent.putExtra("BlockerFragment", true);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_anim);
          }

        } catch (Exception ex) {
          CrashReporter.logException(ex);
        }

      }
    }
  }

  /**
   * Fetches the user profile in the background. On the main thread it mirrors the profile into
   * prefs, the static notification count and the drawer.
   */
  private class UserDetailsTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
      return fetchUserDetails(params);
    }

    @Override
    protected void onPostExecute(Void result) {
      applyUserDetails(result);
    }

    protected Void fetchUserDetails(Void... params) {

      // The stored uid is used both as the path id and as browser_id; with no stored uid both are
      // 0.
      int userId = prefs.getInt("uid", 0);

      String url = ApiConfig.getBaseUrl() + "userdetails.json/" + userId +
          "?type=info&browser_id=" + userId +
          ApiParams.getQueryParams();

      try {
        // A fresh network result with a positive id replaces the cache entry; otherwise the cached
        // copy, or a new fetch, is used. Exceptions are swallowed and currentUser stays as it was.
        UserData result = (UserData) RequestCache.fetchFromNetwork(url, "UserData", 86400);
        //Trying to force update this time around
        if (result != null && result.getId() > 0) {
          RequestCache.putInCache(url, result, "UserData", 86400);
          currentUser = result;
        } else {
          currentUser = (UserData) RequestCache.getCachedOrFetch(url, "UserData", 86400);
        }
      } catch (Exception ex) {
      }

      return null;
    }

    protected void applyUserDetails(Void data) {
      super.onPostExecute(data);
      // Nothing below runs after onDestroy or when no user could be loaded.
      if (destroyed) return;

      if (currentUser != null) {

        // The drawer tooltip shows while the activity is resumed and show_drawer_tooltip has not
        // been turned off by hideDrawerTooltip or disableDrawerTooltip.
        if (resumed && AppPreferences.getBoolean("show_drawer_tooltip", true)) {
          showTooltip(ResourceUtils.getString(R.string.drawer_tooltip_string));
        }

        if (currentUser.getVanityUrl() != null && !currentUser.getVanityUrl().equals("") && currentUser.getVanityUrl().length() > 0) {
          SharedPreferences.Editor editor = prefs.edit();
          editor.putString("vanity_url", currentUser.getVanityUrl());
          editor.commit();
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("email", currentUser.getEmail());
        editor.putString("username", currentUser.get_name());
        editor.putString("thumbUrl", currentUser.get_thumb_image());

        editor.putInt("numFollowers", currentUser.getFollowersCount());
        editor.putInt("numReviews", currentUser.getReviewsCount());
        editor.putInt("numBlogs", currentUser.getBlogsCount());
        editor.putBoolean("verifiedUser", currentUser.isVerifiedUser());
        editor.putBoolean("onlineOrderingEnabled", currentUser.isOnlineOrderingEnabled());
        editor.putBoolean("hasOrderedBefore", currentUser.hasOrderedBefore());
        editor.putBoolean("mezzo_exist", currentUser.hasMezzo());

        editor.commit();
        // Stores the count in ZomatoService's static field, which refreshServiceNotifications
        // reads to update the drawer and the badge.
        ZomatoService.notificationCount = currentUser.getNotificationCount();
        refreshServiceNotifications();
        try {
          // Each user load that reaches this point bumps the app run counter through
          // RunCounterTask; a rejected execution is ignored.
          new RunCounterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException ex) {
        }

        // The drawer update requires the fragment found by tag to be added, so an update that
        // arrives before the fragment attaches is skipped.
        HomeDrawerFragment drawerFragment = (HomeDrawerFragment) FragmentUtils.getFragmentByTag(Home.this,
            "NEW_MY_ACCOUNTS_FRAGMENT");

        if (drawerFragment != null && drawerFragment.isAdded() && currentUser != null && Home.drawerFragment != null) {
          Home.drawerFragment.onUserDataChanged(currentUser);
          Home.drawerFragment.onPageChanged(currentUser.getNotificationCount());
          if (currentUser.getNotificationCount() > 0) {
            hasNotifications = true;
          }
        }
      }
    }
  }

  @Override
  public int getContainerIdForAeroBar() {
    return R.id.container_home_fragment;
  }

  /**
   * Only search items are handled, and the deeplink opens after the search bar animation finishes.
   * The search suggestions fragment is looked up by tag and is expected to be present when a
   * trending item is tapped.
   */
  @Override
  public void onTrendingItemSelected(final TrendingItem trendingItem) {
    if(trendingItem instanceof TrendingSearchItem){
      final TrendingSearchItem searchItem = (TrendingSearchItem) trendingItem;
      SearchSuggestionsFragment searchSuggestionsFragment =
          (SearchSuggestionsFragment) getSupportFragmentManager()
              .findFragmentByTag("SEARCH_SUGG_FRAGMENT_TAG");
      searchSuggestionsFragment.showSuggestionsAfterReady(new SearchBarAnimator.AnimationCallback(){
        @Override
        public void onDone() {
          DeviceUtils.openDeeplink(Home.this, searchItem.getDeeplink());
        }
      });
    }
  }

  /**
   * Codes 4 and 5 are handled the same way. A granted first permission opens the pending photo
   * upload once camera and storage are both held; a denial asks again through PermissionHelper for
   * the first permission.
   */
  @Override
  public void onRequestPermissionsResult(final int requestCode,
      @NonNull final String[] permissions, @NonNull final int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    if (requestCode == 4) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        if (pendingPhotoUpload && ActivityUtils.hasCameraPermission(this) && ActivityUtils
            .hasStoragePermission(this)) {
          openPhotoUpload();
          pendingPhotoUpload = false;
        }
      } else if (permissions.length > 0) {
        PermissionHelper.requestPermission(
            new ActivityUtils.PermissionRequest(permissions[0], this), this, requestCode,
            true, null);
      }
    } else if (requestCode == 5) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        if (pendingPhotoUpload && ActivityUtils.hasCameraPermission(this) && ActivityUtils
            .hasStoragePermission(this)) {
          openPhotoUpload();
          pendingPhotoUpload = false;
        }

      } else if (permissions.length > 0) {
        PermissionHelper.requestPermission(
            new ActivityUtils.PermissionRequest(permissions[0], this), this, requestCode,
            true, null);
      }
    }

  }

  @Override
  public void onUserUpdated(RedMembership redMembership) {
    drawerFragment.onUserUpdated(redMembership);
  }

  /**
   * The drawer-facing show callbacks each clear one badge flag: showHome clears hasNotifications,
   * showSearch clears redUnread, showOrders clears orderUnread and showProfile clears chatUnread.
   */
  @Override
  public void showHome() {
    hasNotifications = false;
    updateToolbarBadge();
  }

  /**
   * The hamburger count is visible while any of the four flags is set and hidden once all are
   * false. Nothing changes without a toolbar.
   */
  private void updateToolbarBadge() {
    ZToolBar toolBar = getCurrentToolBar();
    if (toolBar != null) {
      if (!hasNotifications && !orderUnread && !redUnread && !chatUnread) {
        toolBar.setHamburgerCountVisible(false);
      } else {
        toolBar.setHamburgerCountVisible(true);
      }
    }
  }

  @Override
  public void showSearch() {
    redUnread = false;
    updateToolbarBadge();
  }

  @Override
  public void showOrders() {
    orderUnread = false;
    updateToolbarBadge();
  }

  @Override
  public void showProfile() {
    chatUnread = false;
    updateToolbarBadge();
  }

  @Override
  public void refresh() {
    showTooltip(ResourceUtils.getString(R.string.red_home_tooltip_text));
  }

  /**
   * Tracks the close event that pairs with openDrawer, then closes the drawer.
   */
  @Override
  public void loadPage() {
    AnalyticsTracker
        .trackEvent("hamburger_menu_close", "home_page", "", "", "");
    closeDrawer();
  }

  @Override
  public void onDrawerOpenedCallback() {
    setStatusBarBlack();
  }

  /**
   * Turns the drawer tooltip off, so applyUserDetails stops showing it.
   */
  @Override
  public void hideDrawerTooltip() {
    boolean showTooltip = AppPreferences.getBoolean("show_drawer_tooltip", true);
    if(showTooltip) {
      AppPreferences.putBoolean("show_drawer_tooltip", false);
    }
  }

  @Override
  public void showDrawerTooltipA() {
    setStatusBarTranslucent();
  }

  @Override
  public void showDrawerTooltipB() {
    setStatusBarTranslucent();
  }

  @Override
  public void disableDrawerTooltip() {
    AppPreferences.putBoolean("show_drawer_tooltip", false);
  }

  /**
   * The tab callbacks map as follows: onNotificationsTab opens search, onBookmarksTab toggles the
   * drawer, and onRefreshTabs opens city selection.
   */
  @Override
  public void onNotificationsTab() {
    openSearch();
  }

  @Override
  public void onBookmarksTab() {

    toggleDrawer();

  }

  @Override
  public void onRefreshTabs() {

    navigateToSelectCity();

  }

  /**
   * Hides the aero bar while search is open; onSearchStop brings it back without animation.
   */
  @Override
  public void onSearchStart() {
    AeroBarHelper.hideAeroBar(this);

  }

  @Override
  public void onSearchStop() {
    AeroBarHelper.showAeroBarWithoutAnimation(this);
  }

  /**
   * Builds an upload request bundle with request code 2333, the review text, rating and restaurant
   * fields, and a fresh random UUID, so each post carries its own review_uuid. It queues the
   * bundle through AppUtils with an UploadTask for the stored uid and the current time in seconds.
   */
  private void postReview(EnterReviewViewData data) {

    try {

      Bundle bundle = new Bundle();
      bundle.putInt("request_code", 2333);
      bundle.putString("review", data.getReviewText());
      bundle.putDouble("rating", data.getRating());
      bundle.putString("review_uuid", String.valueOf(UUID.randomUUID()));
      bundle.putString("res_name", data.getRestaurantName());
      bundle.putInt("res_id", data.getRestaurantId());
      bundle.putSerializable("restaurant", data.getRestaurantCompact());

      if (prefs == null) {
        prefs = AppPreferences.getPreferences();
      }

      UploadTask task = new UploadTask(0, prefs.getInt("uid", 0), System.currentTimeMillis() / 1000, 1, new byte[2]);
      AppUtils.queueReviewUpload(AppUtils.buildReviewRequest(bundle), task);

    } catch (Exception ex) {
      CrashReporter.logException(ex);
    }

  }
}
