/*
 * Fans each ActivityListener callback out to every listener held by the TypedDispatcher base, so
 * ActivityTracker can notify all subscribers with a single call on this singleton. It implements
 * ActivityListener itself, so callers treat the whole group as one listener.
 */
package com.application.zomato.exact.userLocationTracking.tracking.approximation.dispatcher;

import com.application.zomato.exact.userLocationTracking.structure.ServiceType;
import com.application.zomato.exact.userLocationTracking.structure.TypedDispatcher;
import com.application.zomato.exact.userLocationTracking.tracking.approximation.callbacks.ActivityListener;

public class ActivityListenerGroup extends TypedDispatcher<ActivityListener> implements ActivityListener {
    // single instance
    private static ActivityListenerGroup INSTANCE = new ActivityListenerGroup();

    public static ActivityListenerGroup getInstance() {
        return INSTANCE;
    }

    // initialization
    private ActivityListenerGroup() {
    }


    @Override
    public void onUserSettled() {
        // Null entries in the listener list are skipped rather than failing the loop; the other
        // three callbacks follow the same pattern.
        for (ActivityListener listener : getListeners()) {
            if (listener != null) {
                listener.onUserSettled();
            }
        }
    }

    @Override
    public void onUserUnsettled() {
        for (ActivityListener listener : getListeners()) {
            if (listener != null) {
                listener.onUserUnsettled();
            }
        }
    }

    @Override
    public void onInsideGeofence() {
        for (ActivityListener listener : getListeners()) {
            if (listener != null) {
                listener.onInsideGeofence();
            }
        }
    }

    @Override
    public void onOutsideGeofence() {
        for (ActivityListener listener : getListeners()) {
            if (listener != null) {
                listener.onOutsideGeofence();
            }
        }
    }

    @Override
    public ServiceType getServiceType() {
        // Identifies this group as the APPROXIMATION service, the type that TrackingManager's
        // onStop and onFinish treat as the whole approximation layer ending.
        return ServiceType.APPROXIMATION;
    }
}
