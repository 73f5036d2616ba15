/*
 * Fetches bookings/history.json for the restaurant id in mode on the thread pool, parses it into a
 * BookingHistory, and reports it on the main thread through the callback set beforehand.
 */
package com.zomato.android.book.tasks;

import android.os.AsyncTask;

import com.zomato.android.book.models.BookingHistory;
import com.zomato.android.book.network.StreamFetcher;
import com.zomato.android.book.parser.ResponseParser;
import com.zomato.android.book.utils.AppUrlBuilder;
import com.zomato.commons.callbacks.ProgressCallback;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.ui.android.d.AppContext;

import java.io.InputStream;

/**
 * Loads the user's bookings and hands the BookingHistory to the callback, or calls onFailure. The
 * mode is the restaurant id that the restaurant page passes; 0 loads all of them.
 */
public class BookingsFetchTask {

    private int mode;
    private ProgressCallback callback;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setCallback(ProgressCallback callback) {
        this.callback = callback;
    }

    public void start() {
        // Called straight away with no null check, so setCallback must come before start.
        callback.onStart();
        new AsyncTask<Void, Void, BookingHistory>() {
            @Override
            protected BookingHistory doInBackground(Void... params) {
                try {
                    // mode is read when the background step runs and is appended as a plain int.
                    // For example, mode 0 gives "bookings/history.json?res_id=0" followed by the
                    // app query.
                    InputStream stream = StreamFetcher.fetchStream(ApiClient.getBaseUrl() + "bookings/history.json?res_id=" + mode
                            + AppUrlBuilder.buildAppQuery(AppContext.getApplication()));
                    // A missing stream and any exception (caught below) both end as null, which
                    // onPostExecute reports as onFailure.
                    return stream == null ? null : ResponseParser.parseBookingHistory(stream);
                } catch (Exception e) {
                    CrashReporter.logException(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(BookingHistory history) {
                if (history != null) {
                    callback.onSuccess(history);
                } else {
                    callback.onFailure();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
