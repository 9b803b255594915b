/*
 * Shares one bound service connection among every AmbientApiClient that connects to a subclass
 * API. Only a connect that finds mClients empty calls bindService with BIND_AUTO_CREATE; later
 * clients just join the set, and removing the last client unbinds. The ServiceConnection callbacks
 * turn the binder into the subclass interface through getInterface, register or unregister the API
 * with ApiExecutor, and notify each registered client. ServiceRequest subclasses read mRemote when
 * they run, so a call made before onServiceConnected or after a disconnect gets null.
 */
package com.zenralia.ambient.common.api.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import com.zenralia.ambient.common.Util;
import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.AmbientException;
import com.zenralia.ambient.common.api.Api;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Internal implementation of the ServiceApi abstract that
 * provides support for handling a local client connection
 * to a remote service.
 *
 * All functionality related to managing interaction with the
 * ServiceConnection abstraction is exercised as an extension of this class.
 *
 */
public abstract class ServiceApi<I extends IInterface, O extends Api.ApiOptions>
        extends ApiCallDispatcher<O> {

    public static final String TAG = "ServiceApi-Base";

    /**
     * True only while a successful bindService is outstanding; the compareAndSet in disconnect
     * relies on it so unbindService runs once and never after a failed bind.
     */
    private final AtomicBoolean mServiceIsBound = new AtomicBoolean(false);
    /**
     * Clients sharing the binding; being a set, a client that connects twice counts once, and a
     * single disconnect removes it.
     */
    private final HashSet<AmbientApiClient> mClients = new HashSet<>();
    private I mRemote;
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            mRemote = getInterface(service);
            ApiExecutor.INSTANCE.registerApi(ServiceApi.this);
            // Every client still in mClients is told API_CONNECTED here, including those already
            // told so by connect when bindService returned true.
            for (AmbientApiClient client : mClients) {
                //notifyConnected
                client.onApiConnectedOrUnavailable(ServiceApi.this,
                        AmbientApiClient.ApiConnectionStatus.API_CONNECTED);
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Runs when the service process goes away while the binding stays in place;
            // mServiceIsBound is left true, so the system may reconnect and onServiceConnected
            // runs again.
            for (AmbientApiClient client : mClients) {
                client.onApiDisconnected(ServiceApi.this);
            }
            ApiExecutor.INSTANCE.unregisterApi(ServiceApi.this);
            mRemote = null;
        }
    };

    @SuppressWarnings("unchecked")
    protected abstract I getInterface(IBinder service);

    protected abstract Intent getServiceIntent();

    protected I getRemote() {
        return mRemote;
    }

    @Override
    public void connect(final AmbientApiClient client, O options) {
        // Computed before the add, so only the first client of an empty set binds; a client
        // already present does not trigger a second bind.
        final boolean firstAdd = mClients.isEmpty();
        mClients.add(client);
        final Intent serviceIntent = getServiceIntent();
        if (firstAdd) {
            // A true return only means the bind was started; mRemote stays null until
            // onServiceConnected delivers the binder.
            mServiceIsBound.set(client.getAppContext().bindService(
                    serviceIntent,
                    mServiceConnection,
                    Context.BIND_AUTO_CREATE));
            if (!mServiceIsBound.get()) {
                Log.w(TAG, "Failed to bind to service: " + serviceIntent.toString());
                // The client drops this API, so it is not kept: the next client binds again.
                mClients.remove(client);
                client.onApiConnectedOrUnavailable(this,
                        AmbientApiClient.ApiConnectionStatus.API_UNAVAILABLE);
            } else {
                if (Util.DEBUGLOG) {
                    Log.d(TAG, "Successfully bound to service: " + serviceIntent.toString());
                }
                client.onApiConnectedOrUnavailable(this,
                        AmbientApiClient.ApiConnectionStatus.API_CONNECTED);
            }
        } else {
            if (Util.DEBUGLOG) {
                Log.d(TAG, "Already bound to service." + serviceIntent.toString());
            }
            client.onApiConnectedOrUnavailable(this,
                    AmbientApiClient.ApiConnectionStatus.API_CONNECTED);
        }
    }

    @Override
    public void disconnect(AmbientApiClient client) {
        mClients.remove(client);
        // Only the removal of the last client unbinds, and only if a bind succeeded. unbindService
        // does not call onServiceDisconnected, so the ApiExecutor registration and mRemote are
        // cleared here instead.
        if (mClients.isEmpty() && mServiceIsBound.compareAndSet(true, false)) {
            ApiExecutor.INSTANCE.unregisterApi(this);
            mRemote = null;

            client.getAppContext().unbindService(mServiceConnection);
        }
    }

    /**
     * Abstract class representing a remote call against the bound service.
     *
     * @param <R> Expected return type of the API call.
     */
    public abstract class ServiceRequest<R extends StatusResult> extends ServiceCall<I,  R> {
        public ServiceRequest(AmbientApiClient client, R result) {
            super(ServiceApi.this, client, result);
        }

        @Override
        protected I getInterface() {
            // Read on each call rather than captured at construction, so a request sees whatever
            // connection is current when it runs.
            return ServiceApi.this.mRemote;
        }
    }

    /**
     * Wrapper for API calls that don't have a specific result type.
     */
    public abstract class ServiceOperation extends ServiceApi<I, O>.ServiceRequest<StatusResult> {

        public ServiceOperation(AmbientApiClient apiClient) {
            super(apiClient, new StatusResult());
        }

        protected abstract void execute(I serviceRemote)
                throws RemoteException, AmbientException;

        @Override
        protected void run(I serviceRemote, StatusResult result)
                throws RemoteException, AmbientException {
            // The result argument is ignored; only the remote interface is handed on to execute.
            dispatch(serviceRemote);
        }

        private void dispatch(I serviceRemote)
                throws RemoteException, AmbientException {
            execute(serviceRemote);
        }
    }
}
