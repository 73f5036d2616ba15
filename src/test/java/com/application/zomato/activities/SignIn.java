package com.application.zomato.activities;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.exact.userLocationTracking.structure.BackgroundHandler;
import com.application.zomato.exact.userLocationTracking.sync.ConfigSyncManager;
import com.application.zomato.main.Home;
import com.application.zomato.red.RedWebView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' one way to sign in: on the app's sign-in screen (ZomatoActivity), as a user of the API
 * stand-in's data/app/users.json ("ada" is ada@users.example, password ada-secret). After each test
 * it forgets the location tracker's syncs that a sign-in started and no one runs here: the tracker's
 * singleton outlives the test's application, and a later test's tracker would wait for them.
 */
public class SignIn extends ExternalResource {

    private final List<ActivityController<Home>> homes = new ArrayList<>();

    /**
     * Home as the app opens it: the launcher, with the device at its position in Old Town (city 1)
     * unless a place is chosen already, then the sign-in screen, where the user signs in, when
     * nobody is signed in. The rule closes it after the test.
     */
    public Home home(String user) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(28.65);
        position.setLongitude(77.24);
        AppCompatActivity screen = Robolectric.buildActivity(Splash.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(locations).simulateLocation(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(screen).getNextStartedActivity();
            String opened = next == null || next.getComponent() == null ? "" : next.getComponent().getClassName();
            if (opened.equals(ZomatoActivity.class.getName())) {
                on((ZomatoActivity) (screen = Robolectric.buildActivity(ZomatoActivity.class, next).setup().get()), user);
            } else if (opened.equals(Home.class.getName())) {
                homes.add(Robolectric.buildActivity(Home.class, next).setup());
                if (user.equals("ada")) {
                    closeMembershipVisitRating();
                }
                return homes.get(homes.size() - 1).get();
            }
        }
        throw new AssertionError("Home did not open");
    }

    /**
     * Home's start opens the rating page of the user's membership visit that awaits one (Ada has
     * one in the stand-in's data/user/red.json) once the server answers, unless a screen to rate an
     * order opened first: the user closes it.
     */
    private static void closeMembershipVisitRating() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        if (RedWebView.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName())) {
            shadowOf(app).getNextStartedActivity();
        }
    }

    /** The sign-in screen as a screen that needs a signed-in user opens it; the user signs in there. */
    public void as(String user) throws Exception {
        on(Robolectric.buildActivity(ZomatoActivity.class).setup().get(), user);
    }

    /** The user signs in on the screen; returns once it has closed. */
    public void on(ZomatoActivity screen, String user) throws Exception {
        type(screen, user + "@users.example", user + "-secret");
        for (long end = System.currentTimeMillis() + 15000; !screen.isFinishing(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not signed in: " + ((TextView) screen.findViewById(R.id.sign_in_error)).getText());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // the location tracker starts its syncs' services on its own thread: they have started once it has run
        CountDownLatch started = new CountDownLatch(1);
        BackgroundHandler.post(started::countDown);
        started.await(10, TimeUnit.SECONDS);
    }

    /** Lets the main looper run until the condition holds; fails after 15 seconds. */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Types the e-mail and password on the screen and taps its button. */
    public void type(ZomatoActivity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.sign_in_email)).setText(email);
        ((EditText) screen.findViewById(R.id.sign_in_password)).setText(password);
        screen.findViewById(R.id.sign_in_button).performClick();
    }

    @Override
    protected void after() {
        for (ActivityController<Home> home : homes) {
            if (!home.get().isDestroyed()) {
                home.pause().stop().destroy();
            }
        }
        try {
            Field pending = ConfigSyncManager.class.getDeclaredField("pendingCount");
            pending.setAccessible(true);
            ((AtomicInteger) pending.get(ConfigSyncManager.getInstance())).set(0);
            Field changed = ConfigSyncManager.class.getDeclaredField("configChanged");
            changed.setAccessible(true);
            changed.set(ConfigSyncManager.getInstance(), false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
