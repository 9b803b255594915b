/*
 * Fetches a token and turns the reply Bundle into the request's result. A present AuthToken is
 * stored in the TokenResultImpl, while the other two reply shapes become exceptions thrown out of
 * run. The base ServiceRequest receives that same result object in its constructor, and run fills
 * it.
 */
package com.zenralia.ambient.auth.api;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.zenralia.ambient.auth.AuthTokenImpl;
import com.zenralia.ambient.auth.IAuthenticationProvider;
import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.AmbientException;
import com.zenralia.ambient.common.api.Api;
import com.zenralia.ambient.common.api.UnrecoverableException;
import com.zenralia.ambient.common.api.UserRecoverableException;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.common.api.impl.StatusResult;

final class StoreTokenOperation extends ServiceApi<IAuthenticationProvider, Api.ApiOptions.NoOptions>.ServiceRequest<AuthenticationImpl.TokenResultImpl> {

    final AuthenticationImpl authenticationApi;
    final Bundle extras;
    final AmbientApiClient client;
    final String accountName;
    final String authTokenType;

    StoreTokenOperation(AuthenticationImpl authenticationApi, AmbientApiClient dispatcher, AuthenticationImpl.TokenResultImpl result,
                               Bundle extras, AmbientApiClient client, String accountName,
                               String authTokenType) {
        authenticationApi.super(dispatcher, result);
        this.authenticationApi = authenticationApi;
        this.extras = extras;
        this.client = client;
        this.accountName = accountName;
        this.authTokenType = authTokenType;
    }

    private void storeToken(IAuthenticationProvider service, AuthenticationImpl.TokenResultImpl
            result) throws RemoteException, AmbientException {
        // A non-null extras Bundle is reused, so the caller's Bundle gains the package name entry;
        // null becomes an empty Bundle.
        Bundle bundle = extras != null ? extras : new Bundle();
        // Add the authenticator client package to the arg bundle
        bundle.putString("calling_package_name", this.client.getAppContext().getPackageName());
        Bundle res = service.getToken(
                this.client.getToken(), accountName, authTokenType, bundle);
        res.setClassLoader(AuthTokenImpl.class.getClassLoader());
        // The branches are checked in order, so a reply holding both AuthToken and a recovery
        // intent is treated as success.
        if(res.containsKey("AuthToken")) {
            result.token = (AuthTokenImpl) res.getParcelable("AuthToken");
        } else if(res.containsKey("UserRecoverableAuthIntent")) {
            // The recovery Intent is wrapped with request code 0 and FLAG_UPDATE_CURRENT, so a
            // matching existing PendingIntent keeps its identity but has its extras replaced.
            PendingIntent intent = PendingIntent.getActivity(this.client.getAppContext(), 0,
                    (Intent) res.getParcelable("UserRecoverableAuthIntent"), PendingIntent.FLAG_UPDATE_CURRENT);
            throw new UserRecoverableException(intent);
        } else { // if we don't have a valid response it's unrecoverable
            // Any reply lacking both known keys ends here; the message may be null, and the code
            // defaults to 13 when its key is absent.
            throw new UnrecoverableException(res.getString("UnrecoverableAuthError"),
                res.getInt("UnrecoverableAuthErrorCode", 13));
        }

    }

    @Override
    protected final void run(IAuthenticationProvider service, AuthenticationImpl.TokenResultImpl result)
            throws RemoteException, AmbientException {
        storeToken(service, result);
    }
}
