/*
 * Checks analytics uploads and a booking's support chat against a local ApiServer started for
 * every test. Uploads are read back from the server's record of calls to "event". postedEvents
 * polls until the wanted number of posts exists, lets background work settle through waitForTasks
 * and returns that post's "app_payload" array. The second test stops the server to make an upload
 * fail, starts it again, and checks that the pending event goes out with the next one and is not
 * sent again after that.
 */
package com.zomato.ui.android.analytics;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.application.zomato.R;
import com.application.zomato.activities.DeepLinkRouter;
import com.application.zomato.activities.SignIn;
import com.application.zomato.main.Home;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zomato.android.book.activities.BookingSummary;
import com.zomato.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.application.zomato.activities.SignIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventUploadTaskTest {

    @Rule
    public final SignIn signIn = new SignIn();
    private ApiServer api;

    @Before
    public void startServer() throws IOException {
        api = ApiServer.start();
    }

    @After
    public void stopServer() {
        api.stop();
    }

    /** A signed-in user's search from Home, then the support chat of a booking opened by its link. */
    @Test
    public void theSearchsEventsGoWithTheDeviceIdAndABookingsChatOpensForTheSignedInUser() throws Exception {
        Home home = signIn.home("ada");
        waitFor(() -> home.findViewById(R.id.action_two) != null && home.findViewById(R.id.action_two).isShown());
        home.findViewById(R.id.action_two).performClick();
        waitFor(() -> home.findViewById(R.id.search_edit_text) != null);
        ((EditText) home.findViewById(R.id.search_edit_text)).setText("Lo");
        ListView suggestions = home.findViewById(R.id.search_suggestions_listview);
        waitFor(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() > 0);
        // Tapping the first suggestion is what produces the "visited_restaurant_page" event the
        // loop below waits for.
        suggestions.performItemClick(null, 0, 0);

        String deviceId = Prefs.getString("app_id", "");
        assertFalse("the app stores a device id", deviceId.isEmpty());
        // every event posted up to the one of the tapped suggestion
        StringBuilder posted = new StringBuilder();
        // posts counts uploads from 1, and each pass waits for the next POST and appends its
        // events until the tapped suggestion's event shows up. If it never comes, postedEvents'
        // ten-second wait ends and the get inside it fails the test.
        for (int posts = 1; posted.indexOf("\"visited_restaurant_page\"") < 0; posts++) {
            for (JsonElement event : postedEvents(posts)) {
                posted.append(event);
                // Every event of every upload, not only the last one, must carry the stored device
                // id in its header.
                assertEquals(deviceId, event.getAsJsonObject().getAsJsonObject("header").get("device_id").getAsString());
            }
        }

        DeepLinkRouter router = Robolectric.buildActivity(DeepLinkRouter.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("zomato://bookingsummary?provider=table&id=5002"))).setup().get();
        Intent opened = shadowOf(router).getNextStartedActivity();
        BookingSummary summary = Robolectric.buildActivity(BookingSummary.class, opened).setup().get();
        // Waiting for a click listener, not just the view, keeps the click from landing on a
        // button that does nothing yet.
        waitFor(() -> summary.findViewById(R.id.chat_support) != null && summary.findViewById(R.id.chat_support).hasOnClickListeners());
        summary.findViewById(R.id.chat_support).performClick();
        waitFor(() -> !api.calls("order/ordering_config/chat_config.json").isEmpty());
        assertEquals("table_reservation", api.calls("order/ordering_config/chat_config.json").get(0).param("chat_type"));
    }

    @Test
    public void eventsThatCouldNotBeUploadedGoWithTheNextUpload() throws Exception {
        api.stop();
        AnalyticsTracker.track("first", "", "", "", "button_tap");
        // Polls for up to ten seconds, pumping the main looper each round, until the failed upload
        // has stored an entry under analytics_pending_events. Without this wait the server could
        // be back before the first upload ever failed.
        for (long end = System.currentTimeMillis() + 10000; Prefs.getString("analytics_pending_events", "").isEmpty()
                && System.currentTimeMillis() < end; ) {
            waitForTasks();
        }

        // The server comes back only after the event is pending, so the next upload is expected to
        // carry both "first" and "second".
        api = ApiServer.start();
        AnalyticsTracker.track("second", "", "", "", "button_tap");

        // an earlier test's late upload may have left its own event pending too: the last two are this test's
        JsonArray events = postedEvents(1);
        int n = events.size();
        assertEquals("first", events.get(n - 2).getAsJsonObject().getAsJsonObject("payload").get("ename").getAsString());
        assertEquals("second", events.get(n - 1).getAsJsonObject().getAsJsonObject("payload").get("ename").getAsString());
        // once uploaded, they are not sent again with the next event
        AnalyticsTracker.track("third", "", "", "", "button_tap");
        // The second upload after the restart is the one caused by "third", and it must no longer
        // contain "first".
        assertFalse(postedEvents(2).toString().contains("\"first\""));
    }

    /** The "app_payload" of the collector's last POST, once it has received the given number. */
    private JsonArray postedEvents(int posts) throws InterruptedException {
        // Polls every 20 ms for up to ten seconds. The timeout only ends the wait; a post that is
        // still missing then fails at get with an index error.
        for (long end = System.currentTimeMillis() + 10000; api.calls("event").size() < posts && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // Gives the app's upload handling time to deliver its result on the main thread before the
        // post is read.
        waitForTasks();
        ApiServer.Call call = api.calls("event").get(posts - 1);
        assertEquals("POST", call.method);
        // The body is one upload's JSON object. Its app_payload array is read in order, which the
        // n - 2 and n - 1 checks rely on.
        return new JsonParser().parse(call.body).getAsJsonObject().getAsJsonArray("app_payload");
    }

    /** Lets running uploads finish and their results reach the main thread. */
    private static void waitForTasks() throws InterruptedException {
        // Ten rounds of a 20 ms sleep followed by a main-looper idle, about 200 ms in all, so work
        // that finishes on a background thread and posts back also runs.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
