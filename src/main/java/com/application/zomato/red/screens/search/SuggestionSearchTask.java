/*
 * Fetches restaurant suggestions for typed text from the Red suggestions endpoint and reports them
 * through abstract callbacks. Like SearchResultsTask, it starts itself on the thread pool from the
 * constructor, calls onStart before the request, and keeps the response in a field until delivery.
 * A response with restaurants goes to onResults together with the query that produced it, so the
 * caller can discard stale replies. A null or empty response goes to onFailed.
 */
package com.application.zomato.red.screens.search;

import android.net.Uri;
import android.os.AsyncTask;

import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.model.EntityInfo;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.CollectionUtils;
import com.zomato.util.StringUtils;

public abstract class SuggestionSearchTask extends AsyncTask<Void, Void, Void> {

    private String query;
    private String extraParams;
    private SearchResponse result;

    @Override
    protected Void doInBackground(Void... params) {
        return fetchInBackground(params);
    }

    @Override
    protected void onPostExecute(Void param) {
      deliverResult(param);
    }

    /**
     * Errors thrown while starting are printed and swallowed; in that case neither onResults nor
     * onFailed runs.
     */
    void startTask() {
        try {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SuggestionSearchTask(String query, String extraParams) {

        this.query = query;
        this.extraParams = extraParams;
        startTask();
    }

    protected abstract void onStart();
    protected abstract void onResults(SearchResponse result, String query);

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        onStart();
    }

    protected void deliverResult(final Void param) {
        super.onPostExecute(param);

        if (null != result && !CollectionUtils.isNullOrEmpty(result.getRestaurants())) {
            onResults(result, query);
        }else {
            onFailed();
        }
    }

    protected abstract void onFailed();

    protected Void fetchInBackground(Void... params) {
        EntityInfo entity = ZomatoApp.getInstance().getSelectedEntity();
        int entityId = entity.getEntityId();
        String entityType = entity.getEntityType();
        // Uri.encode escapes the typed text, so spaces and characters such as & cannot break the
        // URL. Any filter text is then appended as given.
        String url = ApiClient.getBaseUrl() + "red/suggestions.json?entity_id=" + entityId
                + "&entity_type=" + entityType
                + "&city_id=" + ZomatoApp.getInstance().cityId
                + "&lat=" + ZomatoApp.getInstance().latitude
                + "&lon=" + ZomatoApp.getInstance().longitude
                + "&q=" + Uri.encode(query)
                + "&"
                + ApiParams.getParams();

        if(!StringUtils.isBlank(extraParams)) {
            url += extraParams;
        }

        // Uses the same cache key as the full search pages.
        result = (SearchResponse) RequestCache.fetchFromNetwork(url, "RED_SEARCH_RESULTS", 86400);
        return null;
    }
}
