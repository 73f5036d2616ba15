/*
 * Sends one POST off the main thread asking the server for basic or publish permission and turns
 * its JSON answer into a Bundle for the listener. activity and listener can change after start,
 * because reportTo may point a request that is on its way at a rebuilt screen. onPostExecute reads
 * both only when the answer arrives. Any exception gives a bundle with status 0 and no message.
 */
package com.application.zomato.app;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.application.zomato.app.listeners.SocialConnectListener;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Links the user's Facebook account through the server (facebook_connect.json): mode 4 connects
 * it, mode 3 also asks to post (the rating shares). The listener gets the result bundle: status
 * 1 with facebookConnectFlag / postToFacebookFlag, or status 0 with the server's message.
 */
public class FacebookConnectFlow {

    /**
     * Only 3 asks to publish; any other mode, 4 included, sends "basic".
     */
    public static final int MODE_POST_PERMISSION = 3;
    public static final int MODE_CONNECT = 4;

    private Activity activity;
    private SocialConnectListener listener;
    private final int mode;

    public FacebookConnectFlow(Activity activity, SocialConnectListener listener, int mode) {
        this.activity = activity;
        this.listener = listener;
        this.mode = mode;
    }

    /** The screen built again (turned, resized) while the flow is on its way takes its answer. */
    public void reportTo(Activity activity, SocialConnectListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void start() {
        new AsyncTask<Void, Void, Bundle>() {
            @Override
            protected Bundle doInBackground(Void... params) {
                Bundle result = new Bundle();
                try {
                    FormBody body = new FormBody.Builder()
                            .add("permission", mode == MODE_POST_PERMISSION ? "publish" : "basic")
                            .build();
                    Request request = ApiClient.addDefaultHeaders(new Request.Builder()
                            .url(ApiClient.getBaseUrl() + "facebook_connect.json?" + ApiParams.getParams())
                            .post(body)).build();
                    Response response = ApiClient.execute(request);
                    try {
                        // A body that is not JSON throws JSONException, which the outer catch
                        // turns into status 0.
                        JSONObject answer = new JSONObject(response.body().string());
                        // Only the exact string "success" counts; a missing status reads as "" and
                        // fails.
                        boolean success = "success".equals(answer.optString("status"));
                        result.putInt("status", success ? 1 : 0);
                        if (success) {
                            // A missing flag comes through as "0".
                            result.putString("facebookConnectFlag", answer.optString("facebook_connect_flag", "0"));
                            result.putString("postToFacebookFlag", answer.optString("post_to_facebook_flag", "0"));
                        } else if (answer.has("message")) {
                            result.putString("message", answer.optString("message"));
                        }
                    } finally {
                        // Closing in finally frees the response even when parsing throws.
                        response.close();
                    }
                } catch (Exception e) {
                    CrashReporter.logException(e);
                    // Nothing else has been put when the exception comes, so the bundle carries
                    // status 0 alone.
                    result.putInt("status", 0);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Bundle result) {
                // With no listener, or with a finished screen, the result is dropped and nothing
                // retries it.
                if (listener != null && activity != null && !activity.isFinishing()) {
                    listener.onFacebookResult(result);
                }
            }
        }.execute();
    }
}
