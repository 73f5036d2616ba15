/*
 * Fetches one order tab from the server on a worker thread and hands the parsed ZTab to a
 * subclass. The caller constructs it with an Activity and then calls startAsync with a tab id.
 * asyncStarted runs on the UI thread before the request, and asyncFinished runs after it with the
 * result, which is null when the request threw or was skipped.
 */
package com.library.zomato.ordering.order.placedorderflow.api;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.library.zomato.ordering.api.RequestWrapper;
import com.library.zomato.ordering.data.ZTab;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

public abstract class GetTabDetailsAsync extends AsyncTask<Void, Void, Void> {
    private Activity mActivity;
    private Context mContext;
    private ZTab mTab;
    private String mTabId;
    
    public GetTabDetailsAsync(Activity activity) {
        this.mActivity = activity;
        this.mContext = activity.getApplicationContext();
    }

    protected abstract void asyncFinished(ZTab zTab);

    protected abstract void asyncStarted();

    /**
     * The id is stored before executing because doInBackground reads it. A failure to start, such
     * as executing the same task twice, is only logged, and neither hook runs.
     */
    public void startAsync(String tabId) {
        this.mTabId = tabId;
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
        // Skips the request once the Activity is finishing, which leaves mTab null.
        if(!mActivity.isFinishing()) {
            try {
                String url = ApiClient.getBaseUrl() + "order/tab.json/" + this.mTabId + "?" + ApiParams.getParams();
                ZUtil.ZLog("url", url);

                this.mTab = (ZTab)RequestWrapper.RequestHttp(url, "TAB_INFO", 86400);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        return null;
    }

    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Checked again because the Activity may have begun finishing while the request ran; in
        // that case the subclass gets no callback.
        if(!mActivity.isFinishing()) {
            asyncFinished(this.mTab);
        }
    }

}
