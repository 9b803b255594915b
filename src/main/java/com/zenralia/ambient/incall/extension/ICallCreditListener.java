/*
 * Defines a one-method Binder callback that delivers a GetCreditInfoResult, with a Stub to receive
 * it and a Proxy to send it. The Proxy writes the token, a 0/1 presence marker and, for a non-null
 * result, the result's own parcel data, then fires a one-way transaction. onTransact checks the
 * token and rebuilds the result, passing null when the marker is 0. asInterface returns the local
 * Stub for same-process binders and a Proxy otherwise.
 */
package com.zenralia.ambient.incall.extension;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallCreditListener extends IInterface {
    public abstract void creditInfoUpdated(GetCreditInfoResult result) throws RemoteException;

    public abstract static class Stub extends Binder implements ICallCreditListener {
        private static final String DESCRIPTOR = "com.zenralia.ambient.incall.extension.ICallCreditListener";
        /**
         * The Proxy and onTransact both key on this code. It is the first user transaction code.
         */
        static final int TRANSACTION_creditInfoUpdated = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface can return it to
            // same-process callers.
            attachInterface(this, DESCRIPTOR);
        }

        public static ICallCreditListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A local hit skips parceling entirely, so a same-process listener receives the
            // caller's own GetCreditInfoResult object.
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if ((iface != null) && (iface instanceof ICallCreditListener)) {
                return ((ICallCreditListener) iface);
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
                case TRANSACTION_creditInfoUpdated: {
                    // Throws if the token differs, before any credit data is read.
                    data.enforceInterface(DESCRIPTOR);
                    GetCreditInfoResult result = null;
                    // Mirrors the Proxy: 0 means a null result. Any other value means
                    // GetCreditInfoResult.CREATOR reads the nested status, marker and CreditInfo
                    // in order.
                    if (0 != data.readInt()) {
                        result = GetCreditInfoResult.CREATOR.createFromParcel(data);
                    }
                    this.creditInfoUpdated(result);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static final class Proxy implements ICallCreditListener {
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
            public void creditInfoUpdated(GetCreditInfoResult result) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (result != null) {
                        data.writeInt(1);
                        // Written inline right after the marker with flags 0, matching what
                        // onTransact reads.
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // One-way with no reply parcel: the call returns once it is queued, and
                    // failures inside creditInfoUpdated stay on the receiving side.
                    mRemote.transact(TRANSACTION_creditInfoUpdated, data, null, FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the parcel is released whether or not transact
                    // throws.
                    data.recycle();
                }
            }
        }
    }
}
