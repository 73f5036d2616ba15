package com.application.zomato.exact.userLocationTracking.services.activityRecognition.callbacks;

/**
 * Declarations to handle callbacks from {@see ActivityRecognitionResult}.
 */
public interface ActivityRecognitionCallbacks {
    /**
     * For each confident result, ActivityRecognitionResultHandler calls at most one of these.
     * ON_BICYCLE is routed to onInVehicle.
     */
    void onWalking();
    void onStill();
    void onOnFoot();
    void onInVehicle();
    void onTilting();
}
