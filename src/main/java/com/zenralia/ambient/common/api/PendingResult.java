package com.zenralia.ambient.common.api;

import java.util.concurrent.TimeUnit;

/**
 * A result that arrives later: wait for it, or have it handed to a callback.
 */
public interface PendingResult<R extends Result> {
    R await();

    R await(long time, TimeUnit unit);

    void cancel();

    boolean isCanceled();

    void setResultCallback(ResultCallback<R> callback);

    void setResultCallback(ResultCallback<R> callback, long time, TimeUnit unit);
}
