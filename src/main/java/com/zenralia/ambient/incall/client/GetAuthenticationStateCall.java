/*
 * Asks the service for one plugin's authentication state and writes the answer into the result
 * object that InCallApiImpl.getAuthenticationState creates for each request. The base request
 * class calls run with the bound service and that result, and run hands both to the private invoke
 * method. The token is read from the kept client only at that point. If getToken or the binder
 * call throws, the error becomes an AmbientException with code 8 and the result field is not
 * written.
 */
package com.zenralia.ambient.incall.client;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.impl.StatusResult;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.incall.InCallApi;
import com.zenralia.ambient.incall.core.IInCallService;
import com.zenralia.ambient.incall.results.AuthenticationStateResult;

/**
 * Fetches the authentication state of one plugin into the supplied AuthenticationStateResult.
 */
final class GetAuthenticationStateCall extends ServiceApi<IInCallService, InCallApi.Options>.ServiceRequest<AuthenticationStateResult> {

    /**
     * Used only for getToken at run time. InCallApiImpl passes the same client object here and to
     * the base constructor.
     */
    final AmbientApiClient apiClient;
    final android.content.ComponentName name;

    GetAuthenticationStateCall(InCallApiImpl apiImpl, AmbientApiClient apiClient, AuthenticationStateResult statusResult, AmbientApiClient tokenClient, android.content.ComponentName componentName) {
        // Qualified super call; apiImpl is the enclosing instance of the inner base class.
        apiImpl.super(apiClient, statusResult);
        this.apiClient = tokenClient;
        this.name = componentName;
    }

    /**
     * Declares only AmbientException because both runtime and remote failures are converted inside
     * the try block.
     */
    private void invokeGetAuthenticationState(IInCallService inCallService, AuthenticationStateResult statusResult) throws com.zenralia.ambient.common.api.AmbientException {
        try {
            // The returned value is stored as is.
            statusResult.result = inCallService.getAuthenticationState(this.apiClient.getToken(), this.name);
        } catch (java.lang.RuntimeException e) {
            // The try block also covers getToken, so a RuntimeException from the client maps to
            // code 8 just like one from the service.
            throw new com.zenralia.ambient.common.api.AmbientException(8);
        } catch (android.os.RemoteException e) {
            throw new com.zenralia.ambient.common.api.AmbientException(8);
        }
    }

    @Override
    protected final void run(IInCallService service, AuthenticationStateResult statusResult) throws android.os.RemoteException, com.zenralia.ambient.common.api.AmbientException {
        invokeGetAuthenticationState(service, statusResult);
    }
}
