package com.zenralia.ambient.common.api.impl;

import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.AmbientException;
import com.zenralia.ambient.common.api.Api;
import com.zenralia.ambient.common.api.PendingResult;
import com.zenralia.ambient.common.api.UserRecoverableException;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An instance of this class represents an asynchronous call over AIDL to the Cyanogen Ambient
 * service.
 */
public abstract class ServiceCall<I, R extends StatusResult> implements Runnable {

    /**
     * This listener cancels the pending result when the client disconnects. complete() removes it
     * again.
     */
    private final AmbientApiClient.OnDisconnectionListener mDisconnectionListener =
            new AmbientApiClient.OnDisconnectionListener() {
                @Override
                public void onDisconnection() {
                    mPendingResult.cancel();
                }
            };

    private final Api<?> mApi;
    private final PendingResultImpl mPendingResult;
    private final AmbientApiClient mClient;
    private final AtomicBoolean mCompleted;

    /**
     * Creates a new ServiceCall instance.
     *
     * @param api    Api this call belongs to
     * @param client AmbientApiClient for this call
     * @param result blank Result instance, must be non-null and have no status yet
     */
    protected ServiceCall(Api<?> api, AmbientApiClient client, R result) {
        mCompleted = new AtomicBoolean(false);

        // A result whose status is already set is rejected, because StatusResult accepts its
        // status only once.
        if (result == null || result.getStatus() != null) {
            throw new IllegalArgumentException("must be given a valid, blank result");
        }

        mPendingResult = new PendingResultImpl<>(Looper.getMainLooper(), result);
        mApi = api;
        mClient = client;
        // Every constructed call stays registered with its client until it completes, fails to
        // be enqueued or meets a dead client.
        mClient.registerDisconnectionListener(mDisconnectionListener);
    }

    /**
     * Gets the AmbientApiClient associated with this call
     */
    AmbientApiClient getClient() {
        return mClient;
    }

    /**
     * Gets the Api associated with this call
     */
    Api<?> getApi() {
        return mApi;
    }

    /**
     * Visits the {@link com.zenralia.ambient.common.api.PendingResult} with a status
     * indicating that the call
     * failed to be enqueued
     */
    void failToEnqueue() {
        complete();
        mPendingResult.scheduleResultWithStatus(new ApiStatus(8));
    }

    /**
     * Visits the {@link com.zenralia.ambient.common.api.PendingResult}
     * with a status indicating that the client is
     * not connected.
     */
    void deadClient() {
        complete();
        mPendingResult.scheduleResultWithStatus(new ApiStatus(10));
    }

    /**
     * Gets the {@link PendingResult} for this service call.
     */
    PendingResult<R> getPendingResult() {
        return mPendingResult;
    }

    /**
     * Completes this call and returns true if this call has not been completed previously,
     * otherwise false
     */
    private boolean complete() {
        // A call runs at most once, even if it was queued twice, and never after it failed to be
        // enqueued. Completing also removes it from both executor queues.
        if (mCompleted.compareAndSet(false, true)) {
            mClient.unregisterDisconnectionListener(mDisconnectionListener);
            ApiExecutor.INSTANCE.removeRequest(this);
            return true;
        }

        return false;
    }

    /**
     * Returns the raw interface for making service calls.
     */
    protected abstract I getInterface();

    @Override
    public final void run() {
        if (complete()) {
            // apiStatus starts at 13, so the finally block still schedules a result if run throws
            // something not caught below.
            ApiStatus apiStatus = new ApiStatus(13);
            try {
                run(getInterface(), (R) mPendingResult.getResult());
                apiStatus = new ApiStatus(0);
            } catch (UserRecoverableException e) {
                apiStatus =
                        new ApiStatus(e.getStatusCode(), e.getMessage(), e.getRecoveryIntent());
            } catch (AmbientException e) {
                apiStatus = new ApiStatus(e.getStatusCode(), e.getMessage());
            } catch (SecurityException e) {
                // A SecurityException is reported as code 17, without a message.
                apiStatus = new ApiStatus(17);
            } catch (RemoteException e) {
                // Unexpected failure during IPC
                apiStatus = new ApiStatus(13);
                Log.e("AmbientSDK",
                        "Failure during service call to " + getInterface(), e);
            } finally {
                mPendingResult.scheduleResultWithStatus(apiStatus);
            }
        }
    }

    /**
     * Invokes the necessary method on the binding such that a result will eventually be delivered
     * to the provided pending result.
     *
     * @param callService service instance to perform action on behalf of the caller
     * @param incompleteResult    result that will be checked and later reused.
     * @throws android.os.RemoteException
     */
    protected abstract void run(I callService, R incompleteResult)
            throws RemoteException, AmbientException;
}
