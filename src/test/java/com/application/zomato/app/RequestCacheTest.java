/*
 * Checks that RequestCache.getCachedOrFetch asks the server once for a URL and then answers from
 * its store even with the server down, and returns null for an unfetched URL it cannot reach.
 */
package com.application.zomato.app;

import com.application.zomato.model.UserData;
import com.zomato.network.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class RequestCacheTest {

    @Test
    public void fetchesFromTheServerOnceAndThenServesTheStoredAnswer() throws Exception {
        ApiServer api = ApiServer.start();
        String url = ApiClient.getBaseUrl() + "userdetails.json/11?browser_id=0&type=info";

        UserData fetched = (UserData) RequestCache.getCachedOrFetch(url, "UserData", 86400);
        // Stopping the server here means the second call can succeed only from the stored answer.
        api.stop();
        UserData cached = (UserData) RequestCache.getCachedOrFetch(url, "UserData", 86400);

        assertEquals("Ada Fernsby", fetched.get_name());
        assertEquals("Ada Fernsby", cached.get_name());
        // Exactly one request for that path reached the server across both calls.
        assertEquals(1, api.calls("userdetails.json/11").size());
        assertNull(RequestCache.getCachedOrFetch(ApiClient.getBaseUrl() + "userdetails.json/12?browser_id=0", "UserData", 86400));
    }
}
