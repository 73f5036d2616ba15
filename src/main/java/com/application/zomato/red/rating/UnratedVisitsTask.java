/*
 * Fetches the user's unrated Red visits through RequestCache on the thread pool and reports back
 * on the main thread. It calls onUnratedVisitsLoaded when a rating URL came back and
 * onNoUnratedVisits otherwise. The task starts itself on construction, so creating an instance is
 * the only call needed.
 */
package com.application.zomato.red.rating;

import android.os.AsyncTask;

import com.application.zomato.app.RequestCache;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.StringUtils;

public abstract class UnratedVisitsTask extends AsyncTask<Void, Void, Void> {

    private UnratedVisitsResponse unratedVisits;

    // The task starts itself as soon as it is created
    {
        // Superclass initializers run before a subclass's own fields are set, and
        // executeOnExecutor calls onPreExecute synchronously. So showLoading runs during
        // construction and must not depend on subclass fields.
        try {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showLoading();
    }

    @Override
    protected Void doInBackground(Void... params) {
        String tag = "RED_UNRATED_VISITS";
        String url = ApiClient.getBaseUrl() + "red/get_unrated_visit.json?" + ApiParams.buildQueryString();

        unratedVisits = (UnratedVisitsResponse) RequestCache.fetchFromNetwork(url, tag, 86400);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (unratedVisits == null || StringUtils.isBlank(unratedVisits.getRatingUrl())) {
            onNoUnratedVisits();
        } else {
            onUnratedVisitsLoaded(unratedVisits);
        }
    }

    protected abstract void showLoading();

    protected abstract void onUnratedVisitsLoaded(UnratedVisitsResponse unratedVisitsResponse);

    protected abstract void onNoUnratedVisits();
}
