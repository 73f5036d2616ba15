/*
 * Fetches a tabs collection from the API's order/minttabs.json endpoint on an AsyncTask worker
 * thread and reports the outcome through three abstract hooks. onStart runs on the UI thread
 * before the request, and inProgress runs on the worker thread, so it must not touch views.
 * onFinish runs on the UI thread with the success flag and the collection field. The flag is true
 * only when the response has at least one ordering tab, and any exception is logged and gives
 * false.
 */
package com.library.zomato.ordering.order.home.api;

import android.content.Context;

import com.library.zomato.ordering.api.RequestWrapper;
import com.library.zomato.ordering.data.ZTabsCollection;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

import android.os.AsyncTask;

public abstract class GetMintTabsAsync extends AsyncTask<Void, Void, Boolean> {

    /**
     * Starts as an empty collection, so onFinish still gets this instance when the request throws
     * before the assignment below.
     */
    ZTabsCollection tabsCollection = new ZTabsCollection();
    Context mContext;

    public GetMintTabsAsync(Context context) {
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        onStart();
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        inProgress();

        String url = ApiClient.getBaseUrl() + "order/minttabs.json?" + ApiParams.getQueryParams();
        ZUtil.ZLog("url", "" + url);

        try {
            tabsCollection = (ZTabsCollection) RequestWrapper.RequestHttp(url, "ACTIVE_TABS_COLLECTION", -1);
            // A null response, null tab list or empty tab list all count as failure, but the field
            // is still passed to onFinish as it was returned.
            if (tabsCollection != null && tabsCollection.getOrderingTabs() != null && tabsCollection.getOrderingTabs().size() > 0) {
                return true;
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

        return false;
    }


    @Override
    protected void onPostExecute(final Boolean success) {
        super.onPostExecute(success);
        onFinish(success, tabsCollection);
    }

    protected abstract void onStart();

    protected abstract void inProgress();

    protected abstract void onFinish(Boolean success, ZTabsCollection tabsCollection);
}
