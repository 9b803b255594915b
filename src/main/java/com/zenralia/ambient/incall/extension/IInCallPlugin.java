/*
 * Defines the Binder contract a plugin service uses to offer voice, video and outgoing calls,
 * call-log actions, account details, intents and authentication listeners to another process. A
 * caller turns an IBinder into an IInCallPlugin with Stub.asInterface, which returns the object
 * itself in the same process or a Proxy otherwise. Each Proxy method writes the interface token
 * and its arguments into a Parcel and calls transact with a fixed code. On the receiving side,
 * Stub.onTransact switches on that code, reads the arguments in the same order, calls the
 * implementation and, for methods that return a value, writes it back. Both ends must agree on
 * every code and on the byte layout of every argument and result.
 */
package com.zenralia.ambient.incall.extension;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Interface that each InCall service provider should implement.
 */

public interface IInCallPlugin extends IInterface {

    /**
     * Every method throws RemoteException because a Proxy runs it over Binder. The Proxy sends the
     * three start calls, both call-log actions, pluginEnabled and both listener methods one-way,
     * so those return to the caller without waiting for the remote method to run.
     */
    public void startVoiceCall(StartCallRequest request) throws RemoteException;

    public void startVideoCall(StartCallRequest request) throws RemoteException;

    public void startOutCall(StartCallRequest request) throws RemoteException;

    public String getAccountType() throws RemoteException;

    public String getCallableMimeType() throws RemoteException;

    public String getImMimeType() throws RemoteException;

    public String getVideoCallableMimeType() throws RemoteException;

    /**
     * The PendingIntent and ComponentName getters may return null; on the wire a leading 0 stands
     * for null and a leading 1 for an object that follows.
     */
    public PendingIntent getLoginIntent() throws RemoteException;

    /**
     * The int travels unchanged through the reply parcel; its meaning comes from the
     * implementation.
     */
    public int getAuthenticationState() throws RemoteException;

    public PendingIntent getSettingsIntent() throws RemoteException;

    public PendingIntent getInviteIntent(InCallContactInfo info) throws RemoteException;

    public PendingIntent getDirectorySearchIntent(Uri uri) throws RemoteException;

    public ComponentName getCallCreditProvider() throws RemoteException;

    public void executeCallLogActionOne(StartCallRequest request) throws RemoteException;

    public void executeCallLogActionTwo(StartCallRequest request) throws RemoteException;

    public void pluginEnabled(boolean isEnabled) throws RemoteException;

    /**
     * Sent as an int: the Stub writes 1 for true and 0 for false, and the Proxy reads any nonzero
     * value as true.
     */
    public boolean areDependenciesSatisified() throws RemoteException;

    public String getAccountHandle() throws RemoteException;

    public ComponentName getAnalyticsConsumer() throws RemoteException;

    /**
     * Only the listener's binder crosses the process boundary, not a copy of the listener; a null
     * listener is sent as a null binder.
     */
    public void addAuthenticationListener(IAuthenticationListener listener)
            throws RemoteException;

    public void removeAuthenticationListener(IAuthenticationListener listener)
            throws RemoteException;

