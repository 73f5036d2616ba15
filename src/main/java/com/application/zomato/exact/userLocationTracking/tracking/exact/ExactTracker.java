/*
 * Runs one exact-location session at a time. It subscribes to GeoLocationService, turns on Wi-Fi
 * scanning once a location arrives, and pairs each Wi-Fi scan with the last stored location and
 * the session's transaction id in a MatchingData record sent through ExactDispatcher. Session
 * state sits in ExactPreferences.ExactState: the transaction id set in onStart, the aggressive
 * tracking id set by startTransaction and cleared when aggressive mode ends or on stop, the last
 * location, and the subscription flags. TrackingManager drives the aggressive part through
 * startTransaction, pauseTransaction and resumeTransaction, and a service stop ends the tracker
 * only once neither geolocation nor Wi-Fi is enabled.
 */
package com.application.zomato.exact.userLocationTracking.tracking.exact;

import android.location.Location;
import android.support.annotation.NonNull;

import com.application.zomato.exact.userLocationTracking.preferences.ExactPreferences;
import com.application.zomato.exact.userLocationTracking.events.EventLogger;
import com.application.zomato.exact.userLocationTracking.events.types.BaseEvent;
import com.application.zomato.exact.userLocationTracking.events.types.ExactEvent;
import com.application.zomato.exact.userLocationTracking.services.geoLocation.GeoLocationService;
import com.application.zomato.exact.userLocationTracking.services.geoLocation.LocationMode;
import com.application.zomato.exact.userLocationTracking.services.geoLocation.listeners.GeoLocationModeListener;
import com.application.zomato.exact.userLocationTracking.services.geofence.GeofenceManager;
import com.application.zomato.exact.userLocationTracking.services.wifi.WifiScanner;
import com.application.zomato.exact.userLocationTracking.services.wifi.listeners.WifiResultListener;
import com.application.zomato.exact.userLocationTracking.services.wifi.model.WifiApReading;
import com.application.zomato.exact.userLocationTracking.structure.ServiceType;
import com.application.zomato.exact.userLocationTracking.structure.TrackingComponent;
import com.application.zomato.exact.userLocationTracking.structure.TypedDispatcher;
import com.application.zomato.exact.userLocationTracking.tracking.exact.dispatcher.ExactDispatcher;
import com.application.zomato.exact.userLocationTracking.tracking.exact.listener.ExactListener;
import com.application.zomato.exact.userLocationTracking.tracking.exact.model.LastLocation;
import com.application.zomato.exact.userLocationTracking.tracking.matching.models.MatchingData;
import com.application.zomato.exact.userLocationTracking.AppUtils;

import java.util.List;
import java.util.UUID;

