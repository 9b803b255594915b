package com.zenralia.ambient.common.api.impl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.zenralia.ambient.IAmbientClientService;
import com.zenralia.ambient.R;
import com.zenralia.ambient.common.ConnectionResult;
import com.zenralia.ambient.common.CyanogenAmbientUtil;
import com.zenralia.ambient.common.UpdateViewHelper;
import com.zenralia.ambient.common.Util;
import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.Api;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Implementation of AmbientApiClient. Provides methods to connect to/disconnect
 * from the Cyanogen Ambient
 * service.
 */
public final class ApiClientImpl extends AmbientApiClient {

    public static final String TAG = "AmbientSdk.ApiClientImpl";
    /**
     * Intent for binding to the Ambient service
     */
    private static final Intent SERVICE_INTENT =
            new Intent().setClassName("com.zenralia.ambient.core",
                    "com.zenralia.ambient.core.AmbientClientService");
    /**
     * An ApiClientImpl registers itself with Cyanogen Ambient service using the CLIENT_TOKEN as
     * proof of
     * its identity.
     */
    private static final Binder CLIENT_TOKEN = new Binder();

    /**
     * Set of all APIs that this client is registered to
     */
    private final Set<ApiWithOptions> apis = new HashSet<ApiWithOptions>();

    /**
     * Set of APIs that this client is waiting to connect to the service for.
     */
    private final Set<Api<?>> connectingApis = new HashSet<Api<?>>();

    /**
     * Set of APIs that were not available during this client's connection process.
     */
    private final Set<ApiWithOptions> unavailableApis = new HashSet<ApiWithOptions>();

    /**
     * Pending connection callbacks that the client will invoke when it has totally connected to the
     * service
     */
    private final Set<ConnectionCallbacks> connectionCallbacks =
            Collections.newSetFromMap(new ConcurrentHashMap<ConnectionCallbacks, Boolean>());

    /**
     * Callbacks to invoke when connection failures occur
     */
    private final Set<OnConnectionFailedListener> connectionFailedListeners =
            Collections.newSetFromMap(new ConcurrentHashMap<OnConnectionFailedListener, Boolean>());

    /**
     * Listeners to invoke when the client disconnects from the Cyanogen Ambient Service
     */
    private final Set<OnDisconnectionListener> disconnectionListeners =
            Collections.newSetFromMap(new ConcurrentHashMap<OnDisconnectionListener, Boolean>());

    /**
     * Runnable used to inform pending listeners that the connection to the service has been
     * interrupted.
     */
    private final Runnable suspendedNotifier = new SuspendedNotifier();

    /**
     * Runnable to notify a client that all APIs are ready for use.
     */
    private final Runnable connectedNotifier = new ConnectedNotifier();

    /**
     * Lock to use if access to fields needs to be synchronized
     */
    private final Object lock = new Object();

    /**
     * Cached application context retrieved during construction
     */
    private final Context appContext;

    /**
     * Latch released when a blocking connect has completed
     */
    private final AtomicReference<CountDownLatch> connectLatch = new AtomicReference<CountDownLatch>(null);
    /**
     * Result of a failed connect, handed to a waiting blockingConnect
     */
    private volatile ConnectionResult connectFailure = null;
    /**
     * Token used to identify client to cyanogen ambient service so that it
     * can provide APIs
     */
    private IBinder token = null;

    /**
     * Context used to bind to the service when connecting and disconnecting
     */
    private final Context context;

    /**
     * True if the client is connecting to or is connected to the service
     */
    private boolean connecting = false;

    /**
     * Creates a new instance of ApiClientImpl.
     *
     * @param ctx                       context used to connect to service,
     * @param apis                      set of apis which the client is registered to
     * @param connectionCallbacks       set of callbacks invoked on events relating to
     *                                  connection / disconnection
     * @param connectionFailedListeners set of callbacks invoked on failure to connect
     */
    public ApiClientImpl(Context ctx, Set<ApiWithOptions> apis,
            Set<ConnectionCallbacks> connectionCallbacks,
            Set<OnConnectionFailedListener> connectionFailedListeners) {
        // ctx and apis must be non-null, and apis must be non-empty. The two callback sets must
        // also be non-null, because addAll throws on null.
        if (ctx == null || apis == null) {
            throw new IllegalArgumentException("Neither ctx nor apis may be null");
        }
        if (apis.isEmpty()) {
            throw new IllegalArgumentException("Must specify at least one API to connect to");
        }
        this.context = ctx;
        this.appContext = ctx.getApplicationContext();
        // The given sets are copied, so the caller's later changes do not reach this client.
        this.apis.addAll(apis);
        this.connectionCallbacks.addAll(connectionCallbacks);
        this.connectionFailedListeners.addAll(connectionFailedListeners);
    }

