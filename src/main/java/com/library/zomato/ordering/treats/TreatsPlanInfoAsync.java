/*
 * Posts a treats plan-info request in the background and hands the parsed result to a subclass.
 * calculateCartAsync stores the context and form builder, then starts the task on the shared
 * thread pool. onStart runs on the UI thread before the request. doInBackground posts the form to
 * treats/plan_info.json and parses the body. onFinish receives the parsed TreatsPlanInfo, or null
 * if the request or parsing threw.
 */
package com.library.zomato.ordering.treats;

import android.content.Context;
import android.os.AsyncTask;

import okhttp3.FormBody;

import com.library.zomato.ordering.api.OrderGsonParser;
import com.library.zomato.ordering.api.PostWrapper;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

import java.io.InputStream;

public abstract class TreatsPlanInfoAsync extends AsyncTask<Void, Void, Void> {

    private Context mContext;
    private FormBody.Builder mFormBuilder;
    protected TreatsPlanInfo planInfo;
    protected int code;
    protected String status;
    protected String message;

    abstract void onStart();

    abstract void onFinish(TreatsPlanInfo response);

    public void calculateCartAsync(Context context, FormBody.Builder formBuilder) {

        this.mContext = context;
        this.mFormBuilder = formBuilder;

        try {
            // An AsyncTask runs only once; executing the same instance again throws
            // IllegalStateException, which is caught and printed here.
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
    protected Void doInBackground(Void... voids) {

        // The endpoint is the API base URL plus the path and the shared query parameters.
        String url = ApiClient.getBaseUrl() + "treats/plan_info.json?" + ApiParams.getCommonParams();

        try {

            InputStream is = ApiParams.getInputStream(PostWrapper.getPostResponse(url, mFormBuilder.build(), mContext));

            planInfo = OrderGsonParser.parseTreatsPlanInfo(is);

            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    // means it might be already closed, we can ignore this exception
                }
            }

        } catch (Exception unknownHostException) {

            // Any failure leaves planInfo null, and onPostExecute passes that null to onFinish.
            unknownHostException.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        onFinish(planInfo);
    }
}
