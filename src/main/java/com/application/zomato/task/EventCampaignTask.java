/*
 * Loads event-campaign sections for one restaurant id on AsyncTask's thread pool. start launches
 * the task. onPrepare runs on the UI thread before the fetch, fetchCampaign runs on a worker
 * thread, and onCampaignLoaded receives the result back on the UI thread. Failures are logged
 * rather than thrown, and the callback still fires with whatever campaign value the task holds.
 */
package com.application.zomato.task;

import android.content.Context;
import android.os.AsyncTask;

import com.application.zomato.app.RequestCache;
import com.application.zomato.model.RestaurantSections;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;

public abstract class EventCampaignTask extends AsyncTask<Void, Void, RestaurantSections> {
    Context context;
    String resId = "";
    RestaurantSections campaign = new RestaurantSections();

    /**
     * A null id is ignored, so resId stays "" and the request URL ends in "res_id=".
     */
    public EventCampaignTask(String resId) {
        if (resId != null) {
            this.resId = resId;
        }
    }

    /**
     * A null context keeps any earlier one. Exceptions from executeOnExecutor, such as AsyncTask's
     * refusal to run the same instance twice, are logged instead of thrown.
     */
    public void start(Context context) {
        if (context != null)
            this.context = context;
        try {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        onPrepare();
    }

    @Override
    protected RestaurantSections doInBackground(Void... params) {
        return fetchCampaign(params);
    }

    @Override
    protected void onPostExecute(RestaurantSections campaign) {
        dispatchResult(campaign);
    }

    /**
     * On an exception this returns the current campaign field, which starts as an empty
     * RestaurantSections. So onCampaignLoaded gets that empty object instead of the failure.
     */
    protected RestaurantSections fetchCampaign(Void... params) {
        try {
            // The cast assumes RequestCache returns a RestaurantSections. A ClassCastException
            // here is caught and logged like any other failure.
            campaign = (RestaurantSections) RequestCache.fetchFromNetwork(ApiClient.getBaseUrl() + "event-campaign.json?res_id=" + resId, "EVENT_SPECIAL", 86400);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return campaign;
    }

    protected void dispatchResult(RestaurantSections campaign) {
        onCampaignLoaded(campaign);
    }

    protected abstract void onPrepare();

    protected abstract void onCampaignLoaded(RestaurantSections campaign);
}
