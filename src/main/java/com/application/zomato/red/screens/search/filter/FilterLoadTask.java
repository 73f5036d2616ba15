/*
 * Loads search-filter categories off the main thread and reports them through three abstract
 * callbacks that subclasses implement. Building an instance starts the task on the shared thread
 * pool. onLoadStarted runs first on the UI thread. loadFilters then runs in the background: it
 * reads the cache entry for the same URL and key that FilterCacheTask refreshes, and fetches the
 * feed when the entry is missing or empty. publishResult finally chooses onFiltersLoaded or
 * onFiltersUnavailable. The two fields are written in the background and read in onPostExecute,
 * relying on AsyncTask's ordering between those steps.
 */
package com.application.zomato.red.screens.search.filter;

import android.os.AsyncTask;

import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.library.zomato.ordering.data.FilterCategory;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

import java.util.HashMap;

public abstract class FilterLoadTask extends AsyncTask<Void, Void, Void> {

    /**
     * True only when the categories came from a non-empty cache entry. It reaches subclasses as
     * the isCache argument.
     */
    private boolean loaded = false;
    private HashMap<String, FilterCategory> categories;

    public FilterLoadTask() {
        try {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadFilters();
    }

    @Override
    protected void onPostExecute(final Void result) {
        publishResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        onLoadStarted();
    }

    /**
     * A non-empty map goes to onFiltersLoaded. A null or empty map goes to onFiltersUnavailable,
     * so subclasses never get an empty map from here.
     */
    protected void publishResult(final Void result) {
        super.onPostExecute(result);
        if (categories != null && categories.size() > 0) {
            onFiltersLoaded(categories,loaded);
        } else {
            onFiltersUnavailable();
        }
    }

    protected Void loadFilters(Void... params){
        String stringURL = ApiClient.getBaseUrl() + "red/get_search_filters.json?" + "city_id=" + ZomatoApp.getInstance().cityId + "&" +
                ApiParams.getCommonParams().substring(1);
        categories = (HashMap<String, FilterCategory>) RequestCache.getCachedObject(stringURL,"RED_SEARCH_FILTERS");
        // An empty cached map counts as a miss, so it triggers a fetch and loaded stays false.
        if (categories == null || categories.isEmpty()) {
            categories = (HashMap<String, FilterCategory>) RequestCache.loadFeedWithMore(stringURL,"RED_SEARCH_FILTERS", -1);
        } else {
            loaded = true;
        }
        return null;
    }

    protected abstract void onLoadStarted();

    protected abstract void onFiltersLoaded(HashMap<String, FilterCategory> categoryMap, boolean isCache);

    protected abstract void onFiltersUnavailable();

}
