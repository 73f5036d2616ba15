package com.application.zomato.exact.userLocationTracking.configuration;

import com.application.zomato.exact.userLocationTracking.configuration.models.UserLocationConfig;
import com.application.zomato.exact.userLocationTracking.preferences.ExactPreferences;

/**
 * Compares a configuration with the one stored in ExactPreferences, and stores it.
 */
public class ConfigurationStore {

    /**
     * A null configuration never counts as a change.
     */
    public static boolean hasChanged(UserLocationConfig config) {
        return config != null && !config.equals(ExactPreferences.loadConfig());
    }

    public static void save(UserLocationConfig config) {
        ExactPreferences.saveConfig(config);
    }
}
