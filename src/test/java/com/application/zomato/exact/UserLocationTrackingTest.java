/*
 * Exercises the background location tracker under Robolectric against a local API server: sign-in
 * and fence registration, dwelling fixes and a Wi-Fi scan leading to the matching upload, sign-out
 * clean-up, retry of a failed upload, and the restaurant search and Wi-Fi collection screens. Each
 * test gets a fresh server and application, grants fine location with the network provider on, and
 * then clears the tracker singletons that outlive the previous application. Each step that hands
 * work elsewhere ends with settle, which alternates the background handler and the main looper and
 * runs queued IntentServices; tearDown stops whichever server api refers to last.
 */
package com.application.zomato.exact;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.application.zomato.activities.SignIn;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.exact.userLocationTracking.collection.CollectionActivity;
import com.application.zomato.exact.userLocationTracking.collection.restaurantSearch.RestaurantSearchActivity;
import com.application.zomato.exact.userLocationTracking.preferences.ExactPreferences;
import com.application.zomato.exact.userLocationTracking.preferences.GeoDatabase;
import com.application.zomato.exact.userLocationTracking.services.activityRecognition.ActivityRecognitionManager;
import com.application.zomato.exact.userLocationTracking.services.geoLocation.GeoLocationService;
import com.application.zomato.exact.userLocationTracking.services.geoLocation.receivers.LocationRequestBroadcastReceiver;
import com.application.zomato.exact.userLocationTracking.services.geofence.GeofenceManager;
import com.application.zomato.exact.userLocationTracking.services.wifi.service.ZomatoExactService;
import com.application.zomato.exact.userLocationTracking.structure.BackgroundHandler;
import com.application.zomato.exact.userLocationTracking.tracking.matching.MatchingManager;
import com.application.zomato.exact.userLocationTracking.tracking.matching.models.MatchingData;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;
import apiserver.ExactApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserLocationTrackingTest {

    /**
     * The rule supplies home(user), which opens Home signed in; login and the sign-out test both
     * go through it.
     */
    @Rule
    public final SignIn signIn = new SignIn();
    private ApiServer api;
    private ZomatoApp app;

    @Before
    public void setUp() throws Exception {
        api = ApiServer.start();
        app = (ZomatoApp) RuntimeEnvironment.getApplication();
        // deviceAt and the search test send NETWORK_PROVIDER fixes, so that provider is the one
        // switched on, with location enabled overall.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Must run after app is read, because it writes the current application into the location
        // client's context field.
        forgetEarlierApplications();
    }

    @After
    public void tearDown() {
        // Tests that restart the server reassign api, so the server stopped here is the newest
        // one.
        api.stop();
    }

    @Test
    public void loginFetchesConfigurationAndFencesAndRegistersThem() throws Exception {
        login();

        // Each endpoint was hit exactly once by the sign-in's settle, and both flags were written
        // to the tracker's preferences.
        assertEquals(1, api.calls("exact/get_configuration.json").size());
        assertEquals(1, api.calls("exact/get_visited_fences.json").size());
        assertTrue(exactPrefs().getBoolean("tracking_enabled", false));
        assertTrue(exactPrefs().getBoolean("fences_registered", false));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void dwellFixAndWifiScanReachTheMatchingUpload() throws Exception {
        login();

        // The device stays inside the first fence: the fence dwells, and fixes without movement
        // tell activity recognition that the user has settled.
        deviceAt(28.5503, 77.2502, 0);
        // Five minutes of main-looper time lets any delayed work due in that span, such as dwell
        // timers, run before the next fix.
        advance(Duration.ofMinutes(5));
        deviceAt(28.5503, 77.2502, 1);
        advance(Duration.ofMinutes(1));
        deviceAt(28.5503, 77.2502, 2);
        advance(Duration.ofMinutes(1));
        // The fourth fix moves by 0.0001 degree of longitude; the upload is later checked only for
        // its latitude.
        deviceAt(28.5503, 77.2503, 3);

        // The fix started a Wi-Fi scan, whose results come back through the platform.
        Intent scan = shadowOf(app).getNextStartedService();
        // settle leaves this intent queued because the service is not an IntentService, so it is
        // read here and run by hand.
        assertEquals(ZomatoExactService.class.getName(), scan.getComponent().getClassName());
        List<ScanResult> results = new ArrayList<>();
        // Two readings, which is why the uploaded record must hold two wifi_readings.
        results.add(scanResult("00:11:22:33:44:55", -48));
        results.add(scanResult("66:77:88:99:aa:bb", -71));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
        // Robolectric does not run started services itself; the captured intent is used to create
        // the service and deliver one start command.
        Robolectric.buildService(ZomatoExactService.class, scan).create().startCommand(0, 1);
        settle();

        // The server keeps each matching body it received under ExactApi.MATCHING.
        List<JsonObject> uploaded = (List<JsonObject>) api.state.get(ExactApi.MATCHING);
        assertEquals(1, uploaded.size());
        JsonObject matching = uploaded.get(0);
        // The upload carries the transaction id stored in the tracker's preferences.
        assertEquals(ExactPreferences.ExactState.getExactTransactionId(), matching.get("transaction_id").getAsString());
        assertTrue(matching.get("transaction_group").getAsString().startsWith("TRANSACTION-GROUP_"));
        assertEquals(28.5503, matching.get("latitude").getAsDouble(), 1e-9);
        assertEquals(2, matching.getAsJsonArray("wifi_readings").size());
        // After a successful upload no matching row remains in the local database.
        assertEquals(0, GeoDatabase.MatchingDataDao.countMatchingData());
    }

    @Test
    public void logoutClearsStoredData() throws Exception {
        // Home is kept so its sign-out control can be clicked later.
        com.application.zomato.main.Home home = signIn.home("ada");
        settle();
        deviceAt(28.5503, 77.2502, 0);
        advance(Duration.ofMinutes(5));
        // An unsent row inserted straight into the database shows that sign-out clears it too, not
        // only rows the tracker wrote.
        MatchingData unsent = new MatchingData();
        unsent.setId("1");
        GeoDatabase.MatchingDataDao.insertMatchingData(unsent);
        // Precondition: the five-minute stay left exactly one dwelling fence.
        assertEquals(1, ExactPreferences.GeofenceState.DwellingGeofences.getDwellingGeofences().length);

        // the user signs out from Home's drawer
        home.findViewById(com.application.zomato.R.id.sign_out).performClick();
        // Sign-out asks for confirmation; its positive button carries it out.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.application.zomato.R.id.zcustomdialog_positive_button).performClick();
        settle();

        assertEquals(0, ExactPreferences.GeofenceState.DwellingGeofences.getDwellingGeofences().length);
        assertTrue(GeoDatabase.GeofenceDao.getAllGeofences().isEmpty());
        assertEquals(0, GeoDatabase.MatchingDataDao.countMatchingData());
        assertFalse(ExactPreferences.GeofenceState.isGeofenceMonitoringRunning());
    }

    @Test
    public void matchingDataThatFailsToUploadIsKeptAndSentOnTheNextStart() throws Exception {
        MatchingData data = new MatchingData();
        data.setId("1");
        data.setTransactionId("t1");
        // With the server down the submit must fail and leave the row stored.
        api.stop();
        MatchingManager.getInstance().submit(data);
        settle();
        assertEquals(1, GeoDatabase.MatchingDataDao.countMatchingData());
        assertEquals(MatchingManager.MatchingState.MatchStatus.FAILED_RETRY, MatchingManager.MatchingState.getMatchStatus());

        // A new server is assigned to api so tearDown stops this one rather than the stopped one.
        api = ApiServer.start();
        // Starting the manager again is what resends the stored row; the database then holds none
        // and the server has seen one submit.
        MatchingManager.getInstance().start();
        settle();
        assertEquals(0, GeoDatabase.MatchingDataDao.countMatchingData());
        assertEquals(1, api.calls("exact/submit_matching_data.json").size());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void restaurantSearchFindsRestaurantsNearTheFixAndOpensCollectionForTheTappedOne() throws Exception {
        // The screen exists before the fix is broadcast, so it is already there when the fix comes
        // in.
        ActivityController<RestaurantSearchActivity> controller = Robolectric.buildActivity(RestaurantSearchActivity.class).setup();
        RestaurantSearchActivity activity = controller.get();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(28.5503);
        fix.setLongitude(77.2502);
        fix.setAccuracy(15);
        // The fix is delivered by sending an intent straight to the receiver, carrying the
        // location under KEY_LOCATION_CHANGED, rather than through the location manager.
        app.sendBroadcast(new Intent(app, LocationRequestBroadcastReceiver.class).putExtra(LocationManager.KEY_LOCATION_CHANGED, fix));
        settle();

        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("green");
        RecyclerView list = activity.findViewById(R.id.restaurant_rv);
        // Results come from other threads, so the loop idles the main looper in 300 ms steps for
        // at most ten seconds of wall time, stopping as soon as the adapter holds any row.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && (list.getAdapter().getItemCount() == 0); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(20);
        }
        assertEquals(2, list.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition finds only rows that are laid out, so the looper runs
        // once more to let the list place them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        assertEquals("Greenwich Bakery", ((TextView) second.itemView.findViewById(R.id.title)).getText().toString());
        second.itemView.performClick();

        // The click started the collection screen; its intent is read back and used to build that
        // screen.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        ActivityController<CollectionActivity> collectionScreen = Robolectric.buildActivity(CollectionActivity.class, opened).setup();
        CollectionActivity collection = collectionScreen.get();
        assertEquals("Collecting WiFi data for Greenwich Bakery", ((TextView) collection.findViewById(R.id.title)).getText().toString());
        // its button starts the Wi-Fi collection (then stops it again)
        collection.findViewById(R.id.control_button).performClick();
        assertEquals("Stop", ((TextView) collection.findViewById(R.id.control_button)).getText().toString());
        // on a phone turned sideways the page scrolls: the button keeps the height its label needs
        shadowOf(Looper.getMainLooper()).idle();
        TextView control = collection.findViewById(R.id.control_button);
        // The button must be at least as tall as its text layout plus its top and bottom padding,
        // so the label is not clipped.
        assertTrue(control.getHeight() >= control.getLayout().getHeight() + control.getPaddingTop() + control.getPaddingBottom());
        // the window narrowed (split screen) while it collects: the rebuilt screen's Stop stops it, and Start starts it again
        RuntimeEnvironment.setQualifiers("+w320dp-h360dp");
        // recreate returns a new activity instance, so every view is looked up again on it.
        collection = collectionScreen.recreate().get();
        // The first click stops the collection begun before the rebuild, and the second starts it
        // again, which the progress text then shows.
        collection.findViewById(R.id.control_button).performClick();
        collection.findViewById(R.id.control_button).performClick();
        assertEquals("Scanning wifi ...", ((TextView) collection.findViewById(R.id.progress_text)).getText().toString());
        // Stops the collection again before the search part.
        collection.findViewById(R.id.control_button).performClick();

        // text typed and cleared at once: the search left waiting for "g" shows nothing under the empty box
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("g");
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("");
        // The expected end state is that nothing appears, so there is no condition to poll: a
        // fixed twenty rounds give any pending search time to finish.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(50);
        }
        assertEquals(View.GONE, list.getVisibility());
    }

    /**
     * Settling after sign-in lets the configuration and fence requests it triggers finish and
     * register.
     */
    private void login() throws Exception {
        signIn.home("ada");
        settle();
    }

    /**
     * The tracker's flags live in the private preferences file named exact_prefs.
     */
    private SharedPreferences exactPrefs() {
        return app.getSharedPreferences("exact_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Each fix is stamped with a base time plus minute times 60000 ms, so minute 3 reads 180000 ms
     * after minute 0, while its elapsed-realtime stamp follows the shadow clock that advance moves
     * on.
     */
    private void deviceAt(double latitude, double longitude, int minute) throws Exception {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(20);
        location.setSpeed(0);
        location.setTime(1_700_000_000_000L + minute * 60_000L);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(location);
        settle();
    }

    /**
     * Moves the main looper's clock forward, running what falls due, and then settles what that
     * work handed off.
     */
    private void advance(Duration duration) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    /**
     * ScanResult.timestamp is in microseconds, so the millisecond elapsed clock is multiplied by
     * 1000.
     */
    private static ScanResult scanResult(String bssid, int level) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.SSID = "net";
        result.level = level;
        result.timestamp = SystemClock.elapsedRealtime() * 1000;
        return result;
    }

    /**
     * Robolectric gives each test a new Application, while the tracker's singletons live on in the
     * test JVM: drop the clients and the database that they made with an earlier one.
     */
    private void forgetEarlierApplications() throws Exception {
        set(GeofenceManager.getInstance(), GeofenceManager.class, "geofencingClient", null);
        set(ActivityRecognitionManager.getInstance(), ActivityRecognitionManager.class, "client", null);
        set(ActivityRecognitionManager.getInstance(), ActivityRecognitionManager.class, "pendingIntent", null);
        // The location service holds a nested client object whose class is read at run time; its
        // context is pointed at the current application and its client dropped.
        Object apiClient = get(GeoLocationService.getInstance(), GeoLocationService.class, "apiClient");
        set(apiClient, apiClient.getClass(), "context", app);
        set(apiClient, apiClient.getClass(), "client", null);
        set(null, GeoDatabase.class, "instance", null);
    }

    /**
     * setAccessible lets these helpers reach private fields; get reads one and set writes one.
     */
    private static Object get(Object target, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * A null target is used for static fields, as for the database's instance.
     */
    private static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Runs what the tracker hands to other threads and services until nothing is left. */
    @SuppressWarnings("unchecked")
    private void settle() throws Exception {
        // Each round drains the background handler, then the main looper, then the background
        // handler again, because main-looper work may post more background work; up to 100 rounds.
        for (int round = 0; round < 100; round++) {
            awaitBackground();
            shadowOf(Looper.getMainLooper()).idle();
            awaitBackground();
            Intent service = shadowOf(app).peekNextStartedService();
            // Stops when no service is waiting or the next one is not an IntentService; peek
            // leaves such an intent queued for the test to read.
            if (service == null) {
                return;
            }
            Class<?> type = Class.forName(service.getComponent().getClassName());
            if (!IntentService.class.isAssignableFrom(type)) {
                return;
            }
            // The peeked intent is removed before it runs, so the next round sees the one after
            // it.
            shadowOf(app).getNextStartedService();
            Robolectric.buildIntentService((Class<IntentService>) type, service).create().handleIntent();
        }
    }

    /**
     * Waits until three countdowns posted one after another on the background handler have each
     * run, failing the test if any takes over ten seconds.
     */
    private static void awaitBackground() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            BackgroundHandler.post(done::countDown);
            assertTrue(done.await(10, TimeUnit.SECONDS));
        }
    }
}
