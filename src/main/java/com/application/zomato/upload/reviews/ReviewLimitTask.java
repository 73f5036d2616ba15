/*
 * Fetches the review limit for the current user and a restaurant city off the main thread, then
 * hands the result to the subclass's showLimit on the main thread. load stores the city id and
 * starts the task. doInBackground builds the URL from the stored uid and that city id and reads it
 * through RequestCache; any exception is logged and yields null.
 */
package com.application.zomato.upload.reviews;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.application.zomato.app.RequestCache;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.ReviewLimit;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

abstract class ReviewLimitTask extends AsyncTask<String, Void, ReviewLimit> {
    private final Context context;
    private int resCityId;

    public ReviewLimitTask(Context context) {
        this.context = context;
    }

    /**
     * An AsyncTask runs only once, so each instance can be loaded once; a second call throws
     * IllegalStateException.
     */
    public void load(int resCityId) {
        this.resCityId = resCityId;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Nullable
    @Override
    protected ReviewLimit doInBackground(String... params) {
        ReviewLimit res = null;
        try {
            res = requestLimit();
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }
        return res;
    }

    // cached for one day (86400 seconds)
    private ReviewLimit requestLimit() {
        return (ReviewLimit) RequestCache.fetchFromNetwork(buildUrl(AppPreferences.getUid(), resCityId), "ReviewLimit", 86400);
    }

    @NonNull
    private String buildUrl(int uid, int resCityId) {
        // For uid 42 and city 3 this builds
        // "<getBaseUrl()>userdetails.json/42?&type=review_limit_for_res_city&res_city_id=3",
        // followed by the common query params.
        return ApiClient.getBaseUrl() + "userdetails.json" + "/" + uid
                + "?" + "&type=review_limit_for_res_city" + "&res_city_id=" + resCityId + ApiParams.getQueryParams();
    }

    @Override
    protected void onPostExecute(@Nullable ReviewLimit result) {
        super.onPostExecute(result);
        showLimit(result);
    }

    /**
     * Receives null when the request failed or threw, so implementations must handle a null
     * result.
     */
    abstract void showLimit(ReviewLimit result);
}
