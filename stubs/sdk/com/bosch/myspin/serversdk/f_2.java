// Stand-in for the car-display SDK's connection state (com.bosch.myspin.serversdk.f_2, the SDK's own
// shortened name). The car display is a host device that is not here: no car is ever connected.
package com.bosch.myspin.serversdk;

public final class f_2 {

    private static final f_2 instance = new f_2();

    private f_2() {
    }

    public static f_2 a() {
        return instance;
    }

    /** Whether a car display is connected. */
    public boolean b() {
        return false;
    }
}
