package com.zenralia.ambient.common.api.impl;

import android.os.RemoteException;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.AmbientException;
import com.zenralia.ambient.common.api.Api;
import com.zenralia.ambient.common.api.PendingResult;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Callable;

/** A local API as an API author writes it on AbstractApi. */
class LocalApi extends AbstractApi<Api.ApiOptions.NoOptions> {

    /** A result that carries the application context the call ran with. */
    static final class ContextResult extends StatusResult {
        Object context;
    }

    @Override
    public Set<String> getDescriptor() {
        return Collections.singleton("LocalApi");
    }

    PendingResult<ContextResult> context(AmbientApiClient client) {
        return execute(new ClientCall<ContextResult>(client, new ContextResult()) {
            @Override
            protected void run(Object context, ContextResult result) {
                result.context = context;
            }
        });
    }

    /** Runs the action as a SimpleCall; whatever it throws ends the call. */
    PendingResult<StatusResult> perform(AmbientApiClient client, final Callable<Void> action) {
        return execute(new SimpleCall(client) {
            @Override
            protected void perform() throws RemoteException, AmbientException {
                try {
                    action.call();
                } catch (RemoteException | AmbientException | RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
    }
}
