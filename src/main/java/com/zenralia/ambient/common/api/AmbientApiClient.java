package com.zenralia.ambient.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zenralia.ambient.common.ConnectionResult;
import com.zenralia.ambient.common.api.impl.ApiClientImpl;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * This is the main class for interacting with the Ambient APIs.
 *
 * <p>AmbientApiClient contains all the information that a service needs to be able to communicate with
 * a specified set of Apis.
 *
 * <p>To use a AmbientApiClient, you must create a builder, passing in a Context object
 * (such as the current {@link android.app.Activity} or {@link
 * android.app.Service}).  The builder methods allow you to configure the connection such
 * as which {@link Api} is being used, and specifying
 * listeners to be notified when connected to the client or when fatal connection errors are
 * encountered.
 *
 * <p>To build a AmbientApiClient:
 * <pre class="prettyprint">
 * AmbientApiClient mApiClient = new AmbientApiClient.Builder(context)
 *     .addConnectionCallbacks(new ConnectionCallbacks() {
 *         public void onConnected(Bundle connectionHint) {
 *             // ...
 *         }
 *
 *         public void onConnectionSuspended(int cause) {
 *             // ...
 *         }
 *     })
 *     .build();
 *
 * </pre>
 *
 * <p>To connect the client once it is built, call {@link #connect}.
 */
public abstract class AmbientApiClient {

    /**
     * Instances come from Builder.build(), which returns an ApiClientImpl.
     */
    protected AmbientApiClient() {
    }

    /**
     * Connects the client synchronously.
     *
     * <p>One should not call this method on the main thread.
     *
     * @return a {@link ConnectionResult} indicating the result of the operation.  This will
     *      either be a successful {@link ConnectionResult} or <i>some</i> other error.
     */
    public abstract ConnectionResult blockingConnect();

    /**
     * Connects the client synchronously, or times out.
     *
     * <p>One should not call this method on the main thread.
     *
     * @param timeout amount of time to wait (must be > 0)
     * @param unit the time unit for the given timeout
     *
     * @return a {@link ConnectionResult} indicating the result, which may indicate a timeout.
     * @see #blockingConnect()
     */
    public abstract ConnectionResult blockingConnect(long timeout, TimeUnit unit);

    /**
     * Begins a connect call asynchronously. Connection results and errors will be delivered via
     * the callbacks set in the builder.
     */
    public abstract void connect();

    /**
     * Closes the connection to all Api's.
     */
    public abstract void disconnect();

    /**
     * Reconnects the client to all Api's. A shortcut for disconnect() followed by connect().
     */
    public abstract void reconnect();

    /**
     * Returns <code>true</code> if the client is connected to all Api's.
     */
    public abstract boolean isConnected();

    /**
     * Returns <code>true</code> if the client is only partially connected to the service.
     * This may be in response to a call to {@link #connect()}, or the client may be trying
     * to reconnect after the service was disconnected.
     */
    public abstract boolean isConnecting();

    /**
     * Stops auto-managing this AmbientApiClient.
     */
    public abstract void stopAutoManage();

    /**
     * Returns {@code true} if the provided {@link ConnectionCallbacks} is
     * registered with this client.
     */
    public abstract boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener);

    /**
     * Returns {@code true} if the provided {@link OnConnectionFailedListener} is
     * registered with this client.
     */
    public abstract boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener
                                                                         listener);

    /**
     * Returns {@code true} if the provided {@link OnDisconnectionListener} is registered with this
     * client.
     */
    public abstract boolean isDisconnectionListenerRegistered(OnDisconnectionListener listener);

    /**
     * Registers a listener that is notified if the connection state with the service changes.
     */
    public abstract void registerConnectionCallbacks(ConnectionCallbacks listener);

    /**
     * Registers a listener that is notified if the overall connection state with the service fails.
     * This will only stop in response to a call to {@link #unregisterConnectionFailedListener}.
     */
    public abstract void registerConnectionFailedListener(OnConnectionFailedListener listener);

    /**
     * Registers a listener that is notified when this client disconnects.
     */
    public abstract void registerDisconnectionListener(OnDisconnectionListener listener);

    /**
     * Removes a connected listener from the client.
     */
    public abstract void unregisterConnectionCallbacks(ConnectionCallbacks listener);

    /**
     * Removes a connection failed listener from the client.
     */
    public abstract void unregisterConnectionFailedListener(OnConnectionFailedListener listener);

    /**
     * Removes a disconnection listener from the client.
     */
    public abstract void unregisterDisconnectionListener(OnDisconnectionListener listener);

    /**
     * Returns the token of this client.
     */
    public abstract IBinder getToken();

    /**
     * Context the Apis use to start, bind and unbind their services. The impl returns the
     * application context, so bindings are not tied to the lifetime of an Activity passed to the
     * builder.
     */
    public abstract android.content.Context getAppContext();

    /**
     * Called when the given Api has connected.
     */
    public void onApiConnected(Api<? extends Api.ApiOptions> api) {
        onApiConnectedOrUnavailable(api, ApiConnectionStatus.API_CONNECTED);
    }

    /**
     * Called by an Api once it has connected or turned out to be unavailable.
     */
    public abstract void onApiConnectedOrUnavailable(Api<? extends Api.ApiOptions> api,
                                                     ApiConnectionStatus status);

    /**
     * Called when the given Api has disconnected.
     */
    public abstract void onApiDisconnected(Api<? extends Api.ApiOptions> api);

    /**
     * A builder for {@link AmbientApiClient} objects.
     */
    public static final class Builder {
        private final Context mContext;
        /**
         * ApiWithOptions equality ignores the options, so this set holds one entry per Api. Adding
         * the same Api again keeps the first options and drops the later ones.
         */
        private final Set<ApiWithOptions>
                mApis;
        private final Set<ConnectionCallbacks>
                mConnectionCallbacks;
        private final Set<OnConnectionFailedListener>
                mConnectionFailedListeners;

        public Builder(Context context) {
            // Starts with no listeners. The three-argument constructor skips null listeners.
            this(context, null, null);
        }

        public Builder(Context context, ConnectionCallbacks connectedListener,
                       OnConnectionFailedListener connFailedListener) {
            mContext = context;
            mApis = new HashSet<ApiWithOptions>();
            mConnectionCallbacks = new HashSet<ConnectionCallbacks>();
            mConnectionFailedListeners = new HashSet<OnConnectionFailedListener>();
            // A null listener here just means none is registered up front.
            if (connectedListener != null) {
                mConnectionCallbacks.add(connectedListener);
            }
            if (connFailedListener != null) {
                mConnectionFailedListeners.add(connFailedListener);
            }
        }

        /**
         * Adds an API that this client should use, with its options.
         *
         * @param api Api to use.
         * @param options Options to the API.
         */
        public <O extends Api.ApiOptions.HasOptions> Builder addApi(Api<O> api,
                                                                    O options) {
            // If this Api was already added, the set keeps the earlier entry and these options are
            // dropped.
            mApis.add(new ApiWithOptions<O>(api, options));
            return this;
        }

        /**
         * Adds an API that this client should use. An {@link ApiGroup} adds all of its children.
         *
         * @param api Api to use.
         */
        public <O extends Api.ApiOptions.NotRequiredOptions> Builder addApi(Api<O> api) {
            // A group contributes its children rather than itself, so the group's own connect is
            // never called through this client.
            if (api instanceof ApiGroup) {
                mApis.addAll(((ApiGroup) api).getChildren());
            } else {
                // This kind of Api takes no options, so ApiWithOptions.connect passes null through
                // to Api.connect.
                mApis.add(new ApiWithOptions<O>(api, null));
            }
            return this;
        }

        /**
         * Purely here for source compatibility; the {@link Scope} is ignored.
         */
        public Builder addScope(Scope ignored) {
            return this;
        }

        /**
         * Add a {@link ConnectionCallbacks} listener.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            // Duplicate listeners collapse in the set, so one listener added twice is still called
            // once per event.
            mConnectionCallbacks.add(listener);
            return this;
        }

        /**
         * Listeners added here are called synchronously from connect() when the availability check
         * there returns non-zero.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mConnectionFailedListeners.add(listener);
            return this;
        }

        /**
         * Purely here for source compatibility.
         * Use {@link #addOnConnectionFailedListener(AmbientApiClient.OnConnectionFailedListener)}
         * instead.
         */
        public Builder enableAutoManage(FragmentActivity ignored,
                                        OnConnectionFailedListener unresolvedConnectionFailedListener) {
            return this;
        }

        /**
         * Purely here for source compatibility.
         */
        public Builder setAccountName(String ignored) {
            return this;
        }

        /**
         * Purely here for source compatibility.
         */
        public Builder useDefaultAccount() {
            return this;
        }

        /**
         * Purely here for source compatibility.
         */
        public Builder setGravityForPopups(@SuppressWarnings("unused") int ignored) {
            return this;
        }

        /**
         * Purely here for source compatibility.
         */
        public Builder setViewForPopups(@SuppressWarnings("unused") View ignored) {
            return this;
        }

        /**
         * Purely here for source compatibility.
         */
        public Builder setHandler(@SuppressWarnings("unused") Handler ignored) {
            return this;
        }

        /**
         * Builds a AmbientApiClient object. Use this method to instantiate a
         * AmbientApiClient object that you can then {@link AmbientApiClient#connect()} to.
         */
        public AmbientApiClient build() {
            // The impl copies all three sets, so later changes to this builder do not reach the
            // built client. If no Api was added, the impl throws IllegalArgumentException.
            return new ApiClientImpl(mContext, mApis,
                                                   mConnectionCallbacks,
                                                   mConnectionFailedListeners);
        }
    }

    /**
     * A class representing an Api with the specified Options.
     */
    public static final class ApiWithOptions<O extends Api.ApiOptions> {
        private final Api<O> mApi;
        private final O mOptions;

        /**
         * Options may be null, as addApi(Api) passes. Only the Api is required.
         */
        public ApiWithOptions(Api<O> api, O options) {
            if (api == null) {
                throw new IllegalArgumentException("api cannot be null");
            }
            mApi = api;
            mOptions = options;
        }

        public void connect(AmbientApiClient ambientApiClient) {
            // The Api gets this client so it can report back through onApiConnected and
            // onApiDisconnected.
            mApi.connect(ambientApiClient, mOptions);
        }

        public void disconnect(AmbientApiClient ambientApiClient) {
            mApi.disconnect(ambientApiClient);
        }

        public Api<? extends Api.ApiOptions> getApi() {
            return mApi;
        }

        /**
         * Equality uses only the Api, not the options. Builder relies on this so a Set holds at
         * most one entry per Api.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            ApiWithOptions that = (ApiWithOptions) o;

            if (!mApi.equals(that.mApi)) {
                return false;
            }

            return true;
        }

        /**
         * Must stay consistent with equals, so only the Api is hashed.
         */
        @Override
        public int hashCode() {
            return mApi.hashCode();
        }
    }

    /**
     * Callbacks for connection to services.
     */
    public interface ConnectionCallbacks {
        /**
         * Cause: The service has been killed.
         */
        public static int CAUSE_SERVICE_DISCONNECTED = 1;

        /**
         * Cause: The network connection was lost
         */
        public static int CAUSE_NETWORK_LOST = 2;

        /**
         * This client always passes a null hint. The call is posted to the main thread once every
         * added Api has connected, or made directly from registerConnectionCallbacks when the
         * client is already connected.
         */
        void onConnected(Bundle connectionHint);

        /**
         * Called with a cause argument when the connection to the service is interrupted.
         *
         * @param cause The reason for the disconnection, such as
         *              {@link ConnectionCallbacks#CAUSE_SERVICE_DISCONNECTED} or
         *              {@link ConnectionCallbacks#CAUSE_NETWORK_LOST}
         */
        void onConnectionSuspended(int cause);
    }

    /**
     * What an Api reports to its client once it has connected or turned out to be unavailable.
     */
    public enum ApiConnectionStatus {
        API_CONNECTED,
        API_UNAVAILABLE
    }

    /**
     * Listener for the disconnection of a client.
     */
    public interface OnDisconnectionListener {
        void onDisconnection();
    }

    /**
     * Listener for failed connections to the service.
     */
    public interface OnConnectionFailedListener {
        /**
         * Called synchronously from connect(), before any Api is connected, with the result of the
         * availability check.
         */
        void onConnectionFailed(ConnectionResult result);
    }
}
