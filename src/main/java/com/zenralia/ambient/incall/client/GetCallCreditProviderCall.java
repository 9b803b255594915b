/*
 * Looks up the call credit provider component for one plugin and stores it in the
 * ComponentNameResult that InCallApiImpl.getCallCreditProvider supplies. The base request calls
 * run with the bound service and that result, and run forwards to the private invoke method. That
 * method sends the token, read at that moment, and the plugin component. Any RuntimeException or
 * RemoteException along the way is rethrown as an AmbientException with code 8, so a failed
 * request leaves the component field unwritten.
 */
package com.zenralia.ambient.incall.client;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.impl.StatusResult;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.incall.InCallApi;
import com.zenralia.ambient.incall.core.IInCallService;
import com.zenralia.ambient.incall.results.ComponentNameResult;

/**
 * Fetches the call credit provider component of one plugin into the supplied ComponentNameResult.
 */
final class GetCallCreditProviderCall extends ServiceApi<IInCallService, InCallApi.Options>.ServiceRequest<ComponentNameResult> {

    /**
     * Kept apart from the base's client, although every InCallApiImpl method passes the same
     * object for both.
     */
    final AmbientApiClient apiClient;
    final android.content.ComponentName name;

    GetCallCreditProviderCall(InCallApiImpl apiImpl, AmbientApiClient apiClient, ComponentNameResult statusResult, AmbientApiClient tokenClient, android.content.ComponentName componentName) {
        // Qualified super call; apiImpl is the enclosing instance of the inner base class.
        apiImpl.super(apiClient, statusResult);
        this.apiClient = tokenClient;
        this.name = componentName;
    }

    /**
     * run's signature allows RemoteException, but this method never lets one escape; it is caught
     * and converted below.
     */
    private void invokeGetCallCreditProvider(IInCallService inCallService, ComponentNameResult statusResult) throws com.zenralia.ambient.common.api.AmbientException {
        try {
            // Whatever component comes back is stored without a null check.
            statusResult.component = inCallService.getCallCreditProvider(this.apiClient.getToken(), this.name);
        } catch (java.lang.RuntimeException e) {
            // Covers failures from getToken as well as from the service, since both run inside the
            // try.
            throw new com.zenralia.ambient.common.api.AmbientException(8);
        } catch (android.os.RemoteException e) {
            throw new com.zenralia.ambient.common.api.AmbientException(8);
        }
    }

    @Override
    protected final void run(IInCallService service, ComponentNameResult statusResult) throws android.os.RemoteException, com.zenralia.ambient.common.api.AmbientException {
        invokeGetCallCreditProvider(service, statusResult);
    }
}
