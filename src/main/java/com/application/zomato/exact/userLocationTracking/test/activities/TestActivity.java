/*
 * Debug screen that shows the stored event log alongside live events and lets a tester trigger
 * ActivityTracker transitions by hand. onCreate registers the activity with EventDispatcher, wires
 * the buttons, loads the stored log and finally calls onReady. Stored entries are read through
 * GeoDatabase.LogDao on an AsyncTask and rendered by appendEvent, which colours the first word of
 * each entry. Live events reach onEvent and are appended on the UI thread. Buttons that drive
 * ActivityTracker post to BackgroundHandler's single worker thread, so those calls run off the
 * main thread and in click order.
 */
package com.application.zomato.exact.userLocationTracking.test.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.application.zomato.exact.Resources;
import com.application.zomato.exact.userLocationTracking.TimeFormatter;
import com.application.zomato.exact.userLocationTracking.preferences.GeoDatabase;
import com.application.zomato.exact.userLocationTracking.events.EventDispatcher;
import com.application.zomato.exact.userLocationTracking.events.EventListener;
import com.application.zomato.exact.userLocationTracking.events.TimestampedValue;
import com.application.zomato.exact.userLocationTracking.events.types.Event;
import com.application.zomato.exact.userLocationTracking.structure.BackgroundHandler;
import com.application.zomato.exact.userLocationTracking.tracking.approximation.ActivityTracker;
import com.zomato.util.ResourceUtils;

import java.util.ArrayList;

public class TestActivity extends Activity implements EventListener {

