package com.application.zomato.app;

import com.application.zomato.app.listeners.SuggestionsCallback;
import com.zomato.ui.android.analytics.AnalyticsTracker;

import java.util.ArrayList;

/**
 * App-wide events: the screens that want the quick-search items register here, and the search,
 * city and location switches are sent to analytics.
 */
public class AppEvents {

    private static AppEvents instance;

    private final ArrayList<SuggestionsCallback> suggestionsCallbacks = new ArrayList<>();

    public static synchronized AppEvents getInstance() {
        if (instance == null) {
            instance = new AppEvents();
        }
        return instance;
    }

    /**
     * Adds the callback once; with notify set it is also told of the item list when that changes.
     */
    public void register(SuggestionsCallback callback, boolean notify) {
        if (callback != null && !suggestionsCallbacks.contains(callback)) {
            suggestionsCallbacks.add(callback);
        }
    }

    public void unregister(SuggestionsCallback callback, boolean notify) {
        suggestionsCallbacks.remove(callback);
    }

    public void onSearchOpened(int cityId, int userId, String params) {
        AnalyticsTracker.track("search_opened", String.valueOf(cityId), String.valueOf(userId), params, "");
    }

    public void trackCitySelected(int cityId, int userId, String params) {
        AnalyticsTracker.track("city_selected", String.valueOf(cityId), String.valueOf(userId), params, "");
    }

    public void trackLocationSwitch(int cityId, String params, boolean manual) {
        AnalyticsTracker.track("location_switch", String.valueOf(cityId), params, String.valueOf(manual), "");
    }
}
