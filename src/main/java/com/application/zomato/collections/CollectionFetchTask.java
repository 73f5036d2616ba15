package com.application.zomato.collections;

import android.os.AsyncTask;

import com.application.zomato.app.RequestCache;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.CollectionResponse;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.network.ApiClient;

/**
 * Loads one page (10) of the signed-in user's own collections ("me") from the given offset.
 * onFetchStarted runs before the request, onPostExecute(CollectionResponse) with the answer (null
 * when it failed).
 */
public abstract class CollectionFetchTask extends AsyncTask<Void, Void, Void> {

    private final int offset;
    private CollectionResponse response;

    public CollectionFetchTask(int offset) {
        this.offset = offset;
    }

    public abstract void onFetchStarted();

    public abstract void onPostExecute(CollectionResponse collectionResponse);

    @Override
    protected void onPreExecute() {
        onFetchStarted();
    }

    @Override
    protected Void doInBackground(Void... params) {
        String url = ApiClient.getBaseUrl() + "usercollections.json?type=me&user_id=" + AppPreferences.getInt("uid", 0)
                + "&offset=" + offset + "&count=10" + ApiParams.getCommonParams();
        response = (CollectionResponse) RequestCache.fetchFromNetwork(url, "user_collections", 0);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        onPostExecute(response);
    }
}
