/*
 * Shares one bound Android service connection among any number of API clients. The first connect
 * binds the service, later clients join the set, and the connection callbacks notify every client
 * in the set and report the bind and unbind to ServiceBindings. The binder, converted by the
 * subclass's getInterface, is kept in mRemote, which ServiceRequest subclasses read when they run.
 * Disconnecting the last client unbinds and clears mRemote.
 */
package com.zenralia.ambient.common.api.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.AmbientException;
import com.zenralia.ambient.common.api.Api;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BoundServiceApi<I extends IInterface, O extends Api.ApiOptions> extends BaseApi<O> {

    /**
     * Holds what bindService returned; the compareAndSet in disconnect lets each successful bind
     * be unbound at most once.
     */
    private final AtomicBoolean mServiceIsBound = new AtomicBoolean(false);

    /**
     * As a HashSet, a client connected twice is stored once and notified once per callback, by
     * AmbientApiClient's equals and hashCode.
     */
    private final HashSet<AmbientApiClient> mClients = new HashSet<AmbientApiClient>();

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // Set before clients are notified, so a client calling into the API from
            // onApiConnected finds the interface.
            mRemote = getInterface(service);

            ServiceBindings.ServiceBindingListener.onServiceBound(BoundServiceApi.this);

            for (AmbientApiClient client : mClients) {
                client.onApiConnected(BoundServiceApi.this);
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {

            // Clients are told before mRemote is cleared, so getRemote still returns the old
            // interface during onApiDisconnected.
            for (AmbientApiClient client : mClients) {
                client.onApiDisconnected(BoundServiceApi.this);
            }

            ServiceBindings.ServiceBindingListener.onServiceUnbound(BoundServiceApi.this);

            mRemote = null;
        }
    };

    /**
     * Null until onServiceConnected, and again after the service disconnects or the last client
     * leaves.
     */
    private I mRemote;

    /**
     * Called on every onServiceConnected to turn the raw binder into the typed interface.
     */
    public abstract I getInterface(IBinder service);

    protected I getRemote() {
        return mRemote;
    }

    @Override
    public void connect(final AmbientApiClient client, O options) {

        // Must be read before the add. Connecting a client already in the set leaves the set
        // unchanged and notifies it again once the binding has arrived.
        boolean isFirstClient = mClients.isEmpty();

        mClients.add(client);

        if (isFirstClient) {
            Intent serviceIntent = getServiceIntent();

            // The binding is made with the first client's application context.
            mServiceIsBound.set(client.getAppContext().bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE));

            if (!mServiceIsBound.get()) {
                Log.w("ServiceApi", "Failed to bind to service: " + serviceIntent.toString());
                // The client is not kept, so the next client binds again.
                mClients.remove(client);
            }

        } else if (mRemote != null) {

            // We're already fully connected so notify the client right away. Until the binding
            // arrives, onServiceConnected tells it along with the others.
            client.onApiConnected(this);
        }
    }

    /**
     * Read only when the first client connects, to name the service to bind.
     */
    public abstract Intent getServiceIntent();

    @Override
    public void disconnect(AmbientApiClient client) {
        // Removing a client that is not in the set changes nothing.
        mClients.remove(client);

        // Example: with A and B connected, A leaving keeps B and the binding; B leaving empties
        // the set, flips the flag from true to false and unbinds, and any further disconnect finds
        // the flag false and skips.
        if (mClients.isEmpty() && mServiceIsBound.compareAndSet(true, false)) {

            // Reported here because unbindService does not itself call onServiceDisconnected.
            ServiceBindings.ServiceBindingListener.onServiceUnbound(BoundServiceApi.this);

            mRemote = null;

            client.getAppContext().unbindService(mServiceConnection);
        }
    }

	/**
	 * An inner class, so getInterface reads the outer mRemote when the call runs and gets null if
	 * the service is not connected.
	 */
	public abstract class ServiceRequest<R extends CallParams> extends ApiCall<I, R> {

        public ServiceRequest(AmbientApiClient client, R params) {
            super(BoundServiceApi.this, client, params);
        }

        @Override
        protected I getInterface() {
            return mRemote;
        }

    }

    /**
     * A request with no parameters of its own: it passes a fresh CallParams and run forwards to
     * execute, so subclasses implement only execute.
     */
    public abstract class ServiceCall extends ServiceRequest<CallParams> {

        public ServiceCall(AmbientApiClient client) {
            super(client, new CallParams());
        }

        private void invoke(I service) throws RemoteException, AmbientException {
            execute(service);
        }

        @Override
        protected void run(I service, CallParams params) throws RemoteException, AmbientException {
            this.execute(service);
        }

        public abstract void execute(I service) throws RemoteException, AmbientException;
    }

}
