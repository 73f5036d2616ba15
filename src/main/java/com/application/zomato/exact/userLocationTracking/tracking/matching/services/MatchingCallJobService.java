/*
 * Job run by the Firebase JobDispatcher that logs a start event and turns the shared
 * MatchingManager status into the dispatcher's result code, so the dispatcher decides whether to
 * reschedule. The job itself does no matching work.
 */
package com.application.zomato.exact.userLocationTracking.tracking.matching.services;

import com.application.zomato.exact.userLocationTracking.events.EventLogger;
import com.application.zomato.exact.userLocationTracking.events.types.MatchingEvent;
import com.application.zomato.exact.userLocationTracking.tracking.matching.MatchingManager;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.SimpleJobService;

public class MatchingCallJobService extends SimpleJobService {

    private static final String TAG = MatchingCallJobService.class.getSimpleName();
    public static final String CLASS_NAME = MatchingCallJobService.class.getSimpleName();

    @Override
    public int onRunJob(JobParameters job) {
        // Logged on every run, before the status is checked.
        EventLogger.logEvent(new MatchingEvent("MatchCallJobInit"));

        // Job results: 0 = success, 1 = retry, 2 = don't retry
        MatchingManager.MatchingState.MatchStatus matchStatus = MatchingManager.MatchingState.getMatchStatus();
        if (matchStatus != null) {
            switch (matchStatus) {
                case SUCCESS:
                    return 0;
                case FAILED_RETRY:
                    return 1;
                case FAILED_DONT_RETRY:
                // Any other status value also maps to 2.
                default:
                    return 2;
            }
        }
        // A missing status is reported as 1, the same result as FAILED_RETRY.
        return 1;
    }
}
