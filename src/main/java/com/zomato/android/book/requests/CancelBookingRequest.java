/*
 * Cancels a booking in three steps. The setters fill the fields, prepare freezes them into a form
 * body, and send posts that body to bookings/cancel.json on the thread pool, then turns the reply
 * into a CancelBookingResponse. The callback hears onSuccess or onFailure on the main thread.
 */
package com.zomato.android.book.requests;

import android.os.AsyncTask;

import com.zomato.android.book.models.CancelBookingResponse;
import com.zomato.android.book.network.HttpFetcher;
import com.zomato.android.book.parser.ResponseParser;
import com.zomato.commons.callbacks.ProgressCallback;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.ui.android.d.AppContext;

import okhttp3.FormBody;
import okhttp3.Response;

/**
 * Cancels a booking with the reasons the user picked. prepare builds the form; send posts it and
 * hands the CancelBookingResponse to the callback, or calls onFailure.
 */
public class CancelBookingRequest {

    private String orderId;
    private String reason;
    private String comment;
    private boolean medio;
    private FormBody body;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setMedio(boolean medio) {
        this.medio = medio;
    }

    /**
     * Must run after the setters and before send, because send posts only the body built here. A
     * setter called later has no effect until prepare runs again.
     */
    public void prepare() {
        // A null reason or comment is sent as an empty string. The order id is added as it stands.
        body = new FormBody.Builder()
                .add("order_id", orderId)
                .add("reason_ids", reason == null ? "" : reason)
                .add("comment", comment == null ? "" : comment)
                .add("is_medio", medio ? "1" : "0")
                .build();
    }

    public void send(final ProgressCallback callback) {
        new AsyncTask<Void, Void, CancelBookingResponse>() {
            @Override
            protected CancelBookingResponse doInBackground(Void... params) {
                // try-with-resources closes the response on every path and skips the close when
                // HttpFetcher returns null.
                try (Response response = HttpFetcher.execute(ApiClient.getBaseUrl() + "bookings/cancel.json?", body, AppContext.getApplication())) {
                    // A null response or a non-2xx status yields null without parsing. A parse
                    // error goes to the catch, so all three cases reach onFailure.
                    return response != null && response.isSuccessful() ? ResponseParser.parseCancelBooking(response.body().byteStream()) : null;
                } catch (Exception e) {
                    CrashReporter.logException(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(CancelBookingResponse result) {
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
