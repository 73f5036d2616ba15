/*
 * Starts a local ApiServer for each test and calls ChatConfigLoader.fetchChatConfig with a
 * callback that records its start and finish notices. It then checks the order of those notices
 * and the chat_type query parameter the server received.
 */
package com.zomato.ui.android.e;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChatConfigLoaderTest {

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
    public void fetchesTheChatConfigOfItsChatTypeAndTellsItsCaller() throws Exception {
        final List<String> calls = new ArrayList<>();
        ChatConfigLoader.fetchChatConfig(RuntimeEnvironment.getApplication(), new ChatConfigCallback() {
            @Override
            public void onAPICallStarted(ChatType chatType) {
                calls.add("started " + chatType);
            }

            @Override
            public void onAPICallFinished(ChatType chatType) {
                calls.add("finished " + chatType);
            }
        }, ChatType.TABLE_RESERVATION);

        // Idles the main looper between 20 ms sleeps for up to ten seconds, so callbacks posted
        // back to the main thread get to run. The loop ends early once both notices are in.
        for (long end = System.currentTimeMillis() + 10000; calls.size() < 2 && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        assertEquals("[started TABLE_RESERVATION, finished TABLE_RESERVATION]", calls.toString());
        // The TABLE_RESERVATION constant must reach the server as the lowercase chat_type value
        // table_reservation.
        assertEquals("table_reservation", api.calls("order/ordering_config/chat_config.json").get(0).param("chat_type"));
    }
}
