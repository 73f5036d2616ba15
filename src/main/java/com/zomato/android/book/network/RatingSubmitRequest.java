/*
 * Posts a rating form to bookings/rate.json from the constructor itself, so building an instance
 * is the whole request.
 */
package com.zomato.android.book.network;

import android.os.AsyncTask;

import com.zomato.ui.android.d.AppContext;
import com.zomato.network.ApiClient;

import okhttp3.FormBody;
import okhttp3.Response;

/**
 * Sends the user's rating of a booking as soon as it is built; the answer is not awaited.
 */
public class RatingSubmitRequest {

    public RatingSubmitRequest(String orderId, boolean notVisited, String rating, String reasonIds, boolean isMedio, String comment) {
        // Booleans go as "1" or "0". The strings are added as given.
        final FormBody body = new FormBody.Builder()
                .add("order_id", orderId)
                .add("not_visited", notVisited ? "1" : "0")
                .add("rating", rating)
                .add("reason_ids", reasonIds)
                .add("is_medio", isMedio ? "1" : "0")
                .add("comment", comment)
                .build();
        // Runs on the shared AsyncTask pool, so the constructor returns at once and the caller
        // gets no result or error back.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Response response = HttpFetcher.execute(ApiClient.getBaseUrl() + "bookings/rate.json?", body, AppContext.getApplication());
                // The response body is never read. Closing it releases the connection, and the
                // null check covers a request that produced no response.
                if (response != null) {
                    response.close();
                }
            }
        });
    }
}
