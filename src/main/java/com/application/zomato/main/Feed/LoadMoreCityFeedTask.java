/*
 * Loads another page of the city feed from the two strings passed to the constructor, which starts
 * the task at once. The first string is spliced raw into the URL as the paging fragment, and the
 * second picks which RequestCache call obtains the response. The page lands in feedData and
 * feedItems, and the success flag goes to onFeedLoaded after onLoadStart has run first.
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

public abstract class LoadMoreCityFeedTask
        extends AsyncTask<String, Void, Boolean> {

    protected String loadMode;
    /**
     * Initialized to an empty response so feedData is never null when loadMode matches neither
     * mode.
     */
    protected SocialFeedResponse feedData = new SocialFeedResponse();
    protected ArrayList<FeedGroup> feedItems = new ArrayList<FeedGroup>();
    private ZomatoApp app;
    private Context context;

    public LoadMoreCityFeedTask(Context context, String[] params) {
        this.context = context;
        this.app = ZomatoApp.getInstance();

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

            // Fewer than two params throw ArrayIndexOutOfBoundsException, which is caught below,
            // so the task reports false.
            String after = params[0];
            loadMode = params[1];

            // The paging string is appended with no separator, so the caller must pass the whole
            // fragment with its leading ampersand, as in "&after=0".
            String url = ApiClient.getBaseUrl() + "citynewsfeed.json" +
                    "?city_id=" + app.cityId + ApiParams.getCommonParams() + after + "&type=" + getFeedType();

            // Any other mode skips both loads, and feedItems then comes from the empty initial
            // response; a null mode throws and reports false.
            if (loadMode.equals("loadmore_newer")) {
                feedData = (SocialFeedResponse) RequestCache.loadFeedWithMore(url, "feed", 86400);
            } else if (loadMode.equals("loadmore_older")) {
                feedData = (SocialFeedResponse) RequestCache.fetchFromNetwork(url, "feed", 86400);
            }


            if (feedData != null)
                feedItems = feedData.getNewsfeed();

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

    /**
     * This hook can be overridden to change how the result reaches onFeedLoaded.
     */
    protected void deliverResult(Boolean result) {
        onFeedLoaded(result);
    }

    protected abstract void onLoadStart();

    protected abstract void onFeedLoaded(boolean result);
}
