package com.application.zomato.exact.userLocationTracking.services.geofence.network;

import d.b.f;

public interface FenceApi {
    /**
     * Takes no arguments, so every call requests the same relative path.
     */
    @f(a = "exact/get_visited_fences.json")
    d.b_2<FenceResponse> getVisitedFences();
}
