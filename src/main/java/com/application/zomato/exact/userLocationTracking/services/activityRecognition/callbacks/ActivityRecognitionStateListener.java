/*
 * Receives the two conclusions drawn from recognised activity: that the user has become
 * stationary, or that the user is moving.
 */
package com.application.zomato.exact.userLocationTracking.services.activityRecognition.callbacks;

import com.application.zomato.exact.userLocationTracking.structure.interfaces.ServiceListener;

public interface ActivityRecognitionStateListener extends ServiceListener {

    void onStationary();

    void onMoving();

}
