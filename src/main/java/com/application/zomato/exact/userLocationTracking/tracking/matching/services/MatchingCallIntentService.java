/*
 * Background worker that, when started, retries matching only if the shared MatchingManager status
 * is FAILED_RETRY; any other status, or no status, makes the intent a no-op. The intent's contents
 * are never read.
 */
package com.application.zomato.exact.userLocationTracking.tracking.matching.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.application.zomato.exact.userLocationTracking.tracking.matching.MatchingManager;

public class MatchingCallIntentService extends IntentService {

    private static final String TAG = MatchingCallIntentService.class.getSimpleName();

    public MatchingCallIntentService(String name) {
        super(name);
    }

    /**
     * The no-argument constructor lets the system create the service, and it uses the class's
     * simple name as the worker thread name.
     */
    public MatchingCallIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // A null status means nothing has been recorded, so the method returns without retrying.
        MatchingManager.MatchingState.MatchStatus matchStatus = MatchingManager.MatchingState.getMatchStatus();
        if (matchStatus == null) {
            return;
        }
        switch (matchStatus) {
            case FAILED_RETRY:
                MatchingManager.getInstance().retry();
                return;
            default:
                return;
        }
    }
}
