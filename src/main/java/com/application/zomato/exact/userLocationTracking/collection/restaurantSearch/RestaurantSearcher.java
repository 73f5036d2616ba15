/*
 * Runs restaurant searches against RestaurantSearchApi in the background and sends their outcome
 * to registered RestaurantSearchListeners, sharing one instance across the app. search answers a
 * blank query at once with an empty list. Any other query is queued on a lazily started handler
 * thread, delayed 300 ms so that a newer query can cancel it. lastQuery, written on each search,
 * decides whether a finished task's results or failure still get delivered, and those callbacks
 * arrive on the search thread.
 */
package com.application.zomato.exact.userLocationTracking.collection.restaurantSearch;

import android.os.Handler;
import android.os.HandlerThread;

import com.application.zomato.exact.userLocationTracking.collection.api.RestaurantSearchApi;
import com.application.zomato.exact.userLocationTracking.structure.ListenerRegistry;
import com.zomato.network.ServiceFactory;
import com.zomato.util.StringUtils;

import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;

public class RestaurantSearcher extends ListenerRegistry<RestaurantSearchListener> {

    private static RestaurantSearcher INSTANCE = new RestaurantSearcher();

    public static RestaurantSearcher getInstance() {
        return INSTANCE;
    }

    public static void search(String query, double latitude, double longitude) {
        if (StringUtils.isBlank((CharSequence) query)) {
            // The blank query is now the latest, so a search still waiting for older text drops its results
            getInstance().lastQuery = query;
            getInstance().notifyListeners(new ArrayList<Restaurant2>());
        } else {
            getInstance().performSearch(query, latitude, longitude);
        }
    }

    private Handler handler;
    private Runnable pendingSearch;
    private String lastQuery;

    private RestaurantSearcher(){
    }

    private void performSearch(final String query, final double latitude, final double longitude){
        lastQuery = query;
        // The thread is started on the first non-blank search and reused for all later ones.
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("SearchThread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        // Debounce: a newer query replaces the search still waiting to run
        if(pendingSearch != null){
            handler.removeCallbacks(getInstance().pendingSearch);
        }
        pendingSearch = createSearchTask(query, latitude, longitude);

        // For example, typing piz and then pizz within 300 ms removes the piz task, so only pizz
        // reaches the network.
        handler.postDelayed(getInstance().pendingSearch, 300);
    }

    private void notifyListeners(ArrayList<Restaurant2> results){
        for(RestaurantSearchListener listener : getListeners()){
            listener.onResults(results);
        }
    }

    /**
     * Blocks on execute, so it is only run from the search thread. A non-success code or a missing
     * body or list becomes a RuntimeException. Null items are skipped, and an empty list is
     * returned normally and still delivered through onResults.
     */
    private static ArrayList<Restaurant2> fetchRestaurants(String query, double latitude, double longitude) throws IOException {
        RestaurantSearchApi service = ServiceFactory.createService(RestaurantSearchApi.class);
        Response<SearchResponse> apiResponse = service.search(query, latitude, longitude).execute();

        if (!apiResponse.isSuccessful()) {
            throw new RuntimeException("Response code = " + apiResponse.code());
        }

        ArrayList<Restaurant2> results = new ArrayList<>();

        if (apiResponse.body() == null || apiResponse.body().getRestaurants() == null) {
            throw new RuntimeException("empty response");
        } else {
            for (SearchResponse.SearchResultItem restaurantResultItem : apiResponse.body().getRestaurants()) {
                if (restaurantResultItem == null) continue;
                results.add(restaurantResultItem.getRestaurant());
            }

            return results;
        }
    }

    private Runnable createSearchTask(final String query, final double latitude, final double longitude){
        return new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<Restaurant2> results = fetchRestaurants(query, latitude, longitude);
                    // Results of a query that is no longer the latest are dropped
                    if(lastQuery.equals(query)){
                        notifyListeners(results);
                    }
                } catch (IOException | RuntimeException e) {
                    // Network errors and the RuntimeExceptions thrown by fetchRestaurants both end
                    // up here and become onNoResults.
                    e.printStackTrace();
                    // A failure for a query that is no longer the latest is dropped too
                    if (query.equals(lastQuery)) {
                        for (RestaurantSearchListener listener : getListeners()) {
                            listener.onNoResults();
                        }
                    }
                }
            }
        };
    }

}
