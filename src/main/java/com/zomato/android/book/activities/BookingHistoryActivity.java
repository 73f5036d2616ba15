/*
 * Lists the user's bookings, filling the list from BookingsFetchTask and fetching again whenever
 * the screen is returned to and on each "BookingReceiver" local broadcast. Every fetch goes
 * through loadBookings, which numbers it so that only the latest fetch's answer changes the
 * loader, the empty text or the rows. Each row shows the restaurant name over the booking time and
 * status, and a tap opens that booking's summary through BookingManager.
 */
package com.zomato.android.book.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zomato.android.book.R;
import com.zomato.android.book.manager.BookingManager;
import com.zomato.android.book.models.BookingDetails;
import com.zomato.android.book.models.BookingHistory;
import com.zomato.android.book.tasks.BookingsFetchTask;
import com.zomato.android.book.utils.DateUtils;
import com.zomato.commons.callbacks.ProgressCallback;

import java.util.ArrayList;

/**
 * Lists the user's bookings, newest first; a tap opens the booking's details.
 */
public class BookingHistoryActivity extends ZBaseBackActivity {

    /**
     * Starts empty and is refilled only by the latest successful fetch; its changes also decide
     * whether the list's empty view shows.
     */
    private ArrayAdapter<BookingDetails> adapter;

    /** A booking cancelled on its details ("BookingReceiver", as BookingSummary sends it) is listed anew. */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadBookings();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_history);
        setupActionBar(getString(R.string.booking_history));

        adapter = new ArrayAdapter<BookingDetails>(this, android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<BookingDetails>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView fills text1 with the item's toString; the next line replaces that
                // text, and a booking without a restaurant shows an empty name.
                View row = super.getView(position, convertView, parent);
                // The second line parses the booking time from its "yyyy-MM-dd HH:mm:ss" form,
                // formats it as weekday, day, month and 12-hour time, then adds " · " and the
                // status.
                BookingDetails booking = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(booking.getRestaurant() != null ? booking.getRestaurant().getName() : "");
                ((TextView) row.findViewById(android.R.id.text2)).setText(DateUtils.formatDate("EEE d MMM, h:mm a",
                        DateUtils.parseDate("yyyy-MM-dd HH:mm:ss", booking.getBookingTime())) + " · " + booking.getStatus());
                return row;
            }
        };
        ListView list = (ListView) findViewById(R.id.booking_history_list);
        list.setAdapter(adapter);
        // The list shows this only while the adapter has no rows; each answer sets its text to
        // either the no-bookings message or the retry error.
        list.setEmptyView(findViewById(R.id.booking_history_empty));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BookingDetails booking = adapter.getItem(position);
                BookingManager.openBookingSummary(BookingHistoryActivity.this, booking.getOrderId(), booking.getBookingSource(), "bookingHistory", false);
            }
        });
        loadBookings();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("BookingReceiver"));
    }

    /** Back on the list, a booking moved or booked again on the screens opened over it is listed as it now is. */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadBookings();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /** The loads started, so that only the latest one's answer is shown (an earlier one may come after it). */
    private int loads;

    private void loadBookings() {
        // Example: onCreate starts fetch 1, then onRestart starts fetch 2 before fetch 1 answers.
        // When fetch 1's answer arrives, load is 1 and loads is 2, so it is ignored and the loader
        // stays until fetch 2 answers.
        final int load = ++loads;
        BookingsFetchTask task = new BookingsFetchTask();
        task.setCallback(new ProgressCallback() {
            @Override
            public void onStart() {
                // Not checked against the counter; any fetch may show the loader, because only the
                // latest answer hides it again.
                findViewById(R.id.booking_history_loader).setVisibility(View.VISIBLE);
                // "No bookings" waits for the answer (the adapter's next change shows it again if the list is empty)
                findViewById(R.id.booking_history_empty).setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Object result) {
                if (load != loads) {
                    return;
                }
                findViewById(R.id.booking_history_loader).setVisibility(View.GONE);
                BookingHistory history = (BookingHistory) result;
                ((TextView) findViewById(R.id.booking_history_empty)).setText(R.string.book_no_bookings);
                // clear and addAll each notify the list; if the answer's bookings are null, the
                // list stays empty and the no-bookings text shows.
                adapter.clear();
                if (history.getBookings() != null) {
                    adapter.addAll(history.getBookings());
                }
            }

            @Override
            public void onFailure() {
                if (load != loads) {
                    return;
                }
                findViewById(R.id.booking_history_loader).setVisibility(View.GONE);
                // not "No bookings yet": the bookings could not be had
                ((TextView) findViewById(R.id.booking_history_empty)).setText(R.string.error_try_again);
                // Rows from an earlier successful fetch stay. This notice only makes the list
                // check its empty view again, so the error text shows only when there are no rows.
                adapter.notifyDataSetChanged();
            }
        });
        task.start();
    }
}