    /**
     * These are read-through views, so later removals of unavailable APIs show up in them.
     */
    private Set<ApiWithOptions> getUnmodifiableApis() {
        return Collections.unmodifiableSet(apis);
    }

    private Set<ApiWithOptions> getUnavailableApis() {
        return Collections.unmodifiableSet(unavailableApis);
    }

    @Override
    public ConnectionResult blockingConnect() {
        // Integer.MAX_VALUE days means, in practice, no timeout.
        return blockingConnect(Integer.MAX_VALUE, TimeUnit.DAYS);
    }

    @Override
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {

        ConnectionResult result;

        // Silly developer, that's what callbacks are for!
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalStateException("blockingConnect may not be called on the main thread");
        }

        // The latch also marks a blocking connect as in progress, so only one can run at a time.
        if (connectLatch.compareAndSet(null, new CountDownLatch(1))) {
            try {
                connectFailure = null;
                // If a connect is already under way, connect() returns early and this thread waits
                // for that attempt to finish. A client that already holds its token with every API
                // reported gets no further report, so it is not waited for.
                connect();
                if (getToken() != null && isConnected()) {
                    connectLatch.get().countDown();
                }

                // The latch is released in onApiConnectedOrUnavailable, once every API has
                // reported back, or in notifyConnectionFailed, which leaves its result in
                // connectFailure.
                if (!connectLatch.get().await(timeout, unit)) {
                    // timed out
                    result = new ConnectionResult(14, null);
                } else {
                    result = connectFailure != null ? connectFailure : new ConnectionResult(0, null);
                }
            } catch (InterruptedException e) {
                // interrupted
                result = new ConnectionResult(15, null);
            } finally {
                // The latch is cleared in every case, so a later blockingConnect can start.
                connectLatch.set(null);
            }
        } else {
            throw new IllegalStateException("Another call to blockingConnect already in progress.");
        }

