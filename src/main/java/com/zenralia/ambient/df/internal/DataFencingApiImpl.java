/*
 * Connects a client app to the core's data fencing service and remembers, for each subscription,
 * the PublisherCallback the core may call back for. subscribe hands a request to the inherited
 * execute path. When that request runs, it creates a fresh Binder, files the callback under it in
 * mCallbacks, and passes the client token, the filter ids and the binder to
 * IDataFencingService.subscribe. StreamInitiatorService later gets that binder back from the core
 * and resolves it through getPublisherCallback. getServiceIntent and getInterface give ServiceApi
 * the core component to bind and the AIDL wrapper for its binder.
 */
package com.zenralia.ambient.df.internal;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.AmbientException;
import com.zenralia.ambient.common.api.Api;
import com.zenralia.ambient.common.api.PendingResult;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.df.DataFencingApi;
import com.zenralia.ambient.df.IDataFencingService;
import com.zenralia.ambient.df.PublisherCallback;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Internal implementation of the {@link DataFencingApi}. Each subscribed callback is kept under the
 * binder given to the core for it; StreamInitiatorService looks it up when the core asks for deep
 * content.
 */
public final class DataFencingApiImpl
        extends ServiceApi<IDataFencingService, Api.ApiOptions.NoOptions>
        implements DataFencingApi {

    /**
     * Written when a subscribe request runs and read from StreamInitiatorService's binder threads,
     * so it is a concurrent map. It refuses null keys and values, so a null callback makes put
     * throw NullPointerException.
     */
    private final Map<IBinder, PublisherCallback> mCallbacks = new ConcurrentHashMap<>();

    @Override
    public final PendingResult<SubscriptionResult> subscribe(final AmbientApiClient client,
            final List<String> filterIds, final PublisherCallback callback) {
        return execute(new ServiceRequest<SubscriptionResultImpl>(client,
                new SubscriptionResultImpl()) {
            @Override
            protected final void run(IDataFencingService service, SubscriptionResultImpl result)
                    throws RemoteException, AmbientException {
                // Each call gets its own binder, so subscribing the same callback twice leaves two
                // entries under two different binders.
                IBinder callbackBinder = new Binder();
                mCallbacks.put(callbackBinder, callback);
                // The entry is stored before the core sees the binder, so a deep content request
                // that arrives straight after subscribing already finds its callback.
                result.setServiceResponse(
                        service.subscribe(client.getToken(), filterIds, callbackBinder));
            }
        });
    }

    /** The callback subscribed under the given binder, or null. */
    public PublisherCallback getPublisherCallback(IBinder callbackBinder) {
        // The null guard is needed because ConcurrentHashMap.get(null) throws NullPointerException
        // rather than returning null.
        return callbackBinder == null ? null : mCallbacks.get(callbackBinder);
    }

    @Override
    protected final IDataFencingService getInterface(IBinder binder) {
        return IDataFencingService.Stub.asInterface(binder);
    }

    @Override
    protected final Intent getServiceIntent() {
        return new Intent().setClassName("com.zenralia.ambient.core",
                "com.zenralia.ambient.core.df.DataFencingService");
    }

    @Override
    public final Set<String> getDescriptor() {
        return Collections.singleton("DataFencingApi");
    }
}