public class ExactTracker extends TrackingComponent<ExactListener>
        implements GeoLocationModeListener, WifiResultListener {

    // single instance
    private static ExactTracker INSTANCE = new ExactTracker();

    public static ExactTracker getInstance() {
        return INSTANCE;
    }

    // initialization
    private ExactTracker() {
    }

    @Override
    protected void markStarted() {
        super.markStarted();
        // Restores only the geolocation and Wi-Fi subscriptions flagged as active in preferences.
        if (ExactPreferences.ExactState.isGeolocationSubscribed()) {
            setGeolocationTracking(true);
        }
        if (ExactPreferences.ExactState.isWifiSubscribed()) {
            setWifiTracking(true);
        }
    }

    @Override
    protected void stop() {
        super.stop();
        EventLogger.logEvent(new ExactEvent("ExactStopped"));
    }


    @Override
    protected void finish() {
        super.finish();
        // The finish event is marked as a UI event through an anonymous subclass; the stop event
        // above is not.
        EventLogger.logEvent(new ExactEvent("ExactFinished") {
            @Override
            public boolean isUiEvent() {
                return true;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start makes a new transaction id, which every later MatchingData record of this
        // session carries.
        String trackingId = createTransactionId();
        ExactPreferences.ExactState.setExactTransactionId(trackingId);
        EventLogger.logEvent(new ExactEvent("ExactStarted", trackingId) {
            @Override
            public boolean isUiEvent() {
                return true;
            }

            @Override
            public String getExtra1() {
                // Built when getExtra1 is called, so it reflects the dwelling geofences stored at
                // that moment.
                return GeofenceManager.buildTrackingData(ExactPreferences.GeofenceState.DwellingGeofences.getDwellingGeofences());
            }
        });
        // Wi-Fi is not subscribed here; onLocationChanged adds it once a location arrives.
        setGeolocationTracking(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing both ids makes onResults drop later scans and lets the next startTransaction
        // create a fresh aggressive id.
        ExactPreferences.ExactState.clearExactTransactionId();
        ExactPreferences.ExactState.clearAggressiveTrackingId();
        setGeolocationTracking(false);
        setWifiTracking(false);
    }

    @Override
    public boolean isEnabled() {
        return ExactPreferences.ExactState.isExactRunning();
    }

    @Override
    protected void setActive(boolean active) {
        ExactPreferences.ExactState.setExactRunning(active);
    }

    @Override
    protected TypedDispatcher<ExactListener> getDispatcher() {
        return ExactDispatcher.getInstance();
    }

    @Override
    @NonNull
    protected BaseEvent createEvent(String msg, String extra) {
        return new ExactEvent(msg, extra);
    }

    // geolocation listener
    @Override
    public void onModeSet(LocationMode mode) {

    }

    @Override
    public void onModeCleared(LocationMode mode) {
        // Only clearing AGGRESSIVE mode has an effect. Removing the aggressive id makes
        // hasTransaction false, so the next startTransaction creates a new id and requests
        // aggressive location again.
        if(mode == null) {
            return;
        }
        switch (mode) {
            case AGGRESSIVE:
                ExactPreferences.ExactState.clearAggressiveTrackingId();
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The int cast cuts accuracy to whole metres, so 12.7 is stored as 12. Every fix also
        // calls setWifiTracking(true).
        ExactPreferences.ExactState.setLastReceivedLocation(new LastLocation(location.getLatitude(), location.getLongitude(), (int) location.getAccuracy()));
        setWifiTracking(true);
    }

    @Override
    public void onSecurityError(SecurityException e) {
        // A permission failure ends the whole tracker.
        stop();
    }

    // wifi listener
    @Override
    public void onResults(List<WifiApReading> readings, String source) {
        LastLocation lastLocation = ExactPreferences.ExactState.getLastReceivedLocation();
        // Scans are dropped until a location is stored, and also while no transaction id is set,
        // for example after onStop cleared it.
        if (lastLocation == null) {
            return;
        }
        String transactionId = ExactPreferences.ExactState.getExactTransactionId();
        if (transactionId == null) {
            return;
        }
        MatchingData matchingData = new MatchingData();
        // The id is the current epoch millis as text; the timestamp comes from a second clock read
        // and may differ from it by a millisecond.
        matchingData.setId(String.valueOf(System.currentTimeMillis()));
        matchingData.setTimestamp(System.currentTimeMillis());
        matchingData.setTransactionId(transactionId);
        // Null when no aggressive transaction is running.
        matchingData.setAggressiveTrackingId(ExactPreferences.ExactState.getAggressiveTrackingId());
        matchingData.setApproximation(false);
        matchingData.setLatitude(lastLocation.getLatitude());
        matchingData.setLongitude(lastLocation.getLongitude());
        matchingData.setAccuracy(lastLocation.getAccuracy());
        matchingData.setWifiReadings(readings);
        matchingData.setSource(source);
        // Registered listeners such as TrackingManager receive the record; TrackingManager adds
        // the transaction group and submits it.
        ExactDispatcher.getInstance().dispatchMatchingData(matchingData);
    }

    public void setGeolocationTracking(boolean val) {
        ExactPreferences.ExactState.setGeolocationSubscribed(val);
        if (val) {
            GeoLocationService.getInstance().addListener(this);
        } else {
            GeoLocationService.getInstance().removeListener(this);
        }
    }

    public void setWifiTracking(boolean val) {
        // The flag is always written, but the listener is removed only while WifiScanner reports
        // itself enabled.
        ExactPreferences.ExactState.setWifiSubscribed(val);
        if (val) {
            WifiScanner.getInstance().addListener(this);
        } else {
            if (WifiScanner.getInstance().isEnabled()) {
                WifiScanner.getInstance().removeListener(this);
            }
        }
    }


    @Override
    public void onStart(ServiceType type) {
        switch (type) {
            default:
                return;
        }
    }

    @Override
    public void onStop(ServiceType type) {
        switch (type) {
            // Losing one source stops the tracker only when the other is not enabled, so
            // geolocation stopping while Wi-Fi still scans keeps the session alive.
            case GEOLOCATION:
                setGeolocationTracking(false);
                if (!WifiScanner.getInstance().isEnabled()) {
                    stop();
                }
                break;
            case WIFI:
                setWifiTracking(false);
                if (!GeoLocationService.getInstance().isEnabled()) {
                    stop();
                }
                break;
        }
    }

    @Override
    public void onFinish(ServiceType type) {
        switch (type) {
            // Same rule as onStop, ending with finish().
            case GEOLOCATION:
                setGeolocationTracking(false);
                if (!WifiScanner.getInstance().isEnabled()) {
                    finish();
                }
                break;
            case WIFI:
                setWifiTracking(false);
                if (!GeoLocationService.getInstance().isEnabled()) {
                    finish();
                }
                break;
        }
    }


    public void startTransaction() {
        // Does nothing while an aggressive id exists, so repeated settle signals keep the same
        // aggressive session.
        if (hasTransaction()) {
            return;
        }
        String trackingId = createTransactionId();
        ExactPreferences.ExactState.setAggressiveTrackingId(trackingId);

        GeoLocationService.getInstance().requestAggressiveLocation();
    }

    public void pauseTransaction() {
        // Stops aggressive updates but keeps the aggressive id, so hasTransaction stays true and a
        // later startTransaction does nothing.
        GeoLocationService.getInstance().stopAggressiveLocation();
    }

    public boolean hasTransaction() {
        return ExactPreferences.ExactState.getAggressiveTrackingId() != null;
    }

    public void resumeTransaction() {
        // Resumes with dormant location requests, not aggressive updates.
        GeoLocationService.getInstance().requestDormantLocation();
    }

    private static String createTransactionId() {
        // The result has the form <random UUID>_<epoch millis>.
        return String.valueOf(UUID.randomUUID().toString() + "_" + System.currentTimeMillis());
    }
}
