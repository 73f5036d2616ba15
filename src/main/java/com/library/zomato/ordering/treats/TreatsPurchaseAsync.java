/*
 * Sends a treats purchase form to the treats/purchase.json endpoint on a background thread and
 * reports the parsed result through abstract callbacks. A caller subclasses it, implements
 * onStart, onFinish and onError, and then calls makeOrder. makeOrder stores the context and form
 * builder that doInBackground later reads. onStart runs before the request; the background step
 * parses the response into purchaseResponse, and onPostExecute hands that field to onFinish only
 * when parsing produced a non-blank status, otherwise it calls onError.
 */
package com.library.zomato.ordering.treats;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import okhttp3.FormBody;

import com.crashlytics.android.Crashlytics;
import com.library.zomato.ordering.api.OrderGsonParser;
import com.library.zomato.ordering.api.PostWrapper;
import com.zomato.util.StringUtils;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

import java.io.InputStream;

public abstract class TreatsPurchaseAsync extends AsyncTask<Bundle, Void, Boolean> {
    private Context mContext;
    private FormBody.Builder mFormBuilder;
    private TreatsPurchaseResponse purchaseResponse;

    abstract void onError();

    abstract void onFinish(final TreatsPurchaseResponse response);

    abstract void onStart();

    public void makeOrder(Context context, FormBody.Builder formBuilder) {
        this.mContext = context;
        this.mFormBuilder = formBuilder;
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting on
        // the default serial executor. The empty Bundle array is only there to satisfy the
        // signature, since doInBackground never reads its arguments.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Bundle[0]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        onStart();
    }

    @Override
    protected Boolean doInBackground(Bundle... args) {
        // success stays false when the request or parse throws, or when the status is blank, so
        // each of those cases reaches onError.
        Boolean success = false;
        InputStream is = null;
        try {
            is = ApiParams.readResponse(PostWrapper.getPostResponse(ApiClient.getBaseUrl() + "treats/purchase.json?" + ApiParams.getQueryString(), this.mFormBuilder.build(), this.mContext));
            this.purchaseResponse = OrderGsonParser.parseTreatsPurchaseOrder(is);
            if (this.purchaseResponse != null && !StringUtils.isBlank(this.purchaseResponse.getStatus())) {
                success = true;
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        } catch (Exception e2) {
            Crashlytics.logException(e2);
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e3) {
                }
            }
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (success.booleanValue()) {
            onFinish(this.purchaseResponse);
        } else {
            onError();
        }
    }
}
