/*
 * Defines the Binder contract for asking a deep-link service which links suit a content type and
 * one URI or a list of URIs. Stub is the service side: onTransact checks the interface token,
 * unpacks the arguments, calls the subclass implementation and writes back the result list. Proxy
 * is the client side; it writes arguments in the same layout, blocks in transact, rethrows any
 * remote exception and rebuilds the DeepLink list. asInterface chooses between them, returning the
 * object itself when the binder lives in the calling process.
 */
package com.zenralia.ambient.deeplink;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zenralia.ambient.deeplink.linkcontent.DeepLinkContentType;

import java.util.List;

/**
 * An interface for declaring necessary methods to be exposed through a deep-linking service.
 * Will be used in the client to make requests across IPC channels.
 *
 * {@hide}
 */
public interface IDeepLinkProvider extends IInterface {
    /**
     * getPreferredLinksForSingleItem
     *
     * Synchronous request for deep linking apps which are
     * preferred to handle the given content type/unified representation ID.
     *
     * @return the deep links found for the given content type and root URI
     *
     */
    public List<DeepLink>
    getPreferredLinksForSingleItem(DeepLinkContentType deepLinkContentType, Uri rootUri) throws
            RemoteException;

    /**
     * getPreferredLinksForList
     *
     * Synchronous request for deep linking apps which are preferred
     * to handle the given content type/unified representation IDs.
     *
     * @return the deep links found for the given content type and URIs
     *
     */
    public List<DeepLink>
    getPreferredLinksForList(DeepLinkContentType deepLinkContentType, List<Uri> uriList) throws
            RemoteException;

    public static abstract class Stub extends Binder implements IDeepLinkProvider {
        /**
         * Both sides must use this exact string; writeInterfaceToken and enforceInterface compare
         * it, and enforceInterface throws on a mismatch.
         */
        private static final String DESCRIPTOR = "com.zenralia.ambient.deeplink.IDeepLinkProvider";

        /**
         * These codes identify the method on the wire; proxy and stub must agree on them, so
         * renumbering breaks callers built against the old values.
         */
        static final int TRANSACTION_getPreferredLinksForSingleItem = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getPreferredLinksForList = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it for callers
            // in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IDeepLinkProvider interface,
         * generating a proxy if needed.
         */
        public static IDeepLinkProvider asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null local interface means the binder is this process's own Stub, so calls go
            // straight to it without parceling; otherwise a Proxy wraps the remote binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IDeepLinkProvider))) {
                return ((IDeepLinkProvider)iin);
            }
            return new IDeepLinkProvider.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws
                RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the system query for the interface name; no interface token is
                    // checked for this code.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getPreferredLinksForSingleItem: {
                    data.enforceInterface(DESCRIPTOR);
                    DeepLinkContentType type;
                    // Each nullable parcelable is preceded by an int flag: 0 means null and any
                    // other value means the object follows, matching the 1 or 0 that the proxy
                    // writes.
                    if (0 != data.readInt()) {
                        type = DeepLinkContentType.CREATOR.createFromParcel(data);
                    } else {
                        type = null;
                    }
                    Uri rootUri;
                    if (0 != data.readInt()) {
                        rootUri = Uri.CREATOR.createFromParcel(data);
                    } else {
                        rootUri = null;
                    }
                    final List<DeepLink> result = getPreferredLinksForSingleItem(type, rootUri);
                    // Writes the no-exception header that the proxy's readException consumes
                    // before it reads the list.
                    reply.writeNoException();
                    // A null list is written as length -1, which the proxy reads back as null.
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_getPreferredLinksForList: {
                    data.enforceInterface(DESCRIPTOR);
                    DeepLinkContentType type;
                    if (0 != data.readInt()) {
                        type = DeepLinkContentType.CREATOR.createFromParcel(data);
                    } else {
                        type = null;
                    }
                    // The URI list carries no presence flag of its own; a null list arrives as
                    // null and an empty one as an empty list.
                    java.util.List<Uri> uriList = data.createTypedArrayList(Uri.CREATOR);
                    final java.util.List<DeepLink> result =
                            getPreferredLinksForList(type, uriList);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements IDeepLinkProvider {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Hands back the remote binder rather than this proxy object.
                return remote;
            }

            private static String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public List<DeepLink> getPreferredLinksForSingleItem(
                    DeepLinkContentType deepLinkContentType, Uri rootUri) throws RemoteException {
                // Parcels come from a pool and are recycled in finally, even when transact or
                // readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<DeepLink> result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (deepLinkContentType!=null) {
                        data.writeInt(1);
                        deepLinkContentType.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (rootUri!=null) {
                        data.writeInt(1);
                        rootUri.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes this a two-way call, so the calling thread blocks until the
                    // service replies.
                    remote.transact(Stub.TRANSACTION_getPreferredLinksForSingleItem,
                            data, reply, 0);
                    // Rethrows an exception the service recorded in the reply; after
                    // writeNoException it returns normally.
                    reply.readException();
                    // Example: a reply holding 2 links yields a 2-element list, while a length of
                    // -1 yields null.
                    result = reply.createTypedArrayList(DeepLink.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public List<DeepLink> getPreferredLinksForList(DeepLinkContentType deepLinkContentType,
                                                           List<Uri> rootUriList) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<DeepLink> result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (deepLinkContentType!=null) {
                        data.writeInt(1);
                        deepLinkContentType.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Written with a length prefix and per-item presence flags; a null list
                    // becomes -1 and reaches the stub as null.
                    data.writeTypedList(rootUriList);
                    remote.transact(Stub.TRANSACTION_getPreferredLinksForList, data, reply, 0);
                    reply.readException();
                    result = reply.createTypedArrayList(DeepLink.CREATOR);
                } finally {
                    // Recycled in the same order as the single-item call, whether or not the
                    // transaction succeeded.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
