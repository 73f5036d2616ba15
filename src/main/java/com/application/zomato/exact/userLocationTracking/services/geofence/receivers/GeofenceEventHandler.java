/*
 * Central consumer for geofence events from both receivers: accept passes each event to
 * handleEvent, which drops null or invalid events, turns PROVIDER_CHANGED and DEVICE_REBOOT
 * broadcasts into a provider enabled or disabled call based on the location setting read at that
 * moment, and maps a transition's type to onEnter, onDwell or onExit on the listener obtained from
 * GeofenceManager. As a transition listener itself, it keeps the dwelling fence IDs in
 * DwellingGeofences: dwell adds, exit removes, exit-all clears. GeofenceDispatcher hears tracking
 * started whenever the set is non-empty after a dwell, and stopped when it empties.
 */
package com.application.zomato.exact.userLocationTracking.services.geofence.receivers;

import com.application.zomato.exact.userLocationTracking.events.EventLogger;
import com.application.zomato.exact.userLocationTracking.events.types.GeofencingEventType;
import com.application.zomato.exact.userLocationTracking.preferences.ExactPreferences.GeofenceState.DwellingGeofences;
import com.application.zomato.exact.userLocationTracking.services.geofence.GeofenceManager;
import com.application.zomato.exact.userLocationTracking.services.geofence.LocationModeChecker;
import com.application.zomato.exact.userLocationTracking.services.geofence.callbacks.GeofenceEvent;
import com.application.zomato.exact.userLocationTracking.services.geofence.callbacks.GeofenceTransitionListener;
import com.application.zomato.exact.userLocationTracking.services.geofence.callbacks.ProviderStateListener;
import com.application.zomato.exact.userLocationTracking.services.geofence.dispatch.GeofenceDispatcher;
import com.application.zomato.exact.userLocationTracking.services.geofence.models.BroadcastEvent;
import com.application.zomato.exact.userLocationTracking.services.geofence.models.GeofenceTransitionEvent;
import com.application.zomato.exact.userLocationTracking.structure.ContextAwareService;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.zomato.util.CollectionUtils;
import com.zomato.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GeofenceEventHandler
        extends ContextAwareService<GeofenceEvent, GeofenceEvent>
        implements GeofenceTransitionListener {

    /**
     * Eager singleton; the private constructor keeps this the only instance.
     */
    private static GeofenceEventHandler instance = new GeofenceEventHandler();

    public static GeofenceEventHandler getInstance() {
        return instance;
    }

    private GeofenceEventHandler() {
    }


    // Basic checks on validity of event
    public boolean isValid(GeofenceEvent incomingEvent) {

        if(incomingEvent == null)
            return false;

        // A transition event passes only when it wraps a non-null GeofencingEvent, so the handling
        // below can read its transition and fences.
        if((incomingEvent instanceof GeofenceTransitionEvent)
                && ((GeofenceTransitionEvent)incomingEvent).getGeofencingEvent() != null)
            return true;

        // A broadcast passes only with a non-blank type, so its getBroadcastType().equals calls
        // below never see null.
        if((incomingEvent instanceof BroadcastEvent)
                && !StringUtils.isBlank((CharSequence) ((BroadcastEvent)incomingEvent).getBroadcastType()))
        {
            return true;
        }

        // Any other GeofenceEvent implementation is rejected.
        return false;
    }

    public void handleEvent(GeofenceEvent incomingEvent) {
        // isValid also rejects null; passing it ensures the fields that each branch below reads
        // are set.
        if (incomingEvent != null && isValid(incomingEvent)) {

            if(incomingEvent instanceof BroadcastEvent) {
                BroadcastEvent event = (BroadcastEvent) incomingEvent;

                // Every valid broadcast is logged, including types that trigger nothing further.
                EventLogger.logEvent(new GeofencingEventType("DeviceBroadcastEventReceived", "type = " + event.getBroadcastType()));

                // Only these two exact, case-sensitive strings lead to a provider callback, and
                // they must match what GlobalEventsBroadcastReceiver sends; other types are logged
                // and ignored.
                if (event.getBroadcastType().equals("PROVIDER_CHANGED")
                        || event.getBroadcastType().equals("DEVICE_REBOOT")) {
                    // If castTo gives null, the broadcast ends with the log entry above.
                    ProviderStateListener listener = GeofenceManager.getInstance()
                            .castTo(ProviderStateListener.class);
                    if (listener != null) {
                        // The callback reflects the setting read now, not the broadcast itself;
                        // for example, a reboot with location off leads to onProviderDisabled.
                        if (LocationModeChecker.isLocationEnabled(getContext()))
                            listener.onProviderEnabled();
                        else
                            listener.onProviderDisabled();
                    }

                }
            }

            // A separate if rather than else: the two event classes are distinct, so at most one
            // branch runs.
            if(incomingEvent instanceof  GeofenceTransitionEvent) {

                GeofencingEvent event =
                        ((GeofenceTransitionEvent)incomingEvent).getGeofencingEvent();

                GeofenceTransitionListener listener = GeofenceManager.getInstance()
                        .castTo(GeofenceTransitionListener.class);
                if (listener != null) {
                    // Only the three Geofence transition constants are acted on; any other value
                    // falls to default and is ignored.
                    int transitionType = event.getGeofenceTransition();

                    switch (transitionType) {
                        case Geofence.GEOFENCE_TRANSITION_ENTER:
                            // The triggering list is passed as is; onDwell and onExit below skip
                            // null or empty lists, and onEnter only logs.
                            listener.onEnter(event.getTriggeringGeofences());
                            break;
                        case Geofence.GEOFENCE_TRANSITION_DWELL:
                            listener.onDwell(event.getTriggeringGeofences());
                            break;
                        case Geofence.GEOFENCE_TRANSITION_EXIT:
                            listener.onExit(event.getTriggeringGeofences());
                            break;
                        default:
                            break;
                    }
                }

            }
        }

    }

    /**
     * A null is dropped by handleEvent.
     */
    @Override
    public void accept(GeofenceEvent incomingEvent) {
        handleEvent(incomingEvent);
    }

    @Override
    public void onEnter(List<Geofence>  geofences) {
        // Entering only logs; the dwelling set and the tracking state change on dwell, so a fence
        // that is crossed without dwelling never starts tracking.
        EventLogger.logEvent(new GeofencingEventType("Enter"));
    }

    @Override
    public void onDwell(List<Geofence>  geofences) {

        //Ideally requestIds should not be null, but for extra safety
        //Not valid if geofences is empty
        if (!CollectionUtils.isNullOrEmpty(geofences)) {

            // Collects the IDs of non-null triggering fences, in list order, for the log entry.
            ArrayList<String> uniqueFenceIds = new ArrayList<>();

            for (Geofence fence: geofences) {
                if (fence != null) {
                    // Each ID is stored in DwellingGeofences before the check below reads the set
                    // back.
                    DwellingGeofences.addDwellingGeofence(fence.getRequestId());
                    uniqueFenceIds.add(fence.getRequestId());
                }
            }

            // The collected IDs are combined by GeofenceManager.buildTrackingData into the data
            // string of the Dwell event.
            String dwellFences =
                    GeofenceManager.buildTrackingData(
                            uniqueFenceIds.toArray(new String[uniqueFenceIds.size()])
                    );

            // Event for Geofence Dwell in Geofence
            EventLogger.logEvent(new GeofencingEventType("Dwell", dwellFences) {
                // Overridden here so only Dwell events report as UI events; Enter, Exit and
                // ExitAllInvoked keep the base behaviour.
                @Override
                public boolean isUiEvent() {
                    return true;
                }
            });

            // Reads back the whole stored set, not just this batch, so fences dwelt in from
            // earlier events also count.
            String[] dwelllingGeofencesArray = DwellingGeofences.getDwellingGeofences();

            // Fires on every dwell that leaves the set non-empty, so listeners may hear
            // onTrackingStarted again while tracking is already on.
            if (dwelllingGeofencesArray != null && dwelllingGeofencesArray.length > 0) {
                GeofenceDispatcher
                        .getInstance()
                        .onTrackingStarted();
            }
        }

    }

    @Override
    public void onExit(List<Geofence>  geofences) {
        // Logged even when the list is null or empty, unlike the Dwell event.
        EventLogger.logEvent(new GeofencingEventType("Exit"));

        // Not valid when fences if empty
        if (!CollectionUtils.isNullOrEmpty(geofences)) {

            for (Geofence fence: geofences) {
                if (fence != null) {
                    // Fences exited without ever reaching dwell are also passed to removal.
                    DwellingGeofences.removeDwellingGeofence(fence.getRequestId());
                }
            }

            String[] dwelllingGeofencesArray = DwellingGeofences.getDwellingGeofences();

            // Tracking stops only once no dwelt fence remains: for example, dwelling in A and B
            // and then exiting A keeps tracking, while exiting B afterwards stops it. A null array
            // counts as empty.
            if (dwelllingGeofencesArray == null || dwelllingGeofencesArray.length == 0) {
                GeofenceDispatcher
                        .getInstance()
                        .onTrackingStopped();
            }
        }
    }

    /**
     * Clears every dwelling fence and reports tracking stopped without checking whether the set
     * was already empty.
     */
    public void onExitAll() {
        EventLogger.logEvent(new GeofencingEventType("ExitAllInvoked"));

        DwellingGeofences.clearDwellingGeofences();
        GeofenceDispatcher
                .getInstance()
                .onTrackingStopped();
    }
}
