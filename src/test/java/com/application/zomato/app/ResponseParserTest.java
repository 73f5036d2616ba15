/*
 * Feeds ResponseParser real HTTP response streams from a local API server and checks that the city
 * list and a user come back as model objects with the expected fields. A fresh server starts
 * before each test and stops after it, and get turns a path into the response body stream that the
 * parser reads.
 */
package com.application.zomato.app;

import com.application.zomato.model.CityInfo;
import com.application.zomato.model.UserData;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.network.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import apiserver.ApiServer;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    private ApiServer api;

    @Before
    public void startServer() throws IOException {
        api = ApiServer.start();
    }

    @After
    public void stopServer() {
        api.stop();
    }

    private InputStream get(String path) throws IOException {
        // The builder goes through ApiClient.prepareRequest before build, so the request carries
        // what the client adds to every call; ApiParams.getResponseStream then opens the body of
        // the executed response.
        return ApiParams.getResponseStream(ApiClient.execute(ApiClient.prepareRequest(new Request.Builder().url(ApiClient.getBaseUrl() + path)).build()));
    }

    @Test
    public void readsTheCityListAndAUserAsTheServerSendsThem() throws IOException {
        // The common parameters are appended to the query, as for the app's own city list request.
        ArrayList<CityInfo> cities = ResponseParser.parseCityDetails(get("cities.json?" + ApiParams.getCommonParams()));
        assertEquals(3, cities.size());
        assertEquals("Springfield", cities.get(0).getName());
        assertEquals(2, cities.get(0).getLocalities().size());

        UserData user = ResponseParser.parseUserData(get("userdetails.json/11?browser_id=12&type=info"));
        assertEquals(11, user.getId());
        assertEquals("Ada Fernsby", user.get_name());
        assertEquals(8, user.getLevelNum());
        assertTrue(user.isVerifiedUser());
        assertFalse(user.getFollowedByBrowser());
    }
}
