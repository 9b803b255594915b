/*
 * Lets one process drive the SurfaceHolder-style operations of a surface owned by another process
 * over Binder. Stub is the receiving side: a subclass implements the eight methods, and onTransact
 * unpacks each incoming Parcel by transaction code and calls the matching method. Proxy is the
 * calling side: each call writes the interface token and its arguments, sends them with transact,
 * then reads back any exception and the result. asInterface joins the two sides by returning the
 * local Stub when the binder lives in the same process and a Proxy otherwise. Both sides must
 * agree on the transaction codes, the descriptor and the order of values within every Parcel.
 */
package com.zenralia.ambient.camera;

import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface that mirrors the {@code SurfaceHolder} calls for a surface
 * owned by another process.
 *
 * @hide
 */
public interface ISurfaceHolderProxy extends IInterface {

    //SurfaceHolder.addCallback
    void addCallback(ICallback callback) throws RemoteException;

    //SurfaceHolder.removeCallback
    void removeCallback(ICallback callback) throws RemoteException;

    //SurfaceHolder.isCreating
    boolean isCreating() throws RemoteException;

    //SurfaceHolder.setFixedSize
    void setFixedSize(int width, int height) throws RemoteException;

    //SurfaceHolder.setSizeFromLayout
    void setSizeFromLayout() throws RemoteException;

    //SurfaceHolder.setFormat
    void setFormat(int format) throws RemoteException;

    //SurfaceHolder.setKeepScreenOn
    void setKeepScreenOn(boolean keepScreenOn) throws RemoteException;

    //SurfaceHolder.getSurfaceFrame
    Rect getSurfaceFrame() throws RemoteException;

    /**
     * @hide
     */
    public abstract static class Stub extends Binder implements ISurfaceHolderProxy {
        /**
         * Proxy writes this string as the interface token, and every case in onTransact checks it
         * with enforceInterface. It is also the answer to INTERFACE_TRANSACTION, so both processes
         * must use the same text.
         */
        private static final String DESCRIPTOR = "com.zenralia.ambient.camera.ISurfaceHolderProxy";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, which is
            // how asInterface returns the Stub directly within one process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ISurfaceHolderProxy interface,
         * generating a proxy if needed.
         */
        public static ISurfaceHolderProxy asInterface(IBinder obj) {
            // A null binder maps to a null interface rather than a Proxy around null.
            if (obj == null) {
                return null;
            }
            // Within the same process this yields the attached Stub. The instanceof check keeps an
            // object registered under the same descriptor but of another type from being cast.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof ISurfaceHolderProxy)) {
                return (ISurfaceHolderProxy) iin;
            }
            // A binder from another process gets wrapped, so every call goes through a transact
            // round trip.
            return new ISurfaceHolderProxy.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, so the object handed to other processes is this
            // instance.
            return this;
        }

        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION; for example, getSurfaceFrame is
         * FIRST_CALL_TRANSACTION + 7. Inserting or reordering a code shifts the later ones, and a
         * peer built with the old numbering would then reach the wrong method.
         */
        static final int TRANSACTION_addCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_removeCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isCreating = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setFixedSize = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setSizeFromLayout = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setFormat = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setKeepScreenOn = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getSurfaceFrame = IBinder.FIRST_CALL_TRANSACTION + 7;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // This is the framework's own descriptor query, so it is answered without
                // enforceInterface.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_addCallback: {
                    // This checks the token Proxy wrote first; Parcel.enforceInterface throws
                    // SecurityException when the token differs.
                    data.enforceInterface(DESCRIPTOR);
                    // The strong binder Proxy wrote is turned back into an ICallback before the
                    // implementation sees it.
                    this.addCallback(ICallback.Stub.asInterface(data.readStrongBinder()));
                    // The exception header must come before any result, because Proxy calls
                    // readException before reading values.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    this.removeCallback(ICallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isCreating: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean creating = this.isCreating();
                    reply.writeNoException();
                    // Booleans travel as 1 or 0, and Proxy treats any non-zero value as true.
                    reply.writeInt(creating ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setFixedSize: {
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first readInt is the width,
                    // matching the order in which Proxy writes them.
                    this.setFixedSize(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSizeFromLayout: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setSizeFromLayout();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setFormat: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setFormat(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setKeepScreenOn: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any non-zero int counts as true, mirroring the 1 or 0 that Proxy writes.
                    this.setKeepScreenOn(0 != data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getSurfaceFrame: {
                    data.enforceInterface(DESCRIPTOR);
                    Rect frame = this.getSurfaceFrame();
                    reply.writeNoException();
                    // A 1 or 0 presence flag comes before the Rect. Proxy reads this flag to
                    // decide whether to build a Rect, so a null frame arrives at the caller as
                    // null.
                    if ((frame != null)) {
                        reply.writeInt(1);
                        frame.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Codes not listed here are left to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side proxy forwarding calls to a remote ISurfaceHolderProxy.
         */
        private static class Proxy implements ISurfaceHolderProxy {
            /**
             * Every call is sent through this binder, and asBinder returns it, so the Proxy's
             * identity is the remote object.
             */
            private IBinder mRemote;

            /**
             * Construct the ISurfaceHolderProxy.Stub.Proxy.
             */
            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Return the descriptor string.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void addCallback(ICallback callback) throws RemoteException {
                // Both parcels are recycled in the finally block, even when transact or
                // readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Flags 0 makes this a blocking two-way call, so the reply is filled in before
                    // transact returns.
                    mRemote.transact(ISurfaceHolderProxy.Stub.TRANSACTION_addCallback, data, reply, 0);
                    // This rethrows an exception recorded by the Stub side; otherwise it consumes
                    // the header written by writeNoException.
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeCallback(ICallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(ISurfaceHolderProxy.Stub.TRANSACTION_removeCallback, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isCreating() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(ISurfaceHolderProxy.Stub.TRANSACTION_isCreating, data, reply, 0);
                    reply.readException();
                    // The value is read before the finally block recycles the reply.
                    return 0 != reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setFixedSize(int width, int height) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Width goes first and height second, the order onTransact reads them in.
                    data.writeInt(width);
                    data.writeInt(height);
                    mRemote.transact(ISurfaceHolderProxy.Stub.TRANSACTION_setFixedSize, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setSizeFromLayout() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(ISurfaceHolderProxy.Stub.TRANSACTION_setSizeFromLayout, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setFormat(int format) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(format);
                    mRemote.transact(ISurfaceHolderProxy.Stub.TRANSACTION_setFormat, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setKeepScreenOn(boolean keepScreenOn) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean is encoded as 1 or 0, and onTransact decodes it as non-zero.
                    data.writeInt(keepScreenOn ? 1 : 0);
                    mRemote.transact(ISurfaceHolderProxy.Stub.TRANSACTION_setKeepScreenOn, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Rect getSurfaceFrame() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Declared outside the try so it can be returned after recycling; the Rect is
                // fully built from the reply before the reply is recycled.
                Rect result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(ISurfaceHolderProxy.Stub.TRANSACTION_getSurfaceFrame, data, reply, 0);
                    reply.readException();
                    // A zero flag means the Stub sent no frame, and the result is null.
                    if (0 != reply.readInt()) {
                        result = Rect.CREATOR.createFromParcel(reply);
                    }
                    else {
                        result = null;
                    }
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
