// Stand-in for a geofence (com.google.android.gms.location.Geofence): a circle with the
// transitions the app wants to hear of.
package com.google.android.gms.location;

public class Geofence {

    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;

    final String requestId;
    final double latitude;
    final double longitude;
    final float radius;
    final int loiteringDelay;
    final long expirationDuration;
    final int transitionTypes;

    private Geofence(String requestId, double latitude, double longitude, float radius, int loiteringDelay,
                     long expirationDuration, int transitionTypes) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.loiteringDelay = loiteringDelay;
        this.expirationDuration = expirationDuration;
        this.transitionTypes = transitionTypes;
    }

    /** The fence as a triggering event names it: only its request id is known there. */
    static Geofence ofRequestId(String requestId) {
        return new Geofence(requestId, 0, 0, 0, 0, 0, 0);
    }

    public String getRequestId() {
        return requestId;
    }

    public static final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private int loiteringDelay;
        /**
         * The default of -1 means the fence never expires. The real builder throws unless
         * setExpirationDuration was called.
         */
        private long expirationDuration = -1;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setLoiteringDelay(int millis) {
            this.loiteringDelay = millis;
            return this;
        }

        /** A negative duration never expires. */
        public Builder setExpirationDuration(long millis) {
            this.expirationDuration = millis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /**
         * This build checks nothing. The real builder throws IllegalArgumentException when the
         * request id, circular region or transition types were not set.
         */
        public Geofence build() {
            return new Geofence(requestId, latitude, longitude, radius, loiteringDelay, expirationDuration, transitionTypes);
        }
    }
}
