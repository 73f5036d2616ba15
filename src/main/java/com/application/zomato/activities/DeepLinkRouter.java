/*
 * Turns an incoming link into a screen launch: the link comes either from intent extras (in-app
 * and push-notification launches) or from the data of an ACTION_VIEW intent. onCreate collects the
 * launch context into fields, records push and launch analytics, then calls routeUri, which parses
 * the link and dispatches on its host to one of many open* or start* methods. Each of those builds
 * an Intent or Bundle, sets the shared handled flag, starts the target and finishes this activity.
 * After routing, onCreate checks handled and falls back to home, splash or an app restart. Fields
 * set in onCreate (groupId, triggerIdentifier, fromShowNotification, isSourcePushNotification,
 * surgeAdsSource, source) are read by the openers, so onCreate must fill them before routeUri
 * runs.
 */
package com.application.zomato.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.BrandPageActivity;
import com.application.zomato.activities.listicles.ListiclesActivity;
import com.application.zomato.activities.reviewpage.ReviewPageActivity;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.collections.CollectionEventsListWebViewActivity;
import com.application.zomato.collections.CreateCollection;
import com.application.zomato.collections.detail.CollectionDetailsActivity;
import com.application.zomato.gallery.ZGallery;
import com.application.zomato.gallery.ZMenuGallery;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.main.Home;
import com.application.zomato.model.EntityInfo;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.push.PushNotificationHelper;
import com.application.zomato.push.ZomatoService;
import com.application.zomato.red.RedWebView;
import com.application.zomato.red.ZRedWebView;
import com.application.zomato.red.screens.search.RedSearchActivity;
import com.application.zomato.restaurant.FestSpecialBookActivity;
import com.application.zomato.restaurant.RestaurantPage;
import com.application.zomato.review.individual.IndividualReview;
import com.application.zomato.search.SearchResultsActivity;
import com.application.zomato.search2.SearchParams;
import com.application.zomato.tracking.EventTracker;
import com.application.zomato.upload.photos.PhotoUploadActivity;
import com.application.zomato.user.MyReviews;
import com.application.zomato.user.ShowNotification;
import com.application.zomato.user.UserPage;
import com.application.zomato.user.UserStatsPage;
import com.google.gson.JsonSyntaxException;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.notifications.NotificationReceivedAsync;
import com.library.zomato.ordering.order.RestaurantListActivity;
import com.library.zomato.ordering.order.ZFragmentContainerActivity;
import com.library.zomato.ordering.order.home.ZomatoOrderingHome;
import com.library.zomato.ordering.order.menu.DeliveryMenuActivity;
import com.library.zomato.ordering.order.placedorderflow.CrystalDetailsActivity;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.android.book.manager.BookingManager;
import com.zomato.android.book.utils.TrackingUtils;
import com.application.zomato.utils.ZomatoObservableWebViewActivity;
import com.zomato.android.book.webviews.BookingFormWebViewActivity;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ResponseParser;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.library.payments.payments.ManagePayments;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.baseClasses.BaseAppCompactActivity;

import java.util.Iterator;
import java.util.List;

/**
 * Short-lived router activity: it shows the url_router layout only while it decides where to go,
 * then finishes on every path that launches a target.
 */
public class DeepLinkRouter extends BaseAppCompactActivity {

    /**
     * Read once in onCreate, only to get the stored user id.
     */
    private SharedPreferences preferences;
    /**
     * Host value compared in routeUri to pick the table-finder branch.
     */
    private String tableFinderHost = "tablefinder";
    /**
     * Stored "uid" preference, 0 when absent; openUserStats only opens the stats page when this is
     * greater than 0. The "u" and "user" branches of routeUri declare a local userId that shadows
     * this field.
     */
    int userId;
    /**
     * True only when the launch extras say so. It selects where the link is read from (extras
     * versus intent data) and, together with fromShowNotification, suppresses the "external"
     * launch tracking and the deep-link analytics event in routeUri.
     */
    boolean isSourceInApp = false;
    /**
     * Starts true and is cleared whenever the extras contain the fromShowNotification key,
     * whatever its value; several openers forward it to their target screen as an extra.
     */
    boolean isSourcePushNotification = true;
    /**
     * Link to route. It stays "" when neither the extras nor a VIEW intent supply one;
     * Uri.parse("") has no scheme, so routeUri does nothing and the onCreate fallback runs.
     */
    String uri = "";
    /**
     * Push group id. Openers forward it as a "group_id" extra only when it is non-null and not
     * blank; onCreate also uses it to track the click and acknowledge the push.
     */
    String groupId = "";
    boolean isZPush = false;
    /**
     * Set true by each opener that launches a target (some set it back to false on failure).
     * onCreate reads it after routeUri to decide whether the fallback must run, so any new branch
     * must set it or the fallback also fires.
     */
    boolean handled = false;
    private boolean fromShowNotification = false;
    /**
     * Analytics event name built in routeUri as "deeplink_" plus the host. Together with pathId,
     * pathAction and rawUrl it is filled before dispatch and sent after it. Example: a link with
     * host "r" and path "/123/menu" gives "deeplink_r", pathId "123", pathAction "menu".
     */
    private String analyticsKey = "";
    private String pathId = "";
    private String pathAction = "";
    private String rawUrl = "";

    /**
     * Taken from the "trigger_identifier" extra; the "external" default only applies when that key
     * is present but mapped to null. Used in trackEvent, the restaurant page bundle and the search
     * bundle.
     */
    private String triggerIdentifier = "";
    /**
     * Forwarded to the restaurant page as "SURGE_ADS_SOURCE" only when not blank.
     */
    private String surgeAdsSource = "";
    /**
     * Filled only on the in-app path; the search branches compare it with "HomePage" to choose the
     * "BATButtonOnHomePage" trigger identifier.
     */
    private String source = ""; //Source can be different from triggerIdentifier

    /**
     * Set from the "page_source" query parameter in the order and ordermenu branches; the ordering
     * methods and openDeliveryMenu put it under "Flow", using "Deeplink" when it is blank.
     */
    private String pageSource = "";

    /**
     * Number of acknowledgement resends so far; resendNotificationAck caps it at 3 and resets it
     * to 0 on success.
     */
    private int retryCount = 0;

    /**
     * Order matters here: the extras are read first because routeUri and every opener use the
     * fields they set; then analytics are recorded, the link is routed, and finally the handled
     * flag decides whether a fallback screen is needed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.url_router);
        preferences = AppPreferences.getPreferences();
        // 0 stands for "no stored user", which makes the stats host open nothing.
        userId = preferences.getInt("uid", 0);
        Bundle extras = getIntent().getExtras();

        String notificationType = "";

        // A plain external VIEW launch can arrive with no extras, in which case every flag keeps
        // its field default.
        if (extras != null) {
            if (extras.containsKey("isSourceInApp")) {
                isSourceInApp = extras.getBoolean("isSourceInApp", false);
            }
            // Only the presence of the key matters for isSourcePushNotification: it is cleared
            // even when the stored boolean is false.
            if (extras.containsKey("fromShowNotification")) {
                fromShowNotification = extras.getBoolean("fromShowNotification", false);
                isSourcePushNotification = false;
            }
            if (extras.containsKey("trigger_identifier")) {
                triggerIdentifier = extras.getString("trigger_identifier", "external");
            }
            if (extras.containsKey("SURGE_ADS_SOURCE")) {
                surgeAdsSource = extras.getString("SURGE_ADS_SOURCE");
            }
        }

        // isSourceInApp can only become true from the extras above, so extras is non-null inside
        // this block.
        if (isSourceInApp) {

            if (extras.containsKey("uri")) {
                uri = extras.getString("uri");
            }

            if (extras.containsKey("group_id")) {
                groupId = extras.getString("group_id");
            }

            if (extras.containsKey("zpush")) {
                isZPush = extras.getBoolean("zpush", false);
            }

            if (extras.containsKey("source")) {
                source = extras.getString("source");
            }

            if (extras.containsKey("NOTIFICATION_TYPE")) {
                notificationType = extras.getString("NOTIFICATION_TYPE");

                // For the "action_buttons" notification type, the notification with id 100 is
                // cancelled through PushNotificationHelper once it has been tapped.
                if (notificationType.equalsIgnoreCase("action_buttons")) {
                    PushNotificationHelper mPushNotificationHelper
                            = new PushNotificationHelper(getApplicationContext());
                    mPushNotificationHelper.cancelNotification(100);
                }
            }


            // A tapped push resets the service's static pending-notification count and list, so
            // later notifications start counting from zero.
            if (isZPush) {
                // reset the count to 0, as it is clicked now
                ZomatoService.notificationCount = 0;
                ZomatoService.pendingNotifications.clear();

                // Click tracking and the server acknowledgement both need the group id, so they
                // are skipped when it is null or blank.
                if (groupId != null && groupId.trim().length() > 0) {
                    trackPushClick(groupId);
                    // Send notification Ack to Server and track notification click
                    resendNotificationAck(groupId, NotificationReceivedAsync.ACTION_CLICKED);
                }

                //adding ANALYTICS FOR PN CLICK
                trackLaunch("push_notification");

                ZUtil.initializeApsalar(this);
            }

        } else if ((getIntent() != null) && (getIntent().getAction() != null) &&
                (Intent.ACTION_VIEW.equals(getIntent().getAction()))) {
            // External launches carry the link as the intent data; its string form becomes the uri
            // that routeUri parses.
            uri = getIntent().getData().toString();

            ZUtil.initializeApsalar(this);
        }

        // Any launch that is neither in-app nor from the notification screen counts as "external",
        // including a VIEW intent whose link later turns out unroutable.
        if (!isSourceInApp && !fromShowNotification) {
            trackLaunch("external");
        }

        // routeUri swallows its own exceptions, so execution always reaches the fallback check
        // below.
        routeUri(uri);

        // Fail safe method to ensure the app doesn't crash or remain unhandled
        if (!handled) {
            // Fallback when no branch launched a target: with a valid cart the user goes to home
            // or splash in the current task, otherwise handled is set and the app restarts at
            // splash.
            if (AppUtils.hasValidCart()) {
                openHomeOrSplash();
            } else {
                handled = true;
                AppUtils.restartToSplash(DeepLinkRouter.this);
            }
        }
    }

    /**
     * Sends an acknowledgement for the push group and retries on failure by calling itself from
     * the async callback. retryCount is shared, so after a first failure the sequence is: fail at
     * 0 → resend, count 1; fail → resend, 2; fail → resend, 3; fail → 3 < 3 is false, stop. That
     * is at most four attempts in total.
     */
    private void resendNotificationAck(final String groupId, final String actionType) {
        NotificationReceivedAsync mNotificationReceivedAsync = new NotificationReceivedAsync(groupId, actionType) {
            @Override
            protected void onFinish(Object[] data) {
                // Only a first result element equal to "success" (case-insensitive) counts as
                // success; a null or empty result is treated as a failure and retried.
                if (data != null && data.length > 0 && ((String) data[0]).equalsIgnoreCase("success")) {
                    retryCount = 0;
                } else if (retryCount < 3) {
                    // The new request is started before the counter is incremented, so the
                    // increment comes after the resend call.
                    resendNotificationAck(groupId, actionType);
                    retryCount++;
                }
            }
        };
        mNotificationReceivedAsync.startAsync();
    }

