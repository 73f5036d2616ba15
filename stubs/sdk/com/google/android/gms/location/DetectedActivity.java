// Stand-in for a recognised activity (com.google.android.gms.location.DetectedActivity).
package com.google.android.gms.location;

/**
 * Unlike the library, no UNKNOWN or RUNNING constant is defined here.
 */
public class DetectedActivity {

    public static final int IN_VEHICLE = 0;
    public static final int ON_BICYCLE = 1;
    public static final int ON_FOOT = 2;
    public static final int STILL = 3;
    public static final int TILTING = 5;
    public static final int WALKING = 7;

    private final int type;
    private final int confidence;

    DetectedActivity(int type, int confidence) {
        this.type = type;
        this.confidence = confidence;
    }

    public int getType() {
        return type;
    }

    public int getConfidence() {
        return confidence;
    }
}
