/*
 * Runs fused location updates for a stack of location modes and passes each fix to listeners
 * through GeoLocationNotifier. A single shared instance keeps its running flag, mode stack, active
 * config and per-mode update counts in ExactPreferences.GeolocationState rather than in fields.
 * Setting a mode pushes it on the stack and re-requests updates so the new config applies. Each
 * fix then raises the count for the mode on top, and once the config's limit is reached that mode
 * is popped. Updates arrive by broadcast through a PendingIntent. Stopping removes them, clears
 * the stack and cancels all scheduled jobs.
 */
package com.application.zomato.exact.userLocationTracking.services.geoLocation;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.application.zomato.exact.userLocationTracking.AppUtils;
import com.application.zomato.exact.userLocationTracking.UserLocationTracker;
import com.application.zomato.exact.userLocationTracking.configuration.models.LocationRequestConfig;
import com.application.zomato.exact.userLocationTracking.events.EventLogger;
import com.application.zomato.exact.userLocationTracking.events.types.BaseEvent;
import com.application.zomato.exact.userLocationTracking.events.types.GeolocationTypeEvent;
import com.application.zomato.exact.userLocationTracking.preferences.ExactPreferences;
import com.application.zomato.exact.userLocationTracking.services.common.ApiConnectionManager;
import com.application.zomato.exact.userLocationTracking.services.geoLocation.dispatcher.GeoLocationNotifier;
import com.application.zomato.exact.userLocationTracking.services.geoLocation.listeners.GeoLocationModeListener;
import com.application.zomato.exact.userLocationTracking.services.geoLocation.listeners.LocationListener2;
import com.application.zomato.exact.userLocationTracking.services.geoLocation.listeners.Retainable;
import com.application.zomato.exact.userLocationTracking.services.geoLocation.receivers.LocationRequestBroadcastReceiver;
import com.application.zomato.exact.userLocationTracking.services.geoLocation.receivers.LocationResultHandler;
import com.application.zomato.exact.userLocationTracking.structure.EnabledDispatcher;
import com.application.zomato.exact.userLocationTracking.structure.TrackingComponent;
import com.application.zomato.exact.userLocationTracking.structure.TypedDispatcher;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.zomato.logging.CrashReporter;

/**
 * Acts both as the tracking component and as a LocationListener2, so fixes handed to it enter
 * through onLocationChanged below.
 */
public class GeoLocationService extends TrackingComponent<GeoLocationModeListener> implements Retainable, LocationListener2 {

    /**
     * Created eagerly when the class loads; getInstance returns this one object, and the private
     * constructor allows no other.
     */
    private static GeoLocationService instance = new GeoLocationService();

    private FirebaseJobDispatcher jobDispatcher;

    /**
     * Client for the Play services location API, built once with the component context; every
     * start or stop of updates goes through it and checks its connection first.
     */
    private ApiConnectionManager apiClient = new ApiConnectionManager(getContext(), LocationServices.API);

    public static GeoLocationService getInstance() {
        return instance;
    }

    private GeoLocationService() {
        // The failed and suspended callbacks get empty handlers, so a failed or suspended
        // connection triggers no action in this class.
        apiClient.setFailedCallback(new EnabledDispatcher<ConnectionResult>() {
            @Override
            protected void deliver(ConnectionResult result) {
            }
        });

        apiClient.setSuspendedCallback(new EnabledDispatcher<Integer>() {
            @Override
            protected void deliver(Integer integer) {
            }
        });
    }

    @Override
    public boolean isEnabled() {
        // Reads the running flag that setActive writes, so the enabled state lives in preferences
        // rather than in this object.
        return ExactPreferences.GeolocationState.isGeolocationRunning();
    }

    @Override
    protected void setActive(boolean active) {
        ExactPreferences.GeolocationState.setGeolocationRunning(active);
    }

    @Override
    protected TypedDispatcher<GeoLocationModeListener> getDispatcher() {
        return GeoLocationNotifier.getInstance();
    }

