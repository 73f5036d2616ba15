// Stand-in for the car-display SDK's typed vehicle state callback (com.bosch.myspin.serversdk.VehicleStateListener).
package com.bosch.myspin.serversdk;

import android.location.Location;

public interface VehicleStateListener {
    void onStandstillChanged(boolean standstill);

    void onNightModeChanged(boolean night);

    void onLocationUpdate(Location location);
}
