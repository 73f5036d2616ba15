// Stand-in for the Fabric SDK's entry point (io.fabric.sdk.android.Fabric): no Fabric service here.
// It records that it was set up, and with which kits; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static volatile boolean initialized;

    public static void with(Context context, Object... kits) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
