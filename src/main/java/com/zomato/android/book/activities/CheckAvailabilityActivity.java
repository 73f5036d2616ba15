package com.zomato.android.book.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zomato.android.book.R;
import com.zomato.android.book.dialogs.AlertHelper;
import com.zomato.android.book.models.AddBookingResponse;
import com.zomato.android.book.models.BookingDetails;
import com.zomato.android.book.models.CheckAvailabilityResponse;
import com.zomato.android.book.models.TableFinderData;
import com.zomato.android.book.network.HttpFetcher;
import com.zomato.android.book.network.StreamFetcher;
import com.zomato.android.book.parser.ResponseParser;
import com.zomato.android.book.utils.AppUrlBuilder;
import com.zomato.logging.CrashReporter;
import com.application.zomato.model.Restaurant2;
import com.zomato.network.ApiClient;
import com.zomato.util.StringUtils;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.Response;

/**
 * Finds the free tables of a restaurant for a party size and date, and books the slot the user
 * taps; with "booking_details" (source "modify") the tap moves that booking instead. The booking
 * then opens in BookingSummary and this screen closes with RESULT_OK. With source "tr_change" the
 * tap only hands the chosen date, party size and time back (tr_change_* extras). Modify starts from
 * the booking's party size and day.
 */
public class CheckAvailabilityActivity extends ZBaseBackActivity {

