/*
 * Loads the signed-in user's details on a background thread and reports the result on the main
 * thread. Each construction rebuilds the endpoint from the stored uid into a shared static field,
 * then copies it into requestUrl for this task. The CachePolicy picks how RequestCache is read:
 * BOTH reads the cache or fetches, CACHE_ONLY reads only the cache, and HTTP_THEN_CACHE uses
 * loadFeedWithMore. A null result, including any thrown exception, calls onLoadFailed; anything
 * else calls onUserLoaded.
 */
package com.application.zomato.user;

import android.os.AsyncTask;

import com.application.zomato.app.RequestCache;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.UserData;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

import java.util.concurrent.RejectedExecutionException;

public class UserDetailsFetcher extends AsyncTask<Void, Void, UserData> {


    public enum CachePolicy {
        CACHE_ONLY, HTTP_THEN_CACHE, BOTH
    }

    /**
     * Shared by every instance and by getUrl, so each call overwrites it.
     */
    private static String userDetailsUrl;

    UserDetailsCallback callback;

    CachePolicy cachePolicy;

    private final String requestUrl;

    private static void buildUrl() {
        // A missing uid falls back to 0 and is used both as the user path segment and as
        // browser_id.
        int uid = AppPreferences.getPreferences().getInt("uid", 0);
        userDetailsUrl = ApiClient.getBaseUrl() + "userdetails.json/" + uid + "?type=info&browser_id=" + uid + ApiParams.getQueryParams();
    }


    public UserDetailsFetcher(UserDetailsCallback callback) {
        this(callback, CachePolicy.BOTH);
    }

    public UserDetailsFetcher(UserDetailsCallback callback, CachePolicy cachePolicy) {
        this.cachePolicy = cachePolicy;
        this.callback = callback;
        buildUrl();
        // The URL is copied now, so a later rebuild by another instance cannot change this task's
        // request.
        this.requestUrl = userDetailsUrl;

    }

    public static String getUrl() {
        buildUrl();
        return userDetailsUrl;
    }

    @Override
    protected UserData doInBackground(Void... params) {
        return fetchUserData(params);
    }

    protected UserData fetchUserData(Void... params) {
        UserData user = null;
        try {
            switch (cachePolicy) {
                case BOTH:
                    user = (UserData) RequestCache.getCachedOrFetch(requestUrl, "UserData", 86400);
                    break;
                case CACHE_ONLY:
                    user = (UserData) RequestCache.getCachedObject(requestUrl, "UserData");
                    break;
                case HTTP_THEN_CACHE:
                    user = (UserData) RequestCache.loadFeedWithMore(requestUrl, "UserData", 86400);
                    break;
                default:
                    user = null;
                    break;

            }
        } catch (Exception ex) {
            // any failure leaves the result null
        }
        return user;
    }

    @Override
    protected void onPostExecute(UserData userData) {
        deliverResult(userData);
    }

    protected void deliverResult(UserData userData) {
        super.onPostExecute(userData);
        // With a null callback the result is dropped silently.
        if (callback != null) {
            if (userData == null) {
                callback.onLoadFailed();
            } else {
                callback.onUserLoaded(userData);
            }
        }
    }

    /**
     * Runs on the shared thread pool, so several fetches can run at once. If the pool rejects the
     * task, the error is logged and no callback fires.
     */
    public void execute() {
        try {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException e) {
            CrashReporter.logException(e);
        }
    }

    public interface UserDetailsCallback {
        void onUserLoaded(UserData userData);

        void onLoadFailed();
    }
}
