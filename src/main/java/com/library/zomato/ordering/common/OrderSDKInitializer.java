package com.library.zomato.ordering.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the host app hands to OrderSDK.Initialize: its application context (which implements
 * MainAppCommunicator), its preferences, its identity and the icons the library's notifications
 * use.
 */
public class OrderSDKInitializer {

    private final Context context;
    private final SharedPreferences prefs;
    private final String appId;
    private final String accessToken;
    private final String whiteLabelAppId;
    private final int appIcon;
    private final int notificationIcon;

    public OrderSDKInitializer(Context context, SharedPreferences prefs, String appId, String accessToken,
                               String whiteLabelAppId, int appIcon, int notificationIcon) {
        this.context = context;
        this.prefs = prefs;
        this.appId = appId;
        this.accessToken = accessToken;
        this.whiteLabelAppId = whiteLabelAppId;
        this.appIcon = appIcon;
        this.notificationIcon = notificationIcon;
    }

    public Context getContext() {
        return context;
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public String getAppId() {
        return appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getWhiteLabelAppId() {
        return whiteLabelAppId;
    }

    public int getAppIcon() {
        return appIcon;
    }

    public int getNotificationIcon() {
        return notificationIcon;
    }

    /**
     * The library can run only with a context and preferences to read its state from.
     */
    public boolean validate() {
        return context != null && prefs != null;
    }
}
