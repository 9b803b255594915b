/*
 * Fetches a token from the service and forwards the whole reply Bundle by firing the supplied
 * PendingIntent with it as fill-in extras. The receiver must pick AuthToken,
 * UserRecoverableAuthIntent or the error keys out of those extras itself. A cancelled
 * PendingIntent is only logged.
 */
package com.zenralia.ambient.auth.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import com.zenralia.ambient.auth.AuthTokenImpl;
import com.zenralia.ambient.auth.IAuthenticationProvider;
import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.AmbientException;
import com.zenralia.ambient.common.api.Api;
import com.zenralia.ambient.common.api.impl.ServiceApi;

final class FetchTokenOperation extends ServiceApi<IAuthenticationProvider, Api.ApiOptions.NoOptions>.ServiceOperation {

    final AuthenticationImpl authenticationApi;
    final Bundle extras;
    final AmbientApiClient client;
    final String accountName;
    final String authTokenType;
    final PendingIntent pendingIntent;

    FetchTokenOperation(AuthenticationImpl authenticationApi, AmbientApiClient dispatcher,
                               Bundle extras, AmbientApiClient client, String accountName,
                               String authTokenType, PendingIntent pendingIntent) {
        authenticationApi.super(dispatcher);
        this.authenticationApi = authenticationApi;
        this.extras = extras;
        this.client = client;
        this.accountName = accountName;
        this.authTokenType = authTokenType;
        this.pendingIntent = pendingIntent;
    }

    private void fetchToken(IAuthenticationProvider service) throws RemoteException {
        // A non-null extras Bundle is reused and therefore modified by the put below; null becomes
        // an empty Bundle.
        Bundle bundle = extras != null ? extras : new Bundle();
        // Add the authenticator client package to the arg bundle
        bundle.putString("calling_package_name", this.client.getAppContext().getPackageName());
        Bundle result = service.getToken(
                this.client.getToken(), accountName, authTokenType, bundle);
        // Set so that AuthTokenImpl inside the reply can be unparcelled once the extras are copied
        // into the Intent and read.
        result.setClassLoader(AuthTokenImpl.class.getClassLoader());
        Intent intent = new Intent();
        try {
            intent.putExtras(result);
            // The reply bundle becomes the fill-in extras; RESULT_OK is the result code sent
            // with it.
            pendingIntent.send(this.client.getAppContext(), Activity.RESULT_OK, intent);
        } catch (PendingIntent.CanceledException e) {
            // Cancellation is swallowed, so the operation completes normally even though the reply
            // was never delivered.
            Log.d("AuthenticationImpl", "getToken cancelled");
        }
    }

    @Override
    protected final void execute(IAuthenticationProvider service)
            throws RemoteException, AmbientException {
        fetchToken(service);
    }
}
