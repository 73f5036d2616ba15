/*
 * Loads the city's delivery-search filter categories off the main thread and passes them to a
 * subclass through two callbacks. Creating an instance starts it, because the constructor submits
 * it to the thread pool. onStart runs first on the UI thread. The background step reads the map
 * cached under "FILTER_CATEGORY" and does a network fetch-then-cache only when that read gives
 * null or an empty map. onFinish then gets the map and a flag that is true only when the data came
 * from the cache.
 */
package com.library.zomato.ordering.order.filter;

import android.os.AsyncTask;

import com.library.zomato.ordering.api.RequestWrapper;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.FilterCategory;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

import java.util.HashMap;

public abstract class OrderSearchFilterAsync extends AsyncTask<String, Void, Void> {

    private boolean updateFilters;
    private HashMap<String, FilterCategory> categoryHashMap;


    /**
     * Construction also starts execution. If starting throws, the exception is only printed, and
     * neither onStart nor onFinish runs.
     */
    public OrderSearchFilterAsync() {
        try {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        onStart();
    }

    @Override
    protected Void doInBackground(String... params) {

        // Read the filter items from cache; fetch them from the network when the cache is empty.
        String searchCategoryUrl = ApiClient.getBaseUrl() + "order/delivery_search_filters.json?city_id=" + OrderSDK.getInstance().city_id
                + ApiParams.getCommonParams();
        categoryHashMap = (HashMap<String, FilterCategory>) RequestWrapper.RequestFromCache(searchCategoryUrl, "FILTER_CATEGORY",-1);
        if (categoryHashMap == null || categoryHashMap.size() == 0) {
            ZUtil.ZLog("url", searchCategoryUrl);
            categoryHashMap = (HashMap<String, FilterCategory>) RequestWrapper.requestHttpThenCache(searchCategoryUrl, "FILTER_CATEGORY",-1);
        } else {
            // updateFilters is set only here, so it stays false when the data had to come from the
            // network.
            updateFilters = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        // Runs on the UI thread. categoryHashMap can still be null or empty if neither the cache
        // nor the network returned data.
        onFinish(categoryHashMap, updateFilters);
    }


    protected abstract void onStart();

    protected abstract void onFinish(HashMap<String, FilterCategory> categoryHashMap, boolean updateFilter);

}
