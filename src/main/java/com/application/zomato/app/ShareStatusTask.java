/*
 * updateStatus calls onStarted on the caller's thread, then posts network and share ("1" or "0")
 * in the background. The background step returns null for an exception or a status other than
 * "success". Otherwise it returns whether the answer's share field is 1. On the main thread, null
 * becomes onFailed and any other value goes to onStatusUpdated.
 */
package com.application.zomato.app;

import android.content.Context;
import android.os.AsyncTask;

import com.zomato.commons.network.params.ApiParams;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Turns sharing of the user's ratings to a social network on or off (sharestatus.json). The
 * server answers with the state it keeps, which onStatusUpdated gets; onFailed when it could not
 * be asked.
 */
public abstract class ShareStatusTask {

    private final Context context;
    private final String network;

    protected ShareStatusTask(Context context, String network) {
        this.context = context;
        this.network = network;
    }

    protected abstract void onStarted();

    protected abstract void onStatusUpdated(boolean shared);

    protected abstract void onFailed();

    public void updateStatus(final boolean share) {
        // Runs before the request starts, so a subclass can show progress before any answer can
        // come.
        onStarted();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    FormBody body = new FormBody.Builder()
                            .add("network", network)
                            .add("share", share ? "1" : "0")
                            .build();
                    Request request = ApiClient.addDefaultHeaders(new Request.Builder()
                            .url(ApiClient.getBaseUrl() + "sharestatus.json?" + ApiParams.getParams())
                            .post(body)).build();
                    Response response = ApiClient.execute(request);
                    try {
                        JSONObject answer = new JSONObject(response.body().string());
                        // A refusing answer is treated like a failed request: both return null.
                        if (!"success".equals(answer.optString("status"))) {
                            return null;
                        }
                        // The server's state, not the one asked for: asking to share and getting
                        // share 0 passes false. A missing share field reads as 0, so false.
                        return answer.optInt("share") == 1;
                    } finally {
                        // Closed even when the body cannot be read or parsed.
                        response.close();
                    }
                } catch (Exception e) {
                    CrashReporter.logException(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Boolean shared) {
                // null is the only failure signal, and all three null paths above end here.
                if (shared == null) {
                    onFailed();
                } else {
                    onStatusUpdated(shared);
                }
            }
        }.execute();
    }
}
