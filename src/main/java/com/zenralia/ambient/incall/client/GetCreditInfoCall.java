/*
 * Requests credit info for one plugin and writes the service's answer into the
 * GetCreditInfoResultResult that InCallApiImpl.getCreditInfo builds for each request. The base
 * request calls run, and run passes the service and the result to the private invoke method, which
 * reads the token at that moment. Unlike the account and MIME type lookups, a null answer is not
 * turned into code 13 here. Runtime and remote failures both become an AmbientException with code
 * 8, leaving the result field unwritten.
 */
package com.zenralia.ambient.incall.client;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.impl.StatusResult;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.incall.InCallApi;
import com.zenralia.ambient.incall.core.IInCallService;
import com.zenralia.ambient.incall.results.GetCreditInfoResultResult;

/**
 * Fetches the credit info of one plugin into the supplied GetCreditInfoResultResult.
 */
final class GetCreditInfoCall extends ServiceApi<IInCallService, InCallApi.Options>.ServiceRequest<GetCreditInfoResultResult> {

    /**
     * Read only inside invokeGetCreditInfo; it is the same client that InCallApiImpl hands to the
     * base constructor.
     */
    final AmbientApiClient apiClient;
    final android.content.ComponentName name;

    GetCreditInfoCall(InCallApiImpl apiImpl, AmbientApiClient apiClient, GetCreditInfoResultResult statusResult, AmbientApiClient tokenClient, android.content.ComponentName componentName) {
        // Qualified super call; apiImpl is the enclosing instance of the inner base class.
        apiImpl.super(apiClient, statusResult);
        this.apiClient = tokenClient;
        this.name = componentName;
    }

    /**
     * The assignment happens only after the service returns, so an exception from getToken or
     * getCreditInfo never leaves a partial write.
     */
    private void invokeGetCreditInfo(IInCallService inCallService, GetCreditInfoResultResult statusResult) throws com.zenralia.ambient.common.api.AmbientException {
        try {
            // Whatever comes back is stored without a null check.
            statusResult.result = inCallService.getCreditInfo(this.apiClient.getToken(), this.name);
        } catch (java.lang.RuntimeException e) {
            // Either failure kind maps to the same code 8, so callers cannot tell a local error
            // from a remote one.
            throw new com.zenralia.ambient.common.api.AmbientException(8);
        } catch (android.os.RemoteException e) {
            throw new com.zenralia.ambient.common.api.AmbientException(8);
        }
    }

    @Override
    protected final void run(IInCallService service, GetCreditInfoResultResult statusResult) throws android.os.RemoteException, com.zenralia.ambient.common.api.AmbientException {
        invokeGetCreditInfo(service, statusResult);
    }
}
