/*
 * Callback pair for the outcome of a fence fetch: either the fetched fence list or the exception
 * that stopped it.
 */
package com.application.zomato.exact.userLocationTracking.services.geofence.callbacks;

import com.application.zomato.exact.userLocationTracking.services.geofence.models.FenceData;

import java.util.ArrayList;

public interface GeofenceResultListener {

    void onFencesFetched(ArrayList<FenceData> fences);

    void onFetchFailed(Exception exception);
}
