/*
 * Signs the current user out on the device and the server through one static entry point, logout.
 * It first broadcasts an ordering logout and clears referral, social-login and support-chat user
 * data. It then starts LogoutTask on the thread pool with the access token, read before any
 * preference is cleared. While that request runs, it cancels the user's upload notifications,
 * wipes stored preferences, request and notification state, location and search caches and booking
 * details, restarts device registration, and turns off location tracking. LogoutTask reports
 * success or failure to the optional LogoutCallback on the main thread.
 */
package com.application.zomato.main;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import okhttp3.FormBody;

import com.application.zomato.R;
import com.application.zomato.app.ApiResponseHandler;
import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.cache.LocationCache;
import com.application.zomato.cache.SearchCache;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.push.GcmRegistrationHelper;
import com.application.zomato.push.ZomatoService;
import com.facebook.Session;
import com.freshdesk.hotline.Hotline;
import com.library.zomato.ordering.api.RequestWrapper;
import com.library.zomato.ordering.order.OrderingTabStore;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.ResourceUtils;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public class LogoutHelper {

    /**
     * Call order matters. logoutWithAccessToken must read the token, and the upload loop must read
     * the uid, before resetAppPreferences blanks both. The callback may be null, in which case
     * nothing is reported.
     */
    public static void logout(Activity context, @Nullable LogoutCallback callback) {
        resetOrdering(context);
        resetBranchReferrer();
        resetFacebook();
        resetSupport(context);
        logoutWithAccessToken(context, callback);
        // with the notifications resetRequestCache removes: her failed reviews' (UploadNotification's 1000 + upload id), whose Retry would post them as the next user; read while "uid" is still hers
        for (com.application.zomato.upload.UploadTask upload : com.application.zomato.upload.UploadStore.getUploads(AppPreferences.getUid())) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1000 + upload.id);
        }
        // These steps share one try block, so an exception in one skips every step after it. For
        // example, a failure in resetRequestCache leaves the location and search caches, booking
        // details, device registration and location tracking as they were, and only the logged
        // exception remains.
        try {
            resetAppPreferences();
            resetRequestCache(context);
            resetLocationAndSearchCache();
            clearBookingPrefs();
            GcmRegistrationHelper.startDeviceRegistration();
            resetUserLocationTracker();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    private static void resetOrdering(Activity context) {
        // This only broadcasts the logout action; the receivers of that intent do their own
        // clearing.
        context.sendBroadcast(new Intent("com.application.zomato.ordering.LOGOUT_INTENT"));
    }

    private static void resetBranchReferrer() {
        io.branch.referral.PrefHelper.getInstance(ZomatoApp.getInstance()).clearUserValues();
    }

    private static void resetFacebook() {
        // The active social-login session is closed and its token cleared if one exists, then
        // unset. A failure is logged and does not stop the rest of logout.
        try {
            Session session = Session.getActiveSession();
            if (session != null) {
                session.closeAndClearTokenInformation();
            }
            Session.setActiveSession(null);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    private static void resetSupport(Activity context) {
        Hotline.clearUserData(context.getApplicationContext());
    }

    private static void logoutWithAccessToken(Activity context, @Nullable LogoutCallback callback) {
        // The token is read now and passed as the task parameter, so blanking access_token
        // afterwards does not change the request. If the pool rejects the task, the exception is
        // swallowed, no request is sent and the callback is never invoked.
        String accessToken = AppPreferences.getString("access_token", "");
        try {
            new LogoutTask(context, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accessToken);
        } catch (RejectedExecutionException ignore) {
        }
    }

    /**
     * All of these edits go into one editor and are written by the single commit at the end. Some
     * keys are set to empty or zero values, for example uid to 0, rather than removed.
     */
    private static void resetAppPreferences() {
        SharedPreferences.Editor edit = AppPreferences.getPreferences().edit();
        edit.putInt("uid", 0);
        edit.remove("showcase_timestamp");
        edit.remove("showcase_campaign_id");
        edit.putString("thumbUrl", "");
        edit.putString("access_token", "");
        edit.putString("access_uuid", "");
        edit.remove("access_uuid");
        edit.putBoolean("twitter_connected", false);
        edit.putString("vanity_url", "");
        edit.putLong("last_speeddial_call", 0);
        edit.remove("vanity_url");
        edit.remove("numReviews");
        edit.remove("numFollowers");
        edit.remove("username");
        edit.remove("email"); // with the rest of the user: the login-sharing service (RemoteService) hands it to a bound caller
        // the name and phone an order goes out under (the ordering cart's), as clearBookingPrefs clears a booking's
        edit.remove("delivery_alias");
        edit.remove("phone");
        edit.remove("is_phone_verified");
        edit.remove("zCreditBalance");
        edit.remove("zCreditBalanceAmount");
        edit.putBoolean("facebook_post_permission", false);
        edit.putBoolean("post_to_facebook_flag", false);
        edit.putBoolean("facebook_connect_flag", false);
        edit.remove("INSTAGRAM_ACCESS_TOKEN"); // with the other connected accounts: the next user's connected accounts and photo picker read it as theirs
        edit.putBoolean("twitter_status", false);
        edit.putBoolean("CURRENTLY_CHECKED_IN", false);
        edit.remove("CURRENTLY_CHECKED_IN");
        edit.remove("LAST_CHECKIN_TIMESTAMP");
        edit.putBoolean("onlineOrderingEnabled", false);
        edit.remove("onlineOrderingEnabled");
        edit.putBoolean("mezzo_exist", false);
        edit.remove("mezzo_exist");
        edit.remove("verifiedUser"); // with the rest of the user's details: the ordering home's drawer shows the next user the verified badge until their details arrive
        edit.putInt("HARDWARE_REGISTERED", 0);
        edit.remove("CHECKIN_TIMESTAMP");
        edit.remove("CHECKIN_RESNAME");
        edit.remove("CHECKIN_RESID");
        edit.remove("CHECKIN_RESIMAGE");
        ZUtil.createAndStoreCleverTapIdentifierInPrefs();

        edit.commit();
    }

   private static void resetRequestCache(Activity context) {
        // Besides the shared RequestCache, the ordering module's tab store and request cache are
        // cleared.
        new OrderingTabStore(context).clearTabStore();
        RequestWrapper.clear_cache();

        // These are static fields on the notification service, so they outlive the signed-out user
        // unless they are reset here.
        ZomatoService.pendingNotifications.clear();
        ZomatoService.notificationCount = 0;
        ZomatoService.initialized = false;

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // These fixed notification IDs are cancelled unconditionally, whether or not they are
        // currently shown.
        notificationManager.cancel(1);
        notificationManager.cancel(911);
        notificationManager.cancel(300);
        notificationManager.cancel(7);
        notificationManager.cancel(100); // a visit's notification with buttons (PushNotificationHelper's action_buttons): the next user would find it

        RequestCache.clear();
        // the user's review and photo upload cards (AeroBarHelper's types 1 and 2), which the next user's Home showed (and opened) as theirs;
        // removed on the main thread, which redraws the bar (account deletion signs out from a worker thread)
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (com.zomato.ui.android.aerobar.AeroCard card : com.zomato.ui.android.aerobar.AeroBarManager.getInstance().getCards()) {
                    if (card.getType() == 1 || card.getType() == 2) com.zomato.ui.android.aerobar.AeroBarManager.getInstance().removeCard(card);
                }
            }
        });
    }

    private static void resetLocationAndSearchCache() {
        LocationCache.clear();
        SearchCache.clear();
    }

    private static void resetUserLocationTracker() {
        // The tracker may not exist, and in that case nothing is disabled.
        if (ZomatoApp.getInstance().getUserLocationTracker() != null) {
            ZomatoApp.getInstance().getUserLocationTracker().setTrackingEnabled(false);
        }
    }

    private static void clearBookingPrefs() {
        // The booking name, phone and email become empty strings and the verified flag becomes
        // false, rather than being removed.
        SharedPreferences.Editor edit = AppPreferences.getPreferences().edit();
        edit.putString("book_user_name", "");
        edit.putString("book_user_phone", "");
        edit.putBoolean("book_user_phone_verified", false);
        edit.putString("book_user_email", "");
        edit.commit();
    }

    /**
     * The network half of logout. doInBackground sends the logout form off the main thread, and
     * onPostExecute reports the result on the main thread. It holds the context and callback for
     * the task's lifetime.
     */
    private static class LogoutTask extends AsyncTask<String, Void, Object[]> {

        Context context;
        LogoutCallback callback;

        LogoutTask(Context context, @Nullable LogoutCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected Object[] doInBackground(String... params) {
            return performLogoutRequest(params);
        }

        @Override
        protected void onPostExecute(Object[] values) {
            notifyLogoutResult(values);
        }

        protected Object[] performLogoutRequest(String... params) {

            Object[] result = null;
            try {
                // Seeds RequestCache with an empty list for the friends-only user search URL,
                // under tag TAG_USERS with lifetime argument 3600, so that URL is cached as empty.
                String updUrl1 = ApiClient.getBaseUrl() + "usersearch.json?q=" + "" + "&friends_only=" + "1" + ApiParams.getCommonParams();
                RequestCache.putInCache(updUrl1, new ArrayList(), "TAG_USERS", 3600);

                String accessToken = params[0];

                FormBody.Builder formBuilder = new FormBody.Builder();
                formBuilder.add("access_token", accessToken);
                formBuilder.add("client_id", ApiClient.getClientId());

                // channel_url is added only when a non-empty registration_id is stored.
                if (!"".equals(AppPreferences.getString("registration_id", ""))) {
                    formBuilder.add("channel_url", AppPreferences.getString("registration_id", ""));
                }

                // The failure pair is set before dispatching, so if dispatchAction throws, the
                // method still returns a failure result. Only an exception earlier in this block
                // leaves result null.
                result = new String[]{"failed", ResourceUtils.getString(R.string.could_not_logout)};

                try {
                    result = ApiResponseHandler.dispatchAction(ApiClient.getBaseUrl() + "logout.json",
                            formBuilder.build(), "logout", context);
                } catch (Exception e) {
                    CrashReporter.logException(e);

                }
            } catch (Exception e) {
                CrashReporter.logException(e);

            }
            return result;
        }

        protected void notifyLogoutResult(Object[] responseValues) {
            if (callback != null) {
                // A null result counts as failure; any first value other than "failed" counts as success.
                callback.onLogoutResult(responseValues != null && !responseValues[0].equals("failed"));
            }
        }
    }
}
