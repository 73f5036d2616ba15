/*
 * Singleton that runs WiFi data collection. While active, it listens to WifiScanner, stores each
 * scan's access-point readings under the session's restaurant id, and counts finished scans toward
 * a batch. The running flag and the scan count live in CollectionConfig, so they are shared with
 * any code that reads those preferences. Each WIFI finish unregisters the listener and advances
 * progress through CollectionNotifier. It then either re-registers after the configured interval
 * or calls finish() once the batch is complete. A CollectionSession must be set through
 * setCallback before any results are stored, and requestDataSync hands the stored data to
 * CollectionDataSyncIntentService.
 */
package com.application.zomato.exact.userLocationTracking.collection;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.application.zomato.exact.userLocationTracking.events.EventLogger;
import com.application.zomato.exact.userLocationTracking.events.types.BaseEvent;
import com.application.zomato.exact.userLocationTracking.events.types.CollectionEvent;
import com.application.zomato.exact.userLocationTracking.collection.contracts.CollectionListener;
import com.application.zomato.exact.userLocationTracking.collection.contracts.CollectionSession;
import com.application.zomato.exact.userLocationTracking.collection.notifier.CollectionNotifier;
import com.application.zomato.exact.userLocationTracking.collection.payload.CollectionPayload;
import com.application.zomato.exact.userLocationTracking.collection.services.CollectionDataSyncIntentService;
import com.application.zomato.exact.userLocationTracking.preferences.ExactPreferences.CollectionConfig;
import com.application.zomato.exact.userLocationTracking.preferences.GeoDatabase;
import com.application.zomato.exact.userLocationTracking.services.wifi.WifiScanner;
import com.application.zomato.exact.userLocationTracking.services.wifi.listeners.WifiResultListener;
import com.application.zomato.exact.userLocationTracking.services.wifi.model.WifiApReading;
import com.application.zomato.exact.userLocationTracking.structure.BackgroundHandler;
import com.application.zomato.exact.userLocationTracking.structure.ServiceType;
import com.application.zomato.exact.userLocationTracking.structure.TrackingComponent;
import com.application.zomato.exact.userLocationTracking.structure.TypedDispatcher;

import java.util.List;

public class CollectionManager extends TrackingComponent<CollectionListener> implements WifiResultListener
{
    /**
     * A single instance is created eagerly, and the private constructor prevents any others.
     */
    private static CollectionManager instance = new CollectionManager();

    public static CollectionManager getInstance()
    {
        return instance;
    }

    private CollectionManager()
    { }

    /** ---------- callback ---------- **/

    private CollectionSession callback;

    /**
     * The session supplies the restaurant id tagged on stored scans and the restaurant that
     * CollectionActivity falls back to. While it is null, onResults discards every scan.
     */
    public void setCallback(CollectionSession callback)
    {
        this.callback = callback;
    }

    /**
     * Used to start collection module and its components
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        EventLogger.logEvent(new CollectionEvent("CollectionStarted"));
        // Registering as a WifiScanner listener is what routes scan results and WIFI finish events
        // to this class.
        registerWifiListener(true);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        EventLogger.logEvent(new CollectionEvent("CollectionStopped"));
        // Resetting the count means the next start begins its batch, and its progress, at zero.
        CollectionConfig.resetCurrentWifiScanCount();
        registerWifiListener(false);
    }

    /**
     * Register for the wifi service to be notified of wifi scanning events
     */
    private void registerWifiListener(boolean register)
    {
        if (register)
        {
            WifiScanner.getInstance().addListener(this);
        }
        else
        {
            WifiScanner.getInstance().removeListener(this);
        }
    }

    @Override
    public boolean isEnabled()
    {
        // Enabled means the persisted running flag is set, and setActive is the method that writes
        // it.
        return CollectionConfig.isRunning();
    }

    @Override
    protected void setActive(boolean active)
    {
        CollectionConfig.setRunning(active);
    }

    @NonNull
    @Override
    protected TypedDispatcher<CollectionListener> getDispatcher()
    {
        return CollectionNotifier.getInstance();
    }

    @NonNull
    @Override
    protected BaseEvent createEvent(String event, String name)
    {
        return new CollectionEvent(event, name);
    }

    /**
     * Start and stop events from other services need no handling here.
     */
    @Override
    public void onStart(ServiceType service)
    {

    }

    @Override
    public void onStop(ServiceType service)
    {

    }

    /**
     * Called when ServiceType has finished its operation
     *
     * @param service enum corresponding to the ServiceType
     */
    @Override
    public void onFinish(ServiceType service)
    {
        switch (service)
        {
            case WIFI:

                // The listener is removed between scans and added back only by the delayed task in
                // scheduleNextScan.
                registerWifiListener(false);
                boolean restartRequired = advanceProgress();
                if (restartRequired) {
                    scheduleNextScan();
                } else {
                    finish();
                }

                break;

        }
    }

    /**
     * Post a delayed request for the next scan
     */
    private void scheduleNextScan()
    {
        if (isEnabled()) // double check if collection is actually running
        {
            BackgroundHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // This is checked again when the delayed task runs, because collection may
                    // have been stopped during the interval. Without the check, a stopped session
                    // would resume listening.
                    if (isEnabled())
                    {
                        registerWifiListener(true);
                    }
                }
            }, CollectionConfig.getWifiScanInterval());
        }
    }

    /**
     * Used to update the progress associated with the particular collection
     * session, using the current number of scan events that occurred in an ongoing session
     * and the total number of scan events
     *
     * @return true if there are more scans remaining
     */
    private boolean advanceProgress()
    {
        // Example: with a batch of 4 and 2 scans already counted, scanCount becomes 3 and progress
        // is (3*100)/4 = 75. Integer division truncates, so a batch of 3 reports 33 and then 66
        // before reaching 100.
        int scanCount = CollectionConfig.getCurrentWifiScanCount();
        int splits = CollectionConfig.getWifiScanCountPerBatch();
        scanCount++;

        CollectionNotifier.getInstance().onProgress((scanCount * 100) / splits);

        // On the last scan of the batch, the stored count is reset and listeners receive a count
        // of 0, so the next batch starts fresh. Otherwise the incremented count is saved for the
        // next call.
        if (scanCount == splits)
        {
            CollectionConfig.resetCurrentWifiScanCount();
            CollectionNotifier.getInstance().onCount(0);
            return false;
        }
        else
        {
            CollectionConfig.setCurrentWifiScanCount(scanCount);
            return true;
        }
    }


    /** ---------- Wifi Scanner ---------- **/

    /**
     * In case of successful wifi scan
     */
    @Override
    public void onResults(List<WifiApReading> results, String scanId)
    {
        if (this.callback != null)
        {
            CollectionPayload collectionEntity = new CollectionPayload();
            // The stored scan id is the current time in milliseconds, not the scanId argument that
            // WifiScanner passes in.
            collectionEntity.setScanId(System.currentTimeMillis() + "");
            collectionEntity.setRestaurantId(this.callback.getRestaurantId());
            collectionEntity.setRouters(results);
            GeoDatabase.CollectionDataDao.insertCollectionData(collectionEntity);
        }
    }

    /**
     * Used to request a sync of collected data
     */
    public void requestDataSync()
    {
        EventLogger.logEvent(new CollectionEvent("CollectionDataSyncRequested"));

        // The service is started with the context provided by the base component.
        Intent intent = new Intent(getContext(), CollectionDataSyncIntentService.class);
        getContext().startService(intent);
    }

    public CollectionSession getCallback()
    {
        return callback;
    }
}
