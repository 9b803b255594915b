/*
 * Sets the status of one plugin component through the in-call service.
 * InCallApiImpl.setPluginStatus builds it with the same client as the base operation and the token
 * source. execute delegates to the helper, which sends the token, component and int status in a
 * single remote call, with no result object.
 */
package com.zenralia.ambient.incall.client;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.incall.InCallApi;
import com.zenralia.ambient.incall.core.IInCallService;

final class SetPluginStatusCall extends ServiceApi<IInCallService, InCallApi.Options>.ServiceOperation {

    final AmbientApiClient apiClient;
    final android.content.ComponentName name;
    final int status;

    SetPluginStatusCall(InCallApiImpl apiImpl, AmbientApiClient apiClient, AmbientApiClient tokenClient, android.content.ComponentName componentName, int status) {
        apiImpl.super(apiClient);
        this.apiClient = tokenClient;
        this.name = componentName;
        this.status = status;
    }

    private void invokeSetPluginStatus(IInCallService inCallService) throws android.os.RemoteException {
        // The status value reaches the service exactly as given; no range check is done here.
        inCallService.setPluginStatus(this.apiClient.getToken(), this.name, this.status);
    }

    @Override
    protected final void execute(IInCallService service) throws android.os.RemoteException, com.zenralia.ambient.common.api.AmbientException {
        invokeSetPluginStatus(service);
    }
}
