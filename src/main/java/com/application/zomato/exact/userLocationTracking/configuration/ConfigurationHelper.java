package com.application.zomato.exact.userLocationTracking.configuration;

import com.application.zomato.exact.userLocationTracking.configuration.models.UserLocationConfig;

/**
 * Applies a configuration handed in by the host (for example from a push), through the same store
 * that the configuration sync uses.
 */
public class ConfigurationHelper {

    public static boolean needsUpdate(UserLocationConfig config) {
        return ConfigurationStore.hasChanged(config);
    }

    public static void update(UserLocationConfig config) {
        ConfigurationStore.save(config);
    }
}
