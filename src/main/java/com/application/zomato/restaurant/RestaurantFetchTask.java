package com.application.zomato.restaurant;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.application.zomato.app.RequestCache;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.Restaurant2;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.network.ApiClient;

/**
 * Loads the restaurant page's data for the "res_id" of the page's arguments, always from the
 * network, so writes made on the page (bookmark, been there, rating) show on the next load.
 */
public abstract class RestaurantFetchTask extends AsyncTask<Bundle, Integer, Restaurant2> {

    private final Activity activity;

    public RestaurantFetchTask(Activity activity) {
        this.activity = activity;
    }

    protected abstract void onSuccess(Restaurant2 result, boolean cached);

    protected abstract void onProgress(int progress);

    @Override
    protected Restaurant2 doInBackground(Bundle... params) {
        Bundle arguments = params[0];
        int resId = arguments.getInt("res_id", 0);
        String url = ApiClient.getBaseUrl() + "restaurant.json/" + resId + "?user_id=" + AppPreferences.getInt("uid", 0) + ApiParams.getParams();
        return (Restaurant2) RequestCache.fetchFromNetwork(url, "Restaurant", 0);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Restaurant2 result) {
        if (activity != null && !activity.isFinishing()) {
            onSuccess(result, false);
        }
    }
}