   /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IInCallPlugin {

        /**
         * Written as the first item of every request parcel and checked on arrival by
         * enforceInterface, so a parcel built for a different interface is rejected; also the key
         * under which attachInterface registers a local Stub.
         */
        private static final String DESCRIPTOR = "com.zenralia.ambient.incall.extension.IInCallPlugin";
        /**
         * Transaction codes shared by Proxy and onTransact. Each number selects exactly one method
         * on the receiving side, so both processes must use the same numbering: a process that
         * sends 3 expects startOutCall to run, and reusing or renumbering a code would call the
         * wrong method.
         */
        static final int TRANSACTION_startVoiceCall = 1;
        static final int TRANSACTION_startVideoCall = 2;
        static final int TRANSACTION_startOutCall = 3;
        static final int TRANSACTION_getAccountType = 4;
        static final int TRANSACTION_getCallableMimeType = 5;
        static final int TRANSACTION_getImMimeType = 6;
        static final int TRANSACTION_getVideoCallableMimeType = 7;
        static final int TRANSACTION_getLoginIntent = 8;
        static final int TRANSACTION_getAuthenticationState = 9;
        static final int TRANSACTION_getSettingsIntent = 10;
        static final int TRANSACTION_getInviteIntent = 11;
        static final int TRANSACTION_getDirectorySearchIntent = 12;
        static final int TRANSACTION_getCallCreditProvider = 13;
        static final int TRANSACTION_executeCallLogActionOne = 14;
        static final int TRANSACTION_executeCallLogActionTwo = 15;
        static final int TRANSACTION_pluginEnabled = 16;
        static final int TRANSACTION_areDependenciesSatisified = 17;
        static final int TRANSACTION_getAccountHandle = 18;
        static final int TRANSACTION_getAnalyticsConsumer = 19;
        static final int TRANSACTION_addAuthenticationListener = 20;
        static final int TRANSACTION_removeAuthenticationListener = 21;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface find it, which is how
         * asInterface skips the Proxy for callers in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Otherwise it prefers the local object, so same-process
         * calls are plain Java calls with no parceling, and only wraps the binder in a new Proxy
         * when no matching local interface exists.
         */
        public static IInCallPlugin asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface existing;
            // The instanceof check guards against a local interface that was registered under the
            // same descriptor but does not implement IInCallPlugin; in that case a Proxy is used
            // instead of a cast that would fail.
            return ((existing = binder.queryLocalInterface(DESCRIPTOR)) != null) && (existing instanceof IInCallPlugin)
                    ? (IInCallPlugin) existing
                    : new Proxy(binder);
        }

