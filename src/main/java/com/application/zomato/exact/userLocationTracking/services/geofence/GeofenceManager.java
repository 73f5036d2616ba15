/*
 * Keeps the Play Services geofence registrations in step with the fences stored in GeoDatabase. It
 * is a singleton TrackingComponent, and its running flag lives in ExactPreferences, so isEnabled
 * reflects persisted state. Every add and remove goes through one broadcast PendingIntent aimed at
 * GeofenceTransitionBroadcastReceiver. Registration always removes that intent's fences first,
 * then reads the stored fences, builds a request and adds it. The fencesRegistered preference
 * records whether the last add succeeded. Location-provider callbacks re-register the fences or
 * tear them down while the component is running.
 */
package com.application.zomato.exact.userLocationTracking.services.geofence;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.application.zomato.exact.userLocationTracking.AppUtils;
import com.application.zomato.exact.userLocationTracking.UserLocationTracker;
import com.application.zomato.exact.userLocationTracking.events.EventLogger;
import com.application.zomato.exact.userLocationTracking.events.types.BaseEvent;
import com.application.zomato.exact.userLocationTracking.events.types.GeofencingEventType;
import com.application.zomato.exact.userLocationTracking.events.types.SyncTypeEvent;
import com.application.zomato.exact.userLocationTracking.preferences.ExactPreferences;
import com.application.zomato.exact.userLocationTracking.preferences.GeoDatabase;
import com.application.zomato.exact.userLocationTracking.services.geofence.callbacks.GeofenceStateListener;
import com.application.zomato.exact.userLocationTracking.services.geofence.callbacks.ProviderStateListener;
import com.application.zomato.exact.userLocationTracking.services.geofence.dispatch.GeofenceDispatcher;
import com.application.zomato.exact.userLocationTracking.services.geofence.models.FenceData;
import com.application.zomato.exact.userLocationTracking.services.geofence.receivers.GeofenceEventHandler;
import com.application.zomato.exact.userLocationTracking.services.geofence.receivers.GeofenceTransitionBroadcastReceiver;
import com.application.zomato.exact.userLocationTracking.services.geofence.services.GeofenceSyncIntentService;
import com.application.zomato.exact.userLocationTracking.structure.EnabledDispatcher;
import com.application.zomato.exact.userLocationTracking.structure.TrackingComponent;
import com.application.zomato.exact.userLocationTracking.structure.TypedDispatcher;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.zomato.util.CollectionUtils;

import java.util.ArrayList;

public class GeofenceManager extends TrackingComponent<GeofenceStateListener> implements ProviderStateListener
{
    /**
     * Eager singleton; the private constructor keeps other code on getInstance.
     */
    private static GeofenceManager instance = new GeofenceManager();

    /**
     * Created lazily by ensureClient from getContext(), so a context must be attached before any
     * add or remove call.
     */
    GeofencingClient geofencingClient;

    public static GeofenceManager getInstance()
    {
        return instance;
    }

    private GeofenceManager()
    {
    }

    /**
     * With location turned off, nothing is registered here. Registration then waits for
     * onProviderEnabled.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (LocationModeChecker.isLocationEnabled(getContext())) {
            registerGeofences();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The call passes no callbacks, so stopping does not touch the fencesRegistered flag.
        removeGeofences(createPendingIntent(), null, null);
        ExactPreferences.GeofenceState.DwellingGeofences.clearDwellingGeofences();
    }

    /**
     * If the requested type is met by the GeofenceEventHandler singleton, that handler is returned
     * instead of this manager. Otherwise the lookup falls back to TrackingComponent. The cast is
     * unchecked.
     */
    @Nullable
    @Override
    public <T> T castTo(Class<T> castTo) {
        return AppUtils.isInstanceOf(castTo, GeofenceEventHandler.getInstance()) ? (T) GeofenceEventHandler.getInstance() : super.castTo(castTo);
    }

    /**
     * Reads the persisted flag that setActive writes.
     */
    @Override
    public boolean isEnabled() {
        return ExactPreferences.GeofenceState.isGeofenceMonitoringRunning();
    }

