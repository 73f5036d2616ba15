/*
 * Fetches routes between two coordinates from the app's API on a background thread and hands the
 * parsed Directions to the subclass on the UI thread. fetch first calls onTaskStarted on the
 * caller's thread, then builds the URL, runs the request and parses the body with a Gson that
 * reads only exposed fields. A non-success status or any exception yields null, so
 * onDirectionsLoaded must handle null.
 */
package com.application.zomato.restaurant;

import android.content.Context;
import android.os.AsyncTask;

import com.application.zomato.model.Directions;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;

import java.io.InputStreamReader;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks for the ways from one place to another (directions.json: driving, walking and transit,
 * distances in km, or miles when imperial). onDirectionsLoaded gets them, or null when they could
 * not be had.
 */
public abstract class DirectionsTask {

    private static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private final Context context;
    private final LatLng from;
    private final LatLng to;
    private final boolean imperial;

    public DirectionsTask(Context context, LatLng from, LatLng to, boolean imperial) {
        this.context = context;
        this.from = from;
        this.to = to;
        this.imperial = imperial;
    }

    protected abstract void onTaskStarted();

    protected abstract void onDirectionsLoaded(Directions directions);

    public void fetch() {
        onTaskStarted();
        new AsyncTask<Void, Void, Directions>() {
            @Override
            protected Directions doInBackground(Void... params) {
                try {
                    // Locale.ENGLISH keeps the decimal separator a dot, because commas would break
                    // the coordinate pairs; for example, 12.5 and 77.25 become
                    // origin=12.500000,77.250000.
                    String url = ApiClient.getBaseUrl() + "directions.json?" + String.format(Locale.ENGLISH,
                            "origin=%f,%f&destination=%f,%f&units=%s", from.latitude, from.longitude, to.latitude, to.longitude,
                            imperial ? "imperial" : "metric") + ApiParams.getParams();
                    Response response = ApiClient.execute(ApiClient.addDefaultHeaders(new Request.Builder().url(url)).build());
                    try {
                        if (!response.isSuccessful()) {
                            return null;
                        }
                        return gson.fromJson(new InputStreamReader(response.body().byteStream()), Directions.class);
                    } finally {
                        // Closing in finally releases the response whether or not the body parsed.
                        response.close();
                    }
                } catch (Exception e) {
                    // Errors are reported and turned into null rather than thrown, so the callback
                    // still runs.
                    CrashReporter.logException(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Directions directions) {
                onDirectionsLoaded(directions);
            }
        }.execute();
    }
}
