/*
 * Loads one page of a brand's restaurants on a background thread and hands the result to three
 * abstract callbacks. Constructing a subclass starts the work at once: runFetch calls onPageStart
 * on the calling thread and then executes the task. doInBackground builds the query, fetches
 * through RequestCache and fills in distances. onPostExecute routes the response to onPageItems or
 * onPageFailed.
 */
package com.application.zomato.activities.brandpage;

import android.os.AsyncTask;

import com.application.zomato.activities.brandpage.model.response.BrandPageResponse;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.Restaurant2;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.CollectionUtils;

public abstract class BrandPageRestaurantsTask extends AsyncTask<Void, Void, BrandPageResponse> {
    /**
     * Row offset of the page: 0 for a fresh load, otherwise the number of rows already shown.
     */
    private int start;
    private int chainId;
    private String extraParams;
    private int cityId;
    private double latitude;
    private double longitude;
    private int entityId;
    private String entityType;

    @Override
    protected BrandPageResponse doInBackground(Void... voids) {
        // Runs on a pool thread, so nothing here touches views.
        return fetchPage(voids);
    }

    @Override
    protected void onPostExecute(BrandPageResponse brandPageResponse) {
        onPageResult(brandPageResponse);
    }

    void runFetch() {
        try {
            // onPageStart runs before execution starts. Exceptions from it or from
            // executeOnExecutor are printed and not passed to the caller.
            onPageStart();

            // Uses the parallel pool instead of the default serial executor, so this request does
            // not wait behind other AsyncTasks.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BrandPageRestaurantsTask(int chainId, int start, String extraParams, int cityId, double latitude, double longitude, int entityId, String entityType) {
        this.start = start;
        this.chainId = chainId;
        this.extraParams = extraParams;
        this.cityId = cityId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.entityId = entityId;
        this.entityType = entityType;

        // Starting from the constructor means onPageStart runs before any subclass field
        // initialisers.
        runFetch();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    protected void onPageResult(BrandPageResponse brandPageResponse) {
        super.onPostExecute(brandPageResponse);

        // A null response and one with no restaurants both count as failure, so an empty result
        // goes to onPageFailed.
        if (brandPageResponse == null
                || CollectionUtils.isNullOrEmpty(brandPageResponse.getRestaurants())) {
            onPageFailed();
        } else {
            onPageItems(brandPageResponse, start);
        }
    }

    protected BrandPageResponse fetchPage(Void... params) {
        // The query combines entity, city, chain, coordinates and offset with a fixed page size of
        // 20. It then appends the common params and extraParams as given, and the response is
        // cached under the "BRAND_PAGE" key.
        BrandPageResponse response = (BrandPageResponse) RequestCache.fetchFromNetwork(ApiClient.getBaseUrl() + "get_brand_page_restaurants.json?entity_id="+entityId+"&entity_type="+entityType+"&city_id="+cityId+"&chain_id=" + chainId + "&lat=" + latitude + "&lon=" + longitude + "&start=" + start + "&count=20&" + ApiParams.getCommonParams() + extraParams, "BRAND_PAGE", 86400);

        if (response != null && response.getRestaurants() != null) {
            for (Restaurant2 restaurant : response.getRestaurants()) {
                applyDistance(restaurant);
            }
        }
        return response;
    }

    private void applyDistance(Restaurant2 restaurant) {
        // A restaurant with zero latitude or longitude gets an empty distance. Otherwise the
        // haversine distance from the app's stored coordinates is scaled by 1000 and formatted in
        // the city's distance unit, and it is left unset when the city details are missing.
        if ((restaurant.getLatitude() != 0 && restaurant.getLongitude() != 0)) {
            CityInfo cityInfoDetails = ZomatoApp.getInstance().getCityDetails(cityId);
            double distance = AppUtils.haversineDistance(restaurant.getLatitude(), restaurant.getLongitude(), ZomatoApp.getInstance().latitude, ZomatoApp.getInstance().longitude);
            if (cityInfoDetails != null) {
                restaurant.setDistance(AppUtils.formatDistance(distance * 1000, cityInfoDetails.getDistanceUnit()));
            }
        } else {
            restaurant.setDistance("");
        }
    }

    protected abstract void onPageStart();

    protected abstract void onPageItems(BrandPageResponse brandPageResponse, int start);

    protected abstract void onPageFailed();
}
