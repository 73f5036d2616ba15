/*
 * Fetches the visited fences from the server on the IntentService worker thread, replaces the
 * locally stored geofences with them, and passes the outcome to the geofence result dispatcher.
 * onHandleIntent runs the call synchronously, logs a start event, and then logs either a success
 * or a failure event. Network errors, rejected responses and runtime errors all end in one catch
 * block, which reports the error and notifies listeners of the failure. The local store is cleared
 * only after the response has passed both checks.
 */
package com.application.zomato.exact.userLocationTracking.services.geofence.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.application.zomato.exact.userLocationTracking.response.ResponseChecker;
import com.application.zomato.exact.userLocationTracking.response.ResponseException;
import com.application.zomato.exact.userLocationTracking.events.EventLogger;
import com.application.zomato.exact.userLocationTracking.events.types.GeofencingEventType;
import com.application.zomato.exact.userLocationTracking.services.geofence.dispatch.GeofenceResultDispatcher;
import com.application.zomato.exact.userLocationTracking.services.geofence.network.FenceApi;
import com.application.zomato.exact.userLocationTracking.services.geofence.network.FenceResponse;
import com.application.zomato.exact.userLocationTracking.preferences.GeoDatabase;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ServiceFactory;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;

public class GeofenceSyncIntentService extends IntentService {

    private static final String logTag = GeofenceSyncIntentService.class.getSimpleName();

    /**
     * The name is passed to IntentService, which uses it to name its worker thread.
     */
    public GeofenceSyncIntentService(String name) {
        super(name);
    }

    /**
     * The no-argument constructor lets Android create the service from its manifest entry, and it
     * names the thread after this class.
     */
    public GeofenceSyncIntentService() {
        super(logTag);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        EventLogger.logEvent(new GeofencingEventType("GeofenceSyncInitiated"));

        FenceApi api = ServiceFactory.createService(FenceApi.class);
        Call<FenceResponse> apiCall = api.getVisitedFences();
        try {
            // execute() blocks until the response arrives, which is acceptable here because
            // onHandleIntent already runs off the main thread.
            Response apiResponse = apiCall.execute();

            // Check the response.
            ResponseChecker.check(apiResponse);
            if (!apiResponse.isSuccessful()) {
                // Turning a non-2xx code into a RuntimeException routes it into the same catch
                // block as I/O and checker failures.
                throw new RuntimeException("Response code = " + apiResponse.code());
            }

            // The anonymous subclass marks only this event as successful, while the start and
            // failure events keep the base isSuccess.
            EventLogger.logEvent(new GeofencingEventType("GeofenceSyncSuccessfull") {
                @Override
                public boolean isSuccess() {
                    return true;
                }
            });

            // The cast is needed because apiResponse is declared as a raw Response.
            FenceResponse fenceResponse = (FenceResponse) apiResponse.body();

            // Clearing before saving makes the stored set exactly the server's list, so fences the
            // server no longer returns are dropped.
            GeoDatabase.GeofenceDao.clearGeofences();
            GeoDatabase.GeofenceDao.saveGeofences(fenceResponse.getFences());

            //Synchronous dispatch so that dispatch happens on the same background thread
            GeofenceResultDispatcher.getInstance().onFencesFetched(fenceResponse.getFences());

        } catch (RuntimeException | IOException | ResponseException e) {
            // Every failure is both reported to the crash reporter and logged as an analytics
            // event carrying the exception message.
            CrashReporter.logException(e);
            EventLogger.logEvent(new GeofencingEventType("GeofenceSyncFailed", e.getMessage()));

            //Synchronous dispatch so that dispatch happens on the same background thread
            GeofenceResultDispatcher.getInstance().onFetchFailed(e);
        }
    }
}
