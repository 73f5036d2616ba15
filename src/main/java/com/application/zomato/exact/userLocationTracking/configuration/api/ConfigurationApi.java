package com.application.zomato.exact.userLocationTracking.configuration.api;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Configuration endpoint defined in order to fetch
 * the Exact configuration
 */

public interface ConfigurationApi {
    /**
     * Relative path. The body maps to ConfigurationResponse, with the config under "response".
     */
    @GET ("exact/get_configuration.json")
    Call<ConfigurationResponse> fetchConfiguration ();
}
