/*
 * Forwards a StartCallRequest to the in-call service's second call-log action for one plugin
 * component. InCallApiImpl.executeCallLogActionTwo builds it with one client serving as both base
 * operation client and token source. execute delegates to the helper for a single remote call with
 * no result payload, and a RemoteException propagates.
 */
package com.zenralia.ambient.incall.client;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.incall.InCallApi;
import com.zenralia.ambient.incall.core.IInCallService;
import com.zenralia.ambient.incall.extension.StartCallRequest;

final class ExecuteCallLogActionTwoCall extends ServiceApi<IInCallService, InCallApi.Options>.ServiceOperation {

    final AmbientApiClient apiClient;
    final android.content.ComponentName name;
    final StartCallRequest request;

    ExecuteCallLogActionTwoCall(InCallApiImpl apiImpl, AmbientApiClient apiClient, AmbientApiClient tokenClient, android.content.ComponentName componentName, StartCallRequest request) {
        apiImpl.super(apiClient);
        this.apiClient = tokenClient;
        this.name = componentName;
        this.request = request;
    }

    private void invokeExecuteCallLogActionTwo(IInCallService inCallService) throws android.os.RemoteException {
        // Differs from the first action class only in the remote method it calls; the argument
        // order is still token, component, request.
        inCallService.executeCallLogActionTwo(this.apiClient.getToken(), this.name, this.request);
    }

    @Override
    protected final void execute(IInCallService service) throws android.os.RemoteException, com.zenralia.ambient.common.api.AmbientException {
        invokeExecuteCallLogActionTwo(service);
    }
}
