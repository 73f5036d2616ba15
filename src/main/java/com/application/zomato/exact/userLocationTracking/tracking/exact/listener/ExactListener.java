package com.application.zomato.exact.userLocationTracking.tracking.exact.listener;

import com.application.zomato.exact.userLocationTracking.structure.interfaces.ServiceListener;
import com.application.zomato.exact.userLocationTracking.tracking.matching.models.MatchingData;

/**
 * Receives the matching data that ExactTracker builds from a location fix and a Wi-Fi scan.
 */
public interface ExactListener extends ServiceListener {
    void dispatchMatchingData(MatchingData matchingData);
}
