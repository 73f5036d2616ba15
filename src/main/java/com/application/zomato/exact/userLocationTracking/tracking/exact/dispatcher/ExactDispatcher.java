/*
 * One eagerly built instance, handed out by getInstance, with a private constructor. Listener
 * storage comes from TypedDispatcher. This class adds the loop that hands each matching result to
 * the registered listeners.
 */
package com.application.zomato.exact.userLocationTracking.tracking.exact.dispatcher;

import com.application.zomato.exact.userLocationTracking.structure.ServiceType;
import com.application.zomato.exact.userLocationTracking.structure.TypedDispatcher;
import com.application.zomato.exact.userLocationTracking.tracking.exact.listener.ExactListener;
import com.application.zomato.exact.userLocationTracking.tracking.matching.models.MatchingData;

/**
 * Singleton that passes ExactTracker's matching data and EXACT lifecycle calls to every registered
 * ExactListener.
 */
public class ExactDispatcher extends TypedDispatcher<ExactListener> implements ExactListener {
    private static ExactDispatcher instance = new ExactDispatcher();

    public static ExactDispatcher getInstance() {
        return instance;
    }

    private ExactDispatcher() {
    }

    @Override
    public void dispatchMatchingData(MatchingData matchingData) {
        // Each listener receives the same MatchingData object, in getListeners order. Null entries
        // are skipped instead of breaking the whole delivery.
        for (ExactListener listener : getListeners()) {
            if (listener != null) {
                listener.dispatchMatchingData(matchingData);
            }
        }
    }

    @Override
    public ServiceType getServiceType() {
        return ServiceType.EXACT;
    }
}