    /**
     * Records the push click as a "ConsumerPushNotification" event whose target id is the push
     * group id.
     */
    private void trackPushClick(String pushId){

        AnalyticsTracker.track(AnalyticsEventBuilder.builder().setEventName("ConsumerPushNotification")
                .setTarget("PushNotificationClick").setTargetId(pushId).build());

    }

    /**
     * Prepares the analytics session before marking the launch source. If the last pause was more
     * than 30 minutes ago (30 × 60 × 1000 = 1,800,000 ms) the session is reset first; for example,
     * a pause 40 minutes ago (2,400,000 ms) resets it. A stored value of -1 means no pause was
     * ever recorded, and then nothing is reset.
     */
    private void trackLaunch(String source) {
        SharedPreferences preferences = AppPreferences.getPreferences();
        long lastUsedTime = preferences.getLong("PREFS_LAST_PAUSE_TIME",-1);
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastUsedTime > 30 * 60 * 1000 && lastUsedTime != -1) {
            AnalyticsTracker.resetSession();
        }
        // The session is restored from preferences after the optional reset, then the run count is
        // incremented and the launch source set, in that order.
        AnalyticsTracker.restoreSession(AppPreferences.getPreferences());
        AppUtils.incrementAppRuns();
        AnalyticsTracker.setLaunchSource(source);
    }

    /**
     * Parses the link and dispatches on its host; only the app's two custom schemes are routed,
     * and any other scheme leaves handled false. The whole body sits in one try, so a runtime
     * failure in any branch (a bad number, a missing path segment) is logged and control returns
     * to onCreate's fallback.
     */
    private void routeUri(String uri) {
        try {
            Uri finalUri = Uri.parse(uri);

            if ("zomato".equals(finalUri.getScheme()) || "zomatodelivery".equals(finalUri.getScheme())) {
                String host = finalUri.getHost();


                try {
                    // The analytics fields are filled before dispatch so the event sent at the end
                    // of this method has them, even when the branch below opens nothing.
                    analyticsKey = "deeplink_" + host;
                    rawUrl = uri;
                    List<String> pathSegments = finalUri.getPathSegments();
                    if (pathSegments != null && pathSegments.size() > 0) {
                        pathId = pathSegments.get(0);
                        if (pathSegments.size() > 1) {
                            pathAction = pathSegments.get(1);
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }

                // A link with a routed scheme but a blank or missing host goes straight to home or
                // splash.
                if (host != null && host.trim().length() > 0) {
                    // Profile links: the first segment must be numeric. One segment opens the
                    // profile; a second segment of "photos" or "reviews" opens that list. Any
                    // other shape opens nothing, and digit strings too long for an int make
                    // parseInt throw into the outer catch.
                    if (host.equals("u")) {
                        List<String> pathSegments = finalUri.getPathSegments();
                        if (pathSegments != null && pathSegments.size() > 0) {
                            String userIdString = pathSegments.get(0);
                            if (AppUtils.isNumeric(userIdString)) {
                                Integer userId = Integer.parseInt(userIdString);
                                if (pathSegments.size() == 1) {
                                    openUser(userId);
                                } else if (pathSegments.size() == 2) {
                                    if (pathSegments.get(1).equals("photos")) {
                                        openUserPhotos(userId);
                                    } else if (pathSegments.get(1).equals("reviews")) {
                                        openUserReviews(userId);
                                    }
                                }
                            }
                        }
                    }  else if (host.equals(tableFinderHost)) {

                        Bundle bundle = new Bundle();
                        SearchParams params = new SearchParams();
                        params.setTableBooking(true);
                        bundle.putSerializable("BUNDLE_KEY_FILTER_DATA", params);
                        ZomatoApp zomatoApp = ZomatoApp.getInstance();

                        if (zomatoApp.getCityDetails(zomatoApp.cityId) != null && zomatoApp.getCityDetails(zomatoApp.cityId).isTableFinderEnabled()) {
                            Navigator.openTableFinder(this, bundle);
                        } else {
                            bundle.putString("type", "Search");
                            bundle.putString("search_title", ResourceUtils.getString(R.string.book_a_table));
                            bundle.putString("trigger_identifier", "book_table");
                            bundle.putString("trigger_page", "home_tab");
                            bundle.putString("flowName", "");
                            Intent searchIntent = new Intent(this, SearchResultsActivity.class);
                            searchIntent.putExtras(bundle);
                            startActivity(searchIntent);
                            TrackingUtils.trackButtonClick(this, "mainPage", "mainPage");
                        }

                        handled = true;
                        finish();

                    } else if (host.equals("r")) {
                        List<String> pathSegments = finalUri.getPathSegments();
                        if (pathSegments != null && pathSegments.size() > 0) {
                            String restaurantIdString = pathSegments.get(0);
                            if (AppUtils.isNumeric(restaurantIdString)) {
                                Integer restaurantId = Integer.parseInt(restaurantIdString);
                                if (pathSegments.size() == 1) {
                                    openRestaurant(restaurantId);
                                } else if (pathSegments.size() == 2) {
                                    if (pathSegments.get(1).equals("menu")) {
                                        openMenuGallery(restaurantId);

                                    } else if (pathSegments.get(1).equals("photos")) {
                                        // A missing res_name becomes "" so the target always
                                        // receives a string.
                                        String resName = finalUri.getQueryParameter("res_name");
                                        if (resName == null) {
                                            resName = "";
                                        }
                                        // A missing from_interstitial counts as "0"; only "1"
                                        // makes openRestaurantPhotos pass isSourcePushNotification
                                        // as false.
                                        String isFromIntersitial = finalUri.getQueryParameter("from_interstitial");
                                        if (isFromIntersitial == null) {
                                            isFromIntersitial = "0";
                                        }
                                        openRestaurantPhotos(restaurantId, resName, isFromIntersitial);

                                    } else if (pathSegments.get(1).equals("reviews")) {
                                        String resName = finalUri.getQueryParameter("res_name");
                                        if (resName == null) {
                                            resName = "";
                                        }
                                        openReviewPage(restaurantId, resName);
                                    } else if ("writereview"
                                            .equals(pathSegments.get(1))) {
                                        // Writing a review and adding a photo go through the
                                        // restaurant page, which receives the action under
                                        // DEEPLINK_RESTAURANT_ACTION_KEY.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("DEEPLINK_RESTAURANT_ACTION_KEY",
                                                "writereview");
                                        openRestaurantPage(restaurantId, bundle);

                                    } else if ("addphoto"
                                            .equals(pathSegments.get(1))) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("DEEPLINK_RESTAURANT_ACTION_KEY",
                                                "addphoto");
                                        openRestaurantPage(restaurantId, bundle);
                                    }
                                }
                            }
                        }

                    } else if (host.equals("home")) {
                        String source = "";
                        String entityType = "";
                        String entityId = "";
                        List<String> pathSegments = finalUri.getPathSegments();

                        if (pathSegments != null && pathSegments.size() > 0
                                && !StringUtils.isBlank(pathSegments.get(0))
                                && pathSegments.get(0).equalsIgnoreCase("nearby")) {
                            source = "nearby";
                        } else if (hasEntityParams(finalUri)) {
                            entityId = finalUri.getQueryParameter("entity_id");
                            entityType = finalUri.getQueryParameter("entity_type");
                            source = "home";
                        }

                        if (!StringUtils.isBlank(source))
                            openHome(source, entityId, entityType);

                    } else if (host.equals("review")) {
                        List<String> pathSegments = finalUri.getPathSegments();
                        if (pathSegments != null && pathSegments.size() > 0) {
                            String reviewIdString = pathSegments.get(0);
                            if (AppUtils.isNumeric(reviewIdString)) {
                                int reviewId = Integer.parseInt(reviewIdString);
                                openIndividualReview(reviewId);
                            }
                        }

                    } else if (host.equals("pv")) {
                        List<String> pathSegments = finalUri.getPathSegments();
                        String reviewIdString = pathSegments.get(0);

                        boolean commentsOpened = false;
                        if (pathSegments != null && pathSegments.size() > 0) {
                            if (finalUri.getQueryParameter("open") != null) {
                                String open = finalUri.getQueryParameter("open");
                                if (open != null && open.trim().length() > 0 && open.equals("comments")) {
                                    openPhotoComments(reviewIdString, true, 201);
                                    commentsOpened = true;
                                }
                            }
                            if (!commentsOpened) {
                                openPhotoGallery(reviewIdString);
                            }
                        }

                    } else if (host.equals("stats")) {
                        openUserStats();

                    } else if (host.equals("notifications")) {
                        openNotifications();

                    } else if (host.equals("uc")) {
                        openCollection(finalUri.getPathSegments().get(0));

                    } else if (host.equals("c")) {
                        List<String> pathSegments = finalUri.getPathSegments();

                        if (pathSegments != null && pathSegments.size() > 0) {

                            String cityIdString = pathSegments.get(0);

                            if (AppUtils.isNumeric(cityIdString)) {
                                int cityId = Integer.parseInt(cityIdString);

                                String collectionIdString = finalUri.getQueryParameter("cid");

                                if (AppUtils.isNumeric(collectionIdString)) {
                                    int collectionId = Integer.parseInt(collectionIdString);

                                    if (finalUri.getQueryParameter("w") != null) {
                                        openEventsList(cityId, collectionId);
                                    } else {
                                        openCollectionInCity(cityId, collectionId);
                                    }
                                }
                            }
                        }

                    } else if (host.equals("invite")) {
                        openFindFriends();

                    } else if (host.equals("se")) {

                        List<String> pathSegments = finalUri.getPathSegments();

                        if (pathSegments != null && pathSegments.size() > 0) {
                            String hash = pathSegments.get(0);
                            if (hash != null && hash.trim().length() > 0) {
                                openExpertStory(hash);
                            }
                        }

                    } else if (host.equals("delivery") || host.equals("t")) {
                        String orderId = "";
                        List<String> pathSegments = finalUri.getPathSegments();
                        if (pathSegments != null && pathSegments.size() > 0) {
                            orderId = pathSegments.get(0);
                            if (orderId != null && orderId.trim().length() > 0) {
                                if (finalUri.getQuery() == null || finalUri.getQuery().trim().length() <= 0) {
                                    openOrderDetails(orderId);
                                } else if (finalUri.getQueryParameter("action") != null && finalUri.getQueryParameter("action").equals("rate")) {
                                    openOrderTab(orderId);
                                }
                            }
                        }
                    } else if (host.equals("search")) {

                        String urlParams = "";
                        String entityType = "";
                        String entityId = "";
                        if (hasEntityParams(finalUri)) {
                            entityId = finalUri.getQueryParameter("entity_id");
                            entityType = finalUri.getQueryParameter("entity_type");
                            Iterator<String> iterator = finalUri.getQueryParameterNames().iterator();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                if (!"entity_id".equals(key) && !"entity_type".equals(key)) {
                                    String keyValue = key + "=" + finalUri.getQueryParameter(key);
                                    urlParams += "&" + keyValue;
                                }
                            }
                        } else if (!StringUtils.isBlank(finalUri.getQuery())
                                && !StringUtils.isBlank(finalUri.getQueryParameter("table_booking")) &&
                                hasNoQueryParts(uri)) {

                            Bundle bundle = new Bundle();
                            SearchParams params = new SearchParams();
                            params.setTableBooking(true);
                            bundle.putSerializable("BUNDLE_KEY_FILTER_DATA", params);
                            bundle.putString("type", "Search");
                            bundle.putString("search_title", ResourceUtils.getString(R.string.book_a_table));
                            bundle.putString("trigger_identifier", "book_table");
                            // The "book_table" value put just above is replaced here, so only this
                            // if/else decides the trigger identifier; source is the field read
                            // from the extras and is "" when the extras had none.
                            if (isTableBooking(finalUri) && source.equalsIgnoreCase("HomePage")) {
                                bundle.putString("trigger_identifier", "BATButtonOnHomePage");
                            } else {
                                bundle.putString("trigger_identifier", "book_table");
                            }

                            bundle.putString("trigger_page", "home_tab");
                            bundle.putString("flowName", "");
                            Intent searchIntent = new Intent(this, SearchResultsActivity.class);
                            searchIntent.putExtras(bundle);
                            startActivity(searchIntent);
                            TrackingUtils.trackButtonClick(this, "mainPage", "mainPage");
                            handled = true;
                            finish();
                            // Returns without reaching the search launch and the analytics event
                            // at the end of this method.
                            return;
                        } else {
                            urlParams = finalUri.getQuery();
                        }

                        // The search opens only when the link has a query; an empty query leaves
                        // handled false.
                        String searchTitle = finalUri.getQueryParameter("title");
                        if (!StringUtils.isBlank(finalUri.getQuery())) {
                            trackEvent("search");
                            openSearch(entityId, entityType, urlParams, searchTitle);
                        }

                    } else if (host.equals("red_search")) {

                        String page = finalUri.getBooleanQueryParameter("page", false) ? finalUri.getQueryParameter("page") : "";
                        openRedSearch(page);


                    } else if ("bookformweb".equals(host)) {
                        //Open booking web view form the deeplink
                        if (finalUri.getQuery() != null && finalUri.getQuery().trim().length() > 0) {
                            String url = finalUri.getQueryParameter("url");
                            String title = finalUri.getQueryParameter("title");
                            String subtitle = finalUri.getQueryParameter("subtitle");

                            handled = true;

                            final Intent intent = new Intent(this, BookingFormWebViewActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("title", title);
                            intent.putExtra("subtitle", subtitle);
                            startActivity(intent);
                            finish();
                        }

                    } else if ("bookspecial".equals(host)) {
                        if (finalUri.getQuery() != null && finalUri.getQuery().trim().length() > 0) {
                            String resID = finalUri.getQueryParameter("res_id");
                            handled = true;

                            final Intent intent = new Intent(this, FestSpecialBookActivity.class);
                            intent.putExtra("res_id", resID);
                            startActivity(intent);
                            finish();
                        }
                    } else if (host.equals("o2")) {

                        String searchString = "";

                        if (finalUri.getQuery() != null && finalUri.getQuery().trim().length() > 0) {
                            searchString = finalUri.getQuery();
                        }

                        if (searchString != null && !searchString.isEmpty()) {
                            if (finalUri.getQueryParameter("search") != null) {
                                openRestaurantList(searchString);
                            } else {
                                openOrdering(searchString);
                            }
                        } else {
                            openOrdering("");
                        }
                    } else if ((host.equals("bookingdetail")) || (host.equals("bookingsummary"))) {

                        if (finalUri.getBooleanQueryParameter("provider", false) &&
                                finalUri.getBooleanQueryParameter("id", false)) {
                            String provider = finalUri.getQueryParameter("provider");
                            BookingManager.openBookingSummary(this, finalUri.getQueryParameter("id"), provider,
                                    "deepLink", true);
                            handled = true;
                            finish();
                        }
                    } else if (host.equals("book")) {
                        List<String> pathSegments = finalUri.getPathSegments();
                        if (pathSegments != null && !pathSegments.isEmpty()) {
                            openBookingSummary(pathSegments.get(0), "MEZZO");
                        }
                    } else if (host.equals("medio")) {
                        List<String> pathSegments = finalUri.getPathSegments();
                        if (pathSegments != null && !pathSegments.isEmpty()) {
                            openBookingSummary(pathSegments.get(0), "MEDIO");
                        }
                    } else if (host.equals("feedback")) {
                        openFeedback();
                        // open share functionality
                    } else if (host.equals("share")) {
                        openShare();
                    } else if (host.equals("writereview")) {
                        openWriteReview();
                    } else if (host.equals("uploadphoto")) {
                        openUploadPhoto();
                    } else if (host.equals("rate")) {
                        openRate();
                    } else if (host.equals("book-review")) {
                        int restaurantId = Integer.parseInt(finalUri.getPathSegments().get(0));
                        String restaurantName = "";

                        if (finalUri.getQuery() != null && finalUri.getQuery().trim().length() > 0) {
                            if (finalUri.getQueryParameter("name") != null) {
                                restaurantName = finalUri.getQueryParameter("name");
                            }
                        }

                        Restaurant2 restaurant = new Restaurant2();
                        restaurant.setName(restaurantName);
                        restaurant.setId(restaurantId);
                        openRestaurantReview(restaurant);

                    } else if (finalUri.getHost() != null && finalUri.getHost().equals("favorites")) {
                        openFavoriteOrders();
                    } else if (finalUri.getHost() != null && finalUri.getHost().equals("history")) {
                        openOrderHistory();
                    } else if (finalUri.getHost() != null && finalUri.getHost().equals("brand")) {
                        openBrandPage(finalUri);
                    } else if (finalUri.getHost() != null && finalUri.getHost().equals("addressbook")) {
                        openAddresses();
                    } else if (finalUri.getHost() != null && finalUri.getHost().equals("refer")) {
                        openReferral();
                    } else if (finalUri.getHost() != null && finalUri.getHost().equals("credits")) {
                        openWallet();
                    } else if (finalUri.getHost() != null && finalUri.getHost().equals("stamps")) {
                        openLoyalty();
                    } else if (finalUri.getHost() != null && finalUri.getHost().equals("chat")) {
                        openChat(finalUri.getQueryParameter("service_type"));
                    } else if (finalUri.getHost() != null && finalUri.getHost().equals("listicle")) {
                        openListicles(finalUri);
                    } else if (finalUri.getHost() != null && finalUri.getHost().equals("order")) {
                        List<String> pathSegments = finalUri.getPathSegments();

                        if (pathSegments != null && pathSegments.size() > 0) {
                            boolean redirectToSplash = false;
                            String ridString = pathSegments.get(0);
                            if (ridString != null && ridString.trim().length() > 0) {
                                Integer resId = null;
                                try {
                                    resId = Integer.parseInt(ridString);

                                    // page_source is stored in the field before any ordering
                                    // starts because the start methods read it for the "Flow"
                                    // value.
                                    if (finalUri.getQuery() != null && finalUri.getQuery().trim().length() > 0) {
                                        if (finalUri.getQueryParameter("page_source") != null) {
                                            pageSource = finalUri.getQueryParameter("page_source");
                                        }

                                        try {
                                            if (finalUri.getQueryParameter("user_trace") != null) {
                                                EventTracker.trackUserTrace(finalUri.getQueryParameter("user_trace"), resId);
                                            }

                                            if (finalUri.getQueryParameter("address_id") != null) {
                                                if (finalUri.getQueryParameter("express_item") != null) {
                                                    String expressItem = finalUri.getQueryParameter("express_item");
                                                    // Express items are split on commas with no
                                                    // trimming, e.g. "12,34" becomes ["12", "34"].
                                                    String[] items = expressItem.split(",");

                                                    startExpressOrdering(resId, "addressId",
                                                            Integer.parseInt(finalUri.getQueryParameter("address_id")), items);
                                                } else {
                                                    startOrdering(resId, "addressId",
                                                            Integer.parseInt(finalUri.getQueryParameter("address_id")));
                                                }
                                            } else if (finalUri.getQueryParameter("delivery_subzone_id") != null) {

                                                if (finalUri.getQueryParameter("express_item") != null) {
                                                    String expressItem = finalUri.getQueryParameter("express_item");
                                                    String[] items = expressItem.split(",");

                                                    startExpressOrdering(resId, "deliverySubzoneId",
                                                            Integer.parseInt(finalUri.getQueryParameter("delivery_subzone_id")), items);
                                                } else {
                                                    startOrdering(resId, "deliverySubzoneId",
                                                            Integer.parseInt(finalUri.getQueryParameter("delivery_subzone_id")));
                                                }
                                            } else {
                                                startOrderingById(resId);
                                            }
                                        } catch (NumberFormatException e) {
                                            startOrderingById(resId);
                                        }
                                    } else {
                                        startOrderingById(resId);
                                    }
                                } catch (NumberFormatException e) {
                                    redirectToSplash = true;
                                }

                            }

                            if (redirectToSplash) {
                                openHomeOrSplash();
                            }
                        } else {
                            openOrdering("");
                        }
                    } else if (finalUri.getHost() != null && finalUri.getHost().equals("payments")) {
                        openPayments();
                    } else if (finalUri.getHost() != null && finalUri.getHost().equals("reslist")) {
                        if (finalUri.getQuery() != null && finalUri.getQuery().trim().length() > 0) {
                            if (finalUri.getQueryParameter("ids") != null && finalUri.getQueryParameter("ids").trim().length() > 0) {
                                try {
                                    if (finalUri.getQueryParameter("delivery_subzone_id") != null) {
                                        openRestaurantListByIds(finalUri.getQueryParameter("ids"), Integer.parseInt(finalUri.getQueryParameter("delivery_subzone_id")));
                                    } else {
                                        openRestaurantListByIds(finalUri.getQueryParameter("ids"), 0);
                                    }
                                } catch (NumberFormatException e) {
                                    openRestaurantListByIds(finalUri.getQueryParameter("ids"), 0);
                                }
                            } else {
                                openHomeOrSplash();
                            }
                        } else {
                            openHomeOrSplash();
                        }
                    } else if (finalUri.getHost() != null && finalUri.getHost().equals("preaddress")) {
                        if (finalUri.getQuery() != null && finalUri.getQuery().trim().length() > 0) {
                            if (finalUri.getQueryParameter("vendor_id") != null && finalUri.getQueryParameter("vendor_id").trim().length() > 0) {
                                openVendorAddresses(Integer.parseInt(finalUri.getQueryParameter("vendor_id")));
                            } else {
                                openHomeOrSplash();
                            }
                        } else {
                            openHomeOrSplash();
                        }
                    } else if (host.equals("exact_notification")) {
                        if (finalUri.getQuery() != null && finalUri.getQuery().trim().length() > 0) {
                            String trackingData = finalUri.getQueryParameter("payload");
                            try {
                                AnalyticsEventBuilder payload = ResponseParser.getGson().fromJson(trackingData, AnalyticsEventBuilder.class);
                                if (payload != null) {
                                    AnalyticsTracker.track(payload);
                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            handled = true;
                            finish();
                        }
                    } else if (host.equals("restaurant")) {
                        List<String> pathSegments = finalUri.getPathSegments();

                        if (pathSegments != null && pathSegments.size() > 0) {
                            String ridString = pathSegments.get(0);
                            if (AppUtils.isNumeric(ridString)) {
                                Integer resId = Integer.parseInt(ridString);
                                if (pathSegments.size() == 1) {
                                    Bundle bundle = null;
                                    if (!StringUtils.isBlank(finalUri.getQuery())) {
                                        String queryStr = finalUri.getQuery();
                                        bundle = new Bundle();
                                        bundle.putString("query_param", queryStr);
                                    }
                                    openRestaurantPage(resId, bundle);
                                } else if (pathSegments.size() == 2) {
                                    String action = pathSegments.get(1);
                                    Bundle bundle = new Bundle();
                                    if ("menu".equals(action)) {
                                        bundle.putString("DEEPLINK_RESTAURANT_ACTION_KEY",
                                                "menu");
                                        openRestaurantPage(resId, bundle);
                                    } else if ("photos".equals(action)) {
                                        bundle.putString("DEEPLINK_RESTAURANT_ACTION_KEY",
                                                "photos");
                                        openRestaurantPage(resId, bundle);
                                    } else if ("reviews".equals(action)) {
                                        bundle.putString("DEEPLINK_RESTAURANT_ACTION_KEY",
                                                "reviews");
                                        openRestaurantPage(resId, bundle);
                                    } else if ("order".equals(action)) {
                                        bundle.putString("DEEPLINK_RESTAURANT_ACTION_KEY",
                                                "order");
                                        openRestaurantPage(resId, bundle);
                                    } else if ("book".equals(action)) {
                                        bundle.putString("DEEPLINK_RESTAURANT_ACTION_KEY",
                                                "book");
                                        openRestaurantPage(resId, bundle);
                                    } else if ("maps".equals(action)) {
                                        bundle.putString("DEEPLINK_RESTAURANT_ACTION_KEY",
                                                "maps");
                                        openRestaurantPage(resId, bundle);
                                    } else if ("events".equals(action)) {
                                        bundle.putString("DEEPLINK_RESTAURANT_ACTION_KEY",
                                                "events");
                                        openRestaurantPage(resId, bundle);
                                    } else if ("writereview".equals(action)) {
                                        bundle.putString("DEEPLINK_RESTAURANT_ACTION_KEY",
                                                "writereview");
                                        openRestaurantPage(resId, bundle);
                                    } else if ("addphoto".equals(action)) {
                                        bundle.putString("DEEPLINK_RESTAURANT_ACTION_KEY",
                                                "addphoto");
                                        openRestaurantPage(resId, bundle);
                                    } else {
                                        openRestaurant(resId);
                                    }
                                }
                            }
                        }
                    } else if ("user".equals(host)) {
                        List<String> pathSegments = finalUri.getPathSegments();
                        if (pathSegments != null && pathSegments.size() > 0) {
                            String userIdString = pathSegments.get(0);
                            if (AppUtils.isNumeric(userIdString)) {
                                Integer userId = Integer.parseInt(userIdString);
                                if (pathSegments.size() == 1) {
                                    openUser(userId);
                                } else if (pathSegments.size() == 2) {
                                    if (pathSegments.get(1).equals("photos")) {
                                        openUserPhotos(userId);
                                    } else if (pathSegments.get(1).equals("reviews")) {
                                        openUserReviews(userId);
                                    }
                                }
                            }
                        }
                    } else if ("photo".equals(host)) {

                        List<String> pathSegments = finalUri.getPathSegments();
                        String reviewIdString = pathSegments.get(0);

                        boolean commentsOpened = false;
                        if (pathSegments != null && pathSegments.size() > 0) {
                            if (finalUri.getQueryParameter("open") != null) {
                                String open = finalUri.getQueryParameter("open");
                                if (open != null && open.trim().length() > 0 && open.equals("comments")) {
                                    openPhotoComments(reviewIdString, true, 201);
                                    commentsOpened = true;
                                }
                            }
                            if (!commentsOpened) {
                                openPhotoGallery(reviewIdString);
                            }
                        }
                    } else if ("collection".equals(host)) {
                        List<String> pathSegments = finalUri.getPathSegments();
                        String collectionId = pathSegments.get(0);
                        if (pathSegments.size() > 0) {
                            String queryStr = finalUri.getQuery();
                            if (!StringUtils.isBlank(queryStr)) {
                                openCollectionById(collectionId, queryStr);
                            } else {
                                openCollection(collectionId);

                            }
                        }

                    } else if ("order".equals(host)) {
                        openOrdering("");

                    } else if ("ordermenu".equals(host)) {

                        boolean openHome = true;
                        if (finalUri.getQueryParameter("page_source") != null) {
                            pageSource = finalUri.getQueryParameter("page_source");
                        }
                        List<String> pathSegments = finalUri.getPathSegments();

                        if (pathSegments != null && pathSegments.size() > 0) {
                            String ridString = pathSegments.get(0);
                            if (ridString != null && ridString.trim().length() > 0) {
                                try {
                                    Integer resId = Integer.parseInt(ridString);

                                    openDeliveryMenu(resId.intValue());
                                    openHome = false;
                                } catch (Exception e) {
                                    CrashReporter.logException(e);
                                }
                            }
                        }

                        if (openHome) {
                            openHomeOrSplash();
                        }
                    } else if ("preorder".equals(finalUri.getHost())) {
                        List<String> pathSegments = finalUri.getPathSegments();

                        if (pathSegments != null && pathSegments.size() > 0) {
                            boolean redirectToSplash = false;
                            String ridString = pathSegments.get(0);
                            if (ridString != null && ridString.trim().length() > 0) {
                                Integer resId = null;
                                try {
                                    resId = Integer.parseInt(ridString);
                                    try {
                                        if (finalUri.getQueryParameter("delivery_subzone_id") != null) {
                                            openEventRestaurantList(resId, Integer.parseInt(finalUri.getQueryParameter("delivery_subzone_id")));
                                        } else {
                                            openEventRestaurantList(resId, 0);
                                        }
                                    } catch (NumberFormatException e) {
                                        openEventRestaurantList(resId, 0);
                                    }
                                } catch (NumberFormatException e) {
                                    redirectToSplash = true;
                                }

                            }
                            if (redirectToSplash) {
                                openHomeOrSplash();
                            }
                        }
                    } else if ("webview".equals(host)) {
                        String urlString = finalUri.getQueryParameter("url");
                        String title = finalUri.getQueryParameter("header_title");
                        if (!StringUtils.isBlank(urlString)) {
                            openWebView(urlString, title);
                        }
                    } else if ("redwebview".equals(host)) {
                        openRedWebView(finalUri);
                    } else if ("commonwebview".equals(host)) {
                        openRedWebView(finalUri);
                    } else if ("treatswebview".equals(host)) {
                        openTreatsWebView(finalUri);
                    } else if ("createcollection".equals(host)) {
                        openCreateCollection();
                    }

                } else {
                    openHomeOrSplash();
                }

                // The deep-link event is sent only for external launches not coming from the
                // notification screen, and after dispatch, so it fires even when no branch opened
                // a screen.
                if (!isSourceInApp && !fromShowNotification && !StringUtils.isBlank(analyticsKey)) {

                    AnalyticsTracker.track(AnalyticsEventBuilder.builder().setEventName(analyticsKey).setTarget(pathId).setTargetId(pathAction)
                                    .setSource("DeepLinkRouter").setUrl(rawUrl).build());
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

    }

    /**
     * Splits the whole link, not just its query, on "&". For example "…/search?table_booking=1"
     * gives one part (true), while "…?table_booking=1&city=3" gives two (false).
     */
    private boolean hasNoQueryParts(String uri){
      String[] qParts = uri.split("&");
      return qParts.length <= 1;
    }

    /**
     * True when table_booking is present with a non-blank value; its content is not checked.
     */
    private boolean isTableBooking(Uri finalUri) {
        return !(StringUtils.isBlank(finalUri.getQueryParameter("table_booking")));
    }

    /**
     * Listicle ids are passed as raw query strings, possibly null. A launch failure is logged and
     * handled is reset so the onCreate fallback runs.
     */
    private void openListicles(Uri finalUri) {
        try {
            Intent intent = new Intent(this, ListiclesActivity.class);
            intent.putExtra("city_id", finalUri.getQueryParameter("city_id"));
            intent.putExtra("listicle_id", finalUri.getQueryParameter("listicle_id"));
            startActivity(intent);
            handled = true;
            finish();
        } catch (Exception e) {
            CrashReporter.logException(e);
            handled = false;
        }
    }

    /**
     * Opens a brand page for the first path segment, with colours and name from the query.
     * Location comes from the cached selected entity if there is one, else the current entity,
     * else zeros and blanks. A link without segments throws, which is logged and resets handled.
     */
    private void openBrandPage(Uri finalUri) {
        try {
            EntityInfo cachedSelectedEntity = ZomatoApp.getInstance().getSelectedEntity();
            EntityInfo currentEntity = ZomatoApp.getInstance().getCurrentEntity();

            double latitude = 0;
            double longitude = 0;
            int entityId = 0;
            String entityName = "";
            String entityType = "";

            String brandId = finalUri.getPathSegments().get(0);
            String brandColor = finalUri.getQueryParameter("brand_color");
            String brandName = finalUri.getQueryParameter("brand_name");
            String brandDarkColor = finalUri.getQueryParameter("brand_dark_color");
            Intent intent = new Intent(this, BrandPageActivity.class);
            intent.putExtra("brand_name", brandName);
            intent.putExtra("brand_color", brandColor);
            intent.putExtra("brand_dark_color", brandDarkColor);


            if (cachedSelectedEntity != null) {
                entityName = cachedSelectedEntity.getEntityName();
                entityId = cachedSelectedEntity.getEntityId();
                entityType = cachedSelectedEntity.getEntityType();
                latitude = cachedSelectedEntity.getLatitude();
                longitude = cachedSelectedEntity.getLongitude();
            } else if (currentEntity != null) {
                entityName = currentEntity.getEntityName();
                latitude = currentEntity.getLatitude();
                longitude = currentEntity.getLongitude();
                entityId = currentEntity.getEntityId();
                entityType = currentEntity.getEntityType();
            }

            intent.putExtra("city_id", ZomatoApp.getInstance().cityId);
            intent.putExtra("entity_name", entityName);
            intent.putExtra("entity_id", entityId);
            intent.putExtra("entity_type", entityType);
            intent.putExtra("lat", latitude);
            intent.putExtra("lon", longitude);
            intent.putExtra("id", brandId);

            startActivity(intent);
            handled = true;
            finish();
        } catch (Exception e) {
            CrashReporter.logException(e);
            handled = false;
        }
    }


    /**
     * Opens collection creation tagged with this router as the trigger source.
     */
    private void openCreateCollection() {
        Intent intent = new Intent(this, CreateCollection.class);
        intent.putExtra("trigger_source", "DeepLinkRouter");
        startActivity(intent);
        handled = true;
        finish();
    }

    /**
     * Opens a themed web view. Colour parameters default to "". The "url" must be non-blank and is
     * URL-decoded, as is header_title when present. navigation_bar_type "transparent" selects
     * RedWebView, anything else ZRedWebView. A missing url or any exception leaves handled false
     * for the fallback.
     */
    private void openRedWebView(Uri finalUri) {
        try {
            String type = "";
            if (finalUri.getBooleanQueryParameter("type", false)) {
                type = finalUri.getQueryParameter("type");
            }

            String primaryColor = finalUri.getQueryParameter("primary_color");
            if (StringUtils.isBlank(primaryColor)) {
                primaryColor = "";
            }
            String primaryColorDark = finalUri.getQueryParameter("primary_color_dark");
            if (StringUtils.isBlank(primaryColorDark)) {
                primaryColorDark = "";
            }
            String textColor = finalUri.getQueryParameter("text_color");
            if (StringUtils.isBlank(textColor)) {
                textColor = "";
            }
            String mUrl = finalUri.getQueryParameter("url");
            if (!StringUtils.isBlank(mUrl)) {

                String url = StringUtils.urlDecode(mUrl);
                String headerTitle = finalUri.getQueryParameter("header_title");
                String header = !StringUtils.isBlank(headerTitle) ? StringUtils.urlDecode(headerTitle) : "";

                String navigationBarType = "";
                if (finalUri.getBooleanQueryParameter("navigation_bar_type", false)) {
                    navigationBarType = finalUri.getQueryParameter("navigation_bar_type");
                }

                final Class MyRedWebView;
                if ("transparent".equals(navigationBarType)) {
                    MyRedWebView = RedWebView.class;
                } else {
                    MyRedWebView = ZRedWebView.class;
                }
                final Intent intent = new Intent(this, MyRedWebView);
                intent.putExtra("url", url);
                intent.putExtra("title", header);
                intent.putExtra("primary_color", primaryColor);
                intent.putExtra("primary_color_dark", primaryColorDark);
                intent.putExtra("text_color", textColor);

                handled = true;
                startActivity(intent);
                finish();
            } else {
                handled = false;
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
            handled = false;
        }
    }

/**
 * The url is URL-decoded without a blank check, and the title is decoded only when
 * navigation_bar_title is present, otherwise "". ZUtil picks the screen class from the link.
 */
private void openTreatsWebView(Uri finalUri)
{
    String url = StringUtils.urlDecode(finalUri.getQueryParameter("url"));
    String title = finalUri.getQueryParameter("navigation_bar_title")  != null? StringUtils.urlDecode(finalUri.getQueryParameter("navigation_bar_title")) : "";
    Intent intent = new Intent(this, ZUtil.getClassForWebViewNavigationType(finalUri));
    intent.putExtra("url", url);
    intent.putExtra("title", title);
    handled = true;
    startActivity(intent);
    finish();

}
    /**
     * Opens the observable web view with the given url and title.
     */
    private void openWebView(String urlString, String title) {
        Intent intent = new Intent(this, ZomatoObservableWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", urlString);
        handled = true;
        startActivity(intent);
        finish();
    }

    /**
     * True only when the link has a query and both entity_id and entity_type are non-blank.
     */
    private boolean hasEntityParams(Uri finalUri) {
        return !StringUtils.isBlank(finalUri.getQuery())
                && !StringUtils.isBlank(finalUri.getQueryParameter("entity_id"))
                && !StringUtils.isBlank(finalUri.getQueryParameter("entity_type"));
    }

    /**
     * Launches search results as single-top. The title falls back to the default search header
     * when blank. The trigger identifier becomes "BATButtonOnHomePage" when the routed link
     * carries table_booking and the source is "HomePage", otherwise the launch's own identifier.
     * Search params and entity type are added only when non-blank; entity_id is parsed to an int,
     * so a non-numeric id throws into routeUri's catch.
     */
    private void openSearch(String entityId, String entityType, String urlParams
            , String searchTitle) {
        AppUtils.log("DEEPLINK", "navigateToSearch");

        Intent intent = new Intent(this, SearchResultsActivity.class);
        Bundle bundle = new Bundle();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        bundle.putString("type", "Search");
        bundle.putString("search_title",
                StringUtils.isBlank(searchTitle) ? ResourceUtils.getString(R.string.search_header) : searchTitle);

        if (isTableBooking(Uri.parse(uri)) && source.equalsIgnoreCase("HomePage")) {
            bundle.putString("trigger_identifier", "BATButtonOnHomePage");
        } else {
            bundle.putString("trigger_identifier", triggerIdentifier);
        }

        bundle.putString("trigger_page", "deeplink");
        if (!StringUtils.isBlank(urlParams)) {
            bundle.putString("EXTRA_SEARCH_PARAMS", urlParams);
        }

        if (!StringUtils.isBlank(entityType)) {
            bundle.putString("entity_type", entityType);
        }

        if (!StringUtils.isBlank(entityId)) {
            bundle.putInt("entity_id", Integer.parseInt(entityId));
        }
        intent.putExtras(bundle);
        startActivity(intent);
        handled = true;
        finish();
    }

    /**
     * Opens the search screen with the "page" value from the link; "" means the page parameter was
     * missing or falsy.
     */
    private void openRedSearch(String trigger){
        Intent intent = new Intent(this, RedSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("page",trigger);
        intent.putExtras(bundle);
        startActivity(intent);
        handled = true;
        finish();
    }

    /**
     * With an access token, opens Home as single-top and clear-top. Its extras carry the entity
     * when given and a boolean extra named after the source set to true, e.g. "nearby" → true.
     * Without a token, Splash opens with no extras. A failure is only logged, leaving handled as
     * it was.
     */
    private void openHome(String source, String entityId, String entityType) {
        try {
            Intent intent;
            if (AppUtils.hasAccessToken()) {
                intent = new Intent(this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putString("Source", "DeepLinkRouter");
                if (!StringUtils.isBlank(entityType)) {
                    bundle.putString("entity_type", entityType);
                }

                if (!StringUtils.isBlank(entityId)) {
                    bundle.putInt("entity_id", Integer.parseInt(entityId));
                }

                bundle.putBoolean(source, true);
                intent.putExtras(bundle);

            } else {
                intent = new Intent(this, Splash.class);
            }
            startActivity(intent);
            handled = true;
            finish();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * The restaurant page receives only the id (as "res_id" inside "Init") and the
     * "review_deeplink" source.
     */
    private void openRestaurantReview(Restaurant2 mRestaurant) {
        Intent bReview = new Intent(this, RestaurantPage.class);
        Bundle bInit = new Bundle();
        bInit.putString("Source", "review_deeplink");
        bInit.putInt("res_id", mRestaurant.getId());
        bReview.putExtra("Init", bInit);
        if (groupId != null && groupId.trim().length() > 0) {
            bReview.putExtra("group_id", groupId);
        }
        handled = true;
        startActivity(bReview);
        finish();
    }

    /**
     * Opens the feedback page tagged with a "deeplink" trigger page.
     */
    private void openFeedback() {
        handled = true;
        Intent gotoFeedback = new Intent(this, FeedbackPage.class);
        gotoFeedback.putExtra("trigger_page", "deeplink");
        startActivity(gotoFeedback);
        finish();
    }

    /**
     * Starts the app-sharing flow and closes the router.
     */
    private void openShare() {
        handled = true;
        AppUtils.shareApp(this);
        finish();
    }

    /**
     * Opens restaurant selection so the user can pick where to write a review.
     */
    private void openWriteReview() {
        handled = true;
        Intent intent = new Intent(this, ChooseRestaurant.class);
        intent.putExtra("source", "Router");
        intent.putExtra("trigger_identifier", "deeplink");
        startActivity(intent);
        finish();
    }

    /**
     * Opens photo upload with request code 2331 and a "deeplink" upload source.
     */
    private void openUploadPhoto() {
        handled = true;
        Intent intent = new Intent(this, PhotoUploadActivity.class);
        intent.putExtra("request_code", 2331);
        intent.putExtra("photo_upload_source", "deeplink");
        startActivity(intent);
        finish();
    }

    /**
     * Opens the store listing through a VIEW intent. When no app can handle it the exception is
     * swallowed silently; the router still marks itself handled and finishes.
     */
    private void openRate() {
        handled = true;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.application.zomato")));
        } catch (ActivityNotFoundException anfe) {
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        finish();
    }

    /**
     * Opens the booking summary through BookingManager with the given id and type; the final
     * argument is false here, unlike the bookingdetail branch, which passes true.
     */
    private void openBookingSummary(String bookingId, String bookingType) {
        AppUtils.log("bookTable", "navigating to booking summary page");
        BookingManager.openBookingSummary(this, bookingId, bookingType, "deepLink", false);
        handled = true;
        finish();
    }

    /**
     * Opens a user profile, passing the push flag and, when present, the group id.
     */
    private void openUser(int userId) {
        Intent goToUserPage = new Intent(this, UserPage.class);
        goToUserPage.putExtra("source", "DeepLinkRouter");
        goToUserPage.putExtra("USERID", userId);
        goToUserPage.putExtra("isSourcePushNotification", isSourcePushNotification);
        if (groupId != null && groupId.trim().length() > 0) {
            goToUserPage.putExtra("group_id", groupId);
        }
        handled = true;
        startActivity(goToUserPage);
        finish();
    }

    /**
     * Opens the user's photo list with a blank-space user name, router flag and notification flag.
     */
    private void openUserPhotos(int userId) {
        Intent goToUserPhotoPage = new Intent(this, ShowPhotos.class);
        goToUserPhotoPage.putExtra("source", "UserPage");
        goToUserPhotoPage.putExtra("router", true);
        goToUserPhotoPage.putExtra("user_id", userId);
        goToUserPhotoPage.putExtra("user_name", " ");
        goToUserPhotoPage.putExtra("fromShowNotification", fromShowNotification);
        if (groupId != null && groupId.trim().length() > 0) {
            goToUserPhotoPage.putExtra("group_id", groupId);
        }
        handled = true;
        startActivity(goToUserPhotoPage);
        finish();
    }

    /**
     * Opens the user's reviews with a blank-space user name and the notification flag.
     */
    private void openUserReviews(int userId) {
        Intent goToUserReviewsPage = new Intent(this, MyReviews.class);
        goToUserReviewsPage.putExtra("source", "DeepLinkRouter");
        goToUserReviewsPage.putExtra("user_id", userId);
        goToUserReviewsPage.putExtra("user_name", " ");
        goToUserReviewsPage.putExtra("fromShowNotification", fromShowNotification);
        if (groupId != null && groupId.trim().length() > 0) {
            goToUserReviewsPage.putExtra("group_id", groupId);
        }
        handled = true;
        startActivity(goToUserReviewsPage);
        finish();
    }

    /**
     * Restaurant page with no action bundle.
     */
    private void openRestaurant(int restaurantId) {
        openRestaurantPage(restaurantId, null);
    }

    /**
     * Analytics failure is logged and does not stop navigation. The caller's bundle, if any, is
     * reused as the "Init" bundle, so its action key travels alongside the source, restaurant id,
     * trigger identifier and optional surge-ads source added here.
     */
    private void openRestaurantPage(int restaurantId, Bundle extra) {
        try {
            trackEvent("visited_restaurant_page");
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }
        Intent goToRestaurantPage = new Intent(this, RestaurantPage.class);
        Bundle initBundle = extra == null ? new Bundle() : extra;
        if (!StringUtils.isBlank(surgeAdsSource)) {
            initBundle.putString("SURGE_ADS_SOURCE", surgeAdsSource);
        }
        initBundle.putString("Source", "DeepLinkRouter");
        initBundle.putInt("res_id", restaurantId);
        initBundle.putString("trigger_identifier", triggerIdentifier);
        goToRestaurantPage.putExtra("Init", initBundle);
        if (groupId != null && groupId.trim().length() > 0) {
            goToRestaurantPage.putExtra("group_id", groupId);
        }
        handled = true;
        startActivity(goToRestaurantPage);
        finish();
    }

    /**
     * Opens the restaurant's review list with id and name, which may be "".
     */
    private void openReviewPage(int restaurantId, String name) {
        Intent goToReviewPage = new Intent(this, ReviewPageActivity.class);
        goToReviewPage.putExtra("res_id", restaurantId);
        goToReviewPage.putExtra("res_name", name);
        if (groupId != null && groupId.trim().length() > 0) {
            goToReviewPage.putExtra("group_id", groupId);

        }
        goToReviewPage.putExtra("Source", "DeepLink Router");
        handled = true;
        startActivity(goToReviewPage);
        finish();
    }

    /**
     * Opens the restaurant's photo list with a Restaurant2 that has only its id set. A
     * from-interstitial value of "1" forces isSourcePushNotification to false.
     */
    private void openRestaurantPhotos(int restaurantId, String name, String isFromInterstitial) {
        Intent goToRestaurantPhotosPage = new Intent(this, ShowPhotos.class);
        Restaurant2 restaurant = new Restaurant2();
        restaurant.setId(restaurantId);
        goToRestaurantPhotosPage.putExtra("res_name", name);
        goToRestaurantPhotosPage.putExtra("restaurant_object", restaurant);
        if (isFromInterstitial.equals("1")) {
            goToRestaurantPhotosPage.putExtra("isSourcePushNotification", false);
        } else {
            goToRestaurantPhotosPage.putExtra("isSourcePushNotification", isSourcePushNotification);
        }
        goToRestaurantPhotosPage.putExtra("source", "restaurant_page");
        if (groupId != null && groupId.trim().length() > 0) {
            goToRestaurantPhotosPage.putExtra("group_id", groupId);
        }
        handled = true;
        startActivity(goToRestaurantPhotosPage);
        finish();
    }

    /**
     * Opens the menu gallery with an empty phone number and a "deeplink" trigger identifier.
     */
    private void openMenuGallery(int restaurantId) {
        Intent goToMenuGallery = new Intent(this, ZMenuGallery.class);
        goToMenuGallery.putExtra("type", "menu");
        goToMenuGallery.putExtra("res_id", restaurantId);
        goToMenuGallery.putExtra("res_phone", "");
        goToMenuGallery.putExtra("fromShowNotification", fromShowNotification);
        goToMenuGallery.putExtra("trigger_identifier", "deeplink");
        if (groupId != null && groupId.trim().length() > 0) {
            goToMenuGallery.putExtra("group_id", groupId);
        }
        handled = true;
        startActivity(goToMenuGallery);
        finish();
    }

    /**
     * Builds the review screen intent through IndividualReview.createIntent and adds source, push
     * flag and group id.
     */
    private void openIndividualReview(int reviewId) {
        Intent goToIndividualReview = IndividualReview.createIntent(this, reviewId, false);
        goToIndividualReview.putExtra("source", "DeepLinkRouter");
        goToIndividualReview.putExtra("isSourcePushNotification", isSourcePushNotification);
        if (groupId != null && groupId.trim().length() > 0) {
            goToIndividualReview.putExtra("group_id", groupId);
        }
        handled = true;
        startActivity(goToIndividualReview);
        finish();
    }

    /**
     * Opens one photo in the gallery (single_photo, count 1) with comments hidden and comment
     * source 0.
     */
    private void openPhotoGallery(String reviewIdString) {
        Intent goToPhotoReviewsPage = new Intent(this, ZGallery.class);
        goToPhotoReviewsPage.putExtra("source", "DeepLinkRouter");
        goToPhotoReviewsPage.putExtra("single_photo", "true");
        goToPhotoReviewsPage.putExtra("photo_id", reviewIdString);
        goToPhotoReviewsPage.putExtra("total_photo_count", 1);
        goToPhotoReviewsPage.putExtra("showComments", false);
        goToPhotoReviewsPage.putExtra("isSourcePushNotification", isSourcePushNotification);
        goToPhotoReviewsPage.putExtra("showCommentsSource", 0);
        if (groupId != null && groupId.trim().length() > 0) {
            goToPhotoReviewsPage.putExtra("group_id", groupId);
        }
        handled = true;
        startActivity(goToPhotoReviewsPage);
        finish();
    }

    /**
     * Same single-photo gallery launch, but comments visibility and source come from the caller;
     * routeUri passes true and 201.
     */
    private void openPhotoComments(String reviewIdString, boolean showComments, int showCommentsSource) {
        Intent goToPhotoReviewsPage = new Intent(this, ZGallery.class);
        goToPhotoReviewsPage.putExtra("Source", "DeepLinkRouter");
        goToPhotoReviewsPage.putExtra("single_photo", "true");
        goToPhotoReviewsPage.putExtra("photo_id", reviewIdString);
        goToPhotoReviewsPage.putExtra("total_photo_count", 1);
        goToPhotoReviewsPage.putExtra("showComments", showComments);
        goToPhotoReviewsPage.putExtra("showCommentsSource", showCommentsSource);
        goToPhotoReviewsPage.putExtra("isSourcePushNotification", isSourcePushNotification);
        if (groupId != null && groupId.trim().length() > 0) {
            goToPhotoReviewsPage.putExtra("group_id", groupId);
        }
        handled = true;
        startActivity(goToPhotoReviewsPage);
        finish();
    }

    /**
     * Does nothing unless a user id is stored, which leaves handled false so onCreate's fallback
     * runs.
     */
    private void openUserStats() {
        if (userId > 0) {
            Intent GoToStatsPage = new Intent(this, UserStatsPage.class);
            GoToStatsPage.putExtra("USERID", userId);
            GoToStatsPage.putExtra("fromShowNotification", fromShowNotification);
            if (groupId != null && groupId.trim().length() > 0) {
                GoToStatsPage.putExtra("group_id", groupId);
            }
            handled = true;
            startActivity(GoToStatsPage);
            finish();
        }
    }

    private void openNotifications() {
        Intent goToNotificationPage = new Intent(this, ShowNotification.class);
        goToNotificationPage.putExtra("source", "DeepLinkRouter");
        if (groupId != null && groupId.trim().length() > 0) {
            goToNotificationPage.putExtra("group_id", groupId);
        }
        handled = true;
        startActivity(goToNotificationPage);
        finish();
    }

    /**
     * handled is set before tracking and launch; opens the collection by its hash string.
     */
    private void openCollection(String ucHashString) {
        handled = true;
        trackEvent("opened_collection");
        final Intent intent = new Intent(this, CollectionDetailsActivity.class);
        intent.putExtra("source", "DeepLinkRouter");
        intent.putExtra("UC_HASH", ucHashString);
        startActivity(intent);
        finish();
    }

    /**
     * Opens a collection by numeric id and passes the raw query on; a non-numeric id makes
     * parseInt throw into routeUri's catch.
     */
    private void openCollectionById(String ucString, String queryStr) {
        handled = true;
        trackEvent("opened_collection");
        final Intent intent = new Intent(this, CollectionDetailsActivity.class);
        intent.putExtra("source", "DeepLinkRouter");
        intent.putExtra("id", Integer.parseInt(ucString));
        intent.putExtra("COLLECTION_DEEPLINK_QUERY", queryStr);
        startActivity(intent);
        finish();
    }

    /**
     * Records a "deeplink" button-tap action carrying the launch trigger identifier.
     */
    private void trackEvent(String eventName) {
        AnalyticsTracker.trackAction(eventName, "deeplink", triggerIdentifier, "", "button_tap");
    }

    /**
     * Opens a collection scoped to a city, with notification and group context.
     */
    private void openCollectionInCity(int cityId, int ucId) {
        trackEvent("opened_collection");
        Intent intent = new Intent(this, CollectionDetailsActivity.class);
        intent.putExtra("source", "DeepLinkRouter");
        intent.putExtra("id", ucId);
        intent.putExtra("city_id", cityId);
        intent.putExtra("fromShowNotification", fromShowNotification);
        if (groupId != null && groupId.trim().length() > 0) {
            intent.putExtra("group_id", groupId);
        }
        handled = true;
        startActivity(intent);
        finish();
    }

    /**
     * Opens the web events list for a city collection; the collection id travels as "id".
     */
    private void openEventsList(int cityId, int eventId) {
        Intent intent = new Intent(this, CollectionEventsListWebViewActivity.class);
        intent.putExtra("source", "DeepLinkRouter");
        intent.putExtra("id", eventId);
        intent.putExtra("city_id", cityId);
        intent.putExtra("fromShowNotification", fromShowNotification);
        if (groupId != null && groupId.trim().length() > 0) {
            intent.putExtra("group_id", groupId);
        }
        handled = true;
        startActivity(intent);
        finish();
    }

    /**
     * Opens the expert story for the given hash.
     */
    private void openExpertStory(String hash) {
        Intent expertStoryIntent = new Intent(this, ExpertStoryActivity.class);
        expertStoryIntent.putExtra("expertise_hash", hash);
        expertStoryIntent.putExtra("fromShowNotification", fromShowNotification);
        if (groupId != null && groupId.trim().length() > 0) {
            expertStoryIntent.putExtra("group_id", groupId);
        }
        handled = true;
        startActivity(expertStoryIntent);
        finish();
    }

    /**
     * Analytics failure is logged and ignored. The order screen opens single-top and clear-top
     * with the order id as "tabId".
     */
    private void openOrderDetails(String orderId) {
        try {
            EventTracker.trackEvent(getApplicationContext(), "Online Ordering", "Order Details From Notification", "");
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        Intent intent = new Intent(getApplicationContext(),
                CrystalDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tabId", orderId);
        if (groupId != null && groupId.trim().length() > 0) {
            intent.putExtra("group_id", groupId);
        }
        handled = true;
        startActivity(intent);
        finish();
    }

    /**
     * Same order screen as openOrderDetails but launched without flags or analytics; used for
     * action=rate links.
     */
    private void openOrderTab(String orderId) {
        Intent intent = new Intent(getApplicationContext(), CrystalDetailsActivity.class);
        intent.putExtra("tabId", orderId);
        if (groupId != null && groupId.trim().length() > 0) {
            intent.putExtra("group_id", groupId);
        }
        handled = true;
        startActivity(intent);
        finish();
    }

    /**
     * Opens find-friends with group and notification context.
     */
    private void openFindFriends() {
        Intent intent = new Intent(this, FindFriends.class);
        if (groupId != null && groupId.trim().length() > 0) {
            intent.putExtra("group_id", groupId);
        }
        intent.putExtra("fromShowNotification", fromShowNotification);
        handled = true;
        startActivity(intent);
        finish();
    }

    /**
     * Sends the user to Home when an access token exists, otherwise to Splash. When the task must
     * be recreated, or this router is the task's root, a fresh back stack is built; otherwise it
     * navigates up within the current task. handled is set first so the onCreate check sees it
     * even if navigation fails.
     */
    private void openHomeOrSplash() {
        handled = true;
        Intent upIntent = null;
        if (AppUtils.hasAccessToken()) {
            upIntent = new Intent(this, Home.class);
        } else {
            upIntent = new Intent(this, Splash.class);
        }
        if (NavUtils.shouldUpRecreateTask(this, upIntent) || isTaskRoot()) {
            // This activity is NOT part of this app's task, so create a new task
            // when navigating up, with a synthesized back stack.
            TaskStackBuilder.create(this)
                    // Add all of this activity's parents to the back stack
                    .addNextIntentWithParentStack(upIntent)
                    // Navigate up to the closest parent
                    .startActivities();
        } else {
            // This activity is part of this app's task, so simply
            // navigate up to the logical parent activity.
            NavUtils.navigateUpTo(this, upIntent);
        }
        finish();
    }

    /**
     * Each of these ZFragmentContainerActivity launches selects its fragment with a single boolean
     * extra named after it; here, favourite orders.
     */
    private void openFavoriteOrders() {
        Intent intent = new Intent(this, ZFragmentContainerActivity.class);
        intent.putExtra("FavoriteOrdersFragment", true);
        handled = true;
        startActivity(intent);
        finish();
    }

    /**
     * Same container, selecting order history.
     */
    public void openOrderHistory() {
        Intent intent = new Intent(this, ZFragmentContainerActivity.class);
        intent.putExtra("OrderHistoryFragment", true);
        handled = true;
        startActivity(intent);
        finish();
    }

    /**
     * Same container, selecting saved addresses.
     */
    public void openAddresses() {
        Intent intent = new Intent(this, ZFragmentContainerActivity.class);
        intent.putExtra("UserAddressesFragment", true);
        handled = true;
        startActivity(intent);
        finish();
    }

    /**
     * Same container, selecting referral.
     */
    public void openReferral() {
        Intent intent = new Intent(this, ZFragmentContainerActivity.class);
        intent.putExtra("ReferralFragment", true);
        handled = true;
        startActivity(intent);
        finish();
    }

    /**
     * Same container, selecting the wallet.
     */
    public void openWallet() {
        Intent intent = new Intent(this, ZFragmentContainerActivity.class);
        intent.putExtra("ZWalletFragment", true);
        handled = true;
        startActivity(intent);
        finish();
    }

    /**
     * Same container, selecting loyalty restaurants.
     */
    public void openLoyalty() {
        Intent intent = new Intent(this, ZFragmentContainerActivity.class);
        intent.putExtra("LoyaltyRestaurantsFragment", true);
        handled = true;
        startActivity(intent);
        finish();
    }

    /**
     * Opens the ordering home with an optional "query" extra. It uses the same task decision as
     * openHomeOrSplash, but within the current task it launches with clear-top instead of
     * navigating up.
     */
    private void openOrdering(String searchString) {
        handled = true;
        trackEvent("order_delivery_search");
        Intent upIntent = new Intent(this, ZomatoOrderingHome.class);
        upIntent.putExtra("Source", "Router");
        if (searchString != null && !searchString.isEmpty()) {
            upIntent.putExtra("query", searchString);
        }
        if (NavUtils.shouldUpRecreateTask(this, upIntent) || isTaskRoot()) {
            // This activity is NOT part of this app's task, so create a new task
            // when navigating up, with a synthesized back stack.
            TaskStackBuilder.create(this)
                    // Add all of this activity's parents to the back stack
                    .addNextIntentWithParentStack(upIntent)
                    // Navigate up to the closest parent
                    .startActivities();
            finish(); // a link opened in another app's task leaves no spinner there
        } else {
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(upIntent);
            finish();
        }

    }

    /**
     * Opens the restaurant list with the raw ordering query under "o2_deeplink_search_query" when
     * non-empty.
     */
    private void openRestaurantList(String searchString) {
        handled = true;
        Intent intent = new Intent(this, RestaurantListActivity.class);
        intent.putExtra("Source", "Router");
        if (searchString != null && !searchString.isEmpty()) {
            intent.putExtra("o2_deeplink_search_query", searchString);
        }
        startActivity(intent);
        finish();

    }

    /**
     * Selects the chat fragment. A service_type of "red" (any case) picks the red chat type, and
     * anything else, including null, picks order chat.
     */
    public void openChat(String serviceType) {
        Intent intent = new Intent(this, ZFragmentContainerActivity.class);
        intent.putExtra("ChatInitiationFragment", true);
        if (!StringUtils.isBlank(serviceType) && "red".equalsIgnoreCase(serviceType)) {
            intent.putExtra("CHAT_TYPE", "CHAT_TYPE_RED");
        } else {
            intent.putExtra("CHAT_TYPE", "CHAT_TYPE_ORDER");
        }
        handled = true;
        startActivity(intent);
        finish();
    }

    /**
     * type is used as a bundle key ("addressId" or "deliverySubzoneId" from routeUri) holding id.
     * "Flow" is pageSource or "Deeplink". handled is set before the SDK call, so a failing launch
     * is only logged and the fallback does not run.
     */
    private void startOrdering(int resId, String type, int id) {
        Bundle orderBundle;
        try {
            orderBundle = new Bundle();
            orderBundle.putString("Source", "Router");
            orderBundle.putInt("res_id", resId);

            orderBundle.putInt(type, id);

            handled = true;
            if(!StringUtils.isBlank(pageSource)){
                orderBundle.putString("Flow", pageSource);
            } else {
                orderBundle.putString("Flow", "Deeplink");
            }
            OrderSDK.startOnlineOrdering(resId, 0, DeepLinkRouter.this, orderBundle);
            DeepLinkRouter.this.finish();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }


    /**
     * Same as startOrdering but without any location key.
     */
    private void startOrderingById(int resId) {
        Bundle orderBundle;
        try {
            orderBundle = new Bundle();
            orderBundle.putString("Source", "Router");
            orderBundle.putInt("res_id", resId);

            handled = true;
            if(!StringUtils.isBlank(pageSource)){
                orderBundle.putString("Flow", pageSource);
            } else {
                orderBundle.putString("Flow", "Deeplink");
            }
            OrderSDK.startOnlineOrdering(resId, 0, DeepLinkRouter.this, orderBundle);
            DeepLinkRouter.this.finish();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Same as startOrdering, plus the express item ids under "expressItem" and a preferred mode of
     * "express".
     */
    private void startExpressOrdering(int resId, String type, int id, String[] arrayExpressItems) {
        Bundle orderBundle;
        try {
            orderBundle = new Bundle();
            orderBundle.putString("Source", "Router");
            orderBundle.putInt("res_id", resId);

            orderBundle.putInt(type, id);
            orderBundle.putStringArray("expressItem", arrayExpressItems);
            orderBundle.putString("preferred_mode", "express");

            handled = true;
            if(!StringUtils.isBlank(pageSource)){
                orderBundle.putString("Flow", pageSource);
            } else {
                orderBundle.putString("Flow", "Deeplink");
            }
            OrderSDK.startOnlineOrdering(resId, 0, DeepLinkRouter.this, orderBundle);
            DeepLinkRouter.this.finish();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Selects the vendor saved-addresses fragment for the given vendor id.
     */
    private void openVendorAddresses(int vendorId) {
        Intent intent = new Intent(this, ZFragmentContainerActivity.class);
        intent.putExtra("vendor_id", vendorId);
        intent.putExtra("VendorSavedAddressesFragment", true);
        handled = true;
        startActivity(intent);
        finish();
    }

    /**
     * With an access token, payment management opens; otherwise AppUtils.openZomatoActivity
     * handles the launch. Both paths mark the link handled.
     */
    private void openPayments() {
        if (AppUtils.hasAccessToken()) {
            handled = true;
            Intent i = new Intent(this, ManagePayments.class);
            startActivity(i);
            finish();
        } else {
            handled = true;
            AppUtils.openZomatoActivity(false, DeepLinkRouter.this);
            finish();
        }
    }

    /**
     * Passes the comma-joined ids string on unchanged; the subzone is added only when greater than
     * 0, so 0 means "not given".
     */
    private void openRestaurantListByIds(String restIds, int subzoneId) {
        try {
            Intent intent = new Intent(this, RestaurantListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("Source", "Router");
            bundle.putString("res_ids", restIds);
            if (subzoneId > 0) {
                bundle.putInt("deliverySubzoneId", subzoneId);
            }
            intent.putExtras(bundle);
            handled = true;
            startActivity(intent);
            DeepLinkRouter.this.finish();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Starts a two-screen stack, the ordering home under the delivery menu, so going back from the
     * menu lands on ordering home. The menu opens directly with the "Flow" taken from pageSource
     * or "Deeplink".
     */
    private void openDeliveryMenu(int resId) {
        try {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
            Intent rootIntent = new Intent(this, ZomatoOrderingHome.class);
            rootIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            stackBuilder.addNextIntent(rootIntent);

            Intent intent = new Intent(this, DeliveryMenuActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("Source", "Router");
            bundle.putInt("res_id", resId);
            if(!StringUtils.isBlank(pageSource)){
                bundle.putString("Flow", pageSource);
            } else {
                bundle.putString("Flow", "Deeplink");
            }
            bundle.putBoolean("showMenuDirectly", true);
            intent.putExtras(bundle);
            stackBuilder.addNextIntent(intent);
            handled = true;
            stackBuilder.startActivities();
            finish();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Opens the restaurant list for an event id; the subzone is added only when greater than 0,
     * matching the 0 that routeUri passes for a missing or malformed value.
     */
    private void openEventRestaurantList(int eventId, int subzoneId) {
        try {
            Intent intent = new Intent(getApplicationContext(),
                    RestaurantListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("Source", "Router");
            bundle.putInt("event_id", eventId);
            if (subzoneId > 0) {
                bundle.putInt("deliverySubzoneId", subzoneId);
            }
            intent.putExtras(bundle);
            handled = true;
            startActivity(intent);
            finish();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }
}
