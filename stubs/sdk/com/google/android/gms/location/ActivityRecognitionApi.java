// Stand-in for the activity recognition service (com.google.android.gms.location.ActivityRecognitionApi).
// There is no motion sensing here: it tells the activity from the speed of the fixes the platform's
// LocationManager gets (the passive provider; the fix's own speed, else distance over time since the
// previous fix), at most once per requested interval, and sends it through the app's PendingIntent
// (read back by ActivityRecognitionResult.extractResult).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class ActivityRecognitionApi {

    /** Upper speed bounds in metres per second: still, walking, cycling; faster is a vehicle. */
    private static final float STILL_BELOW = 0.5f;
    private static final float WALKING_BELOW = 2.5f;
    private static final float CYCLING_BELOW = 7f;
    /**
     * Every result claims full confidence, 100 out of 100; the real service reports a confidence
     * for each probable activity.
     */
    private static final int CONFIDENCE = 100;

    private final Map<PendingIntent, Recognizer> recognizers = new HashMap<>();

    ActivityRecognitionApi() {
    }

    /**
     * Returns nothing here; the real call returns a PendingResult with the status of the request.
     */
    public synchronized void requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
        removeActivityUpdates(client, callbackIntent);
        Recognizer recognizer = new Recognizer(client.getContext(), callbackIntent);
        recognizers.put(callbackIntent, recognizer);
        // Passive updates arrive only when something else on the device requests fixes, so unlike
        // the real service, results may not come at about the requested interval.
        locationManager(client.getContext()).requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
                detectionIntervalMillis, 0f, recognizer, Looper.getMainLooper());
    }

    public synchronized void removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        Recognizer recognizer = recognizers.remove(callbackIntent);
        if (recognizer != null) {
            locationManager(client.getContext()).removeUpdates(recognizer);
        }
    }

    private static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    static int activityFor(float metresPerSecond) {
        if (metresPerSecond < STILL_BELOW) {
            return DetectedActivity.STILL;
        } else if (metresPerSecond < WALKING_BELOW) {
            return DetectedActivity.WALKING;
        } else if (metresPerSecond < CYCLING_BELOW) {
            return DetectedActivity.ON_BICYCLE;
        }
        return DetectedActivity.IN_VEHICLE;
    }

    private final class Recognizer implements LocationListener {
        private final Context context;
        private final PendingIntent callbackIntent;
        private Location previous;

        Recognizer(Context context, PendingIntent callbackIntent) {
            this.context = context;
            this.callbackIntent = callbackIntent;
        }

        @Override
        public void onLocationChanged(Location location) {
            Float speed = null;
            if (location.hasSpeed()) {
                speed = location.getSpeed();
            } else if (previous != null && location.getTime() > previous.getTime()) {
                speed = previous.distanceTo(location) * 1000f / (location.getTime() - previous.getTime());
            }
            previous = location;
            if (speed == null) {
                return;
            }
            Intent fillIn = new Intent();
            fillIn.putExtra(ActivityRecognitionResult.EXTRA_TYPE, activityFor(speed));
            fillIn.putExtra(ActivityRecognitionResult.EXTRA_CONFIDENCE, CONFIDENCE);
            try {
                callbackIntent.send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                synchronized (ActivityRecognitionApi.this) {
                    recognizers.remove(callbackIntent);
                }
                locationManager(context).removeUpdates(this);
            }
        }
    }
}
