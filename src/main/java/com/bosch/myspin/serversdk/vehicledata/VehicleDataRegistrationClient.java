/*
 * Holds the state for binding to the vehicle-data registration service, found through
 * ServiceIntentResolver. Once the service connects, RegistrationServiceConnection registers this
 * client's messenger with it. The bound, messenger and registration fields are package-visible so
 * the connection can update them. bind does nothing while bound, and unbind does nothing while
 * unbound.
 */
package com.bosch.myspin.serversdk.vehicledata;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Messenger;
import android.util.Log;

import com.bosch.myspin.serversdk.util.ServiceIntentResolver;

public class VehicleDataRegistrationClient {

    /**
     * Set from bindService's result in bind, cleared in unbind, and updated by the connection
     * callbacks.
     */
    boolean bound;

    private Context context;

    private ServiceConnection connection;

    final Messenger messenger;

    VehicleDataListenerRegistration registration;

    public VehicleDataRegistrationClient(Context context, Messenger messenger) {
        this.connection = new RegistrationServiceConnection(this);
        this.context = context;
        this.messenger = messenger;
    }

    public void bind() {
        if (!this.bound) {
            Log.i("MySpin:VehicleDataMessengerRegistration", "try to bind messenger registration service");
            Intent intent = new Intent("com.bosch.myspin.ACTION_BIND_VEHICLEDATA_REGISTRATION");
            try {
                intent = ServiceIntentResolver.resolveServiceIntent(context, intent);
                // bound records whether the bind request was accepted, which happens before the
                // connection exists; BIND_AUTO_CREATE starts the service if needed.
                this.bound = context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
            } catch (ServiceIntentResolver.MultipleLaunchersException e) {
                Log.e("MySpin:VehicleDataMessengerRegistration",
                        "Cant bind service, make sure that only one launcher app is installed", e);
            } catch (ServiceIntentResolver.NoLauncherException e) {
                Log.w("MySpin:VehicleDataMessengerRegistration",
                        "Cant bind mySPIN service, make sure that a launcher app is installed.");
            }
        }
    }


    public void unbind() {
        if(this.bound){
            // bound is cleared here directly because the connection's disconnect callback does not
            // run for an unbind the client requests.
            this.context.unbindService(this.connection);
            this.bound = false;
        }
    }

}
