/*
 * Fetches the wallet and saved payment methods on a background thread. The request URL combines
 * city id, restaurant id, the current service type and the common query parameters; the JSON reply
 * is unwrapped from its "response" object when present and mapped to ZWalletWrapper with Gson.
 * Every failure, from a non-200 status to a parse error, becomes null, which onPostExecute routes
 * to onError, so subclasses get exactly one of onFinish or onError after onStart.
 */
package com.zomato.library.payments.payments.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.library.payments.common.ServiceTypeManager;
import com.zomato.library.payments.wallets.ZWalletWrapper;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;

import java.io.InputStreamReader;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the user's credits wallet (and saved payment methods) for a city, for the current service
 * type. onFinish gets the wallet, onError a failed load.
 */
public abstract class WalletLoader extends AsyncTask<Void, Void, ZWalletWrapper> {

    private int cityId;
    private int resId;

    /**
     * Ids are stored before execution because doInBackground reads them on the worker thread. An
     * AsyncTask runs only once, so each load needs a new instance.
     */
    public void loadWallet(Context context, int cityId, int resId) {
        this.cityId = cityId;
        this.resId = resId;
        // The thread pool executor lets this load run alongside other tasks instead of waiting in
        // the default serial queue.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected abstract void onStart();

    protected abstract void onFinish(ZWalletWrapper wallet);

    protected abstract void onError();

    @Override
    protected void onPreExecute() {
        onStart();
    }

    @Override
    protected ZWalletWrapper doInBackground(Void... voids) {
        String url = ApiClient.getBaseUrl() + "payments/get_wallet.json?city_id=" + cityId + "&res_id=" + resId
                + "&service_type=" + ServiceTypeManager.getInstance().getAppType() + "&" + ApiParams.getQueryParams();
        Response response = null;
        try {
            response = ApiClient.execute(ApiClient.prepareRequest(new Request.Builder().url(url)).build());
            // A non-200 status or a missing body gives null, and so onError.
            if (response.code() != 200 || response.body() == null) {
                return null;
            }
            JsonElement root = new JsonParser().parse(new InputStreamReader(response.body().byteStream(), "UTF-8"));
            // Bodies wrapped as {"response": {...}} are unwrapped; any other shape is mapped as it
            // stands.
            if (root.isJsonObject() && root.getAsJsonObject().has("response")) {
                root = root.getAsJsonObject().get("response");
            }
            return new Gson().fromJson(root, ZWalletWrapper.class);
        } catch (Exception e) {
            // Network, read and parse errors alike are logged and turned into null.
            CrashReporter.logException(e);
            return null;
        } finally {
            // The body is closed on every path, including early returns and errors, to release the
            // connection.
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }
    }

    @Override
    protected void onPostExecute(ZWalletWrapper wallet) {
        // Runs on the main thread, so both callbacks may touch views.
        if (wallet == null) {
            onError();
        } else {
            onFinish(wallet);
        }
    }
}
