/*
 * Callbacks for the user settling or moving and for entering or leaving monitored geofences, added
 * to ServiceListener's lifecycle callbacks.
 */
package com.application.zomato.exact.userLocationTracking.tracking.approximation.callbacks;

import com.application.zomato.exact.userLocationTracking.structure.interfaces.ServiceListener;

public interface ActivityListener extends ServiceListener {
    void onUserSettled();

    void onUserUnsettled();

    void onInsideGeofence();

    void onOutsideGeofence();
}
