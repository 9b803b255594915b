/*
 * Entry point for the authentication API: each public call wraps its arguments in one of the
 * operation classes in this package and hands it to the inherited execute, which returns a
 * PendingResult. getServiceIntent names the remote component to bind, and getInterface turns its
 * binder into the IAuthenticationProvider proxy that each operation later receives. The getToken
 * overloads differ only in how the reply reaches the caller: by firing a PendingIntent, by a
 * callback posted to a Looper, or by a TokenResultImpl filled in place. clearToken and getUserInfo
 * follow the same wrap-and-execute pattern.
 */
package com.zenralia.ambient.auth.api;

import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.zenralia.ambient.auth.AuthToken;
import com.zenralia.ambient.auth.AuthenticationApi;
import com.zenralia.ambient.auth.IAuthenticationProvider;
import com.zenralia.ambient.auth.UserInfo;
import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.Api;
import com.zenralia.ambient.common.api.PendingResult;
import com.zenralia.ambient.common.api.Result;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.common.api.impl.StatusResult;

import java.util.Collections;
import java.util.Set;

/**
 * Implementation of an API to performing authorization related operations with a remote authenticator service
 */
public final class AuthenticationImpl extends ServiceApi<IAuthenticationProvider, Api.ApiOptions.NoOptions>
        implements AuthenticationApi {

    private static final String TAG = "AuthenticationImpl";
    private static final String CALLING_PACKAGE_NAME_KEY = "calling_package_name";

    /**
     * Converts the bound service's binder into the AIDL proxy; asInterface returns the local
     * object when the binder lives in the same process.
     */
    @Override
    protected final IAuthenticationProvider getInterface(IBinder iBinder) {
        return IAuthenticationProvider.Stub.asInterface(iBinder);
    }

    /**
     * The client is passed twice: once as the dispatcher the operation is registered with, and
     * once as the source of the app context and client token used in the remote call. The token
     * itself reaches the caller through pendingIntent.
     */
    @Override
    public final PendingResult<Result> getToken(AmbientApiClient client, String accountName,
                                                String tokenType, Bundle extras, PendingIntent pendingIntent) {
        return execute(new FetchTokenOperation(this, client, extras, client, accountName, tokenType, pendingIntent));
    }

    @Override
    public final PendingResult<Result> getToken(AmbientApiClient client, String accountName,
                                                String tokenType, Bundle extras,
                                                com.zenralia.ambient.auth.AuthTokenResult authTokenCallback) {
        // Uses the calling thread's Looper so the callback runs on that thread; Looper.myLooper()
        // is null on a thread without a Looper, so this overload needs a thread that has one.
        return getToken(client, accountName, tokenType, extras, authTokenCallback, Looper.myLooper());
    }

    @Override
    public final PendingResult<Result> getToken(AmbientApiClient client, String accountName,
                                                String tokenType, Bundle extras,
                                                com.zenralia.ambient.auth.AuthTokenResult authTokenCallback, Looper looper) {
        return execute(new FetchTokenAndPostOperation(this, client, extras, client, accountName, tokenType, looper, authTokenCallback));
    }

    @Override
    public final PendingResult<AuthTokenResult> getToken(AmbientApiClient client, String accountName,
                                                         String tokenType, Bundle extras) {
        // A fresh TokenResultImpl is created per call and filled by StoreTokenOperation, so the
        // token is read from the returned result rather than delivered separately.
        return execute(new StoreTokenOperation(this, client, new TokenResultImpl(), extras, client, accountName, tokenType));
    }

    @Override
    public final PendingResult<Result> clearToken(AmbientApiClient client, String token) {
        return execute(new ClearTokenOperation(this, client, client, token));
    }

    @Override
    public final Intent newChooseAccountIntent() {
        // Only accounts of type "com.zenralia" are offered; with alwaysPrompt false a single
        // matching account is returned without showing the chooser.
        return AccountManager.newChooseAccountIntent(null, null, new String[] {"com.zenralia"}, false, null, null, null, null);
    }

    @Override
    public final PendingResult<UserInfoResult> getUserInfo(AmbientApiClient client, String accountName) {
        // Same shape as the result-returning getToken: a new UserInfoResultImpl is filled with
        // whatever the service returns for accountName.
        return execute(new StoreUserInfoOperation(this, client, new UserInfoResultImpl(), client, accountName));
    }

    @Override
    protected final Intent getServiceIntent() {
        // An explicit component, given by package and class name, so only that service is bound.
        return new Intent().setClassName("com.zenralia.ambient.core", "com.zenralia.ambient.core.auth.AuthenticationService");
    }

    @Override
    public final Set<String> getDescriptor() {
        return Collections.singleton("AuthenticationApi");
    }

    /**
     * Result holder that StoreTokenOperation writes through the package-private field; token stays
     * null if the remote call throws before the assignment.
     */
    static final class TokenResultImpl extends StatusResult implements AuthTokenResult {
        AuthToken token;

        @Override
        public final AuthToken getToken() {
            return this.token;
        }

        private void setToken(AuthToken token) {
            this.token = token;
        }
    }

    /**
     * Same pattern for user info: StoreUserInfoOperation assigns the field directly.
     */
    static final class UserInfoResultImpl extends StatusResult implements UserInfoResult {
        UserInfo userInfo;

        @Override
        public final UserInfo getUserInfo() {
            return this.userInfo;
        }

        private void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }
    }

}
