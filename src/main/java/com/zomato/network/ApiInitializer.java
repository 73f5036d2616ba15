/*
 * Starts the network layer at launch. A stored token goes to LenientTrustManager when Prefs holds
 * one, ApiClient builds its clients, and then the starting transport is chosen. The first run, or
 * a stored choice against the SSL client, starts on the plain client and runs an
 * SslFallbackCallback check whose result is ignored here. Otherwise SSL is switched on.
 */
package com.zomato.network;

import android.content.Context;

import com.zomato.util.Prefs;
import com.zomato.commons.network.ssl.LenientTrustManager;
import com.zomato.commons.network.ssl.SslFallbackCallback;

public class ApiInitializer {

    public static void initialize (ApiConfig config, Context context) {

        if (Prefs.getPreferences().contains("fb_token_dh")) {
            LenientTrustManager.setToken(Prefs.getString("fb_token_dh", ""));
        }

        ApiClient.initialize(config, context);

        // Both flags default to true when missing, so a fresh install takes the plain-client path.
        boolean useZomatoClient = Prefs.getBoolean("use_zomato_client", true);
        boolean first_run = Prefs.getBoolean("APP_FIRST_RUN", true);
        // On first run or without the SSL client, start on the plain client and run the SSL check
        if (!useZomatoClient || (first_run)) {
            ApiClient.setSslEnabled(false);
            new SslFallbackCallback() {
                @Override
                protected void onResult(boolean isSslSuccessful) {
                }
            }.check();
        } else {
            ApiClient.setSslEnabled(true);
        }

        if (first_run) {
            Prefs.putBoolean("APP_FIRST_RUN", false);
        }
    }
}
