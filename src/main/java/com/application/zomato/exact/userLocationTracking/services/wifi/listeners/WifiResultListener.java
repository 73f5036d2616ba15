/*
 * The callback contract for consumers of processed readings. In this code timestampAccuracy is
 * "FRESH", "CACHED", "SCAN_ERROR" or "SCAN_UNAVAILABLE".
 */
package com.application.zomato.exact.userLocationTracking.services.wifi.listeners;

import com.application.zomato.exact.userLocationTracking.services.wifi.model.WifiApReading;
import com.application.zomato.exact.userLocationTracking.structure.interfaces.ServiceListener;

import java.util.List;

public interface WifiResultListener extends ServiceListener {

    void onResults(List<WifiApReading> readings, String timestampAccuracy);
}
