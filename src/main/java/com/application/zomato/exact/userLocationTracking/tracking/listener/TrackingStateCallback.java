package com.application.zomato.exact.userLocationTracking.tracking.listener;

import com.application.zomato.exact.userLocationTracking.structure.interfaces.ServiceListener;

/**
 * Lifecycle callbacks of TrackingManager, delivered through TrackingStateDispatcher.
 */
public interface TrackingStateCallback extends ServiceListener {
}
