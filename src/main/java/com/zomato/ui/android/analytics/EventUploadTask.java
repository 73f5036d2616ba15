/*
 * Uploads a batch of JSON events as one POST to the API's "event" endpoint on a background thread,
 * and hands the batch to EventStore when the upload does not succeed. A first Long argument of 0
 * to execute makes it fill blank header device ids from the stored app id before sending.
 * sendEvents may replace the events field with the patched array, and handleResponse later saves
 * whatever that field holds.
 */
package com.zomato.ui.android.analytics;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.util.Prefs;
import com.zomato.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventUploadTask extends AsyncTask<Long, Void, Response> {

    private JSONArray events;

    private SharedPreferences preferences;

    public EventUploadTask(JSONArray events) {
        this.events = events;
        preferences = Prefs.getPreferences();
    }

    @Override
    protected Response doInBackground(Long... params) {
        // This runs on the AsyncTask worker thread, and its result is passed to onPostExecute on
        // the main thread.
        return sendEvents(params);
    }

    @Override
    protected void onPostExecute(Response response) {
        handleResponse(response);
    }

    protected Response sendEvents(Long... params) {
        Response response = null;
        try {
            JSONObject jsonObjectData = new JSONObject();
            // A first param of 0 fills blank device ids with the stored app id
            if (params != null && params.length > 0 && (params[0] instanceof Long) && params[0] == 0) {
                JSONArray eventArray = new JSONArray();
                // The header objects are changed in place, so objects in the original array are
                // patched too, not just the rebuilt array.
                for (int i = 0; i < events.length(); i++) {
                    JSONObject json = events.getJSONObject(i);

                    if (json.has("header")) {
                        final JSONObject headerJson = json.getJSONObject("header");

                        if (headerJson.has("device_id")) {
                            String deviceId = headerJson.getString("device_id");
                            if (StringUtils.isBlank(deviceId)) {
                                // Only a device_id key that is present and blank is replaced.
                                // Events with no header or no device_id key are left as they are,
                                // and a missing app_id preference writes "".
                                headerJson.put("device_id", preferences.getString("app_id", ""));
                            }
                        }
                    }
                    eventArray.put(json);
                }
                events = eventArray;
            }
            // The whole batch travels under the single key "app_payload".
            jsonObjectData.put("app_payload", events);
            Request.Builder builder = ApiClient.addDefaultHeaders(
                    new Request.Builder()
                            .url(ApiClient.getBaseUrl() + "event"));

            builder.removeHeader("Accept-Encoding");

            builder.post(
                    RequestBody.create(
                            MediaType.parse("application/json"),
                            jsonObjectData.toString()));

            builder.addHeader("Accept", "application/json");
            builder.addHeader("Content-type", "application/json");
            // The finally block closes the body even on this return path, so the caller gets a
            // closed response and can use only its status, which is what handleResponse reads.
            response = ApiClient.executeWithoutFallback(builder.build());
            if (response != null) {
                return response;
            }

        } catch (Exception e) {
            // Any exception, from JSON or from the network, is logged and yields null, which
            // handleResponse treats as a failure and saves the batch.
            CrashReporter.logException(e);
        } finally {
            try {
                if (response != null && response.body() != null) {
                    response.body().close();
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        return response;
    }

    protected void handleResponse(Response response) {
        // Events of a failed upload are handed back to be kept
        if (response == null || !response.isSuccessful()) {
            try {
                EventStore.saveEvents(events);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        super.onPostExecute(response);
    }
}
