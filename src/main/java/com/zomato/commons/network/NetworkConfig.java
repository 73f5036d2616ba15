package com.zomato.commons.network;

import android.net.Uri;

import com.zomato.network.ApiClient;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * What the in-app web pages get from the network settings: the API's request headers, and the
 * hosts they may load when the API is pointed at a host of its own (the base-URL setting).
 */
public class NetworkConfig {

    private static String baseUrl = ApiClient.getBaseUrl();

    /** Reads the base-URL setting again. */
    public static void refreshConfig() {
        baseUrl = ApiClient.getBaseUrl();
    }

    public static Map<String, String> getHeaders() {
        return ApiClient.getDefaultHeaders();
    }

    /** True when the base-URL setting is given, pointing the API at a host of its own. */
    public static boolean isCustomHostEnabled() {
        return System.getProperty("api.base.url") != null;
    }

    public static Set<String> getAllowedHosts() {
        return Collections.singleton(Uri.parse(baseUrl).getHost());
    }
}
