package com.application.zomato.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.Nullable;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.application.zomato.R;
import com.application.zomato.app.listeners.AppLifecycleListener;
import com.application.zomato.app.listeners.AppListener;
import com.application.zomato.app.listeners.AppLocationListener;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.EntityInfo;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.restaurant.MapsActivity;
import com.application.zomato.model.ResponseUpdate;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.freshdesk.hotline.ConversationOptions;
import com.freshdesk.hotline.Hotline;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.common.OrderSDKInitializer;
import com.library.zomato.ordering.data.EnterReviewViewData;
import com.library.zomato.ordering.listeners.MainAppCommunicator;
import com.zomato.model.Photo;
import com.zomato.model.Review2;

import com.zomato.bridge.BridgeHandler;
import com.zomato.bridge.BridgeManager;
import com.zomato.bridge.BridgeMessage;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.network.ApiConfig;
import com.zomato.network.ApiInitializer;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.Prefs;
import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.aerobar.AeroBarHelper;
import com.zomato.ui.android.aerobar.AeroBarHost;
import com.zomato.ui.android.aerobar.AeroBarManager;
import com.zomato.ui.android.d.AppContext;
import com.zomato.android.book.activities.BookingSummary;
import com.zomato.android.book.manager.BookingManager;
import com.zomato.android.book.manager.TrackingConfig;
import com.zomato.android.book.webviews.BookingFormWebViewActivity;
import com.zomato.core.navigation.DeeplinkRouter;
import com.zomato.zmultipleimagelibrary.activities.ZMultipleImagePhotoAlbumSelectActivity;

import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadManager2;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The program's start: the Application named by the manifest. It wires what the libraries expect
 * from the app and holds the app-wide state that the screens read.
 */
