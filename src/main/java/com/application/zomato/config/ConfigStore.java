package com.application.zomato.config;

import com.zomato.network.ApiClient;

/**
 * The network settings the app's web pages share with its API calls (the session cookie).
 */
public class ConfigStore {

    private static final ConfigStore config = new ConfigStore();

    public static ConfigStore getConfig() {
        return config;
    }

    public String getCookieName() {
        return ApiClient.getCookieName();
    }

    public String getCookieValue() {
        return ApiClient.getCookieValue();
    }
}