    @Override
    protected void setActive(boolean value) {
        ExactPreferences.GeofenceState.setGeofenceMonitoringRunning(value);
    }

    @Override
    protected TypedDispatcher<GeofenceStateListener> getDispatcher()
    {
        return GeofenceDispatcher.getInstance();
    }

    @NonNull
    @Override
    protected BaseEvent createEvent(String eventName, String payload) {
        return new GeofencingEventType(eventName, payload);
    }

    private void ensureClient()
    {
        if (geofencingClient == null)
            geofencingClient = LocationServices.getGeofencingClient(getContext());
    }

    private void registerGeofences()
    {
        ensureClient();
        // The success path continues the chain once the old registrations are gone. The stored
        // fences are read only after removal, so the request reflects the database at that moment.
        EnabledDispatcher<Void> onRemoveSuccess = new EnabledDispatcher<Void>()
        {
            @Override
            public void deliver(Void data)
            {
                // Marked unregistered up front, so every exit from this path leaves the flag false
                // unless the add succeeds.
                ExactPreferences.GeofenceState.setFencesRegistered(false);
                ArrayList<FenceData> fenceList = GeoDatabase.GeofenceDao.getAllGeofences();
                ArrayList<Geofence> geofenceList = toGeofences(fenceList);
                GeofencingRequest request = buildRequest(geofenceList);

                // A null request means the database had no usable fences. The component then
                // finishes instead of sending an empty request.
                if (request == null)
                {
                    finish();
                }
                else
                {
                    addGeofences(request, createPendingIntent(), new EnabledDispatcher<Void>() {
                        @Override
                        public void deliver(Void data) {
                            ExactPreferences.GeofenceState.setFencesRegistered(true);
                        }
                    }, new EnabledDispatcher<Exception>() {
                        @Override
                        public void deliver(Exception exception) {
                            ExactPreferences.GeofenceState.setFencesRegistered(false);
                        }
                    });
                }
            }
        };
        EnabledDispatcher<Exception> onRemoveFail = new EnabledDispatcher<Exception>() {
            @Override
            public void deliver(Exception exception) {
                ExactPreferences.GeofenceState.setFencesRegistered(false);
            }
        };

        // Removal is asynchronous, so the add happens later, inside onRemoveSuccess. If removal
        // fails, no add is tried.
        removeGeofences(createPendingIntent(), onRemoveSuccess, onRemoveFail);
    }

