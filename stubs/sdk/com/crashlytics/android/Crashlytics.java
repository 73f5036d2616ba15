// Stand-in for the crash-reporting SDK (com.crashlytics.android.Crashlytics): there is no crash
// report service here; what the app reports goes to the device log (unless the core kit is disabled).
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys and the user id only label the log line of logException here; the real SDK uploads
 * non-fatal exceptions and keeps log messages for the next crash report.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";
    private static final Map<String, String> keys = new HashMap<>();
    private static volatile Crashlytics instance;
    private static String userIdentifier;
    private static String userName;

    private final CrashlyticsCore core;

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
        instance = this;
    }

    private static boolean enabled() {
        Crashlytics c = instance;
        return c != null && (c.core == null || !c.core.isDisabled());
    }

    public static void logException(Throwable throwable) {
        if (enabled()) {
            Log.w(TAG, "non-fatal " + keys + " user=" + userIdentifier, throwable);
        }
    }

    public static void log(String message) {
        if (enabled()) {
            Log.i(TAG, message);
        }
    }

    public static synchronized void setString(String key, String value) {
        keys.put(key, value);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
