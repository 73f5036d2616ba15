/*
 * Lists the two location modes, each with a fixed integer code.
 */
package com.application.zomato.exact.userLocationTracking.services.geoLocation;

public enum LocationMode {

    AGGRESSIVE(0),
    DORMANT(1);

    private int code;

    LocationMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the mode with the matching code, or null for any other code.
     */
    public static LocationMode fromCode(int code) {
        for (LocationMode mode : LocationMode.values()) {
            if (mode.getCode() == code) {
                return mode;
            }
        }
        return null;
    }

}
