/*
 * Sends the user's answer on whether a delivery was late for a tab, without waiting on the
 * outcome. The caller supplies the tab id and an integer flag to the constructor and then executes
 * the task. There are no start or finish hooks and no Activity-finishing check, and the server's
 * reply is discarded.
 */
package com.library.zomato.ordering.order.placedorderflow.api;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import okhttp3.FormBody;

import com.library.zomato.ordering.api.PostWrapper;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

public class SendUserDeliveryLateFeedbackAsync extends AsyncTask<Void, Void, Void> {
    private Activity mActivity;
    private Context mContext;
    private String mTabId;
    private String mOrderLate;
    
    public SendUserDeliveryLateFeedbackAsync(Activity activity, String tabId, int order_late) {
        this.mActivity = activity;
        this.mContext = activity.getApplicationContext();
        this.mTabId = tabId;
        this.mOrderLate = String.valueOf(order_late);
    }

    protected Void doInBackground(Void... params) {
        try {
            FormBody.Builder builder = new FormBody.Builder();
            // The flag travels in the query string as text, for example order_late=1, and the form
            // body is empty.
            String url = ApiClient.getBaseUrl() + "order/user_delivery_feedback.json?" + "tab_id=" + mTabId + "&order_late=" + mOrderLate + "&" + ApiParams.getParams();
            ZUtil.ZLog("url", url);
            PostWrapper.postGsonRequest(url, builder.build(), PostWrapper.USER_DELIVERY_FEEDBACK, mContext);
        } catch (Exception e) {
            // Errors are only printed here and are not passed to CrashReporter.
            e.printStackTrace();
        }
        return null;
    }
}
