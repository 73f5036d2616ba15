package com.application.zomato.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zomato.logging.DebugLog;
import com.zomato.network.ApiClient;
import com.zomato.network.ApiSettings;

import java.util.Locale;

/**
 * What the app hands the HTTP core (ApiInitializer): its identity, version and client options.
 * The API base URL comes from the base-URL setting (ApiClient.getBaseUrl()).
 */
public class AppApiSettings implements ApiSettings {

    private final String userAgent;
    private final int appVersion;
    private String deviceId = "";
    private String accessUuid = "";
    private int loggingLevel = 0;
    private String cookieName;
    private String cookieValue;
    private boolean authEnabled = false;
    private boolean cookieEnabled = false;

    public AppApiSettings(Context context) {
        String versionName = "";
        int versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appVersion = versionCode;
        // a signed-out user's guest token, which ZomatoApp.setGuestAccessToken keeps for the next start
        accessUuid = context.getSharedPreferences("application_settings", Context.MODE_PRIVATE).getString("access_uuid", "");
        userAgent = context.getPackageName() + "/" + versionName + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    @Override
    public String getAppLocale() {
        return Locale.getDefault().toString();
    }

    @Override
    public String getApiKey() {
        return "";
    }

    @Override
    public String getClientId() {
        return "";
    }

    @Override
    public String getAuthToken() {
        return "";
    }

    @Override
    public int getAppVersion() {
        return appVersion;
    }

    @Override
    public int getLoggingLevel() {
        return loggingLevel;
    }

    @Override
    public boolean isAuthEnabled() {
        return authEnabled;
    }

    @Override
    public boolean isLoggingEnabled() {
        return DebugLog.debugEnabled;
    }

    @Override
    public boolean isCookieEnabled() {
        return cookieEnabled;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String getAppSecret() {
        return "";
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public String getAccessUuid() {
        return accessUuid;
    }

    @Override
    public String getCookieName() {
        return cookieName;
    }

    @Override
    public String getCookieValue() {
        return cookieValue;
    }

    @Override
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public void setAccessUuid(String accessUuid) {
        this.accessUuid = accessUuid;
    }

    @Override
    public void setLoggingLevel(int logginLevel) {
        this.loggingLevel = logginLevel;
    }

    @Override
    public void setCookieName(String name) {
        this.cookieName = name;
    }

    @Override
    public void setAuthEnabled(boolean isAuthEnabled) {
        this.authEnabled = isAuthEnabled;
    }

    @Override
    public void setCookieEnabled(boolean isCookieEnabled) {
        this.cookieEnabled = isCookieEnabled;
    }

    @Override
    public void setCookieValue(String cookieValue) {
        this.cookieValue = cookieValue;
    }
}
