/*
 * Tracks which configured Apis have not yet reported a connection and derives the client's
 * connected, connecting and suspended states from that set. connect() fills mUnconnectedApis under
 * mApiLock and then asks each Api to connect; each Api answers through onApiConnected or
 * onApiDisconnected. When the set empties, onConnected is posted to the main thread and any
 * blockingConnect waiter is released. mStartedConnect makes repeated connect() calls do nothing
 * until disconnect() clears it.
 */
package com.zenralia.ambient.common.api.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenralia.ambient.common.AmbientApiToken;
import com.zenralia.ambient.common.ConnectionResult;
import com.zenralia.ambient.common.CyanogenAmbientUtil;
import com.zenralia.ambient.common.UpdateViewHelper;
import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.Api;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Implementation of the main class for interacting with Ambient APIs.
 */
public final class AmbientApiClientImpl extends AmbientApiClient {

    /**
     * Private copies of the builder's sets, so later changes to the caller's sets do not reach
     * this client.
     */
    private final Set<AmbientApiClient.ApiWithOptions> mApis;
    /**
     * Apis still expected to report a connection; touched only under mApiLock. Empty together with
     * mStartedConnect means connected.
     */
    private final Set<Api<? extends Api.ApiOptions>> mUnconnectedApis = new HashSet<Api<? extends Api.ApiOptions>>();
    private final Set<AmbientApiClient.ConnectionCallbacks> mCallbacks;
    private final Set<AmbientApiClient.OnConnectionFailedListener> mFailedListeners;
    private final Object mApiLock = new Object();
    /**
     * Holds a latch only while a blockingConnect is running; null means no blocking call is in
     * progress.
     */
    private final AtomicReference<CountDownLatch> mConnectLatch;
    private final AmbientApiToken mToken;
    /**
     * True from the first connect() until disconnect(); connect() calls in between see true and
     * return at once.
     */
    private final AtomicBoolean mStartedConnect;
    /**
     * The caller's context, kept so a failed version check can show its dialog when it is an
     * Activity.
     */
    private Context mContext;
    private final Context mAppContext;

    public AmbientApiClientImpl(Context context,
                                Set<AmbientApiClient.ApiWithOptions> apis,
                                Set<AmbientApiClient.ConnectionCallbacks> callbacks,
                                Set<AmbientApiClient.OnConnectionFailedListener> failedListeners) {
        if (context == null || apis == null) {
            throw new IllegalArgumentException("Neither ctx nor apis may be null");
        }
        if (apis.isEmpty()) {
            throw new IllegalArgumentException("Must specify at least one API to connect to");
        }

        mContext = context;
        mAppContext = context.getApplicationContext();
        mApis = new HashSet<>();
        mCallbacks = new HashSet<>();
        mFailedListeners = new HashSet<>();
        mApis.addAll(apis);
        // Both listener sets must be non-null, since addAll on a null collection throws
        // NullPointerException.
        mCallbacks.addAll(callbacks);
        mFailedListeners.addAll(failedListeners);
        mToken = new AmbientApiToken();
        mConnectLatch = new AtomicReference<>(null);
        mStartedConnect = new AtomicBoolean(false);
    }

    @Override
    public ConnectionResult blockingConnect() {
        return blockingConnect(Integer.MAX_VALUE, TimeUnit.DAYS);
    }

