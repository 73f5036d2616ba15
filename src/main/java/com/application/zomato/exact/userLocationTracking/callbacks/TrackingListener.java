package com.application.zomato.exact.userLocationTracking.callbacks;

import com.application.zomato.exact.userLocationTracking.configuration.models.UserLocationConfig;

/**
 * Receives tracking lifecycle changes and configuration updates, so the host can keep related UI
 * in step with the tracker.
 */
public interface TrackingListener
{
    void onEnabledChanged(boolean enabled);

    /**
     * Service has been started. Update related UI
     */
    public void onStart();

    /**
     * Service has been stopped. Update related UI
     */
    public void onStop();

    /**
     * When new config has been applied to the SDK
     */
    public void onConfigurationApplied(UserLocationConfig config, boolean enabled);
}
