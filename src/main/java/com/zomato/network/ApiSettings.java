/*
 * Source of the values that ApiConfig copies in its constructor, which reads every getter here
 * except getAppLocale; some values also have setters.
 */
package com.zomato.network;

public interface ApiSettings {

    String getAppLocale();

    String getApiKey();

    String getClientId();

    String getAuthToken();

    int getAppVersion();

    int getLoggingLevel();

    boolean isAuthEnabled();

    boolean isLoggingEnabled();

    boolean isCookieEnabled();

    String getDeviceId();

    String getAppSecret();

    String getUserAgent();

    String getAccessUuid();

    String getCookieName();

    String getCookieValue();

    void setDeviceId(String deviceId);

    void setAccessUuid(String accessUuid);

    void setLoggingLevel(int logginLevel);

    void setCookieName(String name);

    void setAuthEnabled(boolean isAuthEnabled);

    void setCookieEnabled(boolean isCookieEnabled);

    void setCookieValue(String cookieValue);
}
