/*
 * Tells whether device location is switched on. It reads the location mode setting on KitKat and
 * later, and the allowed-providers setting on older releases.
 */
package com.application.zomato.exact.userLocationTracking.services.geofence;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class LocationModeChecker
{
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        boolean isEnabled = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // Any mode other than off counts as enabled, whatever the accuracy level.
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                isEnabled = Settings.Secure.LOCATION_MODE_OFF != locationMode;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                // A missing setting is treated as location being off.
                isEnabled = false;
            }
        } else {
            // Before KitKat, any non-empty allowed-providers value counts as location being on.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            isEnabled = !TextUtils.isEmpty(locationProviders);
        }
        return isEnabled;
    }
}
