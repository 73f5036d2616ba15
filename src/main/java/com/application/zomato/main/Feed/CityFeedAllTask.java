/*
 * Fetches the first page of the city news feed (after=0, type=all) on a background thread and
 * reports only a success flag to the subclass. The constructor starts the task. onLoadStart runs
 * first on the calling thread, doInBackground builds the URL from the app's city and selected
 * entity and loads the response, and onPostExecute passes the flag through deliverResult to
 * onFeedLoaded. Subclasses read the parsed items from feedItems and feedData.
 */
package com.application.zomato.main.Feed;

import android.content.Context;
import android.os.AsyncTask;

import com.application.zomato.app.AppUtils;
import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.model.FeedGroup;
import com.application.zomato.model.SocialFeedResponse;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

import java.util.ArrayList;

public abstract class CityFeedAllTask
        extends AsyncTask<String, Void, Boolean> {

    ArrayList<FeedGroup> feedItems;
    protected boolean forceRefresh;
    protected SocialFeedResponse feedData;
    protected ArrayList<FeedGroup> pendingItems;
    private ZomatoApp app;
    private Context context;

    public CityFeedAllTask(Context context, boolean forceRefresh) {
        this.context = context;
        this.app = ZomatoApp.getInstance();
        this.forceRefresh = forceRefresh;
        this.pendingItems = new ArrayList<FeedGroup>();

        // Because execution starts in the constructor, each instance runs exactly once.
        // onLoadStart is called before any subclass constructor body runs, so overrides must not
        // rely on fields set there; AsyncTask also requires this call on the main thread.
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

            // Without a selected entity, both entity parameters are sent with empty values.
            if (app.getSelectedEntity() != null) {
                entity_id = Integer.toString(app.getSelectedEntity().getEntityId());
                entity_type = app.getSelectedEntity().getEntityType();
            }

            String url = ApiClient.getBaseUrl() + "citynewsfeed.json" + "?city_id=" + app.cityId + "&entity_id=" +
                    entity_id + "&entity_type=" + entity_type + ApiParams.getCommonParams() + "&after=0" + "&type=all";

            try {
                feedData = (SocialFeedResponse) RequestCache.loadFeedWithMore(url, "feed", 86400);

            } catch (Exception | Error ignored) {
                CrashReporter.logException(ignored);
                // free the image caches and retry once
                clearCaches();
                try {
                    // A second failure is only logged, which leaves feedData null so the method
                    // returns false.
                    feedData = (SocialFeedResponse) RequestCache.loadFeedWithMore(url, "feed", 86400);
                } catch (Error | Exception ignoredAgain) {
                    CrashReporter.logException(ignoredAgain);
                }
            }

            if (feedData != null)
                feedItems = feedData.getNewsfeed();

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
     * This hook sits between onPostExecute and onFeedLoaded and can be overridden to change how
     * the result is delivered.
     */
    protected void deliverResult(Boolean result) {

        onFeedLoaded(result);
    }

    /**
     * Each cache is null-checked on its own, so a missing one does not stop the others from being
     * cleared.
     */
    private void clearCaches() {
        if (app != null) {
            if (app.bitmapCache != null) {
                app.bitmapCache.clear();
            }

            if (app.thumbnailCache != null) {
                app.thumbnailCache.clear();
            }

            if (app.markerIconCache != null) {
                app.markerIconCache.clear();
            }
        }
    }

    protected abstract void onLoadStart();

    protected abstract void onFeedLoaded(boolean result);
}
