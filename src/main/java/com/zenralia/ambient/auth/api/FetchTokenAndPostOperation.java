/*
 * Fetches a token synchronously from the service and hands the reply Bundle to
 * TokenResultRunnable. That runnable is posted to the stored Looper, so the caller's
 * AuthTokenResult callback runs on that thread, not on the one executing the operation. The
 * runnable reads the callback field through its owner reference.
 */
package com.zenralia.ambient.auth.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;

import com.zenralia.ambient.auth.AuthTokenImpl;
import com.zenralia.ambient.auth.AuthTokenResult;
import com.zenralia.ambient.auth.IAuthenticationProvider;
import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.AmbientException;
import com.zenralia.ambient.common.api.Api;
import com.zenralia.ambient.common.api.impl.ServiceApi;

final class FetchTokenAndPostOperation extends ServiceApi<IAuthenticationProvider, Api.ApiOptions.NoOptions>.ServiceOperation {

    final AuthenticationImpl authenticationApi;
    final Bundle extras;
    final AmbientApiClient client;
    final String accountName;
    final String authTokenType;
    final AuthTokenResult callback;
    final Looper looper;

    FetchTokenAndPostOperation(AuthenticationImpl authenticationApi, AmbientApiClient dispatcher,
                               Bundle extras, AmbientApiClient client, String accountName,
                               String authTokenType, Looper looper, AuthTokenResult callback) {
        authenticationApi.super(dispatcher);
        this.authenticationApi = authenticationApi;
        this.extras = extras;
        this.client = client;
        this.accountName = accountName;
        this.authTokenType = authTokenType;
        this.looper = looper;
        this.callback = callback;
    }

    private void fetchTokenAndPost(IAuthenticationProvider service) throws RemoteException {
        // A non-null extras Bundle is reused, so the put below modifies the caller's own Bundle;
        // null becomes an empty Bundle.
        Bundle bundle = extras != null ? extras : new Bundle();
        // Add the authenticator client package to the arg bundle
        bundle.putString("calling_package_name", this.client.getAppContext().getPackageName());
        Bundle res = service.getToken(
                this.client.getToken(), accountName, authTokenType, bundle);
        // The class loader must be set before the AuthToken parcelable is read, or unparcelling
        // AuthTokenImpl can fail; that read happens later, inside the runnable.
        res.setClassLoader(AuthTokenImpl.class.getClassLoader());
        // Posting only queues the work, so this operation returns before the callback fires.
        new Handler(looper).post(new TokenResultRunnable(this, res));
    }

    @Override
    protected final void execute(IAuthenticationProvider service)
            throws RemoteException, AmbientException {
        fetchTokenAndPost(service);
    }
}