    private Restaurant2 restaurant;
    private BookingDetails bookingDetails;
    private EditText partySizeField;
    private EditText dateField;
    private ArrayAdapter<CheckAvailabilityResponse.Slot> slotsAdapter;
    private AvailabilityCheck checking;
    private AvailabilityCheck shown; // the check whose times are listed

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_availability);
        setupActionBar(getString(R.string.book_table));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getSerializable("res") instanceof Restaurant2) {
                restaurant = (Restaurant2) extras.getSerializable("res");
            }
            if ("modify".equals(extras.getString("source"))) {
                bookingDetails = (BookingDetails) extras.getSerializable("booking_details");
            }
        }
        if (restaurant == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.check_res_name)).setText(restaurant.getName());
        partySizeField = (EditText) findViewById(R.id.check_party_size);
        dateField = (EditText) findViewById(R.id.check_date);
        TableFinderData tableFinderData = extras.getSerializable("table_finder_data") instanceof TableFinderData
                ? (TableFinderData) extras.getSerializable("table_finder_data") : null;
        dateField.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        if (bookingDetails != null) {
            partySizeField.setText(String.valueOf(bookingDetails.getPartySize()));
            // the booking's own day ("yyyy-MM-dd HH:mm:ss"), so that a new time does not move it to today
            dateField.setText(bookingDetails.getBookingTime().substring(0, 10));
        } else if (tableFinderData != null && !StringUtils.isBlank(tableFinderData.getPartySize())) {
            partySizeField.setText(tableFinderData.getPartySize());
        }

        slotsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<CheckAvailabilityResponse.Slot>());
        ListView slots = (ListView) findViewById(R.id.check_slots);
        slots.setAdapter(slotsAdapter);
        slots.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (checking != null && checking.booking) {
                    return; // a time already tapped: its booking is on its way, a second tap books no second table
                }
                book(slotsAdapter.getItem(position));
            }
        });
        findViewById(R.id.check_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAvailability();
            }
        });
        // the check still on its way, or the one answered, when the screen was built again (the phone turned, the window resized)
        checking = (AvailabilityCheck) getLastCustomNonConfigurationInstance();
        if (checking != null) {
            checking.screen = this;
            checking.show();
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return checking;
    }

    private void checkAvailability() {
        if (checking != null && checking.booking) {
            return; // a time tapped: its booking is on its way, a new check would let a time be tapped (booked) again
        }
        final String url = ApiClient.getBaseUrl() + "bookings/availability.json?res_id=" + restaurant.getId()
                + "&party_size=" + partySizeField.getText().toString().trim() + "&date=" + dateField.getText().toString().trim()
                + (bookingDetails != null ? "&order_id=" + bookingDetails.getOrderId() : "") // a booking being changed keeps its own table
                + AppUrlBuilder.buildAppQuery(getApplicationContext());
        findViewById(R.id.check_loader).setVisibility(View.VISIBLE);
        checking = new AvailabilityCheck(this, url);
        checking.partySize = partySizeField.getText().toString().trim();
        checking.date = dateField.getText().toString().trim();
        checking.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class AvailabilityCheck extends AsyncTask<Void, Void, CheckAvailabilityResponse> {

        private final String url;
        private CheckAvailabilityActivity screen;
        private CheckAvailabilityResponse response;
        private boolean answered;
        private boolean booking; // a time of this answer tapped, its booking on its way
        private String partySize; // the party size this check asked for
        private String date; // the date this check asked for

        AvailabilityCheck(CheckAvailabilityActivity screen, String url) {
            this.screen = screen;
            this.url = url;
        }

        @Override
        protected CheckAvailabilityResponse doInBackground(Void... params) {
            try {
                InputStream stream = StreamFetcher.fetchStream(url);
                return stream == null ? null : ResponseParser.parseCheckAvailability(stream);
            } catch (Exception e) {
                CrashReporter.logException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(CheckAvailabilityResponse response) {
            this.response = response;
            answered = true;
            if (screen.checking == this) { // an earlier check's answer that comes after a later one's is not shown over it
                show();
            }
        }

        void show() {
            if (screen.isFinishing()) {
                return;
            }
            screen.findViewById(R.id.check_loader).setVisibility(answered && !booking ? View.GONE : View.VISIBLE);
            if (!answered) {
                return;
            }
            screen.slotsAdapter.clear();
            screen.shown = this;
            TextView message = (TextView) screen.findViewById(R.id.check_message);
            if (response == null) {
                message.setText(R.string.error_try_again);
            } else {
                message.setText(response.getMessage());
                if (response.getSlots() != null) {
                    screen.slotsAdapter.addAll(response.getSlots());
                }
            }
        }
    }

    private void book(CheckAvailabilityResponse.Slot slot) {
        if ("tr_change".equals(getIntent().getStringExtra("source"))) {
            // The table finder's change: the caller takes the new date, party size and time back.
            setResult(Activity.RESULT_OK, new Intent().putExtra("tr_change_date", shown.date)
                    .putExtra("tr_change_party_size", Integer.parseInt(shown.partySize))
                    .putExtra("tr_change_time", slot.getTime()).putExtra("tr_change_display_time", slot.toString()));
            finish();
            return;
        }
        FormBody.Builder form = new FormBody.Builder()
                .add("res_id", String.valueOf(restaurant.getId()))
                .add("party_size", shown.partySize)
                .add("date", shown.date)
                .add("time", slot.getTime());
        if (bookingDetails != null) {
            form.add("order_id", bookingDetails.getOrderId());
        }
        final FormBody body = form.build();
        findViewById(R.id.check_loader).setVisibility(View.VISIBLE);
        final AvailabilityCheck from = checking; // its screen is the one shown, also once built again (turned, resized)
        from.booking = true;
        new AsyncTask<Void, Void, AddBookingResponse>() {
            @Override
            protected AddBookingResponse doInBackground(Void... params) {
                try (Response response = HttpFetcher.execute(ApiClient.getBaseUrl() + "bookings/add.json?", body, getApplicationContext())) {
                    return response != null && response.isSuccessful() ? ResponseParser.parseAddBooking(response.body().byteStream()) : null;
                } catch (Exception e) {
                    CrashReporter.logException(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(AddBookingResponse response) {
                from.booking = false;
                CheckAvailabilityActivity screen = from.screen;
                if (screen.isFinishing()) {
                    if (response != null && "success".equals(response.getStatus()) && response.getBookingDetails() != null) {
                        // left (back) while the booking was on its way: it is made all the same, so the screens below list it
                        android.support.v4.content.LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("BookingReceiver"));
                    }
                    return;
                }
                screen.findViewById(R.id.check_loader).setVisibility(View.GONE);
                if (response != null && "success".equals(response.getStatus()) && response.getBookingDetails() != null) {
                    Intent intent = new Intent(screen, BookingSummary.class);
                    intent.putExtra("source", "AddBooking");
                    intent.putExtra("response", response);
                    screen.startActivity(intent);
                    android.support.v4.content.LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("BookingReceiver")); // the screens below (a restaurant page's bookings) list it, as after a cancel
                    screen.setResult(Activity.RESULT_OK);
                    screen.finish();
                } else {
                    AlertHelper.showAlert(screen,
                            response != null ? response.getMessage() : screen.getString(R.string.error_try_again), screen.getString(R.string.ok), null);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
