/*
 * The callbacks the scanning service sends to its controller: raw results, timeout, the two
 * failure modes, and whether the service ended finished or cancelled.
 */
package com.application.zomato.exact.userLocationTracking.services.wifi.listeners;

import android.net.wifi.ScanResult;

import java.util.List;

public interface WifiScanListener {

    void onResults(List<ScanResult> readings, String timestampAccuracy);

    void onTimeout();
    void onError();
    void onUnavailable();

    void onScanFinished();
    void onScanCancelled();
}
