/*
 * Fetches provider info for one plugin into the InCallProviderInfoResult that
 * InCallApiImpl.getProviderInfo creates for each request. The base request calls run with the
 * bound service and that result, and run hands both to the private invoke method. The token is
 * read there, not at construction, and sent with the plugin component. A null answer is stored as
 * well, unlike the account lookups, which turn null into code 13. Runtime and remote failures
 * become an AmbientException with code 8.
 */
package com.zenralia.ambient.incall.client;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.impl.StatusResult;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.incall.InCallApi;
import com.zenralia.ambient.incall.core.IInCallService;
import com.zenralia.ambient.incall.results.InCallProviderInfoResult;

/**
 * Fetches provider info of one plugin into the supplied InCallProviderInfoResult.
 */
final class GetProviderInfoCall extends ServiceApi<IInCallService, InCallApi.Options>.ServiceRequest<InCallProviderInfoResult> {

    /**
     * Used only to read the token when the call runs. InCallApiImpl passes the same client object
     * here and to the base.
     */
    final AmbientApiClient apiClient;
    final android.content.ComponentName name;

    GetProviderInfoCall(InCallApiImpl apiImpl, AmbientApiClient apiClient, InCallProviderInfoResult statusResult, AmbientApiClient tokenClient, android.content.ComponentName componentName) {
        // Qualified super call; apiImpl is the enclosing instance of the inner base class.
        apiImpl.super(apiClient, statusResult);
        this.apiClient = tokenClient;
        this.name = componentName;
    }

    /**
     * run declares RemoteException, but this method converts it, so only AmbientException leaves
     * it.
     */
    private void invokeGetProviderInfo(IInCallService inCallService, InCallProviderInfoResult statusResult) throws com.zenralia.ambient.common.api.AmbientException {
        try {
            // Whatever comes back is stored without a null check.
            statusResult.inCallProviderInfo = inCallService.getProviderInfo(this.apiClient.getToken(), this.name);
        } catch (java.lang.RuntimeException e) {
            // Also catches RuntimeException from getToken, because that call sits inside the try.
            throw new com.zenralia.ambient.common.api.AmbientException(8);
        } catch (android.os.RemoteException e) {
            throw new com.zenralia.ambient.common.api.AmbientException(8);
        }
    }

    @Override
    protected final void run(IInCallService service, InCallProviderInfoResult statusResult) throws android.os.RemoteException, com.zenralia.ambient.common.api.AmbientException {
        invokeGetProviderInfo(service, statusResult);
    }
}
