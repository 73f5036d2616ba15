/*
 * Turns activity-recognition results into stationary and moving decisions. accept keeps only the
 * most probable activity, and only when it is confident. It dispatches that activity through the
 * manager's castTo, which resolves the callbacks back to this singleton. Still results add to a
 * stop counter, while walking, on-foot, vehicle and bicycle results add to a non-stop counter;
 * tilting adds to neither. Each counter notifies the listener group once, when it reaches its
 * qualifying count, and clears the opposite counter. Both counters live in ExactPreferences, not
 * in fields.
 */
package com.application.zomato.exact.userLocationTracking.services.activityRecognition.receivers;

import com.application.zomato.exact.userLocationTracking.events.EventLogger;
import com.application.zomato.exact.userLocationTracking.events.types.ActivityRecognitionEvent;
import com.application.zomato.exact.userLocationTracking.preferences.ExactPreferences;
import com.application.zomato.exact.userLocationTracking.services.activityRecognition.ActivityRecognitionManager;
import com.application.zomato.exact.userLocationTracking.services.activityRecognition.dispatchers.ActivityRecognitionListenerGroup;
import com.application.zomato.exact.userLocationTracking.services.activityRecognition.callbacks.ActivityRecognitionCallbacks;
import com.application.zomato.exact.userLocationTracking.structure.ContextAwareService;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

/**
 * Implementation of {@see ActivityRecognitionCallbacks} for {@see ActivityRecognitionResult}.
 * This class is used as the handler.
 */
public class ActivityRecognitionResultHandler extends ContextAwareService<ActivityRecognitionResult, DetectedActivity>
        implements ActivityRecognitionCallbacks {

    /**
     * Eager singleton, and the object the manager's castTo hands back for Consumer and callback
     * casts.
     */
    private static ActivityRecognitionResultHandler instance = new ActivityRecognitionResultHandler();

    /**
     * Singleton access.
     * @return the singleton instance
     */
    public static ActivityRecognitionResultHandler getInstance() {
        return ActivityRecognitionResultHandler.instance;
    }

    private ActivityRecognitionResultHandler() {

    }

    @Override
    public void accept(ActivityRecognitionResult result) {
        // Results are dropped while the manager's preference says recognition is not running, or
        // when the receiver passes a null result.
        if (ActivityRecognitionManager.getInstance().isEnabled() && result != null) {
            // Get most probable activity
            DetectedActivity activity = result.getMostProbableActivity();
            // Verify confidence
            if (this.isConfident(activity)) {
                // Cast to the callbacks type
                ActivityRecognitionCallbacks callbacks = ActivityRecognitionManager.getInstance().castTo(ActivityRecognitionCallbacks.class);
                // Verify that the service is instructed to handle the data
                if (callbacks != null) {
                    // Call the correct method from the callbacks type
                    switch(activity.getType()) {
                        // Cycling is reported as being in a vehicle, so it counts toward moving.
                        case DetectedActivity.ON_BICYCLE:
                            callbacks.onInVehicle();
                            break;
                        case DetectedActivity.IN_VEHICLE:
                            callbacks.onInVehicle();
                            break;
                        case DetectedActivity.ON_FOOT:
                            callbacks.onOnFoot();
                            break;
                        case DetectedActivity.STILL:
                            callbacks.onStill();
                            break;
                        case DetectedActivity.TILTING:
                            callbacks.onTilting();
                            break;
                        case DetectedActivity.WALKING:
                            callbacks.onWalking();
                            break;
                        // Any other type, such as unknown, is only logged with its type and
                        // confidence, and neither counter changes.
                        default:
                            // Log the event
                            EventLogger.logEvent(new ActivityRecognitionEvent("UnsupportedActivity", "" +
                                    "type: " + activity.getType() + " confidence: " + activity.getConfidence()));
                    }
                }
            }
        }
    }

    /**
     * Verifies confidence in {@see DetectedActivity}.
     * @param activity provided activity data
     * @return confidence status
     */
    public boolean isConfident(DetectedActivity activity) {
        // The confidence must be strictly above the minimum. With a minimum of 70, a confidence of
        // 70 is rejected and 71 is accepted. A null activity is never confident.
        return !(activity == null || activity.getConfidence() <= ExactPreferences.ActivityRecognitionState.getRecognisedActivityMinimumConfidence());
    }

    @Override
    public void onWalking() {
        EventLogger.logEvent(new ActivityRecognitionEvent("Walking"));
        this.countNonStill();
    }

    @Override
    public void onStill() {
        // Stats
        int stops = ExactPreferences.ActivityRecognitionState.getNumberOfOnStops() + 1;
        EventLogger.logEvent(new ActivityRecognitionEvent("Still", "number of stops until now = " + stops));
        // The incremented count is stored before the threshold check, so the next Still continues
        // from it.
        ExactPreferences.ActivityRecognitionState.setNumberOfOnStops(stops);

        // Once the qualifying count is reached, tell the listeners the user is stationary
        if (stops == ExactPreferences.ActivityRecognitionState.getQualifyingCountForOnStop()) {
            // The check uses equality, so it fires once. With a qualifying count of 3, the third
            // Still notifies and later ones do not, until resetOnStops runs on moving or in
            // stopUpdates. Clearing the non-stop calls lets moving be detected afresh.
            ExactPreferences.ActivityRecognitionState.resetNonOnStopCalls();
            ActivityRecognitionListenerGroup.getInstance().onStationary();
        }
    }

    @Override
    public void onOnFoot() {
        EventLogger.logEvent(new ActivityRecognitionEvent("OnFoot"));
        this.countNonStill();
    }

    @Override
    public void onInVehicle() {
        EventLogger.logEvent(new ActivityRecognitionEvent("InVehicle"));
        this.countNonStill();
    }

    @Override
    public void onTilting() {
        // Tilting is logged but counts toward neither stationary nor moving.
        EventLogger.logEvent(new ActivityRecognitionEvent("Tilting"));
    }

    /**
     * Shared counter for walking, on-foot and vehicle results. It mirrors onStill, with its own
     * qualifying count.
     */
    private void countNonStill() {
        // Stats
        int stops = ExactPreferences.ActivityRecognitionState.getNumberOfNonOnStopCalls() + 1;
        EventLogger.logEvent(new ActivityRecognitionEvent("NON_STILL", "Non on stops =" + stops));
        ExactPreferences.ActivityRecognitionState.setNumberOfNonOnStopCalls(stops);

        // Once the qualifying count is reached, tell the listeners the user is moving
        if (stops == ExactPreferences.ActivityRecognitionState.getQualifyingCountForNonOnStop()) {
            // Resetting the stop counter lets a later run of Still results reach its qualifying
            // count and report stationary again. The moving notification fires only on the exact
            // count, not after it.
            ExactPreferences.ActivityRecognitionState.resetOnStops();
            ActivityRecognitionListenerGroup.getInstance().onMoving();
        }
    }

}
