// Stand-in for the car-display SDK's map-screen helper (com.bosch.myspin.serversdk.maps.f, the SDK's
// own shortened name). No car is connected, so the SDK shows no activity on a car screen: null.
package com.bosch.myspin.serversdk.maps;

import android.app.Activity;

public final class f {

    private f() {
    }

    /** The activity shown on the car screen, if any. */
    public static Activity a() {
        return null;
    }
}
