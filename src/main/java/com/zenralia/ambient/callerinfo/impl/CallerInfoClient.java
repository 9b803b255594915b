/*
 * Implements the caller-info calls against a bound remote service. ServiceApi drives the binding:
 * getServiceIntent names the target component, getInterface wraps the binder, and getDescriptor
 * reports the API name. Each public call builds an anonymous ServiceOperation, or a ServiceRequest
 * when it returns data, and hands it to execute. That object passes the client's token to the
 * matching service method. Every call except setupAuthentication turns a nonzero plugin status
 * into an AmbientException carrying that code, and turns any RuntimeException into
 * AmbientException(8).
 */
package com.zenralia.ambient.callerinfo.impl;

import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.zenralia.ambient.callerinfo.CallerInfoApi;
import com.zenralia.ambient.callerinfo.core.ICallerInfoService;
import com.zenralia.ambient.callerinfo.core.PluginStatusResult;
import com.zenralia.ambient.callerinfo.extension.LookupRequest;
import com.zenralia.ambient.callerinfo.results.IsAuthenticatedResult;
import com.zenralia.ambient.callerinfo.results.IsSpamResult;
import com.zenralia.ambient.callerinfo.results.LookupByNumberResult;
import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.AmbientException;
import com.zenralia.ambient.common.api.PendingResult;
import com.zenralia.ambient.common.api.Result;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.common.api.impl.StatusResult;

import java.util.Collections;
import java.util.Set;

/**
 * Each call wraps one service method in an operation or request handed to execute, which returns a
 * PendingResult; the service handle arrives as ICallerInfoService.
 */
public final class CallerInfoClient extends ServiceApi< ICallerInfoService, CallerInfoApi.Options > implements CallerInfoApi {
    /**
     * asInterface is the standard AIDL step; it returns the local object for an in-process binder
     * or a proxy for a remote one.
     */
    @Override
    protected final ICallerInfoService getInterface(IBinder binder) {
        return ICallerInfoService.Stub.asInterface(binder);
    }

    @Override
    protected final Intent getServiceIntent() {
        Intent intent = new Intent();
        // The component is named by package and class with no action, so the intent matches only
        // that one service class.
        intent.setClassName("com.zenralia.ambient.core",
                "com.zenralia.ambient.core.callerinfo.CallerInfoService");
        return intent;
    }

    @Override
    public final Set<String> getDescriptor() {
        return Collections.singleton(CallerInfoApi.DESCRIPTOR);
    }


    @Override
    public final PendingResult<Result> setupAuthentication(AmbientApiClient client) {
        // A ServiceOperation yields a plain Result. Here the service's return value is ignored, no
        // status code is checked and a RuntimeException is not converted, unlike the other calls.
        return execute(new ServiceOperation(client) {
            @Override
            protected final void execute(ICallerInfoService service)
                    throws RemoteException, AmbientException {
                doSetupAuthentication(service);
            }

            private void doSetupAuthentication(ICallerInfoService service) throws RemoteException {
                // The token is read when the operation runs, not when setupAuthentication is
                // called.
                service.setupAuthentication(client.getToken());
            }
        });
    }

    @Override
    public final PendingResult<Result> markAsSpam(AmbientApiClient client, final String phoneNumber) {
        return execute(new ServiceOperation(client) {
            @Override
            protected final void execute(ICallerInfoService service)
                    throws RemoteException, AmbientException {
                doMarkAsSpam(service);
            }

            private void doMarkAsSpam(ICallerInfoService service)
                    throws AmbientException, RemoteException {
                // The try covers both the remote call and reading its status. If the service
                // returns null, getStatusCode throws a NullPointerException, which surfaces as
                // AmbientException(8).
                try {
                    PluginStatusResult result = service.markAsSpam(client.getToken(), phoneNumber);
                    // Zero means success and the result is otherwise discarded; a status of 5, for
                    // example, fails the call with AmbientException(5).
                    if (result.getStatusCode() != 0) {
                        throw new AmbientException(result.getStatusCode());
                    }
                } catch (RuntimeException re) {
                    // The original RuntimeException is not attached, so callers see only code 8.
                    throw new AmbientException(8);
                }
            }
        });
    }

