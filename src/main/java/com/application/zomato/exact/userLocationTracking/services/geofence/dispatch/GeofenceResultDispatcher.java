/*
 * Singleton that relays the result of a fence fetch to every listener in its ListenerRegistry
 * base. Whoever performs the fetch reports once to this dispatcher, which forwards the same fence
 * list or the same exception to each non-null listener.
 */
package com.application.zomato.exact.userLocationTracking.services.geofence.dispatch;

import com.application.zomato.exact.userLocationTracking.services.geofence.callbacks.GeofenceResultListener;
import com.application.zomato.exact.userLocationTracking.services.geofence.models.FenceData;
import com.application.zomato.exact.userLocationTracking.structure.ListenerRegistry;

import java.util.ArrayList;

public class GeofenceResultDispatcher
        extends ListenerRegistry<GeofenceResultListener>
        implements GeofenceResultListener {
    /**
     * Created at class load; the private constructor keeps it the only instance.
     */
    private static GeofenceResultDispatcher instance = new GeofenceResultDispatcher();

    private GeofenceResultDispatcher() {

    }

    public static GeofenceResultDispatcher getInstance() {
        return instance;
    }

    @Override
    public void onFencesFetched(ArrayList<FenceData> fences) {
        for (GeofenceResultListener listener : getListeners()) {
            // Null entries in the registry are skipped rather than called, and the same list
            // object is handed to every listener.
            if (listener != null) {
                listener.onFencesFetched(fences);
            }
        }
    }

    @Override
    public void onFetchFailed(Exception exception) {
        for (GeofenceResultListener listener : getListeners()) {
            if (listener != null) {
                listener.onFetchFailed(exception);
            }
        }
    }
}