    /**
     * Callbacks may be null. With a null PendingIntent nothing is removed and neither callback
     * fires.
     */
    private void removeGeofences(PendingIntent pendingIntent, final EnabledDispatcher<Void> successCallback, final EnabledDispatcher<Exception> failureCallback) {
        if (geofencingClient == null)
            ensureClient();
        if (pendingIntent != null)
        {
            geofencingClient.removeGeofences(pendingIntent).
                    addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            EventLogger.logEvent(new GeofencingEventType("RemoveGeofenceSuccess"));
                            if (successCallback != null) {
                                successCallback.dispatch(aVoid);
                            }
                        }
                    }).
                    addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            EventLogger.logEvent(new GeofencingEventType("RemoveGeofenceFailed"));
                            if (failureCallback != null) {
                                failureCallback.dispatch(e);
                            }
                        }
                    });
        }
    }

    /**
     * Without location permission, the method logs and stops the whole component, and neither
     * callback fires. A SecurityException thrown by the call goes to the dispatcher's
     * onSecurityError, followed by stop.
     */
    private void addGeofences(GeofencingRequest request, PendingIntent pendingIntent, final EnabledDispatcher<Void> successCallback, final EnabledDispatcher<Exception> failureCallback) {
        if (!UserLocationTracker.getInstance().hasLocationPermission())
        {
            EventLogger.logEvent(new GeofencingEventType("LocationPermissionNotGranted"));
            stop();
        }
        else
        {
            if (geofencingClient == null)
                ensureClient();
            if ((request != null) && (pendingIntent != null))
            {
                try
                {
                    geofencingClient.addGeofences(request, pendingIntent).
                            addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    EventLogger.logEvent(new GeofencingEventType("AddGeofenceFailed"));
                                    if (failureCallback != null) {
                                        failureCallback.dispatch(e);
                                    }
                                }
                            }).
                            addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    // The success event is an anonymous subclass that flags itself
                                    // as a UI event.
                                    EventLogger.logEvent(new GeofencingEventType("AddGeofenceSuccess") {
                                        @Override
                                        public boolean isUiEvent() {
                                            return true;
                                        }
                                    });
                                    if (successCallback != null) {
                                        successCallback.dispatch(aVoid);
                                    }
                                }
                            });
                }
                catch (SecurityException e)
                {
                    GeofenceDispatcher.getInstance().onSecurityError(e);
                    stop();
                }
            }
        }
    }

    /**
     * A null or empty input returns null rather than an empty list, and buildRequest treats that
     * as nothing to register. Null entries are skipped. Each fence uses its uniqueId as its
     * request id and fires on enter, exit and dwell.
     */
    private ArrayList<Geofence> toGeofences(ArrayList<FenceData> rawList) {
        ArrayList<Geofence> rv = CollectionUtils.isNullOrEmpty(rawList) ? null : new ArrayList<Geofence>();
        if (rv != null) {
            for (FenceData fenceData : rawList) {
                if (fenceData != null) {
                    // The expiration is 604800000 ms, which is seven days. The loitering delay
                    // comes from the fence's minDwellTime.
                    Geofence fence = new Geofence.Builder().
                            setRequestId(String.valueOf(fenceData.getUniqueId())).
                            setCircularRegion(fenceData.getLatitude(), fenceData.getLongitude(), fenceData.getRadius()).
                            setLoiteringDelay(fenceData.getMinDwellTime()).
                            setExpirationDuration(604800000L).
                            setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL).
                            build();
                    rv.add(fence);
                }
            }
        }
        return rv;
    }

    /**
     * The intent and request code are the same on every call, so each call yields a matching
     * PendingIntent. That is what lets removeGeofences clear fences added earlier.
     */
    private PendingIntent createPendingIntent() {
        Intent monitorIntent = new Intent(getContext(), GeofenceTransitionBroadcastReceiver.class);
        return PendingIntent.getBroadcast(getContext(), 200, monitorIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Nullable
    private GeofencingRequest buildRequest(ArrayList<Geofence> rawList) {
        GeofencingRequest rv = null;
        if (!CollectionUtils.isNullOrEmpty(rawList)) {
            GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
            builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL);
            builder.addGeofences(rawList);
            rv = builder.build();
        }
        return rv;
    }

    /**
     * Sync is handed off to GeofenceSyncIntentService; this method only logs and starts it.
     */
    public void requestSync() {
        EventLogger.logEvent(new SyncTypeEvent("GeofenceSyncRequested"));
        Intent intent = new Intent(getContext(), GeofenceSyncIntentService.class);
        getContext().startService(intent);
    }

    /**
     * This only runs while the component is marked running, so it cannot revive a stopped manager.
     */
    @Override
    public void onProviderEnabled() {
        if (isEnabled()) {
            registerGeofences();
        }
    }

    /**
     * After the fences are removed, every fence is reported as exited through the event handler,
     * because no exit transitions will arrive.
     */
    @Override
    public void onProviderDisabled() {
        if (isEnabled()) {
            removeGeofences(createPendingIntent(), null, null);
            GeofenceEventHandler.getInstance().onExitAll();
        }
    }

    /**
     * The tracking strings of the given fences are joined in DAO order with no separator, and null
     * entries or null tracking data are skipped. For example, fences holding "a" and "b" give
     * "ab". If no fences match, the result is an empty string.
     */
    public static String buildTrackingData(String[] geofenceCodes) {
        String trackingData = "";
        ArrayList<FenceData> geofences = GeoDatabase.GeofenceDao.getGeofencesByIds(geofenceCodes);

        if (CollectionUtils.isNullOrEmpty(geofences)) {
            return trackingData;
        }
        for (FenceData fenceData : geofences) {
            if (fenceData !=  null && fenceData.getTrackingData() != null) {
                trackingData += fenceData.getTrackingData();
            }
        }
        return trackingData;
    }
}
