package com.application.zomato.exact.userLocationTracking.callbacks;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Contract to be implemented by the host application.
 */
public interface TrackingHost
{
    /**
     * Should be true if tracking is allowed for this user.
     */
    public boolean isEnabled();

    /**
     * Used for accessing application resources and context services
     * @return application context
     */
    @NonNull
    Context getContext();
}
