/*
 * Unregisters an authentication listener for one plugin component through the in-call service.
 * InCallApiImpl.removeAuthenticationListener builds it with the same client for the base operation
 * and the token. execute delegates to the helper, which makes one remote call with the token,
 * component and listener. There is no result object, and a RemoteException propagates.
 */
package com.zenralia.ambient.incall.client;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.incall.InCallApi;
import com.zenralia.ambient.incall.core.IInCallService;

final class RemoveAuthenticationListenerCall extends ServiceApi<IInCallService, InCallApi.Options>.ServiceOperation {

    final AmbientApiClient apiClient;
    final android.content.ComponentName name;
    final com.zenralia.ambient.incall.extension.IAuthenticationListener listener;

    RemoveAuthenticationListenerCall(InCallApiImpl apiImpl, AmbientApiClient apiClient, AmbientApiClient tokenClient, android.content.ComponentName componentName, com.zenralia.ambient.incall.extension.IAuthenticationListener listener) {
        apiImpl.super(apiClient);
        this.apiClient = tokenClient;
        this.name = componentName;
        this.listener = listener;
    }

    private void invokeRemoveAuthenticationListener(IInCallService inCallService) throws android.os.RemoteException {
        // Takes the same argument list as the add counterpart, so the component and listener given
        // here are what the service receives for removal.
        inCallService.removeAuthenticationListener(this.apiClient.getToken(), this.name, this.listener);
    }

    @Override
    protected final void execute(IInCallService service) throws android.os.RemoteException, com.zenralia.ambient.common.api.AmbientException {
        invokeRemoveAuthenticationListener(service);
    }
}
