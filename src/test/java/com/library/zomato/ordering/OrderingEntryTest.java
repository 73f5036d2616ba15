/*
 * Checks under Robolectric that the running ZomatoApp registered itself with OrderSDK and that the
 * Bundle-only startOnlineOrdering launches ZomatoOrderingHome. It then checks that the
 * restaurant-id overload, called from that home, opens DeliveryMenuActivity after exactly one
 * guest-login request to ApiServer. Finally it builds a second ZomatoApp over the first one's base
 * context, resets OrderSDK and reruns onCreate, then expects the menu to open again with no
 * further guest-login call. The server starts before the test; any built home and the server are
 * shut down after it.
 */
package com.library.zomato.ordering;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.application.zomato.app.ZomatoApp;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.order.home.ZomatoOrderingHome;
import com.library.zomato.ordering.order.menu.DeliveryMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The app initialises the ordering library, and startOnlineOrdering opens the ordering home. */
@RunWith(RobolectricTestRunner.class)
public class OrderingEntryTest {

    private ApiServer api;
    private ActivityController<ZomatoOrderingHome> screen;

    @Before
    public void startServer() throws Exception {
        api = ApiServer.start();
    }

    @After
    public void stopServer() {
        // screen is set only once the home is built, so an earlier failure leaves no activity to
        // tear down.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        api.stop();
    }

    @Test
    public void theAppInitialisesOrderingAndStartOnlineOrderingOpensOrderingHome() throws Exception {
        ZomatoApp app = (ZomatoApp) RuntimeEnvironment.getApplication();
        assertSame(app, OrderSDK.getInstance().getMainApplicationContext());

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric records the started intent instead of launching it, so the test reads it
        // back from the caller's shadow.
        OrderSDK.startOnlineOrdering(caller, new Bundle());
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(ZomatoOrderingHome.class.getName(), started.getComponent().getClassName());

        screen = Robolectric.buildActivity(ZomatoOrderingHome.class, started).setup();
        final ZomatoOrderingHome home = screen.get();
        // The list view need not exist straight after setup(), so the looper is idled until it
        // does.
        OrderingTestSupport.idleUntil(() -> home.findViewById(R.id.restaurant_list) != null);
        assertFalse(home.isFinishing());

        // nobody is signed in: a restaurant's menu opens once the API has given a guest token
        OrderSDK.startOnlineOrdering(101, 0, home, new Bundle());
        // peek guards against an empty queue; the get then pops the intent, so any other started
        // activity is dropped and the wait continues.
        OrderingTestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null
                && new ComponentName(home, DeliveryMenuActivity.class).equals(shadowOf(home).getNextStartedActivity().getComponent()));
        assertEquals(1, api.calls("guest_login.json").size());
        // the app started again the next day (a new process over the same stored settings) keeps that guest token
        ZomatoApp next = new ZomatoApp();
        // attachBaseContext is protected, so it is reached by reflection; sharing the first app's
        // base context keeps the same stored settings.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.content.ContextWrapper.class, next, "attachBaseContext",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.content.Context.class, app.getBaseContext()));
        // Clears the singleton so onCreate registers next as a fresh process would.
        OrderSDK.reset();
        next.onCreate();
        OrderSDK.startOnlineOrdering(101, 0, home, new Bundle());
        OrderingTestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null
                && new ComponentName(home, DeliveryMenuActivity.class).equals(shadowOf(home).getNextStartedActivity().getComponent()));
        // Still one: the second start reused the stored guest token.
        assertEquals(1, api.calls("guest_login.json").size());
    }
}
