/*
 * Loads popular nearby subzones for the app's selected entity on a background thread and hands the
 * result to subclass hooks. The caller runs startFetch, which copies the entity's id, type and
 * coordinates into fields before the task starts. doInBackground builds the request URL from those
 * fields. onLoadStart runs on the UI thread before the fetch, and onSubzonesLoaded runs on it
 * after.
 */
package com.application.zomato.selectCity.common;

import android.os.AsyncTask;

import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.model.EntityInfo;
import com.application.zomato.selectCity.model.SuggestionsResponse;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

public abstract class FetchPopularSubzonesTask extends AsyncTask<Void, Void, SuggestionsResponse> {

    ZomatoApp app;
    int entityId;
    String entityType;
    double latitude, longitude;
    SuggestionsResponse result;

    public void startFetch() {
        app = ZomatoApp.getInstance();

        EntityInfo info = app.getSelectedEntity();

        // Without a selected entity the task never runs, so neither hook is called.
        if (info != null) {
            entityId = info.getEntityId();
            entityType = info.getEntityType();
            latitude = info.getLatitude();
            longitude = info.getLongitude();

            // An AsyncTask instance can run only once; a second startFetch on the same object
            // throws, and the exception is logged here.
            try {
                executeOnExecutor(THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    @Override
    protected SuggestionsResponse doInBackground(Void... voids) {

        String params = ApiClient.getBaseUrl()
                + "fetch_popular_subzones_nearby.json?"
                + "entity_id=" + entityId
                + "&entity_type=" + entityType
                + "&lat=" + latitude
                + "&lon=" + longitude
                + ApiParams.getCommonParams();

        // Cached under the given key for a day
        result = (SuggestionsResponse) RequestCache.fetchFromNetwork(params, "POPULAR_SUBZONE_SUGGESTION", 86400);

        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before the background fetch starts.
        onLoadStart();
    }

    @Override
    protected void onPostExecute(SuggestionsResponse response) {
        super.onPostExecute(response);
        onSubzonesLoaded(response);
    }

    protected abstract void onLoadStart();

    protected abstract void onSubzonesLoaded(SuggestionsResponse response);

}
