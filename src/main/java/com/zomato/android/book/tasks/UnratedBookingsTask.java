package com.zomato.android.book.tasks;

import android.os.AsyncTask;

import com.zomato.android.book.models.UnratedBookingsResponse;
import com.zomato.android.book.network.StreamFetcher;
import com.zomato.android.book.parser.ResponseParser;
import com.zomato.android.book.utils.AppUrlBuilder;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.ui.android.d.AppContext;

import java.io.InputStream;

/**
 * Asks whether the user has a booking to rate or is waiting to be seated; onResult gets the
 * answer on the main thread, or null when the fetch failed.
 */
public abstract class UnratedBookingsTask {

    public void start() {
        new AsyncTask<Void, Void, UnratedBookingsResponse>() {
            @Override
            protected UnratedBookingsResponse doInBackground(Void... params) {
                try {
                    InputStream stream = StreamFetcher.fetchStream(ApiClient.getBaseUrl() + "bookings/unrated.json?"
                            + AppUrlBuilder.buildAppQuery(AppContext.getApplication()));
                    return stream == null ? null : ResponseParser.parseUnratedBookings(stream);
                } catch (Exception e) {
                    CrashReporter.logException(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(UnratedBookingsResponse response) {
                onResult(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected abstract void onResult(UnratedBookingsResponse data);
}
