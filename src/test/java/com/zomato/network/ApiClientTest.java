/*
 * Runs the app under Robolectric against a local ApiServer that is started before and stopped
 * after each test. Each request the app makes is then read back through api.calls by path, where
 * its headers and query parameters can be checked. One test drives Home's search and checks the
 * shared headers and the language parameter. The other stops the server first and expects
 * ApiClient.execute to throw IOException.
 */
package com.zomato.network;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.application.zomato.R;
import com.application.zomato.activities.SignIn;
import com.application.zomato.main.Home;
import com.zomato.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import apiserver.ApiServer;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.application.zomato.activities.SignIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /**
     * The rule supplies the Home screen for a named user through home; the statically imported
     * waitFor comes from the same class.
     */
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

    /**
     * The search of Home, as the app opens it for Ada: the popular searches (Retrofit) and the
     * suggestions for typed text (RequestCache).
     */
    @Test
    public void homesSearchCallsTheBaseUrlWithTheDefaultHeadersAndTheDevicesId() throws Exception {
        Home home = signIn.home("ada");
        waitFor(() -> home.findViewById(R.id.action_two) != null && home.findViewById(R.id.action_two).isShown());
        home.findViewById(R.id.action_two).performClick();
        waitFor(() -> home.findViewById(R.id.search_edit_text) != null);
        ((EditText) home.findViewById(R.id.search_edit_text)).setText("Lo");
        ListView suggestions = home.findViewById(R.id.search_suggestions_listview);
        // Both parts are needed. Two adapter rows show that the typed-text answer arrived, and the
        // recorded popular-search call makes sure get(0) below finds an entry for each path.
        waitFor(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() == 2
                && !api.calls("get_popular_searches.json").isEmpty());

        String deviceId = Prefs.getString("app_id", "");
        assertFalse("the app stores a device id", deviceId.isEmpty());
        // Only the first call to each path is checked, and each must carry the stored device id,
        // city 1, language en and the app's user-agent prefix.
        for (ApiServer.Call call : new ApiServer.Call[]{api.calls("get_popular_searches.json").get(0), api.calls("autosuggest_restaurants.json").get(0)}) {
            assertEquals(deviceId, call.headers.get("x-zomato-uuid"));
            assertEquals("1", call.headers.get("x-city-id"));
            assertEquals("en", call.headers.get("x-app-language"));
            assertTrue(call.headers.get("user-agent").startsWith("com.application.zomato/"));
        }
        ApiServer.Call typed = api.calls("autosuggest_restaurants.json").get(0);
        assertEquals(deviceId, typed.param("uuid"));
        assertTrue(Integer.parseInt(typed.headers.get("x-device-width")) > 0);
        java.util.Locale.setDefault(new java.util.Locale("pt", "BR")); // a Brazilian's requests name her language as the booking library's do
        ((EditText) home.findViewById(R.id.search_edit_text)).setText("Lot");
        // The locale changes only before the second text, so only the call with q=Lot is expected
        // to carry it. "por" is the three-letter ISO 639-2 code for Portuguese, and the earlier
        // call's lang is never checked.
        waitFor(() -> api.calls("autosuggest_restaurants.json").stream().anyMatch(call -> "Lot".equals(call.param("q"))));
        assertEquals("por", api.calls("autosuggest_restaurants.json").stream().filter(call -> "Lot".equals(call.param("q"))).findFirst().get().param("lang"));
    }

    @Test
    public void anUnreachableServerIsReportedAsAnIOException() {
        // Stopping the server before any request leaves nothing listening at the base URL;
        // stopServer then calls stop a second time after the test.
        api.stop();
        try {
            ApiClient.execute(new Request.Builder().url(ApiClient.getBaseUrl() + "order/ordering_config/chat_config.json").build());
            // Reached only if execute returns normally, which turns a missing failure into a test
            // failure.
            fail("no answer expected");
        } catch (IOException expected) {
            // callers show their no-connection state
        }
    }
}
