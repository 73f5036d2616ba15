/*
 * Loads a user's news feed for the current city in the background, with the user id taken from
 * preferences under "uid". It notes whether the URL was already cached and passes the flag, item
 * list and response to onFeedLoaded. The constructor starts the task, so onLoadStart runs before
 * the fetch.
 */
package com.application.zomato.main.Feed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.model.FeedGroup;
import com.application.zomato.model.SocialFeedResponse;
import com.application.zomato.init.AppPreferences;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

import java.util.ArrayList;

public abstract class UserFeedTask
        extends AsyncTask<String, Void, Boolean> {

    protected boolean cacheHit;
    private SocialFeedResponse feedData;
    private ZomatoApp app;
    /**
     * Starts empty so a failed load delivers an empty list unless getNewsfeed returned null.
     */
    private ArrayList<FeedGroup> feedItems = new ArrayList<FeedGroup>();
    private Context context;
    private SharedPreferences prefs;

    public UserFeedTask(Context context) {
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
            // No paging or type parameters are added, unlike the first-page and load-more tasks; a
            // missing uid yields user_id=0.
            String url = ApiClient.getBaseUrl() + "newsfeed.json" + "?user_id=" + prefs.getInt("uid", 0) +
                    ApiParams.getCommonParams() + "&city_id=" + app.cityId;

            // Read before the fetch, so it reports whether an entry existed beforehand.
            cacheHit = RequestCache.hasCacheEntry(url);
            feedData = (SocialFeedResponse) RequestCache.getCachedOrFetch(url, "feed", 86400);

            if (feedData != null)
                feedItems = feedData.getNewsfeed();

            if (feedItems != null && feedItems.size() > 0)
                return true;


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
        // The background thread writes these fields, and they are read here on the main thread
        // after doInBackground returns.
        onFeedLoaded(result, feedItems, feedData);
    }

    protected abstract void onLoadStart();

    protected abstract void onFeedLoaded(boolean result, ArrayList<FeedGroup> feedItems, SocialFeedResponse feedData);
}