public class ZomatoApp extends Application implements BridgeHandler, AeroBarHost,
        ZMultipleImagePhotoAlbumSelectActivity.ShareCallback,
        BookingSummary.BookingHost, BookingFormWebViewActivity.DeepLinkHandler, MainAppCommunicator {

    private static ZomatoApp instance;
    private UserLocationTrackerHost userLocationTracker;

    /**
     * Bundle key: the restaurant page was opened from an ordering list.
     */
    public static final String fromOrderAppKey = "from_order_app";

    /**
     * The city the user browses (chosen or detected), 0 while none is known. Kept in the
     * settings under "city_id".
     */
    public int cityId;
    /**
     * The city at the device's position, 0 until a location check found it.
     */
    public int currentCityId;
    /**
     * The device's last position, 0 until a location check found one.
     */
    public double latitude;
    public double longitude;
    /**
     * 6 while a location check runs, 0 when the device's location providers are off.
     */
    public int locationMode;
    public final LocationCheck locationListener = new LocationCheck();

    public final HybridCache<String, Bitmap> bitmapCache = new HybridCache<>(20);
    public final HybridCache<String, Bitmap> thumbnailCache = new HybridCache<>(50);
    public final HybridCache<String, Bitmap> markerIconCache = new HybridCache<>(20);
    public final HybridCache<Integer, Restaurant2> restaurantCache = new HybridCache<>(10);
    public final HybridCache<Integer, Review2> reviewCache = new HybridCache<>(20);
    public final HybridCache<String, Photo> photoCache = new HybridCache<>(20);

    private ArrayList<CityInfo> cities = new ArrayList<>();
    private EntityInfo selectedEntity;
    private EntityInfo currentEntity;
    private final ArrayList<Integer> recentCityIds = new ArrayList<>();
    private ResponseUpdate cartData;
    private final HashMap<AppUtils.TrackerType, Tracker> trackers = new HashMap<>();

    private final CopyOnWriteArrayList<AppLifecycleListener> dataListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<AppListener> cityChangeListeners = new CopyOnWriteArrayList<>();

    public static ZomatoApp getInstance() {
        return instance;
    }

    public static ZomatoApp c() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Prefs.Initialize(this);
        ResourceUtils.setContext(this);
        AppApiSettings apiSettings = new AppApiSettings(this);
        CrashReporter.init(this, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0, String.valueOf(apiSettings.getAppVersion()));
        ApiInitializer.initialize(new ApiConfig(apiSettings), this);
        BridgeManager.getInstance().attach(this);
        AppContext.setApplication(this);
        com.zomato.ui.android.images.ImageLoader.init(this);
        AeroBarManager.getInstance().attachContext(this);
        BookingManager.setConfig(createBookingConfig(), this);
        AppInit.init();
        UploadManager2.generateAppIdIfRequired(2102);
        orderSdkReady = OrderSDK.getInstance().Initialize(new OrderSDKInitializer(this, getSharedPreferences("application_settings", MODE_PRIVATE),
                AppPreferences.getString("app_id", ""), AppPreferences.getString("access_token", ""), "",
                // the app's logo and status-bar icon, as its own pushes (PushNotificationHelper) use them: the manifest names no icon
                R.drawable.ic_launcher, R.drawable.notification_icon));
        // the version the ordering library's first-launch step reads from these settings ("version", which it never
        // writes): stored, its cache (a kept cart) is cleared once after an install or update, not at every start
        getSharedPreferences("application_settings", MODE_PRIVATE).edit().putInt("version", apiSettings.getAppVersion()).apply();
        cityId = AppPreferences.getInt("city_id", 0);
        loadSelectedEntity();
        loadCityDetails();
        userLocationTracker = new UserLocationTrackerHost(this);
        UploadManager2.addObserver(favoriteRestaurantsListener);
    }

    private final ArrayList<Integer> favoriteRestaurantIds = new ArrayList<>();

    /**
     * Ids of the restaurants the user has bookmarked, as the bookmark writes that UploadManager2
     * reports done since the start tell them (600 adds, 601 removes).
     */
    public ArrayList<Integer> getFavoriteRestaurantIds() {
        return favoriteRestaurantIds;
    }

    private final UploadListener favoriteRestaurantsListener = new UploadListener() {
        @Override
        public void onUploadStarted(int type, int id, String extra, Object data) {
        }

        @Override
        public void onUploadFinished(int type, int userId, int id, Object data, int mappingId, boolean success, String extra) {
            if (success && type == 600 && !favoriteRestaurantIds.contains(id)) {
                favoriteRestaurantIds.add(id);
            } else if (success && type == 601) {
                favoriteRestaurantIds.remove(Integer.valueOf(id));
            }
        }
    };

    private boolean orderSdkReady;

    /**
     * Whether the ordering library took its set-up at the start.
     */
    public boolean isOrderSdkReady() {
        return orderSdkReady;
    }

    public UserLocationTrackerHost getUserLocationTracker() {
        return userLocationTracker;
    }

    // ----------------- City and place --------------------------------------

    /**
     * Fetches the city list (cached for a day) and tells the data listeners: onCityFetchStarted,
     * then onCityChanged with the chosen city's details, or onCityFetchFailed.
     */
    public void loadCityDetails() {
        cityListLoading = true;
        for (AppLifecycleListener listener : dataListeners) {
            listener.onCityFetchStarted();
        }
        new AsyncTask<Void, Void, ArrayList<CityInfo>>() {
            @Override
            protected ArrayList<CityInfo> doInBackground(Void... params) {
                return (ArrayList<CityInfo>) RequestCache.getCachedOrFetch(ApiClient.getBaseUrl() + "cities.json?" + ApiParams.getCommonParams(), "CITYDETAIL", 86400);
            }

            @Override
            protected void onPostExecute(ArrayList<CityInfo> result) {
                cityListLoading = false;
                if (result == null) {
                    for (AppLifecycleListener listener : dataListeners) {
                        listener.onCityFetchFailed();
                    }
                    return;
                }
                cities = result;
                CityInfo city = getCityDetails(cityId);
                for (AppLifecycleListener listener : dataListeners) {
                    listener.onCityChanged(city);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The details of a city from the city list, null while the list has not loaded or does not
     * hold it.
     */
    public CityInfo getCityDetails(int id) {
        for (CityInfo city : cities) {
            if (city.getId() == id) {
                return city;
            }
        }
        return null;
    }

    /**
     * Keeps the city list a screen loaded (the place picker), so the city details are at hand.
     */
    public void setCities(ArrayList<CityInfo> cities) {
        this.cities = cities;
    }

    public CityInfo getCityInfo() {
        return getCityDetails(cityId);
    }

    public String getCityName(int id) {
        CityInfo city = getCityDetails(id);
        return city == null ? "" : city.getName();
    }

    /**
     * The place the user browses (a city, subzone or locality).
     */
    public EntityInfo getSelectedEntity() {
        return selectedEntity;
    }

    /**
     * The place at the device's position, as the last location check found it.
     */
    public EntityInfo getCurrentEntity() {
        return currentEntity;
    }

    /**
     * Chooses the place and its city, keeps them in the settings and tells the data listeners.
     */
    public void setCityAndEntity(EntityInfo entity, CityInfo city) {
        if (entity != null && entity.getCity() == null) {
            // kept with its city, as CityTask and the picker give it theirs: the city list loaded at a next start tells the listeners, which read it
            entity.setCity(city);
        }
        selectedEntity = entity;
        AppPreferences.putString("selected_entity", new Gson().toJson(entity));
        updateCity(city, true);
    }

    /**
     * Reads the chosen place back from the settings.
     */
    public void loadSelectedEntity() {
        String json = AppPreferences.getString("selected_entity", "");
        selectedEntity = json.isEmpty() ? null : new Gson().fromJson(json, EntityInfo.class);
    }

    /**
     * Makes the city the one the user browses; the data listeners hear of it when notify is set.
     */
    public void updateCity(CityInfo city, boolean notify) {
        if (city == null) {
            return;
        }
        cityId = city.getId();
        AppPreferences.putInt("city_id", cityId);
        // the ordering library took the stored city at the start (OrderSDK.Initialize): it follows the city picked since
        OrderSDK.getInstance().city_id = cityId;
        if (!recentCityIds.contains(cityId)) {
            recentCityIds.add(cityId);
        }
        if (notify) {
            for (AppLifecycleListener listener : dataListeners) {
                listener.onCityChanged(city);
            }
        }
    }

    /**
     * Ids the user looked at lately.
     */
    public ArrayList<Integer> getRecentCityIds() {
        return recentCityIds;
    }

    public void addDataListener(AppLifecycleListener listener) {
        dataListeners.addIfAbsent(listener);
        // A screen that waits for the chosen city's details (the start screen) hears how the city
        // list loads: when the load at the start failed before it came (e.g. offline), it loads again.
        if (cityId > 0 && getCityDetails(cityId) == null && !cityListLoading) {
            loadCityDetails();
        }
    }

    /**
     * True while loadCityDetails waits for the city list.
     */
    private boolean cityListLoading;

    public void removeDataListener(AppLifecycleListener listener) {
        dataListeners.remove(listener);
    }

    public void addCityChangeListener(AppListener listener) {
        cityChangeListeners.addIfAbsent(listener);
    }

    public void removeCityChangeListener(AppListener listener) {
        cityChangeListeners.remove(listener);
    }

    public void addListener(AppListener listener) {
        addCityChangeListener(listener);
    }

    public void removeListener(AppListener listener) {
        removeCityChangeListener(listener);
    }

    public void notifyCityChanged(int id) {
        for (AppListener listener : cityChangeListeners) {
            listener.onCityChanged(id);
        }
    }

    public ResponseUpdate getCartData() {
        return cartData;
    }

    public void setCartData(ResponseUpdate cartData) {
        this.cartData = cartData;
    }

    /**
     * The analytics tracker of that name, made on first use.
     */
    public synchronized Tracker getTracker(AppUtils.TrackerType trackerType) {
        Tracker tracker = trackers.get(trackerType);
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-1");
            trackers.put(trackerType, tracker);
        }
        return tracker;
    }

    // ----------------- Location --------------------------------------

    /**
     * Finds the device's position and the place there, when a screen asked for it (one of the
     * locationListener flags is set). Without the location permission the activity asks for it
     * (request code 3) and the screen starts the check again once it is granted; with the location
     * switched off it asks the user to turn it on (request code 1: RESULT_OK once it is on).
     */
    public void startLocationCheck(Activity activity) {
        if (!locationListener.shouldCheckLocation && !locationListener.userRequested && !locationListener.locationRequested) {
            return;
        }
        if (!hasLocationPermission()) {
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 3);
            } else {
                locationListener.notifyRequestFailed();
            }
            return;
        }
        checkLocation();
        if (locationMode == 0 && activity != null) {
            activity.startActivityForResult(new Intent(activity, LocationSettingsPrompt.class), 1);
        }
    }

    /**
     * Asks the enabled providers for a position; the listeners hear onLocationDisabled when none is
     * enabled and onLocationNotFound when no position comes within ten seconds.
     */
    public void checkLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        ArrayList<String> providers = new ArrayList<>();
        if (manager != null) {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager.isProviderEnabled(provider)) {
                    providers.add(provider);
                }
            }
        }
        if (providers.isEmpty() || !hasLocationPermission()) {
            locationMode = 0;
            locationListener.notifyDisabled();
            return;
        }
        locationMode = 6;
        locationListener.start(manager, providers);
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Keeps the position and asks the server which place it is in (geocode.json); that place's
     * city becomes currentCityId.
     */
    void onLocationFound(final Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        locationListener.notifyReceived(location);
        new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... params) {
                return ApiResponseHandler.dispatchAction(ApiClient.getBaseUrl() + "geocode.json?lat=" + latitude + "&lon=" + longitude + ApiParams.getCommonParams(), null, "geocode", ZomatoApp.this);
            }

            @Override
            protected void onPostExecute(Object[] result) {
                EntityInfo entity = result != null && "success".equals(result[0]) ? (EntityInfo) result[2] : null;
                if (entity == null || entity.getCity() == null) {
                    locationListener.notifyServiceError();
                    return;
                }
                currentEntity = entity;
                currentCityId = entity.getCity().getId();
                if (getCityDetails(currentCityId) == null) {
                    cities.add(entity.getCity());
                }
                locationListener.notifyAvailable();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The app's location check: the screens that wait for it (addListener) and the flags that
     * let it run.
     */
    public class LocationCheck implements android.location.LocationListener {
        /**
         * Set by the start screen before it asks for a check.
         */
        public boolean shouldCheckLocation;
        /**
         * Set by a screen whose user asked for their position.
         */
        public boolean userRequested;
        /**
         * Set by a screen (the map) that needs a position.
         */
        public boolean locationRequested;
        /**
         * True while a check runs.
         */
        public boolean listening;

        private final CopyOnWriteArrayList<AppLocationListener> listeners = new CopyOnWriteArrayList<>();
        private final Handler handler = new Handler(Looper.getMainLooper());
        private LocationManager manager;
        private final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (listening) {
                    stop();
                    for (AppLocationListener listener : listeners) {
                        listener.onLocationNotFound();
                    }
                }
            }
        };

        public void addListener(AppLocationListener listener) {
            listeners.addIfAbsent(listener);
        }

        public void removeListener(AppLocationListener listener) {
            listeners.remove(listener);
        }

        void start(LocationManager manager, ArrayList<String> providers) {
            stop();
            this.manager = manager;
            shouldCheckLocation = false;
            userRequested = false;
            locationRequested = false;
            listening = true;
            try {
                for (String provider : providers) {
                    manager.requestLocationUpdates(provider, 1000, 500, this, Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                stop();
                notifyRequestFailed();
                return;
            }
            handler.postDelayed(timeout, 10000);
        }

        void stop() {
            if (listening && locationMode == 6) {
                locationMode = 1; // the check is over: a screen that needs a position (a map) may start the next
            }
            listening = false;
            handler.removeCallbacks(timeout);
            if (manager != null) {
                manager.removeUpdates(this);
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            if (listening) {
                stop();
                onLocationFound(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        void notifyReceived(Location location) {
            for (AppLocationListener listener : listeners) {
                listener.onLocationReceived(location);
            }
        }

        void notifyAvailable() {
            for (AppLocationListener listener : listeners) {
                listener.onLocationAvailable();
            }
        }

        void notifyDisabled() {
            for (AppLocationListener listener : listeners) {
                listener.onLocationDisabled();
            }
        }

        void notifyRequestFailed() {
            for (AppLocationListener listener : listeners) {
                listener.onLocationRequestFailed();
            }
        }

        void notifyServiceError() {
            for (AppLocationListener listener : listeners) {
                listener.onLocationServiceError();
            }
        }
    }

    /** The library's bridge messages (analytics events) go to the usage-event log. */
    @Override
    public void send(BridgeMessage message) {
        CrashReporter.logEventWithAttribute(message.name, "extras", String.valueOf(message.extras));
    }

    /** The application as analytics names it: package and version. */
    @Override
    public String readPayload() {
        return getPackageName() + " " + ApiClient.getAppVersion();
    }

    // ----------------- AeroBar host and photo picker -------------------------

    private AeroBarHelper.AeroBarListListener aeroBarListListener;
    private AeroBarHelper.AeroBarItemListener aeroBarItemListener;

    @Override
    public void setListListener(AeroBarHelper.AeroBarListListener listener) {
        aeroBarListListener = listener;
    }

    @Override
    public void setItemListener(AeroBarHelper.AeroBarItemListener listener) {
        aeroBarItemListener = listener;
    }

    /**
     * The bar's cards come from the uploads (UploadManager2 adds them); a refresh shows them
     * again.
     */
    @Override
    public void refresh() {
        if (aeroBarListListener != null) {
            aeroBarListListener.onVisibilityChanged(true);
        }
    }

    /** The uploaded photos (their ids) of a finished upload card: its View opens them in the gallery, over the bar's screen. */
    @Override
    public void setSelection(ArrayList<String> cardKeys) {
        Activity top = AeroBarManager.getInstance().getTopActivity();
        if (top != null) {
            top.startActivity(new Intent(top, com.application.zomato.gallery.ZGallery.class).putExtra("photo_id_array", cardKeys).putExtra("total_photo_count", cardKeys.size()));
        }
    }

    /**
     * The album picker's social buttons open the social photo picker, whose result the album
     * screen hands back to its caller. The activity is named, since it joins with its part.
     */
    @Override
    public void shareToInstagram(AppCompatActivity activity, Object socialSelectedPhotos, ArrayList<com.zomato.zmultipleimagelibrary.models.Photo> selectedPhotos) {
        openSocialPicker(activity, SOCIAL_TYPE_INSTAGRAM, socialSelectedPhotos, selectedPhotos);
    }

    @Override
    public void shareToZomato(AppCompatActivity activity, Object socialSelectedPhotos, ArrayList<com.zomato.zmultipleimagelibrary.models.Photo> selectedPhotos) {
        openSocialPicker(activity, SOCIAL_TYPE_OWN, socialSelectedPhotos, selectedPhotos);
    }

    /** EXTRA_TYPE_SOCIAL of the social photo picker: 109 (its default) is the app's own photos. */
    public static final int SOCIAL_TYPE_INSTAGRAM = 108;
    public static final int SOCIAL_TYPE_OWN = 109;

    private void openSocialPicker(AppCompatActivity activity, int type, Object socialSelectedPhotos, ArrayList<com.zomato.zmultipleimagelibrary.models.Photo> selectedPhotos) {
        Intent intent = new Intent().setClassName(activity, "com.application.zomato.upload.reviews.SelectSocialImageActivity");
        intent.putExtra("EXTRA_TYPE_SOCIAL", type);
        if (socialSelectedPhotos instanceof java.io.Serializable) {
            intent.putExtra("EXTRA_SELECTED_SOCIAL_PHOTOS", (java.io.Serializable) socialSelectedPhotos);
        }
        intent.putExtra("EXTRA_SELECTED_PHOTOS_ON_DEVICE", selectedPhotos);
        activity.startActivityForResult(intent, 4000);
    }

    // ----------------- The ordering library's host (MainAppCommunicator) --------------------

    /** Opens one of the app's screens by its class name, with the extras. */
    private void openScreen(Context context, String screen, Bundle extras) {
        Intent intent = new Intent().setClassName(this, screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void showNotifications(Context context) {
        if (context instanceof Activity) {
            // the ordering home clears its notification badge when this comes back (request 241)
            ((Activity) context).startActivityForResult(new Intent().setClassName(this, "com.application.zomato.user.ShowNotification"), 241);
        } else {
            openScreen(context, "com.application.zomato.user.ShowNotification", null);
        }
    }

    @Override
    public void cityChangedFromOrder(int city) {
        // the ordering library has stored that city as the app's ("city_id", read back at the next start): the app and its place (the city, as Splash makes it) follow it
        CityInfo info = city != cityId ? getCityDetails(city) : null;
        if (info != null) {
            EntityInfo entity = new EntityInfo();
            entity.setEntity(info.getId());
            entity.setEntity(info.getName());
            entity.setEntityType("city");
            setCityAndEntity(entity, info);
        }
        notifyCityChanged(city);
    }

    /** Signs the user out as the app's own sign-out does (LogoutHelper), and the sign-in screen opens. */
    @Override
    public void logout(Context context) {
        if (context instanceof Activity) {
            com.application.zomato.main.LogoutHelper.logout((Activity) context, null);
        }
        AppPreferences.remove("access_token");
        AppPreferences.remove("uid");
        // starts over as the sign-out after account deletion (DeleteAccountActivity) does: a sign-in there lands on a fresh Home, and Back cannot return to the signed-out user's screens
        context.startActivity(new Intent().setClassName(this, "com.application.zomato.activities.ZomatoActivity").putExtra("fromSplash", true).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void aboutUs(Context context) {
        openScreen(context, "com.application.zomato.activities.AboutUs", null);
    }

    /** Help comes from the support chat. */
    @Override
    public void faq(Context context) {
        Hotline.showConversations(context, new ConversationOptions());
    }

    @Override
    public void feedback(Context context) {
        openScreen(context, "com.application.zomato.activities.FeedbackPage", null);
    }

    @Override
    public void showRatingDialog(Context context) {
        openScreen(context, "com.application.zomato.activities.FeedbackPage", null);
    }

    @Override
    public void updateRatingDialog(Context context) {
    }

    @Override
    public void initiateLogin(Context context, Bundle bundle) {
        openScreen(context, "com.application.zomato.activities.ZomatoActivity", bundle);
    }

    @Override
    public void initiateLoginForResult(Activity activity, int requestCode, Bundle bundle) {
        Intent intent = new Intent().setClassName(this, "com.application.zomato.activities.ZomatoActivity");
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void initiateLoginForResult(android.app.Fragment fragment, int requestCode, Bundle bundle) {
        Intent intent = new Intent().setClassName(this, "com.application.zomato.activities.ZomatoActivity");
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void orderPlaced(String orderId, double amount, @Nullable Currency currency) {
        AppPreferences.putInt("NEW_ORDER_PLACED", 1);
    }

    /** A signed-out user's guest token is kept for the next start. */
    @Override
    public void setGuestAccessToken(String uuid) {
        AppPreferences.putString("access_uuid", uuid);
    }

    @Override
    public void saveDraftFromOrder(EnterReviewViewData reviewData) {
    }

    @Override
    public void postReviewFromOrder(Activity activity, Bundle bundle) {
        openScreen(activity, "com.application.zomato.upload.reviews.ReviewRestaurant", bundle);
    }

    @Override
    public void enterReviewFlowFromOrder(Activity activity, Restaurant2 restaurant, float rating) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("restaurant", restaurant);
        bundle.putFloat("rating", rating);
        openScreen(activity, "com.application.zomato.upload.reviews.ReviewRestaurant", bundle);
    }

    @Override
    public void updateLatLonFromOrder(double lat, double lon) {
        latitude = lat;
        longitude = lon;
    }

    @Override
    public ConversationOptions getRedConversationOptions() {
        // the membership chat as the app's own screens open it (the drawer, the membership pages): its country's tag and title
        return com.application.zomato.red.support.RedSupportChat.getConversationOptions();
    }

    // ----------------- Table booking host -----------------------------------

    /**
     * The booking screens' settings: the signed-in user (the initiator of a support chat, read from
     * the settings at each use, so none once the user has signed out), and sign-in (the sign-in screen,
     * which returns to the booking) for chat support without an initiator.
     */
    private TrackingConfig createBookingConfig() {
        final TrackingConfig config = new TrackingConfig() {
            @Override
            public String getUserId() {
                return String.valueOf(Prefs.getInt("uid", 0));
            }

            @Override
            public String getInitiator() {
                int uid = Prefs.getInt("uid", 0);
                return uid == 0 ? "" : String.valueOf(uid);
            }
        };
        config.setLoginListener(new BookingManager.LoginListener() {
            @Override
            public void login(Activity context) {
                openScreen(context, "com.application.zomato.activities.ZomatoActivity", null);
            }
        });
        // a booking's address row shows the restaurant on the map
        config.setTrackingListener(new BookingManager.TrackingListener() {
            @Override
            public void onTrack(Activity context, Restaurant2 restaurant) {
                context.startActivity(new Intent(context, MapsActivity.class).putExtra("restaurant", restaurant));
            }
        });
        return config;
    }

    /** Back from a booking opened by the booking form or a reservation flow closes that screen. */
    @Override
    public void handleBackPress(Activity activity) {
        activity.finish();
    }

    @Override
    public void showRedSection() {
        CrashReporter.logEvent("BookingRedSectionShown");
    }

    @Override
    public void onRedSectionClicked() {
        CrashReporter.logEvent("BookingRedSectionClicked");
    }

    /** Links from the booking form open through the app's own link handling. */
    @Override
    public void openDeepLink(Activity activity, String deeplink) {
        DeeplinkRouter.route(activity, deeplink);
    }

    /**
     * Stand-in for Play services' "turn on location" prompt that the callers' request code 1 stands
     * for: it opens the device's location settings (which answer nothing) and answers RESULT_OK
     * when a provider is on once the user is back, RESULT_CANCELED otherwise.
     */
    public static class LocationSettingsPrompt extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean on = manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
            setResult(on ? RESULT_OK : RESULT_CANCELED);
            finish();
        }
    }
}
