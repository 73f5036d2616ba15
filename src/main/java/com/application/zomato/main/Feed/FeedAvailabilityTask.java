/*
 * Asks the server in the background whether the news feed is available, and hands the answer to a
 * subclass. onPreExecute calls showLoading on the main thread. doInBackground posts an empty form
 * to the availability endpoint and treats a first response value of "success" as true.
 * onPostExecute then passes the result through handleAvailability to onAvailabilityResult.
 */
package com.application.zomato.main.Feed;

import android.content.Context;
import android.os.AsyncTask;

import okhttp3.FormBody;

import com.application.zomato.app.ApiResponseHandler;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

public abstract class FeedAvailabilityTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;

    @Override
    protected Boolean doInBackground(Void[] params) {
        return checkFeedAvailable(params);
    }

    @Override
    protected void onPostExecute(Boolean isFeedAvailable) {
        handleAvailability(isFeedAvailable);
    }

    public FeedAvailabilityTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showLoading();
    }

    /**
     * Any exception, including a null or empty response array, yields false. As written, the
     * method never returns null, so unboxing in onAvailabilityResult is safe.
     */
    protected Boolean checkFeedAvailable(Void[] params) {
        Boolean value = false;
        try {
            String url = ApiClient.getBaseUrl() + "isnewsfeedavailable.json"+"?"+ApiParams.getCommonParams();
            FormBody.Builder formBuilder = new FormBody.Builder();
            // The application context is used for the request, not the context passed to the
            // constructor.
            Object[] response = ApiResponseHandler.dispatchAction(url, formBuilder.build(), "is_feed_available", context.getApplicationContext());
            value = response[0].equals("success");
        } catch (Exception e) {
            value = false;
        }
        return value;
    }

    /**
     * Subclasses can override this step to intercept the result before onAvailabilityResult is
     * called.
     */
    protected void handleAvailability(Boolean isFeedAvailable) {
        onAvailabilityResult(isFeedAvailable);
    }

    protected abstract void showLoading();

    protected abstract void onAvailabilityResult(boolean value);
}
