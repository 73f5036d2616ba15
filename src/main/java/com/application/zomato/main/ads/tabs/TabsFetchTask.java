/*
 * Loads the tab collection from the network off the main thread and hands it to a subclass. The
 * steps run in order: onLoadStarted on the main thread, then loadTabs in the background, which
 * stores the result in tabsCollection, then onResult on the main thread, which passes that field
 * to onTabsLoaded.
 */
package com.application.zomato.main.ads.tabs;

import android.os.AsyncTask;

import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.library.zomato.ordering.data.ZTabsCollection;
import com.zomato.logging.CrashReporter;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.network.ApiClient;

import java.util.concurrent.RejectedExecutionException;

public abstract class TabsFetchTask extends AsyncTask<Void, Void, Void> {
    ZTabsCollection tabsCollection;
    ZomatoApp app;

    /**
     * Runs on the shared thread pool; if the pool rejects the task, the exception is logged and
     * neither subclass callback ever fires.
     */
    public void execute() {
        app = ZomatoApp.getInstance();
        try {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        onLoadStarted();
    }

    protected void onResult(Void aVoid) {
        super.onPostExecute(aVoid);
        onTabsLoaded(tabsCollection);
    }

    protected Void loadTabs(Void...voids) {
        tabsCollection = (ZTabsCollection)RequestCache.fetchFromNetwork(ApiClient.getBaseUrl()+"order/minttabs.json?"+ ApiParams.buildQuery(), "TABS_COLLECTION", -1);
        return null;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return loadTabs(voids);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        onResult(aVoid);
    }

    protected abstract void onLoadStarted();
    protected abstract void onTabsLoaded(ZTabsCollection tabsCollection);
}
