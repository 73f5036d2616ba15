/*
 * Gson mapping for a server payload that pairs a force_server flag, false when the key is absent,
 * with the full user location settings object.
 */
package com.application.zomato.exact.userLocationTracking.configuration.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Mapper class to get configuration object from server response
 */

public class ConfigurationEnvelope {

    @Expose
    @SerializedName("force_server")
    private boolean forceServer = false;

    public boolean getForceServer () {
        return forceServer;
    }

    /**
     * Stays null when the payload has no exact_configuration key.
     */
    @Expose
    @SerializedName("exact_configuration")
    private UserLocationConfig exactConfiguration;

    public UserLocationConfig getExactConfiguration () {
        return exactConfiguration;
    }

}
