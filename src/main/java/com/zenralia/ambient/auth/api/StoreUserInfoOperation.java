/*
 * Reads user info for one account from the service and stores it in the UserInfoResultImpl handed
 * to the base ServiceRequest at construction. The reply is not checked: whatever the service
 * returns, including null, is stored as is.
 */
package com.zenralia.ambient.auth.api;

import android.os.RemoteException;

import com.zenralia.ambient.auth.IAuthenticationProvider;
import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.AmbientException;
import com.zenralia.ambient.common.api.Api;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.common.api.impl.StatusResult;

final class StoreUserInfoOperation extends ServiceApi<IAuthenticationProvider, Api.ApiOptions.NoOptions>.ServiceRequest<AuthenticationImpl.UserInfoResultImpl> {

    final AuthenticationImpl authenticationApi;
    final AmbientApiClient client;
    final String accountName;

    StoreUserInfoOperation(AuthenticationImpl authenticationApi, AmbientApiClient dispatcher,
                                  AuthenticationImpl.UserInfoResultImpl result, AmbientApiClient client, String accountName) {
        authenticationApi.super(dispatcher, result);
        this.authenticationApi = authenticationApi;
        this.client = client;
        this.accountName = accountName;
    }

    private void storeUserInfo(IAuthenticationProvider service, AuthenticationImpl.UserInfoResultImpl
            result) throws RemoteException, AmbientException {
        // A RemoteException here propagates out of run and leaves userInfo unset.
        result.userInfo = service.getUserInfo(this.client.getToken(), accountName);
    }

    @Override
    protected final void run(IAuthenticationProvider service, AuthenticationImpl.UserInfoResultImpl result)
            throws RemoteException, AmbientException {
        storeUserInfo(service, result);
    }
}
