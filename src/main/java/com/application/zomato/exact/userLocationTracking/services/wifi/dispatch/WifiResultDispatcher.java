/*
 * A single dispatcher that fans processed Wi-Fi readings out to every registered listener. Because
 * it is itself a WifiResultListener, producers call it exactly as they would call one listener.
 */
package com.application.zomato.exact.userLocationTracking.services.wifi.dispatch;

import com.application.zomato.exact.userLocationTracking.services.wifi.listeners.WifiResultListener;
import com.application.zomato.exact.userLocationTracking.services.wifi.model.WifiApReading;
import com.application.zomato.exact.userLocationTracking.structure.ServiceType;
import com.application.zomato.exact.userLocationTracking.structure.TypedDispatcher;

import java.util.List;

public class WifiResultDispatcher extends TypedDispatcher<WifiResultListener> implements WifiResultListener {

    private static WifiResultDispatcher instance = new WifiResultDispatcher();

    public static WifiResultDispatcher getInstance() {
        return instance;
    }

    private WifiResultDispatcher() {
    }

    @Override
    public void onResults(List<WifiApReading> readings, String timestampAccuracy) {
        // The listener list comes from the base TypedDispatcher, and each listener is called in
        // turn on the caller's thread.
        for (WifiResultListener listener: getListeners()) {
            if (listener == null) {
                return;
            }

            listener.onResults(readings, timestampAccuracy);
        }
    }

    @Override
    public ServiceType getServiceType() {
        // The WIFI service type identifies which kind of tracking this dispatcher serves.
        return ServiceType.WIFI;
    }
}
