/*
 * Refreshes the cached search-filter feed in the background. The constructor starts the task on
 * AsyncTask's shared thread pool. doInBackground then builds the filter URL for the app's current
 * city plus the common parameters, and hands it to RequestCache under the key
 * "RED_SEARCH_FILTERS". Nothing is returned to a caller; the result only reaches the cache. An
 * exception thrown while starting the task is printed and swallowed.
 */
package com.application.zomato.red.screens.search.filter;

import android.os.AsyncTask;

import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

public class FilterCacheTask extends AsyncTask<Void, Void, Void> {

    public FilterCacheTask() {
        try {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return refreshFilters();
    }

    protected Void refreshFilters(Void... params){
        String stringURL = ApiClient.getBaseUrl() + "red/get_search_filters.json?" + "city_id=" + ZomatoApp.getInstance().cityId + "&" +
                ApiParams.getCommonParams().substring(1);
        RequestCache.loadFeedWithMore(stringURL,"RED_SEARCH_FILTERS", -1);
        return null;
    }
}
