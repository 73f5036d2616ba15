/*
 * Wraps Crashlytics and Answers behind static calls. init starts Fabric with the crash core
 * disabled for non-release builds and attaches a version string to reports. Each later logging and
 * user-field call first checks Fabric.isInitialized, so calls made before init are dropped.
 * Messages, event names and user fields that are null or blank by StringUtils.isBlank are skipped
 * as well.
 */
package com.zomato.logging;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.core.CrashlyticsCore;
import com.zomato.util.StringUtils;

import io.fabric.sdk.android.Fabric;

public class CrashReporter {

    public static void init(Context context, boolean isReleaseVersion, String version) {
        setupCrashlytics(context, isReleaseVersion);
        Crashlytics.setString("version", version);
    }

    private static void setupCrashlytics(Context context, boolean isRelease){
        CrashlyticsCore core = new CrashlyticsCore.Builder().disabled(toDisabledFlag(isRelease)).build();
        Fabric.with(context, new Crashlytics.Builder().core(core).build());
    }

    /**
     * Inverts the release flag: a release build gives false, which keeps the core enabled, and a
     * non-release build gives true, which turns it off.
     */
    public static boolean toDisabledFlag(boolean isReleaseVersion) {
        return !isReleaseVersion;
    }

    public static void logException(Throwable t) {
        if (t != null && Fabric.isInitialized()) {
            Crashlytics.logException(t);
            // Stack traces are also printed to the console, but only while DebugLog.debugEnabled
            // is on.
            if(DebugLog.debugEnabled) {
                t.printStackTrace();
            }
        }
    }

    public static void log(String message) {
        if(canLog(message)) {
            Crashlytics.log(message);
        }
    }

    public static void logEvent(String event) {
        if(canLog(event)) {
            Answers.getInstance().logCustom(new CustomEvent(event));
        }
    }

    /**
     * Only the event name is checked for blankness; the key and value are passed through as given.
     */
    public static void logEventWithAttribute(String event, String key, String value) {
        if(canLog(event)) {
            Answers.getInstance().logCustom(new CustomEvent(event).putCustomAttribute(key, value));
        }
    }

    public static void setUserId(String userId) {
        if(canLog(userId)) {
            Crashlytics.setUserIdentifier(userId);
        }
    }

    public static void setUserName(String userName) {
        if(canLog(userName)) {
            Crashlytics.setUserName(userName);
        }
    }

    private static boolean canLog(String message) {
        return Fabric.isInitialized() && !StringUtils.isBlank(message);
    }

}
