/*
 * Worker that fetches the configuration for each intent it handles, stores it only when
 * ConfigurationStore.hasChanged reports a difference, and reports the outcome through
 * ConfigurationListenerHub. Analytics events mark the start, success and failure of each attempt.
 * Network errors, HTTP errors and other runtime exceptions all end in one catch that reports the
 * exception, logs a failure event and calls onConfigurationError.
 */
package com.application.zomato.exact.userLocationTracking.configuration.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.application.zomato.exact.userLocationTracking.configuration.ConfigurationStore;
import com.application.zomato.exact.userLocationTracking.configuration.dispatch.ConfigurationListenerHub;
import com.application.zomato.exact.userLocationTracking.configuration.api.ConfigurationApi;
import com.application.zomato.exact.userLocationTracking.configuration.api.ConfigurationResponse;
import com.application.zomato.exact.userLocationTracking.events.EventLogger;
import com.application.zomato.exact.userLocationTracking.events.types.ConfigurationEvent;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ServiceFactory;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;

/**
 * Configuration sync service acting as a worker thread in order to fetch the configuration
 * values for Exact configuration
 */

public class ConfigSyncIntentService extends IntentService {

    private static final String TAG = ConfigSyncIntentService.class.getSimpleName();

    public ConfigSyncIntentService (String name) {
        super(name);
    }

    /**
     * The platform instantiates services through a no-argument constructor; this one names the
     * worker thread after the class.
     */
    public ConfigSyncIntentService () {
        super(TAG);
    }

    @Override
    protected void onHandleIntent (@Nullable final Intent intent) {
        EventLogger.logEvent(new ConfigurationEvent("configuration_sync_initiated"));
        Call<ConfigurationResponse> configurationApiCall = ServiceFactory.createService(ConfigurationApi.class).fetchConfiguration();
        try {
            // The call blocks, which is acceptable because IntentService runs onHandleIntent on
            // its own worker thread.
            Response configurationResponseBody = configurationApiCall.execute();
            if (configurationResponseBody.isSuccessful()) {
                EventLogger.logEvent(new ConfigurationEvent("configuration_sync_successful"));
                ConfigurationResponse configurationResponse = (ConfigurationResponse) configurationResponseBody.body();
                boolean changedFromResponse = ConfigurationStore.hasChanged(configurationResponse.getResponse());
                // An unchanged response is not saved, but listeners are still notified with false.
                // A changed one is saved before the hub call.
                if (changedFromResponse) {
                    ConfigurationStore.save(configurationResponse.getResponse());
                }
                ConfigurationListenerHub.getInstance().onConfigurationSynced(changedFromResponse);
            } else {
                // A non-2xx code becomes an exception so it takes the same catch path as a network
                // failure. For example, a 500 reaches listeners through onConfigurationError with
                // the message "Response code  = 500".
                throw new RuntimeException("Response code  = " + configurationResponseBody.code());
            }
        } catch (IOException | RuntimeException e) {
            CrashReporter.logException(e);
            EventLogger.logEvent(new ConfigurationEvent("configuration_sync_failed", e.getMessage()));
            ConfigurationListenerHub.getInstance().onConfigurationError(e);
        }
    }
}
