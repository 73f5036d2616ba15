/*
 * Binder IPC contract through which a client hands a listener binder to a remote service for
 * registration or unregistration. Stub is the service side: it unpacks incoming transactions by
 * code and calls register or unregister. Proxy is the client side and marshals those calls into
 * one-way transactions. Both sides must agree on DESCRIPTOR, the transaction codes and the order
 * in which each parcel is written and read.
 */
package com.bosch.myspin.serversdk.vehicledata;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface VehicleDataListenerRegistration extends IInterface {

    void register(IBinder listener) throws RemoteException;

    void unregister(IBinder listener) throws RemoteException;

    public static abstract class Stub extends Binder implements VehicleDataListenerRegistration {

        /**
         * Interface token written first by Proxy and checked by enforceInterface, which throws a
         * SecurityException on a mismatch.
         */
        private static final String DESCRIPTOR = "com.bosch.myspin.serversdk.vehicledata.IVehicleDataListenerRegistration";
        /**
         * Codes start at FIRST_CALL_TRANSACTION, and both sides must use the same numbering for
         * the same operation.
         */
        static final int TRANSACTION_REGISTER = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_UNREGISTER = IBinder.FIRST_CALL_TRANSACTION + 1;

        public static VehicleDataListenerRegistration asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            // For a binder in the same process, the local object is returned directly and no
            // marshalling happens.
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof VehicleDataListenerRegistration) {
                return (VehicleDataListenerRegistration) iin;
            }

            return new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_REGISTER: {
                    // Reads in the order Proxy writes: the interface token first, then the
                    // listener binder.
                    data.enforceInterface(DESCRIPTOR);
                    IBinder _arg0 = data.readStrongBinder();
                    this.register(_arg0);
                    // Nothing is written to reply because callers send these transactions one-way
                    // with a null reply.
                    return true;
                }

                case TRANSACTION_UNREGISTER: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder _arg0 = data.readStrongBinder();
                    this.unregister(_arg0);
                    return true;
                }

                // Answers the framework's descriptor query with this interface's name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }

            // Unknown codes fall back to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements VehicleDataListenerRegistration {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void register(IBinder listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener);
                    // With FLAG_ONEWAY, transact returns without waiting, so exceptions thrown by
                    // the service's register are not reported back here.
                    remote.transact(TRANSACTION_REGISTER, data, null, FLAG_ONEWAY);
                } finally {
                    // The finally block returns the parcel to the pool even when transact throws
                    // RemoteException.
                    data.recycle();
                }
            }

            @Override
            public void unregister(IBinder listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener);
                    remote.transact(TRANSACTION_UNREGISTER, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
