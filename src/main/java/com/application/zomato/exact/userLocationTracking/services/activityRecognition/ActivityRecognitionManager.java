/*
 * Starts and stops Google Play activity-recognition updates as a singleton tracking component that
 * holds one GoogleApiClient and one broadcast PendingIntent. onStart and onStop build the client
 * on first use. If the client is not connected yet, they set startPending or stopPending and
 * connect, and onConnected then runs the queued request or removal. Updates are delivered to
 * ActivityRecognitionBroadcastReceiver, which gets the result handler through castTo. The running
 * flag and the stop and non-stop counters live in ExactPreferences: isEnabled and setActive read
 * and write the flag, and stopping resets both counters.
 */
package com.application.zomato.exact.userLocationTracking.services.activityRecognition;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.application.zomato.exact.userLocationTracking.AppUtils;
import com.application.zomato.exact.userLocationTracking.events.EventLogger;
import com.application.zomato.exact.userLocationTracking.events.types.ActivityRecognitionEvent;
import com.application.zomato.exact.userLocationTracking.events.types.BaseEvent;
import com.application.zomato.exact.userLocationTracking.preferences.ExactPreferences;
import com.application.zomato.exact.userLocationTracking.services.activityRecognition.dispatchers.ActivityRecognitionListenerGroup;
import com.application.zomato.exact.userLocationTracking.services.activityRecognition.callbacks.ActivityRecognitionStateListener;
import com.application.zomato.exact.userLocationTracking.services.activityRecognition.receivers.ActivityRecognitionBroadcastReceiver;
import com.application.zomato.exact.userLocationTracking.services.activityRecognition.receivers.ActivityRecognitionResultHandler;
import com.application.zomato.exact.userLocationTracking.structure.TrackingComponent;
import com.application.zomato.exact.userLocationTracking.structure.TypedDispatcher;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;

/**
 * Service for {@see ActivityRecognitionApi}'s callbacks.
 */
public class ActivityRecognitionManager extends TrackingComponent<ActivityRecognitionStateListener> {

    /**
     * Created eagerly, so every caller of getInstance shares the same client, PendingIntent and
     * pending flags.
     */
    private static ActivityRecognitionManager instance = new ActivityRecognitionManager();
    /**
     * Stays null until the first onStart or onStop builds it, and is reused after that.
     */
    private GoogleApiClient client;
    /**
     * Cached so that removeActivityUpdates receives the same PendingIntent that
     * requestActivityUpdates registered.
     */
    private PendingIntent pendingIntent;
    /**
     * Set when a start arrives before the client is connected, and consumed by onConnected.
     */
    private boolean startPending;
    private boolean stopPending;

    /**
     * Singleton access.
     * @return the singleton instance
     */
    public static ActivityRecognitionManager getInstance() {
        return ActivityRecognitionManager.instance;
    }

    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(@Nullable Bundle bundle) {
            EventLogger.logEvent(new ActivityRecognitionEvent("OnClientConnected"));
            // The start flag is checked first, so only one queued action runs per connection.
            // Negating the true flag sets it back to false before the call.
            if (startPending) {
                startPending = !startPending;
                ActivityRecognitionManager.this.requestUpdates();
            } else if (stopPending) {
                stopPending = !stopPending;
                ActivityRecognitionManager.this.stopUpdates();
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
            // Suspension is only logged; the pending flags are left as they are.
            EventLogger.logEvent(new ActivityRecognitionEvent("OnClientDisconnected"));
        }
    };
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            // Only logged. A pending flag stays set, so a later successful connection still
            // carries out the queued start or stop.
            EventLogger.logEvent(new ActivityRecognitionEvent("OnClientConnectionFailed"));
        }
    };

    private ActivityRecognitionManager() {

    }

    /**
     * Wires in the two callback fields. build() does not connect; onStart and onStop call
     * connect() afterwards.
     */
    private void buildClient() {
        this.client = new GoogleApiClient.Builder(this.getContext())
                .addApi(ActivityRecognition.API)
                .addConnectionCallbacks(this.connectionCallbacks)
                .addOnConnectionFailedListener(this.connectionFailedListener)
                .build();
    }

    private void requestUpdates() {
        // Does nothing unless the client exists and is connected. The request interval is read
        // from preferences on every request.
        if (this.client != null && this.client.isConnected()) {
            EventLogger.logEvent(new ActivityRecognitionEvent("OnRequestActivityRecog"));
            ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(this.client,
                    ExactPreferences.ActivityRecognitionState.getActivityRecognitionRequestInterval(), this.getPendingIntent());
        }
    }

    private PendingIntent getPendingIntent() {
        if (this.pendingIntent == null) {
            Intent intent = new Intent(this.getContext(), ActivityRecognitionBroadcastReceiver.class);
            // Targets the receiver explicitly with request code 100. FLAG_UPDATE_CURRENT lets a
            // matching existing PendingIntent be reused.
            this.pendingIntent = PendingIntent.getBroadcast(this.getContext(), 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return this.pendingIntent;
    }

    @Nullable
    @Override
    public <T> T castTo(Class<T> type) {
        // Any type that the handler instance satisfies, such as Consumer or
        // ActivityRecognitionCallbacks, resolves to the result handler singleton. Other types go
        // to the superclass.
        return AppUtils.isInstanceOf(type, ActivityRecognitionResultHandler.getInstance()) ?
                (T) ActivityRecognitionResultHandler.getInstance() :
                super.castTo(type);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (this.client == null) {
            this.buildClient();
        }

        if (this.client.isConnected()) {
            // Directly request updates
            this.requestUpdates();
        } else {
            // Get a connection first
            this.startPending = true;
            // connect() is asynchronous, so the request is made later in onConnected.
            this.client.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (this.client == null) {
            this.buildClient();
        }

        if (!this.client.isConnected()) {
            // Not connected, connect first to disconnect
            this.startPending = false;
            this.stopPending = true;
            this.client.connect();
        } else {
            // Request disconnection
            this.stopUpdates();
        }
    }

    @Override
    public boolean isEnabled() {
        // Reads the flag from preferences, so the result handler checks it through
        // getInstance().isEnabled() rather than a field.
        return ExactPreferences.ActivityRecognitionState.isActivityRecogRunning();
    }

    @Override
    protected void setActive(boolean active) {
        ExactPreferences.ActivityRecognitionState.setActivityRecogRunning(active);
    }

    @Override
    protected TypedDispatcher<ActivityRecognitionStateListener> getDispatcher() {
        // Listeners registered here receive onStationary and onMoving from the result handler.
        return ActivityRecognitionListenerGroup.getInstance();
    }

    @NonNull
    @Override
    protected BaseEvent createEvent(String name, String details) {
        return new ActivityRecognitionEvent(name, details);
    }

    private void stopUpdates() {
        if (this.client != null && this.client.isConnected()) {
            EventLogger.logEvent(new ActivityRecognitionEvent("OnStopActivityRecog"));
            // Uses the cached PendingIntent so the earlier request is matched and removed.
            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(this.client, this.getPendingIntent());
            this.client.disconnect();
            // Both counters restart from zero for the next session. If the client is not
            // connected, this whole block, including the resets, is skipped.
            ExactPreferences.ActivityRecognitionState.resetNonOnStopCalls();
            ExactPreferences.ActivityRecognitionState.resetOnStops();
        }
    }

}
