/*
 * Fetches user and plan info for one plan id on a background thread and reports the outcome
 * through three abstract callbacks that a subclass fills in. Building an instance starts the task
 * at once on the thread pool executor, so onLoadStart runs on the main thread before the request
 * is sent. The background step stores the request's Object array in a field. After the request,
 * deliverResult checks that array and calls onLoaded only when its first element is a CartData,
 * and onFailed otherwise.
 */
package com.application.zomato.red.screens.cart;

import android.os.AsyncTask;

import okhttp3.FormBody;

import com.application.zomato.R;
import com.application.zomato.app.ApiResponseHandler;
import com.application.zomato.app.ZomatoApp;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.ResourceUtils;

public abstract class PlanInfoTask extends AsyncTask<Void, Void, Void> {

    private String planId;
    private Object[] result;

    public PlanInfoTask(String planId) {
        this.planId = planId;

        // An exception from starting the task is printed and swallowed, so the caller is never
        // told, and onLoaded or onFailed may never run.
        try {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override protected void onPreExecute() {
        super.onPreExecute();
        onLoadStart();
    }

    @Override protected Void doInBackground(Void... params) {
        // Preset to a pair of failure strings. Because index 0 here is a String and not a
        // CartData, a result left in this shape would lead deliverResult to call onFailed.
        result = new String[]{"failed", ResourceUtils.getString(R.string.could_not_connect)};
        // The common params go into the query string after the '?', while plan_id is sent in the
        // POST form body.
        String url = ApiClient.getApiBaseUrl()
                .concat("red/user_and_plan_info.json?")
                .concat(ApiParams.getCommonParams());
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("plan_id", planId);
        result = ApiResponseHandler.dispatchAction(url, builder.build(), "RED_PLAN_AND_USER", ZomatoApp.getInstance().getApplicationContext());
        return null;
    }

    @Override protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }

    protected void deliverResult(Void aVoid) {
        super.onPostExecute(aVoid);

        // A null array, an empty array or any first element that is not a CartData all count as
        // failure.
        if ( result != null &&
                result.length > 0 &&
                result[0] != null &&
                result[0] instanceof CartData ) {
            onLoaded((CartData) result[0]);
        } else {
            onFailed();
        }
    }

    abstract void onLoadStart();

    abstract void onLoaded(CartData cartData);

    abstract void onFailed();
}
