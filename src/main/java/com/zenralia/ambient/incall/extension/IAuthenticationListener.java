/*
 * Defines a one-method Binder callback that reports authentication state as an int. The Stub is
 * the receiving side and the Proxy is the sending side. asInterface returns the local object when
 * the binder lives in this process and otherwise wraps the binder in a Proxy. The Proxy writes the
 * interface token and the state, then sends a one-way transaction. Stub.onTransact checks the
 * token, reads the int and calls authenticationStateUpdated on the implementation.
 */
package com.zenralia.ambient.incall.extension;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAuthenticationListener extends IInterface {
    public abstract void authenticationStateUpdated(int state) throws RemoteException;

    public abstract static class Stub extends Binder implements IAuthenticationListener {
        private static final String DESCRIPTOR = "com.zenralia.ambient.incall.extension.IAuthenticationListener";
        /**
         * The Proxy and onTransact both key on this code. It is the first user transaction code.
         */
        static final int TRANSACTION_authenticationStateUpdated = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it.
            attachInterface(this, DESCRIPTOR);
        }

        public static IAuthenticationListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder from this process yields the Stub itself, so the call runs directly with no
            // parceling.
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if ((iface != null) && (iface instanceof IAuthenticationListener)) {
                return ((IAuthenticationListener) iface);
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {

            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_authenticationStateUpdated: {
                    // Throws if the caller's token differs from DESCRIPTOR, so mismatched callers
                    // never reach the implementation.
                    data.enforceInterface(DESCRIPTOR);
                    int state = data.readInt();
                    // No reply is written, because the Proxy sends one-way with a null reply
                    // parcel.
                    this.authenticationStateUpdated(state);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static final class Proxy implements IAuthenticationListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private static String getDescriptorName() {
                return DESCRIPTOR;
            }

            @Override
            public void authenticationStateUpdated(int state) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(state);
                    // FLAG_ONEWAY returns without waiting for the receiver, so exceptions thrown
                    // in the implementation do not come back to this caller.
                    mRemote.transact(TRANSACTION_authenticationStateUpdated, data, null,
                            FLAG_ONEWAY);
                } finally {
                    // Recycling in finally releases the parcel even when transact throws
                    // RemoteException.
                    data.recycle();
                }
            }
        }
    }
}