    /**
     * Filled both by loadLogs, which replaces its whole text, and by onEvent, which appends single
     * lines.
     */
    TextView logView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Resources.layout.activity_test);

        // Matched by remove in onDestroy. Without that, the dispatcher would keep a
        // reference to the destroyed activity.
        EventDispatcher.getInstance().onEvent(this);

        logView = (TextView) findViewById(Resources.id.tv_log);
        // Rebuilds the view from the stored log, dropping any live lines appended since the last
        // load.
        findViewById(Resources.id.show_logs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { loadLogs(); }
        });
        // Reloads right after clearing, so the view is rebuilt from the stored log and does not
        // keep the old lines.
        findViewById(Resources.id.delete_logs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { GeoDatabase.LogDao.clearLogs(); loadLogs(); }
        });

        // Settled and unsettled simulate the stationary and moving callbacks of ActivityTracker.
        findViewById(Resources.id.user_settled).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { BackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    ActivityTracker.getInstance().onStationary();
                }
            }); }
        });
        findViewById(Resources.id.user_unsettled).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { BackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    ActivityTracker.getInstance().onMoving();
                }
            }); }
        });

        // Opens LogActivity to list the stored geofences.
        findViewById(Resources.id.show_fences).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TestActivity.this, LogActivity.class));
            }
        });

        // Inside and outside fence simulate tracking starting and stopping on ActivityTracker.
        findViewById(Resources.id.inside_fence).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { BackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    ActivityTracker.getInstance().onTrackingStarted();
                }
            }); }
        });
        findViewById(Resources.id.outside_fence).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { BackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    ActivityTracker.getInstance().onTrackingStopped();
                }
            }); }
        });

        // Initial load, so the history is visible as soon as the screen opens.
        loadLogs();

        // Empty hook called last, after the listeners and the first load are set up, so subclasses
        // can override it.
        onReady();
    }

    /**
     * Runs on THREAD_POOL_EXECUTOR, so several loads can run at once; each finished load clears
     * and rewrites the view, and the last one to finish wins.
     */
    void loadLogs() {
        new AsyncTask<Void, Void, ArrayList<TimestampedValue>>() {

            @Override
            protected ArrayList<TimestampedValue> doInBackground(Void... params) {
                // Runs on a pool thread; the result is handed to onPostExecute on the main thread.
                return loadEvents(params);
            }

            @Override
            protected void onPostExecute(ArrayList<TimestampedValue> result) {
                showEvents(result);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                updateProgress(values);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected void updateProgress(Void... values) {
                super.onProgressUpdate(values);
            }

            protected ArrayList<TimestampedValue> loadEvents(Void... params) {
                return GeoDatabase.LogDao.getLogs();
            }

            protected void showEvents(ArrayList<TimestampedValue> result) {
                super.onPostExecute(result);
                // The load can finish after the user has left the screen; in that case the views
                // are left alone.
                if(!isFinishing() && !isDestroyed()) {

                    // Cleared first so the view holds only this load's entries, without
                    // duplicating lines appended earlier.
                    logView.setText("");

                    for (TimestampedValue event : result) {
                        appendEvent(event);
                    }

                    // Scrolls only after every entry is appended, so the scroll target is the end
                    // of the full list.
                    scrollToBottom();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds a line of the form formatted time, " : ", value, newline, and colours the first word
     * of the value. For a value of "AppEvent START x" the first word is "AppEvent", so only those
     * eight characters are drawn in light orange.
     */
    void appendEvent(TimestampedValue event) {
        String text = TimeFormatter.formatTime(event.getTimestamp()) + " : " + event.getValue() + "\n";
        SpannableString spannableString = new SpannableString(text);

        String[] words = event.getValue().split(" ");
        // split drops trailing empty strings, so only a value made entirely of spaces gives an
        // empty array here; an empty value gives one empty word and a zero-length span.
        if (words.length > 0) {
            // indexOf searches the whole line, including the time prefix, and takes the first
            // match.
            int startIndex = text.indexOf(words[0]);

            // Highlight the leading event type word
            int color = ResourceUtils.getColor(Resources.color.color_black);
            // A first word not listed keeps the default black.
            switch (words[0]) {
                case "ActivityRecognitionEvent": color = ResourceUtils.getColor(Resources.color.z_red); break;
                case "GeofencingEventType": color = ResourceUtils.getColor(Resources.color.color_zomato_verified_blue); break;
                case "GeolocationTypeEvent": color = ResourceUtils.getColor(Resources.color.color_green); break;
                case "WifiScanningEvent": color = ResourceUtils.getColor(Resources.color.color_yellow); break;
                case "MatchingEvent": color = ResourceUtils.getColor(Resources.color.z_grey_dark_color); break;
                case "SyncTypeEvent": color = ResourceUtils.getColor(Resources.color.color_zbutton_submit); break;
                case "AppEvent": color = ResourceUtils.getColor(Resources.color.color_light_orange); break;
            }

            if (startIndex > -1) {
                spannableString.setSpan(
                        new ForegroundColorSpan(color),
                        startIndex, startIndex + words[0].length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        logView.append(spannableString);
    }

    /**
     * Posting to the ScrollView defers the scroll until pending layout has run; an immediate
     * fullScroll would use the old content height and stop short of the new lines.
     */
    void scrollToBottom() {
        ((ScrollView) findViewById(Resources.id.scroll)).post(new Runnable() {
            @Override
            public void run() {
                ((ScrollView) findViewById(Resources.id.scroll)).fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    public void onReady() { }

    @Override
    protected void onDestroy() {
        EventDispatcher.getInstance().remove(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * May be called on any thread. The text and the timestamp are built here, so the shown time is
     * the time the event arrived rather than the time it is drawn, and only the view work goes to
     * the UI thread.
     */
    @Override
    public <T extends Event> void onEvent(T event) {

        // Produces a line of event type, name and data separated by spaces, so the event type
        // becomes the word appendEvent colours.
        final String text = event.getEventType() + " " + event.getName() + " " + event.getData();

        final TimestampedValue timestamped = new TimestampedValue(System.currentTimeMillis(), text);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ScrollView scroll = (ScrollView) findViewById(Resources.id.scroll);
                // Measured before appendEvent, because appending makes the child taller and would
                // push diff above zero.
                View view = scroll.getChildAt(scroll.getChildCount() - 1);
                // Keep following new entries only when already scrolled to the bottom
                int diff = (view.getBottom() - (scroll.getHeight() + scroll.getScrollY()));
                appendEvent(timestamped);

                // Example: child bottom 1200, scroll height 800, scrollY 400 gives diff 0 and the
                // view follows the new line; with scrollY 300 diff is 100 and the position stays
                // put.
                if(diff == 0) {
                    scrollToBottom();
                }
            }
        });

    }
}
