package com.application.zomato.activities;

import android.app.Activity;
import android.content.Intent;

import com.application.zomato.utils.ZomatoObservableWebViewActivity;

/**
 * Opens the links the screens show: web pages in the app's web page screen (with an optional
 * title), the app's own links through DeepLinkRouter.
 */
public class ActivityLauncher {

    public static void openUrl(String url, Activity activity, String title) {
        Intent intent = new Intent(activity, ZomatoObservableWebViewActivity.class);
        intent.putExtra("url", url);
        if (title != null) {
            intent.putExtra("title", title);
        }
        activity.startActivity(intent);
    }

    public static void openCustomTab(String url, Activity activity, String title) {
        openUrl(url, activity, title);
    }

    public static void launchDeepLink(String deeplink, Activity activity, String title) {
        Intent intent = new Intent(activity, DeepLinkRouter.class);
        intent.putExtra("uri", deeplink);
        activity.startActivity(intent);
    }
}
