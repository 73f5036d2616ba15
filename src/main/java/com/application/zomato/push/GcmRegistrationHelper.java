/*
 * Obtains a GCM registration token and stores it with the app version code in the app preferences.
 * It also tracks whether that token has reached the Hotline SDK and the device-registration
 * backend, using the integer flags KONOTOR_REGISTERED and HARDWARE_REGISTERED. registerWithGcm is
 * a blocking call that the background tasks make, and onTokenReceived sends a token to Hotline and
 * then constructs a HardwareRegistrationTask with it. isRegistrationComplete reads the two flags
 * so that callers can decide whether a stored token still has to be sent out.
 */
package com.application.zomato.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.application.zomato.app.AppUtils;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.init.AppPreferences;
import com.freshdesk.hotline.Hotline;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.library.zomato.ordering.common.CommonLib;
import com.zomato.logging.CrashReporter;

import java.io.IOException;

public class GcmRegistrationHelper {

    /**
     * Stores the registration ID and the app versionCode in the application's {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regid   registration ID
     */
    public static void saveRegistrationId(Context context, String regid) {
        final SharedPreferences prefs = AppPreferences.getPreferences();

        // The version code is saved next to the token so that a later reader knows which build
        // saved it; it is 0 when the package lookup failed.
        int appVersion = getAppVersion(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regid);
        editor.putInt("appVersion", appVersion);
        // commit writes synchronously, so the caller blocks until both values are written.
        editor.commit();
    }

    public static int getAppVersion(Context context) {

        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 1);
            return packageInfo.versionCode;
        } catch (Exception e) {
            AppUtils.logDebug("GCM", "EXCEPTION OCCURED" + e.getMessage());
            CrashReporter.logException(e);
        }
        // Reached only when the package lookup throws; 0 then means the version is unknown.
        return 0;
    }

    public static String registerWithGcm() {
        // Starts empty, so any failure below returns an empty string rather than null; callers
        // check the result with StringUtils.isBlank.
        String regid = "";

        try {
            GoogleCloudMessaging gcmPreRegs = GoogleCloudMessaging
                    .getInstance(ZomatoApp.getInstance()
                            .getApplicationContext());
            // This network call blocks, which is why both AsyncTasks make it from doInBackground
            // and not from the main thread.
            regid = gcmPreRegs.register("YOUR_GCM_SENDER_ID");
        } catch (IOException ex) {
            CrashReporter.logException(ex);
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }
        return regid;
    }


    public static boolean isRegistrationComplete() {
        // True only when the hardware flag is 1 and, if Konotor is enabled, the Konotor flag is
        // also 1. Example: Konotor enabled, KONOTOR_REGISTERED 0 and HARDWARE_REGISTERED 1 gives
        // false, and with Konotor disabled the same flags give true.
        return (!CommonLib.isKonotorEnabled || AppPreferences.getInt("KONOTOR_REGISTERED", 0) == 1)
                && AppPreferences.getInt("HARDWARE_REGISTERED", 0) == 1;
    }

    /**
     * Gets the stored GCM registration ID for the application, if there is one.
     *
     * @return registration ID, or empty string if there is no existing registration ID.
     */
    public static String getStoredRegistrationId() {
        String registrationId = AppPreferences.getString
                ("registration_id", "");
        // A missing key and a stored empty string both end here, so callers get the same empty
        // result for either.
        if (registrationId.isEmpty()) {
            AppUtils.logDebug("GCM", "Registration not found.");
            return "";
        }
        return registrationId;
    }

    public static void onTokenReceived(String registration_id) {
        // Hotline is updated synchronously first, and the same token is then passed to the
        // hardware registration task.
        updateHotlineToken(registration_id);
        new HardwareRegistrationTask(registration_id);
    }

    public static void updateHotlineToken(String registration_id) {
        try {
            if (Hotline.getInstance(ZomatoApp.getInstance().getApplicationContext()) != null) {
                Hotline.getInstance(ZomatoApp.getInstance().getApplicationContext()).updateGcmRegistrationToken(registration_id);
                // The flag is set only when Hotline returned an instance and the token update did
                // not throw; an exception leaves the flag as it was, so isRegistrationComplete can
                // still report false.
                AppPreferences.putInt("KONOTOR_REGISTERED", 1);
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    public static void startDeviceRegistration() {
        // Constructing the task is enough, because the RegisterDeviceTask constructor submits
        // itself to the thread pool.
        new RegisterDeviceTask();
    }
}