        return result;
    }

    private boolean ensureAmbientAvailable() {
        int available = CyanogenAmbientUtil.isCyanogenAmbientAvailable(appContext);

        // 0 means available. Any other code fails the connect before anything is bound.
        if (available != CyanogenAmbientUtil.SUCCESS) {
            Log.e(TAG, context.getString(UpdateViewHelper.getMsgLabel(available)));
            if (context instanceof Activity) {
                UpdateViewHelper.showDialog((Activity) context, available);
            }

            // Map the availability code to the reported connection result code
            int status = 0;

            // Codes 1 and 2 pass through unchanged. Any other nonzero code is reported as 0.
            switch (available) {
                case CyanogenAmbientUtil.MISSING:
                    status = 1;
                    break;
                case CyanogenAmbientUtil.VERSION_UPDATE_REQUIRED:
                    status = 2;
                    break;
                default:
                    break;
            }

            notifyConnectionFailed(status);
            return false;
        }

        return true;
    }

    /**
     * Notifies interested parties that connection failed with the given code
     *
     * @param errorCode result code describing the failure
     */
    private void notifyConnectionFailed(int errorCode) {
        // Clearing connecting lets a later connect() retry. Listeners run on the calling thread
        // while the lock is held.
        synchronized (lock) {
            connecting = false;
            ConnectionResult status = new ConnectionResult(errorCode, null);

            for (OnConnectionFailedListener failedListener : connectionFailedListeners) {
                failedListener.onConnectionFailed(status);
            }

            connectFailure = status;
            CountDownLatch latch = connectLatch.get();

            if (latch != null) {
                latch.countDown();
            }
        }
    }

    @Override
    public void reconnect() {
        // disconnect() clears connecting first, so the already-connecting guard does not swallow
        // this connect().
        disconnect();
        connect();
    }

    @Override
    public boolean isConnected() {
        synchronized (lock) {
            // Connected means the connect is active and no API is still pending. isConnecting is
            // the same test with at least one API pending, so the two are never true together.
            return connecting && connectingApis.isEmpty();
        }
    }

    @Override
    public boolean isConnecting() {
        synchronized (lock) {
            return connecting && !connectingApis.isEmpty();
        }
    }

    @Override
    public void stopAutoManage() {
        // Unsupported
    }

    @Override
    public boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener) {
        return connectionCallbacks.contains(listener);
    }

    @Override
    public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
        return connectionFailedListeners.contains(listener);
    }

    @Override
    public boolean isDisconnectionListenerRegistered(OnDisconnectionListener listener) {
        return disconnectionListeners.contains(listener);
    }

    @Override
    public void registerConnectionCallbacks(ConnectionCallbacks listener) {
        connectionCallbacks.add(listener);

        // A late registrant gets onConnected at once, on the calling thread and with null.
        if (isConnected()){
            listener.onConnected(null);
        }
    }

    @Override
    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        connectionFailedListeners.add(listener);
    }

    @Override
    public void registerDisconnectionListener(OnDisconnectionListener listener) {
        disconnectionListeners.add(listener);
    }

    @Override
    public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
        connectionCallbacks.remove(listener);
    }

    @Override
    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        connectionFailedListeners.remove(listener);
    }

    @Override
    public void unregisterDisconnectionListener(OnDisconnectionListener listener) {
        disconnectionListeners.remove(listener);
    }

    @Override
    public IBinder getToken() {
        return token;
    }

    @Override
    public Context getAppContext() {
        return appContext;
    }

    @Override
    public void connect() {
        // This runs before the connecting guard, so every call re-checks availability.
        if (!ensureAmbientAvailable()){
            return;
        }

        // This is a HashSet, so a descriptor shared by several APIs is sent only once.
        final HashSet<String> descriptors = new HashSet<String>();

        for (ApiWithOptions apiWithOptions : apis) {
            descriptors.addAll(apiWithOptions.getApi().getDescriptor());
        }

        TokenCreator tokenCreator = new TokenCreator(descriptors);

        synchronized (lock) {
            // A connect already under way, or one already finished, makes this call a no-op.
            if (connecting) {
                return;
            }

            connecting = true;

            // TokenCreator creates the token once the bind completes and then drops the bind
            // again.
            context.bindService(SERVICE_INTENT, tokenCreator, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Called by an api once it has connected or turned out to be unavailable. Unavailable
     * apis are removed from this client once all apis have reported back.
     *
     * @param api    API that reported back
     * @param status whether the API connected or is unavailable
     */
    @Override
    public void onApiConnectedOrUnavailable(Api<? extends Api.ApiOptions> api,
            ApiConnectionStatus status) {
        synchronized (lock) {

            // Reports that arrive after disconnect(), or from an API that is not pending (a
            // ServiceApi reports once on bind and again when its service connects), are ignored.
            if (!connecting || !connectingApis.remove(api)) {
                return;
            }

            if (status == ApiConnectionStatus.API_UNAVAILABLE) {
                final Set<String> apiDescriptors = new HashSet<String>();

                apiDescriptors.addAll(api.getDescriptor());

                // Every registered API whose descriptors include all of the reporting API's
                // descriptors is marked unavailable, not only the reporter itself.
                for (ApiWithOptions apiInSet : apis) {
                    final Set<String> interfaces = new HashSet<String>();
                    interfaces.addAll(apiInSet.getApi().getDescriptor());

                    if (interfaces.containsAll(apiDescriptors)) {
                        unavailableApis.add(apiInSet);
                    }
                }
            }

            // All are done, cause callbacks on handler thread
            if (connectingApis.isEmpty()) {
                // Removal waits until every API has reported, and it is permanent: later
                // reconnects no longer include these APIs.
                apis.removeAll(unavailableApis);

                if (Util.DEBUGLOG) {
                    Log.d(TAG, "Removing/disabling APIs permanently for this client: " + api.getDescriptor());
                }

                // Callbacks run later on the main thread, and ConnectedNotifier re-checks the
                // state at that point.
                new Handler(Looper.getMainLooper()).post(connectedNotifier);

                CountDownLatch latch = connectLatch.get();

                if (latch != null) {
                    latch.countDown();
                }
            }
        }
    }

    @Override
    public void disconnect() {
        synchronized (lock) {

            // connecting is cleared first, so late API reports and a pending TokenCreator callback
            // are ignored.
            connecting = false;

            for (ApiWithOptions api : apis) {
                api.disconnect(this);
            }

            // The token is captured before the field is cleared. TokenDestroyer skips a null
            // token, but it still binds and unbinds.
            TokenDestroyer tokenDestroyer = new TokenDestroyer(this.token);

            this.token = null;

            // Unregister after the APIs have been disconnected
            ApiExecutor.INSTANCE.unregisterClient(this);

            // Each unfinished ServiceCall listens here and cancels its result. The concurrent
            // backing set tolerates listeners being added or removed during this loop.
            for (OnDisconnectionListener listener : disconnectionListeners) {
                listener.onDisconnection();
            }

            // This is a fresh, short-lived bind used only to destroy the old token.
            context.bindService(ApiClientImpl.SERVICE_INTENT, tokenDestroyer,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Accepts an api that has stopped sending
     * callbacks, marks it as connecting again
     * and posts a runnable to inform registered callbacks of the suspension.
     *
     * @param api api which disconnected
     */
    @Override
    public void onApiDisconnected(Api<? extends Api.ApiOptions> api) {
        synchronized (lock) {
            // Already disconnected, don't report twice
            if (connectingApis.isEmpty()) {
                // Only the first API to drop out posts a notice. Later ones, while others are
                // still pending, add no second notice.
                new Handler(Looper.getMainLooper()).post(suspendedNotifier);
            }

            connectingApis.add(api);
        }
    }

    private final class TokenCreator implements ServiceConnection {
        private final HashSet<String> apiNames;

        public TokenCreator(HashSet<String> apiNames) {
            this.apiNames = apiNames;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (lock) {
                try {
                    // disconnect() may have run between bindService and this callback, in which
                    // case no token is made.
                    if (connecting) {
                        // CLIENT_TOKEN is a single static Binder shared by every client in this
                        // process.
                        token = IAmbientClientService.Stub.asInterface(service).createToken(
                                appContext.getResources().getInteger(R.integer.ambientsdk_version),
                                appContext.getPackageName(),
                                apiNames.toArray(new String[apiNames.size()]),
                                CLIENT_TOKEN);
                        // Now that we're connected we can start accepting requests
                        ApiExecutor.INSTANCE.registerClient(ApiClientImpl.this);
                        // All APIs are added before any connect() is called, because an API may
                        // report back synchronously. Filling and connecting in one loop could
                        // empty the set early and announce the connection too soon.
                        connectingApis.clear();

                        for (ApiWithOptions api : apis) {
                            connectingApis.add(api.getApi());
                        }

                        // Each API calls back when it's finished preparing connections
                        for (ApiWithOptions api : apis) {
                            api.connect(ApiClientImpl.this);
                        }
                    }
                } catch (RemoteException e) {
                    // The service failed while creating the token
                    notifyConnectionFailed(16);
                } finally {
                    // The service is unbound in every case, since the binding serves only this one
                    // createToken call.
                    context.unbindService(this);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.w(TAG, "Disconnected while trying to create AmbientApiClient token.");
        }
    }

    /**
     * ServiceConnection that destroys the given client token once the service
     * is connected and then unbinds again.
     */
    private final class TokenDestroyer implements ServiceConnection {
        private final IBinder token;

        public TokenDestroyer(IBinder token) {
            this.token = token;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                if (token != null) {
                    IAmbientClientService.Stub.asInterface(service).destroyToken(
                            appContext.getPackageName(), token);
                }
            } catch (RemoteException e) {
                Log.w(TAG, "Failed to destroy client token", e);
            } finally {
                // The service is unbound whether or not the destroy succeeded.
                context.unbindService(this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.w(TAG, "Disconnected while trying to destroy token");
        }
    }

    /**
     * Simple Runnable that's called when an api notifies us that it has
     * stopped sending callbacks. Will inform the client of the temporary loss of service
     * via ConnectionCallbacks
     */
    private final class SuspendedNotifier implements Runnable {

        @Override
        public void run() {
            synchronized (lock) {
                // No need to inform clients they disconnected twice
                if (!connectingApis.isEmpty()) {
                    for (ConnectionCallbacks callback : connectionCallbacks) {
                        callback.onConnectionSuspended(ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED);
                    }
                }
            }
        }
    }

    /**
     * Simple Runnable that's called when all APIs of the client have connected
     * and it can start using them. Will inform the client of the connection success via
     * ConnectionCallbacks
     */
    private final class ConnectedNotifier implements Runnable {

        @Override
        public void run() {
            synchronized (lock) {
                // The state is re-checked because a disconnect or a new suspension may happen
                // between posting and running.
                if (connecting && connectingApis.isEmpty()) {
                    for (ConnectionCallbacks callback : connectionCallbacks) {
                        callback.onConnected(null);
                    }
                }
            }
        }
    }
}
