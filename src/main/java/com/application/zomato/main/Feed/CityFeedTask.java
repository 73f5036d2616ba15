/*
 * Loads the city feed for the selected entity in the background and records whether the request
 * URL already had a cache entry. It hands the success flag, the item list and the whole response
 * to onFeedLoaded. The constructor starts execution, so onLoadStart runs first; doInBackground
 * then fetches, and onPostExecute delivers through deliverResult.
 */
package com.application.zomato.main.Feed;

import android.content.Context;
import android.os.AsyncTask;

import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.model.FeedGroup;
import com.application.zomato.model.SocialFeedResponse;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

import java.util.ArrayList;

public abstract class CityFeedTask
        extends AsyncTask<String, Void, Boolean> {

    protected boolean cacheHit;
    private SocialFeedResponse feedData;
    private ZomatoApp app;
    /**
     * Starts as an empty list, so a failed load passes an empty list rather than null, unless
     * getNewsfeed itself returned null.
     */
    private ArrayList<FeedGroup> feedItems = new ArrayList<FeedGroup>();
    private Context context;

    public CityFeedTask(Context context) {
        this.context = context;
        this.app = ZomatoApp.getInstance();


        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
    }

    @Override
    protected void onPreExecute() {
        this.onLoadStart();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            String entity_id = "", entity_type = "";

            if (app.getSelectedEntity() != null) {
                entity_id = Integer.toString(app.getSelectedEntity().getEntityId());
                entity_type = app.getSelectedEntity().getEntityType();
            }

            String url = ApiClient.getBaseUrl() + "citynewsfeed.json" + "?city_id=" + app.cityId + "&entity_id=" +
                    entity_id + "&entity_type=" + entity_type;

            // The common params are appended only when a context was supplied.
            if (context != null) {
                url += ApiParams.getCommonParams();
            }

            // Checked before the fetch, so it tells whether an entry existed beforehand, not
            // whether this fetch stored one.
            cacheHit = RequestCache.hasCacheEntry(url);
            feedData = (SocialFeedResponse) RequestCache.getCachedOrFetch(url, "feed", 86400);


            if (feedData != null)
                feedItems = feedData.getNewsfeed();

            if (feedItems != null && !feedItems.isEmpty())
                return true;


        } catch (OutOfMemoryError e) {
            CrashReporter.logException(e);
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
        // Fields written on the background thread are read here on the main thread after
        // doInBackground has returned.
        onFeedLoaded(result, feedItems, feedData);
    }

    protected abstract void onLoadStart();

    protected abstract void onFeedLoaded(boolean result, ArrayList<FeedGroup> feedItems, SocialFeedResponse feedData);
}
