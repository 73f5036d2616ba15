/*
 * Fetches suggested users for the current city in the background, leaves them in suggestedUsers,
 * and reports success to onUsersLoaded. The constructor starts the task, so onLoadStart runs on
 * the calling thread before the request.
 */
package com.application.zomato.main.Feed;

import android.content.Context;
import android.os.AsyncTask;

import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.model.UserData;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

import java.util.ArrayList;

public abstract class SuggestedUsersTask
        extends AsyncTask<Void, Void, Boolean> {

    protected boolean forceRefresh;
    protected ArrayList<UserData> suggestedUsers;
    private ZomatoApp app;
    private Context context;

    public SuggestedUsersTask(Context context, boolean forceRefresh) {
        this.context = context;
        this.app = ZomatoApp.getInstance();
        this.forceRefresh = forceRefresh;


        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.onLoadStart();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Stays false if an exception is thrown, so a failed request reads the same as an empty
        // result.
        Boolean result = false;

        try {
            String url = ApiClient.getBaseUrl() + "suggestedusers.json" + "?city_id=" + app.cityId
                    + ApiParams.getCommonParams();

            // The cast is checked only against ArrayList. A response of another class throws
            // ClassCastException, which the catch below turns into false.
            suggestedUsers = (ArrayList<UserData>) RequestCache.fetchFromNetwork(url, "SUGGESTEDUSERS", 86400);

            if (suggestedUsers == null || suggestedUsers.isEmpty()) result = false;
            else result = true;

        } catch (Exception e) {
            CrashReporter.logException(e);
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        deliverResult(result);
    }

    /**
     * This hook lies between onPostExecute and the abstract callback and can be overridden to
     * alter delivery.
     */
    protected void deliverResult(Boolean result) {

        onUsersLoaded(result);
    }

    protected abstract void onLoadStart();

    protected abstract void onUsersLoaded(boolean result);
}
