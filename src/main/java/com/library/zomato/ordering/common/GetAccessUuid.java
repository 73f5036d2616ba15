/*
 * Fetches a guest access uuid as an AsyncTask and hands the outcome to subclass hooks.
 * startGuestTokenFetch queues the task on the thread pool. onPreExecute calls tokenFetchStarted,
 * and doInBackground downloads and parses the guest-login response into the status and uuid
 * fields. onPostExecute then reads those fields on the UI thread. A successful result is stored in
 * OrderSDK and ApiClient before tokenFetchFinished runs; any other result ends in
 * tokenFetchFailed.
 */
package com.library.zomato.ordering.common;

import android.content.Context;
import android.os.AsyncTask;

import com.library.zomato.ordering.api.OrderGsonParser;
import com.library.zomato.ordering.api.RequestWrapper;
import com.library.zomato.ordering.data.GsonGenericAccessUuidResponse;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.NetworkConfig;
import com.zomato.commons.network.params.ApiParams;

import java.io.InputStream;

public abstract class GetAccessUuid extends AsyncTask<Void, Void, Void> {
    private static final String API_VERSION = "v2/";
    private static final String SERVER = "https://api.ordering.example/" + API_VERSION;
    private static final String SERVER_WITHOUT_VERSION = "https://api.ordering.example/";
    /**
     * Both start empty, so a fetch that throws leaves status unequal to "success" and
     * onPostExecute reports failure.
     */
    private String status = "", uuid = "";
    private Context context;

    public void startGuestTokenFetch(Context context) {
        // THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of waiting behind
        // them on the default serial executor.
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        tokenFetchStarted();
    }

    @Override
    protected Void doInBackground(Void... params) {
        String url = SERVER + "guest_login.json?" + ApiParams.getCommonParams();
        if (NetworkConfig.isCustomHostEnabled()) {
            // the base-URL setting points the ordering calls, the guest sign-in too, at a host of its own
            url = ApiClient.getBaseUrl() + "guest_login.json?" + ApiParams.getCommonParams();
        }
        ZUtil.ZLog("url", url);
        InputStream is = null;
        try {
            is = RequestWrapper.fetchhttp(url);
            GsonGenericAccessUuidResponse obj = OrderGsonParser.parseAccessUUIdResponse(is);
            this.status = obj.getStatus();
            this.uuid = obj.getUuid();
        } catch (Exception e) {
            CrashReporter.logException(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {
            // Comparing from the literal tolerates a null status. The uuid must hold a non-space
            // character, so "   " counts as a failure.
            if ("success".equals(this.status) && (this.uuid != null && this.uuid.trim().length() > 0)) {
                OrderSDK.getInstance().setGuestAccessTokenInApplication(this.uuid);
                ApiClient.setAccessUuid(uuid);
                tokenFetchFinished(this.uuid);
            } else {
                tokenFetchFailed();
            }
        } catch (Exception e) {
            // Exceptions thrown by the stores or by the hooks are logged here rather than
            // propagated.
            CrashReporter.logException(e);
        }
    }

    protected abstract void tokenFetchStarted();

    protected abstract void tokenFetchFinished(String uuid);

    protected abstract void tokenFetchFailed();
}
