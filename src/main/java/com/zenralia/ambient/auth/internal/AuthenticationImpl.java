/*
 * Implements the authentication calls by binding to the AuthenticationService in the
 * com.zenralia.ambient.core package and calling its IAuthenticationProvider interface. Each call
 * wraps its work in a ServiceRunnable handed to runOrQueue, which returns the PendingResult for
 * the service call. Token requests receive a Bundle from the service and pass its contents on,
 * either whole through a PendingIntent or split into AuthTokenResult callbacks posted to a Looper.
 */
package com.zenralia.ambient.auth.internal;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.zenralia.ambient.auth.AuthTokenImpl;
import com.zenralia.ambient.auth.AuthTokenResult;
import com.zenralia.ambient.auth.AuthenticationApi;
import com.zenralia.ambient.auth.IAuthTokenResult;
import com.zenralia.ambient.auth.IAuthenticationProvider;
import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.Api;
import com.zenralia.ambient.common.api.PendingResult;
import com.zenralia.ambient.common.api.Status;
import com.zenralia.ambient.common.api.internal.ServiceApi;

/**
 * Auth Api Implementation
 */
public class AuthenticationImpl extends ServiceApi<IAuthenticationProvider, Api.ApiOptions.NoOptions>
implements AuthenticationApi {
    private static final String TAG = "AuthenticationImpl";

    @Override
    protected IAuthenticationProvider getInterface(IBinder binder) {
        // Turns the bound service's IBinder into the IAuthenticationProvider proxy that
        // ServiceRunnable.run receives.
        return IAuthenticationProvider.Stub.asInterface(binder);
    }

    @Override
    public PendingResult<Status> getToken(final AmbientApiClient client, final String accountName, final String tokenType, final Bundle extras, final PendingIntent pendingIntent) {
        return runOrQueue(new ServiceRunnable() {
            @Override
            protected void run(IAuthenticationProvider service) throws RemoteException {
                final Bundle result = service.getToken(client.getToken(), accountName, tokenType, extras);
                // Without this class loader, unparceling the AuthTokenImpl stored in the Bundle
                // can fail with ClassNotFoundException.
                result.setClassLoader(AuthTokenImpl.class.getClassLoader());
                Intent authData = new Intent();
                try {
                    authData.putExtras(result);
                    // Forwards the whole service Bundle as extras of a fresh Intent, always with
                    // RESULT_OK; the receiver reads KEY_AUTHTOKEN, KEY_USERRECOVERY_INTENT or
                    // KEY_ERROR itself.
                    pendingIntent.send(client.getAppContext(), Activity.RESULT_OK, authData);
                } catch (PendingIntent.CanceledException e) {
                    // A cancelled PendingIntent only drops the answer; run still returns normally
                    // after the service call.
                    Log.d(TAG, "getToken cancelled");
                }
            }
        });
    }

    @Override
    public PendingResult<Status> getToken(final AmbientApiClient client, final String accountName, final String tokenType, final Bundle extras, final AuthTokenResult callback) {
        // Without an explicit Looper, the callbacks go to the main thread.
        return getToken(client, accountName, tokenType, extras, callback, Looper.getMainLooper());
    }

    @Override
    public PendingResult<Status> getToken(final AmbientApiClient client, final String accountName, final String tokenType, final Bundle extras, final AuthTokenResult callback, final Looper looper) {
        // The Handler fixes the thread for every callback: each stub method below posts to it, so
        // the caller's AuthTokenResult runs on that Looper's thread rather than on the thread
        // delivering the reply.
        final Handler handler = new Handler(looper);
        final IAuthTokenResult result = new IAuthTokenResult.Stub() {
            @Override
            public void onTokenResult(final AuthTokenImpl authToken) throws RemoteException {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onTokenResult(authToken);
                    }
                });
            }

            @Override
            public void onUserRecoveryNeeded(final Intent intent) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUserRecoveryNeeded(intent);
                    }
                });
            }

            @Override
            public void onUnrecoverableError(final String errorMessage) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUnrecoverableError(errorMessage);
                    }
                });
            }
        };
        return runOrQueue(new ServiceRunnable() {
            @Override
            protected void run(IAuthenticationProvider service) throws RemoteException {
                Bundle bundle = service.getToken(client.getToken(), accountName, tokenType, extras);
                bundle.setClassLoader(AuthTokenImpl.class.getClassLoader());
                // Picks exactly one outcome in priority order: a token if KEY_AUTHTOKEN is
                // present, else the recovery Intent, else an error whose message is null when the
                // Bundle has no KEY_ERROR string.
                if(bundle.containsKey(KEY_AUTHTOKEN)) {
                    result.onTokenResult((AuthTokenImpl)bundle.getParcelable(KEY_AUTHTOKEN));
                } else if (bundle.containsKey(KEY_USERRECOVERY_INTENT)) {
                    result.onUserRecoveryNeeded((Intent) bundle.getParcelable(KEY_USERRECOVERY_INTENT));
                } else {
                    result.onUnrecoverableError(bundle.getString(KEY_ERROR));
                }
            }
        });
    }

    @Override
    public PendingResult<Status> clearToken(final AmbientApiClient client, final String token) {
        // Passes the token to the service's clearToken along with the client's own token; nothing
        // comes back beyond the call's status.
        return runOrQueue(new ServiceRunnable() {
            @Override
            protected void run(IAuthenticationProvider service) throws RemoteException {
                service.clearToken(client.getToken(), token);
            }
        });
    }

    @Override
    public Intent newChooseAccountIntent() {
        // The chooser lists only com.zenralia accounts. Passing false lets it skip the prompt when
        // only one account matches.
        return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.zenralia"}, false, null, null, null, null);
    }

    @Override
    protected Intent getServiceIntent() {
        // An explicit component, so binding reaches only the core package's AuthenticationService.
        return new Intent().setClassName("com.zenralia.ambient.core", "com.zenralia.ambient.core.auth.AuthenticationService");
    }
}
