package com.library.zomato.ordering;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.application.zomato.activities.DeepLinkRouter;
import com.library.zomato.ordering.order.home.ZomatoOrderingHome;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The ordering tests' shared steps. */
final class OrderingTestSupport {

    private OrderingTestSupport() {
    }

    /** The ordering home as the app's ordering link (zomato://order) has its DeepLinkRouter start it. */
    static Intent orderingHome() {
        DeepLinkRouter router = Robolectric.buildActivity(DeepLinkRouter.class, new Intent(Intent.ACTION_VIEW, Uri.parse("zomato://order"))).setup().get();
        Intent next = shadowOf(router).getNextStartedActivity();
        while (!new ComponentName(RuntimeEnvironment.getApplication(), ZomatoOrderingHome.class).equals(next.getComponent())) {
            next = shadowOf(router).getNextStartedActivity();
        }
        return next;
    }

    /** Runs the main looper until the background work the screens started has shown its result. */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
