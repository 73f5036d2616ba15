/*
 * Holds one eagerly built instance, reached through getInstance. The private constructor keeps
 * other code from making more. Registration and delivery come from TypedDispatcher, and this class
 * only reports its service type.
 */
package com.application.zomato.exact.userLocationTracking.tracking.dispatcher;

import com.application.zomato.exact.userLocationTracking.structure.ServiceType;
import com.application.zomato.exact.userLocationTracking.structure.TypedDispatcher;
import com.application.zomato.exact.userLocationTracking.tracking.listener.TrackingStateCallback;

/**
 * Singleton that passes TRACKING lifecycle calls to every registered TrackingStateCallback.
 */
public class TrackingStateDispatcher extends TypedDispatcher<TrackingStateCallback> implements TrackingStateCallback {
    private static TrackingStateDispatcher instance = new TrackingStateDispatcher();

    public static TrackingStateDispatcher getInstance() {
        return instance;
    }

    private TrackingStateDispatcher() {
    }

    @Override
    public ServiceType getServiceType() {
        // Marks this dispatcher as the TRACKING one.
        return ServiceType.TRACKING;
    }
}
