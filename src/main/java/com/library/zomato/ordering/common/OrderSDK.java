/*
 * Holds one process-wide instance that the host application fills through Initialize; the ordering
 * screens then read city, delivery subzone, location state, tokens and icons from it. Static entry
 * points open ordering, account and payment screens. They check login first and send logged-out
 * users to the host's login flow with a request code, and many instance methods simply forward to
 * the host's MainAppCommunicator. Location comes from Play Services through ZomatoLocationListener
 * when available, otherwise from Android providers guarded by a five-second timeout task. Location
 * and payment-method callbacks sit in copy-on-write lists and are notified under a lock, and
 * incoming tab pushes are checked against OrderingTabStore before being shown.
 */
package com.library.zomato.ordering.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.freshdesk.hotline.ConversationOptions;
import com.freshdesk.hotline.Hotline;
import com.freshdesk.hotline.HotlineConfig;
import com.freshdesk.hotline.HotlineNotificationConfig;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.library.zomato.ordering.R;
import com.library.zomato.ordering.api.PostWrapper;
import com.library.zomato.ordering.api.RequestWrapper;
import com.library.zomato.ordering.api.UploadManager;
import com.library.zomato.ordering.data.EnterReviewViewData;
import com.library.zomato.ordering.data.Restaurant;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.data.ZOffer;
import com.library.zomato.ordering.data.ZTabsCollection;
import com.library.zomato.ordering.db.UploadDBWrapper;
import com.library.zomato.ordering.listeners.LocationChangedCallback;
import com.library.zomato.ordering.listeners.MainAppCommunicator;
import com.library.zomato.ordering.listeners.PaymentMethodsChangedCallback;
import com.library.zomato.ordering.listeners.ZomatoLocationListener;
import com.library.zomato.ordering.notifications.ZPushNotificationGenerator;
import com.library.zomato.ordering.order.OrderingTabStore;
import com.library.zomato.ordering.order.ZFragmentContainerActivity;
import com.library.zomato.ordering.order.home.ZomatoOrderingHome;
import com.library.zomato.ordering.order.menu.DeliveryMenuActivity;
import com.library.zomato.ordering.utils.LruCache;
import com.library.zomato.ordering.utils.ZTracker;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.util.StringUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.library.payments.common.CurrencyFormatter;
import com.zomato.library.payments.common.PaymentsFragmentContainerActivity;
import com.zomato.library.payments.common.ServiceTypeManager;
import com.zomato.library.payments.paymentdetails.PaymentMethodsHelper;
import com.zomato.library.payments.payments.ManagePayments;
import com.zomato.data.models.DeliverySubzone;
import com.application.zomato.model.Restaurant2;
import com.zomato.resources.models.TabNotification;
import com.zomato.core.utils.ActivityUtils;
import com.zomato.ui.android.dialog.CustomDialog;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OrderSDK {

    /**
     * Both patterns match their scheme followed by any run of non-whitespace characters;
     * initHotlineConfig uses them to turn such links in chat messages into deep links for the
     * matching scheme constant below.
     */
    public static final String REGEX_CONSUMER = "zomato://[^\\s]+";
    public static final String REGEX_ORDER = "zomatodelivery://[^\\s]+";
    public static final String SCHEME_CONSUMER = "zomato";
    public static final String SCHEME_DELIVERY = "zomatodelivery";

    // ensures whether the application belongs to consumer type or default,
    private ClientType clientType = ClientType.DEFAULT;

    /**
     * Read by initHotlineConfig to pick which link pattern is registered: CONSUMER gets the
     * consumer scheme, DEFAULT gets the delivery scheme, and TYPE_SINGLE_RESTAURANT registers
     * none.
     */
    public enum ClientType {
        TYPE_SINGLE_RESTAURANT,
        DEFAULT,
        CONSUMER
    }

    /**
     * Shared instance created lazily by getInstance and dropped by reset; everything else in the
     * class reaches state through it.
     */
    static OrderSDK mOrderSDK;
    Context mApplicationContext;
    /**
     * Null until Initialize runs, which is why getTracker returns null before initialization.
     */
    HashMap<ZUtil.TrackerName, Tracker> mTrackers;
    private SharedPreferences mApplicationPrefs;
    /**
     * The application context cast to the host's communicator in Initialize; every pass-through
     * method dereferences it, so they all need Initialize to have run first.
     */
    private MainAppCommunicator mCallBack;

    //Delivery location manager variables
    public ZomatoLocationListener zll;
    public LocationManager locationManager = null;
    /**
     * Set to 0 by getAndroidLocation when no provider is enabled and back to 6 when at least one
     * is.
     */
    public int state = 6;

    public long SearchLocationRefreshTime;
    public double lat = 0.0, lon = 0.0;

    public String location = "";
    public String realCity = "";
    public int city_id = 0;
    /**
     * Copies city_id's value at construction time, which is 0; Initialize then loads both fields
     * independently from preferences.
     */
    public int currentCity = city_id;
    public int countryCount = 1;

    public int locality = 0;

    public int deliverySubzoneId = 0;
    public String deliverySubzoneName = "";

    public boolean isNetworkProviderEnabled = false;
    public boolean isGpsProviderEnabled = false;
    /**
     * Only the most recent timeout task is kept here, so interruptLocationTimeout and a new
     * getAndroidLocation call can silence it.
     */
    private CheckLocationTimeoutAsync checkLocationTimeoutThread;
    public boolean firstLaunch = false;

    /**
     * Copy-on-write lets dispatch loops iterate a snapshot, so a callback can add or remove
     * listeners while being notified without a ConcurrentModificationException.
     */
    public CopyOnWriteArrayList<LocationChangedCallback> locationChangedCallbacks = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<PaymentMethodsChangedCallback> paymentMethodsChangedCallbacks = new CopyOnWriteArrayList<>();

    private String access_token;
    private String wla_app_id;
    private int app_icon;
    private int notification_icon;
    /**
     * Bitmap cache built in Initialize with a size of 30; it stays null until then.
     */
    public LruCache<String, Bitmap> cache;
    private String APPLICATION_ID = "";
    /**
     * Zero means no consumer city has been set, which getVendorDeliverySubzoneId treats as
     * matching any city.
     */
    private int consumerCityId;
    private boolean socialFeaturesOn = true;
    private boolean isDefaultApp = true;

    private OrderSDK() {
    }

    /**
     * Builds the instance on first use without initializing it; callers must still run Initialize
     * before using context, prefs or the communicator.
     */
    public static OrderSDK getInstance() {
        if (mOrderSDK == null) {
            com.library.zomato.ordering.utils.ZUtil.ZLog("order", "getInstance");
            mOrderSDK = new OrderSDK();
        }
        return mOrderSDK;
    }

    /**
     * After this the next getInstance returns a fresh, uninitialized object, so Initialize has to
     * run again before the SDK is usable.
     */
    public static void reset() {
        mOrderSDK = null;
    }

    /**
     * When a guest login is required, a guest token is fetched first and ordering continues only
     * after it succeeds; otherwise it goes straight to startOnlineOrderingAfterGuestLogin.
     */
    public static void startOnlineOrdering(int res_id, int is_pre_address, Context context, Bundle bundle) {
        if (ZUtil.isGuestLoginRequired()) {
            new GetAccessUuid() {
                ProgressDialog pd;

                @Override
                protected void tokenFetchStarted() {
                    // The progress dialog needs a window, so context must be able to show one; the
                    // same instance is dismissed on both success and failure.
                    pd = new ProgressDialog(context);
                    pd.setMessage(context.getResources().getString(R.string.please_wait_generic));
                    pd.show();
                }

                @Override
                protected void tokenFetchFinished(String uuid) {
                    // The fetched guest identifier is committed synchronously before continuing,
                    // so the next screen can read it straight away.
                    Editor prefEditor = PreferencesManager.getPreferences().edit();
                    prefEditor.putString("CLEVERTAP_IDENTIFIER", uuid);
                    prefEditor.commit();
                    pd.dismiss();
                    startOnlineOrderingAfterGuestLogin(res_id, is_pre_address, context, bundle);
                }

                @Override
                protected void tokenFetchFailed() {
                    pd.dismiss();
                    // Chooses the no-internet message when no network is available and the generic
                    // wait message otherwise.
                    String errorMessage = !ApiParams.isNetworkAvailable(context)
                            ? context.getResources().getString(R.string.no_internet_message)
                            : context.getResources().getString(R.string.please_wait_generic);
                    new CustomDialog.Builder(context).setMessage(errorMessage)
                            .setPositiveButtonText(R.string.retry_generic)
                            .setNegativeButtonText(R.string.dialog_cancel)
                            .setDialogClickListener(new CustomDialog.DialogClickListener() {
                                @Override
                                public void onPositiveButtonClicked(CustomDialog dialog) {
                                    // Retry goes back through the full entry point, so the
                                    // guest-login check and token fetch are repeated rather than
                                    // skipped.
                                    startOnlineOrdering(res_id, is_pre_address, context, bundle);
                                    dialog.dismiss();
                                }

                                @Override
                                public void onNegativeButtonClicked(CustomDialog dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }.startGuestTokenFetch(context);
        } else {
            startOnlineOrderingAfterGuestLogin(res_id, is_pre_address, context, bundle);
        }
    }

    /**
     * A value of 1 for is_pre_address opens the saved-addresses screen first; any other value goes
     * directly to the restaurant menu. In both branches context is cast to Activity, so a
     * non-Activity context throws ClassCastException.
     */
    public static void startOnlineOrderingAfterGuestLogin(int res_id, int is_pre_address, Context context, Bundle bundle) {
        if (is_pre_address == 1) {
            Intent intent = new Intent(context, ZFragmentContainerActivity.class);
            intent.putExtra("VendorSavedAddressesFragment", true);
            intent.putExtra("res_id", res_id);
            // Only Source, subzone_id and vendor_id are copied from the caller's bundle; other
            // keys are not passed to the address screen.
            if (bundle != null) {
                if (bundle.containsKey("Source"))
                    intent.putExtra("Source", bundle.getString("Source"));
                if (bundle.containsKey("subzone_id")) {
                    intent.putExtra("subzone_id", bundle.getInt("subzone_id"));
                }
                if (bundle.containsKey("vendor_id")) {
                    intent.putExtra("vendor_id", bundle.getInt("vendor_id"));
                }
            }
            ((Activity) context).startActivityForResult(intent, 120);
        } else {
            // A caller-supplied res_id is kept rather than overwritten; for example a bundle
            // already holding res_id 7 stays 7 even if res_id is 9 here.
            if (bundle == null) {
                bundle = new Bundle();
                bundle.putInt("res_id", res_id);
            } else if (!bundle.containsKey("res_id")) {
                bundle.putInt("res_id", res_id);
            }
            openRestaurantMenuPage(context, bundle);

        }

    }

    /**
     * The bundle is read without a null check, so callers must pass a non-null bundle; promo_param
     * is forwarded when present, defaulting to an empty string.
     */
    public static void startOnlineOrdering(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ZomatoOrderingHome.class);
        if (bundle.containsKey("promo_param"))
            intent.putExtra("promo_param", bundle.getString("promo_param", ""));
        // CLEAR_TOP with SINGLE_TOP brings an existing ordering home back to the front, closing
        // the activities above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Same as the Context overload but launched for a result with the caller's request code.
     */
    public static void startOnlineOrdering(Activity context, Bundle bundle, int requestCode) {
        Intent intent = new Intent(context, ZomatoOrderingHome.class);
        if (bundle.containsKey("promo_param"))
            intent.putExtra("promo_param", bundle.getString("promo_param", ""));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Each drawer entry below logs an analytics event whose label records whether the user was
     * logged in at the time of the tap.
     */
    public static void favorite(Context context) {
        ZTracker.logGAEvent(context, "O2_DRAWER", "FavoriteOrders", ZUtil.isUserLoggedIn(context) ? "loggedInUser" : "loggedOutUser");
        if (ZUtil.isUserLoggedIn(context)) {
            Intent intent = new Intent(context, ZFragmentContainerActivity.class);
            intent.putExtra("FavoriteOrdersFragment", true);
            context.startActivity(intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("source", "O2_DRAWER");
            // Request code 1 lets the caller tell this login apart from those started by the other
            // drawer entries, which use 2, 4 and 5.
            OrderSDK.getInstance().initiateLoginForResult((Activity) context, 1, bundle);
        }
    }

    public static void orderHistory(Context context, @Nullable ZTabsCollection tabs) {
        ZTracker.logGAEvent(context, "O2_DRAWER", "OrderHistory", ZUtil.isUserLoggedIn(context) ? "loggedInUser" : "loggedOutUser");
        if (ZUtil.isUserLoggedIn(context)) {
            Intent intent = new Intent(context, ZFragmentContainerActivity.class);
            Bundle bundle = new Bundle();
            // The availability flag is written in both branches so the receiving screen can read
            // it without checking for the key first.
            if (tabs != null) {
                bundle.putSerializable("current_tabs", tabs);
                bundle.putBoolean("current_tabs_availability", true);
            } else
                bundle.putBoolean("current_tabs_availability", false);
            intent.putExtras(bundle);
            intent.putExtra("OrderHistoryFragment", true);
            context.startActivity(intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("source", "O2_DRAWER");
            if (tabs != null) {
                bundle.putSerializable("current_tabs", tabs);
                bundle.putBoolean("current_tabs_availability", true);
            } else
                bundle.putBoolean("current_tabs_availability", false);
            // The tabs travel inside the login bundle so they are still available once login
            // returns with request code 2.
            OrderSDK.getInstance().initiateLoginForResult((Activity) context, 2, bundle);
        }
    }

    public static void manageCards(Context context) {
        ZTracker.logGAEvent(context, "O2_DRAWER", "Payments", ZUtil.isUserLoggedIn(context) ? "loggedInUser" : "loggedOutUser");
        if (ZUtil.isUserLoggedIn(context)) {
            // The payments library is switched to the delivery service type before its screen
            // opens, here and in zwallet.
            ServiceTypeManager.getInstance().setServiceType("DELIVERY");
            Intent intent = new Intent(context, ManagePayments.class);
            context.startActivity(intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("source", "O2_DRAWER");
            OrderSDK.getInstance().initiateLoginForResult((Activity) context, 4, bundle);
        }
    }


    public void saveDraftFromPlacedOrderFragment(EnterReviewViewData reviewData) {
        // Forwards to the host communicator, so this fails if Initialize has not run.
        mCallBack.saveDraftFromOrder(reviewData);
    }

    /**
     * Unlike the other drawer entries, this opens the address book even for logged-out users; the
     * login state only affects the analytics label.
     */
    public static void myAddresses(Context context) {
        ZTracker.logGAEvent(context, "O2_DRAWER", "AddressBook", ZUtil.isUserLoggedIn(context) ? "loggedInUser" : "loggedOutUser");
        Intent intent = new Intent(context, ZFragmentContainerActivity.class);
        intent.putExtra("UserAddressesFragment", true);
        context.startActivity(intent);
    }

    public static void stamps(Context context) {
        if (ZUtil.isUserLoggedIn(context)) {
            Intent intent = new Intent(context, ZFragmentContainerActivity.class);
            intent.putExtra("LoyaltyRestaurantsFragment", true);
            context.startActivity(intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("source", "O2_DRAWER");
            // Stamps and referral start a plain login with no request code, so the caller gets no
            // result back when it completes.
            OrderSDK.getInstance().initiateLogin(context, bundle);
        }

    }

    public static void zwallet(Context context) {
        ZTracker.logGAEvent(context, "O2_DRAWER", "ZCredits", ZUtil.isUserLoggedIn(context) ? "loggedInUser" : "loggedOutUser");
        if (ZUtil.isUserLoggedIn(context)) {
            ServiceTypeManager.getInstance().setServiceType("DELIVERY");
            Intent intent = new Intent(context, PaymentsFragmentContainerActivity.class);
            intent.putExtra("ZWalletFragment", true);
            // Passes the city currently held in the shared instance, which comes from preferences
            // after Initialize.
            intent.putExtra("city_id", OrderSDK.getInstance().city_id);
            context.startActivity(intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("source", "O2_DRAWER");
            OrderSDK.getInstance().initiateLoginForResult((Activity) context, 5, bundle);
        }
    }

    public static void referral(Context context) {
        ZTracker.logGAEvent(context, "O2_DRAWER", "Referral", ZUtil.isUserLoggedIn(context) ? "loggedInUser" : "loggedOutUser");
        if (ZUtil.isUserLoggedIn(context)) {
            Intent intent = new Intent(context, ZFragmentContainerActivity.class);
            intent.putExtra("ReferralFragment", true);
            context.startActivity(intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("source", "O2_DRAWER");
            OrderSDK.getInstance().initiateLogin(context, bundle);
        }
    }

    /**
     * Does nothing for logged-out users; otherwise the target activity class is chosen from the
     * parsed URL, and the title comes from the URL-decoded navigation_bar_title query parameter.
     */
    public static void showTreatsMembership(Context context, String url) {
        if (ZUtil.isUserLoggedIn(context)) {
            Uri uri = Uri.parse(url);
            Class classObj = ZUtil.getClassForWebViewNavigationType(uri);
            Intent intent = new Intent(context, classObj);
            intent.putExtra("url", url);
            intent.putExtra("title", StringUtils.urlDecode(uri.getQueryParameter("navigation_bar_title")));
            context.startActivity(intent);
        }
    }

    /**
     * The bundle is copied onto the intent as-is, and context must be an Activity because the menu
     * is started for result code 120.
     */
    public static void openRestaurantMenuPage(Context context, Bundle bundle) {
        Intent intent = new Intent(context, DeliveryMenuActivity.class);
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, 120);
    }

    public boolean isDefaultApp() {
        return isDefaultApp;
    }

    public void setDefaultApp(boolean defaultApp) {
        isDefaultApp = defaultApp;
    }

    public void setConsumerCityId(int city_id) {
        this.consumerCityId = city_id;
    }

    /**
     * Returns the delivery subzone only when no consumer city is set or it equals city_id. For
     * example, consumer city 3 with city_id 3 gives deliverySubzoneId, while consumer city 5 with
     * city_id 3 gives 0.
     */
    public int getVendorDeliverySubzoneId() {
        if ((consumerCityId == 0) || (consumerCityId == city_id)) {
            return deliverySubzoneId;
        } else {
            return 0;
        }
    }

    public int getConsumerCityId() {
        return consumerCityId;
    }

    public void setSocialFeaturesOn(boolean socialFeaturesOn) {
        this.socialFeaturesOn = socialFeaturesOn;
    }

    public OrderSDK.ClientType getClientType() {
        return clientType;
    }

    public void setClientType(OrderSDK.ClientType clientType) {
        this.clientType = clientType;
    }

    public boolean isSocialFeaturesOn() {
        return socialFeaturesOn;
    }

    public int getApp_icon() {
        return app_icon;
    }

    public int getNotification_icon() {
        return notification_icon;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getWla_app_id() {
        return wla_app_id;
    }

    public void setPreferences(SharedPreferences pref) {
        mApplicationPrefs = pref;
    }

    /**
     * Must run before the instance is used, and the initializer's context must implement
     * MainAppCommunicator, otherwise the cast below throws ClassCastException. It loads persisted
     * location state, detects an app upgrade, initializes the network and upload helpers, and
     * starts third-party setup in the background; the return value is the initializer's own
     * validation result.
     */
    public boolean Initialize(OrderSDKInitializer initializer) {
        mApplicationContext = initializer.getContext();
        mCallBack = (MainAppCommunicator) mApplicationContext;

        zll = new ZomatoLocationListener();

        // Preferences must be set before the reads below, which all go through mApplicationPrefs.
        setPreferences(initializer.getPrefs());

        mTrackers = new HashMap<>();
        this.APPLICATION_ID = initializer.getAppId();
        location = mApplicationPrefs.getString("location", "");
        // With no saved value, city_id falls back to 1, while current_city, locality and the
        // delivery subzone fall back to 0.
        city_id = mApplicationPrefs.getInt("city_id", 1);
        currentCity = mApplicationPrefs.getInt("current_city", 0);
        countryCount = mApplicationPrefs.getInt("country_count", 1);
        locality = mApplicationPrefs.getInt("locality", 0);
        deliverySubzoneId = mApplicationPrefs.getInt("delivery_locality", 0);
        deliverySubzoneName = mApplicationPrefs.getString("delivery_location", "");
        access_token = initializer.getAccessToken();
        wla_app_id = initializer.getWhiteLabelAppId();
        app_icon = initializer.getAppIcon();
        notification_icon = initializer.getNotificationIcon();

        // the token itself is not written to the log
        com.library.zomato.ordering.utils.ZUtil.ZLog("order", "Prefs init access_token : " + (access_token != null ? "<set>" : "null"));
        com.library.zomato.ordering.utils.ZUtil.ZLog("order", "Prefs init wla_app_id : " + wla_app_id);
        com.library.zomato.ordering.utils.ZUtil.ZLog("order", "Prefs init app icon " + app_icon);

        //First Launch
        int prefs_version = mApplicationPrefs.getInt("version", 0);
        // A stored version lower than the running app version counts as a first launch after
        // install or upgrade. The flag is persisted, and the CACHE and UPLOADDB databases are
        // deleted so no stale data survives.
        if (prefs_version < ApiClient.getAppVersion()) {
            firstLaunch = true;
            Editor editor = mApplicationPrefs.edit();
            editor.putBoolean("firstLaunch", true);
            editor.commit();

            //Clear app data
            mApplicationContext.deleteDatabase("CACHE");
            mApplicationContext.deleteDatabase("UPLOADDB");

        } else {
            // Otherwise the persisted flag is used, defaulting to true when it was never written.
            firstLaunch = mApplicationPrefs.getBoolean("firstLaunch", true);
        }



        // The wrappers and upload manager receive the application context here, so they should not
        // be used before Initialize.
        PostWrapper.Initialize(mApplicationContext);
        RequestWrapper.Initialize(mApplicationContext);
        UploadDBWrapper.Initialize(mApplicationContext);
        UploadManager.setContext(mApplicationContext);
        cache = new LruCache<String, Bitmap>(30);

        // Hotline and font setup run off the main thread; whatever client type is set when the
        // task runs decides which link pattern is registered.
        new ThirdPartyInitAsync().execute();
        ServiceTypeManager.getInstance().initialize(mApplicationContext);

        return initializer.validate();
    }

    public Context getMainApplicationContext() {
        return mApplicationContext;
    }

    public SharedPreferences getSharedPreferences() {
        return mApplicationPrefs;
    }

    /**
     * Matches by fully qualified class name against every running service the system reports.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mApplicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public String getLocationString() {
        return location;
    }

    public void setLocationString(String location) {
        this.location = location;
    }

    public String getApplicationID() {
        return this.APPLICATION_ID;
    }

    public void setApplicationID(String applicationId) {
        this.APPLICATION_ID = applicationId;
    }

    /**
     * Clearing the flag makes the pending timeout task finish without calling
     * zll.interruptProcess.
     */
    public void interruptLocationTimeout() {
        if (checkLocationTimeoutThread != null)
            checkLocationTimeoutThread.interrupt = false;
    }

    /**
     * With Play Services: 0 or any unknown value requests a fused location, 1 checks location
     * settings only when the permission is already held, and 2 checks settings unconditionally.
     * Without Play Services, the Android providers are used instead.
     */
    public void startLocationCheck(Activity context, int classCheck) {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mApplicationContext) == ConnectionResult.SUCCESS) {
            switch (classCheck) {
                case 0:
                    com.library.zomato.ordering.utils.ZUtil.ZLog("selectcity", "startLocationCheck getFusedLocation");
                    zll.getFusedLocation(this);
                    break;
                case 1:
                    if (ActivityUtils.checkLocationPermission(context)) {
                        zll.checkLocationSettings(context);
                    }
                    break;
                case 2:
                    zll.checkLocationSettings(context);
                    break;
                default:
                    zll.getFusedLocation(this);
            }
        } else {
            com.library.zomato.ordering.utils.ZUtil.ZLog("selectcity", "startLocationCheck getAndroidLocation");
            getAndroidLocation();
        }
    }

    /**
     * Same as classCheck 1 above: settings are checked only with permission, and the method falls
     * back to Android providers when Play Services is missing.
     */
    public void startLocationCheck(Activity context) {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mApplicationContext) == ConnectionResult.SUCCESS) {
            if (ActivityUtils.checkLocationPermission(context)) {
                zll.checkLocationSettings(context);
            }
        } else {
            getAndroidLocation();
        }
    }

    //Get user's location via android provider
    public void getAndroidLocation() {
        com.library.zomato.ordering.utils.ZUtil.ZLog("selectcity", "getAndroidLocation");
        List<String> providers = new ArrayList<>();
        locationManager = (LocationManager) mApplicationContext.getSystemService(Context.LOCATION_SERVICE);
        // If the system returns no location service, the provider list stays empty and the
        // no-location branch is taken.
        if (locationManager != null)
            providers = locationManager.getProviders(true);
        if (providers != null && providers.size() > 0) {
            for (String provider : providers) {
                if (provider.equals(LocationManager.GPS_PROVIDER)) {
                    isGpsProviderEnabled = true;
                }

                if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
                    isNetworkProviderEnabled = true;
                }
            }
        }

        com.library.zomato.ordering.utils.ZUtil.ZLog("selectcity", "getAndroidLocation " + isGpsProviderEnabled + " " + isNetworkProviderEnabled);
        // With neither provider enabled, the listener is told that location is off and no updates
        // or timeout are started.
        if (!isNetworkProviderEnabled && !isGpsProviderEnabled) {
            this.state = 0;
            zll.locationNotEnabled();
        } else {
            this.state = 6;

            if (isGpsProviderEnabled) {
                try {
                    // Asks for updates at most every 1000 ms and only after 500 m of movement; a
                    // missing permission is logged and other failures go to the crash reporter, so
                    // one provider failing does not stop the other.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 500, zll);
                } catch (SecurityException e) {
                    ZUtil.ZLog("zll", "Location Permission Not Granted. " + e.toString());
                } catch (Exception ex) {
                    CrashReporter.logException(ex);
                }
            }
            if (isNetworkProviderEnabled) {
                try {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 500, zll);
                } catch (SecurityException e) {
                    ZUtil.ZLog("zll", "Location Permission Not Granted. " + e.toString());
                } catch (Exception ex) {
                    CrashReporter.logException(ex);
                }
            }

            // Any earlier timeout is silenced before a fresh one starts, so only the newest
            // request can trigger interruptProcess.
            if (checkLocationTimeoutThread != null)
                checkLocationTimeoutThread.interrupt = false;
            checkLocationTimeoutThread = new CheckLocationTimeoutAsync();
            checkLocationTimeoutThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public boolean isLocationAvailable() {
        return (isNetworkProviderEnabled || isGpsProviderEnabled);
    }

    /**
     * Waits five seconds in the background and then, unless interrupt was cleared, tells the
     * listener to give up on the location request.
     */
    private class CheckLocationTimeoutAsync extends AsyncTask<Void, Void, Void> {
        boolean interrupt = true;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                // An interrupted sleep is only logged; onPostExecute still runs and still checks
                // the flag.
                CrashReporter.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void results) {
            if (interrupt)
                zll.interruptProcess();
        }
    }


    /**
     * Synchronized so concurrent callers share one tracker per name. Trackers are created lazily
     * and cached: the application tracker from a fixed property id, and every other name from the
     * global_tracker XML config.
     */
    synchronized public Tracker getTracker(ZUtil.TrackerName trackerId) {
        if (mTrackers != null) {
            if (!mTrackers.containsKey(trackerId)) {
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(mApplicationContext);
                Tracker t;
                if (trackerId == ZUtil.TrackerName.APPLICATION_TRACKER) {
                    t = analytics.newTracker("UA-00000000-0");
                } else {
                    t = analytics.newTracker(R.xml.global_tracker);
                }
                mTrackers.put(trackerId, t);
            }
            return mTrackers.get(trackerId);
        } else {
            return null;
        }
    }

    public boolean pushReceived(TabNotification tabNotification) {
        boolean showNotification = true;
        try {
            if (tabNotification.getUrl() != null && !tabNotification.getUrl().trim().equals("")) {
                Uri uri = Uri.parse(tabNotification.getUrl().trim());
                // A URL with no scheme makes getScheme return null, which throws here; the catch
                // below logs it and the notification is still shown.
                if (uri != null && uri.getScheme().equals("zomato")) {
                    List<String> segments = uri.getPathSegments();
                    if (segments != null && segments.size() > 0) {
                        String id = segments.get(0);
                        if (id != null && id.trim().length() > 0) {
                            OrderingTabStore tabStore = new OrderingTabStore(getMainApplicationContext());
                            int dbStatus = tabStore.getTabStatus(id);
                            int dbDeliveryStatus = tabStore.getDeliveryStatus(id);
                            String notificationType = tabNotification.getType().trim();
                            if (notificationType.equalsIgnoreCase("DELIVERY_ORDER_ACCEPTED")) {
                                if (dbStatus == 2) {//received
                                    showNotification = false;
                                } else {
                                    tabStore.updateTabStatus(id, 2);
                                }
                            } else if (notificationType.equalsIgnoreCase("DELIVERY_ORDER_MOVED_TO_DELIVERY")) {
                                // A moved-to-delivery push is suppressed only when both statuses
                                // are already recorded; otherwise both are written and the
                                // notification is shown. Other notification types leave the store
                                // unchanged and are shown.
                                if (dbStatus == 2 && 3 == dbDeliveryStatus) { //order_received & Delivery Status 3
                                    showNotification = false;
                                } else { //Tab Status and Delivery Status
                                    tabStore.updateTabStatus(id, 2);
                                    tabStore.updateDeliveryStatus(id, 3);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return showNotification;
    }

    /**
     * The tab broadcast is sent only for notifications that pushReceived decided to show, so
     * duplicates reach neither the tray nor in-app listeners.
     */
    public boolean pushReceived(TabNotification tabNotification, Context context) {
        boolean showNotification = pushReceived(tabNotification);
        if (showNotification) {
            com.library.zomato.ordering.utils.ZUtil.sendTabBroadcast(context, tabNotification);
            com.library.zomato.ordering.utils.ZUtil.ZLog("OrderSDK gcm - broadcast", "tab broadcast sent");
        }
        return showNotification;
    }

    public void generateNotification(TabNotification tabNotification) {
        ZPushNotificationGenerator pushNotificationGenerator = new ZPushNotificationGenerator(getMainApplicationContext());
        pushNotificationGenerator.generateNotification(tabNotification);
    }

    /**
     * Sorts descending by the number between the last two colons. For "a:b:12:x" the last colon
     * ends the field, the colon before it starts it, and 12 is parsed. A string without two
     * colons, or with a non-numeric field, throws from substring or parseInt.
     */
    public class CustomComparator implements Comparator<String> {
        @Override
        public int compare(String lhs, String rhs) {
            int i = Integer.parseInt(lhs.substring(lhs.substring(0, lhs
                    .lastIndexOf(":")).lastIndexOf(":") + 1, lhs.lastIndexOf(":")));
            int j = Integer.parseInt(rhs.substring(rhs.substring(0, rhs
                    .lastIndexOf(":")).lastIndexOf(":") + 1, rhs.lastIndexOf(":")));
            return j - i;
        }
    }

    /**
     * Adds IsClosed, true when the restaurant is not delivering now, to the shared minimal fields.
     */
    public static HashMap<String, Object> getO2RestaurantDataForInterstitial(Restaurant restaurant) {
        HashMap<String, Object> O2RestaurantDataHashMap = getMinimalO2RestaurantData(restaurant);
        O2RestaurantDataHashMap.put("IsClosed", !restaurant.isDeliveringNow());
        return O2RestaurantDataHashMap;
    }

    /**
     * Adds the formatted cost for one to the shared minimal fields.
     */
    public static HashMap<String, Object> getO2RestaurantDataSearchClick(Restaurant restaurant) {
        HashMap<String, Object> O2RestaurantDataHashMap = getMinimalO2RestaurantData(restaurant);
        O2RestaurantDataHashMap.put("CostPerPerson", CurrencyFormatter.format(restaurant.getCurrency(), restaurant.getCostForOne(), restaurant.isCurrencySuffix()));
        return O2RestaurantDataHashMap;
    }

    @NonNull
    private static HashMap<String, Object> getMinimalO2RestaurantData(Restaurant restaurant) {
        HashMap<String, Object> O2RestaurantDataHashMap = new HashMap<>();

        if (!StringUtils.isBlank(restaurant.getAverageDeliveryTimeDisplay())) {
            O2RestaurantDataHashMap.put("AvgDeliveryTime", restaurant.getAverageDeliveryTimeDisplay());
        }
        O2RestaurantDataHashMap.put("OnlinePaymentAccepted", restaurant.isHasOnlinePayment());
        O2RestaurantDataHashMap.put("MinimumOrderAmount", CurrencyFormatter.format(restaurant.getCurrency(), restaurant.getMinOrder(), restaurant.isCurrencySuffix()));
        ZOffer offer = restaurant.getOffer();
        if (offer != null && !StringUtils.isBlank(offer.getOfferText())) {
            O2RestaurantDataHashMap.put("HasOffer", true);
            O2RestaurantDataHashMap.put("OfferText", offer.getOfferText());
        } else {
            O2RestaurantDataHashMap.put("HasOffer", false);
        }
        O2RestaurantDataHashMap.put("IsZomatoExclusive", !StringUtils.isBlank(restaurant.getExclusiveZomatoText()));
        return O2RestaurantDataHashMap;
    }

    /**
     * This and the following methods forward straight to the host communicator set in Initialize.
     */
    public void showNotifications(Context context) {
        mCallBack.showNotifications(context);
    }

    public void cityChangeCallback(int city) {
        mCallBack.cityChangedFromOrder(city);
    }

    public void logout(Context context) {
        mCallBack.logout(context);
    }

    public void aboutUs(Context context) {
        mCallBack.aboutUs(context);
    }

    public void faq(Context context) {
        mCallBack.faq(context);
    }

    public void feedback(Context context) {
        mCallBack.feedback(context);
    }

    public void showRatingDialog(Context context) {
        mCallBack.showRatingDialog(context);
    }

    public void updateRatingDialog(Context context) {
        mCallBack.updateRatingDialog(context);
    }

    public void initiateLogin(Context context, Bundle bundle) {
        mCallBack.initiateLogin(context, bundle);
    }

    public void initiateLoginForResult(Activity context, int requestCode, Bundle bundle) {
        mCallBack.initiateLoginForResult(context, requestCode, bundle);
    }

    public void initiateLoginForResult(Fragment fragment, int requestCode, Bundle bundle) {
        mCallBack.initiateLoginForResult(fragment, requestCode, bundle);
    }

    public void orderPlaced(String orderId, double amount, @Nullable Currency currency) {
        mCallBack.orderPlaced(orderId, amount, currency);
    }

    public void setGuestAccessTokenInApplication(String uuid) {
        mCallBack.setGuestAccessToken(uuid);
    }

    /**
     * Adds and removes take the same lock as dispatch, so a change from another thread waits until
     * a running notification loop has finished.
     */
    public void addLocationChangedCallback(LocationChangedCallback locationChangedCallback) {
        synchronized (locationChangedCallbacks) {
            locationChangedCallbacks.add(locationChangedCallback);
        }
    }

    public void removeLocationChangedCallback(LocationChangedCallback locationChangedCallback) {
        synchronized (locationChangedCallbacks) {
            locationChangedCallbacks.remove(locationChangedCallback);
        }
    }

    /**
     * Every registered callback is notified in registration order while the list lock is held.
     */
    public void addressChanged(UserAddress userAddress) {
        synchronized (locationChangedCallbacks) {
            for (LocationChangedCallback callback : locationChangedCallbacks) {
                callback.addressChanged(userAddress);
            }
        }
    }

    public void locationChanged(DeliverySubzone locationData) {
        synchronized (locationChangedCallbacks) {
            for (LocationChangedCallback callback : locationChangedCallbacks) {
                callback.locationChanged(locationData);
            }
        }
    }

    public void addPaymentMethodsChangedCallback(PaymentMethodsChangedCallback paymentMethodsChangedCallback) {
        synchronized (paymentMethodsChangedCallbacks) {
            paymentMethodsChangedCallbacks.add(paymentMethodsChangedCallback);
        }
    }

    public void removePaymentMethodsChangedCallback(PaymentMethodsChangedCallback paymentMethodsChangedCallback) {
        synchronized (paymentMethodsChangedCallbacks) {
            paymentMethodsChangedCallbacks.remove(paymentMethodsChangedCallback);
        }
    }

    /**
     * Listeners are notified only when the helper exists and lists at least one payment method; a
     * null or empty update is dropped.
     */
    public void paymentMethodsChanged(PaymentMethodsHelper paymentOptions) {
        if (paymentOptions != null && paymentOptions.getPaymentMethods() != null && paymentOptions.getPaymentMethods().size() > 0) {
            synchronized (paymentMethodsChangedCallbacks) {
                for (PaymentMethodsChangedCallback callback : paymentMethodsChangedCallbacks) {
                    callback.paymentMethodsChanged(paymentOptions);
                }
            }
        }
    }


    public void postReviewFromOrder(Activity activity, Bundle bundle) {
        mCallBack.postReviewFromOrder(activity, bundle);
    }

    public void enterReviewFlowFromOrder(Activity activity, Restaurant2 res, float rating) {
        mCallBack.enterReviewFlowFromOrder(activity, res, rating);
    }

    public void updateLatLonFromOrder(double lat, double lon) {
        mCallBack.updateLatLonFromOrder(lat, lon);
    }

    /**
     * Runs on the background task started by Initialize, so the app id, key, icons and client type
     * must already be in place. Notifications use the app's small and large icons at high priority
     * and open deep links when tapped.
     */
    private void initHotlineConfig() {
        ZUtil.ZLog("Konotor", "Initializing...");
        HotlineConfig hlConfig = new HotlineConfig("YOUR_HOTLINE_APP_ID", "YOUR_HOTLINE_APP_KEY");
        hlConfig.setDomain("https://app.konotor.com");
        hlConfig.setPictureMessagingEnabled(true);
        hlConfig.setCameraCaptureEnabled(true);
        hlConfig.setVoiceMessagingEnabled(false);
        hlConfig.setAgentAvatarEnabled(false);
        Hotline.getInstance(mApplicationContext).init(hlConfig);

        // Hotline Notification Configuration
        HotlineNotificationConfig notificationConfig = new HotlineNotificationConfig();
        notificationConfig.setNotificationSoundEnabled(true)
                .setSmallIcon(getNotification_icon())
                .setLargeIcon(getApp_icon())   //Logo of the app
                .launchDeepLinkTargetOnNotificationClick(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        Hotline.getInstance(mApplicationContext).setNotificationConfig(notificationConfig);

        // Reads the client type through getInstance at the moment the task runs;
        // TYPE_SINGLE_RESTAURANT matches neither branch, so no link pattern is registered for it.
        if (ClientType.CONSUMER.equals(getInstance().getClientType())) {
            Hotline.getInstance(mApplicationContext).linkifyWithPattern(REGEX_CONSUMER, SCHEME_CONSUMER);
        } else if (ClientType.DEFAULT.equals(getInstance().getClientType())) {
            Hotline.getInstance(mApplicationContext).linkifyWithPattern(REGEX_ORDER, SCHEME_DELIVERY);
        }

        ZUtil.ZLog("Konotor", "Initialization complete.");

        // fonts init
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("Roboto-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

    public ConversationOptions getRedConversationOptions() {
        return mCallBack.getRedConversationOptions();
    }

    /**
     * Exceptions during setup are caught and reported, so a third-party failure does not crash the
     * app; nothing is done on completion.
     */
    private class ThirdPartyInitAsync extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            try {
                initHotlineConfig();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void results) {
        }
    }

}
