/*
 * Shares one bound service among the clients that connect this Api and runs remote work against it
 * once the binding exists. The first client's connect starts and binds the service; the
 * ServiceConnection then stores the typed interface from getInterface, calls onApiConnected on
 * each client and drains runnables queued while unbound. Each ServiceRunnable carries a
 * PendingResultImpl that runOrQueue returns to the caller, and execute completes it with status 0,
 * or 13 on RemoteException.
 */
package com.zenralia.ambient.common.api.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.Api;
import com.zenralia.ambient.common.api.PendingResult;
import com.zenralia.ambient.common.api.ResultCallback;
import com.zenralia.ambient.common.api.Status;

import java.util.HashSet;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public abstract class ServiceApi<S extends IInterface, O extends Api.ApiOptions> extends Api<O> {
    /**
     * Runnables submitted while mRemote is null, run in submission order once the service
     * connects.
     */
    private final Queue<ServiceRunnable> mQueuedItems = new ConcurrentLinkedQueue<>();
    /**
     * Clients currently using this Api; an empty set is what makes the next connect bind.
     */
    private final HashSet<AmbientApiClient> mClients;
    private final ServiceConnection mServiceConnection;
    private S mRemote;

    public ServiceApi() {
        mClients = new HashSet<>();
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Set before clients are told and the queue drained, so queued runnables run
                // against this interface and later runOrQueue calls execute directly.
                mRemote = getInterface(service);
                for (AmbientApiClient client : mClients) {
                    client.onApiConnected(ServiceApi.this);
                }
                ServiceRunnable sr;
                while ((sr = mQueuedItems.poll()) != null) {
                    sr.execute();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clients hear of the loss before mRemote is cleared; from then on runOrQueue
                // queues again until the next onServiceConnected.
                for (AmbientApiClient client : mClients) {
                    client.onApiDisconnected(ServiceApi.this);
                }
                mRemote = null;
            }
        };
    }

    protected abstract S getInterface(IBinder binder);

    protected S getRemote() {
        return mRemote;
    }

    /**
     * The returned PendingResult is the runnable's own, so the caller can await it or attach a
     * callback whether the work ran now or was queued; a queued runnable canceled before the
     * binding arrives is polled but not run.
     */
    protected final PendingResult<Status> runOrQueue(ServiceRunnable sr) {
        if (mRemote != null) {
            sr.execute();
        } else {
            mQueuedItems.add(sr);
        }
        return sr.mResult;
    }

    @Override
    public void connect(AmbientApiClient ambientApiClient, O options) {
        // Only the first client starts and binds the service; later ones join mClients.
        // Starting as well as binding keeps the service running when the last binding goes.
        if (mClients.isEmpty()) {
            Intent i = getServiceIntent();
            ambientApiClient.getAppContext().startService(i);
            // A failed bind is logged and the client is not kept, so the next client binds
            // again. No client hears onApiConnected for this Api in that case.
            if (!ambientApiClient.getAppContext().bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE)) {
                Log.w("ServiceApi", "Failed to bind to service: " + i.toString());
                return;
            }
        }
        mClients.add(ambientApiClient);
        // A client that joins after the binding has arrived is told at once.
        if (mRemote != null) {
            ambientApiClient.onApiConnected(this);
        }
    }

    protected abstract Intent getServiceIntent();

    @Override
    public void disconnect(AmbientApiClient ambientApiClient) {
        mClients.remove(ambientApiClient);
        if (mClients.isEmpty()) {
            ambientApiClient.getAppContext().unbindService(mServiceConnection);
        }
    }

    /**
     * One remote call with its own result; subclasses put the call in run and submit the object
     * through runOrQueue.
     */
    protected abstract class ServiceRunnable {

        private final PendingResultImpl mResult = new PendingResultImpl();
        /**
         * Set by PendingResultImpl.cancel and read by execute, which may run on another thread.
         */
        private volatile boolean mCanceled;

        protected abstract void run(S remote) throws RemoteException;

        private void execute() {
            if (!mCanceled) {
                try {
                    run(mRemote);
                    mResult.onResult(new CommonStatusImpl(0));
                } catch (RemoteException e) {
                    mResult.onResult(new CommonStatusImpl(13));
                }
            }
        }

        /**
         * Acts as the caller's PendingResult and as the ResultCallback that execute completes.
         * mStatus holds a result that arrived with no callback set, mConsumed marks that a result
         * or timeout was handed out, and mAwaiting marks a thread inside await.
         */
        private final class PendingResultImpl implements PendingResult<Status>, ResultCallback<Status> {
            private final Object mLock = new Object();

            private Status mStatus;
            private ResultCallback<Status> mCallback;
            private boolean mConsumed = false;
            private boolean mAwaiting = false;
            private final Handler mHandler = new Handler(Looper.getMainLooper());

            /**
             * Posted by the timed setResultCallback; if it fires first with nobody awaiting, the
             * callback gets 15 and mConsumed makes onResult drop the real result later.
             */
            private final Runnable mTimeout = new Runnable() {
                @Override
                public void run() {
                    synchronized (mLock) {
                        if (mAwaiting || mConsumed || isCanceled()) {
                            return;
                        }
                        if (mCallback != null) {
                            mCallback.onResult(new CommonStatusImpl(15));
                        }
                        mConsumed = true;
                    }
                }
            };

            @Override
            public Status await() {
                return await(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            }

            @Override
            public Status await(long time, TimeUnit timeUnit) {
                synchronized (mLock) {
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        throw new IllegalStateException("Cannot await on main thread");
                    }
                    // Passing null reuses the checks: it throws if the result is consumed,
                    // canceled or already awaited, removes any pending timeout, and with no status
                    // yet clears mCallback so onResult stores the status for this thread.
                    setResultCallback(null);
                    mAwaiting = true;
                    if (mStatus == null) {
                        try {
                            // wait releases mLock so onResult or cancel can enter and notify.
                            // Example: await(5, SECONDS) waits up to 5000 ms; a status after 2 s
                            // is returned, none gives 15, an interrupt gives 14 and cancel gives
                            // 16.
                            mLock.wait(timeUnit.toMillis(time));
                        } catch (InterruptedException e) {
                            return new CommonStatusImpl(14);
                        }
                    }
                    if (isCanceled()) {
                        return new CommonStatusImpl(16);
                    }
                    if (mStatus == null) {
                        // wait(0) has no timeout, so a null status after a zero-time wait is
                        // treated as an error instead of being reported as 15.
                        if (time == 0) {
                            throw new IllegalStateException("Reached the end of await with a null status and no timeout.");
                        } else {
                            return new CommonStatusImpl(15);
                        }
                    }

                    mConsumed = true;
                    return mStatus;
                }
            }

            @Override
            public void cancel() {
                synchronized (mLock) {
                    // Passing true lets cancel run while another thread awaits; it still throws
                    // once the result is consumed or already canceled.
                    checkConditions(true);
                    // This is the runnable's flag, so a runnable still queued is skipped; the
                    // notify wakes an awaiting thread, which then returns 16.
                    mCanceled = true;
                    mHandler.removeCallbacks(mTimeout);
                    mLock.notify();
                }
            }

            @Override
            public boolean isCanceled() {
                return mCanceled;
            }

            @Override
            public void setResultCallback(ResultCallback<Status> resultCallback) {
                synchronized (mLock) {
                    checkConditions(false);
                    if (mStatus != null) {
                        // await() passes a null callback and reads the status itself
                        if (resultCallback != null) {
                            // A result that already arrived is delivered on the calling thread;
                            // otherwise the callback is stored and later called on whichever
                            // thread runs execute.
                            resultCallback.onResult(mStatus);
                        }
                        mConsumed = true;
                    } else {
                        mCallback = resultCallback;
                    }
                    mHandler.removeCallbacks(mTimeout);
                }
            }

            @Override
            public void setResultCallback(ResultCallback<Status> resultCallback, long time, TimeUnit timeUnit) {
                synchronized (mLock) {
                    setResultCallback(resultCallback);
                    if (!mConsumed) {
                        // Example: setResultCallback(cb, 3, SECONDS) with no result after 3000 ms
                        // calls cb with 15 on the main thread.
                        mHandler.postDelayed(mTimeout, timeUnit.toMillis(time));
                    }
                }
            }

            @Override
            public void onResult(Status status) {
                synchronized (mLock) {
                    // Results arriving after cancel, or after the timeout has reported 15, are
                    // dropped.
                    if (!isCanceled() && !mConsumed) {
                        if (mCallback != null) {
                            mCallback.onResult(status);
                            mHandler.removeCallbacks(mTimeout);
                            mConsumed = true;
                        } else {
                            // Kept for a later setResultCallback or await; notify wakes a thread
                            // already waiting in await.
                            mStatus = status;
                            mLock.notify();
                        }
                    }
                }
            }

            /**
             * Only cancel passes true; await and setResultCallback refuse to run while another
             * thread awaits.
             */
            private void checkConditions(boolean tolerateWaiting) {
                if (mConsumed) {
                    throw new IllegalStateException("Result already consumed!");
                }

                if (isCanceled()) {
                    throw new IllegalStateException("Operation has been canceled!");
                }

                if (mAwaiting && !tolerateWaiting) {
                    throw new IllegalStateException("Already waiting on result.");
                }
            }
        }
    }
}
