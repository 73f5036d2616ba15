/*
 * Builds the booking-details URL from the order id and booking source set beforehand, fetches and
 * parses it on the shared AsyncTask thread pool, and reports back on the main thread. The fields
 * are read only when the background step runs, so the setters belong before execute.
 */
package com.zomato.android.book.network;

import android.os.AsyncTask;

import com.zomato.android.book.models.BookingDetails;
import com.zomato.android.book.parser.ResponseParser;
import com.zomato.android.book.utils.AppUrlBuilder;
import com.zomato.commons.callbacks.ProgressCallback;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.ui.android.d.AppContext;

import java.io.InputStream;

/**
 * Loads one booking by its order id. The callback hears onStart, then onSuccess with the
 * BookingDetails or onFailure.
 */
public class BookingDetailsFetcher {

    private String orderId;
    private String bookingSource;
    private ProgressCallback callback;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setBookingSource(String bookingSource) {
        this.bookingSource = bookingSource;
    }

    public void setCallback(ProgressCallback callback) {
        this.callback = callback;
    }

    public void execute() {
        // The callback is optional. Without one the fetch still runs, but nobody hears the result.
        if (callback != null) {
            callback.onStart();
        }
        new AsyncTask<Void, Void, BookingDetails>() {
            @Override
            protected BookingDetails doInBackground(Void... params) {
                try {
                    // A null booking source becomes an empty value, so the query never carries the
                    // text "null". For example, order id "42" with no source gives
                    // "bookings/details.json?order_id=42&booking_source=" followed by the app
                    // query.
                    InputStream stream = StreamFetcher.fetchStream(ApiClient.getBaseUrl() + "bookings/details.json?order_id=" + orderId
                            + "&booking_source=" + (bookingSource == null ? "" : bookingSource)
                            + AppUrlBuilder.buildAppQuery(AppContext.getApplication()));
                    // A missing stream and any exception (caught below) both end as null, and
                    // onPostExecute turns null into onFailure.
                    return stream == null ? null : ResponseParser.parseBookingDetails(stream);
                } catch (Exception e) {
                    CrashReporter.logException(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(BookingDetails bookingDetails) {
                // Checked again here because the task is started whether or not a callback was
                // set.
                if (callback == null) {
                    return;
                }
                if (bookingDetails != null) {
                    callback.onSuccess(bookingDetails);
                } else {
                    callback.onFailure();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
