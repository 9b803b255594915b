package com.zenralia.ambient.common.api.impl;

import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zenralia.ambient.common.api.PendingResult;
import com.zenralia.ambient.common.api.Result;
import com.zenralia.ambient.common.api.ResultCallback;
import com.zenralia.ambient.common.api.Status;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * PendingResultImpl
 *
 * Provides blocking, awaitable, and callback mechanisms
 * for delivering results back to the callee in an
 * asynchronous manner
 *
 */
public final class PendingResultImpl<R extends Result> implements PendingResult<R> {
    private static final String TAG = "PendingResultImpl";
    private final Object lock = new Object();
    private final ResultCallbackHandler<R> handler;
    /**
     * Counted down by every status set; after the first countDown the count stays at zero, so
     * isReady() stays true and await() returns at once.
     */
    private final CountDownLatch latch = new CountDownLatch(1);
    /**
     * Set when the first delivery is claimed, before the callback runs; after that
     * scheduleResultWithStatus no longer queues a delivery, so a later status does not reach the
     * callback.
     */
    final AtomicBoolean resultDelivered = new AtomicBoolean(false);
    private boolean canceled;
    ResultCallback<R> resultCallback;
    private R result;

    /**
     * The result is supplied up front and must be a StatusResult, because every status path casts
     * it to one.
     */
    public PendingResultImpl(Looper looper, R result) {
        handler = new ResultCallbackHandler<R>(looper);
        this.result = result;
    }

    final R getResult() {
        synchronized (lock) {
            return result;
        }
    }

    @SuppressWarnings("unused")
    private ResultCallback<R> getResultCallback() {
        return resultCallback;
    }

    private boolean claimDelivery() {
        return resultDelivered.compareAndSet(false, true);
    }

    @Override
    public final R await() {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // An interrupted wait does not throw: it sets status 14 on the result and returns it.
            scheduleResultWithStatus(new ApiStatus(14));
        }
        return getResult();
    }

    @Override
    public final R await(long timeout, TimeUnit unit) {
        try {
            if (!latch.await(timeout, unit)) {
                // On expiry the result is returned carrying status 15, the same code the handler
                // gives a callback timeout.
                scheduleResultWithStatus(new ApiStatus(15));
            }
        } catch (InterruptedException e) {
            scheduleResultWithStatus(new ApiStatus(14));
        }
        return getResult();
    }

    @Override
    public final void cancel() {
        synchronized (lock) {
            // The flag is set before the status is scheduled, so a setResultCallback call made
            // after cancel() registers nothing.
            canceled = true;
            scheduleResultWithStatus(new ApiStatus(16));
        }
    }

    @Override
    public final boolean isCanceled() {
        synchronized (lock) {
            return canceled;
        }
    }

    public final boolean isReady() {
        return latch.getCount() == 0;
    }

    @Override
    public final void setResultCallback(
            ResultCallback<R> callback, long time, TimeUnit units) {
        synchronized (lock) {
            // isCanceled() takes the same lock again; Java monitors are reentrant, so this does
            // not block.
            if (isCanceled()) {
                return;
            }

            resultCallback = callback;
            if (isReady()) {
                // A result that is already set is delivered on the handler's looper, not inline on
                // the caller's thread.
                handler.enqueueResult(new ResultNotifier<R>(this));
            } else {
                // deliver with a timeout status unless a result arrives first
                Message msg = new Message();
                msg.what = ResultCallbackHandler.WHAT_TIMEOUT;
                msg.obj = new ResultNotifier<R>(this);
                // For example, time 2 with SECONDS gives a 2000 ms delay.
                handler.sendMessageDelayed(msg, units.toMillis(time));
            }
        }
    }

    @Override
    public final void setResultCallback(ResultCallback<R> callback) {
        synchronized (lock) {
            if (isCanceled()) {
                return;
            }

            resultCallback = callback;
            if (isReady()) {
                handler.enqueueResult(new ResultNotifier<R>(this));
            }
        }
    }

    /**
     * Used for setting the result when the call has completed, or encountered an error
     */
    public final void scheduleResultWithStatus(Status status) {
        ((StatusResult)result).setStatus(status);
        // Releases await() callers before any callback is queued.
        latch.countDown();

        if (resultCallback != null && !resultDelivered.get()) {
            handler.enqueueResult(new ResultNotifier<R>(this));
        }
    }

    public static final class ResultNotifier<R extends Result> {
        public PendingResultImpl<R> pendingResult;

        public ResultNotifier(PendingResultImpl<R> pendingResult) {
            this.pendingResult = pendingResult;
        }

        /**
         * Called from the handler, so the callback runs on the handler's looper thread. Only the
         * first delivery claimed reaches the callback; later queued ones do nothing.
         */
        public final void deliverResult(Status status) {
            if (!pendingResult.claimDelivery()) {
                return;
            }
            if (pendingResult.resultCallback != null) {
                R res = pendingResult.getResult();
                // A non-null status replaces the one already on the result; the handler passes one
                // only on timeout.
                if (status != null) {
                    ((StatusResult)res).setStatus(status);
                }

                pendingResult.resultCallback.onResult(res);
            } else {
                Log.e(TAG, "PendingResult callback is null");
            }
        }
    }
}
