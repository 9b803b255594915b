/*
 * Hands back a Status fixed at construction, so both await forms return it at once and their
 * timeout arguments are ignored. mConsumed only gates setResultCallback: after an await, a cancel
 * or an earlier callback, a new callback is never posted.
 */
package com.zenralia.ambient.common.api.internal;

import android.os.Handler;
import android.os.Looper;

import com.zenralia.ambient.common.api.PendingResult;
import com.zenralia.ambient.common.api.ResultCallback;
import com.zenralia.ambient.common.api.Status;

import java.util.concurrent.TimeUnit;

/**
 * A PendingResult whose status is available immediately.
 */
public class InstantPendingResult implements PendingResult<Status> {
    private final Status mStatus;
    private boolean mConsumed;

    public InstantPendingResult(Status status) {
        mStatus = status;
    }

    @Override
    public Status await() {
        mConsumed = true;
        return mStatus;
    }

    @Override
    public Status await(long time, TimeUnit timeUnit) {
        mConsumed = true;
        return mStatus;
    }

    @Override
    public void cancel() {
        mConsumed = true;
    }

    @Override
    public boolean isCanceled() {
        // cancel only marks the result consumed; it never makes this report true.
        return false;
    }

    @Override
    public void setResultCallback(final ResultCallback<Status> resultCallback) {
        if (!mConsumed) {
            mConsumed = true;
            // The callback runs later on the main thread even though the status is already known.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    resultCallback.onResult(mStatus);
                }
            });
        }
    }

    @Override
    public void setResultCallback(ResultCallback<Status> resultCallback, long time, TimeUnit timeUnit) {
        setResultCallback(resultCallback);
    }
}