        /**
         * On the receiving side the Stub is itself the Binder, so it hands out this; the Proxy
         * instead returns the remote binder it wraps.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case must read the data parcel in exactly the order the matching Proxy method wrote
         * it: token first, then any presence flag and object. Returning true tells Binder the code
         * was handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's request for the interface name, so it does not check the
                // token and writes only the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_startVoiceCall:
                    // Checks that the parcel starts with DESCRIPTOR before any argument is read; a
                    // parcel from a different interface fails here and the method is not called.
                    data.enforceInterface(DESCRIPTOR);
                    // The int written by the Proxy is a presence flag: 0 means the request was
                    // null and no object follows, nonzero means a StartCallRequest follows and is
                    // rebuilt by its CREATOR.
                    startVoiceCall(data.readInt() != 0 ? StartCallRequest.CREATOR
                            .createFromParcel(data) : null);
                    // One-way cases write nothing to reply, because the Proxy sent them with
                    // FLAG_ONEWAY and no reply parcel, so no result or exception can reach the
                    // caller.
                    return true;
                case TRANSACTION_startVideoCall:
                    data.enforceInterface(DESCRIPTOR);
                    startVideoCall(data.readInt() != 0 ? StartCallRequest.CREATOR
                            .createFromParcel(data) : null);
                    return true;
                case TRANSACTION_startOutCall:
                    data.enforceInterface(DESCRIPTOR);
                    startOutCall(data.readInt() != 0 ? StartCallRequest.CREATOR
                            .createFromParcel(data) : null);
                    return true;
                case TRANSACTION_getAccountType:
                    data.enforceInterface(DESCRIPTOR);
                    String accountType = getAccountType();
                    // writeNoException must come before the value because the Proxy calls
                    // readException first and only then reads the result; swapping them would
                    // shift every later read.
                    reply.writeNoException();
                    reply.writeString(accountType);
                    return true;
                case TRANSACTION_getCallableMimeType:
                    data.enforceInterface(DESCRIPTOR);
                    String callableMimeType = getCallableMimeType();
                    reply.writeNoException();
                    reply.writeString(callableMimeType);
                    return true;
                case TRANSACTION_getImMimeType:
                    data.enforceInterface(DESCRIPTOR);
                    String imMimeType = getImMimeType();
                    reply.writeNoException();
                    reply.writeString(imMimeType);
                    return true;
                case TRANSACTION_getVideoCallableMimeType:
                    data.enforceInterface(DESCRIPTOR);
                    String videoCallableMimeType = getVideoCallableMimeType();
                    reply.writeNoException();
                    reply.writeString(videoCallableMimeType);
                    return true;
                case TRANSACTION_getLoginIntent:
                    data.enforceInterface(DESCRIPTOR);
                    PendingIntent loginIntent = getLoginIntent();
                    reply.writeNoException();
                    // Mirrors the argument flag in the other direction, so the Proxy reads 1
                    // before a parcelled PendingIntent and 0 when getLoginIntent returned null.
                    // For example, a null result leaves the reply holding just the no-exception
                    // header and 0, and the Proxy returns null.
                    if (loginIntent != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value rather
                        // than an argument.
                        loginIntent.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getAuthenticationState:
                    data.enforceInterface(DESCRIPTOR);
                    // The int is written as returned, with no range check on either side.
                    int state = getAuthenticationState();
                    reply.writeNoException();
                    reply.writeInt(state);
                    return true;
                case TRANSACTION_getSettingsIntent:
                    data.enforceInterface(DESCRIPTOR);
                    PendingIntent settingsIntent = getSettingsIntent();
                    reply.writeNoException();
                    if (settingsIntent != null) {
                        reply.writeInt(1);
                        settingsIntent.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getInviteIntent:
                    data.enforceInterface(DESCRIPTOR);
                    // Same flag-then-object layout as the call requests, with
                    // InCallContactInfo.CREATOR rebuilding the contact and a 0 flag passing null
                    // to getInviteIntent.
                    PendingIntent inviteIntent = getInviteIntent(data
                            .readInt() != 0 ? InCallContactInfo.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    if (inviteIntent != null) {
                        reply.writeInt(1);
                        inviteIntent.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getDirectorySearchIntent:
                    data.enforceInterface(DESCRIPTOR);
                    // The Uri is parcelled by the platform's Uri.CREATOR, so the Proxy's
                    // uri.writeToParcel and this read must stay paired.
                    PendingIntent directorySearchIntent = getDirectorySearchIntent(data
                            .readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    if (directorySearchIntent != null) {
                        reply.writeInt(1);
                        directorySearchIntent.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getCallCreditProvider:
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName callCreditProvider = getCallCreditProvider();
                    reply.writeNoException();
                    if (callCreditProvider != null) {
                        reply.writeInt(1);
                        callCreditProvider.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_executeCallLogActionOne:
                    data.enforceInterface(DESCRIPTOR);
                    executeCallLogActionOne(data.readInt() != 0 ? StartCallRequest.CREATOR
                            .createFromParcel(data) : null);
                    return true;
                case TRANSACTION_executeCallLogActionTwo:
                    data.enforceInterface(DESCRIPTOR);
                    executeCallLogActionTwo(data.readInt() != 0 ? StartCallRequest.CREATOR
                            .createFromParcel(data) : null);
                    return true;
                case TRANSACTION_pluginEnabled:
                    data.enforceInterface(DESCRIPTOR);
                    // The flag is read as a plain int: 1 from the Proxy becomes true and 0 becomes
                    // false, and any other nonzero value would also read as true.
                    pluginEnabled(data.readInt() != 0);
                    return true;
                case TRANSACTION_areDependenciesSatisified:
                    data.enforceInterface(DESCRIPTOR);
                    boolean satisfied = areDependenciesSatisified();
                    reply.writeNoException();
                    // Booleans have no dedicated encoding here; true goes out as 1 and false as 0,
                    // matching the Proxy's nonzero test.
                    reply.writeInt(satisfied ? 1 : 0);
                    return true;
                case TRANSACTION_getAccountHandle:
                    data.enforceInterface(DESCRIPTOR);
                    String accountHandle = getAccountHandle();
                    reply.writeNoException();
                    reply.writeString(accountHandle);
                    return true;
                case TRANSACTION_getAnalyticsConsumer:
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName analyticsConsumer = getAnalyticsConsumer();
                    reply.writeNoException();
                    if (analyticsConsumer != null) {
                        reply.writeInt(1);
                        analyticsConsumer.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_addAuthenticationListener:
                    data.enforceInterface(DESCRIPTOR);
                    // The binder is turned back into an IAuthenticationListener through its own
                    // Stub.asInterface, so a null binder from the Proxy arrives as a null
                    // listener.
                    addAuthenticationListener(IAuthenticationListener.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_removeAuthenticationListener:
                    data.enforceInterface(DESCRIPTOR);
                    removeAuthenticationListener(IAuthenticationListener.Stub.asInterface(data.readStrongBinder()));
                    return true;
             }
             // Codes not handled above, including unknown numbers, go to Binder's own onTransact.
             return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements IInCallPlugin {
            /**
             * Set once in the constructor; every transaction in this Proxy goes through this
             * binder.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            /**
             * Returning the wrapped binder lets the Proxy be passed on to another process, where
             * it refers to the same remote Stub.
             */
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Every Proxy method writes this as its first item; it must equal the value the Stub
             * enforces or the remote side rejects the parcel.
             */
            private String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public final void startVoiceCall(StartCallRequest request) throws RemoteException {
                 // Parcels come from a shared pool via obtain and must be returned with recycle;
                 // the finally block does that even when transact throws.
                 Parcel data = Parcel.obtain();
                 try {
                     // The token must be written before the arguments because the Stub calls
                     // enforceInterface before reading anything else.
                     data.writeInterfaceToken(getInterfaceDescriptor());
                     // A null request is sent as a single 0 so the Stub passes null on; otherwise
                     // 1 is written and the request writes its own fields with flags 0, marking it
                     // as an argument.
                     if (request != null) {
                         data.writeInt(1);
                         request.writeToParcel(data, 0);
                     } else {
                         data.writeInt(0);
                     }
                     // FLAG_ONEWAY: there is no reply parcel, and the call does not wait for the
                     // remote method to run.
                     mRemote.transact(TRANSACTION_startVoiceCall, data, null, FLAG_ONEWAY);
                 } finally {
                     // Only one parcel is obtained here because one-way calls pass null as the
                     // reply.
                     data.recycle();
                 }
            }

