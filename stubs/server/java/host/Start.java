/*
 * The start command's host (README: "Start"): Robolectric stands in for the device. It starts the API
 * server stand-in, lets Robolectric create the Application from the manifest, launches the launcher
 * activity (or hands the deep link given as -Dlink=... to the app's own DeepLinkRouter), follows the
 * screens that the app itself starts, prints each one and writes a PNG of the last to target/screens/.
 */
package host;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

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

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    private static final String DEEP_LINK_ROUTER = "com.application.zomato.activities.DeepLinkRouter";

    @Test
    public void start() throws Exception {
        ApiServer api = ApiServer.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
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
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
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
