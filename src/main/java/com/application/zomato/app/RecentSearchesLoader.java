package com.application.zomato.app;

import android.content.Context;
import android.os.AsyncTask;

import com.application.zomato.model.Restaurant2;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;

import java.util.ArrayList;

/**
 * Loads the restaurants the user viewed last (lastviewedrestaurants.json) off the main thread and
 * hands them to onLoaded on the main thread. The list is kept in the request cache, where
 * UploadManager2 marks the ones the user reviewed; without the network the cached list is used.
 */
public abstract class RecentSearchesLoader {

    private static final String TYPE = "RECENTLY_VIEWED_RESTAURANTS";

    /** null when nothing could be loaded. */
    protected abstract void onLoaded(ArrayList<Restaurant2> result);

    public void load(Context context) {
        new AsyncTask<Void, Void, ArrayList<Restaurant2>>() {
            @Override
            protected ArrayList<Restaurant2> doInBackground(Void... voids) {
                String url = ApiClient.getBaseUrl() + "lastviewedrestaurants.json?" + ApiParams.getCommonParams();
                try {
                    ArrayList<Restaurant2> restaurants = (ArrayList<Restaurant2>) RequestCache.fetchFromNetwork(url, TYPE, 604800);
                    if (restaurants != null) {
                        RequestCache.putInCache(url, restaurants, TYPE, 604800);
                        return restaurants;
                    }
                    return (ArrayList<Restaurant2>) RequestCache.getCachedObject(url, TYPE);
                } catch (Exception e) {
                    CrashReporter.logException(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<Restaurant2> restaurants) {
                onLoaded(restaurants);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
