/*
 * Fetches one page of Red search results for the selected entity, city and location, 20 at a time
 * from a given offset, and reports the outcome through abstract callbacks. The constructor starts
 * the task on the thread pool, so a subclass only overrides onStart, onEmpty and onResults.
 * onStart runs before the request with a flag that is true for offset 0. Afterwards onResults
 * receives a response that has restaurants, together with the offset, and onEmpty receives
 * everything else, including null. The response is kept in a field between the background fetch
 * and delivery on the main thread.
 */
package com.application.zomato.red.screens.search;

import android.os.AsyncTask;

import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.model.EntityInfo;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.CollectionUtils;
import com.zomato.util.StringUtils;

public abstract class SearchResultsTask extends AsyncTask<Void, Void, Void> {

    private int startOffset;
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
     * Errors thrown while starting, such as a rejected execution, are printed and swallowed; in
     * that case no callback runs.
     */
    void startTask() {
        try {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SearchResultsTask(int startOffset, String extraParams) {

        this.startOffset = startOffset;
        this.extraParams = extraParams;
        startTask();
    }

    protected abstract void onStart(boolean firstPage);
    protected abstract void onEmpty(SearchResponse result);
    protected abstract void onResults(SearchResponse result, int start);

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        onStart((0 == startOffset));
    }

    /**
     * Turns a response without restaurants into onEmpty, so onResults never has to check for an
     * empty list.
     */
    protected void deliverResult(final Void param) {
        super.onPostExecute(param);

        if (null != result && !CollectionUtils.isNullOrEmpty(result.getRestaurants())) {
            onResults(result, startOffset);
        }else {
            onEmpty(result);
        }
    }

    protected Void fetchInBackground(Void... params) {
        EntityInfo entity = ZomatoApp.getInstance().getSelectedEntity();
        int entityId = entity.getEntityId();
        String entityType = entity.getEntityType();
        // Reads the selected entity and the app-wide city and coordinates. extraParams is appended
        // exactly as given after ApiParams.getParams(); no separator is added here.
        String url = ApiClient.getBaseUrl() + "red/search.json?entity_id=" + entityId
                + "&entity_type=" + entityType
                + "&city_id=" + ZomatoApp.getInstance().cityId
                + "&lat=" + ZomatoApp.getInstance().latitude
                + "&lon=" + ZomatoApp.getInstance().longitude
                + "&start=" + startOffset + "&count=20"
                + "&"
                + ApiParams.getParams();

        if(!StringUtils.isBlank(extraParams)) {
            url += extraParams;
        }

        // The cast assumes RequestCache returns a SearchResponse for the "RED_SEARCH_RESULTS" key.
        result = (SearchResponse) RequestCache.fetchFromNetwork(url, "RED_SEARCH_RESULTS", 86400);
        return null;
    }
}
