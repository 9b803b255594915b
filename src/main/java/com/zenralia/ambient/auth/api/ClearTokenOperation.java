package com.zenralia.ambient.auth.api;

import android.os.IInterface;
import android.os.RemoteException;

import com.zenralia.ambient.auth.IAuthenticationProvider;
import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.AmbientException;
import com.zenralia.ambient.common.api.Api;
import com.zenralia.ambient.common.api.impl.ServiceApi;

/**
 * Asks the service to drop a token of the given type; only status comes back.
 */
final class ClearTokenOperation extends ServiceApi<IAuthenticationProvider, Api.ApiOptions.NoOptions>.ServiceOperation {

    final AuthenticationImpl outer;
    final AmbientApiClient client;
    final String authTokenType;

    ClearTokenOperation(AuthenticationImpl outer, AmbientApiClient dispatcher,
                               AmbientApiClient client, String authTokenType) {
        outer.super(dispatcher);
        this.outer = outer;
        this.client = client;
        this.authTokenType = authTokenType;
    }

    private void clearTokenRemote(IAuthenticationProvider client) throws RemoteException {
        // No account is named; the service is identified to the client only by the client token.
        client.clearToken(this.client.getToken(), authTokenType);
    }

    @Override
    protected final void execute(IAuthenticationProvider client)
            throws RemoteException, AmbientException {
        clearTokenRemote((IAuthenticationProvider) client);
    }
}
