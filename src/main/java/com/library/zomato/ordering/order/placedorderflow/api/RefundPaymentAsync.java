/*
 * Requests a refund for an order tab in a chosen mode and passes the parsed RefundPaymentResponse
 * to a subclass. The caller constructs it with an Activity and then calls one startAsync overload
 * with the tab id, the mode and, optionally, the keep-treats-plan flag. asyncStarted runs before
 * the request and asyncFinished runs after it, both on the UI thread, unless the Activity is
 * finishing.
 */
package com.library.zomato.ordering.order.placedorderflow.api;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.library.zomato.ordering.api.RequestWrapper;
import com.library.zomato.ordering.order.placedorderflow.models.RefundPaymentResponse;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.resources.utils.DeviceUtils;

public abstract class RefundPaymentAsync extends AsyncTask<Void, Void, Void> {
    private Activity mActivity;
    private Context mContext;
    private RefundPaymentResponse refundPaymentResponse;
    private String mTabId = "";
    private String mMode = "";
    /**
     * The constructor sets this to false, and the two-argument startAsync leaves it at that value.
     */
    private boolean keepTreatsPlan;

    protected abstract void asyncFinished(RefundPaymentResponse refundPaymentResponse);

    protected abstract void asyncStarted();

    public RefundPaymentAsync(Activity activity) {
        this.keepTreatsPlan = false;
        this.mActivity = activity;
        this.mContext = activity.getApplicationContext();
    }

    /**
     * Fields are set before executing because doInBackground reads them on the worker thread. A
     * failure to start is only logged, and neither hook runs.
     */
    public void startAsync(String tabId, String mode) {
        this.mTabId = tabId;
        this.mMode = mode;

        try {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    public void startAsync(String tabId, String mode, boolean keepTreatsPlan) {
        this.mTabId = tabId;
        this.mMode = mode;
        this.keepTreatsPlan = keepTreatsPlan;

        try {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    protected void onPreExecute() {
        super.onPreExecute();
        asyncStarted();
    }

    protected Void doInBackground(Void... params) {
        if(!DeviceUtils.isFinishing(mActivity)) {
            try {
                String url;

                // The two URLs differ only by keep_treats_plan=1. For example, tab "7" with mode
                // "wallet" and the flag set gives
                // refund.json?tab_id=7&selected_mode=wallet&keep_treats_plan=1 followed by the
                // common params.
                if(this.keepTreatsPlan) {
                    url = ApiClient.getBaseUrl() + "payments/refund.json?" + "tab_id=" + this.mTabId + "&selected_mode=" + this.mMode + "&keep_treats_plan=1" + ApiParams.getParams();
                } else {
                    url = ApiClient.getBaseUrl() + "payments/refund.json?" + "tab_id=" + this.mTabId + "&selected_mode=" + this.mMode + ApiParams.getParams();
                }
                ZUtil.ZLog("url", url);

                refundPaymentResponse = (RefundPaymentResponse)RequestWrapper.RequestHttp(url, "PAYMENT_REFUND", 86400);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        return null;
    }

    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if(!DeviceUtils.isFinishing(mActivity)) {
            // The response is null if the request threw or was skipped, so implementations have to
            // handle a missing response.
            asyncFinished(refundPaymentResponse);
        }
    }

}