            public final void startVideoCall(StartCallRequest request) throws RemoteException {
                  Parcel data = Parcel.obtain();
                  try {
                      data.writeInterfaceToken(getInterfaceDescriptor());
                      if (request != null) {
                          data.writeInt(1);
                          request.writeToParcel(data, 0);
                      } else {
                          data.writeInt(0);
                      }
                      mRemote.transact(TRANSACTION_startVideoCall, data, null, FLAG_ONEWAY);
                  } finally {
                      data.recycle();
                  }
            }

            public final void startOutCall(StartCallRequest request) throws RemoteException {
                   Parcel data = Parcel.obtain();
                   try {
                       data.writeInterfaceToken(getInterfaceDescriptor());
                       if (request != null) {
                           data.writeInt(1);
                           request.writeToParcel(data, 0);
                       } else {
                           data.writeInt(0);
                       }
                       mRemote.transact(TRANSACTION_startOutCall, data, null, FLAG_ONEWAY);
                   } finally {
                       data.recycle();
                   }
            }

            public final String getAccountType() throws RemoteException {
                    Parcel data = Parcel.obtain();
                    // Two-way calls need a second parcel to hold the Stub's answer; transact
                    // blocks until the Stub has filled it.
                    Parcel reply = Parcel.obtain();
                     try {
                         data.writeInterfaceToken(getInterfaceDescriptor());
                         mRemote.transact(TRANSACTION_getAccountType, data, reply, 0);
                         // Rethrows an exception the Stub wrote into the reply; after
                         // writeNoException it returns normally and the next read is the result.
                         reply.readException();
                         return reply.readString();
                     } finally {
                         // Both parcels are recycled on every path, including a failed transact or
                         // a thrown readException; the return value is read before the finally
                         // runs, so recycling does not lose it.
                         reply.recycle();
                         data.recycle();
                     }
            }

