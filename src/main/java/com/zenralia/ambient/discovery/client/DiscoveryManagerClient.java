/*
 * Client side of the discovery manager service in com.zenralia.ambient.core, used to publish
 * nudges, ask whether one may be published, and cancel one by key. getServiceIntent and
 * getInterface give the ServiceApi base class the target component and the conversion from binder
 * to interface. Each public method builds a ServiceRequest and hands it to execute, which returns
 * the PendingResult. The request's run method makes one remote call with the client's token and
 * stores the boolean answer in a fresh BooleanResult.
 */
package com.zenralia.ambient.discovery.client;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.AmbientException;
import com.zenralia.ambient.common.api.PendingResult;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.discovery.DiscoveryManagerApi;
import com.zenralia.ambient.discovery.core.IDiscoveryManagerService;
import com.zenralia.ambient.discovery.nudge.Nudge;
import com.zenralia.ambient.discovery.results.BooleanResult;

import java.util.Collections;
import java.util.Set;

public final class DiscoveryManagerClient
        extends ServiceApi<IDiscoveryManagerService, DiscoveryManagerApi.Options>
        implements DiscoveryManagerApi {
    @Override
    protected final IDiscoveryManagerService getInterface(IBinder service) {
        // asInterface gives a proxy for a binder in another process, or the local object when the
        // service runs in the same process.
        return IDiscoveryManagerService.Stub.asInterface(service);
    }

    @Override
    protected final Intent getServiceIntent() {
        // Explicit component, so the call only reaches this exact class in
        // com.zenralia.ambient.core.
        return new Intent().setClassName("com.zenralia.ambient.core",
                "com.zenralia.ambient.core.discovery.DiscoveryManagerService");
    }

    @Override
    public final Set<String> getDescriptor() {
        // An immutable one-element set holding this API's descriptor.
        return Collections.singleton(DiscoveryManagerApi.DESCRIPTOR);
    }

    @Override
    public final PendingResult<BooleanResult> publishNudge(final AmbientApiClient apiClient,
                                                           final Nudge nudge) {
        // Each call creates its own BooleanResult, so separate requests do not share a result
        // object.
        return execute(new ServiceRequest<BooleanResult>(apiClient, new BooleanResult()) {
            @Override
            protected void run(IDiscoveryManagerService service, BooleanResult result)
                    throws AmbientException {
                try {
                    // The token is read when run executes, not when publishNudge is called.
                    result.bool = service.publishNudge(apiClient.getToken(), nudge);
                } catch (RemoteException e) {
                    // A failed binder transaction becomes AmbientException(8), and the remote
                    // exception itself is dropped.
                    throw new AmbientException(8);
                }
            }
        });
    }

    @Override
    public final PendingResult<BooleanResult> canPublishNudge(final AmbientApiClient apiClient,
                                                              final Nudge nudge) {
        return execute(new ServiceRequest<BooleanResult>(apiClient, new BooleanResult()) {
            @Override
            protected void run(IDiscoveryManagerService service, BooleanResult result)
                    throws AmbientException {
                try {
                    // Only asks whether publishing would be allowed; the answer lands in
                    // result.bool the same way as for publishNudge.
                    result.bool = service.canPublishNudge(apiClient.getToken(), nudge);
                } catch (RemoteException e) {
                    throw new AmbientException(8);
                }
            }
        });
    }

    @Override
    public final PendingResult<BooleanResult> cancelNudge(final AmbientApiClient apiClient,
            final String key) {
        return execute(new ServiceRequest<BooleanResult>(apiClient, new BooleanResult()) {
            @Override
            protected void run(IDiscoveryManagerService service, BooleanResult result)
                    throws AmbientException {
                try {
                    // Cancels by key rather than by Nudge object, with the same error mapping as
                    // the other calls.
                    result.bool = service.cancelNudge(apiClient.getToken(), key);
                } catch (RemoteException e) {
                    throw new AmbientException(8);
                }
            }
        });
    }
}
