/*
 * Lets a bound caller fetch the signed-in user from the login service over Binder. The service
 * side extends LoginStub and implements getLoginInfo. The caller passes the IBinder it got from
 * binding to asInterface, which returns the stub itself when both sides share a process and a
 * Proxy otherwise. Proxy writes the interface token and transacts. onTransact checks that token,
 * calls getLoginInfo, and writes a 1 followed by the user's fields, or a 0 for null, which Proxy
 * reads back in the same order.
 */
package com.application.login;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The login service's Binder interface (the shape an AIDL file gives): a bound caller asks for the
 * signed-in user. LoginStub is the service side; asInterface gives the caller side.
 */
public interface LoginInterface extends IInterface {

    SsoUser getLoginInfo() throws RemoteException;

    abstract class LoginStub extends Binder implements LoginInterface {

        /**
         * Both sides must use this exact string: the proxy writes it as the interface token, and
         * enforceInterface on the stub rejects a parcel that carries a different one.
         */
        private static final String DESCRIPTOR = "com.application.login.LoginInterface";
        static final int TRANSACTION_getLoginInfo = IBinder.FIRST_CALL_TRANSACTION;

        public LoginStub() {
            // Registering this object is what lets queryLocalInterface in asInterface find it for
            // a caller in the same process, so no parceling happens there.
            attachInterface(this, DESCRIPTOR);
        }

        public static LoginInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null result means the binder lives in this process; any other case gets a
            // Proxy that marshals every call.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof LoginInterface) {
                return (LoginInterface) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getLoginInfo) {
                // This throws a SecurityException when the caller's token is not DESCRIPTOR, so a
                // mismatched caller never reaches getLoginInfo.
                data.enforceInterface(DESCRIPTOR);
                SsoUser user = getLoginInfo();
                // Proxy calls readException before anything else, so the no-exception header has
                // to come before the payload.
                reply.writeNoException();
                if (user != null) {
                    // The 1/0 marker lets a null user cross the process: Proxy builds an SsoUser
                    // only after reading a non-zero marker, and returns null otherwise.
                    reply.writeInt(1);
                    user.writeToParcel(reply, 0);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            // The framework sends INTERFACE_TRANSACTION to ask a binder for its descriptor, and it
            // gets the same string that enforceInterface checks.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements LoginInterface {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public SsoUser getLoginInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getLoginInfo, data, reply, 0);
                    reply.readException();
                    // The marker is read first, and then the fields in the order that
                    // SsoUser.writeToParcel wrote them.
                    return reply.readInt() != 0 ? SsoUser.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Recycling happens in finally so that both pooled parcels go back even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
