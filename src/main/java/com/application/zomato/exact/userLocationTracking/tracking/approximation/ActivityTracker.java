/*
 * Turns geofence and activity-recognition signals into the settle and geofence callbacks that its
 * listeners, such as TrackingManager, receive through ActivityListenerGroup. Starting subscribes
 * only to GeofenceManager. Entering a monitored geofence turns activity recognition on, and
 * leaving all of them turns it off, so stationary and moving signals arrive only while that
 * subscription is active. The running state and both subscription flags are kept in
 * ExactPreferences.ApproximationState, which markStarted reads to re-register listeners.
 */
package com.application.zomato.exact.userLocationTracking.tracking.approximation;

import android.support.annotation.NonNull;

import com.application.zomato.exact.userLocationTracking.preferences.ExactPreferences;
import com.application.zomato.exact.userLocationTracking.events.EventLogger;
import com.application.zomato.exact.userLocationTracking.events.types.ActivityRecognitionEvent;
import com.application.zomato.exact.userLocationTracking.events.types.ApproximationTypeEvent;
import com.application.zomato.exact.userLocationTracking.events.types.BaseEvent;
import com.application.zomato.exact.userLocationTracking.events.types.GeofencingEventType;
import com.application.zomato.exact.userLocationTracking.services.activityRecognition.ActivityRecognitionManager;
import com.application.zomato.exact.userLocationTracking.services.activityRecognition.callbacks.ActivityRecognitionStateListener;
import com.application.zomato.exact.userLocationTracking.services.geofence.GeofenceManager;
import com.application.zomato.exact.userLocationTracking.services.geofence.callbacks.GeofenceStateListener;
import com.application.zomato.exact.userLocationTracking.structure.ServiceType;
import com.application.zomato.exact.userLocationTracking.structure.TrackingComponent;
import com.application.zomato.exact.userLocationTracking.structure.TypedDispatcher;
import com.application.zomato.exact.userLocationTracking.tracking.approximation.dispatcher.ActivityListenerGroup;
import com.application.zomato.exact.userLocationTracking.tracking.approximation.callbacks.ActivityListener;

public class ActivityTracker extends TrackingComponent<ActivityListener> implements ActivityRecognitionStateListener, GeofenceStateListener {
    // single instance
    private static ActivityTracker INSTANCE = new ActivityTracker();

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    // initialization
    private ActivityTracker() {
    }


    @Override
    protected void markStarted() {
        super.markStarted();
        // Restores only the subscriptions flagged as active in preferences.
        if (ExactPreferences.ApproximationState.isGeofenceSubscribed()) {
            setGeofenceMonitoring(true);
        }
        if (ExactPreferences.ApproximationState.isActRecogSubscribed()) {
            setActivityRecognition(true);
        }
    }

    @Override
    public boolean isEnabled() {
        return ExactPreferences.ApproximationState.isApproximationRunning();
    }

    @Override
    protected void setActive(boolean active) {
        ExactPreferences.ApproximationState.setApproximationRunning(active);
    }

    @Override
    protected TypedDispatcher<ActivityListener> getDispatcher() {
        return ActivityListenerGroup.getInstance();
    }

    @Override
    @NonNull
    protected BaseEvent createEvent(String msg, String extra) {
        return new ApproximationTypeEvent(msg, extra);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only geofencing is subscribed here; activity recognition waits for onTrackingStarted.
        setGeofenceMonitoring(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both subscriptions are dropped and their flags cleared, so a later markStarted restores
        // neither.
        setActivityRecognition(false);
        setGeofenceMonitoring(false);
    }

    @Override
    public void onStationary() {
        // The stationary signal is logged and forwarded as onUserSettled to every listener in the
        // group; onMoving mirrors this with onUserUnsettled.
        EventLogger.logEvent(new ActivityRecognitionEvent("UserSettled"));
        ActivityListenerGroup.getInstance().onUserSettled();
    }

    @Override
    public void onMoving() {
        EventLogger.logEvent(new ActivityRecognitionEvent("UserUnsettled"));
        ActivityListenerGroup.getInstance().onUserUnsettled();
    }

    @Override
    public void onTrackingStarted() {
        EventLogger.logEvent(new GeofencingEventType("UserInsideMonitoredGeofence"));
        // Activity recognition is switched on before listeners hear of the entry.
        setActivityRecognition(true);
        ActivityListenerGroup.getInstance().onInsideGeofence();
    }

    @Override
    public void onTrackingStopped() {
        EventLogger.logEvent(new GeofencingEventType("UserOutsideAllMonitoredGeofence"));
        // Activity recognition is switched off before listeners hear that the user left every
        // monitored geofence.
        setActivityRecognition(false);
        ActivityListenerGroup.getInstance().onOutsideGeofence();
    }

    /**
     * The flag is written first so it matches the registration that markStarted will restore.
     */
    public void setActivityRecognition(boolean val) {
        ExactPreferences.ApproximationState.setActRecogSubscribed(val);
        if (val) {
            ActivityRecognitionManager.getInstance().addListener(this);
        } else {
            ActivityRecognitionManager.getInstance().removeListener(this);
        }
    }

    public void setGeofenceMonitoring(boolean val) {
        ExactPreferences.ApproximationState.setGeofenceSubscribed(val);
        if (val) {
            GeofenceManager.getInstance().addListener(this);
        } else {
            GeofenceManager.getInstance().removeListener(this);
        }
    }

    @Override
    public void onStart(ServiceType type) {
    }

    @Override
    public void onStop(ServiceType type) {
        // Only a GEOFENCE stop stops this tracker; activity recognition stopping leaves it
        // running.
        switch (type) {
            case GEOFENCE:
                stop();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFinish(ServiceType type) {
        switch (type) {
            case GEOFENCE:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSecurityError(SecurityException e) {
        // Only logged; subscriptions and running state are left as they are.
        EventLogger.logEvent(new GeofencingEventType("OnSecurityException", e.getMessage()));
    }
}
