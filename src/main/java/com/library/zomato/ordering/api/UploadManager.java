package com.library.zomato.ordering.api;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.library.zomato.ordering.data.MakeOnlineOrderResponse;
import com.library.zomato.ordering.data.ZTab;
import com.library.zomato.ordering.db.UploadDBWrapper;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.Response;

/**
 * Sends the ordering library's writes (placing an order, marking an order a favorite) in the
 * background and tells every registered UploadManagerCallback when each starts and finishes.
 * A running upload is listed in the upload database until it finishes.
 */
public class UploadManager {

    /** Placing an order. */
    public static final int MAKE_ONLINE_ORDER = 2100;
    /** Marking an order a favorite, and removing the mark. */
    public static final int ADD_ORDER_FAVORITE = 1701;
    public static final int REMOVE_ORDER_FAVORITE = 1702;

    private static Context context;
    private static final ArrayList<UploadManagerCallback> callbacks = new ArrayList<>();

    public static void setContext(Context applicationContext) {
        context = applicationContext;
    }

    public static synchronized void addCallback(UploadManagerCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static synchronized void removeCallback(UploadManagerCallback callback) {
        callbacks.remove(callback);
    }

    /** Tells every callback that something of this type changed on the server (e.g. an order was rated). */
    public static void sendCallbacks(int uploadType) {
        for (UploadManagerCallback callback : snapshot()) {
            callback.uploadFinished(uploadType, 0, 200, null, 0, true, "");
        }
    }

    /**
     * Places the order: the form fields and every plain value of params (the order JSON, the
     * address, the payment method, ...) are posted to the server; the reply is a
     * MakeOnlineOrderResponse.
     */
    public static void makeOnlineOrder(Activity activity, final Bundle params, final FormBody.Builder form) {
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value instanceof Boolean) {
                form.add(key, ((Boolean) value) ? "1" : "0");
            } else if (value instanceof String || value instanceof Number) {
                form.add(key, String.valueOf(value));
            }
        }
        String url = ApiClient.getBaseUrl() + "order/makeonlineorder.json?" + ApiParams.getQueryParams();
        new Upload(MAKE_ONLINE_ORDER, url, form, "") {
            { placer = activity; }

            @Override
            Object parse(String json) {
                MakeOnlineOrderResponse order = OrderGsonParser.replyGson().fromJson(response(json), MakeOnlineOrderResponse.class);
                if (order != null) {
                    OrderGsonParser.populate(order.getTab());
                }
                return order;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Marks the order a favorite (favorite 1) or removes the mark (0); the callbacks get the tab with the new mark. */
    public static void addOrderFavorite(final String tabId, final int favorite, final ZTab tab) {
        FormBody.Builder form = new FormBody.Builder();
        form.add("tab_id", tabId);
        form.add("favorite", String.valueOf(favorite));
        String url = ApiClient.getBaseUrl() + "order/favorite.json?" + ApiParams.getQueryParams();
        new Upload(favorite == 1 ? ADD_ORDER_FAVORITE : REMOVE_ORDER_FAVORITE, url, form, tabId) {
            @Override
            Object parse(String json) {
                GsonGenericResponse reply = new Gson().fromJson(response(json), GsonGenericResponse.class);
                if (reply == null || !"success".equalsIgnoreCase(reply.status)) {
                    return null;
                }
                tab.setFavorite(favorite == 1);
                return tab;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class GsonGenericResponse {
        String status;
    }

    private static JsonElement response(String json) {
        JsonElement root = new JsonParser().parse(json);
        return root.isJsonObject() && root.getAsJsonObject().has("response") ? root.getAsJsonObject().get("response") : root;
    }

    private static synchronized ArrayList<UploadManagerCallback> snapshot() {
        return new ArrayList<>(callbacks);
    }

    private abstract static class Upload extends AsyncTask<Void, Void, Object> {
        final int type;
        final String url;
        final FormBody.Builder form;
        final String id;
        int responseCode;
        long row = -1;
        /** The screen placing the order; another checkout screen, left open under it, is not told (the order is not its own). */
        Activity placer;

        Upload(int type, String url, FormBody.Builder form, String id) {
            this.type = type;
            this.url = url;
            this.form = form;
            this.id = id;
        }

        abstract Object parse(String json);

        @Override
        protected void onPreExecute() {
            if (UploadDBWrapper.helper != null) {
                ContentValues values = new ContentValues();
                values.put("type", type);
                values.put("url", url);
                values.put("started", System.currentTimeMillis());
                row = UploadDBWrapper.helper.getWritableDatabase().insert("uploads", null, values);
            }
            for (UploadManagerCallback callback : snapshot()) {
                if (elsewhere(callback)) continue;
                callback.uploadStarted(type, 0, url, id);
            }
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                Response response = PostWrapper.getPostResponse(url, form.build(), context);
                responseCode = response.code();
                return parse(ApiParams.toBody(response));
            } catch (Exception e) {
                CrashReporter.logException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (row >= 0) {
                UploadDBWrapper.helper.getWritableDatabase().delete("uploads", "id = ?", new String[]{String.valueOf(row)});
            }
            for (UploadManagerCallback callback : snapshot()) {
                if (elsewhere(callback)) continue;
                callback.uploadFinished(type, 0, responseCode, result, 0, result != null, id);
            }
        }

        private boolean elsewhere(UploadManagerCallback callback) {
            return placer != null && callback instanceof android.app.Fragment && ((android.app.Fragment) callback).getActivity() != placer;
        }
    }
}
