/*
 * Loads the first page (after=0, type=all) of the news feed for the user whose id is stored under
 * "uid", limited to the current city. The constructor starts the task: onLoadStart runs first,
 * doInBackground fills feedData and feedItems, and onFeedLoaded receives the success flag on the
 * main thread.
 */
package com.application.zomato.main.Feed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.application.zomato.app.AppUtils;
import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.model.FeedGroup;
import com.application.zomato.model.SocialFeedResponse;
import com.application.zomato.init.AppPreferences;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

import java.util.ArrayList;

public abstract class UserFeedAllTask
        extends AsyncTask<String, Void, Boolean> {

    protected SocialFeedResponse feedData;
    protected ArrayList<FeedGroup> feedItems;
    private ZomatoApp app;
    private Context context;
    private SharedPreferences prefs;

    public UserFeedAllTask(Context context) {
        this.context = context;
        this.app = ZomatoApp.getInstance();
        this.prefs = AppPreferences.getPreferences();

        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.onLoadStart();
    }

    @Override
    protected Boolean doInBackground(String... params) {

        try {
            // With no stored uid, getInt returns 0 and the request is sent with user_id=0.
            String url = ApiClient.getBaseUrl() + "newsfeed.json" + "?user_id=" + prefs.getInt("uid", 0) + ApiParams.getCommonParams() +
                    "&after=0" + "&type=all&city_id=" + app.cityId;

            // There is no retry here; an exception is logged and the task reports false, while an
            // Error is not caught.
            feedData = (SocialFeedResponse) RequestCache.loadFeedWithMore(url, "feed", 86400);

            if (feedData != null)
                feedItems = feedData.getNewsfeed();

            // A missing response, a null list and an empty list all count as failure.
            if (feedItems != null && !feedItems.isEmpty()) {

                AppUtils.logDebug("feed newfeed FEED_ALL size", feedItems.size() + ".");

                return true;
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        deliverResult(result);
    }

    /**
     * This hook can be overridden to change how the result reaches onFeedLoaded.
     */
    protected void deliverResult(Boolean result) {

        onFeedLoaded(result);
    }

    protected abstract void onLoadStart();

    protected abstract void onFeedLoaded(boolean result);
}