    @Override
    public final PendingResult<Result> unMarkAsSpam(AmbientApiClient client, final String phoneNumber) {
        return execute(new ServiceOperation(client) {
            @Override
            protected final void execute(ICallerInfoService service)
                    throws RemoteException, AmbientException {
                doUnMarkAsSpam(service);
            }

            private void doUnMarkAsSpam(ICallerInfoService service)
                    throws AmbientException, RemoteException {
                try {
                    // Mirrors markAsSpam: the same token, status check and RuntimeException
                    // handling, with only the service method changed.
                    PluginStatusResult result = service.unMarkAsSpam(client.getToken(), phoneNumber);
                    if (result.getStatusCode() != 0) {
                        throw new AmbientException(result.getStatusCode());
                    }
                } catch (RuntimeException re) {
                    throw new AmbientException(8);
                }
            }
        });
    }

    @Override
    public final PendingResult<IsSpamResult> isSpam(AmbientApiClient client, final String phoneNumber) {
        // The IsSpamResult created here is the holder passed back into run.
        return execute(new ServiceRequest<IsSpamResult>(client, new IsSpamResult()) {
            @Override
            protected final void run(ICallerInfoService service, IsSpamResult resultHolder)
                    throws RemoteException, AmbientException {
                doIsSpam(service, resultHolder);
            }

            private void doIsSpam(ICallerInfoService service, IsSpamResult result)
                    throws AmbientException, RemoteException {
                try {
                    // getObject is read only after the status check below passes.
                    PluginStatusResult.PluginBooleanResult spamResult = service.isSpam(client.getToken(), phoneNumber);
                    if (spamResult.getStatusCode() != 0) {
                        throw new AmbientException(spamResult.getStatusCode());
                    }
                    // The holder is set only on success; on any thrown exception it keeps its
                    // default state.
                    result.setIsSpam(spamResult.getObject());
                } catch (RuntimeException re) {
                    throw new AmbientException(8);
                }
            }
        });
    }

    @Override
    public final PendingResult<LookupByNumberResult> lookupByNumber(AmbientApiClient client, final LookupRequest lookupRequest) {
        // A fresh LookupByNumberResult is built for each call, so concurrent lookups never share a
        // holder.
        return execute(new ServiceRequest<LookupByNumberResult>(client, new LookupByNumberResult()) {

            @Override
            protected final void run(ICallerInfoService service, LookupByNumberResult resultHolder)
                    throws RemoteException, AmbientException {
                doLookupByNumber(service, resultHolder);
            }

            private void doLookupByNumber(ICallerInfoService service, LookupByNumberResult result) throws AmbientException, RemoteException {
                try {
                    // lookupRequest is forwarded unchanged, so its fields decide what the service
                    // looks up.
                    PluginStatusResult.PluginCallerInfoResult callerInfoResult = service.lookupByNumber(client.getToken(), lookupRequest);
                    if (callerInfoResult.getStatusCode() != 0) {
                        throw new AmbientException(callerInfoResult.getStatusCode());
                    }
                    // The caller info is stored on the holder created for this call, which is what
                    // the PendingResult delivers.
                    result.setCallerInfo(callerInfoResult.getObject());
                } catch (RuntimeException re) {
                    throw new AmbientException(8);
                }
            }
        });
    }


    @Override
    public final PendingResult<IsAuthenticatedResult> isAuthenticated(AmbientApiClient client) {
        // Same pattern as isSpam, but with no phone number; only the client's token identifies
        // what is checked.
        return execute(new ServiceRequest<IsAuthenticatedResult>(client, new IsAuthenticatedResult()) {

            @Override
            protected final void run(ICallerInfoService service, IsAuthenticatedResult resultHolder)
                    throws RemoteException, AmbientException {
                doIsAuthenticated(service, resultHolder);
            }

            private void doIsAuthenticated(ICallerInfoService service, IsAuthenticatedResult result) throws AmbientException, RemoteException {
                try {
                    PluginStatusResult.PluginBooleanResult authResult = service.isAuthenticated(client.getToken());
                    if (authResult.getStatusCode() != 0) {
                        throw new AmbientException(authResult.getStatusCode());
                    }
                    // A status of zero with a false value is a successful answer meaning not
                    // authenticated, distinct from a failed call.
                    result.setIsAuthenticated(authResult.getObject());
                } catch (RuntimeException re) {
                    throw new AmbientException(8);
                }
            }
        });
    }
}
