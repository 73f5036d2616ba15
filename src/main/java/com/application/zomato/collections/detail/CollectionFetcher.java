/*
 * Builds the request URL once in the constructor from the collection id, paging, city and optional
 * parameters, then calls onLoading and starts itself on the thread pool. Because of this, a
 * subclass's onLoading runs before that subclass's own field initializers, and callers must not
 * execute the task again. The background step fetches through RequestCache. onPostExecute maps a
 * null result to onFailure and any other result to onSuccess.
 */
package com.application.zomato.collections.detail;

import android.content.Context;
import android.os.AsyncTask;

import com.application.zomato.app.RequestCache;
import com.application.zomato.model.ResponseUpdate;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.network.ApiClient;
import com.zomato.util.StringUtils;

/**
 * Loads one page of a collection (by id, or by its shared hash) with the restaurants from offset.
 * It starts itself when built: onLoading first, then onSuccess with the page, or onFailure when
 * nothing came back.
 */
public abstract class CollectionFetcher extends AsyncTask<Void, Void, ResponseUpdate> {

    private final String url;

    public CollectionFetcher(int collectionId, String ucHash, Context context, boolean fromSearch, boolean isAd, String entityString,
                             int bannerId, int slotId, int cityId, int offset, int pageSize, String deeplinkQuery,
                             String surgeAdsSource, String filter) {
        StringBuilder builder = new StringBuilder(ApiClient.getBaseUrl()).append("usercollection.json/").append(collectionId)
                .append("?offset=").append(offset).append("&count=").append(pageSize).append("&city_id=").append(cityId);
        // Each optional part is appended only when it is non-blank or flagged; entityString and
        // deeplinkQuery are added as given after an "&", with no encoding here.
        if (!StringUtils.isBlank(ucHash)) {
            builder.append("&uc_hash=").append(ucHash);
        }
        if (fromSearch) {
            builder.append("&from_search=1");
        }
        if (isAd) {
            // The banner and slot ids are sent only for ad-driven opens.
            builder.append("&is_ad=1&banner_id=").append(bannerId).append("&slot_id=").append(slotId);
        }
        if (!StringUtils.isBlank(entityString)) {
            builder.append("&").append(entityString);
        }
        if (!StringUtils.isBlank(deeplinkQuery)) {
            builder.append("&").append(deeplinkQuery);
        }
        if (!StringUtils.isBlank(surgeAdsSource)) {
            builder.append("&ads_source=").append(surgeAdsSource);
        }
        // The common parameters come next, then the filter, appended as it is at the very end; a
        // null filter adds nothing.
        url = builder.append(ApiParams.getCommonParams()).append(filter == null ? "" : filter).toString();
        // Runs on the thread that builds the fetcher, before the background request starts.
        onLoading();
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected abstract void onSuccess(ResponseUpdate data);

    protected abstract void onFailure();

    protected abstract void onLoading();

    @Override
    protected ResponseUpdate doInBackground(Void... params) {
        return (ResponseUpdate) RequestCache.fetchFromNetwork(url, "COLLECTION_DETAILS", 0);
    }

    @Override
    protected void onPostExecute(ResponseUpdate data) {
        if (data == null) {
            onFailure();
        } else {
            onSuccess(data);
        }
    }
}
