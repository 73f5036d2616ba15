/*
 * Routes a launch from a push notification to the right ordering screen, then closes itself.
 * onCreate reads the "uri", "group_id", "zpush" and two action-string extras into fields, may
 * dismiss the ordering notification, and hands the URI to parseURI. parseURI calls
 * navigateToTabInfo or navigateToRatingScreen, and each of these sets navigated and finishes the
 * activity. When a group id is present, a background TrackNotifications task reports it to the
 * server. If no route set navigated, onCreate falls back to navigateToOrderingHome and finishes.
 */
package com.library.zomato.ordering.notifications;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;

import okhttp3.Response;
import okhttp3.FormBody;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.api.PostWrapper;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.order.home.ZomatoOrderingHome;
import com.library.zomato.ordering.order.placedorderflow.CrystalDetailsActivity;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.ui.android.baseClasses.BaseAppCompactActivity;
import com.zomato.util.StringUtils;

import java.util.List;

/**
 * Purpose: To act as a router to decide upon the deeplink and route to correct screen.
 */
public class DeepLinkRouter extends BaseAppCompactActivity {

    public static final String O2_ROUTER = "O2_ROUTER";
    public static String SOURCE_DEEPLINK = "DeepLinkRouter";
    private SharedPreferences prefs;
    /**
     * Defaults to "" so that, without a "uri" extra, parseURI sees no scheme and routes nowhere.
     */
    String uriString = "";
    String groupId = "";
    boolean zpush = false;
    /**
     * Set by every navigate method. If it is still false after parseURI, the link was not routed
     * and the home screen is opened instead.
     */
    boolean navigated = false;

    int browserId;
    /**
     * Forwarded only to the tab details screen, never to the rating screen.
     */
    public String userActionString;
    public String notificationActionString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ordering_router);
        prefs = OrderSDK.getInstance().getSharedPreferences();
        // Read from the "uid" preference, with 0 when the key is absent.
        browserId = prefs.getInt("uid", 0);
        // Reset before the extras are read, so both strings are "" even when the intent carries no
        // extras at all.
        initVariables();
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.containsKey("uri"))
                uriString = extras.getString("uri");
            if (extras.containsKey("group_id")) {
                groupId = extras.getString("group_id");
            }
            if (extras.containsKey("zpush")) {
                zpush = extras.getBoolean("zpush", false);
            }

            if (extras.containsKey("user_action_string"))
                userActionString = extras.getString("user_action_string");
            else
                userActionString = "";

            if (extras.containsKey("notification_action_string"))
                notificationActionString = extras.getString("notification_action_string");
            else
                notificationActionString = "";

            // A zpush launch that carries both action strings dismisses the ordering notification
            // under its fixed id. This includes a sticky one that the user cannot swipe away.
            if (zpush) {
                if (!StringUtils.isBlank(notificationActionString)
                        && !StringUtils.isBlank(userActionString)) {
                    ZPushNotificationGenerator generator = new ZPushNotificationGenerator(getApplicationContext());
                    generator.removeNotification(ZPushNotificationGenerator.ONLINE_ORDERING_NOTIFICATION_ID);
                }
            }

            // Runs only when extras exist. With no extras, navigated stays false and the home
            // fallback below applies.
            parseURI(uriString);

        }

        // Tracking starts even when parseURI has already navigated and finished. The task runs on
        // the thread pool independently of this activity.
        if (groupId != null && groupId.trim().length() > 0)
            new TrackNotifications().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, groupId);
        if (!navigated) {
            navigateToOrderingHome();
            finish();
        }

    }

    private void initVariables() {
        userActionString = "";
        notificationActionString = "";
    }

    private void parseURI(String str) {
        try {
            Uri uri = Uri.parse(str);

            if ("zomato".equals(uri.getScheme()) || "zomatodelivery".equals(uri.getScheme())) {
                ZUtil.ZLog("DeepLinkRouter SDK", uri.toString());
                String host = uri.getHost();
                if (host != null && host.trim().length() > 0) {
                    if ("delivery".equals(host) || "t".equals(host)) {
                        List<String> pathSegments = uri.getPathSegments();
                        if (pathSegments != null && pathSegments.size() > 0) {
                            String tab_id = pathSegments.get(0);
                            if (tab_id != null && tab_id.trim().length() > 0) {
                                if (uri.getQuery() != null && uri.getQuery().trim().length() > 0) {
                                    if (uri.getQueryParameter("action") != null && uri.getQueryParameter("action").equals("rate"))
                                        navigateToRatingScreen(tab_id);
                                } else {
                                    navigateToTabInfo(tab_id);
                                }
                            }
                        }
                    } else
                        ZUtil.ZLog("DeepLinkRouter SDK", " no Host");

                } else
                    ZUtil.ZLog("DeepLinkRouter SDK", "fallback");
            }
        } catch (Exception e) {
            // Any parsing failure is only logged. navigated stays false, so onCreate opens the
            // home screen.
            CrashReporter.logException(e);
        }
    }

    private void navigateToTabInfo(String tabId) {
        Intent intent = new Intent(getApplicationContext(), CrystalDetailsActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing details screen in the task is brought forward
        // with the activities above it cleared, and it receives this intent instead of a new
        // instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("tabId", tabId);
        if (groupId != null && groupId.trim().length() > 0)
            intent.putExtra("group_id", groupId);

        if (!StringUtils.isBlank(userActionString))
            intent.putExtra("user_action_string", userActionString);

        if (!StringUtils.isBlank(notificationActionString))
            intent.putExtra("notification_action_string", notificationActionString);

        // Set before startActivity so that the home fallback in onCreate is skipped.
        navigated = true;
        startActivity(intent);
        // Finishing removes the router from the back stack, so Back from the details screen does
        // not return here.
        finish();
    }

    /**
     * Unlike navigateToTabInfo, this adds no task flags or action strings, so it opens a new
     * details instance with a slide-up animation.
     */
    private void navigateToRatingScreen(String tabId) {
        Intent intent = new Intent(getApplicationContext(), CrystalDetailsActivity.class);
        intent.putExtra("tabId", tabId);
        if (groupId != null && groupId.trim().length() > 0)
            intent.putExtra("group_id", groupId);
        navigated = true;
        startActivity(intent);
        // Must come right after startActivity to apply to this transition.
        overridePendingTransition(R.anim.slide_in_bottom,R.anim.no_anim);
        finish();
    }


    /**
     * Posts the group id as "notification_id" to track_notification.json with the shared query
     * parameters. The response is ignored except for closing its body, which releases the
     * connection, and every exception is only logged.
     */
    private class TrackNotifications extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            try {
                String url = ApiClient.getBaseUrl() + "track_notification.json?" + ApiParams.getQueryParams();
                ZUtil.ZLog("url", url);
                FormBody.Builder formBuilder = new FormBody.Builder();
                formBuilder.add("notification_id", strings[0]);
                Response okHttpResponse = PostWrapper.getPostResponse(url, formBuilder.build(), null);
                try {
                    okHttpResponse.body().close();
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            }

            return null;
        }

    }

    private void navigateToOrderingHome() {
        navigated = true;
        Intent upIntent = new Intent(getApplicationContext(), ZomatoOrderingHome.class);
        // isTaskRoot covers a router that is alone in its task, with no parent below it to
        // navigate up to, so a fresh back stack is built.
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

    }
}
