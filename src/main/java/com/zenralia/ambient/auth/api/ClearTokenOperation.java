/*
 * Clears a token on the remote provider. The constructor registers the operation with its
 * dispatcher through the outer ServiceApi instance. Once given the bound service, execute passes
 * the client's own token along with the token to drop. Nothing else comes back beyond whatever
 * status the base operation reports.
 */
package com.zenralia.ambient.auth.api;

import android.os.IInterface;
import android.os.RemoteException;

import com.zenralia.ambient.auth.IAuthenticationProvider;
import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.AmbientException;
import com.zenralia.ambient.common.api.Api;
import com.zenralia.ambient.common.api.impl.ServiceApi;

/**
 * Asks the service to drop the given token; only status comes back.
 */
final class ClearTokenOperation extends ServiceApi<IAuthenticationProvider, Api.ApiOptions.NoOptions>.ServiceOperation {

    final AuthenticationImpl authenticationApi;
    final AmbientApiClient client;
    final String authToken;

    ClearTokenOperation(AuthenticationImpl authenticationApi, AmbientApiClient dispatcher,
                               AmbientApiClient client, String authToken) {
        // The qualified super call is required because ServiceOperation is an inner class of
        // ServiceApi and must be bound to the AuthenticationImpl instance.
        authenticationApi.super(dispatcher);
        this.authenticationApi = authenticationApi;
        this.client = client;
        this.authToken = authToken;
    }

    private void clearTokenRemote(IAuthenticationProvider service) throws RemoteException {
        service.clearToken(this.client.getToken(), authToken);
    }

    @Override
    protected final void execute(IAuthenticationProvider service)
            throws RemoteException, AmbientException {
        clearTokenRemote(service);
    }
}