    @NonNull
    @Override
    protected BaseEvent createEvent(String type, String extra) {
        return new GeolocationTypeEvent(type, extra);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both update counters restart from zero on each start, so a limit counts only fixes
        // received after it.
        ExactPreferences.GeolocationState.resetAggressiveUpdateCount();
        ExactPreferences.GeolocationState.resetDormantUpdateCount();
        // Updates are requested only when some mode was already pushed; with an empty stack the
        // component stays idle until a request method sets a mode.
        if (ExactPreferences.GeolocationState.GeolocationModeStack.size() != 0) {
            requestUpdatesWhenConnected();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Updates are removed before the stack is cleared and jobs are cancelled, so no registered
        // PendingIntent or pending job remains once stopped.
        removeUpdatesWhenConnected();
        ExactPreferences.GeolocationState.GeolocationModeStack.clearStack();
        getJobDispatcher().cancelAll();
    }

    private void requestUpdatesWhenConnected() {
        // When the client is not yet connected, the start is deferred to the connected callback
        // and a connection is begun; otherwise updates start at once.
        if (apiClient.isConnected()) {
            startLocationUpdates();
        } else {
            apiClient.setConnectedCallback(new EnabledDispatcher<Bundle>() {
                @Override
                protected void deliver(Bundle bundle) {
                    startLocationUpdates();
                }
            });
            apiClient.connect();
        }
    }

    private void removeUpdatesWhenConnected() {
        // Uses the same deferral as requestUpdatesWhenConnected, since removing updates also needs
        // a connected client.
        if (apiClient.isConnected()) {
            stopLocationUpdates();
        } else {
            apiClient.setConnectedCallback(new EnabledDispatcher<Bundle>() {
                @Override
                protected void deliver(Bundle bundle) {
                    stopLocationUpdates();
                }
            });
            apiClient.connect();
        }
    }

    @Override
    @Nullable
    public <T> T castTo(Class<T> type) {
        // Requests for the result handler's type are answered with the LocationResultHandler
        // singleton rather than this object; other types fall back to the base lookup.
        if (AppUtils.isInstanceOf(type, LocationResultHandler.getInstance())) {
            return (T) LocationResultHandler.getInstance();
        } else {
            return super.castTo(type);
        }
    }

    private void startLocationUpdates() {
        // Without location permission the component logs the event and stops itself instead of
        // requesting updates.
        if (!UserLocationTracker.getInstance().hasLocationPermission()) {
            EventLogger.logEvent(new GeolocationTypeEvent("LocationPermissionNotGranted"));
            stop();
        } else {
            EventLogger.logEvent(new GeolocationTypeEvent("OnRequestLocationUpdates"));
            // The connection is checked again because this also runs from the connected callback;
            // when the client is not connected nothing is requested.
            if (apiClient.isConnected()) {
                try {
                    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient.getClient(), createLocationRequest(), createPendingIntent());
                } catch (SecurityException se) {
                    CrashReporter.logException(se);
                    onSecurityError(se);
                }
            }
        }
    }

