// Stand-in for the car-display SDK's raw vehicle data callback (com.bosch.myspin.serversdk.VehicleDataListener).
package com.bosch.myspin.serversdk;

public interface VehicleDataListener {
    void onVehicleDataUpdate(int key, String jsonData);
}
