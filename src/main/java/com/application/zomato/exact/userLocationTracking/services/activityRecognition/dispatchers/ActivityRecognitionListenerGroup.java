/*
 * Fans stationary and moving notifications out to registered listeners. A singleton instance is a
 * TypedDispatcher and is itself an ActivityRecognitionStateListener, so callers invoke it like one
 * listener. It forwards each onStationary or onMoving call to every listener returned by
 * getListeners, in the order they are yielded. It tags itself with the activity-recognition
 * service type.
 */
package com.application.zomato.exact.userLocationTracking.services.activityRecognition.dispatchers;

import com.application.zomato.exact.userLocationTracking.services.activityRecognition.callbacks.ActivityRecognitionStateListener;
import com.application.zomato.exact.userLocationTracking.structure.ServiceType;
import com.application.zomato.exact.userLocationTracking.structure.TypedDispatcher;

/**
 * Data structure and interface broker for {@see ActivityRecognitionStateListener}.
 */
public class ActivityRecognitionListenerGroup extends TypedDispatcher<ActivityRecognitionStateListener> implements ActivityRecognitionStateListener{

    /**
     * Created eagerly. The manager's getDispatcher and the result handler both reach this same
     * instance.
     */
    static private ActivityRecognitionListenerGroup instance = new ActivityRecognitionListenerGroup();

    /**
     * Singleton access.
     * @return the singleton instance
     */
    public static ActivityRecognitionListenerGroup getInstance() {
        return ActivityRecognitionListenerGroup.instance;
    }

    @Override
    public void onStationary() {
        for (ActivityRecognitionStateListener listener : this.getListeners()) {
            listener.onStationary();
        }
    }

    @Override
    public void onMoving() {
        for (ActivityRecognitionStateListener listener : this.getListeners()) {
            listener.onMoving();
        }
    }

    @Override
    public ServiceType getServiceType() {
        // Identifies this group as belonging to the activity-recognition service.
        return ServiceType.ACTIVITY_RECOGNITION;
    }
}
