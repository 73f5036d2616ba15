package com.zomato.core.navigation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zomato.logging.CrashReporter;

/**
 * Opens an in-app link (such as "<scheme>://r/<id>") through the app's own link handling.
 */
public class DeeplinkRouter {

    public static void route(Activity activity, String deepLink) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            intent.setPackage(activity.getPackageName());
            activity.startActivity(intent);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }
}