    @Override
    public ConnectionResult blockingConnect(long time, TimeUnit timeUnit) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalStateException("blockingConnect may not be called on the main thread");
        }
        // The latch goes in before connect() so an Api that reports during connect() counts it
        // down instead of finding null; a second concurrent caller fails the swap and throws
        // below.
        if (mConnectLatch.compareAndSet(null, new CountDownLatch(1))) {
            try {
                connect();
                // connect() does nothing for a client already connected, and no Api reports
                // again, so such a client is not waited for.
                if (isConnected()) {
                    return new ConnectionResult(0, null);
                }
                // Returns 14 when the wait runs out and 15 if the thread is interrupted; the
                // finally block clears the latch on every path so a later blocking call can start.
                if (!mConnectLatch.get().await(time, timeUnit)) {
                    return new ConnectionResult(14, null);
                }
                return new ConnectionResult(0, null);
            } catch (InterruptedException e) {
                return new ConnectionResult(15, null);
            } finally {
                mConnectLatch.set(null);
            }
        } else {
            throw new IllegalStateException("Another call to blockingConnect already in progress.");
        }
    }

    @Override
    public void connect() {
        if (!mStartedConnect.compareAndSet(false, true)) {
            return;
        }
        checkVersionCompatibility();
        // The set is filled before any Api connects because an Api may call onApiConnected during
        // its own connect(); filling it afterwards would put that Api back and leave the client
        // connecting.
        synchronized (mApiLock) {
            mUnconnectedApis.clear();
            for (AmbientApiClient.ApiWithOptions<?> apiWithOptions : mApis) {
                mUnconnectedApis.add(apiWithOptions.getApi());
            }
        }

        for (AmbientApiClient.ApiWithOptions<?> apiWithOptions : mApis) {
            apiWithOptions.connect(this);
        }
    }

    private void checkVersionCompatibility() {
        int compatStatus = CyanogenAmbientUtil.isCyanogenAmbientAvailable(mAppContext);
        if (compatStatus != CyanogenAmbientUtil.SUCCESS) {
            if (mContext instanceof Activity) {
                // Only an Activity can host the update dialog; other contexts get just the
                // listener callbacks.
                UpdateViewHelper.showDialog((Activity) mContext, compatStatus);
            }
            int errorCode = 0;
            // Example: MISSING becomes error code 1 and VERSION_UPDATE_REQUIRED becomes 2 in the
            // ConnectionResult passed to each failure listener.
            switch (compatStatus) {
                case CyanogenAmbientUtil.MISSING:
                    errorCode = 1;
                    break;
                case CyanogenAmbientUtil.VERSION_UPDATE_REQUIRED:
                    errorCode = 2;
                    break;
            }
            ConnectionResult failure = new ConnectionResult(errorCode, null);
            for (OnConnectionFailedListener listener : mFailedListeners) {
                listener.onConnectionFailed(failure);
            }
        }
    }

    @Override
    public void disconnect() {
        // Clearing the flag makes isConnected and isConnecting false at once and lets the next
        // connect() run; mUnconnectedApis is refilled by that connect().
        mStartedConnect.set(false);
         for (AmbientApiClient.ApiWithOptions<?> apiWithOptions : mApis) {
            apiWithOptions.disconnect(this);
        }
    }

    @Override
    public void reconnect() {
        disconnect();
        connect();
    }

    @Override
    public boolean isConnected() {
        synchronized (mApiLock) {
            // Example: with two Apis and one reported, the set holds one entry, so this is false
            // and isConnecting is true.
            return mStartedConnect.get() && mUnconnectedApis.isEmpty();
        }
    }

    @Override
    public boolean isConnecting() {
        synchronized (mApiLock) {
            return mStartedConnect.get() && !mUnconnectedApis.isEmpty();
        }
    }

    @Override
    public void stopAutoManage() {
    }

    @Override
    public boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener) {
        return mCallbacks.contains(listener);
    }

    @Override
    public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
        return mFailedListeners.contains(listener);
    }

    @Override
    public void registerConnectionCallbacks(ConnectionCallbacks listener) {
        mCallbacks.add(listener);
        //Protection against the registering occurring after a connect so that "registered"
        //listeners will always be connected. This shouldn't be an issue if registration
        //happens before connect()
        if (isConnected()) {
            // Unlike the callbacks from onApiConnected, this one runs on the calling thread.
            listener.onConnected(null);
        }
    }

    @Override
    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        mFailedListeners.add(listener);
    }

    @Override
    public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
        mCallbacks.remove(listener);
    }

    @Override
    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        mFailedListeners.remove(listener);
    }

    @Override
    public AmbientApiToken getToken() {
        return mToken;
    }

    @Override
    public Context getAppContext() {
        return mAppContext;
    }

    @Override
    public void onApiConnected(Api<? extends Api.ApiOptions> api) {
        synchronized (mApiLock) {
            // Removing an Api that is not in the set changes nothing; the set empties only once
            // every configured Api has reported.
            mUnconnectedApis.remove(api);
            if (mUnconnectedApis.isEmpty()) {
                // Posting to the main looper runs the callbacks later on the main thread and
                // outside this lock, whichever thread reported the connection.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (AmbientApiClient.ConnectionCallbacks callback : mCallbacks) {
                            callback.onConnected(null);
                        }
                    }
                });
                CountDownLatch countDownLatch = mConnectLatch.get();
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
            }
        }
    }

    @Override
    public void onApiDisconnected(Api<? extends Api.ApiOptions> api) {
        synchronized (mApiLock) {
            // Only the first Api to drop out of a fully connected client triggers
            // onConnectionSuspended; re-adding the Api then keeps isConnecting true until it
            // reports again.
            if (mUnconnectedApis.isEmpty()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (AmbientApiClient.ConnectionCallbacks callback : mCallbacks) {
                            callback.onConnectionSuspended(
                                    AmbientApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED);
                        }
                    }
                });
            }
            mUnconnectedApis.add(api);
        }
    }
}
