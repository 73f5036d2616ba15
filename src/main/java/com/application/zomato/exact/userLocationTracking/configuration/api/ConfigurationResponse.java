/*
 * Gson mapping for the configuration endpoint's body, which wraps the settings object under the
 * "response" key and hands it back unchanged through one getter.
 */
package com.application.zomato.exact.userLocationTracking.configuration.api;

import com.application.zomato.exact.userLocationTracking.configuration.models.UserLocationConfig;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Mapper class for an Exact Location Configuration
 */

public class ConfigurationResponse {

    @Expose
    @SerializedName("response")
    UserLocationConfig response;


    public UserLocationConfig getResponse () {
        return response;
    }
}
