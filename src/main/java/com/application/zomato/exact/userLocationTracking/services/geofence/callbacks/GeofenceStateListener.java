/*
 * Listener for geofence tracking starting and stopping; its parent interfaces add further
 * callbacks, such as the security error that GeofenceDispatcher forwards.
 */
package com.application.zomato.exact.userLocationTracking.services.geofence.callbacks;

import com.application.zomato.exact.userLocationTracking.structure.interfaces.SecurityErrorListener;
import com.application.zomato.exact.userLocationTracking.structure.interfaces.ServiceListener;

public interface GeofenceStateListener extends SecurityErrorListener, ServiceListener {
    void onTrackingStarted();

    void onTrackingStopped();
}