            public final String getCallableMimeType() throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                     try {
                         data.writeInterfaceToken(getInterfaceDescriptor());
                         mRemote.transact(TRANSACTION_getCallableMimeType, data, reply, 0);
                         reply.readException();
                         return reply.readString();
                     } finally {
                         reply.recycle();
                         data.recycle();
                     }
            }

            public final String getImMimeType() throws RemoteException {
                   Parcel data = Parcel.obtain();
                   Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(getInterfaceDescriptor());
                        mRemote.transact(TRANSACTION_getImMimeType, data, reply, 0);
                        reply.readException();
                        return reply.readString();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
            }

            public final String getVideoCallableMimeType() throws RemoteException {
                   Parcel data = Parcel.obtain();
                   Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(getInterfaceDescriptor());
                        mRemote.transact(TRANSACTION_getVideoCallableMimeType, data, reply, 0);
                        reply.readException();
                        return reply.readString();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
            }

            public final PendingIntent getLoginIntent() throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    // Starts as null so a 0 flag in the reply leaves it null; only a nonzero flag
                    // rebuilds the PendingIntent from the remaining bytes.
                    PendingIntent pendingIntent = null;
                     try {
                         data.writeInterfaceToken(getInterfaceDescriptor());
                         mRemote.transact(TRANSACTION_getLoginIntent, data, reply, 0);
                         reply.readException();
                         // The Stub writes 1 before a PendingIntent and 0 for null, so this read
                         // must come right after readException and before createFromParcel.
                         if (reply.readInt() != 0) {
                             pendingIntent = PendingIntent.CREATOR
                                     .createFromParcel(reply);
                         }
                         return pendingIntent;
                     } finally {
                         reply.recycle();
                         data.recycle();
                     }
            }

            public final int getAuthenticationState() throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(getInterfaceDescriptor());
                        mRemote.transact(TRANSACTION_getAuthenticationState, data, reply, 0);
                        reply.readException();
                        // Returns the Stub's int exactly as written by reply.writeInt on the other
                        // side.
                        return reply.readInt();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
            }

            public final PendingIntent getSettingsIntent() throws RemoteException {
                   Parcel data = Parcel.obtain();
                   Parcel reply = Parcel.obtain();
                   PendingIntent pendingIntent = null;
                   try {
                       data.writeInterfaceToken(getInterfaceDescriptor());
                       mRemote.transact(TRANSACTION_getSettingsIntent, data, reply, 0);
                       reply.readException();
                       if (reply.readInt() != 0) {
                           pendingIntent = PendingIntent.CREATOR
                                   .createFromParcel(reply);
                       }
                       return pendingIntent;
                   } finally {
                       reply.recycle();
                       data.recycle();
                   }
            }

            public final PendingIntent getInviteIntent(InCallContactInfo info)
                     throws RemoteException {
                     Parcel data = Parcel.obtain();
                     Parcel reply = Parcel.obtain();
                     PendingIntent pendingIntent = null;
                     try {
                         data.writeInterfaceToken(getInterfaceDescriptor());
                         // The contact info uses the same presence-flag layout as a
                         // StartCallRequest, so getInviteIntent(null) sends just 0 and the Stub
                         // calls through with null.
                         if (info != null) {
                             data.writeInt(1);
                             info.writeToParcel(data, 0);
                         } else {
                             data.writeInt(0);
                         }
                         mRemote.transact(TRANSACTION_getInviteIntent, data, reply, 0);
                         reply.readException();
                         if (reply.readInt() != 0) {
                             pendingIntent = PendingIntent.CREATOR
                                     .createFromParcel(reply);
                         }
                         return pendingIntent;
                     } finally {
                         reply.recycle();
                         data.recycle();
                     }
            }

            public final PendingIntent getDirectorySearchIntent(Uri uri)
                   throws RemoteException {
                   Parcel data = Parcel.obtain();
                   Parcel reply = Parcel.obtain();
                   PendingIntent pendingIntent = null;
                   try {
                       data.writeInterfaceToken(getInterfaceDescriptor());
                       if (uri != null) {
                           data.writeInt(1);
                           // The Uri writes itself with flags 0; the Stub reads it back with
                           // Uri.CREATOR only when the preceding flag is nonzero.
                           uri.writeToParcel(data, 0);
                       } else {
                           data.writeInt(0);
                       }
                       mRemote.transact(TRANSACTION_getDirectorySearchIntent, data, reply, 0);
                       reply.readException();
                       if (reply.readInt() != 0) {
                           pendingIntent = PendingIntent.CREATOR
                                   .createFromParcel(reply);
                       }
                       return pendingIntent;
                   } finally {
                       reply.recycle();
                       data.recycle();
                   }
            }

            public final ComponentName getCallCreditProvider() throws RemoteException {
                   Parcel data = Parcel.obtain();
                   Parcel reply = Parcel.obtain();
                   ComponentName componentName = null;
                   try {
                       data.writeInterfaceToken(getInterfaceDescriptor());
                       mRemote.transact(TRANSACTION_getCallCreditProvider, data, reply, 0);
                       reply.readException();
                       if (reply.readInt() != 0) {
                           componentName = ComponentName.CREATOR
                                   .createFromParcel(reply);
                       }
                       return componentName;
                   } finally {
                       reply.recycle();
                       data.recycle();
                   }
            }

            public final void executeCallLogActionOne(StartCallRequest request)
                    throws RemoteException {
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(getInterfaceDescriptor());
                        if (request != null) {
                            data.writeInt(1);
                            request.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }
                        mRemote.transact(TRANSACTION_executeCallLogActionOne, data, null, FLAG_ONEWAY);
                    } finally {
                        data.recycle();
                    }
            }

            public final void executeCallLogActionTwo(StartCallRequest request)
                  throws RemoteException {
                   Parcel data = Parcel.obtain();
                   try {
                       data.writeInterfaceToken(getInterfaceDescriptor());
                       if (request != null) {
                           data.writeInt(1);
                           request.writeToParcel(data, 0);
                       } else {
                           data.writeInt(0);
                       }
                       mRemote.transact(TRANSACTION_executeCallLogActionTwo, data, null, FLAG_ONEWAY);
                   } finally {
                       data.recycle();
                   }
            }

            public final void pluginEnabled(boolean isEnabled) throws RemoteException {
                   Parcel data = Parcel.obtain();
                   try {
                       data.writeInterfaceToken(getInterfaceDescriptor());
                       // The boolean is encoded as 1 or 0 because the Stub reads it with readInt
                       // and compares against 0.
                       data.writeInt(isEnabled ? 1 : 0);
                       mRemote.transact(TRANSACTION_pluginEnabled, data, null, FLAG_ONEWAY);
                   } finally {
                       data.recycle();
                   }
            }

            public final boolean areDependenciesSatisified() throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(getInterfaceDescriptor());
                        mRemote.transact(TRANSACTION_areDependenciesSatisified, data, reply, 0);
                        reply.readException();
                        // A reply of 1 yields true and 0 yields false; any other nonzero int would
                        // also give true.
                        return reply.readInt() != 0;
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
            }

            public final String getAccountHandle() throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(getInterfaceDescriptor());
                        mRemote.transact(TRANSACTION_getAccountHandle, data, reply, 0);
                        reply.readException();
                        return reply.readString();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
            }

            public final ComponentName getAnalyticsConsumer() throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    ComponentName componentName = null;
                    try {
                        data.writeInterfaceToken(getInterfaceDescriptor());
                        mRemote.transact(TRANSACTION_getAnalyticsConsumer, data, reply, 0);
                        reply.readException();
                        if (reply.readInt() != 0) {
                            componentName = ComponentName.CREATOR
                                    .createFromParcel(reply);
                        }
                        return componentName;
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
            }

            public final void addAuthenticationListener(IAuthenticationListener listener)
                   throws RemoteException {
                   Parcel data = Parcel.obtain();
                   try {
                       data.writeInterfaceToken(getInterfaceDescriptor());
                       // Sends the listener's binder so the remote process can call back into it;
                       // passing null writes a null binder, which the Stub delivers as a null
                       // listener.
                       data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                       mRemote.transact(TRANSACTION_addAuthenticationListener, data, null, FLAG_ONEWAY);
                   } finally {
                       data.recycle();
                   }
            }

            public final void removeAuthenticationListener(IAuthenticationListener listener)
                   throws RemoteException {
                   Parcel data = Parcel.obtain();
                   try {
                       data.writeInterfaceToken(getInterfaceDescriptor());
                       data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                       // Removal sends the same binder that addAuthenticationListener sent for
                       // this listener, so the remote side receives the listener's binder rather
                       // than a new object built from its fields.
                       mRemote.transact(TRANSACTION_removeAuthenticationListener, data, null, FLAG_ONEWAY);
                   } finally {
                       data.recycle();
                   }
            }
        }
    }
}
