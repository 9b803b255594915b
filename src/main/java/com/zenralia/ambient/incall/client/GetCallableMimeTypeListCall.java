/*
 * Requests the list of callable mime types across plugins and stores it in a MimeTypeListResult.
 * InCallApiImpl.getCallableMimeTypeList passes two boolean flags through, along with a fresh
 * result and the same client for the base request and the token. run delegates to the helper. The
 * helper makes one remote call with the token and both flags, and turns runtime or remote failures
 * into AmbientException code 8.
 */
package com.zenralia.ambient.incall.client;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.impl.StatusResult;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.incall.InCallApi;
import com.zenralia.ambient.incall.core.IInCallService;
import com.zenralia.ambient.incall.results.MimeTypeListResult;

final class GetCallableMimeTypeListCall extends ServiceApi<IInCallService, InCallApi.Options>.ServiceRequest<MimeTypeListResult> {

    final AmbientApiClient apiClient;
    /**
     * Both flags reach the service in constructor order; since both are boolean, swapping them at
     * a call site compiles but changes the query.
     */
    final boolean allowDefaultMimeTypes;
    final boolean allowAdditionalMimeTypes;

    GetCallableMimeTypeListCall(InCallApiImpl apiImpl, AmbientApiClient apiClient, MimeTypeListResult statusResult, AmbientApiClient tokenClient, boolean allowDefaultMimeTypes, boolean allowAdditionalMimeTypes) {
        apiImpl.super(apiClient, statusResult);
        this.apiClient = tokenClient;
        this.allowDefaultMimeTypes = allowDefaultMimeTypes;
        this.allowAdditionalMimeTypes = allowAdditionalMimeTypes;
    }

    private void invokeGetCallableMimeTypeList(IInCallService inCallService, MimeTypeListResult statusResult) throws com.zenralia.ambient.common.api.AmbientException {
        try {
            // Unlike the single mime-type requests, the returned list is stored without a null
            // check.
            statusResult.mimeTypeList = inCallService.getCallableMimeTypeList(this.apiClient.getToken(), this.allowDefaultMimeTypes, this.allowAdditionalMimeTypes);
        } catch (java.lang.RuntimeException e) {
            throw new com.zenralia.ambient.common.api.AmbientException(8);
        } catch (android.os.RemoteException e) {
            throw new com.zenralia.ambient.common.api.AmbientException(8);
        }
    }

    @Override
    protected final void run(IInCallService service, MimeTypeListResult statusResult) throws android.os.RemoteException, com.zenralia.ambient.common.api.AmbientException {
        invokeGetCallableMimeTypeList(service, statusResult);
    }
}
