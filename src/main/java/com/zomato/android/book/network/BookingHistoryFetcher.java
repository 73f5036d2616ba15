package com.zomato.android.book.network;

import android.os.Handler;
import android.os.Looper;

import com.zomato.android.book.models.BookingHistory;
import com.zomato.android.book.parser.ResponseParser;
import com.zomato.android.book.utils.AppUrlBuilder;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.ui.android.d.AppContext;

import java.io.InputStream;

/**
 * Loads the booking history, or only the booking with the given order id, on the calling thread,
 * and hands it to onHistoryReceived on the main thread (null when the fetch failed).
 */
public abstract class BookingHistoryFetcher {

    public void fetch(String orderId) {
        BookingHistory history = null;
        try {
            InputStream stream = StreamFetcher.fetchStream(ApiClient.getBaseUrl() + "bookings/history.json?order_id="
                    + (orderId == null ? "" : orderId) + AppUrlBuilder.buildAppQuery(AppContext.getApplication()));
            if (stream != null) {
                history = ResponseParser.parseBookingHistory(stream);
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        final BookingHistory result = history;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onHistoryReceived(result);
            }
        });
    }

    protected abstract void onHistoryReceived(BookingHistory history);
}
