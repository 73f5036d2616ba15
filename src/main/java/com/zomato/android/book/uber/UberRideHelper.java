/*
 * Runs two requests for a trip between the fixed start and end points, sharing one callback.
 * execute asks ride/time_estimates.json and hands back the products with their pick-up seconds.
 * The caller then gives that list to setProducts and calls requestPriceEstimates, which asks
 * ride/price_estimates.json and writes each fare onto those same product objects. Both requests
 * parse on the thread pool with one static Gson and report on the main thread.
 */
package com.zomato.android.book.uber;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.android.book.network.StreamFetcher;
import com.zomato.android.book.utils.AppUrlBuilder;
import com.zomato.commons.callbacks.ProgressCallback;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Asks for the ride products that can take the user from their position to the restaurant, with
 * each one's pick-up time. The callback gets the list (possibly empty) or onFailure.
 */
public class UberRideHelper {

    private static Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    private final Activity activity;
    private final LatLng start;
    private final LatLng end;
    private ProgressCallback callback;

    public UberRideHelper(Activity activity, LatLng start, LatLng end) {
        this.activity = activity;
        this.start = start;
        this.end = end;
    }

    public void setCallback(ProgressCallback callback) {
        this.callback = callback;
    }

    public void execute() {
        // the restaurant page hands its uberListener, which nothing sets: with nobody to tell, nothing is asked
        if (callback == null) {
            return;
        }
        callback.onStart();
        new AsyncTask<Void, Void, ArrayList<UberProduct>>() {
            @Override
            protected ArrayList<UberProduct> doInBackground(Void... params) {
                try {
                    InputStream stream = StreamFetcher.fetchStream(ApiClient.getBaseUrl() + "ride/time_estimates.json?start_latitude=" + start.latitude
                            + "&start_longitude=" + start.longitude + "&end_latitude=" + end.latitude + "&end_longitude=" + end.longitude
                            + AppUrlBuilder.buildAppQuery(activity.getApplicationContext()));
                    if (stream == null) {
                        return null;
                    }
                    try {
                        // Estimates has a no-arg constructor, so Gson starts from the initialized
                        // empty list. A reply without "times" therefore gives an empty list and
                        // onSuccess, not onFailure.
                        return gson.fromJson(new InputStreamReader(stream), Estimates.class).times;
                    } finally {
                        // Closed in finally so the stream is released even when parsing throws.
                        stream.close();
                    }
                } catch (Exception e) {
                    CrashReporter.logException(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<UberProduct> products) {
                if (products != null) {
                    callback.onSuccess(products);
                } else {
                    callback.onFailure();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class Estimates {
        @SerializedName("times")
        @Expose
        ArrayList<UberProduct> times = new ArrayList<>();
    }

    /**
     * Shared between setProducts on the caller's thread and requestPriceEstimates' background
     * step, which mutates these objects.
     */
    private ArrayList<UberProduct> products = new ArrayList<>();

    /** The products found by {@link #execute()}, which price estimates are asked for. */
    public void setProducts(ArrayList<UberProduct> products) {
        // Null becomes an empty list so the loop in requestPriceEstimates can always iterate. A
        // non-null list is kept as the same instance.
        this.products = products == null ? new ArrayList<UberProduct>() : products;
    }

    /**
     * Asks the fare of each product for the ride (ride/price_estimates.json); the callback gets
     * the products with their estimates (a product the server prices nothing for keeps none).
     */
    public void requestPriceEstimates(final int resId, final String etaMinutes) {
        // The callback is used without a null check here, so setCallback must have been called
        // first.
        callback.onStart();
        new AsyncTask<Void, Void, ArrayList<UberProduct>>() {
            @Override
            protected ArrayList<UberProduct> doInBackground(Void... params) {
                try {
                    InputStream stream = StreamFetcher.fetchStream(ApiClient.getBaseUrl() + "ride/price_estimates.json?start_latitude=" + start.latitude
                            + "&start_longitude=" + start.longitude + "&end_latitude=" + end.latitude + "&end_longitude=" + end.longitude
                            + "&res_id=" + resId + AppUrlBuilder.buildAppQuery(activity.getApplicationContext()));
                    if (stream == null) {
                        return null;
                    }
                    Prices prices;
                    try {
                        // As with Estimates, a reply missing "prices" parses to an empty list,
                        // leaving every product unchanged.
                        prices = gson.fromJson(new InputStreamReader(stream), Prices.class);
                    } finally {
                        stream.close();
                    }
                    // Matches by product id. Products with a null id never match, and a product
                    // the server does not price keeps whatever estimate it had. If two priced
                    // entries share an id, the later one wins. For example, product "a1" and a
                    // priced entry "a1" carrying "₹120-150" give product a1 that estimate.
                    for (UberProduct product : products) {
                        for (UberProduct priced : prices.prices) {
                            if (product.getProductId() != null && product.getProductId().equals(priced.getProductId())) {
                                product.setPriceEstimate(priced.getPriceEstimate());
                            }
                        }
                    }
                    // Returns the same list set through setProducts, now updated in place, so
                    // references the caller already holds see the fares too.
                    return products;
                } catch (Exception e) {
                    CrashReporter.logException(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<UberProduct> priced) {
                if (priced != null) {
                    callback.onSuccess(priced);
                } else {
                    callback.onFailure();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Records the pick-up time shown for a restaurant's ride (minutes). */
    public void trackEta(int resId, String etaMinutes) {
        // Logs the event "uber_eta_shown" with a fixed source label and the "passive" type,
        // sending the restaurant id as text together with the minutes.
        com.zomato.ui.android.analytics.AnalyticsTracker.trackEvent("uber_eta_shown", "MapsActivity", String.valueOf(resId), etaMinutes, "passive");
    }

    /** The restaurant page's name for {@link #trackEta}: records the pick-up time it shows. */
    public void updateEta(int resId, String etaMinutes) {
        // Only delegates, so both names log the same event.
        trackEta(resId, etaMinutes);
    }

    private static class Prices {
        @SerializedName("prices")
        @Expose
        ArrayList<UberProduct> prices = new ArrayList<>();
    }
}
