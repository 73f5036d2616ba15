/*
 * Runs the home screen for ordering: a one-page pager holding a SearchRestaurants fragment, a side
 * drawer with account, wallet and open-order entries, and an action bar with a locality header and
 * a notification or chat badge. onCreate builds the views, registers five local broadcast
 * receivers and either starts a location check or asks for the fine-location permission. Location
 * callbacks from OrderSDK all lead to initiateSearchRestaurantsCall, which the static
 * searchCallInitiated flag limits to one refresh per location round. The fragment is reached
 * through soft references in fragments, or else through the adapter's instantiateItem. The
 * destroyed flag stops async results from touching views after onDestroy, which unregisters
 * everything.
 */
package com.library.zomato.ordering.order.home;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.FormBody;

import com.freshdesk.hotline.Hotline;
import com.freshdesk.hotline.HotlineCallbackStatus;
import com.freshdesk.hotline.UnreadCountCallback;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.library.zomato.ordering.R;
import com.zomato.data.models.DeliverySubzone;
import com.library.zomato.ordering.api.OrderGsonParser;
import com.library.zomato.ordering.api.PostWrapper;
import com.library.zomato.ordering.api.RequestWrapper;
import com.library.zomato.ordering.common.CommonLib;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.common.PreferencesManager;
import com.library.zomato.ordering.data.AppConfig;
import com.library.zomato.ordering.data.GsonGenericUnreadNotificationsResponseObject;
import com.library.zomato.ordering.data.Restaurant;
import com.library.zomato.ordering.data.SavedCart;
import com.library.zomato.ordering.data.User;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.data.ZGeo;
import com.library.zomato.ordering.data.ZTab;
import com.library.zomato.ordering.data.ZTabsCollection;
import com.library.zomato.ordering.db.UploadDBWrapper;
import com.library.zomato.ordering.listeners.LocationChangedCallback;
import com.library.zomato.ordering.listeners.PassFilterData;
import com.library.zomato.ordering.listeners.ZomatoLocationCallback;
import com.library.zomato.ordering.order.LocationSelectionActivity;
import com.library.zomato.ordering.order.OrderingTabStore;
import com.library.zomato.ordering.order.ZFragmentContainerActivity;
import com.library.zomato.ordering.order.filter.OrderSearchFilterFragment;
import com.library.zomato.ordering.order.filter.SearchFilterFragment;
import com.library.zomato.ordering.order.home.api.GetMintTabsAsync;
import com.library.zomato.ordering.order.placedorderflow.CrystalDetailsActivity;
import com.library.zomato.ordering.utils.ZOrderHelperFunctions;
import com.library.zomato.ordering.utils.ZTracker;
import com.library.zomato.ordering.utils.ZUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.core.listeners.UserLoggedInCallback;
import com.zomato.core.listeners.UserLoginNotifier;
import com.zomato.resources.models.TabNotification;
import com.zomato.core.utils.ActivityUtils;
import com.zomato.library.payments.common.ServiceTypeManager;
import com.zomato.library.payments.common.ZomatoFragment;
import com.zomato.library.payments.payments.tasks.WalletLoader;
import com.zomato.library.payments.wallets.WalletBalance;
import com.zomato.library.payments.wallets.ZWalletWrapper;
import com.zomato.ui.android.CustomViews.ZCustomLabelCell;
import com.zomato.ui.android.ZViewPager.NoSwipeViewPager;
import com.zomato.ui.android.e.ChatConfigLoader;
import com.zomato.ui.android.e.ChatConfigCallback;
import com.zomato.ui.android.e.ChatType;
import com.zomato.ui.android.dialog.CustomDialog;
import com.zomato.ui.android.dialog.PermissionHelper;
import com.zomato.ui.android.baseClasses.AeroBarActivity;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.analytics.Analytics;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.util.FontLoader;
import com.zomato.ui.android.util.UiUtils;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

