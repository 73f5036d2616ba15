/*
 * Bound Android service whose binder answers requests from other processes for the signed-in user.
 * Each getLoginInfo call reads the login fields afresh from the "application_settings" preferences
 * and packs them into an SsoUser. Missing keys give empty strings and a uid of 0.
 */
package com.application.zomato.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.application.login.LoginInterface;
import com.application.login.SsoUser;

public class RemoteService extends Service {

    private final LoginInterface.LoginStub loginStub = new LoginInterface.LoginStub() {
        @Override
        public SsoUser getLoginInfo() {
            // MODE_MULTI_PROCESS makes Android recheck the file for changes written by another
            // process, so a caller gets current values rather than a copy loaded earlier in this
            // process.
            SharedPreferences sharedPreferences = getSharedPreferences("application_settings", Context.MODE_MULTI_PROCESS);
            String accessToken = sharedPreferences.getString("access_token", "");
            int uid = sharedPreferences.getInt("uid", 0);
            String email = sharedPreferences.getString("email", "");
            String userName = sharedPreferences.getString("username", "");
            String thumbUrl = sharedPreferences.getString("thumbUrl", "");
            SsoUser ssoUser = new SsoUser(accessToken, uid, email, userName, thumbUrl);
            return ssoUser;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return loginStub;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Ends the service once the app's task is removed.
     */
    @Override public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }
}
