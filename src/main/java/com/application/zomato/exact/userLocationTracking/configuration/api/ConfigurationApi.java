package com.application.zomato.exact.userLocationTracking.configuration.api;

import d.b_2;
import d.b.f;

/**
 * Configuration endpoint defined in order to fetch
 * the Exact configuration
 */

public interface ConfigurationApi {
    /**
     * Relative path. The body maps to ConfigurationResponse, with the config under "response".
     */
    @f (a = "exact/get_configuration.json")
    b_2<ConfigurationResponse> fetchConfiguration ();
}
