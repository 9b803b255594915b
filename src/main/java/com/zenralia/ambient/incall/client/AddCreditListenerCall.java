/*
 * Registers an ICallCreditListener for one plugin component with the in-call service; there is no
 * result object to fill. InCallApiImpl.addCreditListener builds it and hands the same client to
 * the base operation and as the token source. execute gives the service to one remote call that
 * carries the token, component and listener, and lets any RemoteException escape.
 */
package com.zenralia.ambient.incall.client;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.incall.InCallApi;
import com.zenralia.ambient.incall.core.IInCallService;

final class AddCreditListenerCall extends ServiceApi<IInCallService, InCallApi.Options>.ServiceOperation {

    final AmbientApiClient apiClient;
    final android.content.ComponentName name;
    final com.zenralia.ambient.incall.extension.ICallCreditListener listener;

    AddCreditListenerCall(InCallApiImpl apiImpl, AmbientApiClient apiClient, AmbientApiClient tokenClient, android.content.ComponentName componentName, com.zenralia.ambient.incall.extension.ICallCreditListener listener) {
        apiImpl.super(apiClient);
        this.apiClient = tokenClient;
        this.name = componentName;
        this.listener = listener;
    }

    private void invokeAddCreditListener(IInCallService inCallService) throws android.os.RemoteException {
        // The token is read when the remote call is made, not when the operation is built.
        inCallService.addCreditListener(this.apiClient.getToken(), this.name, this.listener);
    }

    @Override
    protected final void execute(IInCallService service) throws android.os.RemoteException, com.zenralia.ambient.common.api.AmbientException {
        invokeAddCreditListener(service);
    }
}
