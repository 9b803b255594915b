package com.zenralia.ambient.search.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISearchPartnerService extends IInterface {

    // Gets the list of supported search apis
    String[] getSupportedSearchPartners(
            /*token*/IBinder authToken)
            throws RemoteException;

    // Gets the partner code according to the partner passed in
    public String getSearchProviderPartnerCode(
            /*token*/IBinder authToken
            , String partner)
            throws RemoteException;

    abstract class Stub extends Binder implements ISearchPartnerService {

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this stub under DESCRIPTOR so that queryLocalInterface finds it in-process
            // and asInterface returns it without a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Stub and Proxy must agree on these codes. Renumbering breaks any peer that still sends
         * the old values.
         */
        static final int TRANSACTION_getSupportedSearchPartners =
                IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getSearchProviderPartnerCode =
                IBinder.FIRST_CALL_TRANSACTION + 1;

        /**
         * The proxy writes this as the interface token and onTransact checks it, so both sides
         * must use the same string.
         */
        private static final String DESCRIPTOR =
                "com.zenralia.ambient.search.core.ISearchPartnerService";

        /**
         * Cast an IBinder object into an ISearchPartnerService interface,
         * generating a proxy if needed.
         */
        public static ISearchPartnerService asInterface(IBinder obj) {

            if (obj == null) {
                return null;
            }

            final IInterface iin =
                    obj.queryLocalInterface(DESCRIPTOR);

            if ((iin != null) && (iin instanceof ISearchPartnerService)) {
                return (ISearchPartnerService) iin;
            }

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(
                int code
                , Parcel data
                , Parcel reply
                , int flags)
                throws RemoteException {
            switch (code) {
                // Answers the binder framework's descriptor query with the interface name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getSupportedSearchPartners: {
                    // Rejects a parcel whose interface token is not DESCRIPTOR before reading any
                    // arguments.
                    data.enforceInterface(DESCRIPTOR);

                    //Parse the first argument (NO name)
                    final IBinder token = data.readStrongBinder();

                    //call the method
                    final String[] supportedSearchPartners = getSupportedSearchPartners(token);

                    //return success
                    reply.writeNoException();

                    //write out the return value
                    reply.writeStringArray(supportedSearchPartners);

                    return true;
                }

                case TRANSACTION_getSearchProviderPartnerCode: {
                    data.enforceInterface(DESCRIPTOR);

                    //Parse the first argument (NO name)
                    final IBinder token = data.readStrongBinder();

                    // Arguments are read in the order the proxy writes them: the token first, then
                    // the partner string.
                    final String partner = data.readString();

                    //call the method
                    final String returnValue = getSearchProviderPartnerCode(token, partner);

                    //return success
                    reply.writeNoException();

                    //write out the return value
                    reply.writeString(returnValue);

                    return true;
                }
                default:
                    // Unknown codes fall through to Binder, which reports them as not handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements ISearchPartnerService {
            Proxy(IBinder remote) {
                mRemote = remote;
            }

            private IBinder mRemote;

            @Override
            public final IBinder asBinder() {
                return mRemote;
            }

            private static String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public final String[] getSupportedSearchPartners(
                    IBinder authToken)
                    throws RemoteException {
                //Now we do marshalling work on the Parcel
                final Parcel data = Parcel.obtain();
                // Both parcels come from the shared pool. They are recycled in finally even when
                // transact or readException throws.
                final Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    data.writeStrongBinder(authToken);

                    // Flags 0 makes a blocking call that waits for the reply. readException must
                    // run before the result is read, because the stub writes the status first.
                    mRemote
                            .transact(TRANSACTION_getSupportedSearchPartners, data, reply, 0);

                    //rethrow any exception reported by the remote side
                    reply.readException();

                    //read out all the returns and give them back
                    return reply.createStringArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final String getSearchProviderPartnerCode(
                    IBinder authToken, String partner)
                    throws RemoteException {
            //Now we do marshalling work on the Parcel
            final Parcel data = Parcel.obtain();
            final Parcel reply = Parcel.obtain();

            try {
                data.writeInterfaceToken(DESCRIPTOR);

                data.writeStrongBinder(authToken);
                // The partner string must follow the token, matching the read order in onTransact.
                data.writeString(partner);

                mRemote
                        .transact(TRANSACTION_getSearchProviderPartnerCode, data, reply, 0);

                //rethrow any exception reported by the remote side
                reply.readException();

                //read out all the returns and give them back
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
        }
    }
}
