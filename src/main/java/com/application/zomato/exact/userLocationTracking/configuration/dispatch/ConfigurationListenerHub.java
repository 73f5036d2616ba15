/*
 * Process-wide fan-out point for configuration sync results. It is itself a listener, and each
 * callback it receives is forwarded in turn to every registered listener, skipping null entries.
 * The sync service reports into the single eagerly created instance.
 */
package com.application.zomato.exact.userLocationTracking.configuration.dispatch;

import com.application.zomato.exact.userLocationTracking.configuration.listeners.ConfigurationListener;
import com.application.zomato.exact.userLocationTracking.structure.ListenerRegistry;

/**
 * Configuration dispatch components for distributing messages for configuration
 * changes which occur during sync
 */

public class ConfigurationListenerHub extends ListenerRegistry<ConfigurationListener> implements ConfigurationListener {

    /**
     * Assigned once at class load and nowhere else, so getInstance never returns null and needs no
     * locking.
     */
    private static ConfigurationListenerHub instance = new ConfigurationListenerHub();

    private ConfigurationListenerHub () {

    }

    public static ConfigurationListenerHub getInstance () {
        return instance;
    }

    @Override
    public void onConfigurationSynced (boolean configurationChanged) {
        for (ConfigurationListener listener : getListeners()) {
            if (listener != null) {
                listener.onConfigurationSynced(configurationChanged);
            }
        }
    }

    @Override
    public void onConfigurationError (Exception e) {
        for (ConfigurationListener listener : getListeners()) {
            if (listener != null) {
                listener.onConfigurationError(e);
            }
        }
    }
}
