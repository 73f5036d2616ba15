/*
 * Retrofit endpoint that returns the visited fences as a FenceResponse.
 */
package com.application.zomato.exact.userLocationTracking.services.geofence.network;

import retrofit2.Call;
import retrofit2.http.GET;

public interface FenceApi {
    @GET("exact/get_visited_fences.json")
    Call<FenceResponse> getVisitedFences();
}
