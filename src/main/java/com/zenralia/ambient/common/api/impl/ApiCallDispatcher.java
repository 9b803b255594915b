package com.zenralia.ambient.common.api.impl;

import android.util.Log;

import com.zenralia.ambient.common.api.Api;
import com.zenralia.ambient.common.api.PendingResult;
import com.zenralia.ambient.common.api.Result;

/**
 * Basic Api implementation that wraps {@link ServiceCall}s to
 * handle their asynchronous behavior.
 */
public abstract class ApiCallDispatcher<O extends Api.ApiOptions> extends Api<O> {

    /**
     * Queues a {@link com.zenralia.ambient.common.api.impl.ServiceCall} for execution by the
     * {@link ApiExecutor} singleton.
     *
     * @param call the ServiceCall to execute
     */
    public final <I , R extends Result> PendingResult<R> execute(
            ServiceCall<I, ? extends StatusResult> call) {
        // A call made while the client is still connecting is queued anyway. The executor holds it
        // back until the client has registered.
        if (!call.getClient().isConnected() && !call.getClient().isConnecting()) {
            // The client is inactive, warn and fail the call
            Log.w("Ambient", "Tried to perform a service call with an " +
                    "inactive client at", new Exception().fillInStackTrace());
            call.deadClient();
        } else {
            ApiExecutor.INSTANCE.execute(call);
        }

        // This cast is unchecked, so the caller's R must match the result type the call was built
        // with.
        return (PendingResult<R>) call.getPendingResult();
    }
}
