package com.application.zomato.exact.userLocationTracking.configuration.listeners;

/**
 * Receives the results of configuration syncs
 */

public interface ConfigurationListener {
    /**
     * True only when the fetched config differed from the stored one and was saved.
     */
    void onConfigurationSynced (boolean changedFromResponse);
    /**
     * Receives the I/O or runtime exception that ended the sync.
     */
    void onConfigurationError (Exception e);
}
