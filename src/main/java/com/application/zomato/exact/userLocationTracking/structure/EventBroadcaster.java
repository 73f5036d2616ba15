/*
 * Singleton broadcaster that sends each ServiceListener callback to every non-null listener in its
 * ListenerRegistry. Each loop runs over a CopyOnWriteArrayList snapshot, so a listener may add or
 * remove listeners during a callback without disturbing the current loop. TypedDispatcher builds
 * on it and reaches these loops through super.
 */
package com.application.zomato.exact.userLocationTracking.structure;

import com.application.zomato.exact.userLocationTracking.structure.interfaces.ServiceListener;

public class EventBroadcaster<T extends ServiceListener> extends ListenerRegistry<T> implements ServiceListener {

    private static EventBroadcaster instance = new EventBroadcaster();

    public static EventBroadcaster getInstance() {
        return instance;
    }

    @Override
    public void onStart(ServiceType serviceType) {
        for(T listener : getListeners()) {
            if (listener != null)
                listener.onStart(serviceType);
        }
    }

    @Override
    public void onStop(ServiceType serviceType) {
        for(T listener : getListeners()) {
            if (listener != null)
                listener.onStop(serviceType);
        }
    }

    @Override
    public void onFinish(ServiceType serviceType) {
        for(T listener : getListeners()) {
            if (listener != null)
                listener.onFinish(serviceType);
        }
    }

}
