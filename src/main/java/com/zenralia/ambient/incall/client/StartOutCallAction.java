/*
 * Asks the in-call service to start an outgoing call through one plugin component using a
 * StartCallRequest. InCallApiImpl.startOutCall builds it with one client as both the base client
 * and the token source. execute delegates to the helper, which makes one remote call. No result
 * object is filled, and a RemoteException propagates.
 */
package com.zenralia.ambient.incall.client;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.incall.InCallApi;
import com.zenralia.ambient.incall.core.IInCallService;
import com.zenralia.ambient.incall.extension.StartCallRequest;

final class StartOutCallAction extends ServiceApi<IInCallService, InCallApi.Options>.ServiceOperation {

    final AmbientApiClient apiClient;
    final android.content.ComponentName name;
    final StartCallRequest request;

    StartOutCallAction(InCallApiImpl apiImpl, AmbientApiClient apiClient, AmbientApiClient tokenClient, android.content.ComponentName componentName, StartCallRequest request) {
        apiImpl.super(apiClient);
        this.apiClient = tokenClient;
        this.name = componentName;
        this.request = request;
    }

    private void invokeStartOutCall(IInCallService inCallService) throws android.os.RemoteException {
        // The request is passed through unvalidated, after the token and the component.
        inCallService.startOutCall(this.apiClient.getToken(), this.name, this.request);
    }

    @Override
    protected final void execute(IInCallService service) throws android.os.RemoteException, com.zenralia.ambient.common.api.AmbientException {
        invokeStartOutCall(service);
    }
}
