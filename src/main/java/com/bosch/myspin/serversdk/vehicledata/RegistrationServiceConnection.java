/*
 * Binds a VehicleDataRegistrationClient to the registration service. On connect it turns the
 * service binder into a registration interface, registers the client's messenger binder and marks
 * the client bound. On disconnect it unregisters that binder and clears the client's registration
 * reference. It writes the client's package-visible registration and bound fields directly.
 */
package com.bosch.myspin.serversdk.vehicledata;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

class RegistrationServiceConnection implements ServiceConnection {

    final VehicleDataRegistrationClient client;

    RegistrationServiceConnection(VehicleDataRegistrationClient client){
        this.client=client;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.i("MySpin:VehicleDataMessengerRegistration", "service is connected");
        Log.i("MySpin:VehicleDataMessengerRegistration", "try to register listener on service");
        // asInterface returns the in-process implementation when the binder is local, otherwise a
        // Proxy that marshals calls.
        client.registration = VehicleDataListenerRegistration.Stub.asInterface(service);
        try {
            // The Proxy sends this as a one-way transaction, so the call returns without waiting
            // for the service to process it.
            client.registration.register(client.messenger.getBinder());
        } catch (RemoteException e) {
            Log.w("MySpin:VehicleDataMessengerRegistration", "While register this client as VehicleDataMessengerRegistration", e);
        }
        // bound is set even when registration threw, so the client will not try to bind again.
        client.bound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.i("MySpin:VehicleDataMessengerRegistration", "service is disconnected");
        Log.i("MySpin:VehicleDataMessengerRegistration", "try to unregister listener on service");
        try {
            // Sends the same messenger binder that was registered in onServiceConnected.
            client.registration.unregister(client.messenger.getBinder());
        } catch (RemoteException e) {
            Log.e("MySpin:VehicleDataMessengerRegistration", "While register this client as VehicleDataMessengerRegistration", e);
        }
        client.registration = null;
        client.bound = false;
    }
}
