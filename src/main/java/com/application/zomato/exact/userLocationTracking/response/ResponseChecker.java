package com.application.zomato.exact.userLocationTracking.response;

import com.application.zomato.exact.userLocationTracking.UserLocationTracker;

import d.l;
import lombok.SneakyThrows;

/**
 * Helper class for checking api responses from tracking api-s
 */
public class ResponseChecker
{
    /**
     * Lombok's SneakyThrows lets the checked ResponseException leave this method without a throws
     * clause.
     */
    @SneakyThrows
    public static void check(l response)
    {
        if(response == null) {
            throw new ResponseException("Response is null");
        }
        // tracking is killed
        if(response.a() == 405) {
            UserLocationTracker.restartTracking();
            throw new ResponseException("Tracking is killed");
        }
    }
}
