/*
 * Runs a round of background syncs and calls UserLocationTracker.onLaunch once the counted syncs
 * have all reported back and at least one of them brought a change. startSyncTasks starts geofence
 * sync, configuration sync, matching and collection, but only the geofence and configuration
 * requests increment pendingCount. Their four callbacks each post to BackgroundHandler, decrement
 * the count there, and either mark a change or just check. When the count is zero with
 * configChanged set, stopIfIdle clears the flag and calls onLaunch. Failures and an unchanged
 * configuration only decrement and check, so on their own they do not trigger onLaunch.
 */
package com.application.zomato.exact.userLocationTracking.sync;

import android.support.annotation.WorkerThread;

import com.application.zomato.exact.userLocationTracking.UserLocationTracker;
import com.application.zomato.exact.userLocationTracking.collection.CollectionManager;
import com.application.zomato.exact.userLocationTracking.configuration.ConfigurationSync;
import com.application.zomato.exact.userLocationTracking.configuration.dispatch.ConfigurationListenerHub;
import com.application.zomato.exact.userLocationTracking.configuration.listeners.ConfigurationListener;
import com.application.zomato.exact.userLocationTracking.events.EventLogger;
import com.application.zomato.exact.userLocationTracking.events.types.SyncTypeEvent;
import com.application.zomato.exact.userLocationTracking.preferences.ExactPreferences;
import com.application.zomato.exact.userLocationTracking.preferences.GeoDatabase;
import com.application.zomato.exact.userLocationTracking.services.geofence.GeofenceManager;
import com.application.zomato.exact.userLocationTracking.services.geofence.callbacks.GeofenceResultListener;
import com.application.zomato.exact.userLocationTracking.services.geofence.dispatch.GeofenceResultDispatcher;
import com.application.zomato.exact.userLocationTracking.services.geofence.models.FenceData;
import com.application.zomato.exact.userLocationTracking.structure.BackgroundHandler;
import com.application.zomato.exact.userLocationTracking.tracking.matching.MatchingManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ConfigSyncManager implements ConfigurationListener, GeofenceResultListener {

    /**
     * Built when the class loads, so the constructor's calls to GeofenceResultDispatcher and
     * ConfigurationListenerHub run before any getInstance caller uses the instance.
     */
    private static ConfigSyncManager instance = new ConfigSyncManager();

    public static ConfigSyncManager getInstance() {
        return instance;
    }

    // Number of syncs started that have not reported back yet
    AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * Set when a sync reported new data. It is read and cleared only inside the posted callbacks
     * and the helpers they call.
     */
    private boolean configChanged = false;

    private ConfigSyncManager() {
        // Passes this instance to each hub's onEvent; with the eager singleton, both calls happen
        // exactly once.
        GeofenceResultDispatcher.getInstance().onEvent(this);
        ConfigurationListenerHub.getInstance().onEvent(this);
    }

    /**
     * Matching and collection are started here but not counted, so only the first two requests
     * affect when onLaunch is called.
     */
    public void startSyncTasks() {
        syncGeofences();
        requestConfigurationSync();
        startMatching();
        startCollection();
    }

    /**
     * A refresh is needed only while tracking is enabled and the stored dwelling geofences are
     * null or empty; with tracking off this returns false.
     */
    private boolean needsGeofenceRefresh() {
        boolean refreshNeeded = false;
        if (ExactPreferences.TrackingEnabled.isTrackingEnabled()) {
            String dwellingStatus[] = ExactPreferences.GeofenceState.DwellingGeofences.getDwellingGeofences();
            if (dwellingStatus == null || dwellingStatus.length <= 0) {
                refreshNeeded = true;
            }
        }
        return refreshNeeded;
    }

    /**
     * Returns true unconditionally, so requestConfigurationSync counts and starts a sync on every
     * call.
     */
    private boolean canSyncConfiguration() {
        return true;
    }

    private boolean isSyncEnabled() {
        return ExactPreferences.TrackingEnabled.isTrackingEnabled();
    }

    /**
     * Collection sync is requested only when collection is enabled and the unsynced count is
     * non-zero; for example, enabled with 0 unsynced collections gives false.
     */
    private boolean canCollectData() {
        boolean result = false;
        if (ExactPreferences.TrackingEnabled.isCollectionEnabled()) {
            result = (GeoDatabase.UnsyncedCollectionCounter.countUnsyncedCollections() != 0);
        }
        return result;
    }

    @WorkerThread
    public boolean syncGeofences() {
        boolean started = false;
        if (!needsGeofenceRefresh()) {
            started = false;
        } else {
            // The sync is counted before the request is made, so the decrement from
            // onFencesFetched or onFetchFailed already has a matching increment in place.
            pendingCount.incrementAndGet();
            GeofenceManager.getInstance().requestSync();
            started = true;
        }
        return started;
    }

    @WorkerThread
    public boolean requestConfigurationSync() {
        boolean started = false;
        if(!canSyncConfiguration()) {
            started = false;
        } else {
            pendingCount.incrementAndGet();
            // Logged before the sync starts, so the request appears ahead of any
            // "SameConfigurationFound" result in the event log.
            EventLogger.logEvent(new SyncTypeEvent("ConfigurationSyncRequested"));
            ConfigurationSync.start();
            started = true;
        }
        return started;
    }

    /**
     * Not counted in pendingCount; the return value only tells whether tracking was enabled.
     */
    public boolean startMatching() {
        boolean started = false;
        if(!isSyncEnabled()){
            started = false;
        } else {
            MatchingManager.getInstance().start();
            started = true;
        }
        return started;
    }

    public boolean startCollection() {
        boolean started = false;
        if(!canCollectData()) {
            started = false;
        } else {
            CollectionManager.getInstance().requestDataSync();
            started = true;
        }
        return started;
    }

    @Override
    public void onConfigurationSynced(final boolean synced) {
        BackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // Worked example: after startSyncTasks counted both syncs, the count is 2. This
                // decrement leaves 1, markChanged sets configChanged, and stopIfIdle does nothing
                // until the fence callback brings the count to 0 and onLaunch runs.
                pendingCount.decrementAndGet();
                if (synced) {
                    // Calling syncGeofences before markChanged raises the count first, so onLaunch
                    // also waits for this new fence fetch.
                    if(needsGeofenceRefresh()){
                        syncGeofences();
                    }
                    markChanged();
                } else {
                    // An unchanged configuration leaves configChanged alone. It leads to onLaunch
                    // only if an earlier callback already marked a change and this was the last
                    // pending sync.
                    EventLogger.logEvent(new SyncTypeEvent("SameConfigurationFound"));
                    stopIfChanged();
                }
            }
        });
    }

    @Override
    public void onConfigurationError(Exception ex) {
        BackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // An error only releases its slot in the count; it can complete a round that
                // another callback already marked as changed.
                pendingCount.decrementAndGet();
                stopIfChanged();
            }
        });
    }

    @Override
    public void onFencesFetched(ArrayList<FenceData> devices) {
        BackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                pendingCount.decrementAndGet();
                // Any completed fence fetch marks a change, whatever the list holds.
                markChanged();
            }
        });
    }

    @Override
    public void onFetchFailed(Exception ex) {
        // Like the other callbacks, this one updates the count on BackgroundHandler.
        BackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                pendingCount.decrementAndGet();
                stopIfChanged();
            }
        });
    }

    @WorkerThread
    private void markChanged() {
        // The flag is set before the check, so this callback's own change is seen when the count
        // has already reached 0.
        configChanged = true;
        stopIfChanged();
    }

    // Notifies the tracker once every pending sync has reported back
    @WorkerThread
    private void stopIfIdle() {
        // The count is read after the caller's decrement; a value above 0 leaves configChanged set
        // so that a later callback can call onLaunch.
        if (pendingCount.intValue() == 0) {
            configChanged = false;
            UserLocationTracker.onLaunch();
        }
    }

    private void stopIfChanged() {
        // Without a recorded change, reaching 0 pending syncs does nothing, so a round made up
        // only of failures or an unchanged configuration does not call onLaunch.
        if(configChanged) {
            stopIfIdle();
        }
    }
}
