/*
 * A started service that runs one Wi-Fi scan and reports the outcome to WifiScanner through
 * WifiScanListener. onCreate sets the static scanning flag and registers a receiver for scan
 * results. onStartCommand then either asks WifiManager to scan and arms a timeout, or reports an
 * error or unavailability and stops. If the results broadcast arrives first, it cancels the
 * timeout and delivers fresh results; if the timeout fires first, it delivers cached results.
 * Either way the service then stops itself. onDestroy clears the flag, cancels the timeout,
 * unregisters the receiver, and calls onScanFinished or onScanCancelled depending on scanFinished.
 */
package com.application.zomato.exact.userLocationTracking.services.wifi.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.application.zomato.exact.userLocationTracking.preferences.ExactPreferences;
import com.application.zomato.exact.userLocationTracking.events.EventLogger;
import com.application.zomato.exact.userLocationTracking.events.types.WifiScanningEvent;
import com.application.zomato.exact.userLocationTracking.services.wifi.WifiScanner;
import com.application.zomato.exact.userLocationTracking.services.wifi.listeners.WifiScanListener;
import com.application.zomato.exact.userLocationTracking.structure.BackgroundHandler;
import com.application.zomato.exact.userLocationTracking.structure.HandlerBroadcastReceiver;
import com.zomato.logging.CrashReporter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ZomatoExactService extends Service {

    private static final String logTag = ZomatoExactService.class.getSimpleName();

    private WifiManager wifiManager;
    private WifiScanListener listener;
    /**
     * This is set before stopSelf on the error, unavailable and timeout paths, and onDestroy reads
     * it to choose between the finished and cancelled callbacks.
     */
    private boolean scanFinished = false;

    /**
     * The flag is static so WifiScanner can check it without holding a service reference. It is
     * true from onCreate until onDestroy.
     */
    private static boolean scanningActive = false;

    public static void start(Context context) {
        Intent startIntent = new Intent(context, ZomatoExactService.class);
        context.startService(startIntent);
    }

    public static void stop(Context context) {
        Intent stopIntent = new Intent(context, ZomatoExactService.class);
        context.stopService(stopIntent);
    }

    public class LocalBinder extends Binder {
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // The binder declares no methods, so a client that binds gets no API from it.
        return new LocalBinder();
    }

    public static boolean isScanning() {
        return scanningActive;
    }

    private static void setScanning(boolean active) {
        scanningActive = active;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        setScanning(true);

        //Get wifi manager
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        //Set a wifi scan listener from tracking component
        listener = WifiScanner.getInstance().castTo(WifiScanListener.class);

        //Register a receiver for scan results
        registerReceiver(scanResultReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (isHotspotOff()) { //Scanning is not available while hotspot is on
            // startScan returns false when the system rejects the request, and that case is
            // reported as an error.
            if (!wifiManager.startScan()) {
                if (listener != null) {
                    listener.onError();
                    scanFinished = true;
                    this.stopSelf();
                }
            } else {
                // Remove any previous timeout tasks
                BackgroundHandler.cancel(timeoutTask);

                //Scan started successfully. Set a timer to read cached scan results after the scan timeout
                BackgroundHandler.postDelayed(timeoutTask, ExactPreferences.WifiTracking.getWifiScanTimeout());
                // The wall-clock time of the request is stored so the receiver can log how long
                // the results took to arrive.
                ExactPreferences.WifiTracking.setTimestampOnScan(System.currentTimeMillis());
            }

        } else {
            if (listener != null) {
                listener.onUnavailable();
                scanFinished = true;
                this.stopSelf();
            }
        }

        // START_NOT_STICKY stops the system from recreating the service after killing it, so a new
        // scan needs a new start call.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        setScanning(false);

        BackgroundHandler.cancel(timeoutTask);

        try {
            // unregisterReceiver throws if the receiver is not registered, and that failure is
            // logged so the rest of the teardown still runs.
            unregisterReceiver(scanResultReceiver);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

        if (listener != null) {
            if (scanFinished) {
                listener.onScanFinished();
            } else {
                listener.onScanCancelled();
            }
        }
    }

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // The flag check makes a timeout that runs after onDestroy do nothing.
            if (isScanning()) {
                if (listener != null) {
                    //Notify listener about timeout
                    listener.onTimeout();

                    //Deliver cached scan results
                    if (wifiManager != null) {
                        List<ScanResult> results = wifiManager.getScanResults();
                        listener.onResults(results, "CACHED");
                    }
                }

                //Allow the service to die normally now
                scanFinished = true;
                stopSelf();
            }
        }
    };

    private final HandlerBroadcastReceiver scanResultReceiver = new HandlerBroadcastReceiver() {

        @Override
        public void handleIntent(Intent intent, Context context) {
            //Cancel timeout task. This will reject the cached scan results in the runnable above.
            BackgroundHandler.cancel(timeoutTask);

            // Elapsed time in whole seconds since the request. For example, a request at 10000 ms
            // and a broadcast at 14500 ms log "4".
            long diff = (System.currentTimeMillis() - ExactPreferences.WifiTracking.getTimestampOnScan()) / 1000;
            EventLogger.logEvent(new WifiScanningEvent("ScanTimestampDiff", String.valueOf(diff)));

            //Deliver fresh results read from the wifi manager
            List<ScanResult> results = wifiManager.getScanResults();
            if (listener != null) {
                listener.onResults(results, "FRESH");
            }

            //Allow the service to die normally now
            stopSelf();
        }
    };

    private boolean isHotspotOff() {
        boolean isOff = true;
        try {
            // isWifiApEnabled is not part of the public WifiManager API, so it is looked up and
            // invoked by reflection.
            final Method method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            isOff = !(Boolean) method.invoke(wifiManager);
        } catch (final NoSuchMethodException | InvocationTargetException | IllegalArgumentException | ClassCastException | IllegalAccessException e) {
            e.printStackTrace();
            // On any of the caught reflection failures isOff stays true, so a scan is still
            // attempted.
            CrashReporter.logException(e);
        }

        return isOff;
    }
}
