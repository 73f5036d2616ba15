package com.zomato.resources.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.zomato.commons.network.params.ApiParams;
import com.zomato.logging.CrashReporter;
import com.zomato.util.StringUtils;

import java.util.Map;
import java.util.UUID;

/**
 * Device and activity state checks, and the opening of links, numbers and the like. The app
 * reaches it under many names; each name below answers as the callers use it.
 */
public class DeviceUtils {

    /** True when the activity can no longer show anything: null, finishing or destroyed. */
    public static boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    public static boolean isActivityFinishing(Activity activity) {
        return isActivityInvalid(activity);
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return isActivityInvalid(activity);
    }

    public static boolean isFinishingOrDestroyed(Activity activity) {
        return isActivityInvalid(activity);
    }

    public static boolean isFinishing(Activity activity) {
        return isActivityInvalid(activity);
    }

    public static boolean isActivityUnusable(Activity activity) {
        return isActivityInvalid(activity);
    }

    public static boolean isActivityUnavailable(Activity activity) {
        return isActivityInvalid(activity);
    }

    /** A popup can't be shown over an activity that is going away. */
    public static boolean shouldHidePopups(Activity activity) {
        return isActivityInvalid(activity);
    }

    /** True when the activity is finishing or gone, as isDeviceReady: while it is false, its caller opens an event collection's web page. */
    public static boolean isActivityAlive(Activity activity) {
        return isActivityInvalid(activity);
    }

    /** True when the activity is finishing or gone: its callers (Home) stop then. */
    public static boolean isDeviceReady(Activity activity) {
        return isActivityInvalid(activity);
    }

    public static boolean isNetworkAvailable(Context context) {
        return ApiParams.isNetworkAvailable(context);
    }

    public static boolean isNetworkUnavailable(Context context) {
        return !ApiParams.isNetworkAvailable(context);
    }

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isLollipop() {
        return isLollipopOrAbove();
    }

    public static boolean isNewerApiLevel() {
        return isLollipopOrAbove();
    }

    /** A translucent status bar (and immersive mode) came with KitKat. */
    public static boolean supportsTranslucentStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isTranslucentStatusBarSupported() {
        return supportsTranslucentStatusBar();
    }

    public static boolean isStatusBarTranslucentSupported() {
        return supportsTranslucentStatusBar();
    }

    public static boolean hasTranslucentStatusBar() {
        return supportsTranslucentStatusBar();
    }

    public static boolean isImmersiveModeSupported() {
        return supportsTranslucentStatusBar();
    }

    /** The SMS provider APIs the verification screen listens through came with KitKat. */
    public static boolean isSmsSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTabletDevice(Context context) {
        return isTablet(context);
    }

    public static boolean isLowMemoryDevice(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && manager.isLowRamDevice();
    }

    /** Opens a link (an app deep link or a web address) with whatever handles it. */
    public static void openDeepLink(Context context, String link, Bundle extras) {
        if (context == null || StringUtils.isBlank(link)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.trim()));
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CrashReporter.logException(e);
        }
    }

    public static void openDeepLink(Context context, String link) {
        openDeepLink(context, link, null);
    }

    public static void openDeeplink(Context context, String link) {
        openDeepLink(context, link, null);
    }

    public static void openUri(Context context, String link, Bundle extras) {
        openDeepLink(context, link, extras);
    }

    public static void openUrl(Context context, String url) {
        openDeepLink(context, url, null);
    }

    public static void openLink(Context context, String url) {
        openDeepLink(context, url, null);
    }

    public static void launchUrl(Context context, String url) {
        openDeepLink(context, url, null);
    }

    public static boolean isDialerAvailable(Context context) {
        return new Intent(Intent.ACTION_DIAL).resolveActivity(context.getPackageManager()) != null;
    }

    /** Opens the dialer with the number filled in (the user places the call). */
    public static void dial(Context context, String number) {
        if (StringUtils.isBlank(number)) {
            return;
        }
        openDeepLink(context, "tel:" + number.trim(), null);
    }

    /** A new id for this installation. */
    public static String createAppId(Context context) {
        return UUID.randomUUID().toString();
    }

    /** The map as a query fragment that starts with "&", to append to a URL. */
    public static String buildQueryParams(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.append('&').append(Uri.encode(param.getKey())).append('=').append(Uri.encode(param.getValue()));
        }
        return query.toString();
    }
}
