// Stand-in for an activity recognition delivery (com.google.android.gms.location.ActivityRecognitionResult):
// reads what ActivityRecognitionApi put in the PendingIntent it sent.
package com.google.android.gms.location;

import android.content.Intent;

public class ActivityRecognitionResult {

    static final String EXTRA_TYPE = "com.google.android.gms.location.activity.type";
    static final String EXTRA_CONFIDENCE = "com.google.android.gms.location.activity.confidence";

    private final DetectedActivity mostProbableActivity;

    private ActivityRecognitionResult(DetectedActivity mostProbableActivity) {
        this.mostProbableActivity = mostProbableActivity;
    }

    /** Null for an intent that carries no recognised activity. */
    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
            return null;
        }
        return new ActivityRecognitionResult(new DetectedActivity(intent.getIntExtra(EXTRA_TYPE, -1),
                intent.getIntExtra(EXTRA_CONFIDENCE, 0)));
    }

    public DetectedActivity getMostProbableActivity() {
        return mostProbableActivity;
    }
}
