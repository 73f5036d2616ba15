/*
 * Submits a Red purchase in the background. The caller's form parameters go to the
 * red/purchase.json endpoint on the thread pool, and the reply is parsed into a RedResponse. The
 * main thread then gets either onPurchaseReady with that response or onPurchaseFailed. start must
 * supply the context and parameters, and onPurchaseStart always precedes the outcome callback.
 */
package com.application.zomato.red.payments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import okhttp3.FormBody;

import com.application.zomato.app.ApiResponseHandler;
import com.application.zomato.app.ResponseParser;
import com.application.zomato.red.model.RedResponse;
import com.crashlytics.android.Crashlytics;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.StringUtils;
import com.zomato.library.payments.common.ServiceTypeManager;

import java.io.InputStream;

public abstract class PurchaseTask extends AsyncTask<Bundle, Void, Boolean> {

    private Context context;
    private FormBody.Builder params;
    private RedResponse purchaseResponse;

    public void start(Context context, FormBody.Builder params) {
        this.context = context;
        this.params = params;

        // Unlike CalculateCartTask, errors from executeOnExecutor are not caught here and reach
        // the caller of start.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        onPurchaseStart();
    }

    @Override
    protected Boolean doInBackground(Bundle... params) {
        InputStream stream = null;
        try {
            String url = ApiClient.getBaseUrl() + "red/purchase.json?" + ApiParams.buildQueryString();
            String completeApiEndPoint = url + "&app_type=" + ServiceTypeManager.getInstance().getAppType();
            stream = ApiParams.fetchStream(ApiResponseHandler.executeRequest(
                    completeApiEndPoint, this.params.build(), this.context));
            purchaseResponse = ResponseParser.parseRedResult(stream);

            // Success only means a parsed reply with a non-blank status; whether that status is
            // pending, failed or success is left to onPurchaseReady.
            if (purchaseResponse != null && !StringUtils.isBlank(purchaseResponse.getStatus())) {
                return true;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            return false;
        } finally {
            // The finally block closes the stream on the success, blank-status and exception paths
            // alike; close errors are ignored.
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e1) {
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (success) {
            onPurchaseReady(purchaseResponse);
        } else {
            onPurchaseFailed();
        }
    }

    abstract void onPurchaseStart();

    abstract void onPurchaseReady(RedResponse purchaseResponse);

    abstract void onPurchaseFailed();
}
