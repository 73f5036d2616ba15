package com.application.zomato.app;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.application.zomato.app.listeners.AppLocationListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationCheckTest {

    private ApiServer api;
    private ZomatoApp app;
    private ShadowLocationManager locationManager;
    /**
     * Callback names in the order they fire; the tests compare its toString, so order and any
     * repeats matter.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        api = ApiServer.start();
        app = (ZomatoApp) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Added before each test starts the check, so the first callback is already recorded.
        app.locationListener.addListener(new AppLocationListener() {
            public void onLocationReceived(Location location) { heard.add("received"); }
            public void onLocationAvailable() { heard.add("available"); }
            public void onLocationNotFound() { heard.add("not found"); }
            public void onLocationDisabled() { heard.add("disabled"); }
            public void onLocationRequestFailed() { heard.add("request failed"); }
            public void onLocationServiceError() { heard.add("service error"); }
        });
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void aPositionBecomesThePlaceAndCityTheServerNames() throws Exception {
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.locationListener.shouldCheckLocation = true;
        app.startLocationCheck(null);

        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(28.65);
        position.setLongitude(77.24);
        locationManager.simulateLocation(position);
        // At most 250 rounds of idling the main looper plus 20 ms sleep, about 5 seconds; a
        // service error also ends the wait, so the test then fails on the next assertion with the
        // list shown.
        for (int i = 0; i < 250 && !heard.contains("available") && !heard.contains("service error"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // ArrayList's toString, so exactly these two callbacks, received before available, and
        // nothing else.
        assertEquals("[received, available]", heard.toString());
        assertEquals(1, app.currentCityId);
        assertEquals("Old Town", app.getCurrentEntity().getEntityName());
        // The first geocode request must carry the simulated latitude as text.
        assertEquals("28.65", api.calls("geocode.json").get(0).param("lat"));
    }

    @Test
    public void switchedOffProvidersAreReportedAndNothingIsAsked() {
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        app.locationListener.shouldCheckLocation = true;
        app.startLocationCheck(null);

        // Checked without idling the looper, so the disabled callback has to arrive during
        // startLocationCheck itself.
        assertEquals("[disabled]", heard.toString());
        assertEquals(0, app.locationMode);
    }
}
