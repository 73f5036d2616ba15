/*
 * Loads one page of listicle restaurants off the main thread. The constructor starts the task
 * itself, so creating a subclass instance sends the request. onPreExecute runs onLoadStarted,
 * fetchListicles builds the URL and fetches through RequestCache on a pool thread, and
 * deliverResult routes the response. A response with restaurants goes to onLoadSuccess and
 * anything else to onLoadFailed.
 */
package com.application.zomato.activities.listicles.data;

import android.os.AsyncTask;

import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.model.EntityInfo;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.CollectionUtils;

public abstract  class ListicleLoader extends AsyncTask<Void, Void, ListicleResponse> {


    private String extraParams = "";

    private int listicleId = 0;

    private int cityId = 0;

    private int start;

    private int count = 0;


    public ListicleLoader(String extraParams, int start, int listicleId, int cityId, int count) {
        this.extraParams = extraParams;
        this.start = start;
        this.listicleId = listicleId;
        this.cityId = cityId;
        this.count = count;
        // executeOnExecutor runs onPreExecute, and so onLoadStarted, at once on the calling
        // thread, before any subclass constructor body or field initializer has run.
        startLoading();
    }

    @Override
    protected ListicleResponse doInBackground(Void... params) {
        return fetchListicles(params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        onLoadStarted();
    }

    @Override
    protected void onPostExecute(final ListicleResponse res) {
        deliverResult(res);
    }

    protected ListicleResponse fetchListicles(Void... params) {
        final EntityInfo selectedEntity = ZomatoApp.getInstance().getSelectedEntity();
        // The selected entity and the location are read when the request runs on the background
        // thread, not when the loader is created.
        final int eid = selectedEntity.getEntityId();
        final String entityType = selectedEntity.getEntityType();

        // An id below 1 is replaced by 1; a cityId of 0 or less falls back to the app's current
        // cityId.
        if (listicleId < 1) {
            listicleId = 1;
        }

        cityId = cityId < 1 ? ZomatoApp.getInstance().cityId : cityId;
        // cached for one day
        return (ListicleResponse) RequestCache.fetchFromNetwork(ApiClient.getBaseUrl()
                    + "get_listicle_restaurants"
                    + ".json?listicle_id=" + listicleId
                    + "&city_id=" + cityId
                    + "&entity_id=" + eid
                    + "&entity_type=" + entityType
                    + "&start=" + start
                    + "&count=" + count
                    + "&lat=" + ZomatoApp.getInstance().latitude
                    + "&lon=" + ZomatoApp.getInstance().longitude
                    + ApiParams.getCommonParams()
                    + extraParams, "LISTICLES", 24 * 60 * 60);

    }

    void startLoading() {
            try {
                // executeOnExecutor throws if this task was already started; the exception goes to
                // CrashReporter and no callback is ever called.
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
    }

    protected abstract void onLoadStarted();

    protected abstract void onLoadSuccess(final ListicleResponse response);

    protected abstract void onLoadFailed();

    protected void deliverResult(final ListicleResponse response) {
        super.onPostExecute(response);
        // A missing or empty restaurants list counts as a failure even when paid restaurants came
        // back.
        if (response == null || CollectionUtils.isNullOrEmpty(response.getRestaurantItems())) {
            onLoadFailed();
        } else {
            onLoadSuccess(response);
        }
    }

}
