/*
 * Sends a change to a booking in three steps. The setters fill the fields, prepare freezes them
 * into a form body, and send posts it to bookings/modify.json on the thread pool, then parses the
 * reply into a SeatedBookingResponse. The callback hears onSuccess or onFailure on the main
 * thread.
 */
package com.zomato.android.book.requests;

import android.os.AsyncTask;

import com.zomato.android.book.models.SeatedBookingResponse;
import com.zomato.android.book.network.HttpFetcher;
import com.zomato.android.book.parser.ResponseParser;
import com.zomato.commons.callbacks.ProgressCallback;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.ui.android.d.AppContext;

import okhttp3.FormBody;
import okhttp3.Response;

/**
 * Sends a change to a booking, such as the "are you seated?" reply: the request string and whether
 * it is an amount. prepare builds the form; send posts it and hands the SeatedBookingResponse to
 * the callback, or calls onFailure.
 */
public class ModifyBookingRequest {

    private String orderId;
    private String requestString;
    private boolean isAmount;
    private boolean medio;
    private FormBody body;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRequestString(String requestString) {
        this.requestString = requestString;
    }

    public void setIsAmount(boolean isAmount) {
        this.isAmount = isAmount;
    }

    public void setMedio(boolean medio) {
        this.medio = medio;
    }

    /**
     * Must run after the setters and before send, because send posts only the body built here. A
     * later setter call changes nothing until prepare runs again.
     */
    public void prepare() {
        // Flags go as "1" or "0", and a null request string goes as "". For example, order id
        // "42", request "500" and setIsAmount(true) give order_id=42, request=500, is_amount=1,
        // is_medio=0.
        body = new FormBody.Builder()
                .add("order_id", orderId)
                .add("request", requestString == null ? "" : requestString)
                .add("is_amount", isAmount ? "1" : "0")
                .add("is_medio", medio ? "1" : "0")
                .build();
    }

    public void send(final ProgressCallback callback) {
        new AsyncTask<Void, Void, SeatedBookingResponse>() {
            @Override
            protected SeatedBookingResponse doInBackground(Void... params) {
                // try-with-resources closes the response on every path and skips the close when
                // HttpFetcher returns null.
                try (Response response = HttpFetcher.execute(ApiClient.getBaseUrl() + "bookings/modify.json?", body, AppContext.getApplication())) {
                    // A null response or a non-2xx status gives null without parsing. A parse
                    // error goes to the catch, so every failure ends in onFailure.
                    return response != null && response.isSuccessful() ? ResponseParser.parseSeatedBooking(response.body().byteStream()) : null;
                } catch (Exception e) {
                    CrashReporter.logException(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(SeatedBookingResponse result) {
                // The callback is used without a null check, so send needs a non-null one.
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
