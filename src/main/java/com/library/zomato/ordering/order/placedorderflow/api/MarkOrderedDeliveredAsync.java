/*
 * Posts a delivery status for an order tab to the server in the background, with subclass hooks on
 * the UI thread before and after. The caller passes the tab id and an integer status to the
 * constructor and then executes the task itself. The post's result is discarded, so asyncFinished
 * cannot tell success from failure.
 */
package com.library.zomato.ordering.order.placedorderflow.api;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import okhttp3.FormBody;

import com.library.zomato.ordering.api.PostWrapper;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.resources.utils.DeviceUtils;

public abstract class MarkOrderedDeliveredAsync extends AsyncTask<Void, Void, Void> {
    private Activity mActivity;
    private Context mContext;
    private String mTabId;
    private String mStatus;

    protected abstract void asyncFinished();

    protected abstract void asyncStarted();

    public MarkOrderedDeliveredAsync(Activity activity, String tabId, int status) {
        this.mActivity = activity;
        this.mContext = activity.getApplicationContext();
        this.mTabId = tabId;
        // Stored as text because it is appended straight into the query string.
        this.mStatus = String.valueOf(status);
    }

    protected void onPreExecute() {
        super.onPreExecute();
        asyncStarted();
    }

    protected Void doInBackground(Void... params) {
         if(!DeviceUtils.isFinishing(mActivity)) {
            try {
                FormBody.Builder builder = new FormBody.Builder();
                // Every value travels in the query string and the form body stays empty. For
                // example, tab "12" with status 1 gives
                // mark_order_delivered.json?tab_id=12&status=1& followed by the common params.
                String url = ApiClient.getBaseUrl() + "order/mark_order_delivered.json?" + "tab_id=" + mTabId + "&status=" + mStatus + "&" + ApiParams.getParams();
                ZUtil.ZLog("url", url);
                PostWrapper.postGsonRequest(url, builder.build(), PostWrapper.MARK_ORDERED_DELIVERED, mActivity);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        return null;
    }

    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The finish hook is skipped if the Activity began finishing during the request.
        if(!DeviceUtils.isFinishing(mActivity)) {
            asyncFinished();
        }
    }
}
