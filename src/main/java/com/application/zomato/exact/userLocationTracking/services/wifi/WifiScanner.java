/*
 * A single tracking component that runs Wi-Fi scans through ZomatoExactService and turns the
 * service's callbacks into WifiApReading lists for WifiResultDispatcher. Starting it launches the
 * service, or stops it at once if there is no context. The service then reports back through
 * WifiScanListener, and each callback is reposted to BackgroundHandler so that all handling
 * happens on that handler's thread. The running flag in ExactPreferences is the shared state:
 * setActive writes it, and the result and end-of-scan callbacks do nothing once it is false. The
 * error and unavailable cases still dispatch an empty list tagged with a reason.
 */
package com.application.zomato.exact.userLocationTracking.services.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.support.annotation.NonNull;

import com.application.zomato.exact.userLocationTracking.events.EventLogger;
import com.application.zomato.exact.userLocationTracking.events.types.BaseEvent;
import com.application.zomato.exact.userLocationTracking.events.types.WifiScanningEvent;
import com.application.zomato.exact.userLocationTracking.preferences.ExactPreferences;
import com.application.zomato.exact.userLocationTracking.services.wifi.dispatch.WifiResultDispatcher;
import com.application.zomato.exact.userLocationTracking.services.wifi.listeners.WifiResultListener;
import com.application.zomato.exact.userLocationTracking.services.wifi.listeners.WifiScanListener;
import com.application.zomato.exact.userLocationTracking.services.wifi.model.WifiApReading;
import com.application.zomato.exact.userLocationTracking.services.wifi.service.ZomatoExactService;
import com.application.zomato.exact.userLocationTracking.structure.BackgroundHandler;
import com.application.zomato.exact.userLocationTracking.structure.TrackingComponent;
import com.application.zomato.exact.userLocationTracking.structure.TypedDispatcher;

import java.util.ArrayList;
import java.util.List;

public class WifiScanner extends TrackingComponent<WifiResultListener> implements
        WifiScanListener {

    /**
     * The instance is created eagerly when the class loads, and the private constructor keeps it
     * the only one.
     */
    private static WifiScanner instance = new WifiScanner();

    public static WifiScanner getInstance() {
        return instance;
    }

    private WifiScanner() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventLogger.logEvent(new WifiScanningEvent("OnStartScan"));
        Context context = getContext();
        // Without a context the service cannot be started, so the component stops itself
        // immediately instead of staying marked as running.
        if (context == null) {
            stop();
        } else {
            ZomatoExactService.start(context);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventLogger.logEvent(new WifiScanningEvent("OnStopScan"));
        // The service sets this static flag in onCreate and clears it in onDestroy, so the stop
        // request is sent only while a service instance is alive.
        if (ZomatoExactService.isScanning()) {
            ZomatoExactService.stop(getContext());
        }
    }

    @Override
    protected boolean shouldStartOnAdd() {
        return true;
    }

    /**
     * This function is used to check whether scanning is active or not.
     * This does not check whether scanning is currently active.
     * Instead, it checks if it is supposed to be active.
     *
     * @return true if scanning enabled
     */
    @Override
    public boolean isEnabled() {
        // Reads the persisted flag written by setActive, not the service's scanningActive flag.
        return ExactPreferences.WifiTracking.isRunning();
    }

    @Override
    protected void setActive(boolean active) {
        ExactPreferences.WifiTracking.setRunning(active);
    }

    @Override
    protected TypedDispatcher<WifiResultListener> getDispatcher() {
        return WifiResultDispatcher.getInstance();
    }

    @NonNull
    @Override
    protected BaseEvent createEvent(String action, String info) {
        return new WifiScanningEvent(action, info);
    }

    @Override
    public void onResults(final List<ScanResult> results, final String timestampAccuracy) {
        BackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // Results that arrive after the component was switched off are dropped here rather
                // than dispatched.
                if (!isEnabled()) {
                    return;
                }

                // A null list dispatches nothing, and null entries are skipped. For example, 5
                // results with one null entry become 4 readings.
                if (results != null) {
                    EventLogger.logEvent(createEvent("ScanResult", "Number of AP= " + results.size()));

                    ArrayList<WifiApReading> wifiApReadings = new ArrayList<>();
                    for (ScanResult scanResult : results) {
                        if (scanResult != null) {
                            WifiApReading wifiApReading = new WifiApReading(scanResult);
                            wifiApReadings.add(wifiApReading);
                        }
                    }

                    WifiResultDispatcher.getInstance().onResults(wifiApReadings, timestampAccuracy);
                }
            }
        });
    }

    @Override
    public void onTimeout() {
        BackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // A timeout is only logged here, because the service follows it with the cached
                // results through onResults tagged "CACHED".
                EventLogger.logEvent(createEvent("WifiScanTimeout", ""));
            }
        });
    }

    @Override
    public void onError() {
        BackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                EventLogger.logEvent(createEvent("WifiScanError", ""));
                // An empty list tagged "SCAN_ERROR" in place of the accuracy value tells listeners
                // the scan ended without data.
                WifiResultDispatcher.getInstance().onResults(new ArrayList<WifiApReading>(), "SCAN_ERROR");
            }
        });
    }

    @Override
    public void onUnavailable() {
        BackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                EventLogger.logEvent(createEvent("WifiScanNotAvailable", ""));
                // As with errors, listeners receive an empty list, this time tagged
                // "SCAN_UNAVAILABLE".
                WifiResultDispatcher.getInstance().onResults(new ArrayList<WifiApReading>(), "SCAN_UNAVAILABLE");
            }
        });
    }

    @Override
    public void onScanFinished() {
        BackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // The enabled check keeps a late callback from stopping a component that has
                // already been switched off.
                if (isEnabled()) {
                    stop();
                }
            }
        });
    }

    @Override
    public void onScanCancelled() {
        BackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isEnabled()) {
                    // A cancelled scan ends through finish() instead of stop(), so the two
                    // outcomes go through different paths in the base component.
                    finish();
                }
            }
        });
    }
}
