/*
 * Holds the network settings as mutable public fields, copied once from an ApiSettings by the
 * constructor. ApiClient keeps one instance, reads it for each request, and writes the access UUID
 * back into it. The static methods only forward to ApiClient and ApiParams.
 */
package com.zomato.network;

import com.zomato.commons.network.params.ApiParams;

public class ApiConfig {
    public String apiKey;
    public String clientId;
    public String userAgent;
    public int appVersion;
    public String appSecret;
    public boolean authEnabled;
    public boolean cookieEnabled;
    public String cookieName;
    public String cookieValue;
    public boolean loggingEnabled;
    public int loggingLevel;
    public String deviceId;
    public String accessUuid;
    public String authToken;

    /**
     * Each value is copied once, so later changes to the ApiSettings do not reach this object.
     */
    public ApiConfig(ApiSettings settings) {
        this.apiKey = settings.getApiKey();
        this.clientId = settings.getClientId();
        this.userAgent = settings.getUserAgent();
        this.appVersion = settings.getAppVersion();
        this.authEnabled = settings.isAuthEnabled();
        this.cookieEnabled = settings.isCookieEnabled();
        this.cookieName = settings.getCookieName();
        this.cookieValue = settings.getCookieValue();
        this.loggingEnabled = settings.isLoggingEnabled();
        this.loggingLevel = settings.getLoggingLevel();
        this.deviceId = settings.getDeviceId();
        this.accessUuid = settings.getAccessUuid();
        this.appSecret = settings.getAppSecret();
        this.authToken = settings.getAuthToken();
    }

    public static String getBaseUrl() {
        return ApiClient.getBaseUrl();
    }

    public static String getClientId() {
        return ApiClient.getClientId();
    }

    public static String getUrlParams() {
        return ApiParams.getUrlParams();
    }
}
