/*
 * Re-requests the city's delivery-search filter list and stores it under the same
 * "FILTER_CATEGORY" cache key and URL that OrderSearchFilterAsync reads, so a later read can pick
 * up the new data. Creating an instance starts it, and it has no callbacks.
 */
package com.library.zomato.ordering.order.filter;

import android.os.AsyncTask;

import com.library.zomato.ordering.api.RequestWrapper;
import com.library.zomato.ordering.common.OrderSDK;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

/**
 * To update the filter cache of the delivery search filters
 */
public class UpdateOrderSearchFiltersInCacheAsync extends AsyncTask<Void, Void, Boolean> {

    public UpdateOrderSearchFiltersInCacheAsync() {
        try {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // Any failure is reported to CrashReporter and not rethrown. The returned value is always
        // false.
        try {

            String searchCategoryUrl = ApiClient.getBaseUrl() + "order/delivery_search_filters.json?city_id=" + OrderSDK.getInstance().city_id
                    + ApiParams.getCommonParams();
            RequestWrapper.requestHttpThenCache(searchCategoryUrl, "FILTER_CATEGORY",-1);
        } catch (Exception e) {
            CrashReporter. logException(e);
        }
        return false;
    }

}
