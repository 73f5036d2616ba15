package com.zomato.ui.android.analytics;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zomato.ui.android.aerobar.AeroBarHelper;
import com.zomato.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EventUploadTaskTest {

    private ApiServer api;

    @Before
    public void startServer() throws IOException {
        api = ApiServer.start();
        Prefs.putString("app_id", "device-9");
    }

    @After
    public void stopServer() {
        api.stop();
    }

    @Test
    public void anAeroBarCardIsTrackedAndTheEventPostedWithTheDeviceId() throws Exception {
        AeroBarHelper.showReviewUploading("upload-1", "Cafe Lota", "");

        JsonArray events = postedEvents(1);
        JsonObject event = events.get(events.size() - 1).getAsJsonObject();
        assertEquals("aerocard_added", event.getAsJsonObject("payload").get("ename").getAsString());
        assertEquals("device-9", event.getAsJsonObject("header").get("device_id").getAsString());
    }

    @Test
    public void eventsThatCouldNotBeUploadedGoWithTheNextUpload() throws Exception {
        api.stop();
        AnalyticsTracker.track("first", "", "", "", "button_tap");
        for (long end = System.currentTimeMillis() + 10000; Prefs.getString("analytics_pending_events", "").isEmpty()
                && System.currentTimeMillis() < end; ) {
            waitForTasks();
        }

        api = ApiServer.start();
        AnalyticsTracker.track("second", "", "", "", "button_tap");

        // an earlier test's late upload may have left its own event pending too: the last two are this test's
        JsonArray events = postedEvents(1);
        int n = events.size();
        assertEquals("first", events.get(n - 2).getAsJsonObject().getAsJsonObject("payload").get("ename").getAsString());
        assertEquals("second", events.get(n - 1).getAsJsonObject().getAsJsonObject("payload").get("ename").getAsString());
    }

    /** The "app_payload" of the collector's last POST, once it has received the given number. */
    private JsonArray postedEvents(int posts) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; api.calls("event").size() < posts && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        waitForTasks();
        ApiServer.Call call = api.calls("event").get(posts - 1);
        assertEquals("POST", call.method);
        return new JsonParser().parse(call.body).getAsJsonObject().getAsJsonArray("app_payload");
    }

    /** Lets running uploads finish and their results reach the main thread. */
    private static void waitForTasks() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
