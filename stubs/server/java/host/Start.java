/*
 * The start command's host (README: "Start"): Robolectric stands in for the device. It starts the API
 * server stand-in, lets Robolectric create the Application from the manifest, launches the launcher
 * activity (or hands the deep link given as -Dlink=... to the app's own DeepLinkRouter), follows the
 * screens that the app itself starts, prints each one and writes a PNG of the last to target/screens/.
 * As the device and its user it allows the app's location request and reports a position (the
 * stand-in's first city), and, when -Dsignin=email:password is given, it signs in on the sign-in screen as
 * that user (users in stubs/server/data/app/users.json); without it the sign-in screen is where it stops.
 */
package host;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    private static final String DEEP_LINK_ROUTER = "com.application.zomato.activities.DeepLinkRouter";
    private static final String SIGN_IN = "com.application.zomato.activities.ZomatoActivity";

    @Test
    public void start() throws Exception {
        ApiServer api = ApiServer.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            System.out.println("Application: " + app.getClass().getName() + ", API server stand-in at " + api.baseUrl());
            String link = System.getProperty("link", "");
            Intent intent;
            if (link.isEmpty()) {
                intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                if (intent == null) {
                    System.out.println("The manifest names no launcher activity.");
                    return;
                }
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClassName(app, DEEP_LINK_ROUTER);
            }
            Activity shown = null;
            for (int hop = 0; intent != null && hop < 8; hop++) {
                Activity next = launch(intent);
                if (next == null) {
                    break;
                }
                shown = next;
                System.out.println("Screen: " + shown.getClass().getName() + (shown.isFinishing() ? " (finished)" : ""));
                intent = shadowOf(shown).getNextStartedActivity();
                if (intent == null) {
                    intent = shadowOf(shown.getApplication()).getNextStartedActivity();
                }
            }
            if (shown != null) {
                writeScreen(shown);
            }
        } finally {
            api.stop();
        }
    }

    private static Activity launch(Intent intent) throws InterruptedException {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("Not in the build yet: " + component.getClassName() + " (README: classes left out)");
            return null;
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        run(activity);
        if (type.getName().equals(SIGN_IN) && System.getProperty("signin") != null) {
            signIn(activity);
        }
        return activity;
    }

    /** Lets the app work for a while, as the device reporting its position when the app asks for one. */
    private static void run(Activity activity) throws InterruptedException {
        LocationManager locations = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (i == 5) {
                Location position = new Location(LocationManager.GPS_PROVIDER);
                position.setLatitude(28.6562);
                position.setLongitude(77.241);
                shadowOf(locations).simulateLocation(position);
            }
        }
    }

    /** As the user: types the e-mail and password on the sign-in screen and signs in. */
    private static void signIn(Activity signIn) throws InterruptedException {
        String[] account = System.getProperty("signin").split(":", 2);
        Context context = signIn.getApplicationContext();
        ((EditText) signIn.findViewById(context.getResources().getIdentifier("sign_in_email", "id", context.getPackageName()))).setText(account[0]);
        ((EditText) signIn.findViewById(context.getResources().getIdentifier("sign_in_password", "id", context.getPackageName()))).setText(account[1]);
        signIn.findViewById(context.getResources().getIdentifier("sign_in_button", "id", context.getPackageName())).performClick();
        System.out.println("Signing in as " + account[0]);
        run(signIn);
    }

    private static void writeScreen(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + file.getPath());
    }
}
