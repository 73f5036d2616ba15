/*
 * Fetches search suggestions for a query on a background thread and reports the outcome to a
 * SuggestionListener. startSearch runs the task on the thread pool, and onPreExecute calls
 * onLoadStart. fetchSuggestions builds the request URL and gets the list through RequestCache.
 * onPostExecute then passes the list to onSuggestionsLoaded, or calls onLoadFailed when fetching
 * threw. As an AsyncTask, each instance can be executed only once, so each search needs a new
 * loader.
 */
package com.application.zomato.search.quicksearch;

import android.content.Context;
import android.os.AsyncTask;

import com.application.zomato.app.AppUtils;
import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.Suggestion;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

import java.net.URLEncoder;
import java.util.ArrayList;

class SuggestionsLoader extends AsyncTask {
    /**
     * Set by fetchSuggestions on the background thread, and read afterwards by deliverResult on
     * the main thread.
     */
    private ArrayList<Suggestion> mSuggestions = new ArrayList<>();
    private String query;
    private SuggestionListener listener;
    private boolean useCurrentLocation;
    private ZomatoApp app;
    private Context context;

    @Override
    @SuppressWarnings("unchecked")
    protected Object doInBackground(Object[] params) {
        return fetchSuggestions(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((Boolean) o);
    }

    public SuggestionsLoader(SuggestionListener listener, Context context, ZomatoApp app, boolean useCurrentLocation) {
        super();
        this.listener = listener;
        this.useCurrentLocation = useCurrentLocation;
        this.app = app;
        this.context = context;
    }

    public void startSearch(String query) {
        // The query is the only parameter; fetchSuggestions reads it as params[0].
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onLoadStart();
    }

    protected Boolean fetchSuggestions(Object...params) {
        try {
            query = (String) params[0];
            String requestString = null;
            // A query of "pizza hut" is sent as "pizza+hut". A null query throws here, which ends
            // in onLoadFailed.
            String encodedQuery = URLEncoder.encode(query, "UTF-8");

            String entityID = "";
            String entityType = "";

            // When useCurrentLocation is set, the selected entity supplies the id and type;
            // otherwise the current entity does.
            if (useCurrentLocation) {
                entityID = Integer.toString(app.getSelectedEntity().getEntityId());
                entityType = app.getSelectedEntity().getEntityType();
            } else {
                entityID = Integer.toString(app.getCurrentEntity().getEntityId());
                entityType = app.getCurrentEntity().getEntityType();
            }

            requestString = ApiClient.getBaseUrl() + "autosuggest_restaurants.json?include_locations=true&q=" + encodedQuery +
            "&entity_id=" + entityID +
            "&entity_type=" + entityType +
            "&browser_id=" + AppPreferences.getInt("uid", 0) +
            ApiParams.getParams();

            // Coordinates are added only when cityId equals currentCityId.
            if (app.cityId == app.currentCityId)
                requestString += "&latitude=" + String.valueOf(app.latitude) +
                "&longitude=" + String.valueOf(app.longitude);

            mSuggestions = (ArrayList<Suggestion>) RequestCache.getCachedOrFetch(requestString, "SEARCH_SUGGESTIONS", -1);
            AppUtils.logDebug("search_suggestions", requestString);
        } catch (Exception e) {
            CrashReporter.logException(e);
            return false;
        }
        return true;
    }

    protected void deliverResult(Boolean result) {
        if (result) {
            listener.onSuggestionsLoaded(mSuggestions);
        }
        else {
            listener.onLoadFailed();
        }
    }

    interface SuggestionListener {

        void onLoadStart();

        void onSuggestionsLoaded(ArrayList<Suggestion> suggestions);

        void onLoadFailed();

    }
}
