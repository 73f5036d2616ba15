package com.application.zomato.exact.userLocationTracking.response;

import com.application.zomato.exact.userLocationTracking.UserLocationTracker;

import retrofit2.Response;
import lombok.SneakyThrows;

/**
 * Helper class for checking api responses from tracking api-s
 */
public class ResponseChecker
{
    /**
     * Throws the checked ResponseException for a null response or a 405.
     */
    @SneakyThrows
    public static void check(Response response) throws ResponseException
    {
        if(response == null) {
            throw new ResponseException("Response is null");
        }
        // tracking is killed
        if(response.code() == 405) {
            UserLocationTracker.restartTracking();
            throw new ResponseException("Tracking is killed");
        }
    }
}