public class ZomatoOrderingHome extends AeroBarActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback,
        LocationChangedCallback,
        PassFilterData, ZomatoLocationCallback,
        ActivityUtils.PermissionEventListener,
        ActivityUtils.LocationSelectionListener,
        ChatConfigCallback {

    /**
     * The "application_settings" file opened in onCreate. It is read and written across the class
     * for drawer badges, the cached wallet text, the chosen city and subzone, and the flags that
     * GetAppConfig stores.
     */
    private SharedPreferences prefs;

    /**
     * Set to this in onCreate. It is used where a Context or Activity is passed to helpers and
     * async tasks.
     */
    private Activity mContext;
    LayoutInflater inflater;

    /**
     * Holds a single page, and swiping is turned off in onCreate, so page 0 is always the current
     * item unless setCurrentItem is called elsewhere.
     */
    private NoSwipeViewPager homePager;

    private OrderSDK orderSDK;

    private boolean showAppRatingDialog;

    String promotionText;
    public ActionBarDrawerToggle mActionBarDrawerToggle;
    public DrawerLayout mDrawerLayout;

    private int width;

    ActionBar actionBar;

    /**
     * Maps a pager position to a soft reference to the fragment that getItem built. destroyItem
     * stores null for that position and onDestroy clears the whole map. The garbage collector may
     * clear a referent while its entry stays, so callers check both the entry and get(). Most
     * callers fall back to instantiateItem only when the entry itself is null. When the entry
     * exists but its referent is gone, they do nothing.
     */
    private SparseArray<SoftReference<Fragment>> fragments = new SparseArray<>();

    /**
     * Neither this field nor mCityDetection or mCityChanged is read or written anywhere else in
     * this class.
     */
    private boolean autoDetectCity = false;

    private boolean mCityDetection = false;
    private boolean mCityChanged = false;
    ZTabsCollection mTabsCollection;
    SavedCart mSavedCart;

    /**
     * Set as the first step of onDestroy. Async callbacks such as GetAppConfig,
     * GetUnreadNotifications, WalletLoader and GetMintTabsAsync check it before they touch views
     * or preferences.
     */
    private boolean destroyed = false;
    public boolean mChangingCity = true;

    private int statusBarHeight;
    /**
     * The only position that getItem handles. Every fragment lookup and every back-navigation
     * check in this class uses this index.
     */
    private final static int VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT = 0;
    private SearchFilterFragment filterFragment;

    int currentPageSelected = VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT;
    private boolean mFirstRunShown;

    User user;

    /**
     * Raised by planPurchaseStatusChangedReceiver and consumed in onResume. A purchase reported
     * while the screen is hidden therefore causes one refresh when the user comes back.
     */
    private boolean mPlanPurchaseStatusChanged;

    TextView mNotificationCount;
    View mNotificationIcon;
    View myStuffContainer;

    /**
     * Starts true, so the first onResume of a logged-in user in the default app loads the wallet.
     * onResume sets it true again when the NEW_ORDER_PLACED preference is 1 and sets it false
     * after each load.
     */
    private boolean mFetchZCredits = true;

    /**
     * Only records that a change happened. The refresh itself runs in onResume, where the fragment
     * and drawer can be updated while the screen is visible.
     */
    private BroadcastReceiver planPurchaseStatusChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mPlanPurchaseStatusChanged = true;
        }
    };

    /**
     * Acts only when the extras carry killParent set to true. It then hands RESULT_OK back to the
     * activity that started this one, with killParent and is_pre_order both true, and finishes
     * this screen.
     */
    private BroadcastReceiver preOrderExitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                if(bundle.containsKey("killParent") && bundle.getBoolean("killParent", false)) {
                    Intent homeScreenIntent = new Intent();
                    homeScreenIntent.putExtra("killParent", true);
                    homeScreenIntent.putExtra("is_pre_order", true);
                    ZomatoOrderingHome.this.setResult(RESULT_OK, homeScreenIntent);
                    finish();
                }
            }
        }
    };

    /**
     * Reacts only when the tabNotification extra is a TabNotification instance. The instanceof
     * test already rules out null, so the earlier containsKey and null checks add nothing beyond
     * it.
     */
    private BroadcastReceiver tabNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                if(bundle.containsKey("tabNotification") && bundle.get("tabNotification") != null && bundle.get("tabNotification") instanceof TabNotification) {
                    TabNotification tabNotification =
                            (TabNotification)bundle.get("tabNotification");
                    orderStatusUpdate(tabNotification);
                }
            }
        }
    };

    /**
     * Each "gcm-push-notification" broadcast starts a new unread-count fetch on the shared thread
     * pool. No fetch starts once the activity is destroyed.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!destroyed) {
                new GetUnreadNotifications().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    };

    /**
     * Fired on "HotlineUnreadMessageCountChanged". It re-queries the chat unread count so the
     * action-bar badge stays current.
     */
    private BroadcastReceiver konotorBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ZUtil.ZLog("Konotor", "refreshKonotorMessageCountBroadcast");
            refreshKonotorMessageCount();
        }
    };

    /**
     * Set by the login callback that setUpUserLoggedInCallBack registers. onResume then runs the
     * login-dependent calls, rebuilds the drawer header and clears the flag, so the work happens
     * once per login.
     */
    boolean mUserLoggedCallbackReceived = false;

    private UserLoggedInCallback mUserLoggedInCallBack;

    /**
     * The order of setup matters. setupActionBar must run before mNotificationIcon is hidden and
     * before enableDisableDrawer reads the custom view. setUpDrawer must run before
     * updateOpenOrdersStatus and makeLogInDependentCalls, because both need mDrawerLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.ordering_homenew);

        // Clears the window background drawable, so only the inflated layout draws the screen.
        this.getWindow().setBackgroundDrawable(null);

        showAppRatingDialog = true;

        inflater = LayoutInflater.from(this);

        // Mode 0 is Context.MODE_PRIVATE.
        prefs = getSharedPreferences("application_settings", 0);

        orderSDK = OrderSDK.getInstance();
        orderSDK.zll.addCallback(this);
        // The display width in pixels. It sizes the drawer headers (width / 3), the open-order
        // thumbnails (9 * width / 80) and the FAB margins (width / 40). For a width of 1080 these
        // are 360, 121 and 27 pixels.
        width = getWindowManager().getDefaultDisplay().getWidth();

        statusBarHeight = prefs.getInt("statusBarHeight", 0);

        // Registers this activity for location-change events. The matching removal is in
        // onDestroy, along with the orderSDK.zll callback added just above.
        orderSDK.addLocationChangedCallback(this);

        // The flag is static, so it carries over from any earlier instance. Resetting it here lets
        // the first location result of this instance start a search.
        searchCallInitiated = false;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // If the toolbar classes are missing, the error is logged and the screen carries on
        // without a support action bar.
        try {
            toolbar.setBackgroundColor(getBaseContext().getResources().getColor(R.color.color_primary));
            setSupportActionBar(toolbar);
        } catch (NoClassDefFoundError ex) {
            CrashReporter.logException(ex);
        }
        // Colours the status bar on Lollipop and later. Any failure is logged and the default
        // status bar is kept.
        if (ZUtil.isAndroidL()) {
            try {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.color_primary_dark));
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }

        homePager = (NoSwipeViewPager) findViewById(R.id.home_pager);
        // One offscreen page is kept, but getCount is 1, so the limit has no other page to retain.
        homePager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
        homePager.setOffscreenPageLimit(1);
        homePager.setCurrentItem(0);
        homePager.setSwipeable(false);

        // A launching intent with a query extra has its filters appended to the search fragment,
        // not used to replace them. See passFilterDataWrapper.
        if (getIntent() != null && getIntent().hasExtra("query")) {
            passFilterDataWrapper(getIntent().getExtras(), false);
        }
        setupActionBar();
        setUpDrawer();
        findViewById(R.id.locality_header_container).setVisibility(View.GONE);

        // The five receivers are registered on the application-context LocalBroadcastManager.
        // onDestroy unregisters each one on the same instance.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(tabNotificationReceiver,
                new IntentFilter("gcm-push-tab-notification"));

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(notificationReceiver,
                new IntentFilter("gcm-push-notification"));

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(konotorBroadcastReceiver,
                new IntentFilter("HotlineUnreadMessageCountChanged"));

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(preOrderExitReceiver,
                new IntentFilter("LOCAL_BROADCAST_EXIT_PRE_ORDER"));

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(planPurchaseStatusChangedReceiver,
                new IntentFilter("LOCAL_BROADCAST_PLAN_PURCHASE_STATUS_CHANGED"));

        Intent i = getIntent();
        String locationId = "";
        if(i != null && i.getExtras() != null) {

            // The promotion text is saved straight away with commit, so later reads of promo_param
            // see it.
            if(i.hasExtra("promo_param")){
                promotionText = i.getStringExtra("promo_param");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("promo_param", promotionText);
                editor.commit();
            }
            if(i.hasExtra("locationId")){
                locationId = i.getStringExtra("locationId");
            }
        }

        // The location check is skipped only when mSource is "router" and a non-empty locationId
        // came with the intent.
        if(!(mSource != null && mSource.equalsIgnoreCase("router")
                && locationId != null && !locationId.equals(""))) {
            // Only a state other than 1 or 0 forces a check here. onResume handles states 1 and 0.
            // With the permission granted, the check starts with argument 2. Otherwise, the
            // request with code 3 is answered in onRequestPermissionsResult.
            if(orderSDK.state != 1
                    && orderSDK.state != 0) {
                orderSDK.zll.forced = true;
                orderSDK.zll.getZone = true;

                ZUtil.ZLog("zll", "startLocationCheck - onCreate");
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    orderSDK.startLocationCheck(this, 2);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 3);
                }
            }
        }

        // Shows the open orders saved in OrderingTabStore right away. The network fetch in
        // onResume replaces them later.
        updateOpenOrdersStatus();

        if(OrderSDK.getInstance().isDefaultApp()) {
            sendGoogleAdIdToJumbo();
        }

        if(ZUtil.isUserLoggedIn(mContext)) {
            makeLogInDependentCalls();
            // Seconds are compared with seconds: currentTimeMillis / 1000 against the last tracked
            // time. Daily usage is sent at most once per 86400 seconds. For example, a last track
            // 90000 seconds ago sends a new one, and 50000 seconds ago does not.
            if(OrderSDK.getInstance().isDefaultApp() && (System.currentTimeMillis() / 1000L - AnalyticsTracker.getLastTrackedTime()) >= 86400L) {
                AnalyticsTracker.trackDailyUsage();
            }
        } else {
            // Logged-out users get a callback instead. Its flag is read in onResume, so the
            // login-dependent calls are delayed until the screen is visible again.
            setUpUserLoggedInCallBack();
        }

        logoutContainerVisibility();

        enableDisableDrawer();

        // Runs after enableDisableDrawer, so the icon starts hidden even if that call has just
        // made it visible.
        mNotificationIcon.setVisibility(View.GONE);

        // Deferred by 200 ms, after the first layout pass has been scheduled, so the status bar
        // height can be measured.
        homePager.postDelayed(new Runnable() {
            @Override
            public void run() {
                UiUtils.getStatusBarHeight(mContext);
            }
        }, 200);
    }

    /**
     * Runs on a new thread because AdvertisingIdClient.getAdvertisingIdInfo blocks and may not be
     * called on the main thread. With limit-ad-tracking on, an empty adid attribute is sent every
     * time. Otherwise the attribute is sent only when the ID differs from the stored ad_id. The
     * stored ID is updated whenever it changes, whatever the tracking setting. Any exception is
     * logged and the stored ID is left as it was.
     */
    private void sendGoogleAdIdToJumbo() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String lastAdId = PreferencesManager.getString("ad_id", "");

                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ZomatoOrderingHome.this);

                    String adId = adInfo.getId();

                    if (adInfo.isLimitAdTrackingEnabled())
                        AnalyticsTracker.trackUserAttribute(AnalyticsEventBuilder.userAttribute("adid", ""), "", "");
                    else if(!adId.equals(lastAdId))
                        AnalyticsTracker.trackUserAttribute(AnalyticsEventBuilder.userAttribute("adid", adId), "", "");


                    if(!adId.equals(lastAdId)){
                        SharedPreferences.Editor adPrefEditor = PreferencesManager.getPreferences().edit();
                        adPrefEditor.putString("ad_id",adId);
                        adPrefEditor.commit();
                    }
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }
        }).start();
    }

    /**
     * The callback only raises mUserLoggedCallbackReceived. It stays registered until onDestroy
     * unregisters it.
     */
    private void setUpUserLoggedInCallBack() {
        mUserLoggedInCallBack = new UserLoggedInCallback() {
            @Override
            public void userHasLoggedIn() {
                mUserLoggedCallbackReceived = true;
            }
        };
        UserLoginNotifier.register(mUserLoggedInCallBack);
    }


    /**
     * The page count comes from the length of ids, built from one string resource when the adapter
     * is created, so the pager has exactly one page.
     */
    private class HomePagerAdapter extends FragmentStatePagerAdapter {

        private String[] ids = {
                getResources().getString(R.string.search_header)
        };

        public HomePagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        /**
         * Stores null for the position instead of removing the key. A later get returns null, and
         * callers then fall back to instantiateItem.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object){
            fragments.put(position, null);
            super.destroyItem(container, position, object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // onDestroy hands null (no page); this support library's adapter no longer takes it
            if (object != null) {
                super.setPrimaryItem(container, position, object);
            }
        }

        /**
         * Position 0 builds a new SearchRestaurants from the activity's current intent extras and
         * records a soft reference to it. Any other position returns null, and none is ever
         * requested while getCount is 1.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment returnFragment = null;
            switch (position){
                case VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT:
                    SearchRestaurants searchRestaurants = new SearchRestaurants();
                    searchRestaurants.setArguments(getIntent().getExtras());
                    fragments.put(VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT, new SoftReference<Fragment>(searchRestaurants));
                    returnFragment =  searchRestaurants;
                    break;
                default:
                    break;
            }
            return  returnFragment;

        }

        @Override
        public int getCount() {
            return ids.length;
        }

        public String getPageTitle(int position) {
            return ids[position];
        }
    }


    /**
     * Applies filters from the filter screen or a router intent, replacing the fragment's filters.
     * A positive subzoneId is applied before the params, so the filters run against the new
     * subzone. Zero or a negative value leaves the subzone alone. The fallback asks the adapter
     * for the fragment it already holds at position 0, or has one built through getItem.
     */
    @Override
    public void passFilterData(HashMap<String, String> params, int subzoneId) {
        if (fragments.get(VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT) != null) {
            SearchRestaurants fragment = (SearchRestaurants)fragments.get(VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT).get();
            if(fragment != null) {
                if(subzoneId > 0)
                    fragment.updateDeliverySubZone(subzoneId);
                fragment.passFilterData(params);
            }
        } else {
            HomePagerAdapter adapter = (HomePagerAdapter) homePager.getAdapter();
            if (adapter != null) {
                try {
                    SearchRestaurants fragment = (SearchRestaurants)adapter.instantiateItem(homePager, VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT);
                    if(fragment != null) {
                        if(subzoneId > 0)
                            fragment.updateDeliverySubZone(subzoneId);
                        fragment.passFilterData(params);
                    }
                } catch (Exception ex) {
                    CrashReporter.logException(ex);
                }
            }
        }
    }
    /**
     * Syncs the hamburger icon to the drawer state once the views are restored. The toggle exists
     * only in the default app.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (OrderSDK.getInstance().isDefaultApp() && mActionBarDrawerToggle != null)
            mActionBarDrawerToggle.syncState();
    }

    /**
     * Both drawer headers are one third of the screen width tall. In the default app the drawer is
     * the screen width minus the action-bar height, so 1080 minus 168 gives 912 pixels. Other apps
     * lock the drawer closed and hide it.
     */
    private void setUpDrawer() {
        findViewById(R.id.drawer_user_container).getLayoutParams().height = width / 3;
        findViewById(R.id.drawer_guest_login_container).getLayoutParams().height = width / 3;

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (OrderSDK.getInstance().isDefaultApp()) {
            findViewById(R.id.left_drawer).setVisibility(View.VISIBLE);
            findViewById(R.id.left_drawer).getLayoutParams().width = width - (int) getResources().getDimension(R.dimen.actionbar_primary_height);
            setupDrawerToggleForDrawer();
            setUpUserSettingsInDrawer();
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            findViewById(R.id.left_drawer).setVisibility(View.GONE);
        }
    }

    /**
     * The toggle is tied to the toolbar found by id, so setupActionBar's setSupportActionBar call
     * and this toggle share the same Toolbar.
     */
    private void setupDrawerToggleForDrawer() {
        mDrawerLayout.setDrawerShadow(getResources().getDrawable(R.drawable.drawer_shadow), Gravity.LEFT);
        myStuffContainer = mDrawerLayout.findViewById(R.id.drawer_my_stuff);
        /* ActionBarDrawerToggle ties together the the proper interactions
        between the sliding drawer and the toolbar icon. */
        mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, (Toolbar) findViewById(R.id.toolbar),
                R.string.drawer_open, R.string.drawer_close ){

            public void onDrawerClosed(View view) {
                /* Called when a drawer has settled in a completely closed state. */
                if (view.findViewById(R.id.drawer_scroll) != null)
                    ((ScrollView) view.findViewById(R.id.drawer_scroll)).fullScroll(View.FOCUS_UP);
                // Every close of the drawer adds one to new_dismiss. The referral and stamps "new"
                // markers are hidden on the third close. Later launches hide them through the
                // check in setUpUserSettingsInDrawer. Closes 1 and 2 keep them, and the counter
                // keeps growing after 3.
                int dismissCount = prefs.getInt("new_dismiss", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("new_dismiss", ++dismissCount);
                editor.commit();

                if(prefs.getInt("new_dismiss", 0) == 3 && findViewById(R.id.referral_new).getVisibility() != View.GONE){
                    findViewById(R.id.referral_new).setVisibility(View.GONE);
                    findViewById(R.id.stamps_new).setVisibility(View.GONE);
                }
            }

            public void onDrawerOpened(View drawerView) {
                /* Called when a drawer has settled in a completely open state. */
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The keyboard is hidden on every slide event. The offset passed to super is
                // always 0, so the toggle icon does not animate with the drawer.
                hideKeyboard();
                super.onDrawerSlide(drawerView, 0);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                // Unlocks the drawer on every state change. This undoes any earlier locked mode
                // once the user starts dragging.
                if (mDrawerLayout!= null) {
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }
        };

        /* Set the drawer toggle as the DrawerListener. */
        mDrawerLayout.setDrawerListener(mActionBarDrawerToggle);
    }

    /**
     * Logged-in users see the profile header with photo, name and verified badge. Guests see the
     * login header. The "new" markers stay visible until new_dismiss reaches 3.
     */
    private void setUpUserSettingsInDrawer() {
        if (ZUtil.isUserLoggedIn(this)){
            findViewById(R.id.drawer_user_container).setVisibility(View.VISIBLE);
            findViewById(R.id.drawer_guest_login_container).setVisibility(View.GONE);
            setUserImageInDrawer();
            updateUserInfoInDrawer();
        } else {
            findViewById(R.id.drawer_user_container).setVisibility(View.GONE);
            findViewById(R.id.drawer_guest_login_container).setVisibility(View.VISIBLE);
        }

        if(prefs.getInt("new_dismiss", 0) < 3) {
            findViewById(R.id.referral_new).setVisibility(View.VISIBLE);
            findViewById(R.id.stamps_new).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.referral_new).setVisibility(View.GONE);
            findViewById(R.id.stamps_new).setVisibility(View.GONE);
        }
    }

    /**
     * The first matching extra wins. A plan purchase refreshes the plan, a searchRestaurants flag
     * refreshes the list, and a router source replaces the filters and closes an open drawer.
     * setIntent is not called, so a fragment built later by getItem still receives the launching
     * intent's extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        ZUtil.ZLog("Home", "onNewIntent");
        Bundle b = intent.getExtras();
        if(b != null) {
            if(b.containsKey("TREATS_PURCHASE_SUCCESS") && b.getBoolean("TREATS_PURCHASE_SUCCESS", false)) {
                refreshPlanPurchase();
            } else if(b.containsKey("searchRestaurants") && b.getBoolean("searchRestaurants", false)) {
                refreshSearchFragment(b);
            } else if(b.containsKey("Source") && "Router".equalsIgnoreCase(b.getString("Source"))) {
                passFilterDataWrapper(b, true);
                try {
                    if (mDrawerLayout.isDrawerOpen(findViewById(R.id.left_drawer))) {
                        openOrCloseDrawer();
                    }
                }catch (Exception ex) {
                    CrashReporter.logException(ex);
                }

            }
        }
        super.onNewIntent(intent);
    }

    /**
     * Refreshes the list with a TREATS_PURCHASE_SUCCESS bundle, then fetches the app config again
     * so the treats drawer entry and its stored flags update.
     */
    private void refreshPlanPurchase() {
        Bundle b = new Bundle();
        b.putBoolean("TREATS_PURCHASE_SUCCESS", true);
        refreshSearchFragment(b);
        try{
            new GetAppConfig().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch (Exception e){
            CrashReporter.logException(e);
        }
    }

    /**
     * Sends the bundle to refresh on the cached fragment, or on the one the adapter returns when
     * no entry is cached. An exception from the fallback is logged and nothing is refreshed.
     */
    private void refreshSearchFragment(Bundle bundle) {
        if (fragments.get(VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT) != null) {
            SearchRestaurants fragment = (SearchRestaurants)fragments.get(VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT).get();
            if(fragment != null)
                fragment.refresh(bundle, false, true);
        } else {
            HomePagerAdapter adapter = (HomePagerAdapter) homePager.getAdapter();
            if (adapter != null) {
                try {
                    SearchRestaurants fragment = (SearchRestaurants)adapter.instantiateItem(homePager, VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT);
                    if(fragment != null)
                        fragment.refresh(bundle, false, true);

                } catch (Exception ex) {
                    CrashReporter.logException(ex);
                }
            }
        }
    }

    /**
     * Turns "key=value" pairs into a filter map whose default sort is popular. For example,
     * "cuisine=1 & sort=rating" splits on & and the spaces around it into two pairs, giving {sort:
     * rating, cuisine: 1}. A pair without exactly one "=" is dropped, so "a=b=c" and "a=" both
     * vanish. A locationId of 0 or less leaves the subzone alone. A router call replaces the
     * filters; a launch appends them.
     */
    private void passFilterDataWrapper(Bundle b, boolean fromRouter) {
        int subzoneId = b.getInt("locationId", 0);
        String query = b.getString("query", "");

        List<String> queries = new ArrayList<>();


        if(!StringUtils.isBlank(query)) {
            if(query.contains("&")){
                queries = Arrays.asList(query.split("\\s*&\\s*"));
            } else {
                queries.add(query);
            }
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("sort", "popular");
        for(int i = 0; i < queries.size(); i++) {
            String[] parts = queries.get(i).split("=");
            if(parts != null && parts.length == 2)
                map.put(parts[0], parts[1]);
        }
        if(fromRouter) {
            passFilterData(map, subzoneId);
        } else {
            if (fragments.get(VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT) != null) {
                SearchRestaurants fragment1 = (SearchRestaurants)fragments.get(VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT).get();
                if(fragment1 != null) {
                    if(subzoneId > 0)
                        fragment1.updateDeliverySubZone(subzoneId);
                    fragment1.appendFilterData(map);
                }
            } else {
                HomePagerAdapter adapter = (HomePagerAdapter) homePager.getAdapter();
                if (adapter != null) {
                    try {
                        SearchRestaurants fragment1 = (SearchRestaurants)adapter.instantiateItem(homePager, VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT);
                        if(fragment1 != null) {
                            if(subzoneId > 0)
                                fragment1.updateDeliverySubZone(subzoneId);
                            fragment1.appendFilterData(map);
                        }
                    } catch (Exception ex) {
                        CrashReporter.logException(ex);
                    }
                }
            }
        }
    }

    /**
     * Reacts only to an action URL with the custom scheme and the host checked below, and a
     * non-blank first path segment. The segment is checked but not used, because the whole
     * active-tab list is fetched again. A URL without a scheme or host throws inside the try and
     * is only logged.
     */
    public void orderStatusUpdate(TabNotification tabNotification) {

        if(!destroyed && tabNotification != null){
            try{
                if(tabNotification.getActionUrl() != null && tabNotification.getActionUrl().trim().length() > 0) {
                    Uri uri = Uri.parse(tabNotification.getActionUrl());

                    if(uri != null && uri.getScheme().equals("zomato")){
                        if(uri.getHost().equals("delivery") || uri.getHost().equals("t")){
                            List<String> list = uri.getPathSegments();
                            if(list != null && list.size() > 0){
                                String tabId = list.get(0);
                                if(tabId != null && tabId.trim().length() > 0) {
                                    GetAllUserActiveTabs();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e){
                CrashReporter.logException(e);
            }
        }
    }

    /**
     * Loads the photo only when a thumbUrl is stored, as a square of the drawer image dimension.
     */
    public void setUserImageInDrawer() {
        ImageView userImage = (ImageView) findViewById(R.id.drawer_user_image);
        int imageSize = (int)getResources().getDimension(R.dimen.zimageview_drawer_user_image);
        if(!prefs.getString("thumbUrl", "").equals("")
                && prefs.getString("thumbUrl", "").length() > 0) {
            setImageFromUrlOrDisk(prefs.getString("thumbUrl", ""), userImage, "user", imageSize, imageSize, true);
        }
    }

    /**
     * The verified badge is a quarter of the photo size and is set in from the corner by the
     * regular padding plus size / 40. For a 160-pixel photo, the badge is 40 by 40 with 4 extra
     * pixels of margin.
     */
    public void updateUserInfoInDrawer() {

        String userName = prefs.getString("username", "");
        if (userName != null && userName.trim().length() > 0) {
            TextView userNameTV = ((TextView)findViewById(R.id.drawer_user_name));
            userNameTV.setText(userName);
        }
        if (prefs.getBoolean("verifiedUser", false)) {
            int imageSize = (int)getResources().getDimension(R.dimen.zimageview_drawer_user_image);
            ((FrameLayout.LayoutParams)findViewById(R.id.drawer_user_photo_verified).getLayoutParams()).setMargins(0, 0,
                    (int) getResources().getDimension(R.dimen.padding_regular) + imageSize / 40,
                    (int) getResources().getDimension(R.dimen.padding_regular) + imageSize / 40);
            ((FrameLayout.LayoutParams)findViewById(R.id.drawer_user_photo_verified).getLayoutParams()).width =  imageSize / 4;
            ((FrameLayout.LayoutParams)findViewById(R.id.drawer_user_photo_verified).getLayoutParams()).height =  imageSize / 4;
            findViewById(R.id.drawer_user_photo_verified).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.drawer_user_photo_verified).setVisibility(View.GONE);
        }
    }

    /**
     * This and the other drawer handlers below take a View so they fit the click-handler
     * signature. onActivityResult calls several of them with null after a login.
     */
    public void aboutus(View v) {
        OrderSDK.getInstance().aboutUs(this);
    }

    public void feedback(View v) {
        OrderSDK.getInstance().feedback(this);
    }

    /**
     * Opens the app's store listing through a market URI. If no activity can handle it, or
     * anything else fails, the error is logged and nothing opens.
     */
    public void rate(View v) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.application.zomato.ordering")));
        } catch (android.content.ActivityNotFoundException anfe) {
            CrashReporter.logException(anfe);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Logged-in users are sent to their profile, with a uid that defaults to 0. Guests start a
     * login tagged with the O2_DRAWER source.
     */
    public void navigateToUser(View view) {
        if (ZUtil.isUserLoggedIn(this)) {
            ZUtil.navigateToConsumerApp(this, "u", ""+ prefs.getInt("uid", 0));
        }
        else {
            Bundle bundle = new Bundle();
            bundle.putString("source", "O2_DRAWER");
            OrderSDK.getInstance().initiateLogin(this, bundle);
        }
    }

    /**
     * On confirmation, the logout intent is sent as a normal app-wide broadcast, not a local one,
     * before OrderSDK's logout runs.
     */
    public void logoutConfirm(View view) {
        ZTracker.logGAEvent(this, "O2_DRAWER", "SignOut", "");
        new CustomDialog.Builder(this)
                .setTitle(ResourceUtils.getString(R.string.logout))
                .setMessage(ResourceUtils.getString(R.string.logout_confirm))
                .setPositiveButtonText(ResourceUtils.getString(R.string.logout_caps))
                .setNegativeButtonText(ResourceUtils.getString(R.string.cancel_caps))
                .setDialogClickListener(new CustomDialog.DialogClickListener() {
                    @Override
                    public void onPositiveButtonClicked(CustomDialog dialog) {
                        dialog.dismiss();
                        Intent intent = new Intent("com.application.zomato.LOGOUT_INTENT");
                        sendBroadcast(intent);
                        logout();
                    }

                    @Override
                    public void onNegativeButtonClicked(CustomDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    public void logout() {
        OrderSDK.getInstance().logout(this);
    }

    public void referral(View v) {
        OrderSDK.referral(this);
    }

    public void zwallet(View v) {
        OrderSDK.zwallet(this);
    }

    public void stamps(View v) {
        OrderSDK.stamps(this);
    }

    public void myAddresses(View v) {
        OrderSDK.myAddresses(this);
    }

    public void manageCards(View v) {
        OrderSDK.manageCards(this);
    }

    public void orderHistory(View v) {
        // Passes the tabs collection from the latest GetAllUserActiveTabs result. It is null until
        // that fetch has finished.
        OrderSDK.orderHistory(this, mTabsCollection);
    }

    /**
     * Does nothing unless GetAppConfig has stored an active subscription and a non-blank
     * membership URL.
     */
    public void showTreatsMembership(View v) {
        if(prefs != null && prefs.getBoolean("treatsIsSubscribed", false) && !StringUtils.isBlank(prefs.getString("treatsMembershipUrl", ""))) {
            OrderSDK.showTreatsMembership(this, prefs.getString("treatsMembershipUrl", ""));
        }
    }

    /**
     * The saved cart is attached only when ZOrderHelperFunctions reports it as saved, so the
     * status page may open without one.
     */
    public void navigateToStatusPage() {
        Intent intent = new Intent(this, ZFragmentContainerActivity.class);
        intent.putExtra("OrderStatusFragment", true);
        if(ZOrderHelperFunctions.isCartSaved(mSavedCart)){
            intent.putExtra("savedCart", mSavedCart);
        }
        startActivity(intent);
    }

    public void favorite(View v) {
        OrderSDK.favorite(this);
    }

    public void faq(View v) {
        OrderSDK.getInstance().faq(this);
    }

    /**
     * Sets a grey background and clears the bitmap when the fade to full alpha starts. The
     * listener is removed at the end because the view's animator is shared, so a later animation
     * on the same view would otherwise run these callbacks again.
     */
    public void setBackgroundColor(final ImageView imageBackground) {
        imageBackground.setBackgroundResource(R.color.color_text_grey);
        imageBackground.animate().alpha(1.0f)
                .setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                imageBackground.setImageBitmap(null);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                imageBackground.animate().setListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });
    }


    /**
     * Fetches the app config through RequestWrapper with the app_config key and an 86400-second
     * window. Results are applied only when the activity is alive and the response reports
     * success. Its stored flags gate the referral, stamps and treats entries, the chat banner and
     * the blocker screen.
     */
    private class GetAppConfig extends AsyncTask<Void, Void, AppConfig> {

        @Override
        protected AppConfig doInBackground(Void... params) {
            String requestUrl = ApiClient.getBaseUrl() + "geto2appconfig.json?" + ApiParams.getCommonParams();
            int difference = 86400; //24 hours
            AppConfig appConfig = (AppConfig) RequestWrapper.RequestHttp(requestUrl, "app_config", difference);
            return appConfig;
        }

        @Override
        protected void onPostExecute(AppConfig appConfig) {
            super.onPostExecute(appConfig);
            if (!destroyed && appConfig != null && appConfig.isStatus()) {
                try {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("canApplyReferralPromo", appConfig.isCanApplyReferralPromo());
                    editor.putBoolean("referralEnabled", appConfig.isReferralsEnabled());
                    editor.putBoolean("orderIsRatingOptional", appConfig.getIsRatingOptional());
                    editor.putBoolean("orderLoyaltyEnabled", appConfig.isLoyaltyEnabled());
                    editor.putBoolean("ispriorityuser", appConfig.getIsPriority());
                    editor.putBoolean("isTrackUser", appConfig.getIsTrackUser());
                    editor.putBoolean("treatsIsSubscribed", appConfig.isTreatsSubscribed());
                    editor.putString("treatsMembershipUrl", appConfig.getTreatsMembershipUrl());
                    // Stored inverted: isPreCrystal is true when the crystal flow is not to be
                    // shown. The static CommonLib copy a few lines below is set the same way.
                    editor.putBoolean("isPreCrystal", ! appConfig.getIsShowCrystalFlow());

                    // The orders total and count are overwritten only when the new value is
                    // non-blank or positive, so a response without them keeps the stored values.
                    if(!StringUtils.isBlank(appConfig.getTotalOrdersValueDisplay()))
                        editor.putString("total_orders_value_display", appConfig.getTotalOrdersValueDisplay());

                    if(appConfig.getTotalOrdersCount() > 0)
                        editor.putInt("total_orders_count", appConfig.getTotalOrdersCount());


                    CommonLib.isPreCrystal = ! appConfig.getIsShowCrystalFlow();

                    editor.commit();

                    displayDrawerOptions(appConfig);

                    ZUtil.updateKonotorDetails(ZomatoOrderingHome.this);

                    // A blank or missing chat header sets an empty banner, so an earlier banner
                    // does not linger.
                    if (appConfig.getChatHeaderText() != null && appConfig.getChatHeaderText().trim().length() > 0)
                        Hotline.setConversationBannerMessage(getApplicationContext(), appConfig.getChatHeaderText());
                    else
                        Hotline.setConversationBannerMessage(getApplicationContext(), "");

                    // The drawer badge is updated from the unread count in the config response,
                    // which also refreshes the chat badge when Konotor is enabled.
                    refreshNotificationCount(appConfig.getUnread_notifications());

                    // A blocked user gets the blocker screen with its message and support email,
                    // sliding up from the bottom over this activity.
                    if(appConfig.isUserBlocked()) {
                        Intent intent = new Intent(ZomatoOrderingHome.this, ZFragmentContainerActivity.class);
                        intent.putExtra("BlockerFragment", true);
                        intent.putExtra("blocker_message", appConfig.getBlockerMessage());
                        intent.putExtra("support_email", appConfig.getSupportEmail());
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_anim);
                    }

                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }
        }

    }

    /**
     * Falls back to page 0 when the pager has not been created yet.
     */
    public int getFragmentVisible() {
        return homePager != null ? homePager.getCurrentItem() : VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT;
    }

    /**
     * Fills the action bar with a custom view. The default app shows the home affordance and no
     * back arrow. Other apps show the logo and a back arrow that calls onBackPressed. The
     * notification icon opens the notifications list, or chat when Konotor is enabled.
     */
    private void setupActionBar() {

        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        if (OrderSDK.getInstance().isDefaultApp()) {
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
        } else {
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        View v = inflater.inflate(R.layout.ordering_home_action_bar, null);
        actionBar.setCustomView(v);

        View backArrow = v.findViewById(R.id.ordering_back_arrow);
        if (OrderSDK.getInstance().isDefaultApp()) {
            backArrow.setVisibility(View.GONE);
        } else {
            backArrow.setVisibility(View.VISIBLE);
            backArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        // Before Lollipop the primary colour is set on the action bar here. Later versions get it
        // from the toolbar background set in onCreate.
        boolean applyMaterialDesign = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        if (! applyMaterialDesign)
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.color_primary));


        v.findViewById(R.id.locality_header_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.trackButtonClick(ZomatoOrderingHome.this, "O2Home", "HeaderDeliveryLocation");
                    startLocationSelectionFragment("O2OrderHome", "OrderHome");
                }
            }
        );

        mNotificationIcon = v.findViewById(R.id.notification_icon);
        mNotificationCount = (TextView) v.findViewById(R.id.notification_count);
        mNotificationCount.setTypeface(FontLoader.loadTypeface(mContext, FontLoader.FontStyle.Regular), 0);
        mNotificationIcon.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     if (!CommonLib.isKonotorEnabled)
                                                         navigateToNotifications(null);
                                                     else
                                                         startChat();
                                                 }
                                             }
        );
    }

    /**
     * The result comes back in onActivityResult under REQUEST_CODE_SELECT_LOCATION, with result
     * code 101 for a saved address or 102 for a plain locality.
     */
    public void startLocationSelectionFragment(String source, String callSource) {
        sendHomeLocationSelectionJumboEvent();
        Intent intent = new Intent(mContext, LocationSelectionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("LocationSelectionFragment", true);
        bundle.putString("call_source", callSource);
        bundle.putString("select_location_source", source);
        intent.putExtras(bundle);
        startActivityForResult(intent, ZUtil.REQUEST_CODE_SELECT_LOCATION);
    }

    private void sendHomeLocationSelectionJumboEvent() {
        AnalyticsTracker.trackEvent(AnalyticsEventBuilder.builder().setEventName("O2HomeLocationButtonClicked").build());
    }

    /**
     * Logged-out users start a login with request code 6. On RESULT_OK, onActivityResult calls
     * this method again, now logged in.
     */
    public void navigateToNotifications(View view) {
        ZTracker.logGAEvent(this, "O2_DRAWER", "Notifications",
                ZUtil.isUserLoggedIn(this) ? "loggedInUser" : "loggedOutUser");
        if (ZUtil.isUserLoggedIn(this)) {
            OrderSDK.getInstance().showNotifications(this);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("source", "O2_DRAWER");
            OrderSDK.getInstance().initiateLoginForResult(this, 6, bundle);
        }
    }

    /**
     * Closing also hides the soft keyboard when a view has focus.
     */
    public void openOrCloseDrawer() {
        if (mDrawerLayout.isDrawerOpen(findViewById(R.id.left_drawer))) {
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            mDrawerLayout.closeDrawer(findViewById(R.id.left_drawer));
        } else {
            mDrawerLayout.openDrawer(findViewById(R.id.left_drawer));
        }
    }

    public void actionBarSelected(View view) {
    }

    /**
     * destroyed is set first so in-flight callbacks stop touching views. setPrimaryItem with null
     * goes to the adapter override, which skips it. mDrawerLayout is set to null, so later drawer
     * updates do nothing. All steps share one try block, and super.onDestroy runs whatever happens
     * inside it.
     */
    @Override
    public void onDestroy() {
        try {
            destroyed = true;
            homePager.getAdapter().setPrimaryItem(homePager, VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT, null);
            homePager.setAdapter(null);
            homePager.removeAllViewsInLayout();
            fragments.clear();
            mDrawerLayout = null;

            orderSDK.zll.removeCallback(this);
            orderSDK.removeLocationChangedCallback(this);
            orderSDK.cache.clear();

            try {
                RequestWrapper.helper.close();
                UploadDBWrapper.helper.close();
            } catch(Exception e) {
                CrashReporter.logException(e);
            }

            UserLoginNotifier.unregister(mUserLoggedInCallBack);

            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(notificationReceiver);
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(tabNotificationReceiver);
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(konotorBroadcastReceiver);
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(preOrderExitReceiver);
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(planPurchaseStatusChangedReceiver);

        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        super.onDestroy();
    }

    /**
     * If the filter fragment is already added, it toggles its page. Otherwise a new one is added
     * with the framework FragmentManager under SearchFilterFragment.TAG.
     * executePendingTransactions makes getFilterFragment find it immediately. The analytics event
     * is logged in both cases.
     */
    public void showFilterFragment(String source, HashMap<String, String> existingFilters) {
        if (getFilterFragment() != null && getFilterFragment().isAdded()) {
            if (getFilterFragment() != null)
                getFilterFragment().filterPageUpOrDown();
        }

        else if (getFilterFragment() == null || ! getFilterFragment().isAdded()){
            FragmentManager fm = getFragmentManager();
            if (fm == null) {
                return;
            }
            SearchFilterFragment fragment = OrderSearchFilterFragment.newInstance(source, existingFilters);
            try {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(R.id.filter_fragment, fragment, SearchFilterFragment.TAG);
                transaction.commit();
                fm.executePendingTransactions();
            } catch (IllegalStateException ex) {
                CrashReporter.logException(ex);
            }
        }
        ZTracker.logGAEvent(this, "O2_FILTERS", "Filters", "");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // mFirstRunShown becomes true once checkinFirstRunShown is non-zero. After that, focus
        // changes skip these preference reads.
        if (hasFocus && ! mFirstRunShown) {
            if (prefs.getInt("checkinFirstRunShown", 0) == 0) {
                if ( prefs.getInt("APP_RUN_COUNTER", 0) == 1) {
                }
            } else
                mFirstRunShown = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 241 resets the drawer badge to 0, which hides it, whatever the result. Codes 1
        // to 6 and 9 come from login screens and repeat the blocked action only on RESULT_OK. Code
        // 999 is handled as the log messages say: accepting the location-settings change restarts
        // the check, and cancelling starts a search without location unless one has already run.
        if (requestCode == 241)
            refreshNotificationCount(0);
        else if (requestCode == 1 && resultCode == RESULT_OK)
            favorite(null);
        else if (requestCode == 2 && resultCode == RESULT_OK)
            orderHistory(null);
        else if (requestCode == 3 && resultCode == RESULT_OK)
            myAddresses(null);
        else if (requestCode == 4 && resultCode == RESULT_OK)
            manageCards(null);
        else if (requestCode == 5 && resultCode == RESULT_OK)
            zwallet(null);
        else if (requestCode == 9 && resultCode == RESULT_OK)
            startChat();
        else if (requestCode == 6 && resultCode == RESULT_OK)
            navigateToNotifications(null);
        else if(requestCode == 999 ) {

            switch (resultCode) {
                case Activity.RESULT_OK:
                    ZUtil.ZLog("zll", "User agreed to make required location settings changes.");
                    orderSDK.startLocationCheck(this);
                    break;
                case Activity.RESULT_CANCELED:
                    ZUtil.ZLog("zll", "User chose not to make required location settings changes.");
                    if (! searchCallInitiated)
                        initiateSearchRestaurantsCall();
                    break;
            }

        } else if (requestCode == ZUtil.REQUEST_CODE_SELECT_LOCATION ) {
            // Code 101 carries a saved address nested under addressSelectedBundle. The header
            // shows the upper-cased alias and the locality, so alias "home" with "Indiranagar"
            // reads "HOME - Indiranagar". Setting isLocationSelectedManually makes the next
            // displayLocalityFromResponse skip its address lookup once.
            if (resultCode == 101) {
                Bundle bundle = data.getBundleExtra("addressSelectedBundle");
                if (bundle != null && bundle.containsKey("addressSelected")) {
                    isLocationSelectedManually = true;

                    String localityName = bundle.getString("BUNDLE_KEY_LOCALITY_NAME", "");
                    String alias = bundle.getString("BUNDLE_KEY_ADDRESS_ALIAS", "");

                    if (alias != null && alias.trim().length() > 0) {
                        ((TextView)findViewById(R.id.locality_header)).setText(alias.toUpperCase(Locale.getDefault()) + " - " + localityName);
                    } else {
                        ((TextView)findViewById(R.id.locality_header)).setText(localityName);
                    }

                    findViewById(R.id.locality_header_container).setVisibility(View.VISIBLE);

                    if (fragments.get(VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT) != null) {
                        SearchRestaurants fragment1 = (SearchRestaurants)fragments.get(VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT).get();
                        if(fragment1 != null)
                            fragment1.refresh(bundle, true, true);
                    } else {
                        HomePagerAdapter adapter = (HomePagerAdapter) homePager.getAdapter();
                        if (adapter != null) {
                            try {
                                SearchRestaurants fragment1 = (SearchRestaurants) adapter.instantiateItem(homePager, VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT);
                                if (fragment1 != null)
                                    fragment1.refresh(bundle, true, true);
                            } catch (Exception e) {
                                CrashReporter.logException(e);
                            }
                        }
                    }
                }

            } else if (resultCode == 102) {
                // Code 102 carries a flat locality in the extras. A blank name shows the
                // detecting-location text instead. The fragment is refreshed whenever a locality
                // id is present, even if no name came with it.
                Bundle bundle = data.getExtras();
                if (bundle != null && bundle.containsKey("BUNDLE_KEY_LOCALITY_ID")) {
                    if (bundle.containsKey("BUNDLE_KEY_LOCALITY_NAME")) {

                        isLocationSelectedManually = true;

                        if (bundle.getString("BUNDLE_KEY_LOCALITY_NAME").trim().length() > 0)
                            ((TextView) findViewById(R.id.locality_header)).setText(bundle.getString("BUNDLE_KEY_LOCALITY_NAME"));
                        else
                            ((TextView) findViewById(R.id.locality_header)).setText(getResources().getString(R.string.detecting_location));
                    }

                    if (fragments.get(VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT) != null) {
                        SearchRestaurants fragment1 = (SearchRestaurants) fragments.get(VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT).get();
                        if (fragment1 != null)
                            fragment1.refresh(bundle, true, true);
                    } else {
                        HomePagerAdapter adapter = (HomePagerAdapter) homePager.getAdapter();
                        if (adapter != null) {
                            try {
                                SearchRestaurants fragment1 = (SearchRestaurants) adapter.instantiateItem(homePager, VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT);
                                if (fragment1 != null)
                                    fragment1.refresh(bundle, true, true);
                            } catch (Exception e) {
                                CrashReporter.logException(e);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Back presses are offered in turn: the filter fragment when its page state is 10, then the
     * search fragment, then an open drawer, then any pager page other than 0, then dismissable
     * suggestions. Only when all of these decline does the keyboard hide and the activity close.
     * Any exception is logged and the press is swallowed.
     */
    @Override
    public void onBackPressed() {
        try {

            if (getFilterFragment() != null && getFilterFragment().isAdded() && (getFilterFragment().mFilterPageState == 10)) {
                ZomatoFragment f = (ZomatoFragment) getFragmentManager().findFragmentById(R.id.filter_fragment);
                f.onBackPressed();
                return;
            }
            if (fragments.get(VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT) != null) {
                SearchRestaurants fragment = (SearchRestaurants)fragments.get(VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT).get();
                if(fragment != null) {
                    if (fragment.onBackPressed())
                        return;
                }
            }
            if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(findViewById(R.id.left_drawer))) {
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(findViewById(R.id.left_drawer));
                }
            }

            else if (homePager != null && homePager.getCurrentItem() != VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT)  {
                homePager.setCurrentItem(VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT, true);
            } else if (areSuggestionsDismissableOnSearchRestaurants()) {
                clearSuggestionsOnSearchRestaurants();
            } else {
                hideKeyboard();
                super.onBackPressed();
            }
        }
        catch (Exception ex) {
            CrashReporter.logException(ex);
        }
    }

    /**
     * Returns null when the tag belongs to a fragment of another type, instead of letting the cast
     * fail.
     */
    @Nullable
    private SearchFilterFragment getFilterFragment() {

        if (getFragmentManager() == null) {
            return null;
        }
        try {
            return (SearchFilterFragment) getFragmentManager().findFragmentByTag(SearchFilterFragment.TAG);
        }catch(ClassCastException ex) {
            return null;
        }
    }

    /**
     * Returns false when no fragment is found through either path, or when the fallback throws.
     */
    private boolean areSuggestionsDismissableOnSearchRestaurants() {
        if (fragments != null && fragments.get(VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT) != null) {
            SearchRestaurants fragment = (SearchRestaurants)fragments.get(VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT).get();
            if(fragment != null) {
                return fragment.areSuggestionsDismissable();
            }
        } else {
            if (homePager != null) {
                HomePagerAdapter adapter = (HomePagerAdapter) homePager.getAdapter();
                if (adapter != null) {
                    try {
                        SearchRestaurants fragment = (SearchRestaurants)adapter.instantiateItem(homePager, VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT);
                        if(fragment != null) {
                            return fragment.areSuggestionsDismissable();
                        }
                    } catch (Exception e) {
                        CrashReporter.logException(e);
                    }
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Clears suggestions through the same cached-then-adapter lookup as the check above, so both
     * reach the same fragment.
     */
    private void clearSuggestionsOnSearchRestaurants() {
        if (fragments != null && fragments.get(VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT) != null) {
            SearchRestaurants fragment = (SearchRestaurants)fragments.get(VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT).get();
            if(fragment != null) {
                fragment.dismissSuggestions();
            }
        } else {
            if (homePager != null) {
                HomePagerAdapter adapter = (HomePagerAdapter) homePager.getAdapter();
                if (adapter != null) {
                    try {
                        SearchRestaurants fragment = (SearchRestaurants)adapter.instantiateItem(homePager, VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT);
                        if(fragment != null) {
                            fragment.dismissSuggestions();
                        }
                    } catch (Exception e) {
                        CrashReporter.logException(e);
                    }
                }
            }
        }
    }

    /**
     * Refreshes active tabs, the wallet, the rating dialog, the location check, login-dependent
     * data, the plan state and the chat badge, in that order. An exception after super.onResume is
     * logged and the remaining steps are skipped.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();

            GetAllUserActiveTabs();

            if (prefs.getInt("NEW_ORDER_PLACED", 0) == 1 && ZUtil.isUserLoggedIn(this)) {
                mFetchZCredits = true;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("NEW_ORDER_PLACED", 0);
                // The same editor stores 0 and then removes the key, so the next read of
                // NEW_ORDER_PLACED returns 0 either way.
                editor.remove("NEW_ORDER_PLACED");
                editor.apply();
            }

            if (mFetchZCredits && OrderSDK.getInstance().isDefaultApp() && ZUtil.isUserLoggedIn(this)) {
                loadWallet();
                mFetchZCredits = false;

            } else {
                // Without a fresh load, the drawer shows the balance text cached by the last
                // WalletLoader result. Blank text hides it.
                setWalletBalanceinDrawer(prefs.getString("zCreditBalance", ""));
            }

            OrderSDK.getInstance().updateRatingDialog(this);

            // States 1 and 0, which onCreate leaves alone, trigger a forced check with argument 0
            // unless mSource is "router". mSource is reset first, so a later resume in the same
            // state checks again.
            if (! mSource.equalsIgnoreCase("router")
                    && (orderSDK.state == 1
                    || orderSDK.state == 0)) {
                mSource = "";
                orderSDK.zll.forced = true;
                orderSDK.zll.getZone = true;
                orderSDK.startLocationCheck(this, 0);
            }

            if (mUserLoggedCallbackReceived) {
                makeLogInDependentCalls();
                setUpUserSettingsInDrawer();
                mUserLoggedCallbackReceived = false;
            }

            if (mPlanPurchaseStatusChanged){
                refreshPlanPurchase();
                mPlanPurchaseStatusChanged = false;
            }

            refreshKonotorMessageCount();
        } catch (Exception e){
            CrashReporter.logException(e);
        }
    }

    /**
     * When true, the not-enabled and timed-out callbacks restart the location check with argument
     * 0 instead of starting a search. Any location callback clears it.
     */
    public boolean mCurrentLocationClicked = false;
    /**
     * Allows the order-details and rating screens to open only on the first finished tab fetch of
     * this instance.
     */
    public boolean firstRunInThisSession = true;
    String mSource = "";

    /**
     * Static, so it is shared across instances. It is set once a search refresh is sent, and reset
     * in onCreate and when the location permission is granted.
     */
    public static boolean searchCallInitiated = false;

    @Override
    public void onCoordinatesIdentified(Location location) {
        ZUtil.ZLog("zll", " onCoordinatesIdentified()");
        if(mCurrentLocationClicked){
            mCurrentLocationClicked = false;
        }
    }

    /**
     * Starts the search only once a city or a positive delivery subzone is known and no search has
     * run yet. The ZGeo variant below applies the same test.
     */
    @Override
    public void onLocationIdentified() {
        ZUtil.ZLog("zll", " onLocationIdentified() " + searchCallInitiated);
        if((orderSDK.currentCity != 0 || orderSDK.deliverySubzoneId > 0) && !searchCallInitiated) {
            initiateSearchRestaurantsCall();
        }
    }

    @Override
    public void onLocationIdentified(ZGeo geo) {
        ZUtil.ZLog("zll", " onLocationIdentified(ZGeo) " + searchCallInitiated);
        if((orderSDK.currentCity != 0 || orderSDK.deliverySubzoneId > 0) && !searchCallInitiated){
            initiateSearchRestaurantsCall();
        }
    }

    @Override
    public void onDifferentCityIdentified() {

    }

    /**
     * Unlike the other callbacks, this one starts a search even when one has already been sent.
     */
    @Override
    public void onLocationNotIdentified() {
        ZUtil.ZLog("zll", " onLocationNotIdentified()");
        initiateSearchRestaurantsCall();
    }

    /**
     * The header is shown again only if it holds a real locality, meaning text that is neither
     * empty nor the detecting-location placeholder.
     */
    @Override
    public void locationNotEnabled() {
        ZUtil.ZLog("zll", " locationNotEnabled()" + searchCallInitiated + " " + mCurrentLocationClicked);
        if(mCurrentLocationClicked){
            mCurrentLocationClicked = false;
            orderSDK.startLocationCheck(this, 0);

            boolean hasText = false;
            String locationText = ((TextView)findViewById(R.id.locality_header)).getText().toString();
            if(!"".equals(locationText) && !getResources().getString(R.string.detecting_location).equals(locationText)){
                hasText = true;
            }

            if(hasText){
                findViewById(R.id.locality_header_container).setVisibility(View.VISIBLE);
            }
        } else if(!searchCallInitiated) {
            initiateSearchRestaurantsCall();
        }
    }

    /**
     * Mirrors locationNotEnabled, including the header test, but restarts the check before
     * clearing mCurrentLocationClicked.
     */
    @Override
    public void onLocationTimedOut() {
        ZUtil.ZLog("zll", " onLocationTimedOut() " + orderSDK.state + " " + mCurrentLocationClicked);
        if(mCurrentLocationClicked){
            orderSDK.startLocationCheck(this, 0);
            mCurrentLocationClicked = false;

            boolean hasText = false;
            String locationText = ((TextView)findViewById(R.id.locality_header)).getText().toString();
            if(!"".equals(locationText) && !getResources().getString(R.string.detecting_location).equals(locationText)){
                hasText = true;
            }

            if(hasText){
                findViewById(R.id.locality_header_container).setVisibility(View.VISIBLE);
            }
        } else if(!searchCallInitiated) {
            initiateSearchRestaurantsCall();
        }
    }

    /**
     * A network error during location lookup still lets the list load once, using whatever subzone
     * OrderSDK already holds.
     */
    @Override
    public void onNetworkError() {
        ZUtil.ZLog("zll", " onNetworkError()");
        if(!searchCallInitiated) {
            initiateSearchRestaurantsCall();
        }
    }

    /**
     * Refreshes the list for OrderSDK's current delivery subzone with no selected address. The
     * cached path needs a live referent, so a cleared soft reference goes to the adapter path.
     * There the flag is set once instantiateItem returns without throwing, even if the fragment is
     * null.
     */
    private void initiateSearchRestaurantsCall(){
        ZUtil.ZLog("zll", " initiateSearchRestaurantsCall()");
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_KEY_LOCALITY_ID", orderSDK.deliverySubzoneId);
        bundle.putSerializable("BUNDLE_KEY_SELECTED_ADDRESS", null);

        if (fragments != null && fragments.get(VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT) != null
                && fragments.get(VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT).get() != null) {
            try {
                if (fragments.get(VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT).get() instanceof SearchRestaurants){
                    ((SearchRestaurants)fragments.get(VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT).get()).refresh(bundle, true, true);
                    searchCallInitiated = true;
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        else
        {
            HomePagerAdapter adapter = (HomePagerAdapter) homePager.getAdapter();
            if (adapter != null) {
                try {
                    SearchRestaurants fragment = (SearchRestaurants) adapter.instantiateItem(homePager, VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT);
                    if (fragment != null)
                        fragment.refresh(bundle, true, true);
                    searchCallInitiated = true;
                } catch (Exception e) {

                    CrashReporter.logException(e);
                }
            }
        }
    }

    /**
     * Delegates to ImageLoader at the requested width and height.
     */
    private void setImageFromUrlOrDisk(final String url, final ImageView imageBackground, String callingFrom, int width, int height, boolean showPlaceholder)
    {
        ImageLoader.load(imageBackground, url, width, height);
    }
    /**
     * Builds "CITY - subzone" from the parts that are present, so "Delhi" and "Saket" give "DELHI
     * - Saket", and a blank city gives "Saket". The header is overwritten only when it is empty or
     * shows the placeholder, so alias text from a chosen address stays. The subzone name and id
     * are always saved. A positive city_id also updates OrderSDK, the city preferences and the
     * city callback, and reloads the wallet when the city changed.
     */
    public void displayLocalityFromResponse(String deliverySubZone,String localityLatLng,int subzoneId, String city, int city_id){
        String locality = "";
        if (city != null && city.trim().length() > 0) locality += city.toUpperCase() + " - ";

        if (deliverySubZone != null && deliverySubZone.trim().length() > 0) locality += deliverySubZone;
        TextView localityTextView = (TextView)findViewById(R.id.locality_header);
        if (localityTextView.getText() == null ||
                localityTextView.getText().toString().trim().length() == 0 ||
                getResources().getString(R.string.detecting_location).equals(localityTextView.getText().toString()))
            localityTextView.setText(locality);

        // With a network, the address lookup runs unless a manual selection has just been made.
        // That selection is consumed here, so only the next response skips the lookup.
        if (ApiParams.isNetworkAvailable(getApplicationContext())){
            if(isLocationSelectedManually){
                isLocationSelectedManually = false;
            } else {
                new UpdateHeaderAddress(subzoneId, deliverySubZone).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        if (locality.trim().length() > 0 )
            findViewById(R.id.locality_header_container).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.locality_header_container).setVisibility(View.GONE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("PREF_KEY_SUBZONE_NAME", deliverySubZone);
            editor.putInt("PREF_KEY_SUBZONE_ID", subzoneId);

            if(city_id > 0) {
                if (orderSDK.city_id != city_id) {
                    orderSDK.city_id = city_id;
                    loadWallet();
                }

                orderSDK.deliverySubzoneId = subzoneId;
                orderSDK.deliverySubzoneName = deliverySubZone;

                PreferencesManager.putInt("o2_city_id",city_id);
                editor.putInt("city_id", city_id);
                editor.putInt("delivery_locality",subzoneId);
                editor.putString("delivery_location",deliverySubZone);
                editor.putBoolean("delivery_subzone_selected", true);
                orderSDK.cityChangeCallback(city_id);
            }

            editor.commit();
        }

        // Enables the drawer extras once "my stuff" is hidden. delivery_subzone_selected and
        // city_id have just been written, so enableDisableDrawer can now show them.
        if(myStuffContainer != null && myStuffContainer.getVisibility() != View.VISIBLE) {
            enableDisableDrawer();
        }

    }

    public void hideLocality(){
        findViewById(R.id.notification_icon).setVisibility(View.GONE);
        findViewById(R.id.locality_header_container).setVisibility(View.GONE);
    }

    public void showLocality(){
        findViewById(R.id.notification_icon).setVisibility(View.VISIBLE);
        findViewById(R.id.locality_header_container).setVisibility(View.VISIBLE);
    }

    /**
     * With no focused view, the call throws inside the try and is only logged.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }catch(Exception ex){
            CrashReporter.logException(ex);
        }
    }

    /**
     * The service type is set to DELIVERY before loading the wallet for OrderSDK's current city.
     * The amount and text are cached on every result that has balance text. The drawer shows the
     * text only when the amount is above 0 and the text is non-blank, so an amount of 0 hides it.
     * A RejectedExecutionException or any other failure is logged and nothing changes.
     */
    private void loadWallet() {
        try {
            ServiceTypeManager.getInstance().setServiceType("DELIVERY");
            new WalletLoader() {

                @Override
                protected void onStart() {

                }

                @Override
                protected void onFinish(ZWalletWrapper zWalletWrapper) {
                    if(!destroyed) {
                        WalletBalance balance = zWalletWrapper.getWallet();


                        if (balance != null && balance.getBalanceText() != null) {
                            prefs.edit().putString("zCreditBalanceAmount", String.valueOf(balance.getAmount())).apply();
                            prefs.edit().putString("zCreditBalance", balance.getBalanceText()).apply();

                            if(balance.getAmount() > 0 && balance.getBalanceText().trim().length() > 0) {
                                setWalletBalanceinDrawer(balance.getBalanceText());
                            } else {
                                setWalletBalanceinDrawer("");
                            }
                        }
                    }
                }

                @Override
                protected void onError() {

                }
            }.loadWallet(this, orderSDK.city_id, 0);
        }catch (RejectedExecutionException ex) {
            CrashReporter.logException(ex);
        }
        catch (Exception e) {
            CrashReporter.logException(e);
        }

    }

    /**
     * Does nothing once onDestroy has cleared mDrawerLayout. Blank text hides the credits line.
     */
    private void setWalletBalanceinDrawer(String amount) {
        if(mDrawerLayout != null) {
            if(amount != null && amount.trim().length() > 0 ) {
                mDrawerLayout.findViewById(R.id.zcredits_tv).setVisibility(View.VISIBLE);
                ((TextView)mDrawerLayout.findViewById(R.id.zcredits_tv)).setText(amount);
            } else {
                mDrawerLayout.findViewById(R.id.zcredits_tv).setVisibility(View.GONE);
            }
        }
    }


    /**
     * Loads the user's tabs and the saved cart. Results are ignored after destroy or without a
     * drawer. On success, or when a cart is saved, the open orders are redrawn and
     * OrderingTabStore is cleared and refilled. On the first finished fetch in the default app, it
     * may open order details for an overdue delivery, or else the rating screen for the first
     * unrated tab.
     */
    private void GetAllUserActiveTabs() {
        new GetMintTabsAsync(mContext) {

            @Override
            protected void onStart() {

            }

            @Override
            protected void inProgress() {
                mSavedCart = ZUtil.getSavedCartFromCache();
            }

            @Override
            protected void onFinish(Boolean isMintBased, ZTabsCollection tabsCollection) {

                if(!destroyed) {
                    mTabsCollection = tabsCollection;

                    if(mDrawerLayout != null) {
                        if ((ZOrderHelperFunctions.isCartSaved(mSavedCart)) || (mTabsCollection != null
                                && mTabsCollection.getStatus() != null && mTabsCollection.getStatus().equalsIgnoreCase("success"))) {
                            ZUtil.ZLog("DBug", mTabsCollection != null ? mTabsCollection.getStatus() : "");
                            ZUtil.ZLog("TabCollection", "Response Success");

                            displayOpenOrders(mTabsCollection != null ? mTabsCollection.getOrderingTabs() : null);

                            // A present but empty list clears the store without touching
                            // CURRENTLY_OPEN_ORDER. A null list with a collection present sets it
                            // to false and hides the open-orders block.
                            if (mTabsCollection != null && mTabsCollection.getOrderingTabs() != null) {
                                ZUtil.ZLog("TabCollection", "Ordering Tabs");
                                OrderingTabStore store = new OrderingTabStore(ZomatoOrderingHome.this);
                                store.clearTabStore();

                                if(!mTabsCollection.getOrderingTabs().isEmpty()) {
                                    prefs.edit().putBoolean("CURRENTLY_OPEN_ORDER", true).commit();
                                    for (ZTab tab : mTabsCollection.getOrderingTabs()) {
                                        store.setTab(tab);
                                        if (tab.getStatus() != 1 && tab.getStatus() == 2) {
                                        }
                                    }
                                }
                            } else if (mTabsCollection != null) {
                                prefs.edit().putBoolean("CURRENTLY_OPEN_ORDER", false).commit();
                                mDrawerLayout.findViewById(R.id.me_open_orders_container).setVisibility(View.GONE);
                            }

                            if(OrderSDK.getInstance().isDefaultApp() && mTabsCollection != null) {
                                if (mTabsCollection.getOrderingTabs() != null && !mTabsCollection.getOrderingTabs().isEmpty() && firstRunInThisSession) {
                                    // pick the tab with the earliest scheduled delivery time
                                    long minDeliveryTime = 0;
                                    ZTab activeTab = null;
                                    // minDeliveryTime of 0 means no tab has been chosen yet. The
                                    // outer if has no braces and controls the whole inner if/else,
                                    // so tabs with no delivery timestamp, or one equal to their
                                    // creation time, are skipped. For delivery times 1000, 900
                                    // (created at 900) and 800, the result is the tab at 800.
                                    for (ZTab tab : mTabsCollection.getOrderingTabs()) {
                                        if(tab.getDeliveryTimestamp() > 0 && tab.getDeliveryTimestamp() != tab.getCreatedTimestamp())
                                        if (minDeliveryTime < 1) {
                                            minDeliveryTime = tab.getDeliveryTimestamp();
                                            activeTab = tab;
                                        } else {
                                            if (tab.getDeliveryTimestamp() < minDeliveryTime) {
                                                minDeliveryTime = tab.getDeliveryTimestamp();
                                                activeTab = tab;
                                            }
                                        }
                                    }

                                    // Details open only for a non-preorder tab whose delivery time
                                    // has already passed. A preorder never opens here.
                                    if (activeTab != null && !activeTab.getDeliveryMode().equals("preorder") && checkIfCurrentTimeIsAfterDeliveryTime(activeTab)) {
                                        Intent intent = new Intent(ZomatoOrderingHome.this, CrystalDetailsActivity.class);
                                        intent.putExtra("fromOrderingFlow", true);
                                        // If the tab is too large to attach, it is left out and
                                        // the tabId extra still identifies the order.
                                        try {
                                            intent.putExtra("tab", activeTab);
                                        } catch (OutOfMemoryError e) {
                                            //ignore
                                        }
                                        intent.putExtra("tabId", activeTab.getId());
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_anim);
                                    }

                                }
                                // The rating screen opens for the first unrated tab only when no
                                // non-preorder order is active, so it never competes with the
                                // details screen for a live order.
                                if(noActiveOrderExisting() && mTabsCollection.getUnratedTabs() != null && !mTabsCollection.getUnratedTabs().isEmpty() && firstRunInThisSession) {
                                    ZUtil.ZLog("TabCollection", "UnRated Tabs");
                                    ZTab unratedTab = mTabsCollection.getUnratedTabs().get(0);
                                    if (unratedTab != null) {
                                        Intent intent = new Intent(ZomatoOrderingHome.this, CrystalDetailsActivity.class);
                                        intent.putExtra("fromOrderingFlow", false);
                                        intent.putExtra("fromRatingFlow", true);
                                        try {
                                            intent.putExtra("tab", unratedTab);
                                        } catch (OutOfMemoryError e) {
                                            //ignore
                                        }
                                        intent.putExtra("tabId", unratedTab.getId());
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_anim);
                                    }
                                }
                            }


                        }
                        // Cleared after any finished fetch that reaches the drawer, even one that
                        // matched neither condition, so the popups are offered at most once per
                        // instance.
                        firstRunInThisSession = false;
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Counts the tabs that are not preorders. A null or empty tab list counts as none, so it
     * returns true.
     */
    private boolean noActiveOrderExisting() {
        int count = 0;
        if(mTabsCollection != null &&
                mTabsCollection.getOrderingTabs() != null &&
                !mTabsCollection.getOrderingTabs().isEmpty()) {
            for(ZTab orderingTab : mTabsCollection.getOrderingTabs()) {
                if(!orderingTab.getDeliveryMode().equals("preorder")) {
                    count++;
                }
            }
        }



        return count <= 0;
    }

    /**
     * Compares in seconds. With now at 1000, a delivery timestamp of 900 gives true and 1100 gives
     * false. A delivery timestamp of 0 or below, or one equal to the creation time, always gives
     * false.
     */
    private boolean checkIfCurrentTimeIsAfterDeliveryTime(ZTab tab) {
        boolean isActive = false;
        if(tab != null){
            long now = (new Date()).getTime()/1000;

            if(tab.getDeliveryTimestamp() > 0 && tab.getDeliveryTimestamp() != tab.getCreatedTimestamp()){
                if(now >= tab.getDeliveryTimestamp()){
                    isActive = true;
                }
            }


        }

        return isActive;
    }

    /**
     * Shown when there is at least one tab or a saved cart. The list is rebuilt from scratch with
     * a snippet per tab that has a non-blank id, and each snippet opens that order's details. The
     * separator appears only when tabs exist. With only a saved cart, the block shows no rows but
     * the FAB still appears.
     */
    private void displayOpenOrders(ArrayList<ZTab> tabCollection) {
        if(mDrawerLayout != null) {
            ViewGroup vg = (ViewGroup) mDrawerLayout.findViewById(R.id.me_open_orders_container);
            View bottomSeperator = mDrawerLayout.findViewById(R.id.open_orders_seperator);
            if ((tabCollection != null && tabCollection.size() > 0) || ZOrderHelperFunctions.isCartSaved(mSavedCart)) {
                vg.removeAllViews();
                showFAB(tabCollection);
                if (tabCollection != null) {
                    for (final ZTab tab : tabCollection) {
                        if (tab != null && tab.getId() != null && tab.getId().trim().length() > 0) {
                            View snippet = inflater.inflate(R.layout.ordering_me_open_order_snippet, null);
                            int imageSize = (9 * width)/80;
                            Restaurant r = tab.getRestaurant();
                            RoundedImageView imageView = (RoundedImageView)snippet.findViewById(R.id.me_order_restaurant_image);
                            imageView.setOval(false);
                            String orderStatus = tab.getDeliveryLabel() != null ? getResources().getString(R.string.order_status, tab.getDeliveryLabel()) : "";
                            ((TextView)snippet.findViewById(R.id.me_order_status)).setText(orderStatus);
                            ZOrderHelperFunctions.setDeliveryStatusTextColor(tab, (TextView) snippet.findViewById(R.id.me_order_status));
                            if(tab.getDeliveryTimeText() != null && tab.getDeliveryTimeText().trim().length() > 0) {
                                ((TextView) snippet.findViewById(R.id.me_delivery_time_text)).setText(tab.getDeliveryTimeText());
                                snippet.findViewById(R.id.me_delivery_time_text).setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                snippet.findViewById(R.id.me_delivery_time_text).setVisibility(View.GONE);
                            }
                            setImageFromUrlOrDisk(r.getThumbimage(), imageView, "restaurant", imageSize, imageSize, true);
                            ((TextView)snippet.findViewById(R.id.me_order_restautant_name)).setText(r.getName());

                            snippet.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(getApplicationContext(), CrystalDetailsActivity.class);
                                    intent.putExtra("tabId", tab.getId());
                                    startActivity(intent);
                                }
                            });
                            vg.addView(snippet);
                        }
                    }
                    if (tabCollection.size() > 0) {
                        bottomSeperator.setVisibility(View.VISIBLE);
                    }
                }
                vg.setVisibility(View.VISIBLE);
            } else {
                vg.setVisibility(View.GONE);
                bottomSeperator.setVisibility(View.GONE);
                removeFAB();
            }
        }
    }

    /**
     * Only the default app gets the FAB. Its margin is width / 40, so 27 pixels on a 1080-pixel
     * screen. The badge shows the tab count, for example "2" for two tabs, and is hidden when
     * there are none. A tap opens the order status page.
     */
    private void showFAB(ArrayList<ZTab> tabCollection) {
        if(OrderSDK.getInstance().isDefaultApp()) {
            findViewById(R.id.fab_home_container).setVisibility(View.VISIBLE);

            int margin = width / 40;

            ((FrameLayout.LayoutParams) findViewById(R.id.fab_icon).getLayoutParams()).setMargins(0, margin, margin, margin);

            if (tabCollection != null && tabCollection.size() > 0) {
                findViewById(R.id.fab_order_count).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.fab_order_count)).setText("" + tabCollection.size());
                ((FrameLayout.LayoutParams) findViewById(R.id.fab_order_count).getLayoutParams()).setMargins(0,
                        (int) getResources().getDimension(R.dimen.rating_container_corner),
                        (int) getResources().getDimension(R.dimen.rating_container_corner)
                        , 0);

            } else {
                findViewById(R.id.fab_order_count).setVisibility(View.GONE);
            }


            findViewById(R.id.fab_home_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToStatusPage();

                }
            });
        } else {
            removeFAB();
        }
    }

    /**
     * Checks visibility first so a FAB that is already hidden is left untouched.
     */
    private void removeFAB() {
        if(findViewById(R.id.fab_home_container).getVisibility() != View.GONE)
        findViewById(R.id.fab_home_container).setVisibility(View.GONE);
    }

    /**
     * Builds the list from tabs saved in OrderingTabStore, skipping ids whose tab can no longer be
     * read. It runs only when the drawer has the open-orders container.
     */
    private void updateOpenOrdersStatus() {
        if (mDrawerLayout != null && mDrawerLayout.findViewById(R.id.me_open_orders_container) != null) {
            OrderingTabStore store = new OrderingTabStore(this);
            ArrayList<String> ids = store.getAllTabId();
            ZUtil.ZLog("TabCollection", "updateOrderStatus");
            ZTab tab;
            ArrayList<ZTab> tabCollection = new ArrayList<>();
            for (String id : ids) {
                ZUtil.ZLog("TabCollection", "tabId: " + id);
                tab = store.getTab(id);
                if (tab != null)
                    tabCollection.add(tab);
            }

            mSavedCart = ZUtil.getSavedCartFromCache();

            displayOpenOrders(tabCollection);
        }
    }

    /**
     * The referral entry shows when either referral flag is on, and stamps show when loyalty is
     * on. The treats entry needs a subscription and a membership URL. Its status text and colour
     * are applied only when present, and the colour also has to pass ZUtil.isValidColor before
     * Color.parseColor reads it.
     */
    private void displayDrawerOptions(AppConfig appConfig) {
        try{
            if (appConfig.isReferralsEnabled() || appConfig.isCanApplyReferralPromo())
                findViewById(R.id.referral_container).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.referral_container).setVisibility(View.GONE);

            if(appConfig.isLoyaltyEnabled()) {
                findViewById(R.id.stamps_container).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.stamps_container).setVisibility(View.GONE);
            }

            if(appConfig.isTreatsSubscribed() && !StringUtils.isBlank(appConfig.getTreatsMembershipUrl())) {
                findViewById(R.id.treats_membership).setVisibility(View.VISIBLE);
                if(!StringUtils.isBlank(appConfig.getTreatsMembershipStatus()))
                    ((ZCustomLabelCell)findViewById(R.id.treats_membership)).setSubtextString(appConfig.getTreatsMembershipStatus());

                if(!StringUtils.isBlank(appConfig.getTreatsMembershipStatusColor()) && ZUtil.isValidColor(appConfig.getTreatsMembershipStatusColor()))
                    ((ZCustomLabelCell)findViewById(R.id.treats_membership)).setCustomSubTitleTextColor(Color.parseColor(appConfig.getTreatsMembershipStatusColor()));

            } else {
                findViewById(R.id.treats_membership).setVisibility(View.GONE);
            }
        } catch (Exception e){
        } catch (Error e){
        }

    }

    /**
     * A count of 0 or less hides the drawer badge. This method reads mDrawerLayout directly, so it
     * depends on onDestroy not having run yet. Its async callers check destroyed first.
     */
    public void refreshNotificationCount(int count) {
        TextView notification = (TextView)mDrawerLayout.findViewById(R.id.drawer_notification_count);
        if(count <= 0)
            notification.setVisibility(View.GONE);
        else {
            notification.setVisibility(View.VISIBLE);
            notification.setText(String.valueOf(count));
        }

        if(CommonLib.isKonotorEnabled){
            refreshKonotorMessageCount();
        }
    }



    /**
     * Posts an empty form to the unread-notifications endpoint. A failed request or parse leaves
     * the count at 0, which hides the badge. The stream is closed in finally whether parsing
     * worked or not.
     */
    private class GetUnreadNotifications extends AsyncTask<Void, Void, Void> {

        int unreadCount = 0;

        @Override
        protected Void doInBackground(Void... voids) {
            String url = ApiClient.getBaseUrl() + "getunreadordernotifications.json?" + ApiParams.getCommonParams();
            ZUtil.ZLog("url", url);

            InputStream is = null;

            try {
                is = ApiParams.toStream(PostWrapper.getPostResponse(url, new FormBody.Builder().build(), ZomatoOrderingHome.this));
                GsonGenericUnreadNotificationsResponseObject response = OrderGsonParser.parseUnreadNotificationsResponse(is);
                if(response != null) {
                    unreadCount = response.getUnreadCount();
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        CrashReporter.logException(e);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if(!destroyed)
                refreshNotificationCount(unreadCount);
        }
    }

    /**
     * Adds one to APP_RUN_COUNTER, which onWindowFocusChanged reads, and gives the crash reporter
     * the stored uid and username. It runs once per makeLogInDependentCalls.
     */
    private class ThirdPartyLoggingAsync extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            try {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("APP_RUN_COUNTER", prefs.getInt("APP_RUN_COUNTER", 0) + 1);
                CrashReporter.setUserId("" + prefs.getInt("uid", 0));
                CrashReporter.setUserName(prefs.getString("username", ""));
                editor.commit();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
            return null;
        }
    }

    /**
     * The notification icon, locality header and "my stuff" section show only once a positive city
     * id exists and delivery_subzone_selected is saved. displayLocalityFromResponse writes both.
     * The header is shown only when it holds real text.
     */
    public void enableDisableDrawer() {
        if(actionBar != null && actionBar.getCustomView() != null) {
            View v = actionBar.getCustomView();
            if (orderSDK != null
                    && orderSDK.city_id > 0
                    && prefs != null && prefs.getBoolean("delivery_subzone_selected", false)) {

                if (v.findViewById(R.id.notification_icon).getVisibility() != View.VISIBLE)
                    v.findViewById(R.id.notification_icon).setVisibility(View.VISIBLE);

                boolean hasText = false;
                String locationText = ((TextView)findViewById(R.id.locality_header)).getText().toString();
                if(!"".equals(locationText) && !getResources().getString(R.string.detecting_location).equals(locationText)){
                    hasText = true;
                }

                if(hasText){
                    findViewById(R.id.locality_header_container).setVisibility(View.VISIBLE);
                }

                if(myStuffContainer != null)
                    myStuffContainer.setVisibility(View.VISIBLE);
            } else {
                if (v.findViewById(R.id.notification_icon).getVisibility() != View.GONE)
                    v.findViewById(R.id.notification_icon).setVisibility(View.GONE);

                if (v.findViewById(R.id.locality_header_container).getVisibility() != View.GONE) {
                    v.findViewById(R.id.locality_header_container).setVisibility(View.GONE);
                }

                if(myStuffContainer != null)
                    myStuffContainer.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Asks Hotline for the unread count and shows it on the action-bar badge when above 0. The
     * callback status is not checked.
     */
    private void refreshKonotorMessageCount() {
        ZUtil.ZLog("Konotor", "refreshKonotorMessageCount()");
        if(Hotline.getInstance(getApplicationContext()) != null && mNotificationCount != null) {
            Hotline.getInstance(getApplicationContext()).getUnreadCountAsync(new UnreadCountCallback() {
                @Override
                public void onResult(HotlineCallbackStatus hotlineCallbackStatus, int i) {
                    if (i > 0) {
                        mNotificationCount.setVisibility(View.VISIBLE);
                        mNotificationCount.setText("" + i);
                    } else {
                        mNotificationCount.setVisibility(View.GONE);
                    }

                }
            }
            );
        }
    }

    /**
     * Logged-out users start a login with request code 9, and onActivityResult calls this method
     * again on RESULT_OK. A config fetch that is still running makes a second tap do nothing.
     */
    private void startChat(){
        if(ZUtil.isUserLoggedIn(this)) {
            if(!getKonotorChatSettingsRunning) {
                ChatConfigLoader.fetchChatConfig(this, this, ChatType.ORDER);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("source", "OrderHome");
            OrderSDK.getInstance().initiateLoginForResult(this, 9, bundle);
        }
    }

    /**
     * The home button hides the keyboard and then follows the same chain as a hardware back press.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = false;

        switch (item.getItemId()) {

            case android.R.id.home:
                hideKeyboard();
                onBackPressed();
                returnVal = true;
                break;
            default:
                returnVal = super.onOptionsItemSelected(item);
                break;

        }
        return returnVal;
    }

    /**
     * A RejectedExecutionException from the pool is dropped. If it comes from the first task, the
     * second is never started.
     */
    private void makeLogInDependentCalls() {
        try {
            new GetAppConfig().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new ThirdPartyLoggingAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException e) {
        }
        logoutContainerVisibility();
    }


    /**
     * The logout entry is visible only while ZUtil reports a logged-in user.
     */
    private void logoutContainerVisibility() {
        if (ZUtil.isUserLoggedIn(mContext)) {
            findViewById(R.id.logout_container).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.logout_container).setVisibility(View.GONE);
        }
    }

    /**
     * Set by onAPICallStarted and cleared by onAPICallFinished, so startChat starts only one
     * config fetch at a time.
     */
    boolean getKonotorChatSettingsRunning = false;

    @Override
    public void onAPICallStarted(ChatType chatType) {
        getKonotorChatSettingsRunning = true;
        if(!destroyed)
            findViewById(R.id.apicall_progress_container).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the progress overlay and opens the order conversations as soon as the fetch ends.
     */
    @Override
    public void onAPICallFinished(ChatType chatType) {
        getKonotorChatSettingsRunning = false;
        if(!destroyed){
            try {
                findViewById(R.id.apicall_progress_container).setVisibility(View.GONE);
                ZTracker.logGAEvent(this, "O2_CHAT", "Start", "SearchPage");
                Hotline.showConversations(getApplicationContext(), ZUtil.getOrderConversationOptions());
            } catch (Exception e){
                CrashReporter.logException(e);
            }
        }
    }

    @Override
    public void onPermissionAsked() {
        jumboEvent("permission_popup_shown", "location_permission", "");
    }

    /**
     * The snackbar events set the position identifier to "2", and later permission events report
     * that value.
     */
    @Override
    public void onSnackbarActionButtonClicked() {
        location_permission_position_identifier = "2";
        jumboEvent("snackbar_action", "location_permission", "2");
    }

    @Override
    public void onSnackbarShown() {
        location_permission_position_identifier = "2";
        jumboEvent("snackbar_shown", "location_permission", "2");
    }

    /**
     * Static and starting at "1". Once a snackbar has been involved, every later permission event
     * in the process reports "2".
     */
    private static String location_permission_position_identifier = "1";

    /**
     * A search is always started first, so the list loads with whatever location is known. For
     * request code 3, a grant resets the flag and restarts the check with argument 1. A denial
     * logs the event and hands the first permission to PermissionHelper, whose callbacks only
     * record analytics.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ZUtil.ZLog("SearchRestaurants","onRequestPermissionsResult in ZomatoOrderingHome:"+requestCode);
        //initiate search restaurants call irrespective of the permission allowed or denied
        initiateSearchRestaurantsCall();
        switch (requestCode) {
            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    searchCallInitiated = false; // the search above had no position yet: the area found now starts one
                    // Restarts the location check with argument 1. The search started above has
                    // already run with whatever location was known.
                    orderSDK.startLocationCheck(this, 1);
                    jumboEvent("allow_location_permission", "location_permission", location_permission_position_identifier);

                } else {
                    if (permissions.length > 0) {
                        jumboEvent("deny_location_permission", "location_permission", location_permission_position_identifier);
                        PermissionHelper.requestPermission(new ActivityUtils.PermissionRequest(permissions[0], this), this, requestCode, true,
                                new PermissionHelper.PermissionCallback() {
                                    @Override
                                    public void onRetryClicked() {
                                        jumboEvent("tapped_retry", "location_permission", location_permission_position_identifier);
                                    }

                                    @Override
                                    public void onIAmSureClicked() {
                                        jumboEvent("tapped_sure", "location_permission", location_permission_position_identifier);
                                    }

                                    @Override
                                    public void onSettingsClicked() {
                                        jumboEvent("tapped_go_to_settings", "location_permission", location_permission_position_identifier);
                                    }

                                    @Override
                                    public void onSettingsDialogDismissed() {

                                    }

                                    @Override
                                    public void onPermissionAlwaysDenied() {
                                        jumboEvent("permission_always_denied", "location_permission", location_permission_position_identifier);
                                    }
                                });
                    }
                }
            }
        }
    }

    /**
     * Every event is logged against the o2_home_page page with the button_tap type.
     */
    private void jumboEvent(String action, String parameter, String position) {
        AnalyticsTracker.track(action, "o2_home_page", parameter, position, "button_tap");
    }

    /**
     * Builds the same nested bundle that the 101 branch of onActivityResult reads, then calls that
     * method directly. No other activity is involved.
     */
    private void addressSelected(UserAddress userAddress) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_KEY_LOCALITY_ID", userAddress.getDeliverySubzoneId());
        bundle.putString("BUNDLE_KEY_LOCALITY_NAME", userAddress.getDeliverySubzoneName());
        bundle.putString("BUNDLE_KEY_ADDRESS_ALIAS", userAddress.getAlias());
        bundle.putInt("BUNDLE_KEY_ADDRESS_ID", userAddress.getId());
        bundle.putSerializable("BUNDLE_KEY_SELECTED_ADDRESS", userAddress);
        bundle.putBoolean("addressSelected", true);
        intent.putExtra("addressSelectedBundle", bundle);
        onActivityResult(ZUtil.REQUEST_CODE_SELECT_LOCATION, 101, intent);
    }

    /**
     * Packs the locality as flat extras, the shape that the 102 branch reads, and calls
     * onActivityResult directly.
     */
    private void locationSelected(DeliverySubzone selectedLocation) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("BUNDLE_KEY_SELECTED_LOCATION", selectedLocation);
        bundle.putInt("BUNDLE_KEY_LOCALITY_ID", selectedLocation.getSubzoneId());
        bundle.putString("BUNDLE_KEY_LOCALITY_NAME", selectedLocation.getDeliverySubzoneName());
        bundle.putSerializable("BUNDLE_KEY_SELECTED_ADDRESS", null);
        intent.putExtras(bundle);
        onActivityResult(ZUtil.REQUEST_CODE_SELECT_LOCATION, 102, intent);
    }

    /**
     * Null locations are ignored. A non-null one is handled as if the location screen had returned
     * code 102.
     */
    @Override
    public void locationChanged(DeliverySubzone location) {
        ZUtil.ZLog("Home", "locationChanged");
        if(location != null) {
            locationSelected(location);
        }
    }

    /**
     * Null addresses are ignored. A non-null one is handled as if the location screen had returned
     * code 101.
     */
    @Override
    public void addressChanged(UserAddress userAddress) {
        ZUtil.ZLog("Home", "addressChanged");
        if(userAddress != null) {
            addressSelected(userAddress);
        }
    }

    /**
     * Set by the 101 and 102 result branches. The next displayLocalityFromResponse clears it and
     * skips UpdateHeaderAddress once.
     */
    private boolean isLocationSelectedManually = false;

    /**
     * Fetches the user's saved addresses into the activity's user field on a background thread. On
     * success it takes the first address whose subzone id matches and shows its alias and subzone
     * in the header, such as "WORK - Saket". It then gives that address to the search fragment. No
     * match leaves the header and fragment as they were.
     */
    private class UpdateHeaderAddress extends AsyncTask<Void, Void, Boolean> {

        private int currentDeliverySubzoneId;
        private String deliverySubzoneName;

        public UpdateHeaderAddress(int deliverySubzoneId, String deliverySubzoneName) {
            this.currentDeliverySubzoneId = deliverySubzoneId;
            this.deliverySubzoneName = deliverySubzoneName;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try{
                String url = ApiClient.getBaseUrl() + "order/address/get_user_addresses.json?" + ApiParams.getCommonParams();
                ZUtil.ZLog("updated url", url);
                // Returns true only when a User object comes back. Any exception is logged and the
                // task reports false, so onPostExecute changes nothing.
                user = (User) RequestWrapper.requestHttpThenCache(url, "UserData", -1);

                if (user != null)
                    return true;
            }
            catch (Exception e) {
                CrashReporter.logException(e);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            if (bool) {

                ArrayList<UserAddress>addresses = user.getAddresses();

                if (addresses != null && addresses.size() > 0) {
                    UserAddress currentAddress = null;

                    // Stops at the first match, so when several saved addresses share the subzone,
                    // the earliest in the list wins.
                    for (int i = 0; i < addresses.size(); i++) {
                        if (addresses.get(i).getDeliverySubzoneId() == currentDeliverySubzoneId) {
                            currentAddress = addresses.get(i);
                            break;
                        }
                    }

                    if(currentAddress != null){
                        String alias = currentAddress.getAlias();
                        String subzoneName = currentAddress.getDeliverySubzoneName();

                        if (alias != null && alias.trim().length() > 0) {
                            ((TextView)findViewById(R.id.locality_header)).setText(alias.toUpperCase(Locale.getDefault()) + " - " + subzoneName);
                        } else {
                            ((TextView)findViewById(R.id.locality_header)).setText(subzoneName);
                        }

                        if (fragments.get(VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT) != null) {
                            SearchRestaurants fragment = (SearchRestaurants)fragments.get(VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT).get();
                            if(fragment != null) {
                                fragment.setUserSelectedAddress(currentAddress);
                            }
                        } else {
                            HomePagerAdapter adapter = (HomePagerAdapter) homePager.getAdapter();
                            if (adapter != null) {
                                try {
                                    SearchRestaurants fragment = (SearchRestaurants) adapter.instantiateItem(homePager, VIEWPAGER_INDEX_CHOOSE_RESTAURANT_FRAGMENT);
                                    if (fragment != null)
                                        fragment.setUserSelectedAddress(currentAddress);
                                } catch (Exception e) {
                                    CrashReporter.logException(e);
                                }
                            }
                        }
                    }
                }
            }
        }
    }


}
