/*
 * Declares a Binder IPC contract through which a caller initializes a camera plugin, forwards
 * button clicks to it and destroys it. The calling side holds a Proxy obtained from
 * Stub.asInterface, which writes the interface token and arguments into a Parcel and sends them
 * under a transaction code. The implementing side extends Stub, whose onTransact checks the token,
 * reads the arguments back in the same order, calls the matching method and writes a no-exception
 * marker plus any result. Proxy and Stub share DESCRIPTOR and the transaction codes, so argument
 * order and presence flags must match exactly on both sides.
 */
package com.zenralia.ambient.camera;

import android.os.IBinder;

public interface IPluginInterface extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.zenralia.ambient.camera.IPluginInterface {
        /**
         * Written as the token at the start of every call and checked by enforceInterface; it is
         * also the key passed to queryLocalInterface, so both sides must use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.zenralia.ambient.camera.IPluginInterface";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.zenralia.ambient.camera.IPluginInterface interface,
         * generating a proxy if needed.
         */
        public static com.zenralia.ambient.camera.IPluginInterface asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A binder owned by this process that was attached by a Stub returns that Stub here,
            // so calls run directly without parceling; any other binder gets wrapped in a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.zenralia.ambient.camera.IPluginInterface))) {
                return ((com.zenralia.ambient.camera.IPluginInterface) iin);
            }
            return new com.zenralia.ambient.camera.IPluginInterface.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Descriptor queries are answered without a token check, because the caller is
                // asking which interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_initializePlugin: {
                    data.enforceInterface(DESCRIPTOR);
                    com.zenralia.ambient.camera.Effect effect;
                    // A presence flag precedes each parcelable: 1 means the object follows, 0
                    // means null. This read order mirrors the Proxy's writes for effect, the two
                    // binders and then settings.
                    if ((0 != data.readInt())) {
                        effect = com.zenralia.ambient.camera.Effect.CREATOR.createFromParcel(data);
                    } else {
                        effect = null;
                    }
                    com.zenralia.ambient.camera.ISurfaceHolderProxy surfaceHolder;
                    // The surface holder binder is read before the camera binder, matching the
                    // write order in the Proxy.
                    surfaceHolder = com.zenralia.ambient.camera.ISurfaceHolderProxy.Stub.asInterface(data.readStrongBinder());
                    com.zenralia.ambient.camera.ICameraInterface camera;
                    camera = com.zenralia.ambient.camera.ICameraInterface.Stub.asInterface(data.readStrongBinder());
                    com.zenralia.ambient.camera.PluginSettings settings;
                    if ((0 != data.readInt())) {
                        settings = com.zenralia.ambient.camera.PluginSettings.CREATOR.createFromParcel(data);
                    } else {
                        settings = null;
                    }
                    android.widget.RemoteViews _result = this.initializePlugin(effect, surfaceHolder, camera, settings);
                    // The no-exception marker goes ahead of the result, because the Proxy calls
                    // readException before it reads the presence flag and RemoteViews.
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // The RemoteViews is written with the return-value flag, after a 1 flag; a
                        // null result is sent as a bare 0.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_onClick: {
                    data.enforceInterface(DESCRIPTOR);
                    int buttonId;
                    buttonId = data.readInt();
                    this.onClick(buttonId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_destroyPlugin: {
                    data.enforceInterface(DESCRIPTOR);
                    this.destroyPlugin();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, for example onClick is
         * FIRST_CALL_TRANSACTION + 1; renumbering one side only would route calls to the wrong
         * method.
         */
        static final int TRANSACTION_initializePlugin = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onClick = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_destroyPlugin = (IBinder.FIRST_CALL_TRANSACTION + 2);

        /**
         * Caller-side implementation that turns each interface call into a transaction on the
         * wrapped remote binder.
         */
        private static class Proxy implements com.zenralia.ambient.camera.IPluginInterface {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public android.widget.RemoteViews initializePlugin(com.zenralia.ambient.camera.Effect effect, com.zenralia.ambient.camera.ISurfaceHolderProxy surfaceHolder, com.zenralia.ambient.camera.ICameraInterface camera, com.zenralia.ambient.camera.PluginSettings settings) throws android.os.RemoteException {
                // Both parcels come from the pool and are recycled in the finally block, so they
                // are returned even when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                android.widget.RemoteViews _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((effect != null)) {
                        _data.writeInt(1);
                        effect.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((((surfaceHolder != null)) ? (surfaceHolder.asBinder()) : (null)));
                    _data.writeStrongBinder((((camera != null)) ? (camera.asBinder()) : (null)));
                    if ((settings != null)) {
                        _data.writeInt(1);
                        settings.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flag 0 makes the call synchronous: it blocks until the remote onTransact has
                    // written the reply.
                    mRemote.transact(Stub.TRANSACTION_initializePlugin, _data, _reply, 0);
                    // Rethrows any exception recorded in the reply by the remote side, before the
                    // result is read.
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = android.widget.RemoteViews.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void onClick(int buttonId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The button id is sent unchanged as an int, so the implementation interprets
                    // its meaning.
                    _data.writeInt(buttonId);
                    mRemote.transact(Stub.TRANSACTION_onClick, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void destroyPlugin() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the interface token is sent, since destroyPlugin takes no arguments.
                    mRemote.transact(Stub.TRANSACTION_destroyPlugin, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * May return null, which travels as a 0 presence flag and reaches the caller as null.
     */
    android.widget.RemoteViews initializePlugin(com.zenralia.ambient.camera.Effect effect, com.zenralia.ambient.camera.ISurfaceHolderProxy surfaceHolder, com.zenralia.ambient.camera.ICameraInterface camera, com.zenralia.ambient.camera.PluginSettings settings) throws android.os.RemoteException;

    void onClick(int buttonId) throws android.os.RemoteException;

    void destroyPlugin() throws android.os.RemoteException;
}
