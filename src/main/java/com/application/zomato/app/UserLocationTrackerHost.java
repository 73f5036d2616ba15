package com.application.zomato.app;

import android.content.Context;
import android.support.annotation.NonNull;

import com.application.zomato.exact.userLocationTracking.UserLocationTracker;
import com.application.zomato.exact.userLocationTracking.callbacks.TrackingHost;
import com.application.zomato.exact.userLocationTracking.callbacks.TrackingListener;
import com.application.zomato.exact.userLocationTracking.configuration.models.UserLocationConfig;
import com.application.zomato.init.AppPreferences;

/**
 * The app's side of location tracking: it starts the tracker, allows tracking while a user is
 * signed in, and passes sign-in changes and pushed configurations on to it.
 */
public class UserLocationTrackerHost implements TrackingHost {

    private final Context context;
    private final TrackingListener listener;

    public UserLocationTrackerHost(Context context) {
        this.context = context;
        this.listener = UserLocationTracker.start(this);
    }

    @Override
    public boolean isEnabled() {
        return AppPreferences.getUid() != 0;
    }

    @NonNull
    @Override
    public Context getContext() {
        return context;
    }

    /**
     * True on sign-in: syncs the configuration and fences. False on sign-out: stops tracking and
     * clears what it stored.
     */
    public void setTrackingEnabled(boolean enabled) {
        listener.onEnabledChanged(enabled);
    }

    public void applyConfiguration(UserLocationConfig config, boolean forceServer) {
        listener.onConfigurationApplied(config, forceServer);
    }
}
