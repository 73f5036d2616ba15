/*
 * Loads another page of a user's news feed for the current city, with the user id read from
 * preferences under "uid". The two constructor strings give the raw paging fragment and the load
 * mode, and the constructor starts the task immediately. onLoadStart runs first, doInBackground
 * fills feedData and feedItems, and onFeedLoaded receives only the success flag.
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

public abstract class LoadMoreUserFeedTask
        extends AsyncTask<String, Void, Boolean> {

    protected String loadMode;
    /**
     * Non-null from the start so an unmatched loadMode still yields a response to read items from.
     */
    protected SocialFeedResponse feedData = new SocialFeedResponse();
    protected ArrayList<FeedGroup> feedItems = new ArrayList<FeedGroup>();
    private ZomatoApp app;
    private Context context;
    private SharedPreferences prefs;

    public LoadMoreUserFeedTask(Context context, String[] params) {
        this.context = context;
        this.app = ZomatoApp.getInstance();
        this.prefs = AppPreferences.getPreferences();

        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    private String getFeedType() {
        return "all";
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.onLoadStart();
    }

    @Override
    protected Boolean doInBackground(String... params) {

        try {

            // A params array shorter than two throws here; the exception is caught below and
            // reported as false.
            String after = params[0];
            loadMode = params[1];

            // getInt falls back to 0 when no uid is stored, giving user_id=0. The paging fragment
            // must carry its own leading ampersand because nothing separates it from the common
            // params.
            String url = ApiClient.getBaseUrl() + "newsfeed.json" +
                    "?user_id=" + prefs.getInt("uid", 0) + ApiParams.getCommonParams() + after + "&type=" + getFeedType() + "&city_id=" + app.cityId;

            // Only these two exact strings trigger a load; a null mode throws NullPointerException
            // and ends in false.
            if (loadMode.equals("loadmore_newer")) {
                feedData = (SocialFeedResponse) RequestCache.loadFeedWithMore(url, "feed", 86400);
            } else if (loadMode.equals("loadmore_older")) {
                feedData = (SocialFeedResponse) RequestCache.fetchFromNetwork(url, "feed", 86400);
            }


            if (feedData != null)
                feedItems = feedData.getNewsfeed();

            // A null or empty list counts as failure, just like a failed request.
            if (feedItems != null && !feedItems.isEmpty()) {
                AppUtils.logDebug("feed loadmore feed size", feedItems.size() + ".");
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

    protected void deliverResult(Boolean result) {
        onFeedLoaded(result);
    }

    protected abstract void onLoadStart();

    protected abstract void onFeedLoaded(boolean result);
}
