/*
 * Carries four camera callbacks across a Binder boundary as numbered transactions. A caller wraps
 * an IBinder with Stub.asInterface, which returns the local object when it lives in the same
 * process and otherwise a Proxy. The Proxy writes the interface token and arguments into a Parcel
 * and calls transact. On the receiving side, Stub.onTransact checks the token, reads the arguments
 * back in the same order and calls the abstract methods that a subclass of Stub implements. Both
 * sides must agree on the transaction codes and the argument layout, including the int flag
 * written before each nullable object.
 */
package com.zenralia.ambient.camera;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.RemoteViews;

/**
 * Binder interface through which a camera plugin and the camera communicate.
 */
public interface ICameraInterface extends IInterface {

    /**
     * Request permissions from the end-user.
     */
    void requestPermissions() throws RemoteException;

    /**
     * Sets the {@link android.widget.RemoteViews} to be used by the plugin.
     *
     * @param views The views to display, or null.
     */
    void setViews(RemoteViews views) throws RemoteException;

    /**
     * Called when processing has finished.
     *
     * @param media The resulting media, or null.
     * @param mimeType The mime type of the media.
     * @throws RemoteException Exception throw by the IPC
     */
    void onFinished(Uri media, String mimeType) throws RemoteException;

    /**
     * Called when the camera preview has started.
     *
     * @param cameraId The ID of the selected camera.
     * @throws RemoteException Exception throw by the IPC.
     */
    void onPreviewStarted(int cameraId) throws RemoteException;



    /**
     * An extension of the shim to delegate the call to the implementation.
     */
    public static abstract class Stub extends Binder implements ICameraInterface {

        /**
         * Every proxy call writes this as the interface token, and onTransact checks it; Stub also
         * registers itself under it, so both processes must use the same string.
         */
        private static final String DESCRIPTOR = "com.zenralia.ambient.camera.ICameraInterface";

        /**
         * AIDL transaction ID.
         */
        static final int TRANSACTION_requestPermissions = 1;

        /**
         * AIDL transaction ID.
         */
        static final int TRANSACTION_setViews = 2;

        /**
         * AIDL transaction ID.
         */
        static final int TRANSACTION_onFinished = 3;

        /**
         * AIDL transaction ID.
         */
        static final int TRANSACTION_onPreviewStarted = 4;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it, so
            // same-process callers skip parceling entirely.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local implementation if the binder belongs to this
         * process, and otherwise a new Proxy that forwards calls over IPC.
         */
        public static ICameraInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if ((iface != null) && (iface instanceof ICameraInterface)) {
                return (ICameraInterface) iface;
            }
            return new ICameraInterface.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Each case must read exactly what the matching Proxy method wrote, in the same order;
            // a mismatch would read the wrong fields rather than fail cleanly.
            switch (code) {
                case TRANSACTION_requestPermissions: {
                    // enforceInterface throws a SecurityException when the token in the parcel
                    // does not match the descriptor, so calls meant for another interface are
                    // rejected before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    this.requestPermissions();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setViews: {
                    data.enforceInterface(DESCRIPTOR);
                    RemoteViews views;
                    // A leading int marks presence: 0 means the caller passed null, and any other
                    // value means a RemoteViews follows in the parcel.
                    if (0 != data.readInt()) {
                        views = RemoteViews.CREATOR.createFromParcel(data);
                    } else {
                        views = null;
                    }
                    this.setViews(views);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFinished: {
                    data.enforceInterface(DESCRIPTOR);
                    Uri media;
                    if (0 != data.readInt()) {
                        media = Uri.CREATOR.createFromParcel(data);
                    } else {
                        media = null;
                    }
                    // The Uri, or its 0 flag, comes before the mime type, so the string is read
                    // only after the optional Uri has been consumed.
                    this.onFinished(media, data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPreviewStarted: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onPreviewStarted(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                // Answers the standard descriptor query, which carries no interface token, by
                // replying with the interface name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation for a binder in another process; each method sends one
         * transaction and waits for its reply.
         */
        private static class Proxy implements ICameraInterface {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void requestPermissions() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a two-way call, so it blocks until the remote side
                    // replies.
                    mRemote.transact(Stub.TRANSACTION_requestPermissions, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply; when the stub
                    // wrote writeNoException, nothing is thrown.
                    _reply.readException();
                } finally {
                    // Parcels come from a shared pool, so both are recycled in finally even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setViews(RemoteViews views)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 and then the views, or only 0 for null, matching the flag that Stub
                    // reads before calling RemoteViews.CREATOR.
                    if (views != null) {
                        _data.writeInt(1);
                        views.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_setViews, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFinished(Uri media, String mimeType)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (media != null) {
                        _data.writeInt(1);
                        media.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Written after the Uri so that onTransact, which reads the Uri first, stays
                    // in step; a null mimeType is carried as a null string.
                    _data.writeString(mimeType);
                    mRemote.transact(Stub.TRANSACTION_onFinished, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            @Override
            public void onPreviewStarted(int cameraId)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // cameraId is sent as a plain int with no presence flag, which is the layout
                    // the onPreviewStarted case reads back.
                    _data.writeInt(cameraId);
                    mRemote.transact(Stub.TRANSACTION_onPreviewStarted, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

}
