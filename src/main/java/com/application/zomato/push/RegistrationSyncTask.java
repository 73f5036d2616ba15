/*
 * Brings the stored GCM token in line with a freshly requested one on a background thread, and
 * starts itself from its constructor. With a stored token and a non-zero uid, it resends the
 * stored token if the registration flags are incomplete; otherwise it switches to a new, different
 * token after resetting the hardware flag. With no stored token, it saves the new token and sends
 * it on when that token is non-blank and the uid is non-zero.
 */
package com.application.zomato.push;

import android.os.AsyncTask;

import com.application.zomato.app.ZomatoApp;
import com.application.zomato.init.AppPreferences;
import com.zomato.util.StringUtils;

import java.util.concurrent.RejectedExecutionException;

public class RegistrationSyncTask extends AsyncTask<Void, Void, Void> {
    private boolean isNotificationsEnabled() {
        // Notifications count as enabled whenever the stored uid is non-zero.
        return AppPreferences.getUid() != 0;
    }

    @Override
    protected Void doInBackground(Void... params) {
        String storedRegistrationToken = GcmRegistrationHelper.getStoredRegistrationId();
        // A new token is requested on every run, even when the stored token ends up being kept.
        String newToken = GcmRegistrationHelper.registerWithGcm();
        if (!StringUtils.isBlank(storedRegistrationToken) && isNotificationsEnabled()) {
            // An incomplete registration resends the stored token rather than the new one.
            if (!GcmRegistrationHelper.isRegistrationComplete()) {
                GcmRegistrationHelper.onTokenReceived(storedRegistrationToken);
            } else if (!StringUtils.isBlank(newToken) && !storedRegistrationToken.equals(newToken)) {
                // The hardware flag is cleared before the new token is sent, so the registration
                // is redone for that token.
                AppPreferences.resetHardwareRegistered();
                GcmRegistrationHelper.onTokenReceived(newToken);
                GcmRegistrationHelper.saveRegistrationId(ZomatoApp.getInstance().getApplicationContext(), newToken);
            }
        }

        if (StringUtils.isBlank(storedRegistrationToken)) {
            // This also saves a blank new token, for example when registerWithGcm failed, so the
            // stored value stays empty and the next run takes this branch again.
            GcmRegistrationHelper.saveRegistrationId(ZomatoApp.getInstance().getApplicationContext(), newToken);
            if (!StringUtils.isBlank(newToken) && isNotificationsEnabled()) {
                GcmRegistrationHelper.onTokenReceived(newToken);
            }
        }

        return null;
    }

    public RegistrationSyncTask() {
        try {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }
}