    private void stopLocationUpdates() {
        EventLogger.logEvent(new GeolocationTypeEvent("OnStopLocationRequest"));
        if (apiClient.isConnected()) {
            // A new PendingIntent is built here, but with the same receiver intent and request
            // code as the one used to request updates, so Android treats the two as equal and
            // removes that registration.
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient.getClient(), createPendingIntent());
        }
    }

    private LocationRequest createLocationRequest() {
        LocationRequestConfig currentConfig = ExactPreferences.GeolocationState.getActiveConfig();
        LocationRequest locationRequest = new LocationRequest();
        // Interval and max wait come from the active config and priority from preferences, so a
        // mode change needs a new request to take effect.
        locationRequest.setInterval(currentConfig.getLocationRequestInterval());
        locationRequest.setPriority(ExactPreferences.GeolocationState.getLocationPriorityType());
        locationRequest.setMaxWaitTime(currentConfig.getLocationRequestMaxWaitTime());
        return locationRequest;
    }

    private PendingIntent createPendingIntent() {
        Intent intent = new Intent(getContext(), LocationRequestBroadcastReceiver.class);
        // The fixed request code and FLAG_UPDATE_CURRENT make every call produce a matching
        // PendingIntent, which lets stopLocationUpdates cancel the earlier request.
        return PendingIntent.getBroadcast(getContext(), 300, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onLocationChanged(Location location) {
        LocationRequestConfig currentConfig = ExactPreferences.GeolocationState.getActiveConfig();
        // With no mode on the stack or no stored config, the fix is counted as dormant against the
        // default dormant config.
        LocationMode currentMode = ExactPreferences.GeolocationState.GeolocationModeStack.peekCurrent();
        if (currentMode == null) {
            currentMode = LocationMode.DORMANT;
        }
        if (currentConfig == null) {
            currentConfig = ExactPreferences.GeolocationState.defaultDormantConfig;
        }

        // Both branches work the same way, each on its own counter. For example, with
        // getNumOfLocationRequest() returning 3 and the counter at 2, this fix raises it to 3 and
        // listeners still receive it. Then 3 <= 3 ends the mode, and clearMode pops it, returning
        // true only if another mode remains; otherwise finish() runs.
        switch (currentMode) {
            case AGGRESSIVE:
                int numOfRequests = ExactPreferences.GeolocationState.getAggressiveUpdateCount() + 1;
                ExactPreferences.GeolocationState.setAggressiveUpdateCount(numOfRequests);

                int maxNumOfRequestAllowed = currentConfig.getNumOfLocationRequest();

                EventLogger.logEvent(new GeolocationTypeEvent("LocationUpdateReceived", location.toString() + " MODE_AGGRESSIVE max = " + maxNumOfRequestAllowed + " numOfReq = " + numOfRequests));
                // Listeners get the fix before the limit check, so the last permitted fix is still
                // delivered.
                GeoLocationNotifier.getInstance().onLocationChanged(location);
                if (maxNumOfRequestAllowed <= numOfRequests) {
                    EventLogger.logEvent(new GeolocationTypeEvent("AggressiveLocationRequestFinished"));
                    // False means the stack is now empty or its top was not this mode, and the
                    // component finishes instead of continuing.
                    if (!clearMode(currentMode)) {
                        finish();
                    }
                }
                break;
            case DORMANT:
                int numOfRequestsDormant = ExactPreferences.GeolocationState.getDormantUpdateCount() + 1;
                ExactPreferences.GeolocationState.setDormantUpdateCount(numOfRequestsDormant);
                int maxNumOfRequestAllowedDormant = currentConfig.getNumOfLocationRequest();

                EventLogger.logEvent(new GeolocationTypeEvent("LocationUpdateReceived", location.toString() + " MODE_DORMANT max = " + maxNumOfRequestAllowedDormant + " numOfReq = " + numOfRequestsDormant));
                GeoLocationNotifier.getInstance().onLocationChanged(location);
                if (maxNumOfRequestAllowedDormant <= numOfRequestsDormant) {
                    EventLogger.logEvent(new GeolocationTypeEvent("DormantLocationFinished"));
                    if (!clearMode(currentMode)) {
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    public void onSecurityError(SecurityException se) {
        // Logs the message and passes the exception to every registered listener; the component
        // itself keeps running.
        EventLogger.logEvent(new GeolocationTypeEvent("OnSecurityException", se.getMessage()));
        GeoLocationNotifier.getInstance().onSecurityError(se);
    }


/*****************************Job Dispatcher**************************/

    private void initJobDispatcher() {
        if (jobDispatcher == null) {
            // The dispatcher is created lazily on first use, with a Google Play driver on the
            // component context.
            jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(getContext()));
        }
    }

    private FirebaseJobDispatcher getJobDispatcher() {
        // Goes through initJobDispatcher so that callers such as onStop never get null.
        if (jobDispatcher == null) {
            initJobDispatcher();
        }
        return jobDispatcher;
    }

/*****************************Job Dispatcher End************************/

    /****************** SERVICE CONTRACT *************************/

    @Override
    public boolean isRetained() {
        // Always reports itself as retained.
        return true;
    }

    private void restartIfEnabled() {
        // Updates are re-requested only while the running flag is set; otherwise a mode change
        // stays on the stack and applies at the next start.
        if (isEnabled()) {
            requestUpdatesWhenConnected();
        }
    }

    public void requestAggressiveLocation() {
        EventLogger.logEvent(new GeolocationTypeEvent("AggressiveLocationRequested"));
        setMode(LocationMode.AGGRESSIVE);
    }

    public void stopAggressiveLocation() {
        EventLogger.logEvent(new GeolocationTypeEvent("AggressiveLocationRequestStopped"));
        // The aggressive mode is popped only if it is on top; a mode pushed after it keeps it in
        // place.
        clearMode(LocationMode.AGGRESSIVE);
    }

    public void requestDormantLocation() {
        EventLogger.logEvent(new GeolocationTypeEvent("DormantLocationRequested"));
        setMode(LocationMode.DORMANT);
    }


    private void setMode(LocationMode mode) {
        ExactPreferences.GeolocationState.GeolocationModeStack.push(mode);
        boolean valid = true;
        // Pushing a mode resets its counter, so a repeated request restarts that mode's count from
        // zero.
        switch (mode) {
            case AGGRESSIVE:
                ExactPreferences.GeolocationState.resetAggressiveUpdateCount();
                break;
            case DORMANT:
                ExactPreferences.GeolocationState.resetDormantUpdateCount();
                break;
            default:
                valid = false;
        }

        // Re-requesting updates makes the new mode's interval, wait time and priority take effect
        // before listeners hear of the mode change.
        if (valid) {
            restartIfEnabled();
            GeoLocationNotifier.getInstance().onModeSet(mode);
        }
    }

    private boolean clearMode(LocationMode mode) {
        // The top is popped only when it matches. A non-matching top is left in place, and the
        // method returns false.
        LocationMode StackTopMode = ExactPreferences.GeolocationState.GeolocationModeStack.peekCurrent();
        if (StackTopMode != null && StackTopMode == mode) {
            ExactPreferences.GeolocationState.GeolocationModeStack.pop();
            // Resetting the popped mode's counter makes a later push of that mode count from zero.
            switch (mode) {
                case AGGRESSIVE:
                    ExactPreferences.GeolocationState.resetAggressiveUpdateCount();
                    break;
                case DORMANT:
                    ExactPreferences.GeolocationState.resetDormantUpdateCount();
                    break;
            }

            // Updates are restarted and listeners told only when another mode remains; with an
            // empty stack the method returns false without notifying, and the caller decides what
            // follows.
            if (ExactPreferences.GeolocationState.GeolocationModeStack.peek() != null) {
                restartIfEnabled();
                GeoLocationNotifier.getInstance().onModeCleared(mode);
                return true;
            }
        }
        return false;
    }
}
