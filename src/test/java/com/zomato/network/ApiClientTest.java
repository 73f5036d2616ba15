package com.zomato.network;

import com.google.gson.JsonObject;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStreamReader;

import apiserver.ApiServer;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private ApiServer api;

    @Before
    public void startServer() throws IOException {
        api = ApiServer.start();
    }

    @After
    public void stopServer() {
        api.stop();
    }

    @Test
    public void sendsTheDefaultHeadersAndParamsToTheBaseUrlAndParsesTheAnswer() throws IOException {
        Prefs.putString("app_id", "device-7");
        Prefs.putInt("city_id", 4);

        Response response = ApiClient.execute(ApiClient.addDefaultHeaders(new Request.Builder().url(ApiClient.getBaseUrl()
                + "order/ordering_config/chat_config.json?chat_type=order" + ApiParams.getCommonParams())).build());
        JsonObject answer = ResponseParser.getGson().fromJson(new InputStreamReader(ApiParams.getResponseStream(response)), JsonObject.class);

        assertEquals("Need help with your order? Chat with us.", answer.getAsJsonObject("response").get("chat_header").getAsString());
        ApiServer.Call call = api.calls("order/ordering_config/chat_config.json").get(0);
        assertEquals("device-7", call.headers.get("x-zomato-uuid"));
        assertEquals("device-7", call.param("uuid"));
        assertEquals("4", call.headers.get("x-city-id"));
        assertEquals("en", call.headers.get("x-app-language"));
        assertTrue(call.headers.get("user-agent").startsWith("com.application.zomato/"));
        assertTrue(Integer.parseInt(call.headers.get("x-device-width")) > 0);
    }

    @Test
    public void anUnreachableServerIsReportedAsAnIOException() {
        api.stop();
        try {
            ApiClient.execute(new Request.Builder().url(ApiClient.getBaseUrl() + "order/ordering_config/chat_config.json").build());
            fail("no answer expected");
        } catch (IOException expected) {
            // callers show their no-connection state
        }
    }
}
